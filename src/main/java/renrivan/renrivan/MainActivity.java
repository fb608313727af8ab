/*
 * Runs the app's home screen: a start screen with an intro logo and start button, and a menu whose
 * buttons open the letters, numbers and prayers screens or show an about board, share text or a
 * store page. onCreate asks for a permission; when it is granted, an old external folder is
 * removed, the app directory and video catalog are set up, and the embedded catalog is copied to
 * the external cache. Every resume goes through loadEverything, which rebuilds the three sound
 * players and picks the start or menu screen from the "firstTime" extra. Most handlers block
 * touches, play the bubble sound, animate, and act after a short Handler delay.
 */
package renrivan.renrivan;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity
{

    private ImageView introLogo;
    private AppEventsLogger fbLogger;
    /**
     * These views are looked up in loadEverything, so every method that uses them relies on a
     * resume having happened first.
     */
    private ImageButton startButton, lettersButton, numbersButton, prayersButton, smallLogo;
    private MediaPlayerUtils mediaPlayerUtils;
    /**
     * The intro, bubble and page-turn players are recreated together on each resume and released
     * together by releasePlayers.
     */
    private MediaPlayer mediaPlayer, mediaPlayer_ArrowBubble, mediaPlayer_PageTurn;
    private PermissionsManager permissionsManager;
    private VDNManager vdnManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // activateApp is called before the logger is made; the logger records which menu section a
        // button opens.
        AppEventsLogger.activateApp(this);

        fbLogger = AppEventsLogger.newLogger(this);

        permissionsManager = new PermissionsManager();
        // The outcome arrives later in onRequestPermissionsResult, which may ask again.
        permissionsManager.requestPermission(getApplicationContext(),this);

        setBuildString();
    }

    /**
     * Puts a fixed build string into the build_text view.
     */
    private void setBuildString() {
        String buildString = "1.0.11";
        TextView buildText = (TextView)findViewById(R.id.build_text);
        buildText.setText(buildString);
    }

    /**
     * Deletes the files directly inside the renrivan folder of external storage, then the folder;
     * File.delete fails on a non-empty subfolder, and then the folder delete fails too and is only
     * logged.
     */
    private void deleteExternalStorageDir(){
        String directoryPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/renrivan/";
        File oldDir = new File(directoryPath);
        Log.d("delete old dir", "Entering delete operation.");
        if (oldDir.exists() && oldDir.isDirectory()){
            Log.d("delete old dir", "Dir exists.");

            String[] children = oldDir.list();
            for(int i = 0; i < children.length; i++){
                boolean deleted = new File(directoryPath, children[i]).delete();
                if(deleted) Log.d("delete old dir", "Deleted " + children[i]);
                else Log.d("delete old dir", "Not Deleted " + children[i]);
            }

            if(oldDir.delete()) Log.d("delete old dir", "Delete old dir done yey.");
            else Log.d("delete old dir", "Sad. Can't delete.");
        }
    }

    /**
     * Reads the catalog through JSONReader and writes its text to renrivan.json in the external
     * cache.
     */
    private void transferEmbeddedVidsJSONToLocalStorage(){
        Log.d("renrivan json embedded","reading...");
        JSONReader jsonReader = new JSONReader("renrivan.json", this);
        JSONObject jsonObj = jsonReader.getJSONObject();

        Log.d("renrivan json embedded",jsonObj.toString());

        // The embedded catalog is written to the app's external cache, replacing any earlier copy
        // of renrivan.json there.
        String outPath = getExternalCacheDir().getPath() + "/renrivan.json";

        PrintWriter outFile;
        try {
            // PrintWriter(String) creates the file or truncates it; if it cannot be opened, the
            // exception is only printed, so the permission flow that called this still completes.
            outFile = new PrintWriter(outPath);
            outFile.print(jsonObj.toString());
            outFile.close();
            Log.d("renrivan json embedded","file written.");
        } catch (FileNotFoundException fe){
            fe.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PermissionsManager.REQUEST_PER_CODE: {
                // Only the first result is checked, so a grant of the first requested permission
                // counts as success.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    Toast.makeText(getApplicationContext(),"Thanks!",Toast.LENGTH_LONG).show();
                    // The old folder is removed before the app directory is created and the
                    // catalog fetched, and the embedded copy is written last.
                    deleteExternalStorageDir();
                    JSONVidsReader.createAppDirectory(getApplicationContext());
                    JSONVidsReader.fetchJSON(getApplicationContext());
                    Toast.makeText(getApplicationContext(),"Fetching videos catalog...",Toast.LENGTH_LONG).show();

                    transferEmbeddedVidsJSONToLocalStorage();
                    Log.d("storage shits",this.getExternalCacheDir().getPath());
                    Log.d("storage shits", this.getExternalFilesDir(Environment.DIRECTORY_MOVIES).getPath());

                }
                else {
                    Toast.makeText(getApplicationContext(),"Denied!",Toast.LENGTH_LONG).show();
                    // A denial asks again at once, so the request repeats until the permission is
                    // granted.
                    permissionsManager.requestPermission(getApplicationContext(),this);
                }
                return;
            }

        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // loadEverything runs on every resume, so the intro sound restarts and a screen is chosen
        // again whenever this activity returns to the foreground.
        loadEverything();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    private void loadEverything()
    {
        // A new intro player is created and started on each resume; the players of the resume
        // before are released first.
        releasePlayers();
        mediaPlayer = MediaPlayer.create(this, R.raw.renrivan_intro_combined);
        mediaPlayer.start();
        lettersButton = (ImageButton) findViewById(R.id.btn_letters);
        numbersButton = (ImageButton) findViewById(R.id.btn_numbers);
        prayersButton = (ImageButton) findViewById(R.id.btn_prayers);
        smallLogo = (ImageButton) findViewById(R.id.small_logo);

        // The listener reads mediaPlayer_ArrowBubble when clicked, so it plays the player made on
        // the latest resume, which is created a few lines below.
        smallLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mediaPlayer_ArrowBubble.start();
                new RenrivanAnimations().zoomIn()
                        .setView(smallLogo)
                        .animate();
                new android.os.Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        presentStartScreen();
                    }
                }, 500);
            }
        });

        introLogo = (ImageView) findViewById(R.id.intro_logo);
        startButton = (ImageButton) findViewById(R.id.btn_start);

        mediaPlayer_ArrowBubble = MediaPlayer.create(this,R.raw.fx_bubble);
        mediaPlayer_PageTurn = MediaPlayer.create(this,R.raw.page_turn);

        // collect returns the same object, so this chain just fills one stack with the three
        // players.
        mediaPlayerUtils = new MediaPlayerUtils()
                .add(mediaPlayer)
                .add(mediaPlayer_ArrowBubble)
                .add(mediaPlayer_PageTurn)
                .collect();

        Bundle bundle = getIntent().getExtras();
        Log.i("bundle", "bundle: " + bundle);
        // Without extras value stays 1 and the menu is shown; Bundle.getInt gives 0 for a missing
        // key, so extras lacking "firstTime" lead to the start screen, and LettersSelectActivity's
        // "firstTime" = 1 leads to the menu.
        int value = 1;

        if (bundle != null) {
            value = bundle.getInt("firstTime");
        }
        Log.i("bundle", "value: " + value);

        // Any value other than 0 or 1 shows neither screen and leaves the layout as inflated.
        if(value == 0)
            presentStartScreen();
        else if(value == 1)
            presentMenuScreen();
    }

    /**
     * Touches stay blocked until the delayed runnable has built the menu 500 ms later and clears
     * the flag.
     */
    public void btnStartOnClick(View v) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        mediaPlayer_ArrowBubble.start();
        new RenrivanAnimations().zoomIn()
                .setView(startButton)
                .animate();

        // Requesting landscape here pairs with onConfigurationChanged, which turns portrait back
        // to landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // The touch block is cleared once the menu is set up, 500 ms later.
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                presentMenuScreen();
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        }, 500);
    }

    /**
     * Hides every menu and start view, then after 550 ms slides the start button, intro logo and
     * small logo back to translationY 0 and shows only the start button and intro logo; the small
     * logo stays hidden.
     */
    public void presentStartScreen() {

        findViewById(R.id.btn_about).setVisibility(View.GONE);
        findViewById(R.id.btn_share).setVisibility(View.GONE);
        findViewById(R.id.btn_rate).setVisibility(View.GONE);
        lettersButton.setVisibility(View.GONE);
        numbersButton.setVisibility(View.GONE);
        prayersButton.setVisibility(View.GONE);
        startButton.setVisibility(View.GONE);
        introLogo.setVisibility(View.GONE);
        smallLogo.setVisibility(View.GONE);

        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startButton.animate()
                        .translationY(0F)
                        .setDuration(500);
                introLogo.animate()
                        .translationY(0F)
                        .setDuration(500);
                smallLogo.animate()
                        .translationY(0F)
                        .setDuration(500);
                startButton.setVisibility(View.VISIBLE);
                introLogo.setVisibility(View.VISIBLE);
            }
        }, 550);
    }

    public void presentMenuScreen() {

        // setY moves each top view 3000 px above the screen's top edge; the views are then
        // animated to translationY 30, just below their layout place, over 500 ms.
        lettersButton.setY(-3000F);
        numbersButton.setY(-3000F);
        prayersButton.setY(-3000F);
        smallLogo.setY(-3000F);
        // The share, rate and about buttons start 5000 px down and rise to the same 30 px offset.
        findViewById(R.id.btn_share).setY(5000F);
        findViewById(R.id.btn_rate).setY(5000F);
        findViewById(R.id.btn_about).setY(5000F);


        findViewById(R.id.btn_share).animate()
                .translationY(30F)
                .setDuration(500);
        findViewById(R.id.btn_rate).animate()
                .translationY(30F)
                .setDuration(500);
        findViewById(R.id.btn_about).animate()
                .translationY(30F)
                .setDuration(500);
        lettersButton.animate()
                .translationY(30F)
                .setDuration(500);
        numbersButton.animate()
                .translationY(30F)
                .setDuration(500);
        prayersButton.animate()
                .translationY(30F)
                .setDuration(500);
        smallLogo.animate()
                .translationY(30F)
                .setDuration(500);

        // After 550 ms, once the first slide is done, all views settle to translationY 0: the top
        // buttons in 100 ms and the bottom ones in 500 ms, giving a small overshoot and return.
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                findViewById(R.id.btn_share).animate()
                        .translationY(0F)
                        .setDuration(500);
                findViewById(R.id.btn_rate).animate()
                        .translationY(0F)
                        .setDuration(500);
                findViewById(R.id.btn_about).animate()
                        .translationY(0F)
                        .setDuration(500);
                lettersButton.animate()
                        .translationY(0F)
                        .setDuration(100);
                numbersButton.animate()
                        .translationY(0F)
                        .setDuration(100);
                prayersButton.animate()
                        .translationY(0F)
                        .setDuration(100);
                smallLogo.animate()
                        .translationY(0F)
                        .setDuration(100);

            }
        }, 550);

        // Visibility is switched at once while the views are still off screen, so they appear only
        // as they slide in.
        introLogo.setVisibility(View.GONE);
        startButton.setVisibility(View.GONE);
        lettersButton.setVisibility(View.VISIBLE);
        numbersButton.setVisibility(View.VISIBLE);
        prayersButton.setVisibility(View.VISIBLE);
        smallLogo.setVisibility(View.VISIBLE);
        findViewById(R.id.btn_share).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_rate).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_about).setVisibility(View.VISIBLE);
        overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);

    }

    /**
     * Same flow for each menu button: log the section, play the bubble, stop the intro, then after
     * 600 ms finish and open the section's screen; the touch block is never cleared because this
     * activity finishes.
     */
    public void btnLettersOnClick(View v) {
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        fbLogger.logEvent("Accessed Letters Menu", 1.0);
        mediaPlayer_ArrowBubble.start();
        // Stopping and releasing the intro here silences it at once instead of when the screen is
        // destroyed.
        mediaPlayer.stop();
        mediaPlayer.release();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
                overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
                startActivity(new Intent(getApplicationContext(), LettersSelectActivity.class));
            }
        }, 600);

    }

    public void btnNumbersOnClick(View v) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        fbLogger.logEvent("Accessed Numbers Menu", 1.0);
        mediaPlayer_ArrowBubble.start();
        mediaPlayer.stop();
        mediaPlayer.release();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
                overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
                startActivity(new Intent(getApplicationContext(), NumbersSelectActivity.class));
            }
        }, 600);
    }

    public void btnPrayersOnClick(View v) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        fbLogger.logEvent("Accessed Prayers Menu", 1.0);
        mediaPlayer_ArrowBubble.start();
        mediaPlayer.stop();
        mediaPlayer.release();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
                overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
                startActivity(new Intent(getApplicationContext(), PrayersSelectActivity.class));
            }
        }, 600);

    }

    /**
     * release is allowed on a player already released, as the intro is when a menu button leaves.
     */
    private void releasePlayers() {
        // Only mediaPlayer is checked because loadEverything creates all three players together;
        // before the first resume all are null and nothing is released.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer_ArrowBubble.release();
            mediaPlayer_PageTurn.release();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        releasePlayers();
        // Runtime.gc only asks the virtual machine to collect; it does not force a collection.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only portrait is turned back to landscape; other orientations are left alone.
        if(newConfig.orientation==Configuration.ORIENTATION_PORTRAIT){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Closes the about board: the menu slides in right away, while the board parts stay visible
     * for 500 ms before they are hidden and touches are enabled again.
     */
    public void btnBoardCloseOnClick(View v) {
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        mediaPlayer_ArrowBubble.start();
        new RenrivanAnimations().zoomIn()
                .setView(findViewById(R.id.btn_board_close))
                .animate();
        final ImageView imageView_AboutBoard = (ImageView) findViewById(R.id.about_board);
        final ImageView imageView_AboutLogo = (ImageView) findViewById(R.id.about_logo);
        final ImageView imageView_Sponsors = (ImageView) findViewById(R.id.about_sponsors);
        final ImageView imageView_Close = (ImageView) findViewById(R.id.btn_board_close);
        final TextView textView_AboutText = (TextView) findViewById(R.id.about_text);

        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                imageView_AboutBoard.setVisibility(View.GONE);
                imageView_AboutLogo.setVisibility(View.GONE);
                imageView_Sponsors.setVisibility(View.GONE);
                textView_AboutText.setVisibility(View.GONE);
                imageView_Close.setVisibility(View.GONE);

                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

            }
        }, 500);
        // Called outside the delayed runnable, so the menu animation overlaps the closing board.
        presentMenuScreen();
    }

    public void btnAboutBoardOnClick(View v) {

    }

    /**
     * Hides the menu and start views, then drops the about board parts in from above and enables
     * touches once they start moving.
     */
    public void btnAboutOnClick(View v){

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        mediaPlayer_ArrowBubble.start();
        findViewById(R.id.btn_about).setVisibility(View.GONE);
        findViewById(R.id.btn_share).setVisibility(View.GONE);
        findViewById(R.id.btn_rate).setVisibility(View.GONE);
        lettersButton.setVisibility(View.GONE);
        numbersButton.setVisibility(View.GONE);
        prayersButton.setVisibility(View.GONE);
        startButton.setVisibility(View.GONE);
        introLogo.setVisibility(View.GONE);
        smallLogo.setVisibility(View.GONE);
        new RenrivanAnimations().zoomIn()
                .setView(findViewById(R.id.btn_about))
                .animate();

        final ImageView imageView_AboutBoard = (ImageView) findViewById(R.id.about_board);
        final ImageView imageView_AboutLogo = (ImageView) findViewById(R.id.about_logo);
        final ImageView imageView_Sponsors = (ImageView) findViewById(R.id.about_sponsors);
        final ImageView imageView_Close = (ImageView) findViewById(R.id.btn_board_close);
        final TextView textView_AboutText = (TextView) findViewById(R.id.about_text);
        // A ScrollingMovementMethod lets the about text scroll inside its view when it is longer
        // than the view.
        textView_AboutText.setMovementMethod(new ScrollingMovementMethod());

        // Each board part is put 3000 px above the top, made visible, and after 500 ms slid to
        // translationY 0 over 200 ms.
        imageView_AboutBoard.setY(-3000F);
        imageView_AboutLogo.setY(-3000F);
        imageView_Sponsors.setY(-3000F);
        textView_AboutText.setY(-3000F);
        imageView_Close.setY(-3000F);

        imageView_AboutBoard.setVisibility(View.VISIBLE);
        imageView_AboutLogo.setVisibility(View.VISIBLE);
        imageView_Sponsors.setVisibility(View.VISIBLE);
        textView_AboutText.setVisibility(View.VISIBLE);
        imageView_Close.setVisibility(View.VISIBLE);
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                imageView_AboutBoard.animate()
                        .translationY(0F)
                        .setDuration(200);
                imageView_AboutLogo.animate()
                        .translationY(0F)
                        .setDuration(200);
                imageView_Sponsors.animate()
                        .translationY(0F)
                        .setDuration(200);
                textView_AboutText.animate()
                        .translationY(0F)
                        .setDuration(200);
                imageView_Close.animate()
                        .translationY(0F)
                        .setDuration(200);

                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

            }
        }, 500);

    }

    /**
     * Sends a plain-text share intent; the receiving app is chosen by the system.
     */
    public void btnShareOnClick(View v){
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        mediaPlayer_ArrowBubble.start();
        new RenrivanAnimations().zoomIn()
                .setView(findViewById(R.id.btn_share))
                .animate();

        // Share text
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Check out Ta'allam at: https://play.google.com/store/apps/details?id=com.example.kidsapp");
        sendIntent.setType("text/plain");
        // The touch block is cleared before leaving, since nothing else clears it when the user
        // comes back to this screen.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        startActivity(sendIntent);
    }

    public void btnRateOnClick(View v){
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        mediaPlayer_ArrowBubble.start();
        new RenrivanAnimations().zoomIn()
                .setView(findViewById(R.id.btn_rate))
                .animate();

        String appPackageName = "com.example.kidsapp";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The market scheme needs an app that can handle it; without one the store's web page,
        // which the share text names too, opens instead.
        intent.setData(Uri.parse("market://details?id=" + appPackageName));
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // The touch block was already cleared above, so the screen stays usable whichever branch
        // runs.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

}
