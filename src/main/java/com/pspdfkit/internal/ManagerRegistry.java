/*
 * Holds one process-wide SharingSettings and one ClipboardPolicy, built when the class is first
 * loaded, so every caller reads and changes the same instances.
 */
package com.pspdfkit.internal;

public class ManagerRegistry {
    private static final SharingSettings sharingSettings = new SharingSettings();
    private static final ClipboardPolicy clipboardPolicy = new ClipboardPolicy();

    public static SharingSettings getSharingSettings() {
        return sharingSettings;
    }

    public static ClipboardPolicy getClipboardPolicy() {
        return clipboardPolicy;
    }
}
