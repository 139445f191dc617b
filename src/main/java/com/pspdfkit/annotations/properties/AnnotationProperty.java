/*
 * Names the per-type properties that AnnotationConfiguration can switch off.
 */
package com.pspdfkit.annotations.properties;

public enum AnnotationProperty { ANNOTATION_NOTE, COLOR }
