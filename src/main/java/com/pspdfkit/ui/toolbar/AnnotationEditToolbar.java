/*
 * Builds and maintains the contextual toolbar shown while an annotation is selected for editing.
 * attachEditingMode stores the editing mode and registers this object for annotation updates and
 * editing-mode changes. When the fragment configuration enables undo, it also registers for undo
 * history changes; it then builds the menu through buildMenuItems and sets each item's enabled
 * state and visibility. Menu contents depend on the selected annotation's type, the sharing and
 * restricted-editing settings, the annotation configuration and document permissions. Annotation
 * updates and undo history changes only refresh item states, while a changed editing mode rebuilds
 * the whole menu. Clicks are routed by item id to the editing mode, undo manager, note editor or
 * paste manager, and release unregisters the listeners and dismisses any open note editor.
 */
package com.pspdfkit.ui.toolbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationManager;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.FileAnnotation;
import com.pspdfkit.annotations.SoundAnnotation;
import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.annotations.properties.AnnotationProperty;
import com.pspdfkit.configuration.AnnotationConfiguration;
import com.pspdfkit.configuration.sharing.AnnotationFeature;
import com.pspdfkit.document.sharing.SharingUtils;
import com.pspdfkit.internal.AnnotationUtils;
import com.pspdfkit.internal.IconTintHelper;
import com.pspdfkit.internal.ManagerRegistry;
import com.pspdfkit.internal.NoteEditor;
import com.pspdfkit.internal.PasteManager;
import com.pspdfkit.internal.SharingSettings;
import com.pspdfkit.internal.StringResolver;
import com.pspdfkit.internal.UndoRedoButtons;
import com.pspdfkit.permission.DocumentPermission;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.editing.controller.AnnotationEditingController;
import com.pspdfkit.ui.editing.mode.AnnotationEditingMode;
import com.pspdfkit.ui.toolbar.grouping.rules.MenuItemGroupingRule;
import com.pspdfkit.undo.UndoHistoryChangeListener;
import com.pspdfkit.undo.UndoManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A toolbar meant to provide a shortcut to annotation editing actions.
 */
public class AnnotationEditToolbar extends ContextualToolbar<AnnotationEditingMode> implements AnnotationEditingController.EditingModeListener, AnnotationManager.AnnotationListener, UndoHistoryChangeListener {

    /**
     * Styleable attribute set and default style resource that readStyleAttributes resolves against
     * the theme to get colors and icons.
     */
    private static final int[] styleAttrs = R.styleable.pspdf__AnnotationEditToolbar;
    private static final int defStyleRes = R.style.pspdf__AnnotationEditToolbar_Style;

    /**
     * Normal and activated tint colors passed to every menu item created here; they are read once,
     * at construction.
     */
    private int iconColor;
    private int iconColorActivated;
    /**
     * Drawable resource ids for the menu item icons; each falls back to a built-in drawable when
     * the theme does not set the matching attribute.
     */
    private int noteIconRes;
    private int deleteIconRes;
    private int shareIconRes;
    private int commentIconRes;
    private int instantCommentIconRes;
    private int cutIconRes;
    private int duplicateIconRes;
    /**
     * Used both for the standalone undo item and for the undo half of the combined undo/redo
     * control.
     */
    private int undoRedoIconRes;
    private int redoIconRes;
    private int playAudioIconRes;
    private int recordAudioIconRes;
    /**
     * Combined undo/redo control, replaced on each addUndoRedoMenuItems call; updateUndoRedoState
     * toggles its two halves.
     */
    private UndoRedoButtons undoRedoMenuItem;

    /**
     * Share dialog opened by createNoteEditor, kept so that release can dismiss it.
     */
    @Nullable
    private NoteEditor noteEditor;

    // The editing mode might be null if the toolbar has been created but none of edit modes has been entered.
    @Nullable
    AnnotationEditingMode editingMode;

    /**
     * Set by subscribeToUndoManager, and only when the fragment configuration enables undo;
     * cleared by unsubscribeFromUndoManager. Every undo/redo action and state update checks it for
     * null first.
     */
    @Nullable
    private UndoManager undoManager;

    /**
     * Construction sets the toolbar id, reads the themed colors and icons, tints the close and
     * drag buttons and installs the grouping rule, all before any editing mode is attached.
     */
    public AnnotationEditToolbar(@NonNull Context context) {
        super(context);
        initialize(context);
    }

