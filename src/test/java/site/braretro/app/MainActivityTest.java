package site.braretro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static site.braretro.app.Screen.*;

import android.widget.ImageView;
import android.widget.Spinner;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static List<String> serviceTitles(MainActivity a) throws Exception {
        List<String> titles = new ArrayList<>();
        try (InputStream in = a.getAssets().open("services.json")) { JSONArray s = new JSONArray(new String(in.readAllBytes(), "UTF-8")); for (int i = 0; i < s.length(); i++) titles.add(s.getJSONObject(i).getString("title")); }
        return titles;
    }

    @Test public void startsOnAppointmentsWithLogoFormStudioAndTabs() throws Exception {
        MainActivity a = start();
        assertNotNull(all(a, ImageView.class).get(0).getDrawable());
        assertTrue(shows(a, "Richiedi un appuntamento") && shows(a, "Lo studio"));
        assertTrue(shows(a, "Appuntamenti") && shows(a, "Servizi") && shows(a, "Brochure"));
        Spinner spinner = all(a, Spinner.class).get(0);
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) offered.add((String) spinner.getItemAtPosition(i));
        List<String> expected = new ArrayList<>(); expected.add("Consulenza generale"); expected.addAll(serviceTitles(a));
        assertEquals(expected, offered);
    }
}
