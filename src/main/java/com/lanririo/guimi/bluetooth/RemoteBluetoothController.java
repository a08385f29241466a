/*
 * Runs the session link on three kinds of thread. connect starts a reader thread that opens the
 * socket, writes the hello line and reads packets; sendPacket queues lines on one writer thread;
 * and all listener calls are posted to the main thread. socket and out are guarded by this object,
 * and a non-null socket means connected; it is published only after the hello is flushed. Ending
 * the link, by disconnect or by the server, clears them under the lock, and only the path that
 * clears them reports the end.
 */
package com.lanririo.guimi.bluetooth;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.GuimiApplication;
import com.lanririo.guimi.remote.ConnectionListener;
import com.lanririo.guimi.remote.PacketListener;
import com.lanririo.guimi.remote.PacketParserUtils;
import com.lanririo.guimi.remote.model.CrlPacket;
import com.lanririo.guimi.remote.model.Packet;
import com.lanririo.guimi.ui.AcceptActivity;
import com.lanririo.guimi.util.Define;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The remote session with a partner's phone: one TCP connection to the relay server (the
 * {@link Define#REMOTE_SERVER_HOST} and {@link Define#REMOTE_SERVER_PORT} settings), which passes
 * each packet on to the other party. Each packet is one line of JSON ({@link PacketParserUtils});
 * the first line names the login user (fromAiaiNum, accessToken). An invitation opens
 * {@link AcceptActivity}. Other packets and connection events reach the listeners on the main
 * thread; a packet that comes while nobody listens, or while paused, is kept as the intermediate
 * packet for the next screen.
 */
public class RemoteBluetoothController {

    /** While paused, packets are kept as the intermediate packet instead of reaching the listeners. */
    public static boolean isPaused;
    /** Set when an accepted invitation starts a session. */
    public static boolean isRemoteSession;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One thread keeps lines in the order sent and never interleaves two of them; as a daemon it
     * does not hold the process open.
     */
    private final ExecutorService writer = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "remote-session-writer");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Copy-on-write lists let a listener remove itself during a callback without a
     * ConcurrentModificationException.
     */
    private final List<PacketListener> packetListeners = new CopyOnWriteArrayList<>();
    private final List<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private Socket socket;
    private Writer out;
    /**
     * Never reset, so after the first success every later connect, even one after disconnect,
     * reports reconnectionSuccessful.
     */
    private boolean connectedBefore;
    /**
     * Holds one packet only: a second one that arrives while paused replaces the first.
     */
    private Packet intermediatePacket;
    /** The invitation this phone answered last: its session. */
    private CrlPacket currentPacket;

    public synchronized boolean isConnected() {
        return socket != null;
    }

    /** Connects in the background; connetionSuccess (reconnectionSuccessful the next times) or an error follows. */
    public void connect() {
        Thread thread = new Thread(this::run, "remote-session");
        thread.setDaemon(true);
        thread.start();
    }

    public void disconnect() {
        Socket open;
        // Clearing socket under the lock first makes the reader's lost() see a different socket
        // and stay silent. Closing it afterwards makes readLine fail and ends that thread.
        synchronized (this) {
            open = socket;
            socket = null;
            out = null;
        }
        close(open);
    }

    /** Sends the packet to the partner; it is dropped while not connected. */
    public void sendPacket(Packet packet) {
        // Encoded on the caller's thread. out is read only when the writer runs, so a packet sent
        // before the hello is flushed is dropped.
        final String line = PacketParserUtils.toJson(packet) + "\n";
        writer.execute(() -> {
            Writer w;
            synchronized (this) {
                w = out;
            }
            try {
                if (w != null) {
                    w.write(line);
                    w.flush();
                }
            } catch (IOException e) {
                // the reading side reports the lost connection
            }
        });
    }

    private void run() {
        final Socket s = new Socket();
        try {
            // Waits at most 10000 ms; on failure socket stays null and the listeners get
            // connectionClosedOnError.
            s.connect(new InetSocketAddress(Define.REMOTE_SERVER_HOST, Define.REMOTE_SERVER_PORT), 10000);
        } catch (final IOException e) {
            close(s);
            report(listener -> listener.connectionClosedOnError(e));
            return;
        }
        final boolean again;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            Writer w = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
            CrlPacket hello = new CrlPacket();
            // Requires a logged-in user, since getLoginUser() is dereferenced here.
            hello.setFromAiaiNum(AccountHandler.getInstance().getLoginUser().getAiaiNum());
            hello.setAccessToken(AccountHandler.getInstance().getAccessToken());
            w.write(PacketParserUtils.toJson(hello) + "\n");
            w.flush();
            synchronized (this) {
                socket = s;
                out = w;
                // Read and set together under the lock, so two successes never both report a first
                // connection.
                again = connectedBefore;
                connectedBefore = true;
            }
            report(listener -> {
                if (again) {
                    listener.reconnectionSuccessful();
                } else {
                    listener.connetionSuccess();
                }
            });
            // Each line is parsed on this thread and delivered on the main thread in arrival
            // order.
            for (String line; (line = in.readLine()) != null; ) {
                final Packet packet = PacketParserUtils.parsePacket(line);
                mainHandler.post(() -> deliver(packet));
            }
            // readLine returned null, meaning the server ended the stream; this is reported as
            // connectionClosed without an error.
            lost(s, null);
        } catch (IOException e) {
            lost(s, e);
        }
    }

    /** The connection ended; reported unless it was closed here on purpose. */
    private void lost(Socket s, final Exception error) {
        synchronized (this) {
            // Another socket, or null, means this one was replaced or closed by disconnect, so
            // nothing is reported.
            if (socket != s) {
                return;
            }
            socket = null;
            out = null;
        }
        close(s);
        report(listener -> {
            if (error == null) {
                listener.connectionClosed();
            } else {
                listener.connectionClosedOnError(error);
            }
        });
    }

    private void deliver(Packet packet) {
        // Invitations go to AcceptActivity only, never to listeners. The cast needs parsePacket to
        // return a CrlPacket for them, and NEW_TASK is needed to start an activity from the
        // application context.
        if (packet.getAction() == Packet.Action.invite) {
            GuimiApplication app = GuimiApplication.getInstance();
            app.startActivity(new Intent(app, AcceptActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("action_content", PacketParserUtils.toJson(packet))
                    .putExtra("didi_order_no", ((CrlPacket) packet).getDidiId()));
            return;
        }
        // Worked case: while paused, packets A and then B arrive, and only B is kept for the next
        // screen.
        if (isPaused || packetListeners.isEmpty()) {
            intermediatePacket = packet;
            return;
        }
        for (PacketListener listener : packetListeners) {
            listener.processPacket(packet);
        }
    }

    private interface Event {
        void tell(ConnectionListener listener);
    }

    private void report(final Event event) {
        // The listener list is read when the post runs, so a listener removed before then misses
        // the event.
        mainHandler.post(() -> {
            for (ConnectionListener listener : connectionListeners) {
                event.tell(listener);
            }
        });
    }

    private static void close(Socket s) {
        try {
            if (s != null) {
                s.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }

    public void addPacketListener(PacketListener listener) {
        // Adding the same listener twice (by equals) leaves one entry, so it still gets each
        // packet once.
        if (!packetListeners.contains(listener)) {
            packetListeners.add(listener);
        }
    }

    public void removePacketListener(PacketListener listener) {
        packetListeners.remove(listener);
    }

    public void addConnectionListener(ConnectionListener listener) {
        if (!connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public void removeConnectionListener(ConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    public Packet getIntermediatePacket() {
        return intermediatePacket;
    }

    public void setIntermediatePacket(Packet packet) {
        intermediatePacket = packet;
    }

    public CrlPacket getCurrentPacket() {
        return currentPacket;
    }

    public void setCurrentPacket(CrlPacket packet) {
        currentPacket = packet;
    }
}