    /**
     * Adds undo/redo items to the specified list of menu items.
     *
     * @param context The context used to set up icons and labels.
     * @param annotationConfiguration Configuration of the current fragment instance.
     * @param items A list to which this method will add undo/redo menu items.
     */
    private void addUndoRedoMenuItems(@NonNull Context context, @Nullable AnnotationConfiguration annotationConfiguration,
                                      @NonNull List<MenuItem> items) {
        // A null configuration is treated as having undo and redo enabled; only an explicit
        // disabled undo skips all undo/redo items.
        if (annotationConfiguration != null && !annotationConfiguration.isUndoEnabled()) {
            return;
        }

        // Standalone undo item aligned to the end of the toolbar.
        items.add(MenuItem.create(
                context,
                R.id.pspdf__annotation_menu_undo,
                AppCompatResources.getDrawable(context, undoRedoIconRes),
                StringResolver.getString(context, R.string.pspdf__undo, null),
                iconColor,
                iconColorActivated,
                MenuItem.Alignment.END,
                false));

        // The redo item is added only when redo is enabled or there is no configuration, so undo
        // can appear without redo.
        if (annotationConfiguration == null || annotationConfiguration.isRedoEnabled()) {
            items.add(MenuItem.create(
                        context,
                        R.id.pspdf__annotation_menu_redo,
                        AppCompatResources.getDrawable(context, redoIconRes),
                        StringResolver.getString(context, R.string.pspdf__redo, null),
                        iconColor,
                        iconColorActivated,
                        MenuItem.Alignment.END,
                        false));
            }

            // The same null-means-enabled rule decides which halves of the combined control exist;
            // for example, undo enabled with redo disabled gives canUndo true and canRedo false.
            final boolean canUndo = annotationConfiguration == null || annotationConfiguration.isUndoEnabled();
            final boolean canRedo = annotationConfiguration == null || annotationConfiguration.isRedoEnabled();
            undoRedoMenuItem = new UndoRedoButtons(context, canUndo, canRedo, undoRedoIconRes, redoIconRes);

            // The combined control is wrapped in an item that reuses the undo id, so a click on it
            // reaches the undo branch of onMenuItemClick.
            final MenuItem undoRedoItem = MenuItem.create(
                    context,
                    R.id.pspdf__annotation_menu_undo,
                    undoRedoMenuItem,
                    StringResolver.getString(context, R.string.pspdf__undo, null),
                    iconColor,
                    iconColorActivated,
                    MenuItem.Alignment.END,
                    false);

            // Group item with an empty submenu list and the combined control as its default
            // selected item; onMenuItemClick redirects clicks on a group to that default item.
            final MenuItem parentItem = MenuItem.createWithSubmenu(
                    R.id.pspdf__annotation_menu_undo_redo,
                    MenuItem.Alignment.END,
                    false,
                    new ArrayList<>(),
                    undoRedoItem);

            // Set manual behavior.
            parentItem.setOpenSubmenuOnClick(false);
            // With both flags off, tapping the group neither opens nor closes a submenu; the tap
            // is handled directly through the default undo item.
            parentItem.setCloseSubmenuOnItemClick(false);
            items.add(parentItem);

            // Brings the newly created items in line with the current undo history; it does
            // nothing while no undo manager is subscribed.
            updateUndoRedoState();
    }

    /**
     * Full rebuild of the menu for the current selection; it does nothing until an editing mode
     * has been attached.
     */
    private void updateMenuItems() {
        if (editingMode == null) {
            return;
        }

        setMenuItems(buildMenuItems(editingMode));
        // Update any icons based on the currently selected annotation.
        updateItemStates();
        // The state updates run after setMenuItems because both look items up by id, and lookups
        // before the rebuild would find the old items.
        updateUndoRedoState();
        refreshMenu();
    }

    /**
     * Subscribes only when the fragment configuration enables undo; otherwise undoManager stays
     * null and all undo/redo handling is skipped.
     */
    private void subscribeToUndoManager() {
        if (editingMode == null) {
            return;
        }

        final PdfFragment fragment = editingMode.getFragment();
        if (!fragment.getConfiguration().isUndoEnabled()) {
            return;
        }

        // The manager is kept so that unsubscribeFromUndoManager removes the listener from the
        // same instance.
        undoManager = fragment.getUndoManager();
        undoManager.addOnUndoHistoryChangeListener(this);
    }

    /**
     * Opens the annotation editor or toggles the inspector. Notes always get the editor. Other
     * types get the editor only when the dialog is requested by the comment button; the picker and
     * note buttons toggle the inspector.
     */
    private void editSelectedAnnotation(boolean shouldShowEditDialog) {
        if (editingMode == null) {
            return;
        }

        // Without a selected annotation there is nothing to edit, so the click is ignored.
        final Annotation annotation = editingMode.getCurrentlySelectedAnnotation();
        if (annotation == null) return;

        // Handle notes and show annotation editor.
        if (annotation.getType() == AnnotationType.NOTE) {
            editingMode.showAnnotationEditor(annotation);
        } else {
            if (shouldShowEditDialog) {
                editingMode.showAnnotationEditor(annotation);
            } else {
                editingMode.toggleAnnotationInspector();
            }
        }
    }

