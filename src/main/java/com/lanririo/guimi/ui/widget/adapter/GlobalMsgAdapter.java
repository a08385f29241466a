/*
 * Draws each global notice row with its content and time. The base adapter handles the footer row
 * and the row count.
 */
package com.lanririo.guimi.ui.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanririo.guimi.R;
import com.lanririo.guimi.vo.GlobalMsg;

import java.util.List;

/** The rows of the global notices: the text and its time. */
public class GlobalMsgAdapter extends BaseNoMoreAdapter<GlobalMsg> {

    public GlobalMsgAdapter(List<GlobalMsg> list, Context context) {
        super(list, context);
    }

    @Override
    protected View handleNormalData(int position, View convertView, ViewGroup parent) {
        // Inflated only when there is no reusable row. A reused row has its two texts overwritten
        // below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_global_msg, parent, false);
        }
        // Only positions inside the list reach here; the footer is drawn by the base adapter.
        GlobalMsg msg = dataList.get(position);
        ((TextView) convertView.findViewById(R.id.agm_content)).setText(msg.content);
        ((TextView) convertView.findViewById(R.id.agm_time)).setText(msg.time);
        return convertView;
    }
}
