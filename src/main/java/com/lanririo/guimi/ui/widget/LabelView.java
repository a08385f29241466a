/*
 * Fills the wrapping layout from a BaseAdapter, adding one child per adapter position in order.
 * The selected label is read back from the adapter when it is a LabelViewAdapter.
 */
package com.lanririo.guimi.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;

import com.lanririo.guimi.ui.widget.adapter.LabelViewAdapter;

/**
 * 标签View
 */
public class LabelView extends LineBreakLayout {
    private BaseAdapter adapter;

    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LabelView(Context context) {
        super(context);
    }

    public BaseAdapter getmAdapter() {
        return adapter;
    }

    /**
     * Existing children are kept, so calling this again adds the new views after the old ones;
     * setAdapterForDIDIComment removes them first.
     */
    public void setmAdapter(BaseAdapter mAdapter) {
        this.adapter = mAdapter;
        initView();
    }

    private void initView() {
        bindLayout();
    }

    /**
     * 绑定自动换行布局
     */
    public void bindLayout() {
        // An adapter must be set before this runs. Each call adds every item again.
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            // A null convertView and a null parent mean the adapter must build a fresh view for
            // each position, with nothing recycled.
            addView(adapter.getView(i, null, null), i);
        }
    }

    /**
     * 清空后设置滴滴评论的适配器并重新绑定
     */
    public void setAdapterForDIDIComment(BaseAdapter mAdapter) {
        removeAllViews();
        this.adapter = mAdapter;
        bindLayout();
    }

    /**
     * 获得适配器标签选中的内容
     */
    public String getSelectedLabelString() {
        // Stays null when the adapter is null or not a LabelViewAdapter.
        String label = null;
        if (adapter instanceof LabelViewAdapter) {
            label = ((LabelViewAdapter) adapter).getSelectedLabel();
        }
        return label;
    }
}
