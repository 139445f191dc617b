/*
 * Pairs one selected annotation with the actions a toolbar can offer for it: delete, edit
 * contents, pick a colour, and enter audio playback or recording. Every action goes back through
 * the owning PdfFragment, which changes the document, notifies listeners and ends the mode. The
 * display checks read the annotation's type and the fragment's AnnotationConfiguration.
 */
package com.pspdfkit.ui.editing.mode;

import android.app.AlertDialog;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationManager;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.SoundAnnotation;
import com.pspdfkit.annotations.properties.AnnotationProperty;
import com.pspdfkit.configuration.AnnotationConfiguration;
import com.pspdfkit.internal.NoteEditor;
import com.pspdfkit.ui.PdfFragment;

/** The fragment's editing mode for one selected annotation. */
public class AnnotationEditingMode {
    /**
     * Indexed by the position picked from the pspdf__inspector_colors array, so that array must
     * list at most four entries, in the same order.
     */
    private static final int[] INSPECTOR_COLORS = {0xFFE53935, 0xFF43A047, 0xFF1E88E5, 0xFFFDD835};

    private final PdfFragment fragment;
    private final Annotation annotation;
    /**
     * The last inspector dialog, kept so a second toggle can dismiss it while it is showing.
     */
    private AlertDialog inspector;

    public AnnotationEditingMode(PdfFragment fragment, Annotation annotation) {
        this.fragment = fragment;
        this.annotation = annotation;
    }

    public PdfFragment getFragment() {
        return fragment;
    }

    public AnnotationManager getAnnotationManager() {
        return fragment;
    }

    public AnnotationConfiguration getConfiguration() {
        return fragment.getAnnotationConfiguration();
    }

    public Annotation getCurrentlySelectedAnnotation() {
        return annotation;
    }

    public void exitActiveMode() {
        fragment.exitCurrentlyActiveMode();
    }

    public void deleteCurrentlySelectedAnnotation() {
        // Removal goes through the fragment so it is recorded for undo. The exit follows, so
        // listeners see the mode end after the annotation is gone.
        fragment.removeAnnotation(annotation);
        exitActiveMode();
    }

    public void showAnnotationEditor(Annotation annotation) {
        NoteEditor.create(fragment, annotation).show();
    }

    /** Shows or hides the property inspector, which sets the annotation's colour. */
    public void toggleAnnotationInspector() {
        if (inspector != null && inspector.isShowing()) {
            inspector.dismiss();
            return;
        }
        inspector = new AlertDialog.Builder(fragment.getContext())
                .setItems(R.array.pspdf__inspector_colors, (dialog, which) -> {
                    // The colour change only notifies listeners; it is not recorded for undo.
                    annotation.setColor(INSPECTOR_COLORS[which]);
                    fragment.notifyAnnotationUpdated(annotation);
                })
                .show();
    }

    public boolean shouldDisplayPicker() {
        return getConfiguration().isAnnotationPropertySupported(annotation.getType(), AnnotationProperty.COLOR);
    }

    public boolean shouldDisplayPlayAudioButton() {
        // For a sound annotation exactly one of the two audio checks is true: play once audio
        // exists, record while it is missing.
        return annotation.getType() == AnnotationType.SOUND && ((SoundAnnotation) annotation).hasAudio();
    }

    public boolean shouldDisplayRecordAudioButton() {
        return annotation.getType() == AnnotationType.SOUND && !((SoundAnnotation) annotation).hasAudio();
    }

    public void enterAudioPlaybackMode() {
        // The cast requires the selected annotation to be a SoundAnnotation; entering audio mode
        // also ends this editing mode.
        fragment.enterAudioMode((SoundAnnotation) annotation, false);
    }

    public void enterAudioRecordingMode() {
        fragment.enterAudioMode((SoundAnnotation) annotation, true);
    }
}
