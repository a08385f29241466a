package com.pili.pldroid.player;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the PLDroid player's options (the SDK is not served): integer options by key.
 * Over Android's own player only the keys below take effect; the others the app sets
 * ("get-av-frame-timeout", "probesize", "live-streaming", "delay-optimization") tune the SDK's
 * own decoder and are kept without effect.
 */
public class AVOptions {

    /** How long (ms) a video may take to prepare before the prepare-timeout error. */
    public static final String KEY_PREPARE_TIMEOUT = "timeout";
    /** 0 software decoding, 1 hardware, 2 hardware with a fall-back to software. */
    public static final String KEY_MEDIACODEC = "mediacodec";
    /** 1 (the default) starts playback once prepared even without a start() call. */
    public static final String KEY_START_ON_PREPARED = "start-on-prepared";

    private final Map<String, Integer> values = new HashMap<>();

    public void setInteger(String key, int value) {
        values.put(key, value);
    }

    public int getInteger(String key, int defaultValue) {
        Integer value = values.get(key);
        return value == null ? defaultValue : value;
    }
}
