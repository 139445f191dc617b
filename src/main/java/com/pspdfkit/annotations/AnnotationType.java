/*
 * Lists the annotation kinds that the toolbar and helpers branch on.
 */
package com.pspdfkit.annotations;

public enum AnnotationType { NOTE, FREETEXT, STAMP, FILE, SOUND }
