// Stand-in for a native mail library's Java API (not served by any registry).
package com.libmailcore;

public class IMAPFolderInfo {
    private final int messageCount;

    IMAPFolderInfo(int messageCount) {
        this.messageCount = messageCount;
    }

    public int messageCount() {
        return messageCount;
    }
}
