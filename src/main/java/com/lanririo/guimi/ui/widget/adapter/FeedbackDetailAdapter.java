/*
 * Draws each feedback reply row with the author's nickname and the reply text. The base adapter
 * handles the footer row and the row count.
 */
package com.lanririo.guimi.ui.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanririo.guimi.R;
import com.lanririo.guimi.vo.FeedbackCommentInfo;

import java.util.List;

/** The replies on a feedback ticket. */
public class FeedbackDetailAdapter extends BaseNoMoreAdapter<FeedbackCommentInfo> {

    public FeedbackDetailAdapter(List<FeedbackCommentInfo> dataList, Context context) {
        super(dataList, context);
    }

    @Override
    protected View handleNormalData(int position, View convertView, ViewGroup parent) {
        // Inflated only when no view is given for reuse. The base adapter's view types ensure any
        // reused view is a reply row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_feedback_comment, parent, false);
        }
        // Positions here are always below the list size, because the base adapter routes the
        // footer elsewhere.
        FeedbackCommentInfo comment = dataList.get(position);
        ((TextView) convertView.findViewById(R.id.ifc_name)).setText(comment.nickName);
        ((TextView) convertView.findViewById(R.id.ifc_content)).setText(comment.content);
        return convertView;
    }
}
