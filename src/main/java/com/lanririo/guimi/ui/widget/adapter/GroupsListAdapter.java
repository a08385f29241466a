/*
 * Builds each row of a group list from a GroupInfo: an image loaded from the group's url, its
 * title, member count and description, plus a colored badge showing whether the user has joined or
 * applied to the group. Rows are inflated once and then reused through a ViewHolder kept in the
 * view's tag, while the data list and context come from BaseNoMoreAdapter.
 */
package com.lanririo.guimi.ui.widget.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanririo.guimi.R;
import com.lanririo.guimi.ui.widget.XAADraweeView;
import com.lanririo.guimi.util.FrescoUtils;
import com.lanririo.guimi.vo.GroupInfo;

import java.util.List;

/**
 * 秘群列表Adapter
 */
public class GroupsListAdapter extends BaseNoMoreAdapter<GroupInfo> {

    public GroupsListAdapter(List<GroupInfo> list, Context ctx) {
        super(list, ctx);
    }


    @Override
    protected View handleNormalData(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Only a freshly inflated row looks up its child views and sets up the image hierarchy; a
        // recycled row gets its holder back from the tag stored below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_groups_list, null);
            holder = new ViewHolder();
            holder.imageView = (XAADraweeView) convertView.findViewById(R.id.agl_image);
            holder.imageView.setHierarchy(FrescoUtils.buildDipRadiusHierarchy(context, 3));//圆角
            holder.titleText = (TextView) convertView.findViewById(R.id.agl_tv_title);
            holder.enterStateText = (TextView) convertView.findViewById(R.id.agl_tv_enter_state);
            holder.numberText = (TextView) convertView.findViewById(R.id.agl_tv_number);
            holder.descText = (TextView) convertView.findViewById(R.id.agl_tv_desc);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GroupInfo groupInfo = dataList.get(position);

        holder.imageView.setImageURI(Uri.parse(groupInfo.url));
        holder.titleText.setText(groupInfo.title);
        // Joined takes precedence over applied, so a group with both flags shows the joined badge.
        if (groupInfo.hasInGroup) {
            // mutate() on the next line gives this badge its own drawable state, so recoloring it
            // does not recolor other views that share the same background.
            holder.enterStateText.setVisibility(View.VISIBLE);
            ((GradientDrawable)holder.enterStateText.getBackground().mutate()).setColor(Color.parseColor("#c159d2"));
            holder.enterStateText.setText(R.string.group_joined);
        } else {
            if (groupInfo.hasApply) {
                holder.enterStateText.setVisibility(View.VISIBLE);
                ((GradientDrawable)holder.enterStateText.getBackground().mutate()).setColor(Color.parseColor("#5ac752"));
                holder.enterStateText.setText(R.string.group_appling);
            } else {
                // A recycled row may still show a badge from an earlier group, so the case with
                // neither flag must hide it explicitly.
                holder.enterStateText.setVisibility(View.GONE);
            }
        }

        holder.numberText.setText(context.getString(R.string.group_member) + "：" + groupInfo.currentNumber);
        holder.descText.setText(groupInfo.description);

        return convertView;
    }

    class ViewHolder {
        XAADraweeView imageView;
        TextView titleText;
        TextView enterStateText;
        TextView numberText;
        TextView descText;

    }

}
