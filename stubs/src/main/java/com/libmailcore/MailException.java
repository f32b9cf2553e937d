// Stand-in for a native mail library's Java API (not served by any registry).
package com.libmailcore;

/** Why a mail operation failed: the javax.mail (or I/O) error it wraps. */
public class MailException extends Exception {
    MailException(Exception cause) {
        super(cause.getMessage(), cause);
    }
}
