// Stand-in for a native mail library's Java API (not served by any registry).
package com.libmailcore;

public class POPMessageInfo {
    private final int index;
    private final String uid;

    POPMessageInfo(int index, String uid) {
        this.index = index;
        this.uid = uid;
    }

    /** The message number in the mailbox. */
    public int index() {
        return index;
    }

    /** The UIDL. */
    public String uid() {
        return uid;
    }
}
