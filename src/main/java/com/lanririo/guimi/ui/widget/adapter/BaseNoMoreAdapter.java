/*
 * Lays out a list's data rows followed by one footer row. Subclasses draw the data rows in
 * handleNormalData, and this class draws the footer. The noMoreData flag sets the footer's text.
 * onNomoreData and onLoading only change the flag, so the caller must refresh the list for the
 * footer text to change.
 */
package com.lanririo.guimi.ui.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanririo.guimi.R;

import java.util.List;

/** A list's rows and, below them, a footer that says whether more rows are loading or none are left. */
public abstract class BaseNoMoreAdapter<T> extends BaseAdapter {

    /**
     * The list is read on every count and view call, so changes made to it by the caller show
     * after a refresh.
     */
    protected List<T> dataList;
    protected Context context;
    private boolean noMoreData;

    public BaseNoMoreAdapter(List<T> dataList, Context context) {
        this.dataList = dataList;
        this.context = context;
    }

    protected abstract View handleNormalData(int position, View convertView, ViewGroup parent);

    public void onNomoreData() {
        noMoreData = true;
    }

    public void onLoading() {
        noMoreData = false;
    }

    @Override
    public int getCount() {
        // An empty list shows nothing, not even the footer. With 10 rows the count is 11 and
        // position 10 is the footer.
        return dataList.isEmpty() ? 0 : dataList.size() + 1;
    }

    @Override
    public T getItem(int position) {
        // The footer has no item, so it yields null.
        return position < dataList.size() ? dataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types keep a footer view from being passed to handleNormalData as a reusable
        // row, and the reverse.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position < dataList.size() ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position < dataList.size()) {
            return handleNormalData(position, convertView, parent);
        }
        if (convertView == null) {
            // The layout's root must be a TextView because of the cast below.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_no_more, parent, false);
        }
        ((TextView) convertView).setText(noMoreData ? R.string.data_no_more : R.string.loading);
        return convertView;
    }
}
