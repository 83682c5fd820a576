// Stand-in for fab-speed-dial (io.github.yavski:fab-speed-dial, a JCenter-only release, not on
// Maven Central). A plain view: a floating action button that opens the menu given by the layout's
// app:fabMenu as a column of titled entries above it; choosing one closes the menu and tells the
// MenuListener.
package io.github.yavski.fabspeeddial;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.design.internal.NavigationMenu;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FabSpeedDial extends LinearLayout {

    public interface MenuListener {
        boolean onPrepareMenu(NavigationMenu navigationMenu);

        boolean onMenuItemSelected(MenuItem menuItem);

        void onMenuClosed();
    }

    FloatingActionButton fab;
    private final LinearLayout menuItemsLayout;
    private int menuId;
    private MenuListener menuListener;

    public FabSpeedDial(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FabSpeedDial(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.END);

        // Only fabMenu is read, and the button icon below is fixed, whereas the library also takes
        // attributes such as fabGravity and fabDrawable.
        int fabMenuAttr = context.getResources().getIdentifier("fabMenu", "attr", context.getPackageName());
        if (attrs != null && fabMenuAttr != 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{fabMenuAttr});
            menuId = a.getResourceId(0, 0);
            a.recycle();
        }

        menuItemsLayout = new LinearLayout(context);
        menuItemsLayout.setOrientation(VERTICAL);
        menuItemsLayout.setGravity(Gravity.END);
        menuItemsLayout.setVisibility(GONE);
        addView(menuItemsLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        fab = new FloatingActionButton(context);
        fab.setImageResource(android.R.drawable.ic_input_add);
        fab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMenuOpen()) {
                    closeMenu();
                } else {
                    openMenu();
                }
            }
        });
        addView(fab, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setMenuListener(MenuListener menuListener) {
        this.menuListener = menuListener;
    }

    private boolean isMenuOpen() {
        return menuItemsLayout.getVisibility() == VISIBLE;
    }

    private void openMenu() {
        NavigationMenu menu = new NavigationMenu(getContext());
        if (menuId != 0) {
            new MenuInflater(getContext()).inflate(menuId, menu);
        }
        if (menuListener != null && !menuListener.onPrepareMenu(menu)) {
            return;
        }
        menuItemsLayout.removeAllViews();
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            // Each entry is a plain TextView, while the library shows mini floating action buttons
            // with title cards and animates the menu opening and closing.
            TextView entry = new TextView(getContext());
            entry.setText(item.getTitle());
            entry.setEnabled(item.isEnabled());
            entry.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeMenu();
                    if (menuListener != null) {
                        menuListener.onMenuItemSelected(item);
                    }
                }
            });
            menuItemsLayout.addView(entry);
        }
        menuItemsLayout.setVisibility(VISIBLE);
    }

    private void closeMenu() {
        if (isMenuOpen()) {
            menuItemsLayout.setVisibility(GONE);
            if (menuListener != null) {
                menuListener.onMenuClosed();
            }
        }
    }
}
