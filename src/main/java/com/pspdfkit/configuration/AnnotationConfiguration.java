/*
 * Keeps undo and redo switches and a record of which annotation properties are switched off for
 * which annotation types. Properties are supported by default; only pairs explicitly marked
 * unsupported are stored, and marking one supported again just removes its pair.
 */
package com.pspdfkit.configuration;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.properties.AnnotationProperty;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AnnotationConfiguration {
    private boolean undoEnabled = true;
    private boolean redoEnabled = true;
    /**
     * Keys are two-element lists of type then property. List equality compares elements, so a
     * freshly built List.of(type, property) finds a stored key, and adding the same pair twice
     * keeps one entry.
     */
    private final Set<List<Enum<?>>> unsupportedProperties = new HashSet<>();

    public boolean isUndoEnabled() {
        return undoEnabled;
    }

    public void setUndoEnabled(boolean undoEnabled) {
        this.undoEnabled = undoEnabled;
    }

    public boolean isRedoEnabled() {
        return redoEnabled;
    }

    public void setRedoEnabled(boolean redoEnabled) {
        this.redoEnabled = redoEnabled;
    }

    public boolean isAnnotationPropertySupported(AnnotationType type, AnnotationProperty property) {
        return !unsupportedProperties.contains(List.of(type, property));
    }

    public void setAnnotationPropertySupported(AnnotationType type, AnnotationProperty property, boolean supported) {
        if (supported) {
            unsupportedProperties.remove(List.of(type, property));
        } else {
            unsupportedProperties.add(List.of(type, property));
        }
    }
}
