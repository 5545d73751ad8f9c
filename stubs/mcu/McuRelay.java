/* Stand-in for the video MCU of the interview room, which cannot be had: a small WebSocket relay
 * (JDK only, see WsConnection) on 127.0.0.1 that joins the two sides of a room and passes each
 * side's text messages to the other. Video is not relayed. The app (RoomActivity) connects to
 * HttpUtils.wssUrl (system property mcu.url = url()) and names its room in its first message,
 * {"cmd":"join","room":<roomId>,"from":<self>,"to":<peer>,...}; the relay answers
 * {"cmd":"joined","room":<roomId>,"peers":<others in the room>}, passes the join and every later
 * message as they are to the others in the room, and sends them
 * {"cmd":"leave","room":<roomId>,"from":<self>} when a side goes away.
 * McuRelay.start(port) (0 = any free port), url() = "ws://127.0.0.1:<port>", stop(). */
package mcu;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class McuRelay {

    private final ServerSocket server;
    /** room id -> the connections in it */
    private final Map<String, List<WsConnection>> rooms = new HashMap<String, List<WsConnection>>();
    private final Set<WsConnection> connections = new HashSet<WsConnection>();

    private McuRelay(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    public static McuRelay start(int port) throws IOException {
        final McuRelay relay = new McuRelay(port);
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                relay.acceptLoop();
            }
        }, "mcu-relay");
        accept.setDaemon(true);
        accept.start();
        return relay;
    }

    public String url() {
        return "ws://127.0.0.1:" + server.getLocalPort();
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
        synchronized (rooms) {
            for (WsConnection c : connections) {
                c.close();
            }
            connections.clear();
            rooms.clear();
        }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            final Socket socket;
            try {
                socket = server.accept();
            } catch (IOException e) {
                return; // stopped
            }
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    serve(socket);
                }
            }, "mcu-relay-connection");
            t.setDaemon(true);
            t.start();
        }
    }

    private void serve(Socket socket) {
        WsConnection c = null;
        String room = null;
        String from = null;
        try {
            c = WsConnection.accept(socket);
            if (c == null) {
                return;
            }
            synchronized (rooms) {
                connections.add(c);
            }
            String join = c.readText();
            room = field(join, "room");
            if (join == null || !"join".equals(unquote(field(join, "cmd"))) || room == null) {
                return; // the first message must name the room
            }
            from = field(join, "from");
            List<WsConnection> others;
            synchronized (rooms) {
                List<WsConnection> members = rooms.get(unquote(room));
                if (members == null) {
                    members = new ArrayList<WsConnection>();
                    rooms.put(unquote(room), members);
                }
                others = new ArrayList<WsConnection>(members);
                members.add(c);
                c.sendText("{\"cmd\":\"joined\",\"room\":" + room + ",\"peers\":" + others.size() + "}");
            }
            pass(room, c, join);
            String message;
            while ((message = c.readText()) != null) {
                pass(room, c, message);
            }
        } catch (IOException e) {
            // the side went away
        } finally {
            if (c != null) {
                boolean inRoom;
                synchronized (rooms) {
                    connections.remove(c);
                    List<WsConnection> members = room == null ? null : rooms.get(unquote(room));
                    inRoom = members != null && members.remove(c);
                    if (members != null && members.isEmpty()) {
                        rooms.remove(unquote(room));
                    }
                }
                if (inRoom) {
                    pass(room, c, "{\"cmd\":\"leave\",\"room\":" + room + ",\"from\":" + from + "}");
                }
                c.close();
            } else {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** Sends message to everyone in room except sender. */
    private void pass(String room, WsConnection sender, String message) {
        List<WsConnection> others;
        synchronized (rooms) {
            List<WsConnection> members = rooms.get(unquote(room));
            others = members == null ? new ArrayList<WsConnection>() : new ArrayList<WsConnection>(members);
        }
        for (WsConnection other : others) {
            if (other != sender) {
                try {
                    other.sendText(message);
                } catch (IOException e) {
                    other.close(); // its own thread sees the end and tells the room
                }
            }
        }
    }

    private static final Pattern VALUE = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"|[^,}\\s]+");

    /** The JSON value of name in the flat object json, as written there (a string keeps its quotes). */
    static String field(String json, String name) {
        if (json == null) {
            return null;
        }
        Matcher key = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*").matcher(json);
        if (!key.find()) {
            return null;
        }
        Matcher value = VALUE.matcher(json);
        return value.find(key.end()) && value.start() == key.end() ? value.group() : null;
    }

    private static String unquote(String value) {
        return value != null && value.startsWith("\"") ? value.substring(1, value.length() - 1) : value;
    }
}
