/*
 * Drives the main screen's experiences section and checks what the rows show, where their buttons
 * lead and what an expedition reveals once expanded. Each test reaches the main screen through
 * openMainScreen, and the helpers then chain: experienceList taps the bottom bar entry and returns
 * the list, row waits for a bound view holder at a position, and openFirstExperience taps row 0
 * and returns the detail list. Every wait runs the main looper through waitUntil, so requests and
 * their answers finish before the assertions read the views.
 */
package app.routes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.taltaro.cityss.AppTestSupport;
import com.taltaro.cityss.R;
import com.taltaro.cityss.actividades.main.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExperiencesTest extends AppTestSupport {

    /**
     * The adapter is checked for null first because the list may not have one yet; the wait then
     * needs more than position items and a bound holder at that position, so the returned itemView
     * is never null.
     */
    private static View row(RecyclerView list, int position) throws InterruptedException {
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position
                && list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static RecyclerView experienceList(ActivityMain main) throws InterruptedException {
        main.findViewById(R.id.bottom_experiencia).performClick();
        // The fragment swap and its view creation happen on later looper turns, so both the
        // fragment type and a non-null view are awaited before the list is looked up.
        waitUntil(() -> shown(main) instanceof ExperienceListFragment && shown(main).getView() != null);
        return shown(main).getView().findViewById(R.id.cityexpedition_list_fragment);
    }

    private static RecyclerView openFirstExperience(ActivityMain main) throws InterruptedException {
        row(experienceList(main), 0).performClick();
        // Same two-part wait as in experienceList, here for the detail fragment opened by tapping
        // the first row.
        waitUntil(() -> shown(main) instanceof ExperienceDetailFragment && shown(main).getView() != null);
        return shown(main).getView().findViewById(R.id.route_detail_recycler_view);
    }

    @Test
    public void experiencesListShowsPricesAndTicketLinks() throws Exception {
        ActivityMain main = openMainScreen(37.3886, -5.9953);
        RecyclerView list = experienceList(main);
        View paid = row(list, 0);
        assertEquals("Historic route", text(paid, R.id.route_title));
        assertEquals("2 expeditions", text(paid, R.id.route_exp_number));
        assertEquals("12.50 €", text(paid, R.id.route_price));
        assertEquals(main.getString(R.string.route_see_details), text(paid, R.id.route_details_btn));
        // The button opens the ticket page as an ACTION_VIEW intent, which Robolectric records
        // instead of starting; getNextStartedActivity takes it for the checks below.
        paid.findViewById(R.id.route_details_btn).performClick();
        Intent ticket = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, ticket.getAction());
        assertEquals("https://tours.example/en/m1", ticket.getDataString());

        // Without a price the experience is free and its button says so.
        View free = row(list, 1);
        assertEquals(View.GONE, free.findViewById(R.id.route_price).getVisibility());
        assertEquals(main.getString(R.string.route_see_details_no_cost), text(free, R.id.route_details_btn));
    }

    @Test
    public void expeditionOpensWithItsTextAndASmallMap() throws Exception {
        ActivityMain main = openMainScreen(37.3886, -5.9953);
        RecyclerView expeditions = openFirstExperience(main);
        View header = shown(main).getView();
        assertEquals("Historic route", text(header, R.id.route_title));
        View first = row(expeditions, 0);
        assertEquals("Old town walk", text(first, R.id.route_title));
        // Tapping an expedition expands it in place: the list grows to three items, and the row at
        // position 1 carries the expedition's text.
        first.performClick();
        waitUntil(() -> expeditions.getAdapter().getItemCount() == 3);
        View child = row(expeditions, 1);
        assertEquals("A walk through the oldest streets.", text(child, R.id.route_title));
        // The expanded text depends on a request for that one experience by its id.
        assertTrue(requests().contains("GET http://api-host.example/backend-context-root/jersey/sev/experiencias?id=e1"));
        // A one-element array lets the async callback store the map, since a lambda may only
        // capture effectively final locals.
        GoogleMap[] map = {null};
        ((MapView) child.findViewById(R.id.fragment_detalles_local_mapaView)).getMapAsync(m -> map[0] = m);
        // The expedition and the stop nearest to it.
        waitUntil(() -> map[0] != null && map[0].getMarkers().size() == 2);
    }

    @Test
    public void expeditionRequestErrorShowsAlert() throws Exception {
        ActivityMain main = openMainScreen(37.3886, -5.9953);
        RecyclerView expeditions = openFirstExperience(main);
        networkDown();
        row(expeditions, 0).performClick();
        waitUntil(() -> main.getString(R.string.msg_TADActionError).equals(alertText()));
    }
}
