/*
 * Wraps the radar and mood endpoints. Check and open send the same device description through
 * deviceParams, close sends only the token, and the radar and mood lists send their filter fields.
 * Each call builds fresh form parameters and posts them through NetUtils with the stored context.
 * Every answer arrives at the handler the caller passed.
 */
package com.lanririo.guimi.processor.impl;

import android.content.Context;

import com.lanririo.guimi.processor.IRadarProcessor;
import com.lanririo.guimi.util.net.NativeJsonHttpResponseHandler;
import com.lanririo.guimi.util.net.NetUtils;
import com.loopj.android.http.RequestParams;

/** The server's radar API: may the user use the radar, the radar on or off, the users it finds, the moods. */
public class RadarProcessor implements IRadarProcessor {

    private final Context context;

    public RadarProcessor(Context context) {
        this.context = context;
    }

    /** Whether the user may use the radar with this toy; the server switches the radar on when so. */
    public void checkRadarable(NativeJsonHttpResponseHandler handler, String token, String mac, int deviceType,
                               String deviceVersion, String deviceName) {
        // Same parameters as openRadar; only the endpoint differs.
        NetUtils.post(context, "radar/check", deviceParams(token, mac, deviceType, deviceVersion, deviceName), handler);
    }

    public void openRadar(NativeJsonHttpResponseHandler handler, String token, String mac, int deviceType,
                          String deviceVersion, String deviceName) {
        NetUtils.post(context, "radar/open", deviceParams(token, mac, deviceType, deviceVersion, deviceName), handler);
    }

    /**
     * No device fields are needed here, only the token.
     */
    public void closeRadar(NativeJsonHttpResponseHandler handler, String token) {
        RequestParams params = new RequestParams();
        params.put("access_token", token);
        NetUtils.post(context, "radar/close", params, handler);
    }

    /** Users of a gender whose radar is on, with the label (tagType 0: any): {@code data}, at most ten. */
    public void requestRadarList(NativeJsonHttpResponseHandler handler, String token, int tagType, String tag, int gender) {
        // tagType and tag go out as separate fields, so the tag text is sent even when tagType is
        // 0.
        RequestParams params = new RequestParams();
        params.put("access_token", token);
        params.put("tag_type", tagType);
        params.put("tag", tag);
        params.put("gender", gender);
        NetUtils.post(context, "radar/list", params, handler);
    }

    @Override
    public void requestMoodList(NativeJsonHttpResponseHandler handler, String token, int pageIndex, int pageSize,
                                int genderType, String tag) {
        RequestParams params = new RequestParams();
        params.put("access_token", token);
        params.put("page_index", pageIndex);
        params.put("page_size", pageSize);
        // The genderType argument goes out under the field name gender, the same name
        // requestRadarList uses.
        params.put("gender", genderType);
        params.put("tag", tag);
        NetUtils.post(context, "mood/list", params, handler);
    }

    /**
     * Shared by check and open so that both describe the toy the same way: mac, type, version and
     * name, plus the token. The int deviceType is sent as its decimal text.
     */
    private static RequestParams deviceParams(String token, String mac, int deviceType, String deviceVersion,
                                              String deviceName) {
        RequestParams params = new RequestParams();
        params.put("access_token", token);
        params.put("mac", mac);
        params.put("device_type", deviceType);
        params.put("device_version", deviceVersion);
        params.put("device_name", deviceName);
        return params;
    }
}
