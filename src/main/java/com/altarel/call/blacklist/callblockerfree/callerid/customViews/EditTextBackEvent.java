/*
 * An EditText that reports the Back key to one registered listener, together with the current
 * text, before the soft keyboard handles the key.
 */
package com.altarel.call.blacklist.callblockerfree.callerid.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class EditTextBackEvent extends EditText {
    /**
     * Holds a single listener, and each set call replaces the previous one. A null listener turns
     * reporting off.
     */
    private OnImeBackListener listener;

    public EditTextBackEvent(Context context) {
        super(context);
    }

    public EditTextBackEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextBackEvent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only the key release fires the listener, so one Back press reports once. The event then goes
     * through dispatchKeyEvent, whose result is returned, so the listener never consumes the key.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (listener != null) {
                listener.onImeBack(this, this.getText().toString());
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public void setOnEditTextImeBackListener(OnImeBackListener listener) {
        this.listener = listener;
    }

    public interface OnImeBackListener {
        public void onImeBack(EditTextBackEvent ctrl, String text);
    }
}
