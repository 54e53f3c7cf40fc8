/*
 * Extends the app bar's coordinator behavior so that a fling driving nested scrolling halts once
 * the bar is fully expanded or fully collapsed. Both scroll callbacks let the base class move the
 * bar first and then run the same edge check, so the check sees the offset after this step.
 */
package com.belrilin.Utils;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

public class CustomAppBarLayoutBehaviour extends AppBarLayout.Behavior {
    public CustomAppBarLayoutBehaviour() {
        super();
    }

    public CustomAppBarLayoutBehaviour(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout appBarLayout, View child, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(coordinatorLayout, appBarLayout, child, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);

        stopNestedScrollAtEdge(dyConsumed, appBarLayout, child, type);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout appBarLayout, View target, int dx, int dy, int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, appBarLayout, target, dx, dy, consumed, type);

        stopNestedScrollAtEdge(dy, appBarLayout, target, type);
    }

    /**
     * Offset 0 means fully expanded and minus the total scroll range means fully collapsed; with a
     * 200 px range, a fling step of dy 30 at offset -200 is stopped while dy 30 at offset -150
     * goes on. Touch scrolls are never stopped here.
     */
    private void stopNestedScrollAtEdge(int dy, AppBarLayout appBarLayout, View child, int type) {
        if (type == ViewCompat.TYPE_NON_TOUCH) {  // Stop a fling's nested scroll once the app bar reaches its top or bottom edge
            int currentScroll = getTopAndBottomOffset();
            if ((dy < 0 && currentScroll == 0) || (dy > 0 && currentScroll == -appBarLayout.getTotalScrollRange())) {
                ViewCompat.stopNestedScroll(child, ViewCompat.TYPE_NON_TOUCH);
            }
        }
    }
}
