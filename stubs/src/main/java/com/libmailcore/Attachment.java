// Stand-in for a native mail library's Java API (not served by any registry).
package com.libmailcore;

/** A parsed part with its decoded bytes. */
public class Attachment extends AbstractPart {
    private final String filename;
    private final byte[] data;

    Attachment(String uniqueID, String filename, byte[] data) {
        super(uniqueID);
        this.filename = filename;
        this.data = data;
    }

    public String filename() {
        return filename;
    }

    public byte[] data() {
        return data;
    }
}
