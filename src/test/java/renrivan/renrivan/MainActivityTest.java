package renrivan.renrivan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    @Test
    public void launchShowsMenuWithoutExtrasAndStartScreenForFirstTimeZero() {
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("1.0.11", ((TextView) menu.findViewById(R.id.build_text)).getText().toString());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btn_letters).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.btn_start).getVisibility());

        Intent intent = new Intent().putExtra("firstTime", 0);
        MainActivity start = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, start.findViewById(R.id.btn_start).getVisibility());
        assertEquals(View.GONE, start.findViewById(R.id.btn_letters).getVisibility());
    }
}
