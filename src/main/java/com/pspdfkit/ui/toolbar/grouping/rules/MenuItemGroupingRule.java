/*
 * Fits a toolbar's menu items into the screen width. The constructor turns the display width into
 * a count of 48dp slots. groupMenuItems returns the input list itself when it fits. Otherwise it
 * keeps the leading items of a stay-outside-first ordering, puts them back in input order, and
 * moves the rest into one END-aligned submenu behind a "more" item.
 */
package com.pspdfkit.ui.toolbar.grouping.rules;

import android.content.Context;
import android.util.DisplayMetrics;

import com.pspdfkit.R;
import com.pspdfkit.ui.toolbar.MenuItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Puts the items that do not fit across the screen into one submenu group at the end. */
public class MenuItemGroupingRule {
    private final Context context;
    private final int capacity;

    public MenuItemGroupingRule(Context context) {
        this.context = context;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // 48dp items across the screen, less the close and drag buttons.
        capacity = (int) (metrics.widthPixels / metrics.density / 48) - 2;
    }

    public List<MenuItem> groupMenuItems(List<MenuItem> items) {
        if (items.size() <= capacity) {
            return items;
        }
        // A stable sort: the items that ask to stay outside first, each part in its given order.
        List<MenuItem> ordered = new ArrayList<>(items);
        // False sorts before true, so negating the flag puts the items that want to stay outside
        // ahead of the rest.
        ordered.sort(Comparator.comparing(item -> !item.isDisplayOutsideOfSubmenuIfPossible()));
        // One slot is kept for the overflow item. The floor of 0 stops a very narrow screen from
        // giving subList a negative end.
        int room = Math.max(capacity - 1, 0);
        List<MenuItem> grouped = new ArrayList<>(ordered.subList(0, room));
        // Puts the kept items back in their input order; indexOf gives the first position of an
        // item listed twice.
        grouped.sort(Comparator.comparingInt(items::indexOf));
        MenuItem more = MenuItem.create(context, R.id.pspdf__toolbar_overflow, context.getDrawable(R.drawable.pspdf__ic_more),
                context.getString(R.string.pspdf__more), 0, 0, MenuItem.Alignment.END, false);
        more.setTintingEnabled(false);
        // The submenu receives the remaining items in the sorted order, not the input order, so
        // stay-outside items that did not fit come first. At 320dp, room is 3 and every item from
        // the fourth on goes here.
        grouped.add(MenuItem.createWithSubmenu(R.id.pspdf__toolbar_overflow, MenuItem.Alignment.END, false,
                new ArrayList<>(ordered.subList(room, ordered.size())), more));
        return grouped;
    }
}
