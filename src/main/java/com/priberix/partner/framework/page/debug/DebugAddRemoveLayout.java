package com.priberix.partner.framework.page.debug;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Test area of the debug page in which rows are added and removed; the page binds it by tag.
 */
public class DebugAddRemoveLayout extends LinearLayout {

    public DebugAddRemoveLayout(Context context) {
        super(context);
    }

    /**
     * This constructor lets the layout be inflated from XML.
     */
    public DebugAddRemoveLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
