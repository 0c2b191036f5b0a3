/*
 * Runs a single-screen Android app whose three tabs are built entirely in code: an appointment
 * request form that hands off to WhatsApp, the phone dialer or a browser; a list of services read
 * from a bundled JSON asset; and a PDF brochure rendered page by page into an image. Each tab
 * switch goes through show, which discards and rebuilds the whole view tree and bumps
 * viewGeneration. File extraction, page rendering and brochure downloads all run on one background
 * thread, and their results are posted back to the UI thread. A result is applied only if
 * viewGeneration still matches the value captured when the work was queued. The selected tab,
 * page, service, date and time survive recreation through the saved-instance Bundle.
 */
package site.braretro.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class MainActivity extends Activity {
    private static final String SITE = "https://studioesempio.example";
    private static final String PDF = SITE + "/wp-content/uploads/2021/11/BROCHURE-2020-..1.pdf";
    /**
     * Colour palette reused by every builder below; GOLD marks active buttons and the selected
     * tab, PAPER fills cards and idle tabs.
     */
    private final int BROWN = Color.rgb(66, 41, 22), GOLD = Color.rgb(228, 193, 116), PAPER = Color.rgb(255, 250, 237);
    /**
     * A single thread runs tasks in submission order, so an extraction queued by showBrochure
     * finishes before any render or download queued after it.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * page is zero-based, and pdfCount is the page count from the last render that was applied, so
     * it stays 0 until one succeeds. pdfBusy lets only one download be pending at a time, and
     * activePdf is set on the worker thread once a readable file is in place.
     */
    private LinearLayout root, content, nav; private JSONArray services; private String tab = "Appuntamenti", chosenService = "Consulenza generale", chosenDate = "", chosenTime = ""; private int page = 0, pdfCount = 0, viewGeneration = 0; private boolean pdfBusy = false; private File activePdf; private Button previous, next; private TextView pdfStatus, pageLabel; private ImageView pdfImage;
    /**
     * Converts dp to pixels and rounds half up; at density 2.75, 18 dp gives 49.5 + 0.5 and
     * truncates to 50 px.
     */
    private int dp(int v) { return (int) (v * getResources().getDisplayMetrics().density + .5f); }

    @Override public void onCreate(Bundle b) {
        // Restores the state written by onSaveInstanceState; on a fresh start the field defaults
        // apply instead.
        super.onCreate(b); if (b != null) { tab = b.getString("tab", "Appuntamenti"); page = b.getInt("page"); chosenService = b.getString("service", "Consulenza generale"); chosenDate = b.getString("date", ""); chosenTime = b.getString("time", ""); }
        // Any failure, whether a missing asset or malformed JSON, leaves an empty array. The form
        // then offers only the general option and the services tab shows no cards.
        try (InputStream in = getAssets().open("services.json")) { services = new JSONArray(new String(read(in), "UTF-8")); } catch (Exception e) { services = new JSONArray(); }
        show(tab);
    }
    /**
     * Keys must match the ones read in onCreate.
     */
    @Override protected void onSaveInstanceState(Bundle b) { super.onSaveInstanceState(b); b.putString("tab", tab); b.putInt("page", page); b.putString("service", chosenService); b.putString("date", chosenDate); b.putString("time", chosenTime); }
    /**
     * Reads the stream to its end in 16 KB chunks and returns every byte in one array.
     */
    private byte[] read(InputStream in) throws IOException { ByteArrayOutputStream out = new ByteArrayOutputStream(); byte[] x = new byte[16384]; int n; while ((n = in.read(x)) != -1) out.write(x, 0, n); return out.toByteArray(); }
    private GradientDrawable bg(int c, int r) { GradientDrawable d = new GradientDrawable(); d.setColor(c); d.setCornerRadius(dp(r)); d.setStroke(dp(1), 0xffd5b778); return d; }
    private TextView text(String s, int sp, boolean bold) { TextView t = new TextView(this); t.setText(s); t.setTextSize(sp); t.setTextColor(BROWN); t.setLineSpacing(dp(3), 1); if (bold) t.setTypeface(null, Typeface.BOLD); return t; }
    private void addText(LinearLayout p, String s, int sp, boolean bold) { TextView t = text(s, sp, bold); LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT); lp.bottomMargin = dp(12); p.addView(t, lp); }
    private Button button(String s, Runnable r) { Button b = new Button(this); b.setText(s); b.setAllCaps(false); b.setTextColor(BROWN); b.setTextSize(15); b.setTypeface(null, Typeface.BOLD); b.setBackground(bg(GOLD, 14)); b.setPadding(dp(12), dp(8), dp(12), dp(8)); b.setMinHeight(dp(52)); b.setOnClickListener(v -> r.run()); return b; }
    private void addButton(LinearLayout p, String label, Runnable r) { LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT); lp.bottomMargin = dp(10); p.addView(button(label, r), lp); }
    /**
     * Appends itself to content, so it may only be called after show has created the current
     * content layout.
     */
    private LinearLayout card() { LinearLayout c = new LinearLayout(this); c.setOrientation(LinearLayout.VERTICAL); c.setPadding(dp(18), dp(18), dp(18), dp(12)); c.setBackground(bg(PAPER, 18)); LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT); lp.bottomMargin = dp(16); content.addView(c, lp); return c; }

    /**
     * Rebuilds the full screen for the given section: header logo, scrolling content area and
     * bottom tab bar, then the section body.
     */
    private void show(String section) {
        // A new generation lets background results for the previous screen be ignored.
        tab = section; viewGeneration++;
        root = new LinearLayout(this); root.setOrientation(LinearLayout.VERTICAL); root.setBackgroundColor(0xfff5e6bf);
        // Pads the root by the system bar insets so the header and tab bar are not drawn under the
        // status and navigation bars.
        root.setOnApplyWindowInsetsListener((v, inset) -> {
            v.setPadding(inset.getSystemWindowInsetLeft(), inset.getSystemWindowInsetTop(), inset.getSystemWindowInsetRight(), inset.getSystemWindowInsetBottom()); return inset; });
        // Replaces the previous tree. Views held in fields from an earlier screen, such as
        // pdfImage, are no longer shown, which is why late background results check viewGeneration
        // before touching them.
        setContentView(root);
        LinearLayout header = new LinearLayout(this); header.setGravity(Gravity.CENTER_VERTICAL); header.setPadding(dp(20), dp(14), dp(20), dp(14));
        ImageView logo = new ImageView(this); logo.setImageResource(R.drawable.brand_logo); logo.setScaleType(ImageView.ScaleType.FIT_CENTER); logo.setContentDescription("Aquila in volo, Studio Esempio"); header.addView(logo, new LinearLayout.LayoutParams(dp(178), dp(82))); root.addView(header);
        // The scroll view takes weight 1 with zero height, so it fills whatever space the header
        // and tab bar leave.
        ScrollView scroll = new ScrollView(this); scroll.setFillViewport(true); content = new LinearLayout(this); content.setOrientation(LinearLayout.VERTICAL); content.setPadding(dp(18), dp(8), dp(18), dp(20)); scroll.addView(content); root.addView(scroll, new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1));
        nav = new LinearLayout(this); nav.setPadding(dp(8), dp(8), dp(8), dp(8)); nav.setBackgroundColor(PAPER);
        for (String item : new String[]{"Appuntamenti", "Servizi", "Brochure"}) {
            // The current tab gets the gold background and a spoken "selected" suffix; each tab
            // takes an equal third of the width.
            Button b = button(item, () -> show(item)); b.setTextSize(12); b.setBackground(bg(item.equals(tab) ? GOLD : PAPER, 12)); b.setContentDescription(item + (item.equals(tab) ? ", selezionato" : "")); LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, dp(56), 1); lp.setMargins(dp(3), 0, dp(3), 0); nav.addView(b, lp);
        }
        root.addView(nav);
        // Any tab value other than the two named ones, including one restored from a Bundle, falls
        // back to the appointment form.
        if (tab.equals("Servizi")) showServices(); else if (tab.equals("Brochure")) showBrochure(); else showAppointments();
    }

    private void showAppointments() { addText(content, "Parliamo del tuo progetto", 28, true); addText(content, "Dall’ingegneria alle soluzioni digitali. Contatta l’ingegnere e concorda il tuo appuntamento.", 16, false);
        LinearLayout form = card(); addText(form, "Richiedi un appuntamento", 20, true); addText(form, "Indica il servizio e, se vuoi, una data e un orario preferiti.", 15, false);
        // The first entry is the fixed general option, followed by each service title in JSON
        // order.
        ArrayList<String> opts = new ArrayList<>(); opts.add("Consulenza generale"); for (int i=0;i<services.length();i++) opts.add(services.optJSONObject(i).optString("title"));
        // indexOf returns -1 when the remembered service is not in the list, and Math.max turns
        // that into 0, selecting the general option.
        Spinner spinner = new Spinner(this); spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, opts)); spinner.setSelection(Math.max(0, opts.indexOf(chosenService))); spinner.setContentDescription("Servizio richiesto"); form.addView(spinner, new LinearLayout.LayoutParams(MATCH_PARENT, dp(60)));
        // Keeps chosenService in step with the spinner so the WhatsApp message and a rebuilt
        // screen use the current pick.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() { public void onItemSelected(AdapterView<?> p, View v, int pos, long id) { chosenService = opts.get(pos); } public void onNothingSelected(AdapterView<?> p) {} });
        // The picker reports a zero-based month, hence m+1, and the date is stored as
        // day/month/four-digit year. The minimum date is one second before now so today stays
        // selectable. After a pick, show(tab) rebuilds the form so the button label shows the
        // chosen date.
        addButton(form, chosenDate.isEmpty() ? "Scegli una data (facoltativa)" : chosenDate, () -> { Calendar c = Calendar.getInstance(); DatePickerDialog dp = new DatePickerDialog(this, (view, y, m, d) -> { chosenDate = String.format(Locale.ITALY, "%02d/%02d/%04d", d, m+1, y); show(tab); }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)); dp.getDatePicker().setMinDate(System.currentTimeMillis() - 1000); dp.show(); });
        // Opens a 24-hour picker starting at 9:00; h=9, min=5 is stored as "09:05", and the screen
        // is rebuilt to show it on the button.
        addButton(form, chosenTime.isEmpty() ? "Scegli un orario (facoltativo)" : chosenTime, () -> new TimePickerDialog(this, (view, h, min) -> { chosenTime = String.format(Locale.ITALY, "%02d:%02d", h, min); show(tab); }, 9, 0, true).show());
        // Date and time sentences are left out while their values are empty. Uri.encode
        // percent-encodes the whole message so spaces and accented letters survive as a single
        // text query parameter.
        addButton(form, "Richiedi su WhatsApp", () -> { String msg = "Buongiorno ing. Esempio, vorrei concordare un appuntamento per: " + chosenService + "." + (chosenDate.isEmpty()?"":" Data preferita: "+chosenDate+".") + (chosenTime.isEmpty()?"":" Orario preferito: "+chosenTime+".") + " Attendo conferma della disponibilità. Grazie."; open("https://wa.me/393000000000?text=" + Uri.encode(msg)); });
        addButton(form, "Chiama l’ingegnere", () -> dial("+393000000000"));
        addText(form, "La richiesta non è una prenotazione confermata. Data e orario vengono concordati direttamente con l’ingegnere. Il messaggio viene inviato solo dopo la tua conferma in WhatsApp.", 13, false);
        LinearLayout contact = card(); addText(contact, "Lo studio", 20, true); addText(contact, "Via Esempio 1\n00000 Città (Provincia)\nIng. Esempio: +39 300 0000000\nStudio: +39 080 0000000", 15, false); addButton(contact, "Chiama lo studio", () -> dial("+390800000000")); addButton(contact, "Indicazioni stradali", () -> open("https://www.google.com/maps/search/?api=1&query=" + Uri.encode("Via Esempio 1 Città Provincia"))); addButton(contact, "Sito web", () -> open(SITE));
        addButton(contact, "Privacy e informazioni sull’app", () -> new AlertDialog.Builder(this).setTitle("Privacy dell’app").setMessage("Versione 1.0.0. Nessun account, pubblicità o tracciamento. Servizio, data e orario restano nella schermata corrente e sono condivisi con WhatsApp solo quando lo apri. La brochure viene salvata nello spazio privato dell’app. L’aggiornamento contatta il sito dello studio. Telefono, browser e WhatsApp gestiscono le azioni esterne secondo le proprie informative.").setPositiveButton("Informativa sito", (d,w) -> open(SITE+"/privacy-policy-2/")).setNegativeButton("Chiudi", null).show()); }

    private void showServices() { addText(content, "Competenze per la tua impresa", 27, true); addText(content, "Esplora i servizi tecnici e digitali. Per ambito, fattibilità e preventivo confrontati con lo studio.", 15, false);
        // Tracks the group of the previous entry. A heading is printed whenever the group changes,
        // so entries must be sorted by group; a group that reappears after another gets a second
        // heading.
        String section = "";
        // The JSON page is one-based and defaults to 1, so an entry without it opens index 0.
        // Out-of-range values are clamped later by renderPage.
        for (int i = 0; i < services.length(); i++) { JSONObject s = services.optJSONObject(i); String group = s.optString("group"); if (!group.equals(section)) { addText(content, group, 21, true); section = group; } LinearLayout c = card(); addText(c, s.optString("title"), 19, true); addText(c, s.optString("description"), 15, false); addButton(c, "Richiedi informazioni", () -> { chosenService = s.optString("title"); show("Appuntamenti"); }); int p = s.optInt("page", 1) - 1; addButton(c, "Leggi nella brochure", () -> { page = p; show("Brochure"); }); } }

    private void showBrochure() { addText(content, "La brochure dello studio", 27, true); addText(content, "Servizi tecnici e digitali, sempre a portata di mano.", 15, false);
        // Status text stays until the background extraction posts a result.
        pdfStatus = text("Apertura della copia disponibile…", 14, false); content.addView(pdfStatus); addButton(content, "Aggiorna dal sito", this::updatePdf);
        // This local nav shadows the field of the same name. Next compares against pdfCount, so it
        // cannot move forward until a render has reported the page count.
        LinearLayout nav = new LinearLayout(this); previous = button("‹ Indietro", () -> { if (page > 0) { page--; renderPage(); } }); next = button("Avanti ›", () -> { if (page < pdfCount - 1) { page++; renderPage(); } }); nav.addView(previous, new LinearLayout.LayoutParams(0, dp(52), 1)); nav.addView(next, new LinearLayout.LayoutParams(0, dp(52), 1)); content.addView(nav);
        pageLabel = text("", 15, true); pageLabel.setPadding(0, dp(12), 0, dp(12)); content.addView(pageLabel);
        pdfImage = new ImageView(this); pdfImage.setAdjustViewBounds(true); pdfImage.setBackgroundColor(Color.WHITE); pdfImage.setContentDescription("Pagina della brochure. Tocca per ingrandire."); content.addView(pdfImage, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)); pdfImage.setOnClickListener(v -> zoom());
        // Both arrows start disabled and are enabled only by a completed render.
        addText(content, "Tocca la pagina per ingrandire. Puoi aprire il PDF nel browser per usare ricerca, selezione del testo o gli strumenti di accessibilità del lettore.", 13, false); addButton(content, "Apri il PDF nel browser", () -> open(PDF)); previous.setEnabled(false); next.setEnabled(false);
        // Captured so the extraction result is dropped if the user has left this screen by the
        // time it finishes.
        final int g = viewGeneration;
        // Prefer the downloaded copy, otherwise the bundled one, extracted from the assets on first use
        // into a temporary file that is moved into place only once complete, so an interrupted copy is redone.
        worker.execute(() -> { try { File target = new File(getFilesDir(), "brochure-current.pdf"); if (!target.exists()) target = new File(getFilesDir(), "brochure-bundled.pdf"); if (!target.exists()) { File part = new File(getFilesDir(), "brochure-bundled.tmp"); try (InputStream in = getAssets().open("brochure.pdf"); OutputStream out = new FileOutputStream(part)) { byte[] b = new byte[16384]; int n; while ((n = in.read(b)) != -1) out.write(b, 0, n); } Files.move(part.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING); } activePdf = target; runOnUiThread(() -> { if (viewGeneration != g) return; pdfStatus.setText(activePdf.getName().contains("current") ? "Ultimo aggiornamento scaricato disponibile offline." : "Copia inclusa del 01/10/2026, disponibile offline."); renderPage(); }); } catch (Exception e) { runOnUiThread(() -> { if (viewGeneration == g) pdfStatus.setText("Impossibile aprire la copia locale. Usa Apri il PDF nel browser."); }); } }); }

    /**
     * Renders one page off the UI thread and clamps the requested index into range, so a saved
     * page of 40 on a 12-page file shows index 11. Width is the screen width held between 900 and
     * 1600 px, and height follows the page's aspect ratio; a 595 by 842 page at width 1080 gives
     * round(1080 × 1.4151) = 1528 px. Arrows are disabled until the result lands. A result for an
     * outdated screen or a finishing activity is recycled instead of shown, and page and pdfCount
     * change only when a render is applied.
     */
    private void renderPage() { if (activePdf == null) return; final int g = viewGeneration; final File requestedFile = activePdf; final int requestedPage = page; previous.setEnabled(false); next.setEnabled(false); worker.execute(() -> { try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(requestedFile, ParcelFileDescriptor.MODE_READ_ONLY); PdfRenderer r = new PdfRenderer(fd)) { int count = r.getPageCount(), shown = Math.max(0, Math.min(requestedPage, count - 1)); Bitmap bmp; try (PdfRenderer.Page pdfPage = r.openPage(shown)) { int width = Math.min(1600, Math.max(900, getResources().getDisplayMetrics().widthPixels)); int height = Math.round(width * (pdfPage.getHeight() / (float) pdfPage.getWidth())); bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888); bmp.eraseColor(Color.WHITE); pdfPage.render(bmp, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY); } runOnUiThread(() -> { if (g != viewGeneration || isFinishing()) { bmp.recycle(); return; } pdfCount = count; page = shown; pdfImage.setImageBitmap(bmp); pdfImage.setContentDescription("Brochure, pagina " + (page + 1) + " di " + count + ". Tocca per ingrandire."); pageLabel.setText("Pagina " + (page + 1) + " di " + count); previous.setEnabled(page > 0); next.setEnabled(page < count - 1); }); } catch (Exception e) { runOnUiThread(() -> { if (g == viewGeneration) pdfStatus.setText("Lettura non riuscita. Aggiorna il documento oppure aprilo nel browser."); }); } }); }

    /**
     * Shows the same drawable as the page image at a fixed 850 dp width inside nested vertical and
     * horizontal scroll views, so a large page can be panned both ways. It does nothing before the
     * first page has rendered.
     */
    private void zoom() { if (pdfImage.getDrawable() == null) return; ImageView v = new ImageView(this); v.setImageDrawable(pdfImage.getDrawable()); v.setAdjustViewBounds(true); v.setMinimumWidth(dp(850)); ScrollView s = new ScrollView(this); HorizontalScrollView h = new HorizontalScrollView(this); h.addView(v, new FrameLayout.LayoutParams(dp(850), WRAP_CONTENT)); s.addView(h); new AlertDialog.Builder(this).setTitle("Pagina " + (page + 1) + " · scorri per leggere").setView(s).setPositiveButton("Chiudi", null).show(); }

    /**
     * Downloads the brochure into a temporary file, checks it, and only then replaces the saved
     * current copy, so a failed attempt leaves the previous copy in use.
     */
    private void updatePdf() {
        // A second tap while a download is pending only shows a notice and queues no further work.
        if (pdfBusy) { Toast.makeText(this, "Aggiornamento già in corso", Toast.LENGTH_SHORT).show(); return; }
        pdfBusy = true; pdfStatus.setText("Download della brochure aggiornata…"); final int g = viewGeneration;
        worker.execute(() -> { File tmp = new File(getFilesDir(), "brochure-download.tmp"); String message; try {
            // Allows 15 s to connect and 20 s between reads, treats any status other than 200 as a
            // failure, and aborts once more than 50 MB (52,428,800 bytes) has arrived. The
            // connection is released in finally on every path.
            HttpURLConnection c = (HttpURLConnection) new URL(PDF).openConnection(); c.setConnectTimeout(15000); c.setReadTimeout(20000); try { if (c.getResponseCode() != HttpURLConnection.HTTP_OK) throw new IOException(); try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(tmp)) { byte[] b = new byte[32768]; int n, total = 0; while ((n = in.read(b)) != -1) { total += n; if (total > 50 * 1024 * 1024) throw new IOException(); out.write(b, 0, n); } } } finally { c.disconnect(); }
            // The download replaces the current copy only if it opens as a PDF with at least one page.
            try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(tmp, ParcelFileDescriptor.MODE_READ_ONLY); PdfRenderer r = new PdfRenderer(fd)) { if (r.getPageCount() < 1) throw new IOException(); }
            // The move overwrites any earlier download; activePdf then points at it, so later
            // renders and future visits to the tab use the new copy.
            File target = new File(getFilesDir(), "brochure-current.pdf"); Files.move(tmp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING); activePdf = target; message = "Brochure aggiornata e salvata per la lettura offline.";
        } catch (Exception e) { tmp.delete(); message = "Aggiornamento non riuscito. Resta disponibile la copia precedente. Riprova con una connessione Internet."; }
        // pdfBusy is cleared on the UI thread whatever the outcome. If the brochure screen was
        // replaced meanwhile, the message appears as a toast instead; otherwise it goes into the
        // status line and the current page is rendered again from activePdf.
        String finalMessage = message; runOnUiThread(() -> { pdfBusy = false; if (viewGeneration != g) { Toast.makeText(this, finalMessage, Toast.LENGTH_LONG).show(); return; } pdfStatus.setText(finalMessage); renderPage(); }); }); }

    /**
     * ACTION_DIAL only fills in the number in a dialer without placing the call. Devices without a
     * dialer get a dialog showing the number instead.
     */
    private void dial(String n) { try { startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + n))); } catch (ActivityNotFoundException e) { new AlertDialog.Builder(this).setMessage("Chiama il numero " + n + " da un telefono.").setPositiveButton("OK", null).show(); } }
    /**
     * Any link that no installed app can handle falls back to a dialog with the site and phone
     * number.
     */
    private void open(String u) { try { startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(u))); } catch (ActivityNotFoundException e) { new AlertDialog.Builder(this).setMessage("Nessuna app disponibile per aprire il collegamento. Visita https://studioesempio.example oppure chiama +39 300 0000000.").setPositiveButton("OK", null).show(); } }
    /**
     * Back returns to the appointment tab from the other tabs and leaves the activity only from
     * there.
     */
    @Override public void onBackPressed() { if (!tab.equals("Appuntamenti")) show("Appuntamenti"); else super.onBackPressed(); }
    /**
     * Raising the generation makes any callback still queued for the UI thread discard its result.
     * shutdown lets tasks already queued finish but accepts no new ones.
     */
    @Override protected void onDestroy() { super.onDestroy(); viewGeneration++; worker.shutdown(); }
}
