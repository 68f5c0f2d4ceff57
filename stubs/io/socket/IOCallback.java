// Stand-in for the socket.io Java client (io.socket, not served by Maven Central): receives a connection's events,
// on the connection's own thread. See SocketIO for the line protocol and the states.
package io.socket;

import org.json.JSONObject;

public interface IOCallback {
    void onDisconnect();

    void onConnect();

    void onMessage(String data, IOAcknowledge ack);

    void onMessage(JSONObject json, IOAcknowledge ack);

    /** @param ack null unless the server asked for an acknowledgement */
    void on(String event, IOAcknowledge ack, Object... args);

    void onError(SocketIOException socketIOException);

    /** @param state SocketIO.STATE_CONNECTING, STATE_READY, STATE_INTERRUPTED or STATE_INVALID */
    void onConnectState(int state);
}
