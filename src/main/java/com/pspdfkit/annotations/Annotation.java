/*
 * Holds one annotation's type and its editable state: the contents text, an int colour, two lock
 * flags, the restricted-mode flag and the comment-thread flag. The type is fixed at construction.
 * Everything else changes through plain setters, and copy gives a field-by-field duplicate of the
 * object.
 */
package com.pspdfkit.annotations;

public class Annotation implements Cloneable {
    private final AnnotationType type;
    private String contents;
    /**
     * Packed int colour, zero until setColor is called.
     */
    private int color;
    private boolean locked;
    private boolean lockedContents;
    private boolean editableInRestrictedMode;
    private boolean instantComments;

    public Annotation(AnnotationType type) {
        this.type = type;
    }

    public AnnotationType getType() {
        return type;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isLockedContents() {
        return lockedContents;
    }

    public void setLockedContents(boolean lockedContents) {
        this.lockedContents = lockedContents;
    }

    public boolean isEditableInRestrictedMode() {
        return editableInRestrictedMode;
    }

    public void setEditableInRestrictedMode(boolean editableInRestrictedMode) {
        this.editableInRestrictedMode = editableInRestrictedMode;
    }

    /** The internal view of this annotation: it carries the collaboration state. */
    public Annotation getInternal() {
        return this;
    }

    /** Whether a comment thread from the collaboration server is attached. */
    public boolean hasInstantComments() {
        return instantComments;
    }

    public void setInstantComments(boolean instantComments) {
        this.instantComments = instantComments;
    }

    /**
     * Object.clone copies every field, subclass fields included, so the copy shares referenced
     * objects such as a file, audio array or bitmap with the original. Because the class declares
     * Cloneable, the catch cannot run.
     */
    public Annotation copy() {
        try {
            return (Annotation) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
