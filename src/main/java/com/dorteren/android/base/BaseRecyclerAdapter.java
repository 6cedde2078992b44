/*
 * Generic RecyclerView adapter base that keeps its own item list, starting empty, and reads it
 * through bounded lookups. Subclasses supply the view holders, while setData replaces the contents
 * and refreshes the view.
 */
package com.dorteren.android.base;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    @Nullable
    private final Context context;
    @Nullable
    private List<T> items;

    /**
     * Creates the adapter with an empty item list.
     * @param context param context
     */
    public BaseRecyclerAdapter(@Nullable Context context) {
        super();
        this.context = context;
        this.items = new ArrayList();
    }

    @Nullable
    protected Context getContext() {
        return this.context;
    }

    /**
     * Returns null instead of throwing for positions at or past the end; a negative position makes
     * get throw, and the catch turns that into null as well.
     */
    @Nullable
    public T getDataPosition(int position) {

        try {
            if (this.items == null) {
                return null;
            } else if ((this.items != null ? this.items.size() : null) <= position) {
                return null;
            }

            return this.items.get(position);
        } catch (Exception e) {
            return null;
        }
    }

    public int getItemCount() {
        if (this.items == null) {
            return 0;
        } else return this.items != null ? this.items.size() : 0;
    }

    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * Copying before clearing keeps the new contents even if the argument is this adapter's own
     * list. A null argument leaves the items untouched and skips the refresh.
     */
    public void setData(@Nullable List<T> list) {

        if (list == null) {
            return;
        } else { ArrayList temp = new ArrayList<>(list);
            this.items.clear();
            this.items.addAll( (Collection<? extends T>) temp);
            this.notifyDataSetChanged();
        }
    }

}
