/*
 * Overlays one floating section letter on an attached RecyclerView and fades it against the row
 * headers as the list scrolls. attachTo stores the list and the sticky flag, adds the listener
 * built in onFinishInflate and runs one update straight away. After that, each onScrolled callback
 * calls updateSectionTitle with the scroll deltas. The update reads the first two laid-out rows,
 * puts the first row's letter in the overlay, and shows, hides or fades the row headers by scroll
 * direction and by whether the two letters match. attachTo must follow inflation, because the
 * title and the listener are only set in onFinishInflate.
 */
package com.altarel.call.blacklist.callblockerfree.callerid.customViews;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.altarel.call.blacklist.callblockerfree.callerid.R;

public class IndexLayoutManager extends FrameLayout {

    /**
     * Overlay title, looked up by bindSectionTitle after the internal layout has been inflated
     * into this view.
     */
    private TextView sectionTitle;
    private RecyclerView recyclerView;
    private RecyclerView.OnScrollListener scrollListener;
    /**
     * When true, the last pass of updateSectionTitle also hides headers that sit under a visible
     * overlay or carry a "true" tag.
     */
    private boolean stickyHeaders = false;


    public IndexLayoutManager(Context context) {
        super(context);
    }

    public IndexLayoutManager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexLayoutManager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public IndexLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Keeps the case of the character; the text must not be empty, or charAt(0) throws.
     */
    private char firstLetter(TextView textView) {
        CharSequence first = textView.getText();
        return first.charAt(0);
    }

    /**
     * Case-insensitive compare, so 'a' and 'A' count as one section.
     */
    private Boolean sameLetter(char a, char b) {
        if (Character.toLowerCase(a) == Character.toLowerCase(b)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Inverse of sameLetter on the two headers' first characters: "Anna" and "adam" give false,
     * "Anna" and "Bob" give true. Neither text may be empty.
     */
    private Boolean differentLetter(TextView first, TextView second) {
        if (sameLetter((first.getText()).charAt(0), ((second.getText()).charAt(0)))) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Calls scrollToPositionWithOffset with the top child's adapter position and its current top,
     * so a child at position 7 with top -20 gives (7, -20). The child comes from the argument but
     * the layout manager comes from the field, and that manager must be a LinearLayoutManager or
     * the cast throws.
     */
    private void scrollToSection(RecyclerView recyclerView) {
        View topView = recyclerView.getChildAt(0);
        int itemPosition = recyclerView.getChildAdapterPosition(topView);
        int offset = 0;
        int pos = itemPosition;
        int topViewTop = topView.getTop();
        int position = pos;
        int offsetPos = topViewTop + offset;

        LinearLayoutManager layoutManager = (LinearLayoutManager) this.recyclerView.getLayoutManager();
        layoutManager.scrollToPositionWithOffset(position, offsetPos);
    }

    private void bindSectionTitle() {
        sectionTitle = (TextView) findViewById(R.id.section_title);
    }

    /**
     * Only onScrolled does work here: it passes its deltas on to updateSectionTitle.
     */
    private RecyclerView.OnScrollListener getListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                updateSectionTitle(recyclerView, dx, dy);
            }
        };
    }

    public void showSectionTitle() {
        sectionTitle.setVisibility(VISIBLE);
    }


