/*
 * Builds the mall's rows for RecycleViewAdapterEndlessLoading. One horizontal RecyclerView of
 * goods kinds is created once in the constructor and handed out as the holder for view type 0;
 * every other row is one goods entry. Kinds arrive later through setGoodsKinds, which refreshes
 * the strip; until then the strip has no cells. The selected kind lives in selectedKind. A tap
 * redraws the strip and posts the kind's index on the default EventBus, and the subscriber is left
 * to load that kind's goods into goodsList.
 */
package com.lanririo.guimi.ui.widget.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanririo.guimi.R;
import com.lanririo.guimi.event.StagingMallTableClickEvent;
import com.lanririo.guimi.ui.widget.XAADraweeView;
import com.lanririo.guimi.ui.widget.adapter.recycleViewEndlessAdapter.RecycleViewIntermediary;
import com.lanririo.guimi.vo.gson.MallGoodsKinds;
import com.lanririo.guimi.vo.gson.StagingMallGoodsList;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * The instalment mall's rows: a header table of the kinds of goods (a tap selects a kind and
 * posts {@link StagingMallTableClickEvent}) and the goods of the selected kind.
 */
public class StagingMallIntermediary implements RecycleViewIntermediary {

    private final Context context;
    private final List<StagingMallGoodsList.ResultBean.ListBean> goodsList;
    /**
     * The single kinds strip; the same view instance serves as the item view each time a header
     * holder is created.
     */
    private final RecyclerView tableView;
    private final KindsAdapter kindsAdapter = new KindsAdapter();
    private MallGoodsKinds goodsKinds;
    /**
     * Index into goodsKinds.getResult(). It starts at 0, so the first kind shows as selected
     * before any tap.
     */
    private int selectedKind;

    public StagingMallIntermediary(Context context, List<StagingMallGoodsList.ResultBean.ListBean> goodsList) {
        this.context = context;
        this.goodsList = goodsList;
        tableView = new RecyclerView(context);
        tableView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        tableView.setAdapter(kindsAdapter);
    }

    public RecyclerView getTableView() {
        return tableView;
    }

    public void setGoodsKinds(MallGoodsKinds goodsKinds) {
        this.goodsKinds = goodsKinds;
        kindsAdapter.notifyDataSetChanged();
    }

    /**
     * Counts goods rows only. The endless adapter counts the kinds strip as an extra header, and
     * that header's view type 0 picks the strip in createViewHolder.
     */
    @Override
    public int getItemCount() {
        return goodsList.size();
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        // View type 0 is the endless adapter's first extra header; any other type gets a goods
        // row.
        if (viewType == 0) {
            // The strip is created without layout params, so it is given list-row params that span
            // the width and wrap its height.
            tableView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(tableView) {
            };
        }
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_staging_mall_goods, parent, false)) {
        };
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        // position is the goods index, already shifted past the top row and extra headers by the
        // endless adapter.
        StagingMallGoodsList.ResultBean.ListBean goods = goodsList.get(position);
        ((XAADraweeView) holder.itemView.findViewById(R.id.goods_image)).setImageURI(goods.getGoods_img());
        ((TextView) holder.itemView.findViewById(R.id.goods_name)).setText(goods.getGoods_name());
        ((TextView) holder.itemView.findViewById(R.id.goods_price)).setText("¥" + goods.getPrice());
    }

    private class KindsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            // With no kinds loaded the strip is empty, so goodsKinds is never read while null.
            return goodsKinds == null ? 0 : goodsKinds.getResult().size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_staging_mall_kind, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            TextView kind = (TextView) holder.itemView;
            kind.setText(goodsKinds.getResult().get(position).getCat_name());
            // Re-evaluated on every bind, so the highlight follows selectedKind after
            // notifyDataSetChanged.
            kind.setSelected(position == selectedKind);
            kind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the holder's current position at tap time rather than the bound
                    // position, which can be stale once the strip has changed.
                    selectedKind = holder.getAdapterPosition();
                    // Redraws every cell, so the previously selected kind loses its selected
                    // state.
                    notifyDataSetChanged();
                    EventBus.getDefault().post(new StagingMallTableClickEvent(selectedKind));
                }
            });
        }
    }
}
