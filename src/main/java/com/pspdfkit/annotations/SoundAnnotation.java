/*
 * Annotation of type SOUND whose audio bytes may be absent; hasAudio is what decides between
 * playback and recording.
 */
package com.pspdfkit.annotations;

public class SoundAnnotation extends Annotation {
    private final byte[] audio;

    /** @param audio the recorded audio, or null when none is recorded yet */
    public SoundAnnotation(byte[] audio) {
        super(AnnotationType.SOUND);
        this.audio = audio;
    }

    public boolean hasAudio() {
        return audio != null;
    }
}