    /**
     * Runs only while the attached list has more than two laid-out children; with fewer, the
     * overlay is set GONE. Because the rows are read with getChildAt(0) and getChildAt(1), they
     * are the top two rows on screen, not adapter items 0 and 1.
     */
    public void updateSectionTitle(RecyclerView recyclerView, float dx, float dy) {
        if (this.recyclerView != null && this.recyclerView.getChildCount() > 2) {
            this.showSectionTitle();
            scrollToSection(recyclerView);
            View firstViewItem = this.recyclerView.getChildAt(0);
            View secondViewItem = this.recyclerView.getChildAt(1);
            TextView firstViewSection = (TextView) firstViewItem.findViewById(R.id.section_title);
            TextView secondViewSection = (TextView) secondViewItem.findViewById(R.id.section_title);

            int totalItemCount = this.recyclerView.getChildCount();
            int firstVisibleItemPosition = this.recyclerView.getChildAdapterPosition(firstViewItem);
            int secondVisibleItemPosition = firstVisibleItemPosition + 1;
            // last is first plus the child count, so the check second <= last comes down to a
            // child count of at least one.
            int lastVisibleItemPosition = firstVisibleItemPosition + totalItemCount;

            // A header reading "maria" puts "M" in the overlay. The row header's alpha is reset to
            // 1 here before either direction branch changes it.
            this.sectionTitle.setText(String.valueOf(firstLetter(firstViewSection)).toUpperCase());
            this.sectionTitle.setVisibility(VISIBLE);
            ViewCompat.setAlpha(firstViewSection, 1f);

            //Scrolling Down.
            if (dy > 0) {
                System.out.println(">>>> USER SCROLLING DOWN THE RecyclerView");
                // If the top two rows start with different letters, the overlay hides and the top
                // header fades as its row leaves: alpha = 1 - |y| / headerHeight, so y = -30 with
                // height 60 gives 0.5. If they match, the overlay stands in for the hidden top
                // header.
                if (secondVisibleItemPosition <= lastVisibleItemPosition) {
                    if (differentLetter(firstViewSection, secondViewSection)) {
                        sectionTitle.setVisibility(INVISIBLE);
                        firstViewSection.setVisibility(VISIBLE);
                        float ratio = Math.abs(ViewCompat.getY(firstViewItem)) / firstViewSection.getHeight();
                        float alpha = 1f - ratio;
                        ViewCompat.setAlpha(firstViewSection, alpha);
                        secondViewSection.setVisibility(VISIBLE);
                    } else {
                        firstViewSection.setVisibility(INVISIBLE);
                        sectionTitle.setVisibility(VISIBLE);
                    }
                }
            } else if (dy < 0) {
                System.out.println(">>>> USER SCROLLING UP THE RecyclerView");

                // Scrolling up always hides the top row's header first.
                if (secondVisibleItemPosition <= lastVisibleItemPosition) {
                    firstViewSection.setVisibility(INVISIBLE);
                    // True whenever the two headers' first letters match ignoring case. In that
                    // case the second header is hidden too and the overlay stays. Otherwise the
                    // same fade as in the downward branch is applied.
                    if (!differentLetter(firstViewSection, secondViewSection) &&
                            firstLetter(firstViewSection) == firstLetter(secondViewSection) ||
                            !differentLetter(firstViewSection, secondViewSection)) {
                        secondViewSection.setVisibility(INVISIBLE);
                    } else {
                        sectionTitle.setVisibility(INVISIBLE);
                        firstViewSection.setVisibility(VISIBLE);
                        float ratio = Math.abs(ViewCompat.getY(firstViewItem) / firstViewSection.getHeight());
                        float alpha = 1f - ratio;
                        ViewCompat.setAlpha(firstViewSection, alpha);
                        secondViewSection.setVisibility(VISIBLE);
                    }
                }
            }


            // A row header under a visible overlay is hidden so the letter doesn't show twice. A
            // header whose tag's string equals "true" in any case hides both itself and the
            // overlay.
            if (stickyHeaders) {

                if (sectionTitle.getVisibility() == VISIBLE) {
                    firstViewSection.setVisibility(INVISIBLE);
                }

                if (firstViewSection.getTag() != null &&
                        firstViewSection.getTag().toString().equalsIgnoreCase("true")) {
                    sectionTitle.setVisibility(INVISIBLE);
                    firstViewSection.setVisibility(INVISIBLE);
                }
                if (secondViewSection.getTag() != null &&
                        secondViewSection.getTag().toString().equalsIgnoreCase("true")) {
                    sectionTitle.setVisibility(INVISIBLE);
                    secondViewSection.setVisibility(INVISIBLE);
                }
            }
        } else {
            this.hideSectionTitle();
        }
    }

    /**
     * The update with zero deltas runs neither direction branch, so only the overlay letter and
     * the sticky pass are applied at attach time.
     */
    public void attachTo(RecyclerView recyclerView, boolean stickyHeaders) {
        this.recyclerView = recyclerView;
        this.stickyHeaders = stickyHeaders;
        recyclerView.addOnScrollListener(this.scrollListener);
        updateSectionTitle(recyclerView, 0, 0);
    }

    public void hideSectionTitle() {
        this.sectionTitle.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // inflate with this as the root adds the internal layout after any children declared in
        // XML. The title can only be bound once that is done.
        inflate(getContext(), R.layout.internal_index_layout, this);
        this.scrollListener = getListener();
        bindSectionTitle();
    }
}
