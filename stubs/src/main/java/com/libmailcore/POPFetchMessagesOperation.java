// Stand-in for a native mail library's Java API (not served by any registry).
package com.libmailcore;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

public class POPFetchMessagesOperation extends Operation {
    POPFetchMessagesOperation(ExecutorService worker, Callable<List<POPMessageInfo>> job) {
        super(worker, job);
    }

    @SuppressWarnings("unchecked")
    public List<POPMessageInfo> messages() {
        return (List<POPMessageInfo>) result;
    }
}
