/*
 * Robolectric tests of the main screen, run at two points: Seville (37.3886, -5.9953) and Cádiz
 * (36.53, -6.29), where only Seville has a raffle. They check the drawer header and items, the
 * help tutorial that opens by itself once and later from the drawer, help pages rebuilt after
 * recreation, the change-city dialog, moving between sections and back, and switching language.
 * State persists across activity instances within a test: the help-shown flag in
 * MyApplication.controller.dataSource, and the newest ActivityMain as returned by
 * ActivityMain.getInstance().
 */
package com.taltaro.cityss.actividades.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.navigation.NavigationView;
import com.taltaro.cityss.AppTestSupport;
import com.taltaro.cityss.CityData;
import com.taltaro.cityss.MyApplication;
import com.taltaro.cityss.R;
import com.taltaro.cityss.actividades.ciudad.ActivityCiudad;
import com.taltaro.cityss.actividades.tutorial.ActivityAyuda;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.navigation.IconographicMapFragment;
import language.LanguageManager;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestSupport {

    /**
     * performIdentifierAction on this menu runs the item's action as a tap would, so the tests
     * reach drawer handlers without opening the drawer.
     */
    private static Menu drawer(ActivityMain main) {
        return ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu();
    }

    @Test
    public void mainScreenShowsMapDrawerHeaderAndRaffleItem() throws Exception {
        ActivityMain main = openMainScreen(37.3886, -5.9953);
        assertTrue(shown(main) instanceof IconographicMapFragment);
        NavigationView navigation = main.findViewById(R.id.navigation_view);
        assertEquals("Seville", ((TextView) navigation.getHeaderView(0).findViewById(R.id.txt_nav_header)).getText().toString());
        assertNotNull(((ImageView) navigation.getHeaderView(0).findViewById(R.id.img_nav_header)).getDrawable());
        // For Seville the raffle item is enabled and titled with the city's raffle name, while the
        // language item names the current language in English.
        assertTrue(drawer(main).findItem(R.id.menuSorteo).isEnabled());
        assertEquals("Summer raffle", drawer(main).findItem(R.id.menuSorteo).getTitle().toString());
        assertFalse(drawer(main).findItem(R.id.menuOculto).isVisible());
        assertEquals("Language: English", drawer(main).findItem(R.id.menuIdioma).getTitle().toString());
    }

    @Test
    public void raffleItemIsDisabledWhenTheCityHasNoRaffle() throws Exception {
        ActivityMain main = openMainScreen(36.53, -6.29);
        // For Cádiz, which has no raffle, the same item is disabled and falls back to the nosorteo
        // string.
        assertFalse(drawer(main).findItem(R.id.menuSorteo).isEnabled());
        assertEquals(main.getString(R.string.nosorteo), drawer(main).findItem(R.id.menuSorteo).getTitle().toString());
    }

    @Test
    public void helpOpensByItselfUntilSeenThenFromDrawer() throws Exception {
        ActivityMain main = openMainScreen(36.53, -6.29);
        ActivityAyuda help = follow(main, ActivityAyuda.class);
        // By the time help is followed, the flag is already stored, so it no longer depends on
        // finishing the tutorial.
        assertTrue(MyApplication.controller.dataSource.getHelpShown());
        ViewPager2 pager = help.findViewById(R.id.pager);
        assertEquals(5, pager.getAdapter().getItemCount());
        // Pages 0 to 3 each carry a next button. Each wait covers both the pager position and the
        // page's view, because pageView gives null until that page's fragment has a view.
        for (int page = 0; page < 4; page++) {
            int current = page;
            waitUntil(() -> pager.getCurrentItem() == current && pageView(help, current) != null);
            pageView(help, current).findViewById(R.id.button_next).performClick();
        }
        waitUntil(() -> pager.getCurrentItem() == 4 && pageView(help, 4) != null);
        pageView(help, 4).findViewById(R.id.button_finish).performClick();
        assertTrue(help.isFinishing());

        // A second main screen does not open help by itself; the drawer item does.
        ActivityMain again = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // The stored flag keeps the second screen from starting help at all.
        assertNull(shadowOf(again).getNextStartedActivity());
        drawer(again).performIdentifierAction(R.id.menuAyuda, 0);
        assertEquals(ActivityAyuda.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void helpPagesRebuiltAfterRotationStillTurnAndFinish() throws Exception {
        ActivityMain main = openMainScreen(36.53, -6.29);
        // peek leaves the help Intent queued, and getNextStartedActivity then takes it so help can
        // be built under a controller that can recreate it.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        ActivityController<ActivityAyuda> controller = Robolectric.buildActivity(ActivityAyuda.class, shadowOf(main).getNextStartedActivity()).setup();
        ((ViewPager2) controller.get().findViewById(R.id.pager)).setCurrentItem(4, false);
        waitUntil(() -> pageView(controller.get(), 4) != null);
        // Recreation stands in for a rotation. The rebuilt activity must restore page 4, and its
        // fragments must still drive the new pager.
        ActivityAyuda help = controller.recreate().get();
        ViewPager2 pager = help.findViewById(R.id.pager);
        waitUntil(() -> pager.getCurrentItem() == 4 && pageView(help, 4) != null);
        pageView(help, 4).findViewById(R.id.button_prev).performClick();
        assertEquals(3, pager.getCurrentItem());
        // Page 4's view is still found after stepping back to page 3, and its finish button closes
        // help.
        pageView(help, 4).findViewById(R.id.button_finish).performClick();
        assertTrue(help.isFinishing());
    }

    /**
     * Page fragments are matched by their "num" argument, which holds the page index. A fragment
     * whose view is not yet created is skipped, so callers wait until this returns non-null.
     */
    private static android.view.View pageView(ActivityAyuda help, int page) {
        for (Fragment f : help.getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && f.getArguments().getInt("num") == page && f.getView() != null) return f.getView();
        }
        return null;
    }

    @Test
    public void titleOpensChangeCityDialogWhoseOkOpensCityList() throws Exception {
        ActivityMain main = openMainScreen(36.53, -6.29);
        // Drains the help activity that the first open starts, so the read below sees only what
        // the dialog starts.
        shadowOf(main).getNextStartedActivity();
        main.findViewById(R.id.toolbar_title).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // In this dialog the negative button leads to the city list: main finishes and
        // ActivityCiudad is started.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(main::isFinishing);
        assertEquals(ActivityCiudad.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawerItemsAndTabsOpenTheirSectionsAndBackReturnsToMap() throws Exception {
        ActivityMain main = openMainScreen(36.53, -6.29);
        drawer(main).performIdentifierAction(R.id.menuContacto, 0);
        waitUntil(() -> shown(main) instanceof contact.ContactFragment);
        main.findViewById(R.id.bottom_horarios).performClick();
        waitUntil(() -> shown(main) instanceof app.timetable.RouteTimetableFragment);
        // A volume key, or the repeats of a held back key, leave the section where it is.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // The five-argument KeyEvent gives repeat count 1, a repeat of a held key rather than a
        // fresh press.
        main.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1));
        // Running posted work first, so any delayed reaction to those keys would show up before
        // the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof app.timetable.RouteTimetableFragment);
        main.findViewById(R.id.back).performClick();
        waitUntil(() -> shown(main) instanceof IconographicMapFragment);
        // With an empty stack the key goes to the default handling.
        assertFalse(main.goBack());
    }

    @Test
    public void pickingALanguageStoresItAndRecreatesTheScreenInIt() throws Exception {
        ActivityMain main = openMainScreen(36.53, -6.29);
        drawer(main).performIdentifierAction(R.id.menuIdioma, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = dialog.getListView();
        assertEquals("Español", choices.getAdapter().getItem(0).toString());
        shadowOf(choices).performItemClick(0);
        // Picking a language recreates the screen, so the test waits until getInstance returns a
        // new ActivityMain rather than the old one.
        waitUntil(() -> ActivityMain.getInstance() != main);
        assertEquals("es", LanguageManager.getCachedLanguage());
        assertEquals("Idioma: Español", drawer(ActivityMain.getInstance()).findItem(R.id.menuIdioma).getTitle().toString());
        // The same Cádiz coordinates now give the city's Spanish name in the header.
        assertEquals("Cádiz", ((TextView) ((NavigationView) ActivityMain.getInstance().findViewById(R.id.navigation_view))
                .getHeaderView(0).findViewById(R.id.txt_nav_header)).getText().toString());
        // The session texts follow the language too.
        assertEquals("L-V 9:00-18:00", CityData.schedule);
    }
}
