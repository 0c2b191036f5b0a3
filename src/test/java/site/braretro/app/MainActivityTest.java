/*
 * Checks MainActivity's appointment and services screens and its tab navigation under Robolectric,
 * finding views by their text through Screen. Expected service lists are read from the
 * services.json asset, so the tests follow its contents. Outgoing actions are checked by popping
 * the next started Intent and reading its action and data. The no-app paths are reached by turning
 * on checkActivities, under which startActivity throws ActivityNotFoundException when nothing
 * resolves. chooseDateAndTime() is shared by the appointment and recreation tests and returns the
 * date text the button must show.
 */
package site.braretro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static site.braretro.app.Screen.*;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTimePickerDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String SITE = "https://studioesempio.example";

    /**
     * Parses the services.json asset as UTF-8; every entry must carry "title", and in the grouping
     * test "group", or getString throws.
     */
    private static JSONArray services(MainActivity a) throws Exception {
        try (InputStream in = a.getAssets().open("services.json")) { return new JSONArray(new String(in.readAllBytes(), "UTF-8")); }
    }
    private static List<String> serviceTitles(MainActivity a) throws Exception {
        List<String> titles = new ArrayList<>(); JSONArray s = services(a);
        for (int i = 0; i < s.length(); i++) titles.add(s.getJSONObject(i).getString("title"));
        return titles;
    }
    /**
     * Pops the next started Intent, so each call consumes one launch. It fails if nothing was
     * started or the action differs, and returns the data URI as a string.
     */
    private static String started(MainActivity a, String action) { Intent i = shadowOf(a).getNextStartedActivity(); assertEquals(action, i.getAction()); return i.getDataString(); }
    private static String dialogMessage() { return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString(); }
    private static String selected(MainActivity a) { return (String) all(a, Spinner.class).get(0).getSelectedItem(); }
    /**
     * True when the tab's background fill is exactly this colour, which these tests read as the
     * highlighted tab; throws ClassCastException if the background is not a GradientDrawable.
     */
    private static boolean gold(MainActivity a, String tab) { return ((GradientDrawable) texts(a, tab).get(0).getBackground()).getColor().getDefaultColor() == Color.rgb(228, 193, 116); }

    /** Picks a date a month from now and 14:05 in the pickers; returns the date as the button shows it. */
    private static String chooseDateAndTime(MainActivity a) {
        // Thirty days ahead keeps the chosen date above the picker's minimum whatever today is.
        Calendar c = Calendar.getInstance(); c.add(Calendar.DAY_OF_MONTH, 30);
        tap(a, "Scegli una data (facoltativa)");
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's minimum date must be roughly now: not in the future, and set within the
        // last minute.
        assertTrue(date.getDatePicker().getMinDate() <= System.currentTimeMillis() && date.getDatePicker().getMinDate() > System.currentTimeMillis() - 60000);
        date.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)); tap(date.getButton(DialogInterface.BUTTON_POSITIVE));
        tap(a, "Scegli un orario (facoltativo)");
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(((ShadowTimePickerDialog) shadowOf(time)).getIs24HourView());
        time.updateTime(14, 5); tap(time.getButton(DialogInterface.BUTTON_POSITIVE));
        // Calendar.MONTH counts from 0, hence the +1; day 5 with Calendar.MONTH 2 prints as 05/03/
        // followed by the year.
        return String.format(Locale.ITALY, "%02d/%02d/%04d", c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR));
    }

    @Test public void startsOnAppointmentsWithLogoFormStudioAndTabs() throws Exception {
        MainActivity a = start();
        assertNotNull(all(a, ImageView.class).get(0).getDrawable());
        assertTrue(shows(a, "Richiedi un appuntamento") && shows(a, "Lo studio"));
        assertTrue(shows(a, "Appuntamenti") && shows(a, "Servizi") && shows(a, "Brochure"));
        Spinner spinner = all(a, Spinner.class).get(0);
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) offered.add((String) spinner.getItemAtPosition(i));
        // The spinner must list the general consultation first, then every service title in file
        // order.
        List<String> expected = new ArrayList<>(); expected.add("Consulenza generale"); expected.addAll(serviceTitles(a));
        assertEquals(expected, offered);
    }

    @Test public void tabsSwitchAndBackReturnsToAppointments() throws Exception {
        MainActivity a = start();
        assertTrue(gold(a, "Appuntamenti") && !gold(a, "Servizi"));
        tap(a, "Servizi");
        assertTrue(shows(a, "Competenze per la tua impresa") && gold(a, "Servizi") && !gold(a, "Appuntamenti"));
        // Back from another tab returns to appointments instead of closing the activity; idle()
        // lets the resulting UI work run.
        a.onBackPressed(); idle();
        assertTrue(shows(a, "Parliamo del tuo progetto"));
        tap(a, "Brochure"); settle(a);
        assertTrue(shows(a, "La brochure dello studio") && gold(a, "Brochure"));
        a.onBackPressed(); idle();
        assertTrue(shows(a, "Parliamo del tuo progetto") && !a.isFinishing());
        // Back pressed on the appointments tab is what finishes the activity.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test public void appointmentRequestNamesServiceAndOnlyChosenDateAndTime() throws Exception {
        MainActivity a = start();
        tap(a, "Richiedi su WhatsApp");
        String plain = started(a, Intent.ACTION_VIEW);
        // The message must be URL-encoded, so the link contains no raw spaces.
        assertTrue(plain.startsWith("https://wa.me/393000000000?text=") && !plain.contains(" "));
        // With nothing chosen, the message names the general consultation and omits date and time.
        assertEquals("Buongiorno ing. Esempio, vorrei concordare un appuntamento per: Consulenza generale. Attendo conferma della disponibilità. Grazie.", Uri.parse(plain).getQueryParameter("text"));
        String service = serviceTitles(a).get(1);
        // Spinner position 2 is services.json entry 1, because position 0 is the general
        // consultation.
        all(a, Spinner.class).get(0).setSelection(2); idle();
        String date = chooseDateAndTime(a);
        assertTrue(shows(a, date) && shows(a, "14:05"));
        assertEquals(service, selected(a));
        tap(a, "Richiedi su WhatsApp");
        assertEquals("Buongiorno ing. Esempio, vorrei concordare un appuntamento per: " + service + ". Data preferita: " + date + ". Orario preferito: 14:05. Attendo conferma della disponibilità. Grazie.", Uri.parse(started(a, Intent.ACTION_VIEW)).getQueryParameter("text"));
    }

    @Test public void callsOpenTheDialerOrShowTheNumber() {
        MainActivity a = start();
        tap(a, "Chiama l’ingegnere");
        assertEquals("tel:+393000000000", started(a, Intent.ACTION_DIAL));
        tap(a, "Chiama lo studio");
        assertEquals("tel:+390800000000", started(a, Intent.ACTION_DIAL));
        // From here, a dial intent with no handler must make the app show the number in a dialog
        // instead.
        shadowOf(a.getApplication()).checkActivities(true);
        tap(a, "Chiama lo studio");
        assertEquals("Chiama il numero +390800000000 da un telefono.", dialogMessage());
    }

    @Test public void linksOpenTheirUrlsOrSayNoAppCan() {
        MainActivity a = start();
        tap(a, "Indicazioni stradali");
        assertEquals("https://www.google.com/maps/search/?api=1&query=" + Uri.encode("Via Esempio 1 Città Provincia"), started(a, Intent.ACTION_VIEW));
        tap(a, "Sito web");
        assertEquals(SITE, started(a, Intent.ACTION_VIEW));
        tap(a, "Privacy e informazioni sull’app");
        // The positive button of the privacy dialog opens the privacy page on the site.
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(SITE + "/privacy-policy-2/", started(a, Intent.ACTION_VIEW));
        tap(a, "Privacy e informazioni sull’app");
        AlertDialog privacy = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button only dismisses the dialog and starts nothing.
        tap(privacy.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(!privacy.isShowing());
        shadowOf(a.getApplication()).checkActivities(true);
        tap(a, "Sito web");
        assertTrue(dialogMessage().startsWith("Nessuna app disponibile per aprire il collegamento."));
    }

    @Test public void servicesAreListedByGroupAndRequestInformationChoosesOne() throws Exception {
        MainActivity a = start();
        tap(a, "Servizi");
        List<String> expected = new ArrayList<>(); JSONArray s = services(a); String group = "";
        // Builds the expected screen order: a group heading whenever the group differs from the
        // previous entry's, then each title. A group that reappears after another is therefore
        // expected as a second heading.
        for (int i = 0; i < s.length(); i++) { if (!s.getJSONObject(i).getString("group").equals(group)) expected.add(group = s.getJSONObject(i).getString("group")); expected.add(s.getJSONObject(i).getString("title")); }
        List<String> shown = new ArrayList<>();
        // Keeps only headings and titles, in screen order, so other views don't affect the
        // comparison.
        for (TextView t : all(a, TextView.class)) if (expected.contains(t.getText().toString())) shown.add(t.getText().toString());
        assertEquals(expected, shown);
        // The third "Richiedi informazioni" button must switch to appointments with the third
        // service selected.
        tap(texts(a, "Richiedi informazioni").get(2));
        assertTrue(shows(a, "Richiedi un appuntamento"));
        assertEquals(serviceTitles(a).get(2), selected(a));
    }

    @Test public void recreationKeepsTabPageServiceDateAndTime() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = controller.get();
        // Choosing service 3, a date and time, and then brochure page 2 gives recreation four
        // pieces of state to keep.
        tap(a, "Servizi"); tap(texts(a, "Richiedi informazioni").get(3));
        String date = chooseDateAndTime(a);
        tap(a, "Brochure"); settle(a); tap(a, "Avanti ›"); settle(a);
        // recreate() rebuilds the activity through saved state, so the new instance must be
        // fetched and settled again.
        a = controller.recreate().get(); settle(a);
        // The size check also requires exactly one page label after the rebuild; this expectation
        // fixes the bundled copy at 5 pages.
        assertTrue(shows(a, "La brochure dello studio") && texts(a, "Pagina 2 di 5").size() == 1);
        a.onBackPressed(); idle();
        assertTrue(shows(a, date) && shows(a, "14:05"));
        assertEquals(serviceTitles(a).get(3), selected(a));
    }
}
