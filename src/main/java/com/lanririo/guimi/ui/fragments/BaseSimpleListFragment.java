/*
 * Base of paged lists that sit under a loading cover. Refresh and end-of-list callbacks set
 * currentPage and call getData; subclasses send the request there with responseHandler. Its
 * answers go to doOnSuccess and doOnFailure, and onFinish clears the loading flag. Subclasses set
 * noMoreData when a page runs out, which stops further paging.
 */
package com.lanririo.guimi.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lanririo.guimi.R;
import com.lanririo.guimi.ui.widget.LoadingLayout;
import com.lanririo.guimi.ui.widget.PullToRefreshListView;
import com.lanririo.guimi.util.net.NativeJsonHttpResponseHandler;

import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * A paged list under a loading cover. Pulling down loads page 0 again and reaching the last row
 * loads the next page; subclasses send the request in getData with responseHandler, whose answers
 * arrive in doOnSuccess and doOnFailure.
 */
public abstract class BaseSimpleListFragment extends BaseFragment
        implements PullToRefreshListView.OnRefreshListener, PullToRefreshListView.OnLastItemVisibleListener {

    protected View contentView;
    protected PullToRefreshListView listView;
    protected LoadingLayout loadingLayout;
    protected int currentPage;
    /**
     * Rows per page; subclasses may change it before loading.
     */
    protected int pageSize = 10;
    /**
     * Set by subclasses when a page comes back short; cleared on refresh.
     */
    protected boolean noMoreData;
    /**
     * True from getData until the handler's onFinish, so the end of the list can't ask for the
     * same next page twice.
     */
    private boolean loading;

    protected NativeJsonHttpResponseHandler responseHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_simple_list, container, false);
        listView = (PullToRefreshListView) contentView.findViewById(R.id.simple_list_view);
        loadingLayout = (LoadingLayout) contentView.findViewById(R.id.loading_layout);
        // The cover shows the loading state until the first successful answer.
        loadingLayout.onLoading();
        listView.setOnRefreshListener(this);
        listView.setOnLastItemVisibleListener(this);
        // Created here, so it exists only once the view has been made, and getData must not run
        // before onCreateView.
        responseHandler = new NativeJsonHttpResponseHandler(getActivity()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                doOnSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                doOnFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFinish() {
                // Runs after success and after failure alike, so paging unlocks either way.
                loading = false;
            }
        };
        return contentView;
    }

    @Override
    public void onRefresh() {
        // Pulling down ignores the loading flag and always reloads from page 0.
        currentPage = 0;
        noMoreData = false;
        getData();
    }

    @Override
    public void onLastItemVisible() {
        // For example, with page 2 shown, reaching the last row loads page 3 unless the last page
        // was short or a request is running.
        if (!noMoreData && !loading) {
            currentPage++;
            getData();
        }
    }

    /** Sends the request of currentPage; subclasses call this first. */
    protected void getData() {
        // Sets the loading flag, so subclasses must call this before sending their request.
        loading = true;
    }

    protected void doOnSuccess(int statusCode, Header[] headers, JSONObject response) {
        // Only success removes the cover; on failure it stays until onShowErrorMsg replaces it.
        loadingLayout.onHide();
        listView.onRefreshComplete();
    }

    protected void doOnFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        listView.onRefreshComplete();
    }

    /**
     * Shows an error as a toast over the rows, or on the loading cover with an icon (-1 none),
     * where a tap may load again.
     */
    protected void onShowErrorMsg(String msg, boolean asToast, int iconRes, boolean canRetry) {
        // Toast errors leave the cover and rows as they are.
        if (asToast) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            return;
        }
        loadingLayout.onShow(msg, iconRes, canRetry);
        // Retry shows the loading state again and repeats the request for the current page without
        // changing currentPage.
        loadingLayout.setOnLoadingClickListener(() -> {
            loadingLayout.onLoading();
            getData();
        });
    }
}
