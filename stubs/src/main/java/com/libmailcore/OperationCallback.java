// Stand-in for a native mail library's Java API (not served by any registry).
package com.libmailcore;

/** Told on the main thread how an operation ended. */
public interface OperationCallback {
    void succeeded();

    void failed(MailException e);
}
