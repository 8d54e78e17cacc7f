/*
 * Insets every item by dividerWidth on all four sides, so two neighbouring items end up twice that
 * width apart.
 */
package com.valbenex.assistant.android.view.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class AlbumGridDecoration extends RecyclerView.ItemDecoration {
    int dividerWidth;
    public AlbumGridDecoration(int width){
        dividerWidth = width;
    }
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        // The same inset on each side keeps the grid symmetric, and outer items also get one width
        // of space from the edges.
        outRect.set(dividerWidth,dividerWidth,dividerWidth,dividerWidth);
    }
}
