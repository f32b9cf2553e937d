// Stand-in for a native mail library's Java API (not served by any registry).
package com.libmailcore;

import java.util.ArrayList;
import java.util.List;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimePart;
import javax.mail.internet.MimeUtility;

/** A message listed from an IMAP folder: its uid, number, header and part structure. */
public class IMAPMessage {
    private final long uid, sequenceNumber;
    private final MessageHeader header;
    private final List<AbstractPart> attachments = new ArrayList<>(), inline = new ArrayList<>();

    IMAPMessage(long uid, Message m) throws Exception {
        this.uid = uid;
        sequenceNumber = m.getMessageNumber();
        header = new MessageHeader((MimeMessage) m);
        walk(m, "");
    }

    /**
     * Sorts the leaves: a non-text part with a Content-ID that is not a download is an inline
     * image; another part with a file name is an attachment.
     */
    private void walk(Part p, String section) throws Exception {
        if (p.isMimeType("multipart/*")) {
            Multipart mp = (Multipart) p.getContent();
            for (int i = 0; i < mp.getCount(); i++)
                walk(mp.getBodyPart(i), (section.isEmpty() ? "" : section + ".") + (i + 1));
            return;
        }
        MimePart mime = (MimePart) p;
        String name = p.getFileName() == null ? null : MimeUtility.decodeText(p.getFileName());
        IMAPPart part = new IMAPPart(section.isEmpty() ? "1" : section, name, p.getSize(), mime.getEncoding());
        if (mime.getContentID() != null && !p.isMimeType("text/*")
                && !Part.ATTACHMENT.equalsIgnoreCase(p.getDisposition())) inline.add(part);
        else if (name != null) attachments.add(part);
    }

    public long uid() {
        return uid;
    }

    public long sequenceNumber() {
        return sequenceNumber;
    }

    public MessageHeader header() {
        return header;
    }

    /** IMAPParts. */
    public List<AbstractPart> attachments() {
        return attachments;
    }

    /** IMAPParts shown inside the HTML body (cid: images). */
    public List<AbstractPart> htmlInlineAttachments() {
        return inline;
    }
}
