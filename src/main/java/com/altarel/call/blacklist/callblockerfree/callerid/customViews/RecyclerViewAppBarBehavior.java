/*
 * Extends the AppBarLayout scrolling behavior so that a fling inside a RecyclerView is passed on
 * to the app bar once the list has scrolled back to its top. On the first nested fling from a
 * given RecyclerView, it adds a ScrollListener, stored in listeners under that view, which sums
 * the vertical scroll. Each fling stores its Y velocity and is reported as consumed while that sum
 * is positive. When later scroll events bring the sum to zero or below and no drag is under way,
 * the listener calls onNestedFling again with the stored velocity, this time as not consumed.
 */
package com.altarel.call.blacklist.callblockerfree.callerid.customViews;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public final class RecyclerViewAppBarBehavior extends AppBarLayout.ScrollingViewBehavior {
    /**
     * Raw map from each RecyclerView to its single ScrollListener; it holds strong references to
     * those views for as long as the behavior lives.
     */
    private final HashMap listeners = new HashMap();

    public RecyclerViewAppBarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The incoming consumed flag is replaced by the listener's total: with totalDy 300, super
     * receives true; with 0 or -40, it receives false.
     */
    public boolean onNestedFling(CoordinatorLayout parent, AppBarLayout child, View directTargetChild, float velocityX, float velocityY, boolean consumed) {
        if (directTargetChild instanceof RecyclerView) {
            boolean flingConsumed = false;
            if (this.listeners.get(directTargetChild) == null) {
                ScrollListener listener = new ScrollListener(parent, child, this);
                this.listeners.put(directTargetChild, listener);
                ((RecyclerView) directTargetChild).addOnScrollListener(listener);
            }

            ScrollListener scrollListener = (ScrollListener) this.listeners.get(directTargetChild);
            if (scrollListener != null) {
                scrollListener.setVelocity(velocityY);
                if (scrollListener.getTotalDy() > 0) {
                    flingConsumed = true;
                } else {
                    flingConsumed = false;
                }

                consumed = flingConsumed;
            }
        }

        return super.onNestedFling(parent, child, directTargetChild, velocityX, velocityY, consumed);
    }

    /**
     * The child passed in must be an AppBarLayout, or the cast throws ClassCastException.
     */
    @Override
    public boolean onNestedFling(CoordinatorLayout parent, View child, View target, float velocityX, float velocityY, boolean consumed) {
        return onNestedFling(parent, (AppBarLayout) child, target, velocityX, velocityY, consumed);
    }

    private static final class ScrollListener extends RecyclerView.OnScrollListener {
        private boolean dragging;
        private float velocity;
        private int totalDy;
        /**
         * The listener stays registered on the RecyclerView, so these three are weak references,
         * and the replay is skipped once any of them has been cleared.
         */
        private final WeakReference layoutRef;
        private final WeakReference appBarRef;
        private final WeakReference behaviorRef;

        public ScrollListener(CoordinatorLayout layout, AppBarLayout appBar, RecyclerViewAppBarBehavior behavior) {
            this.layoutRef = new WeakReference(layout);
            this.appBarRef = new WeakReference(appBar);
            this.behaviorRef = new WeakReference(behavior);
        }

        public final int getTotalDy() {
            return this.totalDy;
        }

        public final void setVelocity(float velocity) {
            this.velocity = velocity;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Only an active touch drag counts, so settling after a fling can still trigger the
            // replay.
            this.dragging = newState == RecyclerView.SCROLL_STATE_DRAGGING;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // A running sum since the listener was added: +200 then -250 gives -50. Every
            // onScrolled call while the sum is at or below zero and no drag is active repeats the
            // replay.
            this.totalDy += dy;
            if (this.totalDy <= 0 && !this.dragging && this.appBarRef.get() != null && this.layoutRef.get() != null && this.behaviorRef.get() != null) {
                ((RecyclerViewAppBarBehavior) this.behaviorRef.get()).onNestedFling((CoordinatorLayout) this.layoutRef.get(), (AppBarLayout) this.appBarRef.get(), recyclerView, 0.0F, this.velocity, false);
            }
        }
    }
}
