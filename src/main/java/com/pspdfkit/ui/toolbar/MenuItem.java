/*
 * Builds image buttons for the toolbar: either single items with an icon, a title and two tint
 * colours, or groups that borrow a default item's look and hold sub-items. The fields the toolbar
 * reads directly are package-visible: alignment, selectable and the submenu flags. Enabled and
 * activated states show up as alpha and tint.
 */
package com.pspdfkit.ui.toolbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ImageButton;

import java.util.List;

/** A toolbar button; a group holds sub-items and shows its default item's icon. */
public class MenuItem extends ImageButton {
    public enum Alignment { START, END }

    final Alignment alignment;
    final boolean selectable;
    /**
     * Empty and immutable for plain items; createWithSubmenu replaces it with the caller's list.
     */
    List<MenuItem> subMenuItems = List.of();
    private MenuItem defaultSelectedMenuItem;
    private boolean displayOutsideOfSubmenuIfPossible;
    /**
     * Both submenu flags default to true; ContextualToolbar reads them when handling clicks.
     */
    boolean openSubmenuOnClick = true;
    boolean closeSubmenuOnItemClick = true;

    private MenuItem(Context context, int id, Alignment alignment, boolean selectable) {
        super(context);
        setId(id);
        this.alignment = alignment;
        this.selectable = selectable;
        // No background or padding, plus FIT_CENTER scaling, so the icon fills the square the
        // toolbar assigns.
        setBackground(null);
        setPadding(0, 0, 0, 0);
        setScaleType(ScaleType.FIT_CENTER);
        // Multiplying keeps the icon's own colours and words visible under the tint.
        setImageTintMode(PorterDuff.Mode.MULTIPLY);
    }

    /**
     * @param selectable whether a click toggles the item's activated state, in which it is tinted
     *                   with iconColorActivated
     */
    public static MenuItem create(Context context, int id, Drawable icon, String title, int iconColor,
                                  int iconColorActivated, Alignment alignment, boolean selectable) {
        MenuItem item = new MenuItem(context, id, alignment, selectable);
        item.setImageDrawable(icon);
        item.setContentDescription(title);
        // A state list uses the first entry that matches. Activated items take iconColorActivated,
        // and the empty state set catches every other state with iconColor.
        item.setImageTintList(new ColorStateList(new int[][] {{android.R.attr.state_activated}, {}},
                new int[] {iconColorActivated, iconColor}));
        return item;
    }

    public static MenuItem createWithSubmenu(int id, Alignment alignment, boolean selectable,
                                             List<MenuItem> subMenuItems, MenuItem defaultSelectedMenuItem) {
        // The group takes its context, icon, tint and title from the default item, which therefore
        // must not be null. Having a default item is what makes a click on the group open the
        // submenu.
        MenuItem group = new MenuItem(defaultSelectedMenuItem.getContext(), id, alignment, selectable);
        group.setImageDrawable(defaultSelectedMenuItem.getDrawable());
        group.setImageTintList(defaultSelectedMenuItem.getImageTintList());
        group.setContentDescription(defaultSelectedMenuItem.getContentDescription());
        group.subMenuItems = subMenuItems;
        group.defaultSelectedMenuItem = defaultSelectedMenuItem;
        return group;
    }

    public MenuItem getDefaultSelectedMenuItem() {
        return defaultSelectedMenuItem;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabled items are drawn at half opacity as well as ignoring clicks.
        setAlpha(enabled ? 1f : 0.5f);
    }

    public void setIcon(Drawable icon) {
        setImageDrawable(icon);
    }

    public void setIconColor(int color) {
        // A single-colour list drops the activated colour, so activation no longer changes the
        // tint.
        setImageTintList(ColorStateList.valueOf(color));
    }

    public void setTintingEnabled(boolean enabled) {
        if (!enabled) {
            // Without a tint list the icon draws in its own colours.
            setImageTintList(null);
        }
    }

    public boolean isDisplayOutsideOfSubmenuIfPossible() {
        return displayOutsideOfSubmenuIfPossible;
    }

    public void setDisplayOutsideOfSubmenuIfPossible(boolean displayOutsideOfSubmenuIfPossible) {
        this.displayOutsideOfSubmenuIfPossible = displayOutsideOfSubmenuIfPossible;
    }

    public void setOpenSubmenuOnClick(boolean openSubmenuOnClick) {
        this.openSubmenuOnClick = openSubmenuOnClick;
    }

    public void setCloseSubmenuOnItemClick(boolean closeSubmenuOnItemClick) {
        this.closeSubmenuOnItemClick = closeSubmenuOnItemClick;
    }
}