    /**
     * Returns the menu items for the current selection, in the order they are added, or an empty
     * list when nothing is selected.
     */
    private List<MenuItem> buildMenuItems(@NonNull AnnotationEditingMode editingMode) {
        Context context = getContext();
        final Annotation annotation = editingMode.getCurrentlySelectedAnnotation();
        final PdfFragment fragment = editingMode.getFragment();

        // The capacity is only a starting size; the list grows when more items are added.
        List<MenuItem> items = new ArrayList<>(4);

        if (annotation == null) {
            return items;
        }

        // Both flags are read inside one block synchronized on the shared settings object.
        SharingSettings sharingSettings = ManagerRegistry.getSharingSettings();
        boolean shareOnly = false;
        synchronized (sharingSettings) {
            // Share-only mode means general editing is off while restricted editing is on.
            if (!sharingSettings.isEditingEnabled() && sharingSettings.isRestrictedEditingEnabled()) {
                shareOnly = true;
            }
        }

        // In share-only mode, an annotation that is editable in restricted mode gets a single
        // delete item. Any other annotation falls through and gets the full menu built below.
        if (shareOnly && annotation.isEditableInRestrictedMode()) {
            items.add(MenuItem.create(
                    context,
                    R.id.pspdf__annotation_menu_delete,
                    AppCompatResources.getDrawable(context, deleteIconRes),
                    StringResolver.getString(context, R.string.pspdf__delete, null),
                    iconColor,
                    iconColorActivated,
                    MenuItem.Alignment.END,
                    false));
            return items;
        }

        final AnnotationConfiguration annotationConfiguration = editingMode.getConfiguration();
        // With instant comments, the edit and note items switch to the collaboration icon and
        // comments label, and the picker, share, delete, cut and duplicate items are left out.
        final boolean hasInstantComments = annotation.getInternal().hasInstantComments();

        // Undo/redo items, unless a file annotation is selected.
        if (hasNonFileSelection()) {
            // File annotations get no undo/redo items.
            addUndoRedoMenuItems(context, annotationConfiguration, items);
        }

        // Annotation note edit button.
        if (canEditAnnotationProperties(fragment, annotation)) {
            // Shown when the note property is supported and the annotation supports notes, or when
            // it is free text with free-text notes enabled in the sharing settings. A click opens
            // the editor dialog through editSelectedAnnotation(true).
            final MenuItem editItem = MenuItem.create(
                    context,
                    R.id.pspdf__annotation_edit,
                    AppCompatResources.getDrawable(context, hasInstantComments ? instantCommentIconRes : commentIconRes),
                    StringResolver.getString(context, hasInstantComments ? R.string.pspdf__comments : R.string.pspdf__edit_annotation, null),
                    iconColor,
                    iconColorActivated,
                    MenuItem.Alignment.END,
                    false);
            // Marks the item to be shown directly on the toolbar rather than inside a grouped
            // submenu when possible.
            editItem.setDisplayOutsideOfSubmenuIfPossible(true);
            items.add(editItem);
        }

        // Show pickers button.
        if (!hasInstantComments && annotation.getType() != AnnotationType.NOTE && annotation.getType() != AnnotationType.SOUND) {
            // The picker is offered for every type except notes and sound annotations. Its icon
            // starts with the activated tint and is recolored with the annotation's color in
            // updateItemStates.
            final MenuItem pickerItem = MenuItem.create(
                    context,
                    R.id.pspdf__annotation_property_picker,
                    IconTintHelper.createPickerIcon(context, iconColor, iconColorActivated),
                    StringResolver.getString(context, R.string.pspdf__edit_annotation_pickers, null),
                    iconColor,
                    iconColorActivated,
                    MenuItem.Alignment.END,
                    false);
            // Tinting is turned off so that the toolbar tint does not overwrite the colors baked
            // into the picker icon.
            pickerItem.setTintingEnabled(false);
            items.add(pickerItem);
        }

        // Annotation edit button (for notes).
        if (annotation.getType() == AnnotationType.NOTE) {
            // Notes get this item instead of the picker; its click toggles the inspector through
            // editSelectedAnnotation(false), which for notes opens the editor.
            items.add(MenuItem.create(
                    context,
                    R.id.pspdf__annotation_menu_edit,
                    AppCompatResources.getDrawable(context, hasInstantComments ? instantCommentIconRes : noteIconRes),
                    StringResolver.getString(context, hasInstantComments ? R.string.pspdf__comments : R.string.pspdf__note, null),
                    iconColor,
                    iconColorActivated,
                    MenuItem.Alignment.END,
                    false));
        }

        // Play or Record audio (for sound annotations).
        if (annotation.getType() == AnnotationType.SOUND) {
            // Both audio items are always added for sound annotations; updateItemStates later
            // hides either one according to the editing mode.
            final MenuItem playItem = MenuItem.create(
                     context,
                     R.id.pspdf__annotation_menu_audio_play,
                     AppCompatResources.getDrawable(context, playAudioIconRes),
                     StringResolver.getString(context, R.string.pspdf__play_audio_annotation, null),
                     iconColor,
                     iconColorActivated,
                     MenuItem.Alignment.END,
                     false);
            playItem.setDisplayOutsideOfSubmenuIfPossible(true);
            items.add(playItem);

            final MenuItem recordItem = MenuItem.create(
                    context,
                    R.id.pspdf__annotation_menu_audio_record,
                    AppCompatResources.getDrawable(context, recordAudioIconRes),
                    StringResolver.getString(context, R.string.pspdf__record_audio_annotation, null),
                    iconColor,
                    iconColorActivated,
                    MenuItem.Alignment.END,
                    false);
            recordItem.setDisplayOutsideOfSubmenuIfPossible(true);
            items.add(recordItem);
        }

        // Share button (not there if instant comments are enabled).
        if (!hasInstantComments && hasShareOption()) {
            // Visibility uses hasShareOption, which only checks the share feature for this type.
            // Enablement comes later from canShareAnnotation, which also requires the extract
            // permission and shareable content.
            final MenuItem shareItem = MenuItem.create(
                    context,
                    R.id.pspdf__annotation_menu_share,
                    AppCompatResources.getDrawable(context, shareIconRes),
                    StringResolver.getString(context, R.string.pspdf__share, null),
                    iconColor,
                    iconColorActivated,
                    MenuItem.Alignment.END,
                    false);
            shareItem.setDisplayOutsideOfSubmenuIfPossible(true);
            items.add(shareItem);
        }

        // Delete menu item (not there for annotations attached to files or if instant comments are enabled).
        if (!hasInstantComments && isDeletable()) {
            // isDeletable excludes file annotations; locked annotations still get the item, which
            // updateItemStates disables.
            items.add(MenuItem.create(
                    context,
                    R.id.pspdf__annotation_menu_delete,
                    AppCompatResources.getDrawable(context, deleteIconRes),
                    StringResolver.getString(context, R.string.pspdf__delete, null),
                    iconColor,
                    iconColorActivated,
                    MenuItem.Alignment.END,
                    false));
        }

        // Cut and Duplicate menu items (not there if instant comments are enabled).
        if (!hasInstantComments && canCopyAnnotation()) {
            // Cut requires copy-paste enabled in the fragment configuration and clipboard
            // approval. Duplicate is nested here, so it additionally needs an annotation that is
            // neither locked nor content-locked.
            items.add(MenuItem.create(
                    context,
                    R.id.pspdf__annotation_menu_cut,
                    AppCompatResources.getDrawable(context, cutIconRes),
                    StringResolver.getString(context, R.string.pspdf__cut, null),
                    iconColor,
                    iconColorActivated,
                    MenuItem.Alignment.START,
                    false));

            if (canDuplicateAnnotation()) {
                items.add(MenuItem.create(
                        context,
                        R.id.pspdf__annotation_menu_duplicate,
                        AppCompatResources.getDrawable(context, duplicateIconRes),
                        StringResolver.getString(context, R.string.pspdf__duplicate, null),
                        iconColor,
                        iconColorActivated,
                        MenuItem.Alignment.START,
                        false));
            }
        }

        return items;
    }

