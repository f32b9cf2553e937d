// Stand-in for a native mail library's Java API (not served by any registry).
package com.libmailcore;

import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;

/** What the IMAP and POP3 sessions share: the account, and one worker thread for their jobs. */
public abstract class MailSession {
    private String username, password, hostname;
    private int port, connectionType;
    private boolean checkCertificate;
    final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "mail session");
        t.setDaemon(true);
        return t;
    });

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /** 1: clear text; 4: TLS from the start (imaps, pop3s). */
    public void setConnectionType(int connectionType) {
        this.connectionType = connectionType;
    }

    public void setCheckCertificateEnabled(boolean checkCertificate) {
        this.checkCertificate = checkCertificate;
    }

    /** Connects and logs in with protocol "imap" or "pop3". */
    Store connect(String protocol) throws MessagingException {
        if (connectionType == 4) protocol += "s";
        Properties props = new Properties();
        if (!checkCertificate) props.put("mail." + protocol + ".ssl.trust", "*");
        Store store = Session.getInstance(props).getStore(protocol);
        store.connect(hostname, port, username, password);
        return store;
    }
}
