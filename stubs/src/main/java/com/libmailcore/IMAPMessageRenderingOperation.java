// Stand-in for a native mail library's Java API (not served by any registry).
package com.libmailcore;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

public class IMAPMessageRenderingOperation extends Operation {
    IMAPMessageRenderingOperation(ExecutorService worker, Callable<String> job) {
        super(worker, job);
    }

    /** The HTML. */
    public String result() {
        return (String) result;
    }
}
