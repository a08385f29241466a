/*
 * The contract through which RecycleViewAdapterEndlessLoading gets the rows between its top row
 * and its footer; the adapter handles those two rows itself.
 */
package com.lanririo.guimi.ui.widget.adapter.recycleViewEndlessAdapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/** What a list's own rows are, for {@link RecycleViewAdapterEndlessLoading}. */
public interface RecycleViewIntermediary {

    /**
     * Counts items only; the adapter counts extra headers through setExtHeader.
     */
    int getItemCount();

    /**
     * A holder for one of the list's items ({@link RecycleViewAdapterEndlessLoading#TYPE_ITEM}),
     * or for its extra header n (view type n).
     */
    RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType);

    /** Shows item {@code position} of the list. */
    void bindItem(RecyclerView.ViewHolder holder, int position);
}
