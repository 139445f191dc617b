/*
 * A sound annotation counts as shareable only when it carries recorded audio.
 */
package com.pspdfkit.document.sharing;

import com.pspdfkit.annotations.SoundAnnotation;

public class SharingUtils {
    public static boolean canShareSoundAnnotation(SoundAnnotation annotation) {
        return annotation.hasAudio();
    }
}
