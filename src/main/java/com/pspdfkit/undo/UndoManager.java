/*
 * Keeps two LIFO stacks of annotation additions and removals for a PdfFragment. record only logs a
 * change the fragment has already made. undo and redo ask the fragment to apply or reverse the
 * change and move the entry between the stacks. Every change to either stack ends by notifying
 * listeners, so UI state such as button enablement can be re-read through canUndo and canRedo.
 */
package com.pspdfkit.undo;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.ui.PdfFragment;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/** The fragment's history of the annotations added to and removed from its document. */
public class UndoManager {
    /**
     * added is true when the recorded change added the annotation and false when it removed it.
     */
    private record Edit(Annotation annotation, boolean added) {}

    private final PdfFragment fragment;
    private final Deque<Edit> undoStack = new ArrayDeque<>();
    private final Deque<Edit> redoStack = new ArrayDeque<>();
    private final List<UndoHistoryChangeListener> listeners = new ArrayList<>();

    public UndoManager(PdfFragment fragment) {
        this.fragment = fragment;
    }

    /** Records a change already made; it clears what could be redone. */
    public void record(Annotation annotation, boolean added) {
        undoStack.push(new Edit(annotation, added));
        // A new change makes the undone entries unreachable, so redo is no longer possible after
        // any record.
        redoStack.clear();
        notifyListeners();
    }

    public boolean canUndo() {
        return !undoStack.isEmpty();
    }

    public boolean canRedo() {
        return !redoStack.isEmpty();
    }

    public void undo() {
        // pop throws NoSuchElementException on an empty stack, so callers must check canUndo
        // first; redo likewise needs canRedo.
        Edit edit = undoStack.pop();
        // Undo applies the opposite change: an added annotation is removed and a removed one is
        // added back.
        fragment.applyAnnotationChange(edit.annotation, !edit.added);
        redoStack.push(edit);
        notifyListeners();
    }

    public void redo() {
        Edit edit = redoStack.pop();
        // Redo reapplies the change as originally recorded, then returns the entry to the undo
        // stack.
        fragment.applyAnnotationChange(edit.annotation, edit.added);
        undoStack.push(edit);
        notifyListeners();
    }

    public void addOnUndoHistoryChangeListener(UndoHistoryChangeListener listener) {
        listeners.add(listener);
    }

    public void removeOnUndoHistoryChangeListener(UndoHistoryChangeListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        // Iterating a copy lets a listener add or remove listeners from inside its callback
        // without a ConcurrentModificationException.
        for (UndoHistoryChangeListener listener : new ArrayList<>(listeners)) {
            listener.onUndoHistoryChange(this);
        }
    }
}
