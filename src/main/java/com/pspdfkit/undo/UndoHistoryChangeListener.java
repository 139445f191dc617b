/*
 * Callback that UndoManager invokes with itself after each record, undo or redo.
 */
package com.pspdfkit.undo;

import androidx.annotation.NonNull;

public interface UndoHistoryChangeListener {
    void onUndoHistoryChange(@NonNull UndoManager undoManager);
}
