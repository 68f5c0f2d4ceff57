// Stand-in for the K-9 mail library (not served by Maven Central): an e-mail address with an optional
// personal name; parsing is handed on to Jakarta Mail's InternetAddress.
package com.fsck.k9.mail;

import jakarta.mail.internet.AddressException;
import jakarta.mail.internet.InternetAddress;

public class Address {
    private final String address;
    private final String personal;

    public Address(String address, String personal) {
        this.address = address;
        this.personal = personal;
    }

    public String getAddress() {
        return address;
    }

    public String getPersonal() {
        return personal;
    }

    /**
     * Parses a comma separated list such as {@code "Ann" <ann@example.org>, bob@example.org}.
     * Encoded words are left as they are. A list that does not parse gives an empty array.
     */
    public static Address[] parseUnencoded(String addressList) {
        if (addressList == null || addressList.trim().isEmpty()) {
            return new Address[0];
        }
        try {
            InternetAddress[] parsed = InternetAddress.parse(addressList, false);
            Address[] result = new Address[parsed.length];
            for (int i = 0; i < parsed.length; i++) {
                result[i] = new Address(parsed[i].getAddress(), parsed[i].getPersonal());
            }
            return result;
        } catch (AddressException e) {
            return new Address[0];
        }
    }

    public InternetAddress toInternetAddress() throws MessagingException {
        try {
            InternetAddress result = new InternetAddress(address, false);
            if (personal != null) {
                result.setPersonal(personal, "UTF-8");
            }
            return result;
        } catch (Exception e) {
            throw MessagingException.from(e);
        }
    }

    @Override
    public String toString() {
        return personal == null ? address : "\"" + personal + "\" <" + address + ">";
    }
}
