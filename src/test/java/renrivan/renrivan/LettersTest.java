package renrivan.renrivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LettersTest {

    @Before
    public void setUp() {
        Host.clipsPlay();
    }

    private LettersActivity2 open(int letterIndex) {
        LettersActivity2 page = Robolectric.buildActivity(LettersActivity2.class,
                new Intent().putExtra("letterIndex", letterIndex)).setup().get();
        Host.idle(5000);
        return page;
    }

    private String label(LettersActivity2 page) {
        return ((TextView) page.findViewById(R.id.letter_label)).getText().toString();
    }

    @Test
    public void gridOpensTheTappedLetterAndHomeGoesBackToTheMenu() {
        assertEquals(28, Host.cellCount(LettersSelectActivity.class));
        Intent letter = Host.tapCell(LettersSelectActivity.class, 3);
        assertEquals(LettersActivity2.class.getName(), letter.getComponent().getClassName());
        assertEquals(3, letter.getIntExtra("letterIndex", -1));

        for (Intent main : Host.homeAndBack(LettersSelectActivity.class)) {
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            assertEquals(1, main.getIntExtra("firstTime", -1));
        }
    }

    @Test
    public void pageShowsTheLetterAndItsObjectThenDropsThePencil() {
        LettersActivity2 page = open(1);
        assertEquals("Baa", label(page));
        assertEquals("Bayt", ((TextView) page.findViewById(R.id.object_label_arabic)).getText().toString());
        assertEquals("House", ((TextView) page.findViewById(R.id.object_label_english)).getText().toString());
        assertNotNull(page.findViewById(R.id.letters_object).getBackground());
        assertTrue(Host.shown(page.findViewById(R.id.image_pencil)));
        assertTrue(Host.shown(page.findViewById(R.id.btn_arrow_left)));
        assertTrue(Host.shown(page.findViewById(R.id.btn_home)));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        Host.tap(page, R.id.btn_home, 500);
        assertEquals(LettersSelectActivity.class.getName(), Host.next(page).getComponent().getClassName());
        page = open(1);
        page.onBackPressed();
        Host.idle(500);
        assertEquals(LettersSelectActivity.class.getName(), Host.next(page).getComponent().getClassName());
    }

    private DrawingView tracer(LettersActivity2 page) {
        ViewGroup root = page.findViewById(R.id.activity_letters_id);
        DrawingView newest = null;
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof DrawingView && (newest == null || Host.shown(root.getChildAt(i)))) {
                newest = (DrawingView) root.getChildAt(i);
            }
        }
        return newest;
    }

    /** The bounds of what the finger drew, and after the last point, of the feedback. */
    private static RectF drawnBy(DrawingView tracer) throws Exception {
        Field user = DrawingView.class.getDeclaredField("tracer_User");
        user.setAccessible(true);
        RectF bounds = new RectF();
        ((TracingContainer) user.get(tracer)).getPath().computeBounds(bounds, true);
        return bounds;
    }

    private void move(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
    }

    private void traceDown(View view, float... ys) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 290, 40, 0));
        for (float y : ys) {
            move(view, 290, y);
        }
    }

    @Test
    public void tracingThePointsInOrderShowsTheCheckMarkAndEndsTracing() throws Exception {
        LettersActivity2 page = open(1);
        Host.tap(page, R.id.image_pencil, 1000);
        DrawingView tracer = tracer(page);
        assertTrue(Host.shown(tracer));
        View check = page.findViewById(R.id.image_check);

        // Points of Baa at mdpi: a stroke down x 290 from y 80 to 185 (its end point is not a
        // target), then a one-point segment at y 255. Out of order, nothing is reached.
        traceDown(tracer, 150, 185, 255);
        assertFalse(Host.shown(check));
        traceDown(tracer, 80, 115, 150, 185);
        assertFalse(Host.shown(check));
        move(tracer, 290, 255);
        assertTrue(Host.shown(check));
        RectF drawn = drawnBy(tracer);
        traceDown(tracer, 400, 600);
        assertEquals(drawn, drawnBy(tracer));

        Host.tap(page, R.id.image_check, 100);
        assertFalse(Host.shown(tracer));
        Host.tap(page, R.id.image_pencil, 1000);
        assertTrue(Host.shown(tracer(page)));
        Host.tap(page, R.id.image_pencil, 1000);
        assertFalse(Host.shown(tracer(page)));
    }

    @Test
    public void arrowsWrapAroundAtBothEnds() {
        LettersActivity2 page = open(0);
        Host.tap(page, R.id.btn_arrow_right, 5000);
        assertEquals("Yaa", label(page));
        Host.tap(page, R.id.btn_arrow_left, 5000);
        assertEquals("Alif", label(page));
        Host.tap(page, R.id.btn_arrow_left, 5000);
        assertEquals("Baa", label(page));
        Host.tap(page, R.id.btn_arrow_right, 5000);
        assertEquals("Alif", label(page));
    }

    @Test
    public void tappingTheNameOrTheObjectReplaysItsClips() {
        LettersActivity2 page = open(0);
        Host.tap(page, R.id.letter_label, 100);
        assertTrue(((TextView) page.findViewById(R.id.letter_label)).getShadowRadius() > 0);
        Host.idle(1000);
        assertEquals(0f, ((TextView) page.findViewById(R.id.letter_label)).getShadowRadius(), 0f);
        Host.tap(page, R.id.letters_object, 100);
        assertTrue(((TextView) page.findViewById(R.id.object_label_english)).getShadowRadius() > 0);
        Host.idle(1000);
        assertEquals(0f, ((TextView) page.findViewById(R.id.object_label_english)).getShadowRadius(), 0f);
    }
}
