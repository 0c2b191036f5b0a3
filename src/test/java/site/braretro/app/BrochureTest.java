/*
 * Drives the Brochure tab of MainActivity under Robolectric. Each test launches the activity,
 * opens the tab by tapping, and calls settle() so the worker thread and the UI work it posts
 * finish before anything is checked. Checks cover the page label, page image, buttons, dialogs,
 * toasts and files in the app's files directory. A fresh StudioSite per test answers downloads at
 * PDF_PATH with whatever bytes the test serves, or 404 when none. Expected page counts come from
 * the packaged brochure.pdf itself.
 */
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import site.braretro.stubs.StudioSite;

@RunWith(RobolectricTestRunner.class)
public class BrochureTest {
    private static final String PDF_PATH = "/wp-content/uploads/2021/11/BROCHURE-2020-..1.pdf";
    private static final String FAILED = "Aggiornamento non riuscito. Resta disponibile la copia precedente. Riprova con una connessione Internet.";
    private MainActivity a;
    private int bundledPages;
    private StudioSite site;

    @Before public void start() throws Exception {
        a = Screen.start();
        site = new StudioSite();
        // Counts the pages of the packaged asset with PDFBox, so every "Pagina n di N" expectation
        // follows the shipped file rather than a fixed number.
        try (InputStream in = a.getAssets().open("brochure.pdf"); PDDocument bundled = Loader.loadPDF(in.readAllBytes())) { bundledPages = bundled.getNumberOfPages(); }
    }

    /**
     * Each test builds its own server in start(), so each must be stopped here to release its
     * port.
     */
    @After public void stopSite() { site.close(); }

    /**
     * Builds a valid but blank PDF with the given number of pages; pdf(2) yields a document the
     * app should label "Pagina 1 di 2".
     */
    private static byte[] pdf(int pages) throws Exception {
        try (PDDocument d = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) { for (int i = 0; i < pages; i++) d.addPage(new PDPage()); d.save(out); return out.toByteArray(); }
    }
    /**
     * Opening the tab starts rendering on the worker thread, so settle() is needed before the
     * label or image can be read.
     */
    private void openBrochure() throws Exception { tap(a, "Brochure"); settle(a); }
    /**
     * The page indicator is the first text starting with "Pagina "; get() fails the test with
     * NoSuchElementException if none is shown.
     */
    private TextView label() { return all(a, TextView.class).stream().filter(t -> t.getText().toString().startsWith("Pagina ")).findFirst().get(); }
    /**
     * Index 0 is the first ImageView in screen order, which MainActivityTest checks as the header
     * image, so the rendered page is the second.
     */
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
        // Starting from page 1, bundledPages - 1 forward taps reach the last page; with 5 pages
        // that is 4 taps.
        for (int i = 1; i < bundledPages; i++) { tap(a, "Avanti ›"); settle(a); }
        assertEquals("Pagina " + bundledPages + " di " + bundledPages, label().getText().toString());
        assertFalse(texts(a, "Avanti ›").get(0).isEnabled());
        assertTrue(texts(a, "‹ Indietro").get(0).isEnabled());
    }

    @Test public void aRestoredPageBeyondTheEndShowsTheLastPage() throws Exception {
        // Saved state asking for page 99, far past the end, must be clamped to the last page
        // rather than fail.
        Bundle saved = new Bundle(); saved.putString("tab", "Brochure"); saved.putInt("page", 99);
        a = Robolectric.buildActivity(MainActivity.class).setup(saved).get(); settle(a);
        assertEquals("Pagina " + bundledPages + " di " + bundledPages, label().getText().toString());
    }

    @Test public void tappingThePageZoomsIt() throws Exception {
        openBrochure(); tap(a, "Avanti ›"); settle(a);
        // Turning to page 2 first shows that the zoom dialog's title names the page actually
        // displayed, not page 1.
        tap(page());
        AlertDialog zoom = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Pagina 2 · scorri per leggere", shadowOf(zoom).getTitle().toString());
    }

    @Test public void aServiceOpensItsBrochurePage() throws Exception {
        tap(a, "Servizi");
        // Each "Leggi nella brochure" link switches to the Brochure tab, which is why Servizi is
        // tapped again before the next one; the second link opens page 3 and the fifth opens page
        // 1.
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

    @Test public void anUpdateFromTheSiteBecomesTheCurrentCopy() throws Exception {
        // A two-page PDF can be told apart from the bundled copy by its page count.
        site.serve(PDF_PATH, pdf(2));
        openBrochure(); tap(a, "Aggiorna dal sito"); settle(a);
        assertTrue(new File(a.getFilesDir(), "brochure-current.pdf").exists());
        assertTrue(shows(a, "Brochure aggiornata e salvata per la lettura offline."));
        assertEquals("Pagina 1 di 2", label().getText().toString());
        // Leaving and re-entering the tab shows, through its status message, that the downloaded
        // copy is the one loaded next time.
        tap(a, "Appuntamenti"); openBrochure();
        assertTrue(shows(a, "Ultimo aggiornamento scaricato disponibile offline."));
    }

    @Test public void aFailedUpdateKeepsThePreviousCopy() throws Exception {
        openBrochure();
        // Nothing is served yet, so this first update gets a 404.
        tap(a, "Aggiorna dal sito"); settle(a);
        assertTrue(shows(a, FAILED));
        // Second failure case: a 200 response whose body is not a PDF must also be rejected.
        site.serve(PDF_PATH, "<html>Pagina non trovata</html>".getBytes("UTF-8"));
        tap(a, "Aggiorna dal sito"); settle(a);
        assertTrue(shows(a, FAILED));
        assertEquals("Pagina 1 di " + bundledPages, label().getText().toString());
        // Neither failure may leave a current copy or a partial download behind, so the bundled
        // copy stays in use.
        assertFalse(new File(a.getFilesDir(), "brochure-current.pdf").exists());
        assertFalse(new File(a.getFilesDir(), "brochure-download.tmp").exists());
    }

    @Test public void aSecondTapWhileUpdatingShowsAToast() throws Exception {
        site.serve(PDF_PATH, pdf(2)); openBrochure();
        TextView update = texts(a, "Aggiorna dal sito").get(0);
        // Calling performClick() directly, unlike tap(), does not idle the looper, so the first
        // update is still running when the second click arrives.
        update.performClick(); update.performClick();
        assertEquals("Aggiornamento già in corso", ShadowToast.getTextOfLatestToast());
        // Drains the pending download before the test ends and stopSite() closes the server.
        settle(a);
    }

    @Test public void anOutcomeAfterLeavingTheTabShowsAsAToast() throws Exception {
        site.serve(PDF_PATH, pdf(2)); openBrochure();
        // The tab is switched before settle(), so the download finishes after the Brochure screen
        // is gone and its outcome can only appear as a toast.
        texts(a, "Aggiorna dal sito").get(0).performClick(); texts(a, "Appuntamenti").get(0).performClick(); settle(a);
        assertEquals("Brochure aggiornata e salvata per la lettura offline.", ShadowToast.getTextOfLatestToast());
    }
}
