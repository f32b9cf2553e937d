// Stand-in for a native mail library's Java API (not served by any registry).
package com.libmailcore;

import java.util.Arrays;
import java.util.List;

/** A part of a message on the server, known by its structure only; its id is its IMAP section. */
public class IMAPPart extends AbstractPart {
    private static final List<String> ENCODINGS =
            Arrays.asList("7bit", "8bit", "binary", "base64", "quoted-printable");
    private final String filename;
    private final long size;
    private final int encoding;

    IMAPPart(String partID, String filename, long size, String encoding) {
        super(partID);
        this.filename = filename;
        this.size = size;
        this.encoding = ENCODINGS.indexOf(encoding == null ? "7bit" : encoding.toLowerCase());
    }

    public String filename() {
        return filename;
    }

    /** Bytes as stored on the server (still encoded). */
    public long size() {
        return size;
    }

    public String partID() {
        return uniqueID();
    }

    /** The transfer encoding: 0 7bit, 1 8bit, 2 binary, 3 base64, 4 quoted-printable, -1 other. */
    public int encoding() {
        return encoding;
    }
}
