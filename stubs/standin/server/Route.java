// Stand-in for the app's own API server (not available): the handler of one path.
package standin.server;

/**
 * Handles the calls to one path. The value returned becomes the reply's body (none for null);
 * a RawReply is sent as it is, without the envelope.
 */
public interface Route {

    Object handle(ApiRequest request) throws ApiException;
}
