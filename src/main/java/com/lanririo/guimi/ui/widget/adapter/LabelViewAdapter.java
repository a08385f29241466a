/*
 * Shows a list of strings as label views and remembers the single selected label as a reference to
 * its view; getSelectedLabel reads the text back from that view. Selection changes only through
 * taps, and the click handler updates the views directly, so no notifyDataSetChanged is needed.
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

/**
 * 标签Adapter: one tappable label per string; a tap selects it (and clears the one selected
 * before), a second tap clears it.
 */
public class LabelViewAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> labels;
    /**
     * The one selected label view, or null; every row's click listener shares it.
     */
    private TextView selectedView;

    public LabelViewAdapter(Context context, List<String> labels) {
        this.context = context;
        this.labels = labels;
    }

    @Override
    public int getCount() {
        return labels.size();
    }

    @Override
    public Object getItem(int position) {
        return labels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a fresh view on every call; convertView is not reused.
        TextView labelView = (TextView) LayoutInflater.from(context).inflate(R.layout.item_label, parent, false);
        labelView.setText(labels.get(position));
        labelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the previous selection first; when v is that same view, the lines below
                // leave it cleared. Trace: tap A with none selected gives A selected; tap B clears
                // A and selects B; tap B again clears B and leaves the selection null.
                if (selectedView != null) {
                    selectedView.setSelected(false);
                }
                selectedView = selectedView == v ? null : (TextView) v;
                v.setSelected(selectedView == v);
            }
        });
        return labelView;
    }

    /** The selected label's text, or null when none is selected. */
    public String getSelectedLabel() {
        return selectedView == null ? null : selectedView.getText().toString();
    }
}