    /**
     * Every canShare check requires a loaded document that grants the extract permission.
     */
    private boolean canExtractText() {
        return editingMode != null && editingMode.getFragment().getDocument() != null
                && editingMode.getFragment().getDocument().getPermissions().contains(DocumentPermission.EXTRACT);
    }

    /**
     * False when no editing mode is attached; otherwise checks the fragment configuration's
     * enabled share features.
     */
    private boolean isFeatureEnabled(@NonNull AnnotationFeature feature) {
        return editingMode != null && editingMode.getFragment().getConfiguration().getEnabledShareFeatures().contains(feature);
    }

    private void readStyleAttributes(Context context) {
        // Attributes are resolved from the theme with the toolbar's default style, because no
        // layout attribute set is passed.
        TypedArray a = context.getTheme().obtainStyledAttributes(null, styleAttrs, 0, defStyleRes);
        iconColor = a.getColor(R.styleable.pspdf__AnnotationEditToolbar_pspdf__iconColor, getDefaultIconsColor());
        iconColorActivated = a.getColor(R.styleable.pspdf__AnnotationEditToolbar_pspdf__iconColorActivated, getDefaultIconsColorActivated());
        noteIconRes = a.getResourceId(R.styleable.pspdf__AnnotationEditToolbar_pspdf__noteIcon, R.drawable.pspdf__ic_note);
        deleteIconRes = a.getResourceId(R.styleable.pspdf__AnnotationEditToolbar_pspdf__deleteIcon, R.drawable.pspdf__ic_delete);
        shareIconRes = a.getResourceId(R.styleable.pspdf__AnnotationEditToolbar_pspdf__shareIcon, R.drawable.pspdf__ic_share_24dp);
        commentIconRes = a.getResourceId(R.styleable.pspdf__AnnotationEditToolbar_pspdf__commentIcon, R.drawable.pspdf__ic_comment);
        instantCommentIconRes = a.getResourceId(R.styleable.pspdf__AnnotationEditToolbar_pspdf__commentCollabIcon, R.drawable.pspdf__ic_comment_collab);
        cutIconRes = a.getResourceId(R.styleable.pspdf__AnnotationEditToolbar_pspdf__cutIcon, R.drawable.pspdf__ic_cut);
        duplicateIconRes = a.getResourceId(R.styleable.pspdf__AnnotationEditToolbar_pspdf__duplicateIcon, R.drawable.pspdf__ic_duplicate);
        undoRedoIconRes = a.getResourceId(R.styleable.pspdf__AnnotationEditToolbar_pspdf__undoIcon, R.drawable.pspdf__ic_undo);
        redoIconRes = a.getResourceId(R.styleable.pspdf__AnnotationEditToolbar_pspdf__redoIcon, R.drawable.pspdf__ic_redo);
        playAudioIconRes = a.getResourceId(R.styleable.pspdf__AnnotationEditToolbar_pspdf__playAudioIcon, R.drawable.pspdf__ic_play);
        recordAudioIconRes = a.getResourceId(R.styleable.pspdf__AnnotationEditToolbar_pspdf__recordAudioIcon, R.drawable.pspdf__ic_record);
        // The TypedArray is recycled once every value has been copied into fields.
        a.recycle();
    }

