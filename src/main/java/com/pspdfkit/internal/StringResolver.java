/*
 * Looks up a string resource through the given context.
 */
package com.pspdfkit.internal;

import android.content.Context;

public class StringResolver {
    public static String getString(Context context, int resId, Object unused) {
        return context.getString(resId);
    }
}
