// Stand-in for a native mail library's Java API (not served by any registry).
package com.libmailcore;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

public class POPFetchMessageOperation extends Operation {
    POPFetchMessageOperation(ExecutorService worker, Callable<byte[]> job) {
        super(worker, job);
    }

    public byte[] data() {
        return (byte[]) result;
    }
}
