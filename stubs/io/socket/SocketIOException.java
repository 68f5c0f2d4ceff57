// Stand-in for the socket.io Java client (io.socket, not served by Maven Central): a failed or lost connection.
package io.socket;

public class SocketIOException extends Exception {
    private static final long serialVersionUID = 1L;

    public SocketIOException(String message) {
        super(message);
    }

    public SocketIOException(String message, Exception cause) {
        super(message, cause);
    }
}
