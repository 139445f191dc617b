/*
 * Prefills a single text field, whose id is android.R.id.edit, from the annotation. On OK it
 * passes the update to annotation listeners through the fragment. No undo step is recorded. The
 * constructor is private, so callers go through create.
 */
package com.pspdfkit.internal;

import android.app.AlertDialog;
import android.widget.EditText;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.ui.PdfFragment;

/** A dialog editing an annotation's contents; OK writes them back. */
public class NoteEditor extends AlertDialog {
    private NoteEditor(PdfFragment fragment, Annotation annotation) {
        super(fragment.getContext());
        EditText text = new EditText(getContext());
        text.setId(android.R.id.edit);
        text.setText(annotation.getContents());
        setView(text);
        // The text is read when OK is clicked, so whatever the field holds at that moment is
        // saved.
        setButton(BUTTON_POSITIVE, getContext().getString(android.R.string.ok), (dialog, which) -> {
            annotation.setContents(text.getText().toString());
            fragment.notifyAnnotationUpdated(annotation);
        });
    }

    public static NoteEditor create(PdfFragment fragment, Annotation annotation) {
        return new NoteEditor(fragment, annotation);
    }
}
