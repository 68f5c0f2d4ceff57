// Stand-in for the K-9 mail library (not served by Maven Central): the settings of one mail server
// (IMAP, POP3 or SMTP). Besides the fields the app fills, the stand-in turns them into the account's
// store/transport URI and back, and into the Jakarta Mail session properties used to connect.
package com.fsck.k9.mail;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import jakarta.mail.Session;

public class ServerSettings {

    public enum Type {
        IMAP,
        POP3,
        SMTP
    }

    /** Hosts whose TLS certificate is trusted without a CA chain (Jakarta Mail's ssl.trust, e.g. "127.0.0.1" or "*"). */
    public static final String SSL_TRUST_SETTING = "k9.ssl.trust";

    public final Type type;
    public final String host;
    public final int port;
    public final ConnectionSecurity connectionSecurity;
    public final AuthType authenticationType;
    public final String username;
    public final String password;
    public final String clientCertificateAlias;
    private final Map<String, String> extra;

    public ServerSettings(Type type, String host, int port, ConnectionSecurity connectionSecurity,
                          AuthType authenticationType, String username, String password,
                          String clientCertificateAlias) {
        this(type, host, port, connectionSecurity, authenticationType, username, password,
                clientCertificateAlias, null);
    }

    public ServerSettings(Type type, String host, int port, ConnectionSecurity connectionSecurity,
                          AuthType authenticationType, String username, String password,
                          String clientCertificateAlias, Map<String, String> extra) {
        this.type = type;
        this.host = host;
        this.port = port;
        this.connectionSecurity = connectionSecurity != null ? connectionSecurity : ConnectionSecurity.NONE;
        this.authenticationType = authenticationType != null ? authenticationType : AuthType.PLAIN;
        this.username = username;
        this.password = password;
        this.clientCertificateAlias = clientCertificateAlias;
        this.extra = extra != null ? new LinkedHashMap<String, String>(extra) : new LinkedHashMap<String, String>();
    }

    public Map<String, String> getExtra() {
        return Collections.unmodifiableMap(extra);
    }

    /** The Jakarta Mail protocol name: imap/imaps, pop3/pop3s, smtp/smtps. */
    public String getProtocol() {
        String base = type.name().toLowerCase();
        return connectionSecurity == ConnectionSecurity.SSL_TLS_REQUIRED ? base + "s" : base;
    }

    /** A Jakarta Mail session set up for this server. */
    public Session createSession() {
        String p = getProtocol();
        Properties props = new Properties();
        props.setProperty("mail." + p + ".host", host);
        props.setProperty("mail." + p + ".port", String.valueOf(port));
        props.setProperty("mail." + p + ".connectiontimeout", "30000");
        props.setProperty("mail." + p + ".timeout", "60000");
        if (connectionSecurity == ConnectionSecurity.STARTTLS_REQUIRED) {
            props.setProperty("mail." + p + ".starttls.enable", "true");
            props.setProperty("mail." + p + ".starttls.required", "true");
        }
        String trust = System.getProperty(SSL_TRUST_SETTING);
        if (trust != null && !trust.isEmpty()) {
            props.setProperty("mail." + p + ".ssl.trust", trust);
            // a certificate trusted this way is taken as it is, whatever host name it names
            props.setProperty("mail." + p + ".ssl.checkserveridentity", "false");
        }
        if (type == Type.SMTP) {
            props.setProperty("mail." + p + ".auth", String.valueOf(username != null && !username.isEmpty()));
        }
        if (type == Type.IMAP) {
            // reading a body must not mark the message as seen on the server
            props.setProperty("mail." + p + ".peek", "true");
        }
        return Session.getInstance(props);
    }

    /**
     * Encodes these settings as a URI: {@code imap+ssl+://PLAIN:user:password@host:993?pathPrefix=}
     * ("+tls+" for STARTTLS, nothing for a plain connection).
     */
    public String toUri() {
        StringBuilder sb = new StringBuilder(type.name().toLowerCase());
        if (connectionSecurity == ConnectionSecurity.SSL_TLS_REQUIRED) {
            sb.append("+ssl+");
        } else if (connectionSecurity == ConnectionSecurity.STARTTLS_REQUIRED) {
            sb.append("+tls+");
        }
        sb.append("://").append(authenticationType.name()).append(':').append(enc(username))
                .append(':').append(enc(password));
        if (clientCertificateAlias != null) {
            sb.append(':').append(enc(clientCertificateAlias));
        }
        sb.append('@').append(host).append(':').append(port);
        String sep = "?";
        for (Map.Entry<String, String> e : extra.entrySet()) {
            sb.append(sep).append(enc(e.getKey())).append('=').append(enc(e.getValue()));
            sep = "&";
        }
        return sb.toString();
    }

    public static ServerSettings fromUri(String uri) throws MessagingException {
        try {
            int schemeEnd = uri.indexOf("://");
            String scheme = uri.substring(0, schemeEnd);
            ConnectionSecurity security = ConnectionSecurity.NONE;
            if (scheme.endsWith("+ssl+")) {
                security = ConnectionSecurity.SSL_TLS_REQUIRED;
            } else if (scheme.endsWith("+tls+")) {
                security = ConnectionSecurity.STARTTLS_REQUIRED;
            }
            Type type = Type.valueOf(scheme.replace("+ssl+", "").replace("+tls+", "").toUpperCase());
            String rest = uri.substring(schemeEnd + 3);
            String query = null;
            int q = rest.indexOf('?');
            if (q >= 0) {
                query = rest.substring(q + 1);
                rest = rest.substring(0, q);
            }
            int at = rest.lastIndexOf('@');
            // A limit of -1 keeps trailing empty fields, so "PLAIN::" gives three entries and
            // user[1] and user[2] decode to empty strings (enc writes null as ""); a fourth field,
            // if present, is the client certificate alias.
            String[] user = rest.substring(0, at).split(":", -1);
            String hostPort = rest.substring(at + 1);
            int colon = hostPort.lastIndexOf(':');
            Map<String, String> extra = new LinkedHashMap<String, String>();
            if (query != null && !query.isEmpty()) {
                for (String pair : query.split("&")) {
                    int eq = pair.indexOf('=');
                    extra.put(dec(pair.substring(0, eq)), dec(pair.substring(eq + 1)));
                }
            }
            return new ServerSettings(type, hostPort.substring(0, colon),
                    Integer.parseInt(hostPort.substring(colon + 1)), security, AuthType.valueOf(user[0]),
                    dec(user[1]), dec(user[2]), user.length > 3 ? dec(user[3]) : null, extra);
        } catch (RuntimeException e) {
            // Any parse failure becomes a MessagingException: a missing "://" (indexOf gives -1,
            // so substring throws), an unknown type or auth name, a missing port or a non-numeric
            // one.
            throw new MessagingException("Invalid server URI: " + e.getMessage(), e);
        }
    }

    private static String enc(String s) {
        try {
            return s == null ? "" : URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
