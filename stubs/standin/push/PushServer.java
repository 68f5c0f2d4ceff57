// Stand-in for the app's push server (not available): a small TCP server on 127.0.0.1 speaking the line protocol
// of the io.socket stand-in (one JSON object a line: {"name":<event>,"args":[...]}), with the events of
// HiibookPushService.
package standin.push;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The push server. A client sends {@code login {email}}; the server answers {@code socketcallback}
 * and then hands over the messages kept for that email in one {@code receivemessage} event (a JSON
 * array of strings, each {@code {code, body, msguuid, email}}). A message stays kept until the
 * client acknowledges it with {@code clearMsg {email, msguuid}}, so it comes again on the next
 * login. {@code info {code, email}} is answered with {@code getInfo} and the meetings given for that
 * email ({@code {meetingList, meetingUserList}}).
 * <p>
 * Start it with {@code new PushServer().start(0)}, which returns the port, and {@code stop()};
 * point the app at it with the system property hiibook.push.server = baseUrl().
 */
public class PushServer {

    private final Map<String, Map<String, String>> kept = new LinkedHashMap<String, Map<String, String>>();
    private final Map<String, String> meetInfo = new LinkedHashMap<String, String>();
    private final Map<String, List<Connection>> online = new LinkedHashMap<String, List<Connection>>();
    private ServerSocket serverSocket;

    public synchronized int start(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop(serverSocket);
            }
        }, "PushServer-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        return serverSocket.getLocalPort();
    }

    public synchronized void stop() throws IOException {
        if (serverSocket != null) {
            serverSocket.close();
            serverSocket = null;
        }
        for (List<Connection> connections : online.values()) {
            for (Connection connection : connections) {
                connection.close();
            }
        }
        online.clear();
    }

    public synchronized String baseUrl() {
        return "http://127.0.0.1:" + serverSocket.getLocalPort();
    }

    /** The meetings the getInfo answer carries for email: a JSON object {meetingList, meetingUserList}. */
    public synchronized void setMeetInfo(String email, String json) {
        meetInfo.put(email, json);
    }

    /**
     * Keeps a message for email and sends it at once when email is logged in. body is a JSON text
     * (an object or a number). Returns the message's msguuid.
     */
    public String send(String email, int code, String body) {
        String msguuid = UUID.randomUUID().toString();
        JsonObject message = new JsonObject();
        message.addProperty("code", code);
        message.add("body", new JsonParser().parse(body));
        message.addProperty("msguuid", msguuid);
        message.addProperty("email", email);
        List<Connection> connections;
        synchronized (this) {
            Map<String, String> messages = kept.get(email);
            if (messages == null) {
                messages = new LinkedHashMap<String, String>();
                kept.put(email, messages);
            }
            messages.put(msguuid, message.toString());
            connections = online.get(email) == null ? new ArrayList<Connection>()
                    : new ArrayList<Connection>(online.get(email));
        }
        JsonArray one = new JsonArray();
        one.add(message.toString());
        for (Connection connection : connections) {
            connection.emit("receivemessage", one);
        }
        return msguuid;
    }

    /** The msguuids kept for email that the client has not acknowledged yet. */
    public synchronized List<String> unacknowledged(String email) {
        Map<String, String> messages = kept.get(email);
        return messages == null ? new ArrayList<String>() : new ArrayList<String>(messages.keySet());
    }

    public synchronized boolean isOnline(String email) {
        return online.get(email) != null && !online.get(email).isEmpty();
    }

    private void acceptLoop(ServerSocket server) {
        while (true) {
            final Socket socket;
            try {
                socket = server.accept();
            } catch (IOException e) {
                return;
            }
            Thread reader = new Thread(new Runnable() {
                @Override
                public void run() {
                    serve(socket);
                }
            }, "PushServer-client");
            reader.setDaemon(true);
            reader.start();
        }
    }

    private void serve(Socket socket) {
        try {
            Connection connection = new Connection(socket);
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(),
                    StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().length() > 0) {
                    handle(connection, new JsonParser().parse(line).getAsJsonObject());
                }
            }
        } catch (IOException | RuntimeException e) {
            // the client went away or sent a line that is not JSON: the connection ends
        }
        synchronized (this) {
            for (List<Connection> connections : online.values()) {
                for (int i = connections.size() - 1; i >= 0; i--) {
                    if (connections.get(i).socket == socket) {
                        connections.remove(i);
                    }
                }
            }
        }
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    private void handle(Connection connection, JsonObject line) {
        if (!line.has("name") || !line.has("args") || line.getAsJsonArray("args").size() == 0) {
            return;
        }
        String name = line.get("name").getAsString();
        JsonObject arg = line.getAsJsonArray("args").get(0).getAsJsonObject();
        String email = arg.has("email") ? arg.get("email").getAsString() : null;
        if (email == null) {
            return;
        }
        if ("login".equals(name)) {
            JsonArray messages = new JsonArray();
            synchronized (this) {
                List<Connection> connections = online.get(email);
                if (connections == null) {
                    connections = new ArrayList<Connection>();
                    online.put(email, connections);
                }
                connections.add(connection);
                if (kept.get(email) != null) {
                    for (String message : kept.get(email).values()) {
                        messages.add(message);
                    }
                }
            }
            JsonObject callback = new JsonObject();
            callback.addProperty("email", email);
            connection.emit("socketcallback", callback);
            if (messages.size() > 0) {
                connection.emit("receivemessage", messages);
            }
        } else if ("info".equals(name)) {
            String json;
            synchronized (this) {
                json = meetInfo.get(email);
            }
            connection.emit("getInfo", new JsonParser().parse(json == null
                    ? "{\"meetingList\":[],\"meetingUserList\":[]}" : json));
        } else if ("clearMsg".equals(name) && arg.has("msguuid")) {
            synchronized (this) {
                if (kept.get(email) != null) {
                    kept.get(email).remove(arg.get("msguuid").getAsString());
                }
            }
        }
    }

    private static class Connection {
        final Socket socket;
        private final Writer writer;

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            this.writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        synchronized void emit(String event, JsonElement arg) {
            JsonObject line = new JsonObject();
            line.addProperty("name", event);
            JsonArray args = new JsonArray();
            args.add(arg);
            line.add("args", args);
            try {
                writer.write(line.toString());
                writer.write('\n');
                writer.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
