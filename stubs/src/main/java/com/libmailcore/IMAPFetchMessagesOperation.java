// Stand-in for a native mail library's Java API (not served by any registry).
package com.libmailcore;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

public class IMAPFetchMessagesOperation extends Operation {
    IMAPFetchMessagesOperation(ExecutorService worker, Callable<List<IMAPMessage>> job) {
        super(worker, job);
    }

    /** In ascending order of message number. */
    @SuppressWarnings("unchecked")
    public List<IMAPMessage> messages() {
        return (List<IMAPMessage>) result;
    }
}
