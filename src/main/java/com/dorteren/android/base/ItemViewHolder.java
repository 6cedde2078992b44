/*
 * Base RecyclerView view holder whose onBind hook does nothing until a subclass overrides it with
 * position-specific binding.
 */
package com.dorteren.android.base;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Base ViewHolder for the RecyclerView adapters.
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {

    public void onBind(int position) {
    }

    public ItemViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
