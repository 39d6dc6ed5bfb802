/*
 * Checks the main screen's timetable section: the departure grid for the chosen line and stop,
 * switching stop and line, a reply that arrives after the user has moved on, the walking route
 * panel and the error alert. timetables opens the section from the bottom bar and returns its view
 * once the fragment has one, and cell reads one grid cell by adapter position. Because cells are
 * read by position, the assertions on positions 0 and 1 test how the times are laid out across
 * columns.
 */
package app.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.taltaro.cityss.AppTestSupport;
import com.taltaro.cityss.R;
import com.taltaro.cityss.actividades.main.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.navigation.IconographicMapFragment;

@RunWith(RobolectricTestRunner.class)
public class TimetableTest extends AppTestSupport {
    /**
     * Common prefix of the backend URLs; joined with a path it matches the recorded request lines.
     */
    private static final String B = "http://api-host.example/backend-context-root/jersey/sev/";

    /**
     * Returns null rather than throwing while the holder is not bound, so it can sit inside
     * waitUntil conditions that poll before the grid is filled.
     */
    private static String cell(RecyclerView grid, int position) {
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(position);
        return holder == null ? null : text(holder.itemView, R.id.timetableTime);
    }

    private static View timetables(ActivityMain main) throws InterruptedException {
        main.findViewById(R.id.bottom_horarios).performClick();
        waitUntil(() -> shown(main) instanceof RouteTimetableFragment && shown(main).getView() != null);
        return shown(main).getView();
    }

    @Test
    public void timesOfChosenLineAndStopFillTheGridColumnByColumn() throws Exception {
        ActivityMain main = openMainScreen(37.3886, -5.9953);
        View view = timetables(main);
        RecyclerView grid = view.findViewById(R.id.timetableRecyclerView);
        // 102 departures from 06:00 every 10 minutes: 26 rows of 4, the column below 06:00 starts at 10:20.
        waitUntil(() -> grid.getAdapter().getItemCount() == 104 && "06:00".equals(cell(grid, 0)));
        // 06:00 plus 26 steps of 10 minutes is 10:20, so the 27th time sits at adapter position 1:
        // the times run down each column and the adapter places them in row order.
        assertEquals("10:20", cell(grid, 1));
        assertTrue(requests().contains("GET " + B + "lineas/1/horariosdepaso?lang=en"));

        // Tapping the stop star changes which times fill the grid; the wait accepts the new first
        // time 06:02 once the grid redraws.
        view.findViewById(R.id.horariosImgStopStar).performClick();
        waitUntil(() -> "06:02".equals(cell(grid, 0)));

        view.findViewById(R.id.selector_footer_next_button).performClick();
        waitUntil(() -> text(view, R.id.bus_name).equals("L2") && "06:00".equals(cell(grid, 0)));
        assertTrue(requests().contains("GET " + B + "lineas/2/horariosdepaso?lang=en"));
    }

    @Test
    public void lateTimesOfALineLeftBeforeTheyArriveStayWithThatLine() throws Exception {
        ActivityMain main = openMainScreen(37.3886, -5.9953);
        View view = timetables(main);
        RecyclerView grid = view.findViewById(R.id.timetableRecyclerView);
        waitUntil(() -> "06:00".equals(cell(grid, 0)));
        // Line 2 is asked for, and line 1, already loaded, is picked again before the answer comes.
        view.findViewById(R.id.selector_footer_next_button).performClick();
        view.findViewById(R.id.selector_footer_prev_button).performClick();
        waitUntil(() -> requests().contains("GET " + B + "lineas/2/horariosdepaso?lang=en"));
        settle(500);
        assertEquals("L1", text(view, R.id.bus_name));
        assertEquals("10:20", cell(grid, 1));
    }

    @Test
    public void walkingRouteShowsItsDetailsAndOpensTheMapAtItsOrigin() throws Exception {
        ActivityMain main = openMainScreen(37.3886, -5.9953);
        View view = timetables(main);
        // The route panel fills only after its data arrives, so the name is awaited; the remaining
        // fields are then read without waiting.
        waitUntil(() -> text(view, R.id.horaTxtRouteName).equals("Old town"));
        assertEquals("1", text(view, R.id.route_name));
        assertEquals("25 min", text(view, R.id.horaTxtTime));
        assertEquals("3", text(view, R.id.horaTxtStops));
        assertEquals("From the centre to the river", text(view, R.id.horaTxtRouteDescription));
        // The route selector's next button changes the panel at once, so the new name is asserted
        // with no wait.
        view.findViewById(R.id.route_selector_footer_next_button).performClick();
        assertEquals("Museums", text(view, R.id.horaTxtRouteName));
        view.findViewById(R.id.horaRouteLocaliceMap).performClick();
        waitUntil(() -> shown(main) instanceof IconographicMapFragment);
        // The directions request goes from the user's location set above to the chosen route's
        // origin, and it is seen only in the recorded requests.
        waitUntil(() -> requests().stream().anyMatch(r -> r.contains("directions/json?origin=37.3886,-5.9953&destination=37.3874,-5.9962")));
    }

    @Test
    public void timetableRequestErrorShowsAlert() throws Exception {
        ActivityMain main = openMainScreen(37.3886, -5.9953);
        // The network is cut before the section opens, so its first timetable request fails and
        // the alert is awaited.
        networkDown();
        timetables(main);
        waitUntil(() -> main.getString(R.string.msg_TADActionError).equals(alertText()));
    }
}
