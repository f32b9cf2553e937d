// Stand-in for a native mail library's Java API (not served by any registry).
package com.libmailcore;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

/**
 * One job of a session. start() returns at once: the job runs on the session's worker, in the
 * order started, and the callback is then called on the main thread.
 */
public class Operation {
    private final ExecutorService worker;
    private final Callable<?> job;
    Object result;

    Operation(ExecutorService worker, Callable<?> job) {
        this.worker = worker;
        this.job = job;
    }

    public void start(final OperationCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        worker.execute(() -> {
            MailException error = null;
            try {
                result = job.call();
            } catch (Exception e) {
                error = new MailException(e);
            }
            final MailException failure = error;
            main.post(() -> {
                if (failure == null) callback.succeeded();
                else callback.failed(failure);
            });
        });
    }
}
