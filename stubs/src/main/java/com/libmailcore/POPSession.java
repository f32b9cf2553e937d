// Stand-in for a native mail library's Java API (not served by any registry).
package com.libmailcore;

import com.sun.mail.pop3.POP3Folder;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.mail.FetchProfile;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Store;
import javax.mail.UIDFolder;
import javax.mail.internet.MimeMessage;

/**
 * A POP3 account, reached through javax.mail's POP3 store. The mailbox stays open between jobs,
 * so message numbers keep their meaning until disconnectOperation or the next account check.
 */
public class POPSession extends MailSession {
    private Store store;
    private POP3Folder inbox;

    private POP3Folder inbox() throws MessagingException {
        if (inbox == null || !inbox.isOpen()) {
            if (store == null || !store.isConnected()) store = connect("pop3");
            inbox = (POP3Folder) store.getFolder("INBOX");
            inbox.open(Folder.READ_ONLY);
        }
        return inbox;
    }

    private Object close() throws MessagingException {
        if (inbox != null && inbox.isOpen()) inbox.close(false);
        if (store != null) store.close();
        inbox = null;
        store = null;
        return null;
    }

    /** Logs in anew. */
    public Operation checkAccountOperation() {
        return new Operation(worker, () -> {
            close();
            return inbox();
        });
    }

    /** Number and UIDL of every message. */
    public POPFetchMessagesOperation fetchMessagesOperation() {
        return new POPFetchMessagesOperation(worker, () -> {
            POP3Folder f = inbox();
            Message[] found = f.getMessages();
            FetchProfile profile = new FetchProfile();
            profile.add(UIDFolder.FetchProfileItem.UID);
            f.fetch(found, profile);
            List<POPMessageInfo> messages = new ArrayList<>();
            for (Message m : found) messages.add(new POPMessageInfo(m.getMessageNumber(), f.getUID(m)));
            return messages;
        });
    }

    public POPFetchHeaderOperation fetchHeaderOperation(int index) {
        return new POPFetchHeaderOperation(worker, () -> new MessageHeader((MimeMessage) inbox().getMessage(index)));
    }

    /** The whole message (RFC 822 bytes). */
    public POPFetchMessageOperation fetchMessageOperation(int index) {
        return new POPFetchMessageOperation(worker, () -> {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            inbox().getMessage(index).writeTo(out);
            return out.toByteArray();
        });
    }

    public Operation disconnectOperation() {
        return new Operation(worker, this::close);
    }
}
