/*
 * Reports a click on an item's view, its position, and whether it was long.
 */
package com.dravaza.csat.adapters;

import android.view.View;

public interface ItemClickListener {
    public void onClick(View view, int position, boolean isLongClick);
}
