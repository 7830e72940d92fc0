/*
 * Generic RecyclerView adapter that holds any list and one row layout, inflates a row per position
 * and leaves filling it to the subclass's bindItem. Taps on a row go to an optional listener with
 * the row's current position. The count is read from the list on every call, so a caller that
 * changes the list calls refresh to rebind the rows.
 */
package com.so.fast.dark.messenger.base;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Shows one row of the given layout per list entry. Subclasses fill the row in bindItem.
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<BaseRecyclerAdapter.ItemViewHolder> {

    /**
     * Kept by reference, so later changes to the caller's list show after refresh. It must not be
     * null, because getItemCount calls size on it.
     */
    private List<?> items;
    private int layoutId;
    private OnItemClickListener onItemClickListener;

    public BaseRecyclerAdapter(List<?> items, int layoutId) {
        this.items = items;
        this.layoutId = layoutId;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Looks the view up again on every call; nothing is cached in the holder.
         */
        public View findView(int id) {
            return itemView.findViewById(id);
        }
    }

    public abstract void bindItem(ItemViewHolder holder, int position);

    /**
     * The listener set at the time of a tap is the one called, so it may be set after the adapter
     * is attached.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Binds every row again.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is passed
        // only so the layout's params resolve against it.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        final ItemViewHolder holder = new ItemViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // getAdapterPosition is read at tap time, not at creation, because holders are
                    // recycled across positions. It is -1 (NO_POSITION) while the adapter is
                    // updating, and it is passed on unchecked.
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
