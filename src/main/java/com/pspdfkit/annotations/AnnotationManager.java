/*
 * Declares the two listener registries an annotation host offers. One is for annotations being
 * created, updated, removed or reordered on a page. The other is for the editing mode's enter,
 * change and exit events, whose callbacks are declared in AnnotationEditingController.
 */
package com.pspdfkit.annotations;

import com.pspdfkit.ui.editing.controller.AnnotationEditingController;

import java.util.List;

public interface AnnotationManager {
    interface AnnotationListener {
        void onAnnotationCreated(Annotation annotation);

        void onAnnotationUpdated(Annotation annotation);

        void onAnnotationRemoved(Annotation annotation);

        void onAnnotationZOrderChanged(int pageIndex, List<Annotation> oldOrder, List<Annotation> newOrder);
    }

    void addOnAnnotationUpdatedListener(AnnotationListener listener);

    void removeOnAnnotationUpdatedListener(AnnotationListener listener);

    void addOnAnnotationEditingModeChangeListener(AnnotationEditingController.EditingModeListener listener);

    void removeOnAnnotationEditingModeChangeListener(AnnotationEditingController.EditingModeListener listener);
}
