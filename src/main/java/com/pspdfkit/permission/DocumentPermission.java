/*
 * Document permissions that a PdfDocument can hold.
 */
package com.pspdfkit.permission;

public enum DocumentPermission { EXTRACT }
