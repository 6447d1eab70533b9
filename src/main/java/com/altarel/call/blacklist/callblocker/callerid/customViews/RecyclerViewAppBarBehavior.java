/*
 * Lets an AppBarLayout follow flings of a RecyclerView inside a CoordinatorLayout. On a nested
 * fling from a RecyclerView, the behavior gives that list one scroll listener and saves the
 * vertical fling velocity in it. It reports the fling as consumed while the list is below where
 * tracking began. The listener sums vertical scroll offsets. When that sum drops to zero or below
 * outside a drag, it calls preFlingAppBar again with the saved velocity, so the app bar receives
 * the fling.
 */
package com.altarel.call.blacklist.callblocker.callerid.customViews;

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
   * Maps each RecyclerView that has flung to its AppBarScrollListener, so a list keeps a single
   * listener across all its flings.
   */
  private final HashMap scrollListeners = new HashMap();

  public RecyclerViewAppBarBehavior(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean onNestedFling(CoordinatorLayout coordinatorLayout, View child, View target, float velocityX, float velocityY, boolean consumed) {
    // child is cast to AppBarLayout, so this behavior must be set on an AppBarLayout or the cast
    // throws ClassCastException.
    return this.preFlingAppBar(coordinatorLayout, (AppBarLayout)child, target, velocityX, velocityY, consumed);
  }

  public boolean preFlingAppBar(CoordinatorLayout coordinatorLayout, AppBarLayout contentView, View target, float velocityX, float velocityY, boolean consumed) {
    AppBarScrollListener scrollListener;
    if (target instanceof RecyclerView) {
      // On the first fling from this list, build and register the listener; later flings fetch the
      // stored one.
      if(scrollListeners.get(target) == null){
        scrollListener = new AppBarScrollListener(coordinatorLayout, contentView, this);
        scrollListeners.put(target, scrollListener);

        ((RecyclerView)target).addOnScrollListener(scrollListener);
      }
      scrollListener = (AppBarScrollListener)scrollListeners.get(target);
      if(scrollListener != null){
        scrollListener.setFlingVelocity(velocityY);
        // Only treat the fling as consumed while the list is scrolled away from its top
        consumed = scrollListener.getScrolledDistance() > 0;
      }
    }
    // The parent behavior makes the final decision, using the consumed flag as overridden above
    // for RecyclerView targets.
    consumed = super.onNestedFling(coordinatorLayout, contentView, target, velocityX, velocityY, consumed);
    return consumed;
  }

  private static final class AppBarScrollListener extends RecyclerView.OnScrollListener {

    public AppBarScrollListener(CoordinatorLayout coordinatorLayout, AppBarLayout appBarLayout, RecyclerViewAppBarBehavior behavior) {
      coordinatorRef = new WeakReference(coordinatorLayout);
      appBarRef = new WeakReference(appBarLayout);
      behaviorRef = new WeakReference(behavior);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      // A running sum of dy since the listener was attached: scrolling down 300 and then up 300
      // returns it to 0, which starts the hand-off.
      this.scrolledDistance += dy;
      // Once the list is back at the top without the user dragging, pass the fling on to the app bar
      if(this.scrolledDistance <= 0 && !dragging){
        if(this.appBarRef.get() != null && this.coordinatorRef.get() != null && this.behaviorRef.get() != null){
          ((RecyclerViewAppBarBehavior)this.behaviorRef.get()).preFlingAppBar((CoordinatorLayout)this.coordinatorRef.get(), (AppBarLayout)this.appBarRef.get(), recyclerView, 0.0F, this.flingVelocity, false);
        }
      }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int state) {
      // Any state other than dragging, such as settling after a fling, allows onScrolled to pass
      // the fling on.
      this.dragging = state == RecyclerView.SCROLL_STATE_DRAGGING;
    }

    public final int getScrolledDistance() {
      return this.scrolledDistance;
    }

    public final void setFlingVelocity(float flingVelocity) {
      this.flingVelocity = flingVelocity;
    }

    private int scrolledDistance;
    private float flingVelocity;
    private boolean dragging;
    private final WeakReference coordinatorRef;
    private final WeakReference appBarRef;
    private final WeakReference behaviorRef;
  }

}
