package com.hyphenate.chat;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;

import com.hyphenate.chat.EMCallStateChangeListener.CallError;
import com.hyphenate.chat.EMCallStateChangeListener.CallState;
import com.hyphenate.exceptions.EMNoActiveCallException;
import com.hyphenate.exceptions.EMServiceNotReadyException;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.media.EMCallSurfaceView;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Hyphenate call SDK's call manager: one voice or video call at a time between
 * the app's user and a peer on the in-memory chat server ({@link EMServerStandIn}, whose control
 * surface plays the peer). States reach the listeners on the main thread, in this order: a call
 * the app places gets CONNECTING, then CONNECTED while the peer's phone rings (or DISCONNECTED
 * with ERROR_UNAVAILABLE if the peer is offline), ACCEPTED when answered, DISCONNECTED with the
 * reason when it ends. A call to the app gets CONNECTING and CONNECTED as it rings, and the
 * incoming-call broadcast (action {@link #getIncomingCallBroadcastAction()}, extras "from", "to"
 * and "type" = "voice"/"video") goes out through the app's Context. During an accepted video call
 * the local camera's preview is shown on the local view and its frames go to the camera data
 * processor.
 */
public class EMCallManager {

    /** Sees each camera frame of a video call before it is sent. */
    public interface EMCameraDataProcessor {
        void onProcessData(byte[] data, Camera camera, int width, int height, int rotateAngle);
    }

    private static final String INCOMING_CALL_ACTION = "com.hyphenate.chat.action.INCOMING_CALL";

    private final List<EMCallStateChangeListener> listeners = new CopyOnWriteArrayList<>();
    private final EMVideoCallHelper videoCallHelper = new EMVideoCallHelper();
    private volatile CallState state = CallState.IDLE;
    private EMCallSession session;
    private EMCallSurfaceView localView;
    private volatile EMCameraDataProcessor cameraDataProcessor;
    private Camera camera;
    private int cameraId;

    public String getIncomingCallBroadcastAction() {
        return INCOMING_CALL_ACTION;
    }

    public CallState getCallState() {
        return state;
    }

    /** The call in progress, or null. */
    public synchronized EMCallSession getCurrentCallSession() {
        return session;
    }

    public void addCallStateChangeListener(EMCallStateChangeListener listener) {
        listeners.add(listener);
    }

    public void removeCallStateChangeListener(EMCallStateChangeListener listener) {
        listeners.remove(listener);
    }

    public void makeVoiceCall(String username) throws EMServiceNotReadyException {
        call(username, null, false);
    }

    public void makeVoiceCall(String username, String ext) throws EMServiceNotReadyException {
        call(username, ext, false);
    }

    public void makeVideoCall(String username) throws EMServiceNotReadyException {
        call(username, null, true);
    }

    public void makeVideoCall(String username, String ext) throws EMServiceNotReadyException {
        call(username, ext, true);
    }

    private synchronized void call(String username, String ext, boolean video) throws EMServiceNotReadyException {
        if (!EMClient.getInstance().isConnected()) {
            throw new EMServiceNotReadyException("not connected to the chat server");
        }
        if (session != null) {
            throw new EMServiceNotReadyException("a call is in progress");
        }
        session = new EMCallSession(username, ext, video, false);
        report(CallState.CONNECTING, CallError.ERROR_NONE);
        if (EMServerStandIn.isOnline(username)) {
            report(CallState.CONNECTED, CallError.ERROR_NONE);
        } else {
            end(session, CallError.ERROR_UNAVAILABLE);
        }
    }

    public synchronized void answerCall() throws EMNoActiveCallException {
        EMCallSession call = unanswered(true);
        if (call == null) {
            throw new EMNoActiveCallException("no incoming call to answer");
        }
        state = CallState.ANSWERING;
        accept(call);
    }

    public synchronized void rejectCall() throws EMNoActiveCallException {
        EMCallSession call = unanswered(true);
        if (call == null) {
            throw new EMNoActiveCallException("no incoming call to reject");
        }
        end(call, CallError.ERROR_NONE);
    }

    public synchronized void endCall() throws EMNoActiveCallException {
        if (session == null) {
            throw new EMNoActiveCallException("no call to end");
        }
        end(session, CallError.ERROR_NONE);
    }

    public synchronized void pauseVoiceTransfer() throws HyphenateException {
        // Only a flag is set here, which voicePaused() reports back; the Hyphenate SDK stops
        // sending the local audio instead.
        active().voicePaused = true;
    }

    public synchronized void resumeVoiceTransfer() throws HyphenateException {
        active().voicePaused = false;
    }

    private EMCallSession active() throws EMNoActiveCallException {
        if (session == null) {
            throw new EMNoActiveCallException("no call in progress");
        }
        return session;
    }

    /** Turns to the device's other camera, if it has two. */
    public synchronized void switchCamera() {
        if (Camera.getNumberOfCameras() > 1) {
            cameraId = 1 - cameraId;
            stopCamera();
            startCamera();
        }
    }

    /** The views a video call is shown on: the local camera's preview goes to {@code local}. */
    public synchronized void setSurfaceView(EMCallSurfaceView local, EMCallSurfaceView opposite) {
        // The opposite view is ignored in this stub, so no remote video is shown, unlike the
        // Hyphenate SDK, which renders the peer's video on it.
        localView = local;
        stopCamera();
        startCamera();
    }

    public EMVideoCallHelper getVideoCallHelper() {
        return videoCallHelper;
    }

    public void setCameraDataProcessor(EMCameraDataProcessor processor) {
        cameraDataProcessor = processor;
    }

    // ---- played by the server and its control surface ----

    synchronized void reset() {
        listeners.clear();
        stopCamera();
        session = null;
        localView = null;
        cameraDataProcessor = null;
        state = CallState.IDLE;
    }

    synchronized boolean ring(String from, String ext, boolean video) {
        final Context context = EMClient.getInstance().context;
        if (context == null) {
            throw new IllegalStateException("EMClient.init was not called: no Context to broadcast the call with");
        }
        if (!EMClient.getInstance().isConnected() || session != null) {
            return false;
        }
        session = new EMCallSession(from, ext, video, true);
        report(CallState.CONNECTING, CallError.ERROR_NONE);
        report(CallState.CONNECTED, CallError.ERROR_NONE);
        final Intent intent = new Intent(INCOMING_CALL_ACTION).setPackage(context.getPackageName())
                .putExtra("from", from).putExtra("to", EMClient.getInstance().getCurrentUser())
                .putExtra("type", video ? "video" : "voice");
        EMServerStandIn.post(new Runnable() {
            @Override
            public void run() {
                context.sendBroadcast(intent);
            }
        });
        return true;
    }

    synchronized void peerAnswers() {
        accept(check(unanswered(false)));
    }

    synchronized void peerEnds(CallError error, boolean anyCall) {
        end(check(anyCall ? session : unanswered(false)), error);
    }

    synchronized void network(CallState networkState, CallError error) {
        check(session);
        report(networkState, error);
    }

    synchronized boolean voicePaused() {
        return session != null && session.voicePaused;
    }

    /** Drops the call in progress (the app's user logged out or was signed in elsewhere). */
    synchronized void drop() {
        if (session != null) {
            end(session, CallError.ERROR_TRANSPORT);
        }
    }

    private static EMCallSession check(EMCallSession call) {
        if (call == null) {
            throw new IllegalStateException("no such call in progress");
        }
        return call;
    }

    private EMCallSession unanswered(boolean incoming) {
        return session != null && session.incoming == incoming && !session.accepted ? session : null;
    }

    private void accept(EMCallSession call) {
        call.accepted = true;
        report(CallState.ACCEPTED, CallError.ERROR_NONE);
        startCamera();
    }

    private void end(EMCallSession call, CallError error) {
        if (call == session) {
            session = null;
            stopCamera();
            report(CallState.DISCONNECTED, error);
        }
    }

    private void report(final CallState newState, final CallError error) {
        EMServerStandIn.post(new Runnable() {
            @Override
            public void run() {
                state = newState;
                for (EMCallStateChangeListener listener : listeners) {
                    listener.onCallStateChanged(newState, error);
                }
            }
        });
    }

    private void startCamera() {
        int cameras = Camera.getNumberOfCameras();
        if (session == null || !session.video || !session.accepted || localView == null || cameras == 0) {
            return;
        }
        int id = Math.min(cameraId, cameras - 1);
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(id, info);
            final int rotation = info.orientation;
            camera = Camera.open(id);
            final Camera.Size size = camera.getParameters().getPreviewSize();
            camera.setPreviewDisplay(localView.getHolder());
            camera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera frameCamera) {
                    EMCameraDataProcessor processor = cameraDataProcessor;
                    if (processor != null) {
                        processor.onProcessData(data, frameCamera, size.width, size.height, rotation);
                    }
                }
            });
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            stopCamera();
        }
    }

    private void stopCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
