/*
 * Process-wide cache of remark names keyed by aiaiNum, filled asynchronously by the remarks
 * request and read by getRemarkName to pick the name shown. getMyRemarksInfo fetches only on
 * refresh or while the cache is empty. Each good answer replaces the whole map, so a remark
 * removed on the server vanishes after the next fetch. Until a fetch completes, getRemarkName
 * returns the nickname.
 */
package com.lanririo.guimi.vo;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.GuimiApplication;
import com.lanririo.guimi.processor.impl.RemarkProcessor;
import com.lanririo.guimi.util.StringUtils;
import com.lanririo.guimi.util.net.NativeJsonHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import cz.msebera.android.httpclient.Header;

/** The remark names the login user gave other users (by aiaiNum), as the server keeps them. */
public class NicknameRemarkManager {

    private static final NicknameRemarkManager INSTANCE = new NicknameRemarkManager();

    private final Map<String, String> remarks = new HashMap<>();

    public static NicknameRemarkManager getInstance() {
        return INSTANCE;
    }

    /** The remark name given to that user, else the user's nickname. */
    public String getRemarkName(String aiaiNum, String nickName) {
        String remark = remarks.get(aiaiNum);
        // An empty remark counts as none: a stored "" still shows the nickname.
        return StringUtils.isNotEmpty(remark) ? remark : nickName;
    }

    /** Fetches the remark names from the server; without refresh, names already held are kept. */
    public void getMyRemarksInfo(boolean refresh) {
        if (!refresh && !remarks.isEmpty()) {
            return;
        }
        new RemarkProcessor(GuimiApplication.getInstance()).getMyRemarks(new NativeJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONObject result = response.optJSONObject("result");
                // A non-zero ret, a missing ret (read as -1) or a missing result leaves the cached
                // names untouched.
                if (response.optInt("ret", -1) != 0 || result == null) {
                    return;
                }
                JSONArray list = result.optJSONArray("remarks");
                // The map is cleared only after the answer is known good, so a failed request
                // never empties the cache; a missing remarks array still leaves it empty.
                remarks.clear();
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject remark = list.optJSONObject(i);
                    remarks.put(remark.optString("aiaiNum"), remark.optString("remarkName"));
                }
            }
        }, AccountHandler.getInstance().getAccessToken());
    }
}
