/*
 * Adapter for ID photo rows. It creates an IdPhotoIntermediary.PhotoHolder per new row view,
 * stores it as the view's tag, and lets the holder bind each photo. The column width passed in at
 * construction sets the image height of each newly created row.
 */
package com.lanririo.guimi.ui.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lanririo.guimi.R;
import com.lanririo.guimi.vo.IdPhotoInfo;

import java.util.List;

/** The ID photos of the staggered list, drawn as IdPhotoIntermediary draws them. */
public class IdPhotoAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Read directly on each count and view call, so the caller's changes show after a refresh.
     */
    private final List<IdPhotoInfo> photos;
    private final int columnWidth;

    public IdPhotoAdapter(Context context, List<IdPhotoInfo> photos, int columnWidth) {
        this.context = context;
        this.photos = photos;
        this.columnWidth = columnWidth;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IdPhotoIntermediary.PhotoHolder holder;
        if (convertView == null) {
            holder = new IdPhotoIntermediary.PhotoHolder(LayoutInflater.from(context).inflate(R.layout.item_id_photo, parent, false));
            // Before the list's first layout its column width is not known yet (0).
            if (columnWidth > 0) {
                // Setting the height to the column width makes the image as tall as a column is
                // wide. It is done only when the row is created, so reused rows keep the height
                // they got then.
                holder.image.getLayoutParams().height = columnWidth;
            }
            convertView = holder.itemView;
            // The tag lets a reused view give back its holder without new lookups.
            convertView.setTag(holder);
        } else {
            holder = (IdPhotoIntermediary.PhotoHolder) convertView.getTag();
        }
        // Called for both new and reused rows, so the holder always shows this position's photo.
        holder.bind(photos.get(position));
        return convertView;
    }
}
