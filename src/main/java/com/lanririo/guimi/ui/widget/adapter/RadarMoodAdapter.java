/*
 * Lists users with avatar, nickname and mood, and in endless mode appends one footer row after
 * them. enableEndless and disableEndless add or remove that row and redraw the list. onNomoreData
 * and onLoading only flip the footer's text, which shows the next time the footer is drawn. The
 * list is held by reference.
 */
package com.lanririo.guimi.ui.widget.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanririo.guimi.R;
import com.lanririo.guimi.ui.widget.XAADraweeView;
import com.lanririo.guimi.vo.UserListItem;
import com.lanririo.guimi.vo.Userinfo;

import java.util.List;

/**
 * Users and their moods; while endless, a last row says whether more are loading or none are left.
 * Each user row's item is a UserListItem of dataType "1".
 */
public class RadarMoodAdapter extends BaseAdapter {

    private final List<Userinfo> users;
    private boolean endless;
    private boolean noMoreData;

    public RadarMoodAdapter(List<Userinfo> users) {
        this.users = users;
    }

    public void enableEndless() {
        endless = true;
        notifyDataSetChanged();
    }

    public void disableEndless() {
        endless = false;
        notifyDataSetChanged();
    }

    public boolean isEndlessEnable() {
        return endless;
    }

    public void onNomoreData() {
        noMoreData = true;
    }

    public void onLoading() {
        noMoreData = false;
    }

    /**
     * Counts users only, so with no users the list counts as empty even while the footer row is
     * present.
     */
    @Override
    public boolean isEmpty() {
        return users.isEmpty();
    }

    @Override
    public int getCount() {
        // Example: 10 users in endless mode give 11 rows, and row 10 is the footer.
        return users.size() + (endless ? 1 : 0);
    }

    @Override
    public UserListItem getItem(int position) {
        // Builds a new wrapper on every call; the footer position has no item and returns null.
        return position < users.size() ? new UserListItem("1", users.get(position)) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * With two types, the list passes only a footer view back as convertView for the footer, and
     * only a mood row for a user row.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position < users.size() ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reached only in endless mode, where position users.size() is the footer; otherwise
        // positions stop at users.size() - 1.
        if (position == users.size()) {
            TextView footer = (TextView) (convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_no_more, parent, false));
            // noMoreData chooses between the "no more" and "loading" strings.
            footer.setText(noMoreData ? R.string.data_no_more : R.string.loading);
            return footer;
        }
        // A recycled row has all three fields set again below, so nothing from another user stays.
        View row = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_mood, parent, false);
        Userinfo user = users.get(position);
        ((XAADraweeView) row.findViewById(R.id.avatar)).setImageURI(Uri.parse(user.getAvartarUrl()));
        ((TextView) row.findViewById(R.id.nickname)).setText(user.getNickName());
        ((TextView) row.findViewById(R.id.mood_text)).setText(user.getMood());
        return row;
    }
}
