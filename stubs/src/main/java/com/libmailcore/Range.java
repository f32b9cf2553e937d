// Stand-in for a native mail library's Java API (not served by any registry).
package com.libmailcore;

/** The numbers location to location + length, both included. */
public class Range {
    final long location, length;

    public Range(long location, long length) {
        this.location = location;
        this.length = length;
    }
}
