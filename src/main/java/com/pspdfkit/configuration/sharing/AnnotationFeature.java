/*
 * Share features that PdfConfiguration enables per kind of content.
 */
package com.pspdfkit.configuration.sharing;

public enum AnnotationFeature { FREE_TEXT_ANNOTATION_SHARING, NOTE_ANNOTATION_SHARING, EMBEDDED_FILE_SHARING, IMAGE_SHARING, SOUND_SHARING }