    private boolean canCopyAnnotation() {
        // Copy requires copy-paste enabled in the fragment configuration, a selection, and
        // approval from the clipboard policy for that annotation.
        return editingMode != null && editingMode.getFragment().getConfiguration().isCopyPasteEnabled() && editingMode.getCurrentlySelectedAnnotation() != null && ManagerRegistry.getClipboardPolicy().canCopy(editingMode.getCurrentlySelectedAnnotation());
    }

    private boolean canDuplicateAnnotation() {
        // Duplicate is refused for annotations that are locked or whose contents are locked.
        return editingMode != null && editingMode.getCurrentlySelectedAnnotation() != null && !editingMode.getCurrentlySelectedAnnotation().isLocked() && !editingMode.getCurrentlySelectedAnnotation().isLockedContents();
    }

    private boolean isDeletable() {
        // File annotations never get a delete item here.
        return editingMode != null && editingMode.getCurrentlySelectedAnnotation() != null && editingMode.getCurrentlySelectedAnnotation().getType() != AnnotationType.FILE;
    }

    private boolean canShareFileAnnotation() {
        // File sharing also needs a file actually attached to the file annotation.
        return isFileSharingEnabled() && canExtractText() && editingMode != null && editingMode.getCurrentlySelectedAnnotation() != null && editingMode.getCurrentlySelectedAnnotation().getType() == AnnotationType.FILE && ((FileAnnotation) editingMode.getCurrentlySelectedAnnotation()).getFile() != null;
    }

    private boolean isFileSharingEnabled() {
        return isFeatureEnabled(AnnotationFeature.EMBEDDED_FILE_SHARING) && editingMode != null && editingMode.getCurrentlySelectedAnnotation() != null && editingMode.getCurrentlySelectedAnnotation().getType() == AnnotationType.FILE;
    }

    private boolean canShareImage() {
        // Image sharing requires the feature, the extract permission, and a stamp annotation that
        // holds a bitmap.
        return isImageSharingEnabled() && canExtractText();
    }

    private boolean isImageSharingEnabled() {
        return isFeatureEnabled(AnnotationFeature.IMAGE_SHARING) && editingMode != null && editingMode.getCurrentlySelectedAnnotation() != null && editingMode.getCurrentlySelectedAnnotation().getType() == AnnotationType.STAMP && ((StampAnnotation) editingMode.getCurrentlySelectedAnnotation()).hasBitmap();
    }

