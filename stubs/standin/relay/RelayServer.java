package standin.relay;

import org.json.JSONException;
import org.json.JSONObject;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the relay server of the remote-control sessions, which can't be had: a TCP server
 * on 127.0.0.1 (a free port) that passes packets, one JSON object a line, between the two phones
 * of a session. A phone's first line names its user (fromAiaiNum). An invitation ("invite", to
 * toAiaiNum) opens a session under a new id and reaches the invited phone; "accept" is answered to
 * both phones with "accept_status" ok, "refuse" to the inviter with "accept_status" error, and the
 * inviter's "cancel" reaches the invited phone. In a session every packet goes to the other phone;
 * "close" ends it, and a phone that goes away ends it with "conn_status" error to the other.
 * {@link #connect} plays the other phone: it connects as a user, sends packets and reads what it gets.
 */
public class RelayServer {

    private final ServerSocket server;
    private final Map<String, Writer> phones = new HashMap<>();
    /** Every connection, both ends of those made by {@link #connect}, closed on stop. */
    private final List<Socket> sockets = new ArrayList<>();
    /** The session of each user in one. */
    private final Map<String, Session> sessions = new HashMap<>();
    private int nextSession = 1;

    private static final class Session {
        final String id;
        final String inviter;
        final String invitee;
        boolean accepted;

        Session(String id, String inviter, String invitee) {
            this.id = id;
            this.inviter = inviter;
            this.invitee = invitee;
        }

        String other(String user) {
            return user.equals(inviter) ? invitee : inviter;
        }
    }

    private RelayServer() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    /** Starts a relay on a free loopback port. */
    public static RelayServer start() throws IOException {
        RelayServer relay = new RelayServer();
        Thread thread = new Thread(relay::accept, "relay");
        thread.setDaemon(true);
        thread.start();
        return relay;
    }

    public int port() {
        return server.getLocalPort();
    }

    public synchronized void stop() throws IOException {
        server.close();
        for (Socket socket : sockets) {
            socket.close();
        }
    }

    /** Whether a phone of the user is connected. */
    public synchronized boolean isOnline(String aiaiNum) {
        return phones.containsKey(aiaiNum);
    }

    /** A phone of the user, connected. */
    public Phone connect(String aiaiNum) throws IOException {
        Phone phone = new Phone(port());
        synchronized (this) {
            sockets.add(phone.socket);
        }
        phone.send("{\"fromAiaiNum\":\"" + aiaiNum + "\"}");
        return phone;
    }

    private void accept() {
        try {
            while (true) {
                Socket socket = server.accept();
                synchronized (this) {
                    sockets.add(socket);
                }
                Thread thread = new Thread(() -> serve(socket), "relay-phone");
                thread.setDaemon(true);
                thread.start();
            }
        } catch (IOException e) {
            // stopped
        }
    }

    private void serve(Socket socket) {
        String user = null;
        Writer out = null;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String hello = in.readLine();
            if (hello == null) {
                return;
            }
            user = new JSONObject(hello).getString("fromAiaiNum");
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            synchronized (this) {
                phones.put(user, out);
            }
            for (String line; (line = in.readLine()) != null; ) {
                handle(user, new JSONObject(line));
            }
        } catch (IOException | JSONException e) {
            // the phone went away
        }
        if (out != null) {
            gone(user, out);
        }
    }

    private synchronized void handle(String user, JSONObject packet) throws JSONException {
        String action = packet.optString("action");
        Session session = sessions.get(user);
        if ("invite".equals(action)) {
            String to = packet.optString("toAiaiNum");
            if (session != null || !phones.containsKey(to) || sessions.containsKey(to)) {
                send(user, status("accept_status", null, phones.containsKey(to) ? "对方正忙" : "对方不在线"));
                return;
            }
            session = new Session("s" + nextSession++, user, to);
            sessions.put(user, session);
            sessions.put(to, session);
            send(to, packet.put("sessionId", session.id).put("fromAiaiNum", user));
        } else if (session == null) {
            send(user, status("error", null, "不在互动中"));
        } else if ("accept".equals(action) && user.equals(session.invitee) && !session.accepted) {
            session.accepted = true;
            packet.put("action", "accept_status").put("status", "ok").remove("accessToken");
            send(session.inviter, packet);
            send(session.invitee, packet);
        } else if ("refuse".equals(action) && user.equals(session.invitee) && !session.accepted) {
            end(session);
            send(session.inviter, status("accept_status", session.id, "对方拒绝了邀请"));
        } else if ("cancel".equals(action) && user.equals(session.inviter) && !session.accepted) {
            end(session);
            send(session.invitee, packet.put("sessionId", session.id).put("message", "对方取消了邀请"));
        } else if (session.accepted) {
            if ("close".equals(action)) {
                end(session);
            }
            send(session.other(user), packet.put("sessionId", session.id));
        }
    }

    /** A phone went away, unless the user connected again since. */
    private synchronized void gone(String user, Writer out) {
        if (phones.get(user) != out) {
            return;
        }
        phones.remove(user);
        Session session = sessions.get(user);
        if (session != null) {
            end(session);
            try {
                send(session.other(user), status("conn_status", session.id, "对方已断开"));
            } catch (JSONException e) {
                // not reached
            }
        }
    }

    private void end(Session session) {
        sessions.remove(session.inviter);
        sessions.remove(session.invitee);
    }

    private static JSONObject status(String action, String sessionId, String message) throws JSONException {
        return new JSONObject().put("action", action).put("status", "error").put("sessionId", sessionId).put("message", message);
    }

    private void send(String user, JSONObject packet) {
        Writer out = phones.get(user);
        try {
            if (out != null) {
                out.write(packet + "\n");
                out.flush();
            }
        } catch (IOException e) {
            // its reader ends the session
        }
    }

    /** A phone connected to the relay, played by the caller. */
    public static final class Phone {

        private final Socket socket;
        private final BufferedReader in;

        Phone(int port) throws IOException {
            socket = new Socket(InetAddress.getLoopbackAddress(), port);
            socket.setSoTimeout(5000);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        }

        public void send(String packet) throws IOException {
            socket.getOutputStream().write((packet + "\n").getBytes(StandardCharsets.UTF_8));
        }

        /** The next packet this phone gets (waiting up to 5 s). */
        public JSONObject next() throws IOException, JSONException {
            return new JSONObject(in.readLine());
        }
    }
}
