/*
 * Callback for a tapped row; it receives the clicked view and its adapter position.
 */
package com.pelralia.peanutbaby.adapter;

import android.view.View;

public interface RecyclerItemClickListener {
    void onItemClick(View view, int pos);
}
