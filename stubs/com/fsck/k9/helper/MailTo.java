// Stand-in for the K-9 mail library (not served by Maven Central): reads a mailto: URI (RFC 6068):
// mailto:ann@example.org,bob@example.org?cc=..&bcc=..&subject=..&body=..
package com.fsck.k9.helper;

import android.net.Uri;

import com.fsck.k9.mail.Address;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * parse splits the encoded scheme-specific part at the first '?' and decodes the recipients before
 * it into the to list. It then reads each key=value pair after the '?': to, cc and bcc values are
 * appended, the first subject and the first body are kept, and a pair with no key or no '=' is
 * skipped.
 */
public class MailTo {
    private final Address[] to;
    private final Address[] cc;
    private final Address[] bcc;
    private final String subject;
    private final String body;

    private MailTo(Address[] to, Address[] cc, Address[] bcc, String subject, String body) {
        this.to = to;
        this.cc = cc;
        this.bcc = bcc;
        this.subject = subject;
        this.body = body;
    }

    public static boolean isMailTo(Uri uri) {
        return uri != null && "mailto".equalsIgnoreCase(uri.getScheme());
    }

    public static MailTo parse(Uri uri) {
        if (!isMailTo(uri)) {
            throw new IllegalArgumentException("Not a mailto URI: " + uri);
        }
        String ssp = uri.getEncodedSchemeSpecificPart();
        String recipients = ssp;
        String query = "";
        int q = ssp.indexOf('?');
        if (q >= 0) {
            recipients = ssp.substring(0, q);
            query = ssp.substring(q + 1);
        }
        List<Address> to = new ArrayList<Address>(Arrays.asList(Address.parseUnencoded(decode(recipients))));
        List<Address> cc = new ArrayList<Address>();
        List<Address> bcc = new ArrayList<Address>();
        String subject = null;
        String body = null;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String key = pair.substring(0, eq).toLowerCase();
            String value = decode(pair.substring(eq + 1));
            if (key.equals("to")) {
                to.addAll(Arrays.asList(Address.parseUnencoded(value)));
            } else if (key.equals("cc")) {
                cc.addAll(Arrays.asList(Address.parseUnencoded(value)));
            } else if (key.equals("bcc")) {
                bcc.addAll(Arrays.asList(Address.parseUnencoded(value)));
            } else if (key.equals("subject") && subject == null) {
                subject = value;
            } else if (key.equals("body") && body == null) {
                body = value;
            }
        }
        return new MailTo(to.toArray(new Address[0]), cc.toArray(new Address[0]), bcc.toArray(new Address[0]),
                subject, body);
    }

    private static String decode(String s) {
        try {
            // in a URI a plus is a plus, not a space
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public Address[] getTo() {
        return to;
    }

    public Address[] getCc() {
        return cc;
    }

    public Address[] getBcc() {
        return bcc;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }
}
