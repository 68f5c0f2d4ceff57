// Stand-in for the socket.io Java client (io.socket, not served by Maven Central): answers an event that asked
// for an acknowledgement. See SocketIO for the line protocol.
package io.socket;

public interface IOAcknowledge {
    void ack(Object... args);
}
