/*
 * Shows a paged list of global notice messages inside the pull-to-refresh list that
 * BaseSimpleListFragment supplies. onActivityCreated builds the processor and an adapter over the
 * shared messages list, then starts the first load. getData sends each page request through the
 * inherited responseHandler, and the doOnSuccess and doOnFailure overrides handle the replies.
 * Between requests the msgId of the last shown message is kept as a cursor and sent along with the
 * page number; it is reset whenever page 0 is requested. doError shows an inline message when
 * items are already listed, or a full empty-state view with an icon when nothing is.
 */
package com.lanririo.guimi.ui.fragments;

import android.graphics.Color;
import android.os.Bundle;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.processor.impl.ErrorProcessor;
import com.lanririo.guimi.processor.impl.GlobalMsgProcessor;
import com.lanririo.guimi.ui.widget.adapter.GlobalMsgAdapter;
import com.lanririo.guimi.vo.GlobalMsg;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 最贵礼物
 */
public class MostValuableGiftFragment extends BaseSimpleListFragment {

    /**
     * Backing list shared with the adapter. It is changed in place with clear and addAll, never
     * replaced, so the adapter always reads the same list object.
     */
    private List<GlobalMsg> messages = new ArrayList<>();
    private GlobalMsgAdapter adapter;
    private GlobalMsgProcessor processor;
    /**
     * Cursor for paging: the msgId of the last loaded message, sent with the next request. It is
     * empty for a first-page load.
     */
    private String lastMsgId = "";
    public static MostValuableGiftFragment newInstance(String param1) {
        return new MostValuableGiftFragment();
    }

    public MostValuableGiftFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        processor = new GlobalMsgProcessor(getActivity());
        adapter = new GlobalMsgAdapter(messages,getActivity());
        listView.setAdapter(adapter);
        contentView.setBackgroundColor(Color.WHITE);
        // Runs only after the processor and adapter exist, because getData uses the processor to
        // send the request.
        onRefresh();
    }

    @Override
    protected void getData() {
        super.getData();
        // Page 0 means a fresh load, so any cursor left from an earlier load is dropped. Later
        // pages continue from the lastMsgId of the previous response.
        if (currentPage == 0) {
            lastMsgId = "";
        }
        processor.getNoticeList(responseHandler, AccountHandler.getInstance().getAccessToken(), currentPage,pageSize,lastMsgId, 1);
    }

    @Override
    protected void doOnSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.doOnSuccess(statusCode, headers, response);
        try {
            // A ret of 0 means success. Any other value is turned into a message by
            // ErrorProcessor.
            if (response.getInt("ret") == 0) {
                // Only a first-page response replaces the list, and puts the footer back to
                // loading. Later pages are appended after what is already shown.
                if (currentPage == 0) {
                    messages.clear();
                    adapter.onLoading();
                }
                JSONObject result = response.optJSONObject("result");
                List<GlobalMsg> tempList = GlobalMsg.parseJson(result.optJSONArray("notice_list"));
                messages.addAll(tempList);
                // The list is still empty after appending only when no page has returned anything,
                // so the star empty-state appears only for a wholly empty result.
                if (messages.size() == 0) {
                    doError("暂时没有数据，请先去其他地方玩下吧！",R.drawable.ic_star);
                } else {
                    // For example, with 20 messages loaded, the msgId at index 19 becomes the
                    // cursor for the next page.
                    lastMsgId = messages.get(messages.size() - 1).msgId;
                    // An is_end of 1 marks the last page and sets the inherited noMoreData flag. A
                    // missing is_end makes getInt throw, which ends in the generic failure message
                    // below.
                    if (result.getInt("is_end") == 1) {
                        adapter.onNomoreData();
                        noMoreData = true;
                    }
                    adapter.notifyDataSetChanged();
                    listView.onRefreshComplete();
                }
            } else {
                doError(ErrorProcessor.getErrorMessage(getActivity(),response),R.drawable.ic_warning_gray);
            }
        } catch (Exception e) {
            e.printStackTrace();
            doError("获取信息失败",R.drawable.ic_warning_gray);
        }
    }

    @Override
    protected void doOnFailure(int statusCode, Header[] headers,Throwable e, JSONObject errorResponse) {
        super.doOnFailure(statusCode, headers, e, errorResponse);
        doError(ErrorProcessor.getFailureMessage(getActivity(),statusCode,e,errorResponse),R.drawable.ic_warning_gray);
    }

    /**
     * With items already shown, the message is displayed with the first flag true and icon -1, so
     * the list stays visible. With no items, the given icon is used and the last flag is true.
     */
    private void doError(String msg,int defaultIconId) {
        if (messages.size() > 0) {
            onShowErrorMsg(msg,true,-1,false);
        } else {
            onShowErrorMsg(msg,false,defaultIconId,true);
        }
    }
}
