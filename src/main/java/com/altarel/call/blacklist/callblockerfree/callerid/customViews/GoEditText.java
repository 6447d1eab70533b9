/*
 * An AppCompatEditText that tells registered listeners to hide when text is cut and to show when
 * text is pasted from the context menu. Copy calls an empty hook.
 */
package com.altarel.call.blacklist.callblockerfree.callerid.customViews;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import java.util.ArrayList;

public class GoEditText extends AppCompatEditText {

    /**
     * Listeners are kept in the order they were added. Duplicates are not filtered, so a listener
     * added twice is notified twice.
     */
    ArrayList<VisibilityListener> listeners = new ArrayList<VisibilityListener>();

    public GoEditText(Context context) {
        super(context);
    }

    public GoEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GoEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void notifyCut() {
        for (VisibilityListener listener : listeners) {
            listener.hide();
        }
    }

    public void addListener(VisibilityListener listener) {
        try {
            listeners.add(listener);
        }catch (NullPointerException n){
            n.printStackTrace();
        }

    }

    /**
     * Hook for the copy action. It is empty, so copying notifies no one.
     */
    public void onCopy() {
    }

    public void notifyPaste() {
        for (VisibilityListener listener : listeners) {
            listener.show();
        }
    }

    /**
     * super performs the cut or paste first, so the listeners run after the text has changed. Its
     * result is returned unchanged, and menu ids other than cut, paste and copy cause no
     * notification.
     */
    @Override
    public boolean onTextContextMenuItem(int id) {
        boolean consumed = super.onTextContextMenuItem(id);
        switch (id) {
            case android.R.id.cut:

                notifyCut();
                break;
            case android.R.id.paste:

                notifyPaste();
                break;

            case android.R.id.copy:
                onCopy();
                break;
        }
        return consumed;
    }
}
