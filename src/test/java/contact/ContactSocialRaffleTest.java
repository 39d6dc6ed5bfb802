/*
 * Robolectric tests of the contact, social and raffle sections, each opened from the main screen's
 * drawer. They check the Intents their buttons start, the CALL_PHONE permission round trip, and
 * how the raffle form is validated and sent. Two helpers carry most steps. open taps a drawer item
 * and waits until the section fragment and its view exist. started clicks a view and takes the
 * Intent that click launched. fill and send drive the raffle form, and each send waits for the
 * expected alert before dismissing it.
 */
package contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.taltaro.cityss.AppTestSupport;
import com.taltaro.cityss.R;
import com.taltaro.cityss.actividades.main.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import contest.ContestEntryFragment;
import social.SocialFragment;

@RunWith(RobolectricTestRunner.class)
public class ContactSocialRaffleTest extends AppTestSupport {

    private static <T extends Fragment> View open(ActivityMain main, int drawerItem, Class<T> type) throws InterruptedException {
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(drawerItem, 0);
        // The fragment is swapped in after the tap, so both its type and its view are awaited
        // before the view is returned.
        waitUntil(() -> type.isInstance(shown(main)) && shown(main).getView() != null);
        return shown(main).getView();
    }

    private static Intent started(ActivityMain main, View root, int id) {
        root.findViewById(id).performClick();
        // getNextStartedActivity removes the Intent from the queue, so each call sees only what
        // its own click started, or null.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void contactComposesMailOpensWhatsAppAndCallsAfterPermission() throws Exception {
        ActivityMain main = openMainScreen(37.3886, -5.9953);
        View view = open(main, R.id.menuContacto, ContactFragment.class);
        // Seville's contact data: the number shown with spaces and the weekday hours in English.
        assertEquals("+34 954 000 000", text(view, R.id.contact_text));
        assertEquals("Mon-Fri 9:00-18:00", text(view, R.id.contact_horario_text));
        Intent mail = started(main, view, R.id.btn_email);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:info@tours.example", mail.getDataString());
        assertEquals("https://wa.me/34600000000", started(main, view, R.id.btn_whatsapp).getDataString());

        view.findViewById(R.id.btn_phone).performClick();
        // The phone button only asks for CALL_PHONE with request code 1; nothing is started until
        // a result arrives.
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Granting in the shadow application and then delivering the result with the same code 1
        // makes main place the call. The spaces are dropped from the shown number, so "+34 954 000
        // 000" becomes "tel:+34954000000".
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+34954000000", call.getDataString());
    }

    @Test
    public void socialLinksOpenTheCitysPages() throws Exception {
        ActivityMain main = openMainScreen(37.3886, -5.9953);
        View view = open(main, R.id.menuTwitter, SocialFragment.class);
        assertEquals("https://facebook.example/cityss", started(main, view, R.id.canal_f).getDataString());
        assertEquals("https://twitter.example/cityss", started(main, view, R.id.canal_t).getDataString());
        assertEquals("https://instagram.example/cityss", started(main, view, R.id.canal_i).getDataString());
        assertEquals("https://tours.example/en", started(main, view, R.id.btn_ct).getDataString());
    }

    /**
     * Country index 0 is not accepted as a pick: the first send below uses it with otherwise valid
     * fields and is refused as incomplete.
     */
    private static void fill(View form, int country, String name, String surname, String mail, boolean accept) {
        ((Spinner) form.findViewById(R.id.pais)).setSelection(country);
        ((EditText) form.findViewById(R.id.nombre)).setText(name);
        ((EditText) form.findViewById(R.id.apellido)).setText(surname);
        ((EditText) form.findViewById(R.id.mail)).setText(mail);
        ((CheckBox) form.findViewById(R.id.acepto)).setChecked(accept);
    }

    private static void send(ActivityMain main, View form, String expected) throws InterruptedException {
        form.findViewById(R.id.enviar).performClick();
        // Waiting on the alert text, because the answer to a send can arrive after the click
        // returns. Dismissing it leaves no earlier alert behind for the next send.
        waitUntil(() -> expected.equals(alertText()));
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).dismiss();
    }

    @Test
    public void raffleEntryIsCheckedSentOnceAndItsConditionsLinked() throws Exception {
        ActivityMain main = openMainScreen(37.3886, -5.9953);
        View form = open(main, R.id.menuSorteo, ContestEntryFragment.class);
        Spinner countries = form.findViewById(R.id.pais);
        // The country list fills in later, so the wait holds until the adapter exists and has all
        // four entries; index 1 is Spain.
        waitUntil(() -> countries.getAdapter() != null && countries.getAdapter().getCount() == 4);
        assertEquals("Spain", countries.getAdapter().getItem(1));
        assertEquals("Win a yearly pass.", text(form, R.id.condiciones_sorteo));
        String incomplete = main.getString(R.string.toast_sorteo_camposnocompletos);

        // Each of the four sends below lacks one thing and gets the incomplete message: a country,
        // a dotted mail domain ("ana@example"), a name, a surname. Unchecked conditions get their
        // own message.
        fill(form, 0, "Ana", "Ruiz", "ana@example.com", true);
        send(main, form, incomplete);
        fill(form, 1, "Ana", "Ruiz", "ana@example", true);
        send(main, form, incomplete);
        fill(form, 1, "", "Ruiz", "ana@example.com", true);
        send(main, form, incomplete);
        fill(form, 1, "Ana", "", "ana@example.com", true);
        send(main, form, incomplete);
        fill(form, 1, "Ana", "Ruiz", "ana@example.com", false);
        send(main, form, main.getString(R.string.toast_sorteo_nocondiciones));

        fill(form, 1, "Ana", "Ruiz", "Ana@Example.com", true);
        // A mixed-case address is accepted, and the entry is POSTed to the raffle endpoint.
        send(main, form, main.getString(R.string.toast_sorteo_ok));
        assertTrue(requests().contains("POST http://api-host.example/backend-context-root/jersey/usuarios/sorteos"));
        // Sending the same entry again is refused, and the message quotes the address as typed.
        send(main, form, "Ana@Example.com has already entered the raffle.");

        assertEquals("https://tours.example/en/raffle", started(main, form, R.id.legales).getDataString());
    }

    @Test
    public void raffleWithoutActiveDrawIsRefusedAsIncomplete() throws Exception {
        ActivityMain main = openMainScreen(36.53, -6.29);
        // Opened through openSection rather than the drawer, since Cádiz's raffle item is
        // disabled.
        main.openSection(ActivityMain.Section.sorteo, null);
        waitUntil(() -> shown(main) instanceof ContestEntryFragment && shown(main).getView() != null);
        View form = shown(main).getView();
        Spinner countries = form.findViewById(R.id.pais);
        waitUntil(() -> countries.getAdapter() != null && countries.getAdapter().getCount() == 4);
        fill(form, 1, "Ana", "Ruiz", "ana@example.com", true);
        // Cadiz has no raffle, so the entry names none and the server answers 600.
        send(main, form, main.getString(R.string.toast_sorteo_camposnocompletos));
        // The refusal still comes from the server, so the POST is made even without a draw.
        assertTrue(requests().contains("POST http://api-host.example/backend-context-root/jersey/usuarios/sorteos"));
    }
}
