/*
 * Subclasses AppCompatTextView without changing any behaviour. The three constructors let layouts
 * inflate it with or without attributes and a default style.
 */
package com.jalretor.india.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The TextView the layouts use for titles and the no-internet bar. No custom font is shipped, so
 * it draws with the default typeface.
 */
public class FontTextView extends AppCompatTextView {

    public FontTextView(Context context) {
        super(context);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
