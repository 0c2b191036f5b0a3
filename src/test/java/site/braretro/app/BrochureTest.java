package site.braretro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static site.braretro.app.Screen.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;

import org.apache.pdfbox.Loader;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BrochureTest {
    private MainActivity a;
    private int bundledPages;

    @Before public void start() throws Exception {
        a = Screen.start();
        try (InputStream in = a.getAssets().open("brochure.pdf")) { bundledPages = Loader.loadPDF(in.readAllBytes()).getNumberOfPages(); }
    }

    private void openBrochure() throws Exception { tap(a, "Brochure"); settle(a); }
    private TextView label() { return all(a, TextView.class).stream().filter(t -> t.getText().toString().startsWith("Pagina ")).findFirst().get(); }
    private ImageView page() { return all(a, ImageView.class).get(1); }

    @Test public void opensTheBundledCopyOnFirstUse() throws Exception {
        openBrochure();
        assertTrue(new File(a.getFilesDir(), "brochure-bundled.pdf").exists());
        assertTrue(shows(a, "Copia inclusa del 01/10/2026, disponibile offline."));
        assertEquals("Pagina 1 di " + bundledPages, label().getText().toString());
        assertNotNull(page().getDrawable());
    }

    @Test public void pagesForwardAndBackAndStopsAtTheEnds() throws Exception {
        openBrochure();
        assertFalse(texts(a, "‹ Indietro").get(0).isEnabled());
        tap(a, "Avanti ›"); settle(a);
        assertEquals("Pagina 2 di " + bundledPages, label().getText().toString());
        tap(a, "‹ Indietro"); settle(a);
        assertEquals("Pagina 1 di " + bundledPages, label().getText().toString());
        for (int i = 1; i < bundledPages; i++) { tap(a, "Avanti ›"); settle(a); }
        assertEquals("Pagina " + bundledPages + " di " + bundledPages, label().getText().toString());
        assertFalse(texts(a, "Avanti ›").get(0).isEnabled());
        assertTrue(texts(a, "‹ Indietro").get(0).isEnabled());
    }

    @Test public void aRestoredPageBeyondTheEndShowsTheLastPage() throws Exception {
        Bundle saved = new Bundle(); saved.putString("tab", "Brochure"); saved.putInt("page", 99);
        a = Robolectric.buildActivity(MainActivity.class).setup(saved).get(); settle(a);
        assertEquals("Pagina " + bundledPages + " di " + bundledPages, label().getText().toString());
    }

    @Test public void tappingThePageZoomsIt() throws Exception {
        openBrochure(); tap(a, "Avanti ›"); settle(a);
        tap(page());
        AlertDialog zoom = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Pagina 2 · scorri per leggere", shadowOf(zoom).getTitle().toString());
    }

    @Test public void aServiceOpensItsBrochurePage() throws Exception {
        tap(a, "Servizi");
        tap(texts(a, "Leggi nella brochure").get(1)); settle(a);
        assertEquals("Pagina 3 di " + bundledPages, label().getText().toString());
        tap(a, "Servizi");
        tap(texts(a, "Leggi nella brochure").get(4)); settle(a);
        assertEquals("Pagina 1 di " + bundledPages, label().getText().toString());
    }

    @Test public void opensThePdfInTheBrowser() throws Exception {
        openBrochure(); tap(a, "Apri il PDF nel browser");
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://studioesempio.example/wp-content/uploads/2021/11/BROCHURE-2020-..1.pdf", view.getDataString());
    }
}
