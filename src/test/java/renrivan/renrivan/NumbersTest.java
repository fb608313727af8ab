/*
 * Robolectric tests cover the numbers grid and the single-number page. NumbersSelectActivity
 * starts NumbersActivity with a numberIndex extra, and the page shows that number, steps through
 * numbers with the arrows and leaves to the grid or to MainActivity. Pages are opened through
 * opened(), which keeps the controller for lifecycle steps, or open(), which returns only the
 * activity; both call Host.idle(3000) after setup. MediaPlayer fields are read by name through
 * Host.player, so tests can check which players play and which are released.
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
import android.media.MediaPlayer;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NumbersTest {

    @Before
    public void setUp() {
        Host.clipsPlay();
    }

    private ActivityController<NumbersActivity> opened(int numberIndex) {
        ActivityController<NumbersActivity> controller = Robolectric.buildActivity(NumbersActivity.class,
                new Intent().putExtra("numberIndex", numberIndex)).setup();
        Host.idle(3000);
        return controller;
    }

    private NumbersActivity open(int numberIndex) {
        return opened(numberIndex).get();
    }

    /**
     * Reads a view's text; the id must belong to a TextView or the cast throws ClassCastException.
     */
    private String text(NumbersActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void gridOpensTheTappedNumberAndHomeGoesBackToTheMenu() {
        // Eleven cells cover the numbers 0 to 10, and tapping cell 7 passes numberIndex 7
        // unchanged.
        assertEquals(11, Host.cellCount(NumbersSelectActivity.class));
        Intent number = Host.tapCell(NumbersSelectActivity.class, 7);
        assertEquals(NumbersActivity.class.getName(), number.getComponent().getClassName());
        assertEquals(7, number.getIntExtra("numberIndex", -1));
        // A cell recycled for another position shows that position's number.
        GridView cells = Robolectric.buildActivity(NumbersSelectActivity.class).setup().get().findViewById(R.id.gridView1);
        // Position 0's view is passed back as convertView for position 7, so the adapter must
        // rebind the image rather than keep the old one.
        View recycled = cells.getAdapter().getView(7, cells.getAdapter().getView(0, null, cells), cells);
        assertEquals(R.drawable.sabah_icon_selector,
                shadowOf(((ImageView) recycled.findViewById(R.id.android_gridview_image)).getDrawable()).getCreatedFromResId());

        // Both the grid's home button and back must start MainActivity with firstTime 1, unlike
        // the page's brand button, which passes 0.
        for (Intent main : Host.homeAndBack(NumbersSelectActivity.class)) {
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            assertEquals(1, main.getIntExtra("firstTime", -1));
        }
    }

    @Test
    public void pageShowsTheNumberThenTheNavigationAndLeavesByItsButtons() {
        NumbersActivity page = open(3);
        // Number 3 shows its digit, its name label and its English word, and the number area and
        // the Arabic numeral view must both have backgrounds.
        assertEquals("3", text(page, R.id.letters_object));
        assertEquals("Thalatha", text(page, R.id.letter_label));
        assertEquals("English: Three", text(page, R.id.object_label_english));
        assertNotNull(page.findViewById(R.id.numbers).getBackground());
        assertNotNull(page.findViewById(R.id.letters_object_arabic).getBackground());
        assertTrue(Host.shown(page.findViewById(R.id.btn_arrow_right)));
        assertTrue(Host.shown(page.findViewById(R.id.btn_brand)));
        // No alert dialog may appear while the page loads.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        Host.tap(page, R.id.btn_home, 500);
        assertEquals(NumbersSelectActivity.class.getName(), Host.next(page).getComponent().getClassName());
        assertTrue(page.isFinishing());
        // Each exit leaves the page, so a new page is opened before the next exit is tried.
        page = open(3);
        Host.tap(page, R.id.btn_brand, 700);
        Intent main = Host.next(page);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(0, main.getIntExtra("firstTime", -1));
        page = open(3);
        page.onBackPressed();
        Host.idle(700);
        assertEquals(NumbersSelectActivity.class.getName(), Host.next(page).getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void backPressedTwiceDuringNarrationLeavesOnce() {
        // Opened with only a short idle so narration is still playing when back is pressed twice;
        // the test then checks that the activity started next is the grid.
        NumbersActivity page = Robolectric.buildActivity(NumbersActivity.class,
                new Intent().putExtra("numberIndex", 2)).setup().get();
        Host.idle(100);
        Host.strict(Host.player(page, "mediaPlayer1"));
        assertTrue(Host.strict(Host.player(page, "mediaPlayer2")).isPlaying());
        page.onBackPressed();
        page.onBackPressed();
        Host.idle(700);
        assertEquals(NumbersSelectActivity.class.getName(), Host.next(page).getComponent().getClassName());
    }

    @Test
    public void arrowsWrapAroundAtBothEnds() {
        // From 0 the right arrow wraps to 10, and from 10 the left arrow wraps to 0, so left
        // counts up and right counts down; one more left from 0 gives 1, labelled Wahid.
        ActivityController<NumbersActivity> controller = opened(0);
        NumbersActivity page = controller.get();
        MediaPlayer pageTurn = Host.player(page, "mediaPlayer_PageTurn");
        Host.tap(page, R.id.btn_arrow_right, 3000);
        assertEquals("10", text(page, R.id.letters_object));
        // The effect players are made once, and released with the screen.
        assertSame(pageTurn, Host.player(page, "mediaPlayer_PageTurn"));
        Host.tap(page, R.id.btn_arrow_left, 3000);
        assertEquals("0", text(page, R.id.letters_object));
        Host.tap(page, R.id.btn_arrow_left, 3000);
        assertEquals("1", text(page, R.id.letters_object));
        assertEquals("Wahid", text(page, R.id.letter_label));
        // Destroying the screen through the controller must release the page-turn player, which
        // has stayed the same object since the first tap.
        controller.pause().stop().destroy();
        assertTrue(Host.released(pageTurn));
    }

    @Test
    public void tappingTheLabelReplaysBothClips() {
        ActivityController<NumbersActivity> controller = opened(5);
        NumbersActivity page = controller.get();
        MediaPlayer first = Host.player(page, "mediaPlayer1");
        // Tapping the label gives it a shadow as a highlight, and a second later the shadow is
        // gone.
        Host.tap(page, R.id.letter_label, 100);
        assertTrue(((TextView) page.findViewById(R.id.letter_label)).getShadowRadius() > 0);
        Host.idle(1000);
        assertFalse(((TextView) page.findViewById(R.id.letter_label)).getShadowRadius() > 0);
        // The replay's players take the place of the page's, which are released.
        assertTrue(Host.released(first));
        MediaPlayer replay = Host.player(page, "mediaPlayer1");
        // Pausing must release the replay player as well.
        controller.pause();
        assertTrue(Host.released(replay));
    }
}
