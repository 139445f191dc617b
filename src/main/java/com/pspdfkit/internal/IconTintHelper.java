/*
 * Builds an oval colour swatch whose size is given in density-independent units.
 */
package com.pspdfkit.internal;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class IconTintHelper {
    /** A round swatch filled with fillColor and outlined in outlineColor. */
    public static Drawable createPickerIcon(Context context, int outlineColor, int fillColor) {
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable icon = new GradientDrawable();
        icon.setShape(GradientDrawable.OVAL);
        // 32 dp per side, truncated to whole pixels. At density 1.5 the swatch is 48 px, and the 3
        // dp stroke becomes 4 px because 4.5 is truncated.
        icon.setSize((int) (32 * density), (int) (32 * density));
        icon.setColor(fillColor);
        icon.setStroke((int) (3 * density), outlineColor);
        return icon;
    }
}
