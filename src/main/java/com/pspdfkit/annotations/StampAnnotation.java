/*
 * Annotation of type STAMP holding an optional bitmap, which hasBitmap reports as present or not.
 */
package com.pspdfkit.annotations;

import android.graphics.Bitmap;

public class StampAnnotation extends Annotation {
    private final Bitmap bitmap;

    public StampAnnotation(Bitmap bitmap) {
        super(AnnotationType.STAMP);
        this.bitmap = bitmap;
    }

    public boolean hasBitmap() {
        return bitmap != null;
    }
}