    private boolean canEditAnnotationProperties(@NonNull PdfFragment pdfFragment, @NonNull Annotation annotation) {
        // Whether the configuration supports editing the note property for this annotation type;
        // both branches below require it.
        final boolean isNoteEditingSupported = pdfFragment.getAnnotationConfiguration().isAnnotationPropertySupported(annotation.getType(), AnnotationProperty.ANNOTATION_NOTE);

        return (AnnotationUtils.supportsNote(annotation) &&
                isNoteEditingSupported) ||
                (annotation.getType() == AnnotationType.FREETEXT &&
                isNoteEditingSupported &&
                ManagerRegistry.getSharingSettings().isFreeTextNoteEnabled(pdfFragment.getConfiguration()));
    }

    private boolean canShareAnnotation() {
        // Decides whether the share item is enabled, while hasShareOption decides whether it
        // appears. For example, a note with empty contents and note sharing enabled shows the
        // share item disabled.
        return canShareTextAnnotation() || canShareFileAnnotation() || canShareImage() || canShareSoundAnnotation();
    }

    private boolean hasShareOption() {
        return isTextSharingEnabled() || isFileSharingEnabled() || isImageSharingEnabled() || isSoundSharingEnabled();
    }

    private boolean canShareSoundAnnotation() {
        return isSoundSharingEnabled() && canExtractText() && editingMode != null && editingMode.getCurrentlySelectedAnnotation() != null && editingMode.getCurrentlySelectedAnnotation().getType() == AnnotationType.SOUND && SharingUtils.canShareSoundAnnotation((SoundAnnotation) editingMode.getCurrentlySelectedAnnotation());
    }

    private boolean isSoundSharingEnabled() {
        return isFeatureEnabled(AnnotationFeature.SOUND_SHARING) && editingMode != null && editingMode.getCurrentlySelectedAnnotation() != null && editingMode.getCurrentlySelectedAnnotation().getType() == AnnotationType.SOUND;
    }

    private boolean canShareTextAnnotation() {
        return isTextSharingEnabled() && canExtractText() && editingMode != null && editingMode.getCurrentlySelectedAnnotation() != null && !TextUtils.isEmpty(editingMode.getCurrentlySelectedAnnotation().getContents());
    }

    private boolean isTextSharingEnabled() {
        // Only free text and note annotations can share text, each gated by its own share feature;
        // every other type returns false.
        if (editingMode != null) {
            Annotation annotation = editingMode.getCurrentlySelectedAnnotation();
            if (annotation != null) {
                if (annotation.getType() == AnnotationType.FREETEXT) {
                    return isFeatureEnabled(AnnotationFeature.FREE_TEXT_ANNOTATION_SHARING);
                } else if (annotation.getType() == AnnotationType.NOTE) {
                    return isFeatureEnabled(AnnotationFeature.NOTE_ANNOTATION_SHARING);
                }
            }
        }

        return false;
    }

    private boolean hasNonFileSelection() {
        // Guards the undo/redo items: false for no selection or for a file annotation.
        return editingMode != null && editingMode.getCurrentlySelectedAnnotation() != null && editingMode.getCurrentlySelectedAnnotation().getType() != AnnotationType.FILE;
    }

    /**
     * Declared to throw Exception so that it can be passed as the completion callback of the cut
     * operation.
     */
    private void exitEditingMode() throws Exception {
        if (editingMode != null) {
            editingMode.exitActiveMode();
        }
    }

    private void initialize(Context context) {
        // A fixed id lets other code find this toolbar in the view hierarchy.
        setId(R.id.pspdf__annotation_editing_toolbar);

        readStyleAttributes(context);
        // The close button comes from the superclass and is tinted with the themed icon color.
        closeButton.setIconColor(iconColor);
        setDragButtonColor(iconColor);
        setMenuItemGroupingRule(new MenuItemGroupingRule(getContext()));
    }

    /**
     * Opens the share dialog for the selection, and only when canShareAnnotation allows it; called
     * from the share item's click.
     */
    private void createNoteEditor() {
        if (editingMode == null) {
            return;
        }

        final Annotation annotation = editingMode.getCurrentlySelectedAnnotation();
        if (annotation == null) {
            return;
        }

        if (canShareAnnotation()) {
            // Any previous note editor reference is replaced; only the latest one is dismissed by
            // release.
            noteEditor = NoteEditor.create(editingMode.getFragment(), annotation);
            noteEditor.show();
        }
    }

    private void unsubscribeFromUndoManager() {
        if (undoManager == null) {
            return;
        }

        undoManager.removeOnUndoHistoryChangeListener(this);
        // Clearing the field turns updateUndoRedoState and the undo/redo click branches into
        // no-ops.
        undoManager = null;
    }

