/*
 * Reports named custom events to StatService, each with one key-value property that track builds.
 */
package com.lanririo.guimi.util;

import android.content.Context;

import com.tencent.stat.StatService;

import java.util.Properties;

/** The app's statistics events, counted by Tencent MTA. */
public class MTACountUtil {

    /** A radar filter label was chosen. */
    public static void countRadarFilter(Context context, String label) {
        track(context, "radarFilter", "label", label);
    }

    /** The radar check ended: "success" or "fail". */
    public static void reportRadarResult(Context context, String result) {
        track(context, "radarResult", "result", result);
    }

    /**
     * Each event gets a fresh Properties holding just this pair; Properties rejects null values,
     * so the label or result must not be null.
     */
    private static void track(Context context, String event, String key, String value) {
        Properties properties = new Properties();
        properties.setProperty(key, value);
        StatService.trackCustomKVEvent(context, event, properties);
    }
}
