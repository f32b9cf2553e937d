// Stand-in for a native mail library's Java API (not served by any registry).
package com.libmailcore;

import javax.mail.internet.InternetAddress;

public class Address {
    private final InternetAddress address;

    private Address(InternetAddress address) {
        this.address = address;
    }

    /** Null for null. */
    static Address of(javax.mail.Address address) {
        return address == null ? null : new Address((InternetAddress) address);
    }

    public String mailbox() {
        return address.getAddress();
    }

    /** Null when the address has no name. */
    public String displayName() {
        return address.getPersonal();
    }

    /** "Name <mailbox>", or the mailbox alone. */
    @Override
    public String toString() {
        return address.toUnicodeString();
    }
}
