// Stand-in for the socket.io 0.9 Java client (io.socket, not served by Maven Central). It does not speak
// socket.io: it is a small client for a plain line protocol over one TCP connection, which the project's push-server
// stand-in speaks.
//
// Protocol. The client opens a TCP connection to the host and port of the URL given to the constructor (when the
// URL has no port: 80 for http, 443 for https; no TLS is used). Both sides then send UTF-8 lines, each line one JSON
// object:
//   {"name":"<event>","args":[<JSON values>]}            an event
//   {"name":"<event>","args":[...],"id":<n>}             an event whose receiver must acknowledge it
//   {"ack":<n>,"args":[<JSON values>]}                   the acknowledgement of event n
// emit(event, args...) sends one event line. A received event line calls IOCallback.on(name, ack, args...), where
// each argument is a JSONObject, JSONArray, String, Number, Boolean or null, and ack is null unless the line had an
// "id" (calling it sends the ack line). A received event named "message" with one argument goes to
// IOCallback.onMessage instead: a JSONObject argument to onMessage(JSONObject, ack), anything else to
// onMessage(String, ack). Received ack lines are ignored (emit asks for none).
//
// States reported through IOCallback.onConnectState: STATE_CONNECTING when connect() starts, STATE_READY once the
// TCP connection is up (then onConnect), STATE_INTERRUPTED when the server closes it or it breaks (then onError),
// STATE_INVALID when it cannot be opened (then onError) or after disconnect() (then onDisconnect). Events emitted
// before the connection is up are sent once it is.
package io.socket;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class SocketIO {
    public static final int STATE_INIT = 0;
    public static final int STATE_HANDSHAKE = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_READY = 3;
    public static final int STATE_INTERRUPTED = 4;
    public static final int STATE_INVALID = 6;

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final int CONNECT_TIMEOUT_MS = 15000;

    private final String host;
    private final int port;
    private IOCallback callback;
    private Socket socket;
    private Writer writer;
    private final List<String> pending = new ArrayList<String>();
    private volatile boolean disconnecting;

    public SocketIO(String url) throws MalformedURLException {
        URL parsed = new URL(url);
        host = parsed.getHost();
        port = parsed.getPort() != -1 ? parsed.getPort() : parsed.getDefaultPort();
    }

    /** Opens the connection on a new thread, which then reads the server's lines and calls the callback. */
    public void connect(IOCallback callback) {
        this.callback = callback;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                runConnection();
            }
        }, "SocketIO-" + host + ":" + port);
        thread.setDaemon(true);
        thread.start();
    }

    /** Sends an event; its arguments are JSON values (JSONObject, JSONArray, String, Number, Boolean, null). */
    public void emit(String event, Object... args) {
        JSONObject line = new JSONObject();
        try {
            line.put("name", event);
            line.put("args", toJsonArray(args));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        send(line.toString());
    }

    /** Closes the connection; the callback gets STATE_INVALID and onDisconnect. */
    public void disconnect() {
        disconnecting = true;
        Socket s;
        synchronized (this) {
            s = socket;
            socket = null;
            writer = null;
            pending.clear();
        }
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private void runConnection() {
        callback.onConnectState(STATE_CONNECTING);
        Socket s = new Socket();
        BufferedReader reader;
        try {
            s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            reader = new BufferedReader(new InputStreamReader(s.getInputStream(), UTF8));
            synchronized (this) {
                if (disconnecting) {
                    s.close();
                    finishDisconnect();
                    return;
                }
                socket = s;
                writer = new OutputStreamWriter(s.getOutputStream(), UTF8);
            }
        } catch (IOException e) {
            closeQuietly(s);
            if (disconnecting) {
                finishDisconnect();
            } else {
                callback.onConnectState(STATE_INVALID);
                callback.onError(new SocketIOException("cannot connect to " + host + ":" + port, e));
            }
            return;
        }
        callback.onConnectState(STATE_READY);
        callback.onConnect();
        flushPending();
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().length() > 0) {
                    dispatch(line);
                }
            }
            connectionLost(null);
        } catch (IOException e) {
            connectionLost(e);
        }
    }

    private void connectionLost(IOException cause) {
        synchronized (this) {
            closeQuietly(socket);
            socket = null;
            writer = null;
        }
        if (disconnecting) {
            finishDisconnect();
        } else {
            callback.onConnectState(STATE_INTERRUPTED);
            callback.onError(new SocketIOException("connection to " + host + ":" + port + " lost", cause));
        }
    }

    private void finishDisconnect() {
        callback.onConnectState(STATE_INVALID);
        callback.onDisconnect();
    }

    private void dispatch(String text) {
        JSONObject line;
        try {
            line = new JSONObject(text);
        } catch (JSONException e) {
            callback.onError(new SocketIOException("bad line from server: " + text, e));
            return;
        }
        if (!line.has("name")) {
            return;
        }
        String name = line.optString("name");
        JSONArray array = line.optJSONArray("args");
        Object[] args = new Object[array == null ? 0 : array.length()];
        for (int i = 0; i < args.length; i++) {
            Object value = array.opt(i);
            args[i] = value == JSONObject.NULL ? null : value;
        }
        IOAcknowledge ack = null;
        if (line.has("id")) {
            final Object id = line.opt("id");
            ack = new IOAcknowledge() {
                @Override
                public void ack(Object... ackArgs) {
                    JSONObject reply = new JSONObject();
                    try {
                        reply.put("ack", id);
                        reply.put("args", toJsonArray(ackArgs));
                    } catch (JSONException e) {
                        throw new IllegalArgumentException(e);
                    }
                    send(reply.toString());
                }
            };
        }
        if ("message".equals(name) && args.length == 1) {
            if (args[0] instanceof JSONObject) {
                callback.onMessage((JSONObject) args[0], ack);
            } else {
                callback.onMessage(String.valueOf(args[0]), ack);
            }
        } else {
            callback.on(name, ack, args);
        }
    }

    private void send(String line) {
        synchronized (this) {
            if (writer == null) {
                if (!disconnecting) {
                    pending.add(line);
                }
                return;
            }
            try {
                writer.write(line);
                writer.write('\n');
                writer.flush();
            } catch (IOException e) {
                // The reading thread sees the broken connection and reports it.
                closeQuietly(socket);
            }
        }
    }

    private void flushPending() {
        List<String> lines;
        synchronized (this) {
            lines = new ArrayList<String>(pending);
            pending.clear();
        }
        for (String line : lines) {
            send(line);
        }
    }

    private static JSONArray toJsonArray(Object[] args) {
        JSONArray array = new JSONArray();
        if (args != null) {
            for (Object arg : args) {
                array.put(arg == null ? JSONObject.NULL : arg);
            }
        }
        return array;
    }

    private static void closeQuietly(Socket s) {
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                // nothing more to do
            }
        }
    }
}
