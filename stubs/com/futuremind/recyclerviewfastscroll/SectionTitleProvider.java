// Stand-in for the recyclerviewfastscroll library, which no registry here serves: an adapter that
// gives FastScroller the title to show in its bubble for a position.
package com.futuremind.recyclerviewfastscroll;

public interface SectionTitleProvider {

    String getSectionTitle(int position);
}