    private void updateItemStates() {
        // Refreshes the state of existing items without rebuilding. Each lookup is null-checked
        // because the item may be absent from the current menu.
        if (editingMode == null || editingMode.getCurrentlySelectedAnnotation() == null) return;

        MenuItem item = findItemById(R.id.pspdf__annotation_property_picker);
        if (item != null) {
            if (editingMode.shouldDisplayPicker()) {
                // A content-locked annotation keeps a visible but disabled picker.
                boolean pickerButtonEnabled = !editingMode.getCurrentlySelectedAnnotation().isLockedContents();
                int currentColor = AnnotationUtils.getColor(editingMode.getCurrentlySelectedAnnotation());
                // The icon is rebuilt with the annotation's current color in place of the
                // activated tint used when the item was created.
                item.setIcon(IconTintHelper.createPickerIcon(getContext(), iconColor, currentColor));
                item.setEnabled(pickerButtonEnabled);
                item.setVisibility(VISIBLE);
            } else {
                item.setVisibility(GONE);
            }
        }

        item = findItemById(R.id.pspdf__annotation_menu_delete);
        if (item != null) {
            // Locked annotations keep the delete item but cannot use it.
            item.setEnabled(!editingMode.getCurrentlySelectedAnnotation().isLocked());
        }

        item = findItemById(R.id.pspdf__annotation_menu_share);
        if (item != null) {
            // Enabled only when sharing can actually happen, which also depends on permissions and
            // content.
            item.setEnabled(canShareAnnotation());
        }

        ImageButton playAudioButton = findItemById(R.id.pspdf__annotation_menu_audio_play);
        if (playAudioButton != null) {
            // The editing mode decides which audio action applies, so play and record can be shown
            // or hidden independently.
            if (editingMode.shouldDisplayPlayAudioButton()) {
                playAudioButton.setVisibility(VISIBLE);
            } else {
                playAudioButton.setVisibility(GONE);
            }
        }

        ImageButton recordAudioButton = findItemById(R.id.pspdf__annotation_menu_audio_record);
        if (recordAudioButton != null) {
            if (editingMode.shouldDisplayRecordAudioButton()) {
                recordAudioButton.setVisibility(VISIBLE);
            } else {
                recordAudioButton.setVisibility(GONE);
            }
        }
    }

    private void updateUndoRedoState() {
        // Does nothing while no undo manager is subscribed.
        if (undoManager == null) {
            return;
        }

        final AnnotationConfiguration annotationConfiguration = editingMode != null ? editingMode.getConfiguration() : null;
        final boolean undoEnabled = annotationConfiguration == null || annotationConfiguration.isUndoEnabled();
        final boolean redoEnabled = annotationConfiguration == null || annotationConfiguration.isRedoEnabled();
        final boolean canUndo = undoManager.canUndo();
        final boolean canRedo = undoManager.canRedo();

        // The group is enabled when at least one action is both allowed by configuration and
        // available in the history. For example, undo disabled with canUndo true, and redo enabled
        // with canRedo false, disables the group.
        setMenuItemEnabled(R.id.pspdf__annotation_menu_undo_redo, undoEnabled && canUndo || redoEnabled && canRedo);
        // Individual items follow only the history; items that the configuration disables were
        // never added.
        setMenuItemEnabled(R.id.pspdf__annotation_menu_undo, canUndo);
        setMenuItemEnabled(R.id.pspdf__annotation_menu_redo, canRedo);
        if (undoRedoMenuItem != null) {
            undoRedoMenuItem.setUndoEnabled(canUndo);
            undoRedoMenuItem.setRedoEnabled(canRedo);
        }
    }

    /**
     * Attach annotation editing mode to this toolbar.
     *
     * @param editingMode The annotation editing mode.
     */
    public void attachEditingMode(@NonNull AnnotationEditingMode editingMode) {
        // The field is stored first because subscribeToUndoManager and updateMenuItems both read
        // it.
        this.editingMode = editingMode;

        // Register listeners.
        editingMode.getAnnotationManager().addOnAnnotationUpdatedListener(this);
        // The same object receives annotation updates and editing-mode changes, so release must
        // remove both registrations.
        editingMode.getAnnotationManager().addOnAnnotationEditingModeChangeListener(this);

        subscribeToUndoManager();
        updateMenuItems();
    }

    @Override
    public void onUndoHistoryChange(@NonNull UndoManager undoManager) {
        // Each history change refreshes only the undo/redo enabled states.
        updateUndoRedoState();
    }

