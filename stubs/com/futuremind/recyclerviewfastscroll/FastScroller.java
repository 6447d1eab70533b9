// Stand-in for the recyclerviewfastscroll library, which no registry here serves: a vertical bar
// with a handle beside a RecyclerView. Dragging on the bar scrolls the list to the same share of
// its length and shows a bubble with the adapter's section title (SectionTitleProvider); the
// bubble hides when the drag ends. Views are built in code. Best laid out with wrap_content width
// and match_parent height at the end of the list.
package com.futuremind.recyclerviewfastscroll;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical fast-scroll bar that builds its bubble and handle in code, moves the handle to follow
 * list scrolling, and on a drag scrolls the RecyclerView to the dragged share and shows the
 * adapter's section title in the bubble.
 */
public class FastScroller extends LinearLayout {

    private TextView bubble;
    private View handle;
    private int handleMargin;
    private RecyclerView recyclerView;

    public FastScroller(Context context) {
        super(context);
        init(context);
    }

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The AttributeSet goes only to LinearLayout, so custom XML attributes for colours or
        // bubble text appearance have no effect in this stub, unlike the library's FastScroller,
        // which reads them from XML; use setBubbleColor, setHandleColor and
        // setBubbleTextAppearance instead.
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        float density = context.getResources().getDisplayMetrics().density;
        handleMargin = (int) (9 * density);

        bubble = new TextView(context);
        bubble.setGravity(Gravity.CENTER);
        bubble.setMinWidth((int) (48 * density));
        bubble.setMinHeight((int) (48 * density));
        bubble.setTextColor(Color.WHITE);
        bubble.setTextSize(24);
        bubble.setBackgroundColor(Color.GRAY);
        bubble.setVisibility(GONE);
        addView(bubble, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        handle = new View(context);
        handle.setBackgroundColor(Color.GRAY);
        LayoutParams handleParams = new LayoutParams((int) (6 * density), (int) (48 * density));
        handleParams.leftMargin = handleMargin;
        handleParams.rightMargin = handleMargin;
        addView(handle, handleParams);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                if (bubble.getVisibility() == VISIBLE) {
                    return;
                }
                int range = rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent();
                if (range > 0) {
                    setHandlePosition((float) rv.computeVerticalScrollOffset() / range);
                }
            }
        });
    }

    public void setBubbleColor(int color) {
        bubble.setBackgroundColor(color);
    }

    public void setHandleColor(int color) {
        handle.setBackgroundColor(color);
    }

    public void setBubbleTextAppearance(int textAppearanceResId) {
        TextViewCompat.setTextAppearance(bubble, textAppearanceResId);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (event.getX() < handle.getLeft() - handleMargin) {
                    return super.onTouchEvent(event);
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                bubble.setVisibility(VISIBLE);
                // fall through
            case MotionEvent.ACTION_MOVE:
                float share = Math.max(0f, Math.min(1f, event.getY() / getHeight()));
                setHandlePosition(share);
                bubble.setY(Math.max(0f, Math.min(getHeight() - bubble.getHeight(),
                        event.getY() - bubble.getHeight() / 2f)));
                scrollTo(share);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                bubble.setVisibility(GONE);
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void setHandlePosition(float share) {
        handle.setY(share * (getHeight() - handle.getHeight()));
    }

    private void scrollTo(float share) {
        if (recyclerView == null || recyclerView.getAdapter() == null) {
            return;
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        int count = adapter.getItemCount();
        if (count == 0) {
            return;
        }
        int position = (int) (share * (count - 1));
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
        if (adapter instanceof SectionTitleProvider) {
            bubble.setText(((SectionTitleProvider) adapter).getSectionTitle(position));
        }
    }
}
