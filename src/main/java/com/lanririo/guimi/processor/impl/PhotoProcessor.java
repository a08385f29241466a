/*
 * Both photo lists build on labelParams, which puts the token, the page size and the label's
 * serverType and lable fields. The paged list then adds the caller's filters and the page index,
 * and the time-based list adds the last publish time. Results reach the caller's handler through
 * NetUtils.
 */
package com.lanririo.guimi.processor.impl;

import android.content.Context;

import com.lanririo.guimi.processor.IdPhotoProcessor;
import com.lanririo.guimi.util.net.NativeJsonHttpResponseHandler;
import com.lanririo.guimi.util.net.NetUtils;
import com.lanririo.guimi.vo.PersonalLable;
import com.loopj.android.http.RequestParams;

import java.util.Map;

/** The server's photo API. */
public class PhotoProcessor implements IdPhotoProcessor {

    private final Context context;

    public PhotoProcessor(Context context) {
        this.context = context;
    }

    @Override
    public void requestIdPhotoList(NativeJsonHttpResponseHandler handler, String token, int pageIndex, String pageSize,
                                   PersonalLable label, Map<String, String> filterParams) {
        RequestParams params = labelParams(token, pageSize, label);
        // A null map means no extra filters are added.
        if (filterParams != null) {
            for (Map.Entry<String, String> param : filterParams.entrySet()) {
                params.put(param.getKey(), param.getValue());
            }
        }
        // Put after the filters, so a filter entry named page_index is overwritten by the real
        // index, since a later put of the same key replaces the earlier value.
        params.put("page_index", pageIndex);
        NetUtils.post(context, "photo/id_photo_list", params, handler);
    }

    @Override
    public void requestIdPhotoListByTime(NativeJsonHttpResponseHandler handler, String token, String lastPublishTime,
                                         String pageSize, PersonalLable label) {
        RequestParams params = labelParams(token, pageSize, label);
        params.put("last_time", lastPublishTime);
        NetUtils.post(context, "photo/id_photos", params, handler);
    }

    /**
     * label must not be null, because its fields are read directly. pageSize arrives as a String
     * and is sent exactly as given.
     */
    private static RequestParams labelParams(String token, String pageSize, PersonalLable label) {
        RequestParams params = new RequestParams();
        params.put("access_token", token);
        params.put("page_size", pageSize);
        params.put("tag_type", label.serverType);
        params.put("tag", label.lable);
        return params;
    }
}
