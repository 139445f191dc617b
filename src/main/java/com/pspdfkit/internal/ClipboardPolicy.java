/*
 * Filters annotations by type: canCopy passes those whose type is in the copyable set, which
 * starts with every type.
 */
package com.pspdfkit.internal;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;

import java.util.EnumSet;
import java.util.Set;

/** Which annotation types the clipboard takes. */
public class ClipboardPolicy {
    private Set<AnnotationType> copyableTypes = EnumSet.allOf(AnnotationType.class);

    public boolean canCopy(Annotation annotation) {
        return copyableTypes.contains(annotation.getType());
    }

    public void setCopyableTypes(Set<AnnotationType> copyableTypes) {
        // Stores the given set itself, so later changes to that set take effect here.
        this.copyableTypes = copyableTypes;
    }
}
