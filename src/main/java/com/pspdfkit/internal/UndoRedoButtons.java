/*
 * Builds a two-layer drawable from the undo and redo icon resources. Each icon is mutated so alpha
 * changes made here do not reach other users of the same resource. Each layer's alpha is then set
 * from its flag: 255 when enabled, 80 when not.
 */
package com.pspdfkit.internal;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/** The undo and redo icons side by side, each dimmed while disabled. */
public class UndoRedoButtons extends LayerDrawable {
    public UndoRedoButtons(Context context, boolean canUndo, boolean canRedo, int undoIconRes, int redoIconRes) {
        super(new Drawable[] {context.getDrawable(undoIconRes).mutate(), context.getDrawable(redoIconRes).mutate()});
        // The undo icon's width sets both insets, so both icons are taken as equally wide. With a
        // width of 24, bounds are 48 wide, undo fills 0 to 24 and redo fills 24 to 48.
        int width = getDrawable(0).getIntrinsicWidth();
        setLayerInset(0, 0, 0, width, 0);
        setLayerInset(1, width, 0, 0, 0);
        setUndoEnabled(canUndo);
        setRedoEnabled(canRedo);
    }

    public void setUndoEnabled(boolean enabled) {
        getDrawable(0).setAlpha(enabled ? 255 : 80);
    }

    public void setRedoEnabled(boolean enabled) {
        getDrawable(1).setAlpha(enabled ? 255 : 80);
    }
}
