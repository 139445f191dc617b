/*
 * Lays out MenuItem buttons in a horizontal bar and routes their clicks to the subclass's
 * onMenuItemClick. Callers set items and an optional grouping rule, then call refreshMenu to
 * rebuild the views. A group item toggles a popup column of its sub-items, and at most one popup
 * is open at a time.
 */
package com.pspdfkit.ui.toolbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.pspdfkit.R;
import com.pspdfkit.ui.toolbar.grouping.rules.MenuItemGroupingRule;

import java.util.ArrayList;
import java.util.List;

/** A horizontal bar: drag button, START items, a gap, END items and the close button. */
public abstract class ContextualToolbar<T> extends LinearLayout {
    protected final MenuItem closeButton;
    private final ImageView dragButton;
    /**
     * 48 dp per item in pixels, used for both sides of every button and for the spacer height.
     */
    private final int itemSize = (int) (48 * getResources().getDisplayMetrics().density);
    private List<MenuItem> menuItems = new ArrayList<>();
    private MenuItemGroupingRule groupingRule;
    private PopupWindow submenu;

    public ContextualToolbar(Context context) {
        super(context);
        dragButton = new ImageView(context);
        dragButton.setId(R.id.pspdf__toolbar_drag_button);
        dragButton.setImageResource(R.drawable.pspdf__ic_drag);
        dragButton.setImageTintMode(PorterDuff.Mode.MULTIPLY);
        // The close button sits outside menuItems and gets its own listener, so its clicks skip
        // the activation toggle and submenu handling in onItemClick.
        closeButton = MenuItem.create(context, R.id.pspdf__toolbar_close_button, context.getDrawable(R.drawable.pspdf__ic_close),
                context.getString(R.string.pspdf__close), getDefaultIconsColor(), getDefaultIconsColorActivated(),
                MenuItem.Alignment.END, false);
        closeButton.setOnClickListener(v -> onMenuItemClick(closeButton));
        // Runs before any items are set, so a new bar shows only the drag and close buttons.
        refreshMenu();
    }

    protected abstract void onMenuItemClick(MenuItem item);

    public abstract boolean hasEditingMode();

    public int getDefaultIconsColor() {
        return 0xFFFFFFFF;
    }

    public int getDefaultIconsColorActivated() {
        return 0xFFFFEB3B;
    }

    public void setDragButtonColor(int color) {
        dragButton.setImageTintList(ColorStateList.valueOf(color));
    }

    public void setMenuItemGroupingRule(MenuItemGroupingRule groupingRule) {
        this.groupingRule = groupingRule;
    }

    public void setMenuItems(List<MenuItem> menuItems) {
        this.menuItems = menuItems;
        // Views are not rebuilt here, so call refreshMenu afterwards. An open popup is closed
        // because its sub-items may no longer belong to the bar.
        closeSubmenu();
    }

    /** The item with this id, sub-items and the close button included, or null. */
    protected MenuItem findItemById(int id) {
        // Searches the ungrouped list, not the grouping rule's output, and goes only one level of
        // sub-items deep; the first match wins.
        for (MenuItem item : menuItems) {
            if (item.getId() == id) {
                return item;
            }
            for (MenuItem subItem : item.subMenuItems) {
                if (subItem.getId() == id) {
                    return subItem;
                }
            }
        }
        return closeButton.getId() == id ? closeButton : null;
    }

    protected void setMenuItemEnabled(int id, boolean enabled) {
        MenuItem item = findItemById(id);
        if (item != null) {
            item.setEnabled(enabled);
        }
    }

    /** Lays the items out again, grouped by the grouping rule. */
    public void refreshMenu() {
        // Children are rebuilt from scratch on each call, and click listeners are set again on
        // every shown item and its sub-items.
        removeAllViews();
        addView(dragButton, itemSize, itemSize);
        List<MenuItem> shown = groupingRule == null ? menuItems : groupingRule.groupMenuItems(menuItems);
        // Alignment values run START then END. The zero-width spacer of weight 1 placed before the
        // END items takes all free space, pushing them to the right edge.
        for (MenuItem.Alignment alignment : MenuItem.Alignment.values()) {
            if (alignment == MenuItem.Alignment.END) {
                addView(new View(getContext()), new LayoutParams(0, itemSize, 1));
            }
            for (MenuItem item : shown) {
                if (item.alignment != alignment) {
                    continue;
                }
                item.setOnClickListener(v -> onItemClick(item, null));
                addView(item, itemSize, itemSize);
                for (MenuItem subItem : item.subMenuItems) {
                    subItem.setOnClickListener(v -> onItemClick(subItem, item));
                }
            }
        }
        addView(closeButton, itemSize, itemSize);
    }

    private void onItemClick(MenuItem item, MenuItem group) {
        // Applies to a group with submenu opening left on. If any popup is open, the click only
        // closes it, even when that popup belongs to another group; otherwise this group's popup
        // opens. With the flag off, the group is handled like a plain item.
        if (item.getDefaultSelectedMenuItem() != null && item.openSubmenuOnClick) {
            if (submenu != null) {
                closeSubmenu();
            } else {
                openSubmenu(item);
            }
            return;
        }
        // A selectable item flips its activated state before the subclass hears of the click, so
        // the handler sees the new state.
        if (item.selectable) {
            item.setActivated(!item.isActivated());
        }
        onMenuItemClick(item);
        // Sub-item clicks close the popup afterwards unless the group has turned that off.
        if (group != null && group.closeSubmenuOnItemClick) {
            closeSubmenu();
        }
    }

    /** Shows the group's sub-items in a column below it. */
    private void openSubmenu(MenuItem group) {
        LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(VERTICAL);
        for (MenuItem subItem : group.subMenuItems) {
            // A view can have only one parent, so a sub-item still held by an earlier popup column
            // is detached first; otherwise addView would throw.
            if (subItem.getParent() != null) {
                ((ViewGroup) subItem.getParent()).removeView(subItem);
            }
            column.addView(subItem, itemSize, itemSize);
        }
        submenu = new PopupWindow(column, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        submenu.showAsDropDown(group);
    }

    private void closeSubmenu() {
        if (submenu != null) {
            submenu.dismiss();
            // Clearing the field lets the next group click open a popup again.
            submenu = null;
        }
    }
}
