/*
 * Annotation of type FILE that keeps a reference to the file it was created with.
 */
package com.pspdfkit.annotations;

import java.io.File;

public class FileAnnotation extends Annotation {
    private final File file;

    public FileAnnotation(File file) {
        super(AnnotationType.FILE);
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
