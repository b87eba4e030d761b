/*
 * Adds no behavior to TextView; its three pass-through constructors let it be built in code or
 * inflated from XML, with or without a default style.
 */
package com.pelvinia.shgqfsupply.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView used for the comment text in comment_item.
 */
public class LineTextView extends TextView {

    public LineTextView(Context context) {
        super(context);
    }

    public LineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
