package com.altarel.call.blacklist.callblockerfree.callerid.customViews;

/**
 * Declares two callbacks, hide and show, that take no arguments and return nothing.
 */
public interface VisibilityListener {
    void hide();

    void show();
}
