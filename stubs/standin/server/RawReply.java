// Stand-in for the app's own API server (not available): a reply sent without the JSON envelope.
package standin.server;

/**
 * A reply sent as it is (a file, a page, a bare string), with its HTTP status.
 */
public class RawReply {

    final int status;
    final String contentType;
    final byte[] bytes;

    public RawReply(int status, String contentType, byte[] bytes) {
        this.status = status;
        this.contentType = contentType;
        this.bytes = bytes;
    }
}
