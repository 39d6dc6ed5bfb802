package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Bottom tabs that can also show no tab selected.
 */
public class BottomNavigationView28 extends BottomNavigationView {

    public BottomNavigationView28(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Selects no tab. */
    public void clearSelection() {
        Menu menu = getMenu();
        // Group 0 is made non-exclusive first so setChecked(false) can leave every item unchecked;
        // exclusivity is restored right after.
        menu.setGroupCheckable(0, true, false);
        for (int i = 0; i < menu.size(); i++) menu.getItem(i).setChecked(false);
        menu.setGroupCheckable(0, true, true);
    }

    /** Selects the tab itemId; noneSelectedBefore tells that no tab was selected until now. */
    public void selectItem(int itemId, boolean noneSelectedBefore) {
        // Exclusivity is restored before checking, so checking itemId also unchecks the other
        // items.
        if (noneSelectedBefore) getMenu().setGroupCheckable(0, true, true);
        MenuItem item = getMenu().findItem(itemId);
        if (item != null) item.setChecked(true);
    }
}
