/*
 * Renders ServiceItemInfo entries in a grid and chooses the layout by each entry's typeView: 0 is
 * a header with the user's details, 1 is a section title, and anything else is a privilege cell
 * with an icon and a name. setLayoutManage installs a span lookup so the header and titles fill a
 * row while privileges share one. The adapter binds titles and privileges itself but leaves the
 * header's content to the listener, which receives the header's views on every bind.
 */
package com.lanririo.guimi.ui.widget.adapter.recycleViewAdapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanririo.guimi.R;
import com.lanririo.guimi.ui.widget.XAADraweeView;
import com.lanririo.guimi.vo.ServiceItemInfo;

import java.util.List;

/**
 * The service centre's grid: the user header and the section titles take a whole row, each
 * privilege one cell. The header's views are handed to the listener whenever it is bound.
 */
public class ServiceNewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Implement to fill the avatar, name, VIP and expiry views from the caller's own data; the
     * adapter puts nothing into them.
     */
    public interface OnHeaderViewInflaterListener {
        void onHeaderViewInflater(HeaderViewHolder headerViewHolder);
    }

    private final List<ServiceItemInfo> items;
    private final Context context;
    private OnHeaderViewInflaterListener listener;

    public ServiceNewAdapter(List<ServiceItemInfo> items, Context context) {
        this.items = items;
        this.context = context;
    }

    /**
     * Must be called with the GridLayoutManager the list uses; without it every entry takes one
     * span. Example: with span count 4, the header and each title take 4 spans, and privilege
     * cells sit four to a row.
     */
    public void setLayoutManage(final GridLayoutManager layoutManager) {
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // typeView 0 and 1, the header and the titles, take the whole row.
                return items.get(position).typeView <= 1 ? layoutManager.getSpanCount() : 1;
            }
        });
    }

    public void setListener(OnHeaderViewInflaterListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // The entry's typeView is used directly as the view type, so onCreateViewHolder sees 0, 1
        // or a privilege type.
        return items.get(position).typeView;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == 0) {
            return new HeaderViewHolder(inflater.inflate(R.layout.header_new_service_center, parent, false));
        }
        // Every type other than 0 and 1 uses the privilege layout.
        int layout = viewType == 1 ? R.layout.item_service_title : R.layout.item_service_privilege;
        return new RecyclerView.ViewHolder(inflater.inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ServiceItemInfo item = items.get(position);
        // The header is told apart by its holder class; with no listener set it stays as inflated.
        if (holder instanceof HeaderViewHolder) {
            if (listener != null) {
                listener.onHeaderViewInflater((HeaderViewHolder) holder);
            }
        } else if (item.typeView == 1) {
            ((TextView) holder.itemView).setText(item.titleStr);
        } else {
            ((XAADraweeView) holder.itemView.findViewById(R.id.isp_icon)).setImageURI(item.contentUri);
            ((TextView) holder.itemView.findViewById(R.id.isp_name)).setText(item.contentName);
        }
    }

    /**
     * Public fields let the listener set the header's views directly; each view is looked up once,
     * when the holder is made.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public XAADraweeView avatarView;
        public TextView nickNameText;
        public ImageView vipSignView;
        public TextView vipTypeText;
        public TextView expirationText;
        public TextView buyButton;

        HeaderViewHolder(View view) {
            super(view);
            avatarView = (XAADraweeView) view.findViewById(R.id.hnsc_avatar);
            nickNameText = (TextView) view.findViewById(R.id.hnsc_nickname);
            vipSignView = (ImageView) view.findViewById(R.id.hnsc_vip_sign);
            vipTypeText = (TextView) view.findViewById(R.id.hnsc_vip_type);
            expirationText = (TextView) view.findViewById(R.id.hnsc_expiration);
            // buyButton is found under the hnsc_server_status id.
            buyButton = (TextView) view.findViewById(R.id.hnsc_server_status);
        }
    }
}
