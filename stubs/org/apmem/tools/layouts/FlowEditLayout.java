// Stand-in for FlowEditLayout (not in the served org.apmem.tools:layouts 1.10 aar): the flow layout the app's tag
// editors extend; it lays out its children like the served FlowLayout.
package org.apmem.tools.layouts;

import android.content.Context;
import android.util.AttributeSet;

public class FlowEditLayout extends FlowLayout {

    public FlowEditLayout(Context context) {
        super(context);
    }

    public FlowEditLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public FlowEditLayout(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }
}
