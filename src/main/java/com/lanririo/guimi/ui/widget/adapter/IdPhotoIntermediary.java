/*
 * Supplies the ID-photo rows to RecycleViewAdapterEndlessLoading through the
 * RecycleViewIntermediary calls. getItemCount reports the list size, createViewHolder inflates a
 * row and fixes its image height, and bindItem hands the photo at the given list index to a
 * PhotoHolder. The list is held by reference, so the caller changes it and then notifies the
 * adapter.
 */
package com.lanririo.guimi.ui.widget.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanririo.guimi.R;
import com.lanririo.guimi.ui.widget.XAADraweeView;
import com.lanririo.guimi.ui.widget.adapter.recycleViewEndlessAdapter.RecycleViewAdapterEndlessLoading;
import com.lanririo.guimi.ui.widget.adapter.recycleViewEndlessAdapter.RecycleViewIntermediary;
import com.lanririo.guimi.vo.IdPhotoInfo;

import java.util.List;

/** The rows of the ID-photo grid: each photo with its user's name and followers. */
public class IdPhotoIntermediary implements RecycleViewIntermediary {

    private final Context context;
    private final List<IdPhotoInfo> photos;
    /**
     * Pixel height given to every row's image when its holder is created.
     */
    private final int itemWidth;
    private RecycleViewAdapterEndlessLoading adapter;

    public IdPhotoIntermediary(Context context, List<IdPhotoInfo> photos, int itemWidth) {
        this.context = context;
        this.photos = photos;
        this.itemWidth = itemWidth;
    }

    /** The adapter that shows these rows. */
    public void setAdapter(RecycleViewAdapterEndlessLoading adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        PhotoHolder holder = new PhotoHolder(LayoutInflater.from(context).inflate(R.layout.item_id_photo, parent, false));
        // Set once per holder, before the row is laid out, so a recycled holder keeps the height
        // and bind never has to set it again.
        holder.image.getLayoutParams().height = itemWidth;
        return holder;
    }

    /**
     * position is an index into photos, already shifted past the endless adapter's top row and
     * extra headers. The cast holds because createViewHolder always returns a PhotoHolder.
     */
    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        ((PhotoHolder) holder).bind(photos.get(position));
    }

    /** One photo's views, for this grid and for IdPhotoAdapter's list. */
    static class PhotoHolder extends RecyclerView.ViewHolder {
        final XAADraweeView image;
        final TextView nickName;
        final TextView followNum;

        PhotoHolder(View itemView) {
            super(itemView);
            image = (XAADraweeView) itemView.findViewById(R.id.iip_image);
            nickName = (TextView) itemView.findViewById(R.id.iip_nickname);
            followNum = (TextView) itemView.findViewById(R.id.iip_follow_num);
        }

        void bind(IdPhotoInfo photo) {
            image.setImageURI(Uri.parse(photo.photoUrl));
            nickName.setText(photo.userinfo.getNickName());
            // The follower count is formatted into the id_photo_follow_num string resource.
            followNum.setText(itemView.getContext().getString(R.string.id_photo_follow_num, photo.userinfo.getFollowNum()));
            // The selected state marks followed users (isFollow 1), so the layout's state styling
            // can set them apart. Any other value clears it, which matters when a row is recycled.
            followNum.setSelected(photo.userinfo.getIsFollow() == 1);
        }
    }
}
