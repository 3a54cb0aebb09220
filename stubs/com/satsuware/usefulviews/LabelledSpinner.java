// Stand-in for the LabelledSpinner view of the "usefulviews" library, which no package registry
// serves: only the type, as AddKidDetails declares a field of it and calls nothing on it.
package com.satsuware.usefulviews;

import android.content.Context;
import android.widget.LinearLayout;

public class LabelledSpinner extends LinearLayout {
    /**
     * This stub has only this constructor, unlike the library's view, so a layout cannot inflate
     * it.
     */
    public LabelledSpinner(Context context) {
        super(context);
    }
}
