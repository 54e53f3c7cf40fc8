/*
 * Gives every RecyclerView item the same gap on all four sides; since neighbouring items each add
 * their own offset, the space between two items is twice the value while the list edges get it
 * once.
 */
package com.belrilin.Utils;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public SpacingItemDecoration(Context context, int spacingRes) {
        this(context.getResources().getDimensionPixelSize(spacingRes));
    }

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        outRect.set(spacing, spacing, spacing, spacing);
    }

}
