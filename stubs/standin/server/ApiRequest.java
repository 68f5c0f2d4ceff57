// Stand-in for the app's own API server (not available): one call as the app sent it.
package standin.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.server.accounts.Account;

/**
 * A call: its path, headers, the parameters of its query string and form body
 * (application/x-www-form-urlencoded or multipart/form-data) and the files of a multipart body.
 * On a path that needs a login, account is the account the call's token belongs to.
 */
public class ApiRequest {

    /**
     * A file part of a multipart body.
     */
    public static class UploadedFile {
        public final String fileName;
        public final String contentType;
        public final byte[] bytes;

        UploadedFile(String fileName, String contentType, byte[] bytes) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private final String method;
    private final String path;
    private final Map<String, List<String>> headers = new LinkedHashMap<String, List<String>>();
    private final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
    private final Map<String, UploadedFile> files = new LinkedHashMap<String, UploadedFile>();
    private final byte[] body;
    private final String remoteAddress;
    Account account;

    ApiRequest(HttpExchange exchange) throws IOException {
        method = exchange.getRequestMethod();
        path = exchange.getRequestURI().getPath();
        remoteAddress = exchange.getRemoteAddress().getAddress().getHostAddress();
        for (Map.Entry<String, List<String>> entry : exchange.getRequestHeaders().entrySet()) {
            headers.put(entry.getKey().toLowerCase(Locale.ROOT), entry.getValue());
        }
        parseUrlEncoded(exchange.getRequestURI().getRawQuery());
        body = readAll(exchange.getRequestBody());
        String contentType = header("Content-Type");
        if (contentType == null || body.length == 0) {
            return;
        }
        String lower = contentType.toLowerCase(Locale.ROOT);
        if (lower.startsWith("application/x-www-form-urlencoded")) {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
        } else if (lower.startsWith("multipart/form-data")) {
            parseMultipart(body, boundaryOf(contentType));
        }
    }

    public String method() {
        return method;
    }

    /** The caller's IP address. */
    public String remoteAddress() {
        return remoteAddress;
    }

    public String path() {
        return path;
    }

    /**
     * The first value of a header, or null.
     */
    public String header(String name) {
        List<String> values = headers.get(name.toLowerCase(Locale.ROOT));
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    /**
     * The last value given for a parameter, or null.
     */
    public String param(String name) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? null : values.get(values.size() - 1);
    }

    /**
     * The parameter's value; a missing or empty one ends the call with code 1 and "name is
     * required".
     */
    public String requireParam(String name) throws ApiException {
        String value = param(name);
        if (value == null || value.trim().isEmpty()) {
            throw new ApiException(1, name + " is required");
        }
        return value;
    }

    /**
     * The body as UTF-8 text (a JSON body, for example).
     */
    public String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }

    public Map<String, List<String>> params() {
        return Collections.unmodifiableMap(params);
    }

    /**
     * The file sent under a multipart part name, or null.
     */
    public UploadedFile file(String name) {
        return files.get(name);
    }

    /**
     * The account whose token came with the call (paths that need a login only).
     */
    public Account account() {
        return account;
    }

    /**
     * The token the app sends as the access_token parameter or header.
     */
    String token() {
        String token = param("access_token");
        if (token == null || token.isEmpty()) {
            token = header("access_token");
        }
        return token;
    }

    private void addParam(String name, String value) {
        List<String> values = params.get(name);
        if (values == null) {
            values = new ArrayList<String>();
            params.put(name, values);
        }
        values.add(value);
    }

    private void parseUrlEncoded(String text) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            addParam(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static String boundaryOf(String contentType) {
        for (String part : contentType.split(";")) {
            part = part.trim();
            if (part.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                String boundary = part.substring("boundary=".length());
                return boundary.replace("\"", "");
            }
        }
        return null;
    }

    /**
     * Splits the body at "--boundary" lines; each part has its headers, a blank line and its
     * content.
     */
    private void parseMultipart(byte[] body, String boundary) {
        if (boundary == null) {
            return;
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length;
            if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
                return;
            }
            partStart = skipLineBreak(body, partStart);
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) {
                return;
            }
            int partEnd = next;
            if (partEnd >= 2 && body[partEnd - 2] == '\r' && body[partEnd - 1] == '\n') {
                partEnd -= 2;
            } else if (partEnd >= 1 && body[partEnd - 1] == '\n') {
                partEnd -= 1;
            }
            parsePart(body, partStart, partEnd);
            start = next;
        }
    }

    private void parsePart(byte[] body, int start, int end) {
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int split = indexOf(body, headerEnd, start);
        if (split < 0 || split > end) {
            return;
        }
        String partHeaders = new String(body, start, split - start, StandardCharsets.UTF_8);
        int contentStart = split + headerEnd.length;
        byte[] content = new byte[Math.max(end - contentStart, 0)];
        System.arraycopy(body, contentStart, content, 0, content.length);
        String name = null;
        String fileName = null;
        String contentType = null;
        for (String line : partHeaders.split("\r\n")) {
            String lower = line.toLowerCase(Locale.ROOT);
            if (lower.startsWith("content-disposition:")) {
                name = attribute(line, "name");
                fileName = attribute(line, "filename");
            } else if (lower.startsWith("content-type:")) {
                contentType = line.substring("content-type:".length()).trim();
            }
        }
        if (name == null) {
            return;
        }
        if (fileName != null) {
            files.put(name, new UploadedFile(fileName, contentType, content));
        } else {
            addParam(name, new String(content, StandardCharsets.UTF_8));
        }
    }

    /**
     * The value of name="…" in a Content-Disposition line (not matching filename for name).
     */
    private static String attribute(String line, String attribute) {
        for (String part : line.split(";")) {
            part = part.trim();
            int eq = part.indexOf('=');
            if (eq > 0 && part.substring(0, eq).trim().equalsIgnoreCase(attribute)) {
                return part.substring(eq + 1).trim().replace("\"", "");
            }
        }
        return null;
    }

    private static int skipLineBreak(byte[] body, int index) {
        if (index < body.length && body[index] == '\r') {
            index++;
        }
        if (index < body.length && body[index] == '\n') {
            index++;
        }
        return index;
    }

    private static int indexOf(byte[] haystack, byte[] needle, int from) {
        outer:
        for (int i = from; i <= haystack.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (haystack[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
