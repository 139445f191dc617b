/*
 * Holds viewer-wide switches for undo and copy-paste, both on by default, and the set of share
 * features in force, which starts with every AnnotationFeature value.
 */
package com.pspdfkit.configuration;

import com.pspdfkit.configuration.sharing.AnnotationFeature;

import java.util.EnumSet;
import java.util.Set;

public class PdfConfiguration {
    private boolean undoEnabled = true;
    private boolean copyPasteEnabled = true;
    /**
     * An EnumSet, so the set is modifiable and iterates in the enum's declaration order.
     */
    private final Set<AnnotationFeature> enabledShareFeatures = EnumSet.allOf(AnnotationFeature.class);

    public boolean isUndoEnabled() {
        return undoEnabled;
    }

    public void setUndoEnabled(boolean undoEnabled) {
        this.undoEnabled = undoEnabled;
    }

    public boolean isCopyPasteEnabled() {
        return copyPasteEnabled;
    }

    public void setCopyPasteEnabled(boolean copyPasteEnabled) {
        this.copyPasteEnabled = copyPasteEnabled;
    }

    /** The share features in force; change the returned set to change them. */
    public Set<AnnotationFeature> getEnabledShareFeatures() {
        return enabledShareFeatures;
    }
}
