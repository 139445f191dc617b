/*
 * Three editing flags shared through ManagerRegistry: editing is on by default, while restricted
 * editing and free-text notes are off by default.
 */
package com.pspdfkit.internal;

import com.pspdfkit.configuration.PdfConfiguration;

/** Process-wide editing settings; readers that need several flags at once hold this object's lock. */
public class SharingSettings {
    private boolean editingEnabled = true;
    private boolean restrictedEditingEnabled;
    private boolean freeTextNoteEnabled;

    /**
     * Each accessor is synchronized on this instance, so a setter cannot run inside a caller's
     * synchronized block on the same object.
     */
    public synchronized boolean isEditingEnabled() {
        return editingEnabled;
    }

    public synchronized void setEditingEnabled(boolean editingEnabled) {
        this.editingEnabled = editingEnabled;
    }

    public synchronized boolean isRestrictedEditingEnabled() {
        return restrictedEditingEnabled;
    }

    public synchronized void setRestrictedEditingEnabled(boolean restrictedEditingEnabled) {
        this.restrictedEditingEnabled = restrictedEditingEnabled;
    }

    public synchronized boolean isFreeTextNoteEnabled(PdfConfiguration configuration) {
        return freeTextNoteEnabled;
    }

    public synchronized void setFreeTextNoteEnabled(boolean freeTextNoteEnabled) {
        this.freeTextNoteEnabled = freeTextNoteEnabled;
    }
}
