// Stand-in for a native mail library's Java API (not served by any registry).
package com.libmailcore;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

/** The header fields of a message, read once from javax.mail. */
public class MessageHeader {
    private final String messageID, subject;
    private final Address from, sender;
    private final List<Address> to, cc;
    private final Date date;

    MessageHeader(MimeMessage m) throws MessagingException {
        String id = m.getMessageID();
        messageID = id == null ? null : id.replaceAll("^<|>$", "");
        javax.mail.Address[] f = m.getFrom();
        from = f == null ? null : Address.of(f[0]);
        sender = m.getSender() != null ? Address.of(m.getSender()) : from;
        to = list(m.getRecipients(Message.RecipientType.TO));
        cc = m.getRecipients(Message.RecipientType.CC) == null ? null
                : list(m.getRecipients(Message.RecipientType.CC));
        subject = m.getSubject() == null ? "" : m.getSubject();
        date = m.getSentDate() != null ? m.getSentDate() : m.getReceivedDate();
    }

    private static List<Address> list(javax.mail.Address[] addresses) {
        List<Address> list = new ArrayList<>();
        if (addresses != null) for (javax.mail.Address a : addresses) list.add(Address.of(a));
        return list;
    }

    /** Without the angle brackets. */
    public String messageID() {
        return messageID;
    }

    /** Null when the message has no From. */
    public Address from() {
        return from;
    }

    /** The Sender field, else From. */
    public Address sender() {
        return sender;
    }

    public List<Address> to() {
        return to;
    }

    /** Null when the message has no Cc. */
    public List<Address> cc() {
        return cc;
    }

    /** Never null: "" when there is none. */
    public String subject() {
        return subject;
    }

    /** The subject without its leading "Re:" / "Fw:" / "Fwd:". */
    public String extractedSubject() {
        return subject.replaceFirst("(?i)^((re|fwd?)\\s*:\\s*)+", "");
    }

    public Date date() {
        return date;
    }
}
