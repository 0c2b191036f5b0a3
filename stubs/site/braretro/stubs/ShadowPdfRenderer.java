package site.braretro.stubs;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the host's PDF renderer, which Robolectric can't run on SDK 35: a shadow of
 * android.graphics.pdf.PdfRenderer and its Page with only what MainActivity calls. Apache PDFBox
 * reads the real file, gives its page count and page sizes (in points) and draws a page over the
 * whole Bitmap it is handed; MainActivity passes no clip and no transform.
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    @RealObject private PdfRenderer real;
    private PDDocument document;

    /** A file that is not a PDF throws an IOException, as Android's does. */
    @Implementation protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        document = Loader.loadPDF(new FileInputStream(input.getFileDescriptor()).readAllBytes());
    }

    @Implementation protected int getPageCount() { return document.getNumberOfPages(); }

    @Implementation protected PdfRenderer.Page openPage(int index) {
        if (index < 0 || index >= getPageCount()) throw new IllegalArgumentException("Invalid page index");
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class, ClassParameter.from(PdfRenderer.class, real), ClassParameter.from(int.class, index));
    }

    @Implementation protected void close() {
        try { document.close(); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        private ShadowPdfRenderer renderer;
        private int index;

        @Implementation protected void __constructor__(PdfRenderer outer, int index) { renderer = Shadow.extract(outer); this.index = index; }
        private PDRectangle box() { return renderer.document.getPage(index).getCropBox(); }
        @Implementation protected int getWidth() { return (int) box().getWidth(); }
        @Implementation protected int getHeight() { return (int) box().getHeight(); }

        /** Draws the page scaled to the bitmap, over what the bitmap already holds. */
        @Implementation protected void render(Bitmap bitmap, Rect clip, Matrix transform, int mode) {
            int w = bitmap.getWidth(), h = bitmap.getHeight(); int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB), drawn = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            image.setRGB(0, 0, w, h, pixels, 0, w);
            // PDFBox clears its target with the background colour first: it draws on a transparent one.
            Graphics2D g = drawn.createGraphics(); g.setBackground(new Color(0, true));
            try { new PDFRenderer(renderer.document).renderPageToGraphics(index, g, w / box().getWidth(), h / box().getHeight()); } catch (IOException e) { throw new UncheckedIOException(e); } finally { g.dispose(); }
            g = image.createGraphics(); g.drawImage(drawn, 0, 0, null); g.dispose();
            image.getRGB(0, 0, w, h, pixels, 0, w); bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        }

        /**
         * Unlike Android, closing a page does nothing, and openPage never checks that the previous
         * page was closed.
         */
        @Implementation protected void close() { }
    }
}
