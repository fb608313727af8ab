/*
 * Exercises the letters grid, the letter page LettersActivity2, its two tracing views and
 * TracingPoints under Robolectric. Tests tap views and dispatch touch events, then advance the
 * main looper by set times, because the page's clips (300 ms each through Host.clipsPlay) and
 * delays run on it. Private media players are read by reflection to check that leaving a screen or
 * replacing a view releases them. Letter index 0 is Alif and 1 is Baa, and the touch coordinates
 * follow Baa's points at mdpi.
 */
package renrivan.renrivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LettersTest {

    @Before
    public void setUp() {
        Host.clipsPlay();
    }

    /**
     * Five seconds of looper time let the page's opening clips finish and the pencil appear, as
     * the callers expect.
     */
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
        // The letters grid has 28 cells, and tapping cell 3 opens the page with letterIndex 3.
        assertEquals(28, Host.cellCount(LettersSelectActivity.class));
        Intent letter = Host.tapCell(LettersSelectActivity.class, 3);
        assertEquals(LettersActivity2.class.getName(), letter.getComponent().getClassName());
        assertEquals(3, letter.getIntExtra("letterIndex", -1));

        // The home button and back from the grid both lead to MainActivity with firstTime 1.
        for (Intent main : Host.homeAndBack(LettersSelectActivity.class)) {
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            assertEquals(1, main.getIntExtra("firstTime", -1));
        }
    }

    @Test
    public void theGridLeavesOnceWhateverIsPressedWhileALaunchIsPendingAndReleasesItsPlayer() {
        ActivityController<LettersSelectActivity> controller = Robolectric.buildActivity(LettersSelectActivity.class).setup();
        LettersSelectActivity grid = controller.get();
        // Two back presses before the looper runs start MainActivity only once, so the second next
        // returns null.
        grid.onBackPressed();
        grid.onBackPressed();
        Host.idle(500);
        assertEquals(MainActivity.class.getName(), Host.next(grid).getComponent().getClassName());
        assertNull(Host.next(grid));
        controller.pause().stop().destroy();
        // Destroying the grid releases its arrow bubble player.
        assertTrue(Host.released(Host.player(grid, "mediaPlayer_ArrowBubble")));

        grid = Robolectric.buildActivity(LettersSelectActivity.class).setup().get();
        GridView cells = grid.findViewById(R.id.gridView1);
        // An item click followed at once by back. The letter page launch is already pending, so
        // back starts nothing else.
        cells.performItemClick(cells.getAdapter().getView(3, null, cells), 3, 0);
        grid.onBackPressed();
        Host.idle(700);
        assertEquals(LettersActivity2.class.getName(), Host.next(grid).getComponent().getClassName());
        assertNull(Host.next(grid));
    }

    @Test
    public void pageShowsTheLetterAndItsObjectThenDropsThePencil() {
        LettersActivity2 page = open(1);
        // Index 1 shows Baa with its object's Arabic and English names and its picture, and no
        // alert is raised.
        assertEquals("Baa", label(page));
        assertEquals("Bayt", ((TextView) page.findViewById(R.id.object_label_arabic)).getText().toString());
        assertEquals("House", ((TextView) page.findViewById(R.id.object_label_english)).getText().toString());
        assertNotNull(page.findViewById(R.id.letters_object).getBackground());
        assertTrue(Host.shown(page.findViewById(R.id.image_pencil)));
        assertTrue(Host.shown(page.findViewById(R.id.btn_arrow_left)));
        assertTrue(Host.shown(page.findViewById(R.id.btn_home)));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Home and back each go to the letters grid and finish the page.
        Host.tap(page, R.id.btn_home, 500);
        assertEquals(LettersSelectActivity.class.getName(), Host.next(page).getComponent().getClassName());
        assertTrue(page.isFinishing());
        page = open(1);
        page.onBackPressed();
        Host.idle(500);
        assertEquals(LettersSelectActivity.class.getName(), Host.next(page).getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void leavingThePageMidChainOrForGoodStopsItsClipsWakeLockAndTracer() {
        ActivityController<LettersActivity2> controller = Robolectric.buildActivity(LettersActivity2.class,
                new Intent().putExtra("letterIndex", 1)).setup();
        LettersActivity2 page = controller.get();
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        // The page holds a wake lock while it is open.
        assertTrue(wakeLock.isHeld());
        // Paused after the teacher's clip, before the children's is due to start.
        Host.until(() -> shadowOf(Host.player(page, "mediaPlayer_NameTeacher")).getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED);
        // Once the teacher's clip has completed, the children's player is made strict, so any call
        // its state forbids fails. It is not playing yet, so the pause lands between the two
        // clips.
        assertFalse(Host.strict(Host.player(page, "mediaPlayer_NameChildren")).isPlaying());
        controller.pause();
        Host.idle(1000);
        controller.resume();
        Host.idle(5000);
        // After a second paused, resuming still runs the chain to its end, which the pencil shows.
        assertTrue(Host.shown(page.findViewById(R.id.image_pencil)));

        MediaPlayer pageTurn = Host.player(page, "mediaPlayer_PageTurn");
        Host.tap(page, R.id.btn_arrow_left, 5000);
        // The left arrow loads another letter in the same page and keeps the same page-turn player
        // instead of making a new one.
        assertSame(pageTurn, Host.player(page, "mediaPlayer_PageTurn"));
        DrawingView tracer = tracer(page);
        controller.pause().stop().destroy();
        // Destroying the page lets go of the wake lock and releases both the page-turn player and
        // the tracer's bubble player.
        assertFalse(wakeLock.isHeld());
        assertTrue(Host.released(pageTurn));
        assertTrue(Host.released(Host.player(tracer, "mediaPlayer_Bubble")));
    }

    /**
     * Returns the last shown DrawingView among the layout's children, else the first DrawingView
     * found, else null. For children [hidden A, shown B, hidden C] it gives B; for [hidden A,
     * hidden C] it gives A.
     */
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
        // tracer_User is private, so reflection reads the container whose path holds the user's
        // stroke. computeBounds with true gives exact bounds.
        Field user = DrawingView.class.getDeclaredField("tracer_User");
        user.setAccessible(true);
        RectF bounds = new RectF();
        ((TracingContainer) user.get(tracer)).getPath().computeBounds(bounds, true);
        return bounds;
    }

    private void move(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A move to (x, y) with no meta state, dispatched straight to the view.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
    }

    /**
     * Presses at (290, 40), above the stroke, then moves down the line x = 290 through each y
     * given.
     */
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
        // Starting at y 150 skips the targets at 80 and 115, so nothing counts and the check stays
        // hidden.
        assertFalse(Host.shown(check));
        // From the top, 80 to 185 completes the stroke, but the one-point segment at 255 is still
        // missing.
        traceDown(tracer, 80, 115, 150, 185);
        assertFalse(Host.shown(check));
        move(tracer, 290, 255);
        // Continuing the same touch to 255 reaches the last point and shows the check mark.
        assertTrue(Host.shown(check));
        RectF drawn = drawnBy(tracer);
        traceDown(tracer, 400, 600);
        // Once tracing has ended, a further touch from 400 to 600 leaves the drawn path's bounds
        // unchanged.
        assertEquals(drawn, drawnBy(tracer));

        Host.tap(page, R.id.image_check, 100);
        // Tapping the check hides the tracer, and the pencil then shows and hides one in turn.
        assertFalse(Host.shown(tracer));
        Host.tap(page, R.id.image_pencil, 1000);
        assertTrue(Host.shown(tracer(page)));
        Host.tap(page, R.id.image_pencil, 1000);
        assertFalse(Host.shown(tracer(page)));
        // Each new tracer takes the place of the one before, whose players are released.
        Host.tap(page, R.id.image_pencil, 1000);
        DrawingView before = tracer(page);
        MediaPlayer bubble = Host.player(before, "mediaPlayer_Bubble");
        Host.tap(page, R.id.image_pencil, 1000);
        Host.tap(page, R.id.image_pencil, 1000);
        assertTrue(Host.released(bubble));
        ViewGroup root = page.findViewById(R.id.activity_letters_id);
        int tracers = 0;
        for (int i = 0; i < root.getChildCount(); i++) {
            tracers += root.getChildAt(i) instanceof DrawingView ? 1 : 0;
        }
        // Counting DrawingView children shows the replaced tracers were removed from the layout,
        // not just hidden.
        assertEquals(1, tracers);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theOtherTracerKeepsItsDotsShownWhenDoneAndReleasesItsPlayersWhenLeft() {
        LettersActivity2 page = open(1);
        ImageView check = page.findViewById(R.id.image_check);
        // DrawingView2 is built by hand for letter 1 with the page's check, pencil, arrow and home
        // views, then added full size to the layout.
        DrawingView2 tracer = new DrawingView2(page, 1, check, page.findViewById(R.id.image_pencil),
                page.findViewById(R.id.btn_arrow_left), page.findViewById(R.id.btn_arrow_right), page.findViewById(R.id.btn_home));
        ViewGroup root = page.findViewById(R.id.activity_letters_id);
        root.addView(tracer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The idle lets the view be laid out, so its width and height are set before the bitmap is
        // sized from them.
        Host.idle(100);
        Bitmap shown = Bitmap.createBitmap(tracer.getWidth(), tracer.getHeight(), Bitmap.Config.ARGB_8888);
        tracer.draw(new Canvas(shown));
        // Both segments of Baa, traced beside the dots so that the stroke leaves them uncovered.
        long now = SystemClock.uptimeMillis();
        // The touch runs at x 241, beside the dots at x 290.
        tracer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 241, 40, 0));
        for (float y : new float[] {80, 115, 150, 185, 255}) {
            move(tracer, 241, y);
        }
        assertTrue(Host.shown(check));
        shown.eraseColor(Color.TRANSPARENT);
        tracer.draw(new Canvas(shown));
        // After tracing, the pixel at (290, 80), the first point, is fully opaque, so that dot is
        // still drawn.
        assertEquals(255, Color.alpha(shown.getPixel(290, 80)));

        MediaPlayer tick = Host.player(tracer, "mediaPlayer_Tick");
        root.removeView(tracer);
        // Removing the view from the layout releases its tick player.
        assertTrue(Host.released(tick));
    }

    @Test
    @Config(qualifiers = "420dpi")
    public void pointsKeepTheirSpacingAtADensityBetweenTheListedOnes() {
        TracingPoints points = new TracingPoints("letters_points.json", RuntimeEnvironment.getApplication(), 1);
        java.util.ArrayList<java.util.ArrayList<Double>> stroke = points.getArrayList_Points().get(0);
        // At mdpi the first stroke runs from y 80 to 185, 105 apart. Here the gap between its
        // first and last points must still exceed 100, so the points are not scaled below that
        // spacing.
        assertTrue(stroke.get(stroke.size() - 1).get(1) - stroke.get(0).get(1) > 100);
    }

    @Test
    public void arrowsWrapAroundAtBothEnds() {
        LettersActivity2 page = open(0);
        // From Alif at index 0, the right arrow wraps to Yaa, the last letter. Left then returns
        // to Alif and goes on to Baa, and right comes back to Alif.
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
        // Tapping the name gives its label a text shadow, and after a further second the radius is
        // back to 0. Tapping the object does the same to the English label.
        assertTrue(((TextView) page.findViewById(R.id.letter_label)).getShadowRadius() > 0);
        Host.idle(1000);
        assertEquals(0f, ((TextView) page.findViewById(R.id.letter_label)).getShadowRadius(), 0f);
        Host.tap(page, R.id.letters_object, 100);
        assertTrue(((TextView) page.findViewById(R.id.object_label_english)).getShadowRadius() > 0);
        Host.idle(1000);
        assertEquals(0f, ((TextView) page.findViewById(R.id.object_label_english)).getShadowRadius(), 0f);
    }
}
