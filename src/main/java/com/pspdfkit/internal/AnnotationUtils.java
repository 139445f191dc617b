/*
 * Small helpers that read an annotation's colour and decide whether it can take an attached note.
 */
package com.pspdfkit.internal;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;

public class AnnotationUtils {
    public static int getColor(Annotation annotation) {
        return annotation.getColor();
    }

    /** A note is the note itself, and a free text's text is its contents: neither takes a note. */
    public static boolean supportsNote(Annotation annotation) {
        // Every other type, such as STAMP, FILE or SOUND, returns true.
        return annotation.getType() != AnnotationType.NOTE && annotation.getType() != AnnotationType.FREETEXT;
    }
}
