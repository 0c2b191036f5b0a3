package site.braretro.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** Finds and works the views that MainActivity builds in code, which have no ids. */
final class Screen {
    static MainActivity start() { return Robolectric.buildActivity(MainActivity.class).setup().get(); }

    /**
     * The search is depth-first with the parent before its children, so every list follows
     * view-tree order.
     */
    static <T extends View> List<T> all(Activity a, Class<T> type) { List<T> out = new ArrayList<>(); collect(a.getWindow().getDecorView(), type, out); return out; }
    private static <T extends View> void collect(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, out);
    }
    /** The texts and buttons showing exactly s, in screen order. */
    static List<TextView> texts(Activity a, String s) { List<TextView> out = new ArrayList<>(); for (TextView t : all(a, TextView.class)) if (t.getText().toString().equals(s)) out.add(t); return out; }
    static boolean shows(Activity a, String s) { return !texts(a, s).isEmpty(); }
    /**
     * This taps the first match. When nothing matches, the failure message is the label itself.
     */
    static void tap(Activity a, String label) { List<TextView> found = texts(a, label); assertTrue(label, !found.isEmpty()); tap(found.get(0)); }
    /**
     * performClick returns false for a view without a click listener, so tapping inert text fails.
     * idle then runs whatever the click posted.
     */
    static void tap(View v) { assertTrue(v.performClick()); idle(); }
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /** Waits for the activity's worker thread and the UI work it posts, until both are quiet. */
    static void settle(Activity a) throws Exception {
        // This reads the private field "worker" by name, so renaming it in MainActivity breaks
        // every settle.
        ExecutorService worker = ReflectionHelpers.getField(a, "worker");
        // Five rounds cover work that posts to the UI, which then queues more work. A round that
        // waits over 20 seconds throws TimeoutException.
        for (int i = 0; i < 5; i++) { worker.submit(() -> { }).get(20, TimeUnit.SECONDS); idle(); }
    }
}
