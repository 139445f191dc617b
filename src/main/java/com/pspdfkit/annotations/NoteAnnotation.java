/*
 * Annotation fixed to type NOTE, with no state of its own.
 */
package com.pspdfkit.annotations;

public class NoteAnnotation extends Annotation {
    public NoteAnnotation() {
        super(AnnotationType.NOTE);
    }
}
