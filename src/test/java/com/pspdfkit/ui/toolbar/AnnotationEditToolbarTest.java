/*
 * Robolectric tests that build ExampleActivity and drive its annotation edit toolbar by clicking
 * items and changing the selection, configuration and shared settings. They check the document,
 * the undo history, the dialogs and the fragment modes. Most assertions compare the
 * space-separated list of visible item names that shown() builds from the toolbar's children.
 * Shared registry settings are captured per instance and restored after each test.
 */
package com.pspdfkit.ui.toolbar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.pspdfkit.R;
import com.pspdfkit.annotations.*;
import com.pspdfkit.annotations.properties.AnnotationProperty;
import com.pspdfkit.configuration.sharing.AnnotationFeature;
import com.pspdfkit.example.ExampleActivity;
import com.pspdfkit.internal.ManagerRegistry;
import com.pspdfkit.internal.NoteEditor;
import com.pspdfkit.internal.SharingSettings;
import com.pspdfkit.permission.DocumentPermission;
import com.pspdfkit.ui.PdfFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * At 1024dp the grouping rule has 19 slots, enough for every item; groupsWhatDoesNotFit narrows
 * this to 320dp.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp")
public class AnnotationEditToolbarTest {
    /**
     * JUnit makes a new instance per test, so each test starts with a freshly built activity and
     * document.
     */
    private final ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
    private final AnnotationEditToolbar toolbar = activity.toolbar;
    private final PdfFragment fragment = activity.fragment;
    /**
     * The assertions expect this list to change size as the fragment adds or removes annotations.
     */
    private final List<Annotation> annotations = fragment.getDocument().getAnnotations();
    private final Annotation freeText = annotations.get(0);
    /**
     * The registry settings outlive a single test, so their starting values are captured here and
     * put back in restoreSettings.
     */
    private final SharingSettings settings = ManagerRegistry.getSharingSettings();
    private final boolean[] foundSettings = {settings.isEditingEnabled(), settings.isRestrictedEditingEnabled(),
            settings.isFreeTextNoteEnabled(null)};

    @After
    public void restoreSettings() {
        settings.setEditingEnabled(foundSettings[0]);
        settings.setRestrictedEditingEnabled(foundSettings[1]);
        settings.setFreeTextNoteEnabled(foundSettings[2]);
        // The clipboard policy is reset to every type rather than restored, which matches the
        // state the tests begin from.
        ManagerRegistry.getClipboardPolicy().setCopyableTypes(EnumSet.allOf(AnnotationType.class));
    }

    private MenuItem item(int id) {
        return toolbar.findItemById(id);
    }

    private void click(int id) {
        // Only finds views already in the toolbar's hierarchy, so items inside a closed submenu
        // must be clicked through their MenuItem.
        toolbar.findViewById(id).performClick();
    }

