/*
 * Wraps cut and duplicate as RxJava Completables that act on the fragment's document, and
 * remembers the last cut annotation.
 */
package com.pspdfkit.internal;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.ui.PdfFragment;

import io.reactivex.Completable;

public class PasteManager {
    private final PdfFragment fragment;
    private Annotation clipboardContent;

    public PasteManager(PdfFragment fragment) {
        this.fragment = fragment;
    }

    /** Keeps the annotation on the clipboard and removes it from the document, undoably. */
    public Completable cut(Annotation annotation) {
        // fromAction is lazy: nothing happens until a subscription, and each subscription runs the
        // action again.
        return Completable.fromAction(() -> {
            // The clipboard keeps the original object, not a copy, and it is set before the
            // removal runs.
            clipboardContent = annotation;
            fragment.removeAnnotation(annotation);
        });
    }

    /** Adds a copy of the annotation to the document, undoably. */
    public Completable duplicate(Annotation annotation) {
        return Completable.fromAction(() -> fragment.addAnnotation(annotation.copy()));
    }

    public Annotation getClipboardContent() {
        return clipboardContent;
    }
}
