/*
 * Holds a document's annotations and permissions, keeping the passed list and set themselves
 * rather than copies. PdfFragment adds to and removes from that list in place, so it must be
 * modifiable.
 */
package com.pspdfkit.document;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.permission.DocumentPermission;

import java.util.List;
import java.util.Set;

public class PdfDocument {
    private final List<Annotation> annotations;
    private final Set<DocumentPermission> permissions;

    public PdfDocument(List<Annotation> annotations, Set<DocumentPermission> permissions) {
        this.annotations = annotations;
        this.permissions = permissions;
    }

    public List<Annotation> getAnnotations() {
        return annotations;
    }

    public Set<DocumentPermission> getPermissions() {
        return permissions;
    }
}
