/*
 * Wraps a RecycleViewIntermediary in a fixed row order. Position 0 is the top row, positions 1 to
 * extHeader are the intermediary's extra headers with view types 0 to extHeader-1, then come its
 * items, then the footer. The intermediary creates the extra-header and item holders and binds
 * items with indices shifted back to its own list; the adapter creates and binds the top row and
 * the footer itself. Every row except the items spans the full width, in both grid and staggered
 * layouts.
 */
package com.lanririo.guimi.ui.widget.adapter.recycleViewEndlessAdapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanririo.guimi.R;
import com.lanririo.guimi.ui.widget.PullToRefreshRecycleView;

/**
 * A paged list: a top row that hides above the list (pulled up by the lists' decorations), the
 * intermediary's extra headers, its items, and a footer that says "loading" or "no more".
 */
public class RecycleViewAdapterEndlessLoading extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Extra headers use view types 0 to extHeader-1, so these three values must stay outside that
     * range.
     */
    public static final int TYPE_HEADER = 7888;
    public static final int TYPE_ITEM = 7898;
    public static final int TYPE_FOOTER = 7899;

    private final RecycleViewIntermediary intermediary;
    private final Context context;
    /**
     * Number of intermediary header rows after the top row. Set it before the list asks for rows,
     * since both the count and the view types depend on it.
     */
    private int extHeader;
    /** The list this adapter fills. */
    private PullToRefreshRecycleView mRecycleView;
    /**
     * Read by Footer.show; set it through setNoMoreData so that a visible footer updates as well.
     */
    public boolean noMoreData;
    /**
     * The footer holder created most recently, or null before the footer row is first created.
     */
    public Footer footer;

    public RecycleViewAdapterEndlessLoading(RecyclerView.LayoutManager layoutManager, RecycleViewIntermediary intermediary,
                                           Context context) {
        this.intermediary = intermediary;
        this.context = context;
        // Only a GridLayoutManager needs a span lookup; staggered grids get their full-span rows
        // in onBindViewHolder instead.
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) layoutManager;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Items take one span; the top row, the extra headers and the footer take the
                    // whole width.
                    return getItemViewType(position) == TYPE_ITEM ? 1 : grid.getSpanCount();
                }
            });
        }
    }

    public void setExtHeader(int extHeader) {
        this.extHeader = extHeader;
    }

    public void setmRecycleView(PullToRefreshRecycleView recycleView) {
        mRecycleView = recycleView;
    }

    public void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        if (footer != null) {
            footer.show();
        }
    }

    @Override
    public int getItemCount() {
        // Top row plus extra headers plus items plus footer. Example: extHeader 2 and 3 items give
        // 7 rows: 0 is the top row, 1 and 2 are headers with types 0 and 1, 3 to 5 are items, and
        // 6 is the footer.
        return 1 + extHeader + intermediary.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }
        if (position <= extHeader) {
            // The header at position p gets type p - 1, so the intermediary receives 0 for the
            // first one.
            return position - 1;
        }
        // With no items, the footer comes straight after the headers.
        return position == getItemCount() - 1 ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_endless_header, parent, false)) {
            };
        }
        if (viewType == TYPE_FOOTER) {
            // Kept so that setNoMoreData can refresh the footer without a rebind.
            footer = new Footer(LayoutInflater.from(context).inflate(R.layout.list_item_endless_footer, parent, false));
            return footer;
        }
        // Handles both the extra headers and TYPE_ITEM.
        return intermediary.createViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        // Staggered grids have no span lookup, so full width is set on each row's own layout
        // params.
        if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(viewType != TYPE_ITEM);
        }
        if (viewType == TYPE_ITEM) {
            // Example: with extHeader 2, position 3 binds the intermediary's item 0. Extra headers
            // are not bound here; their holders stay as created.
            intermediary.bindItem(holder, position - 1 - extHeader);
        } else if (viewType == TYPE_FOOTER) {
            // Redraws the footer for the current noMoreData.
            footer.show();
        }
    }

    /** The last row: "loading" while more pages may come, "no more" after the last. */
    public class Footer extends RecyclerView.ViewHolder {
        private final View progress;
        private final TextView state;

        Footer(View itemView) {
            super(itemView);
            progress = itemView.findViewById(R.id.progress);
            state = (TextView) itemView.findViewById(R.id.state);
        }

        void show() {
            if (noMoreData) {
                noMoreDataShow();
            } else {
                loadingShow();
            }
        }

        public void noMoreDataShow() {
            progress.setVisibility(View.GONE);
            state.setText(R.string.data_no_more);
        }

        public void loadingShow() {
            progress.setVisibility(View.VISIBLE);
            state.setText(R.string.loading);
        }
    }
}
