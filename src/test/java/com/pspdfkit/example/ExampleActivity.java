/*
 * Builds a small document with a free-text annotation, a note and a sound, then hosts a
 * PdfFragment and an AnnotationEditToolbar. The toolbar is the content view. The activity listens
 * for annotation editing modes: entering a mode attaches the toolbar, and exiting releases it.
 * Selecting the free-text annotation at the end of onCreate starts the first editing mode, so the
 * toolbar is filled when the activity is ready.
 */
package com.pspdfkit.example;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.annotations.SoundAnnotation;
import com.pspdfkit.configuration.AnnotationConfiguration;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.permission.DocumentPermission;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.editing.controller.AnnotationEditingController;
import com.pspdfkit.ui.editing.mode.AnnotationEditingMode;
import com.pspdfkit.ui.toolbar.AnnotationEditToolbar;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/** Shows a document with a few annotations and hosts the editing toolbar for the selected one. */
public class ExampleActivity extends Activity implements AnnotationEditingController.EditingModeListener {
    /**
     * Public so tests can drive the fragment and inspect the toolbar directly.
     */
    public PdfFragment fragment;
    public AnnotationEditToolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Annotation freeText = new Annotation(AnnotationType.FREETEXT);
        freeText.setContents("Hello");
        freeText.setColor(0xFF1E88E5);
        NoteAnnotation note = new NoteAnnotation();
        note.setContents("A note");
        // Non-empty audio data makes this a sound with content, which the play item and sharing
        // rely on.
        SoundAnnotation sound = new SoundAnnotation(new byte[] {1, 2, 3});
        // A mutable copy is needed because List.of is immutable and the fragment adds and removes
        // annotations. EXTRACT is the only permission granted.
        PdfDocument document = new PdfDocument(new ArrayList<>(List.of(freeText, note, sound)),
                EnumSet.of(DocumentPermission.EXTRACT));
        fragment = new PdfFragment(this, document, new PdfConfiguration(), new AnnotationConfiguration());

        toolbar = new AnnotationEditToolbar(this);
        setContentView(toolbar);
        // The listener is registered before the selection below, so the editing-mode callback for
        // that selection reaches this activity.
        fragment.addOnAnnotationEditingModeChangeListener(this);
        fragment.setSelectedAnnotation(freeText);
    }

    @Override
    public void onEnterAnnotationEditingMode(@NonNull AnnotationEditingMode editingMode) {
        toolbar.attachEditingMode(editingMode);
    }

    /**
     * Intentionally empty, because the toolbar follows a change of mode by itself.
     */
    @Override
    public void onChangeAnnotationEditingMode(@NonNull AnnotationEditingMode editingMode) {
        // The toolbar follows a change of mode by itself.
    }

    @Override
    public void onExitAnnotationEditingMode(@NonNull AnnotationEditingMode editingMode) {
        // Detaches the toolbar once no annotation is being edited.
        toolbar.release();
    }
}
