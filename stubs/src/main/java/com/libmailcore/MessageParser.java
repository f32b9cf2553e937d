// Stand-in for a native mail library's Java API (not served by any registry).
package com.libmailcore;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimePart;
import javax.mail.internet.MimeUtility;

/** A whole message (RFC 822 bytes) parsed by javax.mail: header, body text, parts. */
public class MessageParser {
    private MessageHeader header;
    private final StringBuilder html = new StringBuilder(), text = new StringBuilder();
    private final List<AbstractPart> attachments = new ArrayList<>();
    private final Map<String, AbstractPart> byContentID = new HashMap<>(), byUniqueID = new HashMap<>();

    public static MessageParser messageParserWithData(byte[] data) {
        MessageParser parser = new MessageParser();
        try {
            MimeMessage m = new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(data));
            parser.header = new MessageHeader(m);
            parser.walk(m, "1", true);
        } catch (Exception e) {
            throw new IllegalArgumentException("not a message", e);
        }
        return parser;
    }

    /**
     * Text parts without a file name are the body; of a multipart/alternative only the last
     * (richest) one is shown. Every other leaf is kept as an Attachment; it is listed as an
     * attachment when it has a file name and is no inline (Content-ID) image.
     */
    private void walk(Part p, String id, boolean shown) throws Exception {
        if (p.isMimeType("multipart/*")) {
            Multipart mp = (Multipart) p.getContent();
            boolean alternative = p.isMimeType("multipart/alternative");
            for (int i = 0; i < mp.getCount(); i++)
                walk(mp.getBodyPart(i), id + "." + (i + 1), shown && (!alternative || i == mp.getCount() - 1));
            return;
        }
        String name = p.getFileName() == null ? null : MimeUtility.decodeText(p.getFileName());
        if (name == null && p.isMimeType("text/*")) {
            String s = (String) p.getContent();
            if (!p.isMimeType("text/html")) text.append(s);
            if (shown) html.append(p.isMimeType("text/html") ? s : TextUtils.htmlEncode(s).replace("\n", "<br/>"));
            return;
        }
        Attachment part = new Attachment(id, name, p.getInputStream().readAllBytes());
        byUniqueID.put(id, part);
        String cid = ((MimePart) p).getContentID();
        if (cid != null) byContentID.put(cid.replaceAll("^<|>$", ""), part);
        if (name != null && (cid == null || Part.ATTACHMENT.equalsIgnoreCase(p.getDisposition())))
            attachments.add(part);
    }

    public MessageHeader header() {
        return header;
    }

    /** Attachments. */
    public List<AbstractPart> attachments() {
        return attachments;
    }

    /** The body as HTML; inline images keep their cid: sources. */
    public String htmlBodyRendering() {
        return html.toString();
    }

    /** "From:", "To:", "Subject:" and "Date:" lines, then the body as plain text. */
    public String plainTextRendering() {
        String body = text.length() > 0 ? text.toString() : html.toString().replaceAll("<[^>]*>", "");
        return "From: " + header.from() + "\nTo: " + TextUtils.join(", ", header.to())
                + "\nSubject: " + header.subject() + "\nDate: " + header.date() + "\n\n" + body;
    }

    /** The part whose Content-ID, without "cid:" and angle brackets, is given. */
    public AbstractPart partForContentID(String contentID) {
        return byContentID.get(contentID);
    }

    public AbstractPart partForUniqueID(String uniqueID) {
        return byUniqueID.get(uniqueID);
    }
}
