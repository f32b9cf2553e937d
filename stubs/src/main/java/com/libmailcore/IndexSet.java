// Stand-in for a native mail library's Java API (not served by any registry).
package com.libmailcore;

/** A set of message numbers: here always one range. */
public class IndexSet {
    final Range range;

    private IndexSet(Range range) {
        this.range = range;
    }

    public static IndexSet indexSetWithRange(Range range) {
        return new IndexSet(range);
    }
}
