// Stand-in for a native mail library's Java API (not served by any registry).
package com.libmailcore;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

public class IMAPFolderInfoOperation extends Operation {
    IMAPFolderInfoOperation(ExecutorService worker, Callable<IMAPFolderInfo> job) {
        super(worker, job);
    }

    public IMAPFolderInfo info() {
        return (IMAPFolderInfo) result;
    }
}