    /** The names of the shown items, in layout order. */
    private String shown() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View view = toolbar.getChildAt(i);
            // Only direct children are read, so items moved into the overflow submenu are left
            // out, and the close button is skipped.
            if (view instanceof MenuItem && view != toolbar.closeButton && view.getVisibility() == View.VISIBLE) {
                // Strips "pspdf__" and an optional "annotation_": pspdf__annotation_menu_cut
                // becomes menu_cut, pspdf__toolbar_overflow becomes toolbar_overflow, and
                // pspdf__annotation_edit becomes edit.
                names.add(view.getResources().getResourceEntryName(view.getId()).replaceAll("pspdf__(annotation_)?", ""));
            }
        }
        return String.join(" ", names);
    }

    private String select(Annotation annotation) {
        // Changing the selection rebuilds the menu, so the returned names describe the new
        // annotation.
        fragment.setSelectedAnnotation(annotation);
        return shown();
    }

    @Test
    public void createsAndStylesToolbar() {
        assertEquals(R.id.pspdf__annotation_editing_toolbar, toolbar.getId());
        assertEquals(0xFFF5F5F5, toolbar.closeButton.getImageTintList().getDefaultColor());
        ImageView drag = toolbar.findViewById(R.id.pspdf__toolbar_drag_button);
        assertEquals(0xFFF5F5F5, drag.getImageTintList().getDefaultColor());
        int[] activated = {android.R.attr.state_activated};
        // Only the activated state of an item uses this colour, unlike the default tint of the
        // close and drag buttons.
        assertEquals(0xFFFFD54F, item(R.id.pspdf__annotation_menu_share).getImageTintList().getColorForState(activated, 0));
    }

    @Test
    public void attachShowsMenuForAnnotation() {
        // Free text gets no edit item here, since free-text notes are off until a test turns them
        // on.
        assertEquals("menu_cut menu_duplicate menu_undo menu_redo menu_undo_redo property_picker menu_share menu_delete", shown());
    }

    @Test
    public void undoRedoChangesDocument() {
        // Duplicating records a change, which clears the redo stack, so redo is disabled.
        click(R.id.pspdf__annotation_menu_duplicate);
        assertEquals(4, annotations.size());
        assertFalse(item(R.id.pspdf__annotation_menu_redo).isEnabled());
        click(R.id.pspdf__annotation_menu_undo);
        assertEquals(3, annotations.size());
        // Only one change was recorded, so after one undo nothing is left to undo.
        assertFalse(item(R.id.pspdf__annotation_menu_undo).isEnabled());
        click(R.id.pspdf__annotation_menu_redo);
        assertEquals(4, annotations.size());
        // With undo possible, the combined undo_redo item undoes, taking the count from 4 back to
        // 3.
        click(R.id.pspdf__annotation_menu_undo_redo);
        assertEquals(3, annotations.size());
    }

    @Test
    public void editOpensEditorAndPickerToggledInspector() {
        select(annotations.get(1));
        click(R.id.pspdf__annotation_menu_edit);
        NoteEditor editor = (NoteEditor) ShadowDialog.getLatestDialog();
        EditText text = editor.findViewById(android.R.id.edit);
        assertEquals("A note", text.getText().toString());
        text.setText("Changed");
        editor.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs pending main-looper tasks so the positive button's update reaches the annotation
        // before the check.
        ShadowLooper.idleMainLooper();
        assertEquals("Changed", annotations.get(1).getContents());

        // A stamp's note editor has the id annotation_edit, not menu_edit, and each click opens a
        // new NoteEditor.
        select(new StampAnnotation(null));
        click(R.id.pspdf__annotation_edit);
        assertNotSame(editor, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog() instanceof NoteEditor);

        select(freeText);
        click(R.id.pspdf__annotation_property_picker);
        AlertDialog inspector = (AlertDialog) ShadowDialog.getLatestDialog();
        // A second click on the picker closes the open inspector instead of opening another.
        click(R.id.pspdf__annotation_property_picker);
        assertFalse(inspector.isShowing());
        click(R.id.pspdf__annotation_property_picker);
        // Picking the first entry sets this colour on the annotation, and the picker's
        // GradientDrawable icon follows it.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        assertEquals(0xFFE53935, freeText.getColor());
        GradientDrawable icon = (GradientDrawable) item(R.id.pspdf__annotation_property_picker).getDrawable();
        assertEquals(0xFFE53935, icon.getColor().getDefaultColor());
    }

    @Test
    public void shareOpensNoteEditor() {
        click(R.id.pspdf__annotation_menu_share);
        assertTrue(ShadowDialog.getLatestDialog() instanceof NoteEditor);
    }

    @Test
    public void deleteRemovesAnnotation() {
        click(R.id.pspdf__annotation_menu_delete);
        assertFalse(annotations.contains(freeText));
        // Deleting the edited annotation also ends the editing mode.
        assertFalse(toolbar.hasEditingMode());
    }

    @Test
    public void playAndRecordEnterAudioModes() {
        Annotation sound = annotations.get(2);
        // A sound with data gets edit and audio_play in place of the property picker.
        assertEquals("menu_cut menu_duplicate menu_undo menu_redo menu_undo_redo edit menu_audio_play menu_share menu_delete", select(sound));
        // Play enters the fragment's audio mode without recording and leaves annotation editing.
        click(R.id.pspdf__annotation_menu_audio_play);
        assertSame(sound, fragment.getAudioModeAnnotation());
        assertFalse(fragment.isRecordingAudio());
        assertFalse(toolbar.hasEditingMode());

        // A sound without data offers record instead of play, and record starts recording.
        SoundAnnotation silent = new SoundAnnotation(null);
        assertTrue(select(silent).contains("menu_audio_record"));
        assertFalse(shown().contains("menu_audio_play"));
        click(R.id.pspdf__annotation_menu_audio_record);
        assertSame(silent, fragment.getAudioModeAnnotation());
        assertTrue(fragment.isRecordingAudio());
    }

    @Test
    public void duplicateAddsCopyAndCutMovesToClipboard() {
        click(R.id.pspdf__annotation_menu_duplicate);
        // The copy is appended at index 3 as a distinct object with the same contents.
        Annotation copy = annotations.get(3);
        assertNotSame(freeText, copy);
        assertEquals("Hello", copy.getContents());
        click(R.id.pspdf__annotation_menu_cut);
        assertFalse(annotations.contains(freeText));
        // Cut removes the original and places that same instance on the clipboard.
        assertSame(freeText, fragment.getPasteManager().getClipboardContent());
        assertFalse(toolbar.hasEditingMode());
    }

    @Test
    public void closeEndsEditingMode() {
        toolbar.closeButton.performClick();
        assertFalse(toolbar.hasEditingMode());
    }

    @Test
    public void annotationUpdateRefreshesStates() {
        freeText.setLocked(true);
        freeText.setContents("");
        // States are refreshed on notification without a new selection: locked disables delete,
        // and empty contents disables share.
        fragment.notifyAnnotationUpdated(freeText);
        assertFalse(item(R.id.pspdf__annotation_menu_delete).isEnabled());
        assertFalse(item(R.id.pspdf__annotation_menu_share).isEnabled());
    }

    @Test
    public void otherSelectionRebuildsMenu() {
        // A note gets menu_edit where free text has the property picker.
        assertEquals("menu_cut menu_duplicate menu_undo menu_redo menu_undo_redo menu_edit menu_share menu_delete",
                select(annotations.get(1)));
    }

    @Test
    public void releaseDetaches() {
        click(R.id.pspdf__annotation_menu_share);
        // Release dismisses the open share dialog and detaches the toolbar from its editing mode.
        toolbar.release();
        assertFalse(toolbar.hasEditingMode());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        fragment.getPasteManager().duplicate(freeText).subscribe();
        freeText.setLocked(true);
        fragment.notifyAnnotationUpdated(freeText);
        // After release, later changes leave the items as they were: undo stays disabled, and
        // delete stays enabled on a locked annotation.
        assertFalse(item(R.id.pspdf__annotation_menu_undo).isEnabled());
        assertTrue(item(R.id.pspdf__annotation_menu_delete).isEnabled());
    }

    @Test
    @Config(qualifiers = "w320dp")
    public void groupsWhatDoesNotFit() {
        // At 320dp there are 4 slots, so room is 3: the first three after the stay-outside sort
        // are kept in input order, and the overflow item follows.
        assertEquals("menu_undo menu_redo menu_share toolbar_overflow", shown());
        MenuItem duplicate = item(R.id.pspdf__annotation_menu_duplicate);
        assertFalse(duplicate.isShown());
        click(R.id.pspdf__toolbar_overflow);
        assertTrue(duplicate.isShown());
        duplicate.performClick();
        assertEquals(4, annotations.size());
        // Choosing an item from the opened submenu runs it and closes the submenu again.
        assertFalse(duplicate.isShown());
    }

    private final String undoItems = "menu_undo menu_redo menu_undo_redo";
    /**
     * A 1x1 bitmap gives the stamp content, which the share item needs; a stamp with a null bitmap
     * shows no share.
     */
    private final StampAnnotation stamp = new StampAnnotation(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));

    @Test
    public void menuFollowsAnnotationType() {
        assertEquals("menu_cut menu_duplicate " + undoItems + " edit property_picker menu_share menu_delete", select(stamp));
        assertFalse(select(new StampAnnotation(null)).contains("share"));
        // A file annotation has no undo items and no delete.
        assertEquals("menu_cut menu_duplicate edit property_picker menu_share", select(new FileAnnotation(new File("a.pdf"))));
        settings.setFreeTextNoteEnabled(true);
        assertTrue(select(freeText).contains("edit"));
    }

    @Test
    public void menuFollowsConfiguration() {
        fragment.getAnnotationConfiguration().setRedoEnabled(false);
        // Turning redo off removes only menu_redo; the combined undo_redo item stays.
        assertEquals("menu_cut menu_duplicate menu_undo menu_undo_redo property_picker menu_share menu_delete", select(freeText));
        fragment.getAnnotationConfiguration().setUndoEnabled(false);
        fragment.getConfiguration().setCopyPasteEnabled(false);
        fragment.getConfiguration().getEnabledShareFeatures().remove(AnnotationFeature.FREE_TEXT_ANNOTATION_SHARING);
        fragment.getAnnotationConfiguration().setAnnotationPropertySupported(AnnotationType.FREETEXT, AnnotationProperty.COLOR, false);
        // With undo, copy-paste, free-text sharing and colour support all off, delete is the only
        // item left.
        assertEquals("menu_delete", select(freeText));
        fragment.getAnnotationConfiguration().setAnnotationPropertySupported(AnnotationType.STAMP, AnnotationProperty.ANNOTATION_NOTE, false);
        assertFalse(select(stamp).contains("edit"));
    }

    @Test
    public void instantCommentsLeaveOnlyComments() {
        Annotation note = annotations.get(1);
        note.setInstantComments(true);
        // With instant comments on, only the undo items and menu_edit remain, and menu_edit is
        // labelled Comments.
        assertEquals(undoItems + " menu_edit", select(note));
        assertEquals("Comments", item(R.id.pspdf__annotation_menu_edit).getContentDescription());
    }

    @Test
    public void restrictedShareOnlyGivesDeleteAlone() {
        settings.setEditingEnabled(false);
        settings.setRestrictedEditingEnabled(true);
        // With editing off and restricted editing on, an annotation not marked editable in
        // restricted mode still has the full menu.
        assertTrue(select(freeText).contains("menu_cut"));
        freeText.setEditableInRestrictedMode(true);
        // Once marked editable in restricted mode, it keeps only delete.
        assertEquals("menu_delete", select(freeText));
    }

    @Test
    public void clipboardPolicyAndLocksLimitItems() {
        ManagerRegistry.getClipboardPolicy().setCopyableTypes(EnumSet.of(AnnotationType.NOTE));
        // Cut depends on the clipboard policy listing the annotation's type.
        assertFalse(select(freeText).contains("menu_cut"));
        ManagerRegistry.getClipboardPolicy().setCopyableTypes(EnumSet.allOf(AnnotationType.class));
        freeText.setLocked(true);
        // A locked annotation keeps cut but loses duplicate and has delete disabled.
        assertTrue(select(freeText).contains("menu_cut"));
        assertFalse(shown().contains("menu_duplicate"));
        assertFalse(item(R.id.pspdf__annotation_menu_delete).isEnabled());
        freeText.setLocked(false);
        freeText.setLockedContents(true);
        // Locked contents hide duplicate and disable the picker but leave delete enabled.
        assertFalse(select(freeText).contains("menu_duplicate"));
        assertFalse(item(R.id.pspdf__annotation_property_picker).isEnabled());
        assertTrue(item(R.id.pspdf__annotation_menu_delete).isEnabled());
    }

    @Test
    public void undoRedoGroupFollowsHistoryAndConfiguration() {
        assertFalse(item(R.id.pspdf__annotation_menu_undo_redo).isEnabled());
        click(R.id.pspdf__annotation_menu_duplicate);
        click(R.id.pspdf__annotation_menu_undo);
        // After one undo a redo is possible, which enables the combined item.
        assertTrue(item(R.id.pspdf__annotation_menu_undo_redo).isEnabled());
        fragment.getAnnotationConfiguration().setRedoEnabled(false);
        select(freeText);
        // Redo turned off in the annotation configuration disables the combined item after
        // reselection, even with a redo pending.
        assertFalse(item(R.id.pspdf__annotation_menu_undo_redo).isEnabled());

        fragment.exitCurrentlyActiveMode();
        // Undo is now turned off in the fragment's PdfConfiguration, not the annotation
        // configuration. The undo item is still shown, but clicking it leaves the duplicate in
        // place: 4 annotations.
        fragment.getConfiguration().setUndoEnabled(false);
        select(freeText);
        click(R.id.pspdf__annotation_menu_duplicate);
        click(R.id.pspdf__annotation_menu_undo);
        assertEquals(4, annotations.size());
    }

    @Test
    public void shareNeedsFeaturePermissionAndContent() {
        // Each of these has content (bitmap, file, audio data or text), so share is enabled.
        Annotation[] shareable = {stamp, new FileAnnotation(new File("a.pdf")), annotations.get(2), freeText};
        // The same types without content get a disabled share item.
        Annotation[] empty = {new FileAnnotation(null), new SoundAnnotation(null), new Annotation(AnnotationType.FREETEXT)};
        for (Annotation annotation : shareable) {
            select(annotation);
            assertTrue(item(R.id.pspdf__annotation_menu_share).isEnabled());
        }
        for (Annotation annotation : empty) {
            select(annotation);
            assertFalse(item(R.id.pspdf__annotation_menu_share).isEnabled());
        }
        // Without the EXTRACT permission, even free text with contents cannot be shared.
        fragment.getDocument().getPermissions().remove(DocumentPermission.EXTRACT);
        select(freeText);
        assertFalse(item(R.id.pspdf__annotation_menu_share).isEnabled());
    }
}
