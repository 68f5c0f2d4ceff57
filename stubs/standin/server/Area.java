// Stand-in for the app's own API server (not available): one area's paths and state.
package standin.server;

/**
 * One area of the server (accounts, home, meetings, contacts …): it keeps its own state and adds
 * its paths to the server.
 */
public interface Area {

    void register(ApiServer server);
}
