/*
 * Renders PersonalLable texts as cells whose background shows which one is selected. The selection
 * is an index set from outside, and setting it redraws the grid. Call setNormalAndSelectedRes
 * before the grid is drawn: both resources start at 0, which setBackgroundResource treats as
 * removing the background.
 */
package com.lanririo.guimi.ui.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanririo.guimi.R;
import com.lanririo.guimi.vo.PersonalLable;

import java.util.List;

/** The labels of a filter grid, at most one of them selected (-1: none). */
public class RadarFilterAdapter extends BaseAdapter {

    private final List<PersonalLable> labels;
    private final Context context;
    private int normalRes;
    private int selectedRes;
    /**
     * -1 matches no position, so every cell uses normalRes until a selection is set.
     */
    private int selectedPosition = -1;

    public RadarFilterAdapter(List<PersonalLable> labels, Context context) {
        this.labels = labels;
        this.context = context;
    }

    public void setNormalAndSelectedRes(int normalRes, int selectedRes) {
        this.normalRes = normalRes;
        this.selectedRes = selectedRes;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Redraws all cells, so the old selection loses its background and the new one gains it.
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getCount() {
        return labels.size();
    }

    @Override
    public PersonalLable getItem(int position) {
        return labels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view must be a TextView from item_radar_filter. Its text and background are
        // both reset below, so nothing from its last position remains.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_radar_filter, parent, false));
        view.setText(labels.get(position).lable);
        view.setBackgroundResource(position == selectedPosition ? selectedRes : normalRes);
        return view;
    }
}