    /**
     * Clicks on disabled items and clicks without an attached editing mode are ignored.
     */
    @Override
    protected void onMenuItemClick(MenuItem item) {
        // If the item is a dropdown group, we want to handle the click for the default selected item inside it.
        if (item.getDefaultSelectedMenuItem() != null) {
            // A group click is handled as a click on its default selected item, such as the
            // combined undo control.
            item = item.getDefaultSelectedMenuItem();
        }

        if (item != null && editingMode != null && item.isEnabled()) {
            int itemId = item.getId();
            if (itemId == closeButton.getId()) {
                // Exits the active editing mode without releasing the toolbar's listeners.
                editingMode.exitActiveMode();
            } else if (itemId == R.id.pspdf__annotation_menu_edit || itemId == R.id.pspdf__annotation_property_picker) {
                editSelectedAnnotation(false);
            } else if (itemId == R.id.pspdf__annotation_edit) {
                editSelectedAnnotation(true);
            } else if (itemId == R.id.pspdf__annotation_menu_share) {
                createNoteEditor();
            } else if (itemId == R.id.pspdf__annotation_menu_delete) {
                editingMode.deleteCurrentlySelectedAnnotation();
            } else if (itemId == R.id.pspdf__annotation_menu_undo || itemId == R.id.pspdf__annotation_menu_undo_redo) {
                if (undoManager != null && undoManager.canUndo()) {
                    undoManager.undo();
                }
            } else if (itemId == R.id.pspdf__annotation_menu_redo) {
                if (undoManager != null && undoManager.canRedo()) {
                    undoManager.redo();
                }
            } else if (itemId == R.id.pspdf__annotation_menu_audio_play) {
                editingMode.enterAudioPlaybackMode();
            } else if (itemId == R.id.pspdf__annotation_menu_audio_record) {
                editingMode.enterAudioRecordingMode();
            } else {
                // Cut and duplicate need a selected annotation and a paste manager.
                final Annotation annotation = editingMode.getCurrentlySelectedAnnotation();
                // The paste manager may be null, in which case cut and duplicate do nothing.
                final PasteManager pasteManager = editingMode.getFragment().getInternal().getPasteManager();
                if (annotation != null && pasteManager != null) {
                    if (itemId == R.id.pspdf__annotation_menu_cut) {
                        // After a cut completes, the editing mode is exited because the cut
                        // annotation is no longer in the document.
                        pasteManager.cut(annotation).subscribe(this::exitEditingMode);
                    } else if (itemId == R.id.pspdf__annotation_menu_duplicate) {
                        // Duplicate runs without callbacks and leaves the editing mode active.
                        pasteManager.duplicate(annotation).subscribe();
                    }
                }
            }
        }
    }

    @Override
    public boolean hasEditingMode() {
        // True from attachEditingMode until release.
        return editingMode != null;
    }

    /**
     * Detaches this toolbar from its editing mode and releases its listeners.
     */
    public void release() {
        // Detach from annotation manager.
        if (editingMode != null) {
            // Listeners are removed from the annotation manager of the mode they were registered
            // on, before the reference is cleared.
            editingMode.getAnnotationManager().removeOnAnnotationUpdatedListener(this);
            editingMode.getAnnotationManager().removeOnAnnotationEditingModeChangeListener(this);
            editingMode = null;
            // This needs only the stored undo manager, not the editing mode, so it can run after
            // the mode is cleared.
            unsubscribeFromUndoManager();
        }
        if (noteEditor != null) {
            // An open share dialog is dismissed and dropped so that it does not outlive the
            // toolbar.
            noteEditor.dismiss();
            noteEditor = null;
        }
    }

    /**
     * Entering editing mode needs no handling here; attachEditingMode does the setup.
     */
    @Override
    public void onEnterAnnotationEditingMode(@NonNull AnnotationEditingMode editingContext) {

    }

    @Override
    public void onAnnotationCreated(Annotation annotation) {

    }

    @Override
    public void onAnnotationUpdated(Annotation annotation) {
        // Annotation changes only refresh item states; for example, a color change repaints the
        // picker icon and toggling the lock changes the delete item's enabled state.
        updateItemStates();
    }

    @Override
    public void onAnnotationRemoved(Annotation annotation) {

    }

    @Override
    public void onAnnotationZOrderChanged(int pageIndex, List<Annotation> oldOrder, List<Annotation> newOrder) {

    }

    @Override
    public void onChangeAnnotationEditingMode(@NonNull AnnotationEditingMode editingMode) {
        // A mode change replaces the stored mode and rebuilds the menu. The undo subscription is
        // not renewed.
        this.editingMode = editingMode;
        updateMenuItems();
    }

    @Override
    public void onExitAnnotationEditingMode(@NonNull AnnotationEditingMode editingContext) {

    }
}
