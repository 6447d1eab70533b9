/*
 * A TextView that can take a typeface loaded from the app's assets under "fonts/". The font comes
 * from the customFont XML attribute when the view is inflated, or from a later setFont call.
 */
package com.altarel.call.blacklist.callblockerfree.callerid.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.altarel.call.blacklist.callblockerfree.callerid.R;

public class CustomTextView extends TextView {

    public CustomTextView(Context context) {
        super(context);
        initAttributes(null);
    }

    public CustomTextView(Context context, AttributeSet attr) {
        super(context, attr);
        initAttributes(attr);
    }

    public CustomTextView(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
        initAttributes(attr);
    }

    /**
     * With null attrs, as from the code-only constructor, the default typeface is kept. The
     * TypedArray is recycled after reading, as Android requires.
     */
    private void initAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.CustomTextView);
            // index of the font attribute
            String font = arr.getString(R.styleable.CustomTextView_customFont);
            if (font != null) {
                // An attribute value of "Roboto.ttf" loads the asset "fonts/Roboto.ttf".
                // createFromAsset throws a RuntimeException if that asset does not exist.
                Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + font);
                setTypeface(tf);
            }
            arr.recycle();
        }
    }

    /**
     * Builds a new Typeface from assets on each call, with no caching. A font name that is not
     * found throws the same way as during inflation.
     */
    public void setFont(String font) {
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + font);
        setTypeface(tf);


    }


}
