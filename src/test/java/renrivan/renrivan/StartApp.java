/*
 * One Robolectric test does all the work: start() sets the fakes up before the activity exists,
 * renders the laid-out decor view into a PNG, passes the content view to the recursive print, and
 * stops the server last.
 */
package renrivan.renrivan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;

import vdn.VideoServer;

/**
 * Starts the app as its host would: the video server stand-in, a duration for every clip, the
 * manifest's launcher activity with no extras; then saves its window to target/main-screen.png
 * and prints the visible views. Run: mvn -B test -Dtest=StartApp -Dquiet=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Binds to the host and port of vdn_url and serves stubs/vdn relative to the working
        // directory; it must run before the activity is built.
        HttpServer server = VideoServer.start(new File("stubs/vdn"), context.getString(R.string.vdn_url));
        // dataSource is ignored, so every clip reports a 3000 ms duration and no preparation
        // delay.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start and resume and makes the activity visible, which lays out the
        // decor view that is measured below.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        Host.idle(2000);

        View window = activity.getWindow().getDecorView();
        // A zero width or height from an unfinished layout would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(launcher.getSimpleName() + " started; window saved to " + png.getAbsolutePath());
        print(activity.findViewById(android.R.id.content));
        server.stop(0);
    }

    /**
     * Depth first: a view that is not VISIBLE hides its whole subtree, and views without an id
     * print nothing, yet their children are still visited, all at one two-space indent.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() != View.NO_ID) {
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            System.out.println("  " + view.getResources().getResourceEntryName(view.getId()) + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
