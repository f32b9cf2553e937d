// Stand-in for a native mail library's Java API (not served by any registry).
package com.libmailcore;

/** A leaf part of a message. */
public abstract class AbstractPart {
    private final String uniqueID;

    AbstractPart(String uniqueID) {
        this.uniqueID = uniqueID;
    }

    public String uniqueID() {
        return uniqueID;
    }
}
