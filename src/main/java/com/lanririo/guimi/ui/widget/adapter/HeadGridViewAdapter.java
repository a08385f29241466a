/*
 * Shows a grid of avatar slots in which each entry is a String naming an image that ParamsUtils
 * turns into a URL, an empty String standing for an add slot, or a Uri of a local image. getView
 * binds the image and its border, and a tap opens a ChangeHeadImageDialog at the bottom of the
 * screen. The dialog's delete, camera and album choices are passed on, with the slot position, to
 * the UpdateHeadImageListener set through setUpdateHeadImageListener. Before the dialog opens,
 * HeadActivity.isAddingHead is set to show whether the tap was on the add slot.
 */
package com.lanririo.guimi.ui.widget.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.lanririo.guimi.R;
import com.lanririo.guimi.ui.HeadActivity;
import com.lanririo.guimi.ui.widget.ChangeHeadImageDialog;
import com.lanririo.guimi.ui.widget.XAADraweeView;
import com.lanririo.guimi.util.FrescoUtils;
import com.lanririo.guimi.util.StringUtils;
import com.lanririo.guimi.util.Tools;
import com.lanririo.guimi.util.net.ParamsUtils;

import java.util.List;

/**
 * 头像设置
 *
 */
public class HeadGridViewAdapter extends BaseAdapter {

    private List<Object> items;
    private Context context;
    private LayoutInflater inflater;
    private ChangeHeadImageDialog headImageDialog;

    public HeadGridViewAdapter(List<Object> items, Context context) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the list entry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.view_head_gridview_item, null);
            holder.imageView = (XAADraweeView) convertView.findViewById(R.id.vhgi_img_head);
            holder.imageView.setHierarchy(FrescoUtils.buildDipRadiusHierarchy(holder.imageView.getContext(), 3));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The rounding params are edited in place and written back to the hierarchy at the end of
        // the bind, so border and padding are reset each time a recycled cell is bound.
        GenericDraweeHierarchy baseHierarchy = holder.imageView.getHierarchy();
        RoundingParams roundingParams = baseHierarchy.getRoundingParams();
        final Object item = items.get(position);
        if (item instanceof String) {
            if (StringUtils.isNotEmpty((String) item)) {
                // The first slot gets a white border and the others a gray one, each of width
                // Tools.dip2px(context, 4.0F) with the same padding inside it.
                if (position == 0) {
                    roundingParams.setBorder(holder.imageView.getResources().getColor(R.color.white), Tools.dip2px(context, 4.0F));
                } else {
                    roundingParams.setBorder(holder.imageView.getResources().getColor(R.color.head_border_gray), Tools.dip2px(context, 4.0F));
                }
                roundingParams.setPadding(Tools.dip2px(context, 4.0F));
                holder.imageView.setImageURI(Uri.parse(ParamsUtils.getImageUrl((String) item)));
            } else {
                // An empty entry shows the add icon as its placeholder, with no border and no
                // padding.
                baseHierarchy.setPlaceholderImage(R.drawable.icon_add_normal);
                holder.imageView.setImageURI("");
                roundingParams.setBorder(holder.imageView.getResources().getColor(R.color.transparent), 0.0F);
                roundingParams.setPadding(Tools.dip2px(context, 0.0F));
            }
        } else if (item instanceof Uri) {
            holder.imageView.setImageURI((Uri) item);
            if (position == 0) {
                roundingParams.setBorder(holder.imageView.getResources().getColor(R.color.white), Tools.dip2px(context, 4.0F));
            } else {
                roundingParams.setBorder(holder.imageView.getResources().getColor(R.color.head_border_gray), Tools.dip2px(context, 4.0F));
            }
            roundingParams.setPadding(Tools.dip2px(context, 4.0F));
        }
        baseHierarchy.setRoundingParams(roundingParams);

        // For entries that are neither String nor Uri, the listener does nothing.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty String or a Uri opens the dialog with photoed true; the empty add
                // slot opens it with photoed false and marks the activity as adding a head.
                if (item instanceof String) {
                    if (StringUtils.isNotEmpty((String) item)) {
                        HeadActivity.isAddingHead = false;
                        showChangeHeadImageDialog(position, true);
                    } else {
                        HeadActivity.isAddingHead = true;
                        showChangeHeadImageDialog(position, false);
                    }
                } else if (item instanceof Uri) {
                    HeadActivity.isAddingHead = false;
                    showChangeHeadImageDialog(position, true);
                }
            }
        });

        return convertView;
    }

    /**
     * @param position 选择更换图片的位置
     * @param photoed  该位置是否有照片
     */
    private void showChangeHeadImageDialog(final int position, boolean photoed) {
        // A new dialog is built on each tap and kept in headImageDialog so the callbacks can
        // dismiss it.
        headImageDialog = new ChangeHeadImageDialog(context, photoed);
        headImageDialog
                .setOnSelectedListener(new ChangeHeadImageDialog.OnSelectedListener() {

                    @Override
                    public void onDelete() {
                        // Each choice is forwarded only when a listener is set, but the dialog is
                        // dismissed either way.
                        if (listener != null) {
                            // Deleting slot 0 while the grid holds exactly two entries is refused
                            // with a toast instead of reaching the listener.
                            if (position == 0 && getCount() == 2) {
                                Toast.makeText(context, R.string.avatar_cant_delete_only_one, 500).show();
                            } else {
                                listener.deleteHead(position);
                            }
                            }
                        headImageDialog.dismiss();
                    }

                    @Override
                    public void onCamera() {
                        if (listener != null) {
                            listener.updateOnCamera(position);
                        }
                        headImageDialog.dismiss();
                    }

                    @Override
                    public void onAlbum() {
                        if (listener != null) {
                            listener.updateOnAlbum(position);
                        }
                        headImageDialog.dismiss();
                    }
                });
        // Gravity and the animation style are set on the window before show().
        Window window = headImageDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.DialogAnimationStyle);
        headImageDialog.show();
    }

    class ViewHolder {
        XAADraweeView imageView;
    }

    /**
     * Set through setUpdateHeadImageListener and null until then, in which case dialog choices
     * only close the dialog.
     */
    UpdateHeadImageListener listener;

    /**
     * 头像操作回调
     *
     */
    public interface UpdateHeadImageListener {
        /**
         * @param position 在gridview上位置
         */
        public void deleteHead(int position);

        public void updateOnAlbum(int position);

        public void updateOnCamera(int position);
    }

    /**
     * 设置头像操作监听
     *
     */
    public void setUpdateHeadImageListener(UpdateHeadImageListener listener) {
        this.listener = listener;
    }

}
