// Stand-in for the viewer fragment: page rendering, touch handling and audio devices are not rebuilt.
// It holds the document, configurations, undo history and paste manager that the toolbar reads, and
// an annotation is selected by a call to setSelectedAnnotation instead of a tap.
package com.pspdfkit.ui;

import android.content.Context;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationManager;
import com.pspdfkit.annotations.SoundAnnotation;
import com.pspdfkit.configuration.AnnotationConfiguration;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.internal.PasteManager;
import com.pspdfkit.ui.editing.controller.AnnotationEditingController.EditingModeListener;
import com.pspdfkit.ui.editing.mode.AnnotationEditingMode;
import com.pspdfkit.undo.UndoManager;

import java.util.ArrayList;
import java.util.List;

public class PdfFragment implements AnnotationManager {
    private final Context context;
    private final PdfDocument document;
    private final PdfConfiguration configuration;
    private final AnnotationConfiguration annotationConfiguration;
    /**
     * Field initializers run before the constructor body, so these helpers receive this fragment
     * before the document and configurations are assigned. PasteManager only stores the reference.
     */
    private final UndoManager undoManager = new UndoManager(this);
    private final PasteManager pasteManager = new PasteManager(this);
    private final List<AnnotationListener> annotationListeners = new ArrayList<>();
    private final List<EditingModeListener> modeListeners = new ArrayList<>();
    /**
     * Null while no annotation is selected; setSelectedAnnotation replaces it and
     * exitCurrentlyActiveMode clears it.
     */
    private AnnotationEditingMode editingMode;
    /**
     * The annotation and flag from the latest enterAudioMode call; nothing in this class clears
     * them.
     */
    private SoundAnnotation audioModeAnnotation;
    private boolean recordingAudio;

    public PdfFragment(Context context, PdfDocument document, PdfConfiguration configuration, AnnotationConfiguration annotationConfiguration) {
        this.context = context;
        this.document = document;
        this.configuration = configuration;
        this.annotationConfiguration = annotationConfiguration;
    }

    public Context getContext() {
        return context;
    }

    public PdfDocument getDocument() {
        return document;
    }

    public PdfConfiguration getConfiguration() {
        return configuration;
    }

    public AnnotationConfiguration getAnnotationConfiguration() {
        return annotationConfiguration;
    }

    public UndoManager getUndoManager() {
        return undoManager;
    }

    /** The internal view of this fragment: it carries the paste manager. */
    public PdfFragment getInternal() {
        return this;
    }

    public PasteManager getPasteManager() {
        return pasteManager;
    }

    /** Selects the annotation: enters the editing mode, or changes it when one is active. */
    public void setSelectedAnnotation(Annotation annotation) {
        // The first selection fires enter and later ones fire change. A new mode object is made on
        // every call, even for the same annotation, and the old one is replaced without an exit
        // event.
        boolean change = editingMode != null;
        editingMode = new AnnotationEditingMode(this, annotation);
        // Listeners are iterated over a copy, so a listener may add or remove listeners from
        // inside its callback without a ConcurrentModificationException.
        for (EditingModeListener listener : new ArrayList<>(modeListeners)) {
            if (change) {
                listener.onChangeAnnotationEditingMode(editingMode);
            } else {
                listener.onEnterAnnotationEditingMode(editingMode);
            }
        }
    }

    public void exitCurrentlyActiveMode() {
        AnnotationEditingMode mode = editingMode;
        if (mode == null) {
            return;
        }
        // The field is cleared before notifying. A listener that calls back into this method
        // therefore returns at once, and a listener that selects another annotation gets an enter
        // event rather than a change.
        editingMode = null;
        for (EditingModeListener listener : new ArrayList<>(modeListeners)) {
            listener.onExitAnnotationEditingMode(mode);
        }
    }

    /** Ends the editing mode and enters audio playback or recording, which this stand-in only records. */
    public void enterAudioMode(SoundAnnotation annotation, boolean recording) {
        // Exiting first means editing-mode listeners see the exit before the audio state is
        // stored.
        exitCurrentlyActiveMode();
        audioModeAnnotation = annotation;
        recordingAudio = recording;
    }

    public SoundAnnotation getAudioModeAnnotation() {
        return audioModeAnnotation;
    }

    public boolean isRecordingAudio() {
        return recordingAudio;
    }

    public void addAnnotation(Annotation annotation) {
        // The change is applied and listeners are notified before it is handed to the undo
        // manager.
        applyAnnotationChange(annotation, true);
        undoManager.record(annotation, true);
    }

    public void removeAnnotation(Annotation annotation) {
        applyAnnotationChange(annotation, false);
        undoManager.record(annotation, false);
    }

    /** Adds or removes the annotation without recording it; the undo manager calls this. */
    public void applyAnnotationChange(Annotation annotation, boolean add) {
        if (add) {
            // The document's list is changed in place, so it must be modifiable.
            document.getAnnotations().add(annotation);
        } else {
            // Annotation does not override equals, so remove matches by identity; a copy made by
            // Annotation.copy counts as a different element.
            document.getAnnotations().remove(annotation);
        }
        // Listeners run after the list changes, so they see the document already updated.
        for (AnnotationListener listener : new ArrayList<>(annotationListeners)) {
            if (add) {
                listener.onAnnotationCreated(annotation);
            } else {
                listener.onAnnotationRemoved(annotation);
            }
        }
    }

    /**
     * Only listeners are called; the document list and undo history are untouched, so callers
     * change the annotation first and then call this.
     */
    public void notifyAnnotationUpdated(Annotation annotation) {
        for (AnnotationListener listener : new ArrayList<>(annotationListeners)) {
            listener.onAnnotationUpdated(annotation);
        }
    }

    @Override
    public void addOnAnnotationUpdatedListener(AnnotationListener listener) {
        // Duplicates are not filtered: a listener added twice is called twice per event, and
        // remove takes out one occurrence.
        annotationListeners.add(listener);
    }

    @Override
    public void removeOnAnnotationUpdatedListener(AnnotationListener listener) {
        annotationListeners.remove(listener);
    }

    @Override
    public void addOnAnnotationEditingModeChangeListener(EditingModeListener listener) {
        // Same list rules as the annotation listeners: duplicates are kept and remove takes out
        // one occurrence.
        modeListeners.add(listener);
    }

    @Override
    public void removeOnAnnotationEditingModeChangeListener(EditingModeListener listener) {
        modeListeners.remove(listener);
    }
}
