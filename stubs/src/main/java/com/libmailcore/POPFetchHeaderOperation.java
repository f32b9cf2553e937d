// Stand-in for a native mail library's Java API (not served by any registry).
package com.libmailcore;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

public class POPFetchHeaderOperation extends Operation {
    POPFetchHeaderOperation(ExecutorService worker, Callable<MessageHeader> job) {
        super(worker, job);
    }

    public MessageHeader header() {
        return (MessageHeader) result;
    }
}
