// Stand-in for a native mail library's Java API (not served by any registry).
package com.libmailcore;

import com.sun.mail.imap.IMAPFolder;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.mail.FetchProfile;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Store;
import javax.mail.UIDFolder;

/** An IMAP account, reached through javax.mail's IMAP store. */
public class IMAPSession extends MailSession {
    private Store store;

    private interface FolderJob<T> {
        T run(IMAPFolder folder) throws Exception;
    }

    /** Runs a job in the folder opened read-only, logging in first when not connected. */
    private <T> T inFolder(String name, FolderJob<T> job) throws Exception {
        if (store == null || !store.isConnected()) store = connect("imap");
        IMAPFolder folder = (IMAPFolder) store.getFolder(name);
        folder.open(Folder.READ_ONLY);
        try {
            return job.run(folder);
        } finally {
            folder.close(false);
        }
    }

    private static byte[] raw(IMAPFolder folder, long uid) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        folder.getMessageByUID(uid).writeTo(out);
        return out.toByteArray();
    }

    /** Logs in anew. */
    public Operation checkAccountOperation() {
        return new Operation(worker, () -> {
            if (store != null) store.close();
            store = connect("imap");
            return null;
        });
    }

    public IMAPFolderInfoOperation folderInfoOperation(String folder) {
        return new IMAPFolderInfoOperation(worker,
                () -> inFolder(folder, f -> new IMAPFolderInfo(f.getMessageCount())));
    }

    /**
     * Envelope, flags, structure and uid of the messages numbered in the range (past the last
     * message it stops at the last one); the request kind is always that much.
     */
    public IMAPFetchMessagesOperation fetchMessagesByNumberOperation(String folder, int requestKind,
            IndexSet numbers) {
        return new IMAPFetchMessagesOperation(worker, () -> inFolder(folder, f -> {
            Range r = numbers.range;
            Message[] found = f.getMessages((int) r.location,
                    (int) Math.min(r.location + r.length, f.getMessageCount()));
            FetchProfile profile = new FetchProfile();
            profile.add(FetchProfile.Item.ENVELOPE);
            profile.add(FetchProfile.Item.CONTENT_INFO);
            profile.add(FetchProfile.Item.FLAGS);
            profile.add(UIDFolder.FetchProfileItem.UID);
            f.fetch(found, profile);
            List<IMAPMessage> messages = new ArrayList<>();
            for (Message m : found) messages.add(new IMAPMessage(f.getUID(m), m));
            return messages;
        }));
    }

    /** The whole message as sent (RFC 822 bytes). */
    public IMAPFetchContentOperation fetchMessageByUIDOperation(String folder, long uid) {
        return new IMAPFetchContentOperation(worker, () -> inFolder(folder, f -> raw(f, uid)));
    }

    /** The decoded bytes of the part at the IMAP section partID ("2", "1.2"). */
    public IMAPFetchContentOperation fetchMessageAttachmentByUIDOperation(String folder, long uid,
            String partID, int encoding) {
        return new IMAPFetchContentOperation(worker, () -> inFolder(folder, f -> {
            Part part = f.getMessageByUID(uid);
            for (String n : partID.split("\\.")) {
                if (part.isMimeType("multipart/*"))
                    part = ((Multipart) part.getContent()).getBodyPart(Integer.parseInt(n) - 1);
            }
            return part.getInputStream().readAllBytes();
        }));
    }

    /** The message's body as HTML. */
    public IMAPMessageRenderingOperation htmlBodyRenderingOperation(IMAPMessage message, String folder) {
        return new IMAPMessageRenderingOperation(worker, () -> inFolder(folder,
                f -> MessageParser.messageParserWithData(raw(f, message.uid())).htmlBodyRendering()));
    }
}
