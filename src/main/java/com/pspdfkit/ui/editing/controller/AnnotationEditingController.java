/*
 * Declares the callbacks for an editing mode's lifecycle: PdfFragment calls enter for the first
 * selection, change for each later one, and exit when the mode ends.
 */
package com.pspdfkit.ui.editing.controller;

import androidx.annotation.NonNull;

import com.pspdfkit.ui.editing.mode.AnnotationEditingMode;

public interface AnnotationEditingController {
    interface EditingModeListener {
        void onEnterAnnotationEditingMode(@NonNull AnnotationEditingMode editingMode);

        void onChangeAnnotationEditingMode(@NonNull AnnotationEditingMode editingMode);

        void onExitAnnotationEditingMode(@NonNull AnnotationEditingMode editingMode);
    }
}
