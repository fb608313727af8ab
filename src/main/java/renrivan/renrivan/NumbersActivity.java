/*
 * Shows one entry at a time from the numbers.json asset, each with its label, English name, images
 * and two narration clips. On every resume, loadEverything parses the JSON, takes the start index
 * from the launching intent and calls showElementsPerNumber. That method sets currentNumberJSON
 * and path before loadAudios fills the views and chains the teacher clip into the children clip.
 * The arrow buttons release the current players, step numberIndex with wrap-around and rebuild the
 * entry, with touch blocked by FLAG_NOT_TOUCHABLE while a step runs. Home, back and the system
 * back key release the narration players and leave for another screen after a delay.
 */
package renrivan.renrivan;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;

public class NumbersActivity extends AppCompatActivity {

    /**
     * These views are looked up in loadEverything, so they stay null until the first onResume.
     */
    private ImageButton btnHome, btnArrowRight, btnArrowLeft, btnBrand;
    private TextView numberLabel, objectLabelEnglish, objectImage;
    private ImageView objectArabic, numbersBoard, numbers;
    private JSONArray numbersJSON;
    /**
     * The entry being shown is set in showElementsPerNumber and read by prepareAudio, showNumber
     * and showNumberObjectArabic.
     */
    private JSONObject currentNumberJSON;
    /**
     * mediaPlayer1 and mediaPlayer2 are rebuilt for each entry and for each replay, while the
     * other two last as long as the activity.
     */
    private MediaPlayer mediaPlayer1, mediaPlayer2, mediaPlayer_ArrowBubble, mediaPlayer_PageTurn;
    private MediaPlayerUtils mediaPlayerUtils;
    /**
     * JSONlength holds the last valid index (array length minus one), not the count, and
     * numberIndex is the entry on screen.
     */
    private int defaultTextColor, JSONlength, numberIndex;
    /**
     * Asset folder of the current entry, taken from its "path" key; every clip and image file name
     * is resolved under it.
     */
    private String path;
    // Delayed narration steps; onPause drops them along with the players they would start.
    private Handler narration = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_numbers);
        // The effect players are made once and released in onDestroy.
        mediaPlayer_ArrowBubble = MediaPlayer.create(NumbersActivity.this, R.raw.fx_bubble);
        mediaPlayer_PageTurn = MediaPlayer.create(NumbersActivity.this, R.raw.page_turn);
    }

    @Override
    public void onPause(){
        super.onPause();
        narration.removeCallbacksAndMessages(null);
        mediaPlayerUtils.releaseAll();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The whole screen, numberIndex included, is rebuilt from the intent on every resume, so
        // after a pause it restarts at the entry it was opened with, not the one last navigated
        // to.
        loadEverything();
    }
    @Override
    public void onStop(){
        super.onStop();
        mediaPlayerUtils.releaseAll();
    }


    /**
     * Drops the board in from above, loads the JSON and reads the start index, then shows that
     * entry. showElementsPerNumber runs even after a caught failure, so a JSON that failed to load
     * will raise again there and show a second dialog.
     */
    private void loadEverything(){
        try {
            //Animation
            numbersBoard = (ImageView) findViewById(R.id.letters_board);
            // setY moves the board 3000 px above its place by setting its translation. It then
            // moves to 70 px below its layout spot in 500 ms and, at 550 ms, settles back to 0 in
            // 100 ms, which gives a small bounce.
            numbersBoard.setY(-3000.0f);
            numbersBoard.animate().translationY(70).setDuration(500);
            Handler h = new Handler(); h.postDelayed(new Runnable() {public void run() {numbersBoard.animate().translationY(0).setDuration(100);}}, 550);

            //Load JSON
            numbersJSON = new JSONArray(loadJSON());
            // For an 11-entry array this is 10, the index at which the left arrow wraps back to 0.
            JSONlength = (numbersJSON.length() - 1);
            numberIndex = 0;

            //Init elements
            objectImage = (TextView) findViewById(R.id.letters_object);
            objectArabic = (ImageView) findViewById(R.id.letters_object_arabic);
            numberLabel = (TextView) findViewById(R.id.letter_label);
            objectLabelEnglish = (TextView) findViewById(R.id.object_label_english);
            btnArrowLeft = (ImageButton) findViewById(R.id.btn_arrow_left);
            btnArrowRight = (ImageButton) findViewById(R.id.btn_arrow_right);
            btnHome = (ImageButton) findViewById(R.id.btn_home);
            btnBrand = (ImageButton) findViewById(R.id.btn_brand);
            numbers = (ImageView)findViewById(R.id.numbers);

            //Set text color
            defaultTextColor = Color.parseColor("#000000");

            //Get Call Intent
            final Bundle numberIntent = getIntent().getExtras();
            // Without extras a dialog is shown, and numberIndex keeps the 0 set above.
            if(numberIntent != null){
                // Bundle.getInt returns 0 when the key is absent, so extras without numberIndex
                // also start at entry 0.
                numberIndex = numberIntent.getInt("numberIndex");
            }else
            {
                new RenrivanDialogBox(NumbersActivity.this, "Sad.", "Ooops!");
            }

        } catch (Exception e) {
            new RenrivanDialogBox(NumbersActivity.this, e.toString(), "Ooops!");
        }
        showElementsPerNumber();
    }

    /**
     * Builds fresh players for the current entry, fills all views, slides them in, and chains the
     * clips: teacher, then children 500 ms later, then the arrows and buttons reappear. Needs
     * currentNumberJSON and path set first.
     */
    private void loadAudios()
    {
        // Old players are not released here; onPause and the arrow handlers call releaseAll before
        // this point is reached.
        mediaPlayer1 = prepareAudio("number_teacher");
        mediaPlayer2 = prepareAudio("number_children");
        // Home and brand stay hidden until the children clip ends, as do the arrows hidden in
        // showElementsPerNumber.
        btnHome.setVisibility(View.GONE);
        btnBrand.setVisibility(View.GONE);
        showNumberLabel();
        showNumberObjectImage();
        showNumberObjectArabic();
        showNumberObjectEnglishLabel();
        showNumber();

        // setY parks each view far below by setting its translation, so animating translationY
        // back to 0 returns it to its layout position.
        numberLabel.setY(5000.0f);
        objectLabelEnglish.setY(5000.0f);
        objectImage.setY(5000.0f);
        objectArabic.setY(5000.0f);
        numbers.setY(5000.0f);

        // After 200 ms, all five views rise together over 500 ms.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            public void run()
            {
                numberLabel.animate().translationY(0).setDuration(500);
                objectLabelEnglish.animate().translationY(0).setDuration(500);
                objectImage.animate().translationY(0).setDuration(500);
                objectArabic.animate().translationY(0).setDuration(500);
                numbers.animate().translationY(0).setDuration(500);
            }
        }, 200);

        mediaPlayer1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer1) {
                // The grey shadow marks the label from the end of the teacher clip until 2000 ms
                // later.
                numberLabel.setShadowLayer(1.6f, 1.5f, 1.3f, Color.GRAY);

                // The children clip starts 500 ms after the teacher clip ends.
                narration.postDelayed(new Runnable() {
                    public void run(){
                        mediaPlayer2.start();

                        RenrivanAnimations.ZoomIn anim = new RenrivanAnimations().zoomIn().setView(numberLabel).setHandlerDuration(2000).setZoomX(1.2f).setZoomY(1.2f).setAnimDuration(150);
                            anim.animate();
                    }
                },500);

                // Shadow removal uses its own handler, so a pause does not cancel it.
                Handler h2 = new Handler();
                h2.postDelayed(new Runnable() {
                    public void run(){
                        numberLabel.setShadowLayer(0,0,0, Color.TRANSPARENT);
                    }
                },2000);

            }
        });

        mediaPlayer2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer2) {
                // Navigation and exit buttons return only after the children clip ends, so the
                // arrows cannot be pressed mid-narration.
                btnArrowLeft.setVisibility(View.VISIBLE);
                btnArrowRight.setVisibility(View.VISIBLE);
                btnHome.setVisibility(View.VISIBLE);
                btnBrand.setVisibility(View.VISIBLE);
            }
        });
        // Only the two narration players are tracked; the bubble and page-turn players are
        // released in onDestroy.
        mediaPlayerUtils = new MediaPlayerUtils()
                .add(mediaPlayer1)
                .add(mediaPlayer2)
                .collect();
    }

    private void showNumberObjectImage() {
        // Shows the index itself as text, e.g. index 3 shows "3", not the entry's "number" field.
        objectImage.setText(String.valueOf(numberIndex));
        objectImage.setTextColor(Color.BLACK);
    }

    /**
     * Hides navigation, loads the entry at numberIndex, and starts narration. An index outside the
     * array throws, and the dialog is shown instead.
     */
    private void showElementsPerNumber() {
        try {
            btnArrowLeft.setVisibility(View.GONE);
            btnArrowRight.setVisibility(View.GONE);
            btnHome.setVisibility(View.GONE);
            currentNumberJSON = numbersJSON.getJSONObject(numberIndex);

            path = currentNumberJSON.getString("path");
            loadAudios();
            // Only the teacher clip is started; the completion listeners set in loadAudios carry
            // on from there.
            mediaPlayer1.start();

        } catch (Exception e) {
            new RenrivanDialogBox(NumbersActivity.this, e.toString(), "Ooops!");
        }
    }

    private void showNumberObjectEnglishLabel() {
        try {
            // A missing "number_english" key shows the dialog, but the other views are still
            // filled, since each show method catches its own failure.
            objectLabelEnglish.setText("English: "+numbersJSON.getJSONObject(numberIndex).getString("number_english"));
            objectLabelEnglish.setTextColor(defaultTextColor);
        } catch (Exception e) {
            new RenrivanDialogBox(NumbersActivity.this, e.toString(), "Ooops!");
        }
    }


    private void showNumber() {
        try {
            String numberImage = currentNumberJSON.getString("numbers");
            // The image is decoded from the asset stream under path; a missing key or file shows
            // the dialog and leaves the view's background unchanged.
            Drawable image = Drawable.createFromStream(getAssets().open(path + "/" + numberImage), null);
            numbers.setBackgroundDrawable(image);
        } catch (Exception e) {
            new RenrivanDialogBox(NumbersActivity.this, e.toString(), "Ooops!");
        }
    }

    private MediaPlayer prepareAudio(String clip) {
        // A new player is returned even when loading fails, so callers always get a non-null
        // player, though it may be unprepared.
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {

            try {
                // clip names a JSON key whose value is the audio file name inside path.
                String audioPath = currentNumberJSON.getString(clip);
                AssetFileDescriptor asset = getAssets().openFd(path + "/" + audioPath);
                // The offset and length pick the asset's bytes out of the package file that the
                // descriptor points into; the descriptor may be closed once setDataSource has
                // returned.
                mediaPlayer.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
                asset.close();
                // prepare() is synchronous, so the clip is ready to start when this returns.
                mediaPlayer.prepare();
            } catch (Exception e) {
                new RenrivanDialogBox(NumbersActivity.this, e.toString(), "Ooops!");
            }
        } catch (Throwable e) {
        }
        return mediaPlayer;
    }

    private void showNumberObjectArabic() {
        //Code for showing appropriate arabic image
        try {
            String imagePath = currentNumberJSON.getString("number_arabic_img");
            Drawable image = Drawable.createFromStream(getAssets().open(path + "/" + imagePath), null);
            objectArabic.setBackgroundDrawable(image);
        } catch (Exception e) {
            new RenrivanDialogBox(NumbersActivity.this, e.toString(), "Ooops!");
        }
    }

    private void showNumberLabel() {
        try {
            numberLabel.setText(numbersJSON.getJSONObject(numberIndex).getString("number"));
            numberLabel.setTextColor(defaultTextColor);
        } catch (Exception e) {
            new RenrivanDialogBox(NumbersActivity.this, e.toString(), "Ooops!");
        }

    }

    public void btnArrowRightOnClick(View v)
    {

        // Touch stays blocked until the finally block in the delayed step clears it.
        getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        RenrivanAnimations.ZoomIn anim = new RenrivanAnimations().zoomIn().setView(btnArrowRight).setAnimDuration(80).setZoomX(1.2f).setZoomY(1.2f);
            anim.animate();
        btnArrowRight.setBackgroundResource(R.drawable.btn_arrow_right_highlight);
        // The shared page-turn player is started again on each press, and a player that has
        // completed replays from the start.
        mediaPlayer_PageTurn.start();

        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                btnArrowRight.setBackgroundResource(R.drawable.btn_arrow_right);
                try {
                    // Narration players are released before the views are cleared and the new
                    // entry builds its own.
                    mediaPlayerUtils.releaseAll();
                    numberLabel.setText("");
                    objectLabelEnglish.setText("");
                    objectImage.setText("");
                    objectArabic.setBackgroundDrawable(null);
                    numbers.setBackgroundDrawable(null);

                    // The right arrow steps to the lower index and wraps at 0 to 10, e.g. 5 goes
                    // to 4 and 0 goes to 10.
                    if(numberIndex > 0)
                    {
                        numberIndex--;
                        showElementsPerNumber();
                    }else if(numberIndex == 0)
                    {
                        numberIndex = 10;
                        showElementsPerNumber();
                    }
                } catch (Exception e) {
                    new RenrivanDialogBox(NumbersActivity.this, e.toString(), "Ooops!");
                }finally {
                    // Runs after success or a caught failure, so touch is restored either way.
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }
            }
        }, 120);
    }

    public void btnArrowLeftOnClick(View v)
    {

        getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        RenrivanAnimations.ZoomIn anim = new RenrivanAnimations().zoomIn().setView(btnArrowLeft).setAnimDuration(80).setZoomX(1.2f).setZoomY(1.2f);
            anim.animate();
        btnArrowLeft.setBackgroundResource(R.drawable.btn_arrow_left_highlight);
        mediaPlayer_PageTurn.start();

        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                btnArrowLeft.setBackgroundResource(R.drawable.btn_arrow_left);
                try {
                    mediaPlayerUtils.releaseAll();
                    numberLabel.setText("");
                    objectLabelEnglish.setText("");
                    objectImage.setText("");
                    objectArabic.setBackgroundDrawable(null);
                    numbers.setBackgroundDrawable(null);

                    // The left arrow steps to the higher index and wraps at JSONlength, e.g. with
                    // 11 entries 9 goes to 10 and 10 goes to 0.
                    if(numberIndex < JSONlength)
                    {
                        numberIndex++;
                        showElementsPerNumber();
                    }else if(numberIndex == JSONlength)
                    {
                        numberIndex = 0;
                        showElementsPerNumber();
                    }
                } catch (Exception e) {
                    new RenrivanDialogBox(NumbersActivity.this, e.toString(), "Ooops!");
                }finally {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }
            }
        }, 120);

    }

    /**
     * Touch is never cleared here; the screen finishes when NumbersSelectActivity takes over after
     * 500 ms.
     */
    public void btnBackOnClick(View w)
    {

        getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        mediaPlayer_ArrowBubble.start();
        // The zoom is applied to the home button, as in btnHomeOnClick.
        RenrivanAnimations.ZoomIn anim = new RenrivanAnimations().zoomIn().setView(btnHome);
            anim.animate();
        // Narration stops at once, before the 500 ms wait.
        mediaPlayerUtils.releaseAll();

        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent mainScreenRedirect = new Intent(getApplicationContext(), NumbersSelectActivity.class);
                finish();
                startActivity(mainScreenRedirect);
            }
        }, 500);

    }

    public void btnHomeOnClick(View v)
    {

        // Touch is left blocked, because the screen finishes after the 700 ms wait.
        getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        mediaPlayer_ArrowBubble.start();
        RenrivanAnimations.ZoomIn anim = new RenrivanAnimations().zoomIn().setView(btnHome);
            anim.animate();
        mediaPlayerUtils.releaseAll();

        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent mainScreenRedirect = new Intent(getApplicationContext(), MainActivity.class);
                Bundle b = new Bundle();
                // firstTime is 0 from here and 1 from NumbersSelectActivity's home and back
                // actions.
                b.putInt("firstTime", 0);
                mainScreenRedirect.putExtras(b);
                // finish() runs first, then the fade transition is set, then MainActivity is
                // started.
                finish();
                overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
                startActivity(mainScreenRedirect);
            }
        }, 700);

    }
    private String loadJSON()
    {
        String json = new String();
        String jsonName = "numbers.json";

        try {
            try {
                // Reads the numbers.json asset line by line using the platform's default charset.
                BufferedReader in = new BufferedReader(new InputStreamReader(getResources().getAssets().open(jsonName)));

                String line = null;
                // Line breaks are dropped when joining; in valid JSON they are only whitespace, so
                // the parse result is unchanged.
                while ((line=in.readLine())!=null) {
                    json += line;
                }
                in.close();
            } catch (IOException ex) {
                new RenrivanDialogBox(NumbersActivity.this, ex.toString(), "Ooops!");
                // On a read failure the dialog is shown, and null is returned instead of partial
                // text.
                json = null;
            }
        } catch (Throwable e) {
        }

        return json;
    }

    public void activateNumbersVoices(View v)
    {
        getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // The shadow marks the label for the whole replay and is removed when the children clip
        // ends.
        numberLabel.setShadowLayer(1.6f, 1.5f, 1.3f, Color.GRAY);
        // The current players are released and the new ones tracked in their place.
        mediaPlayerUtils.releaseAll();
        // Fresh players are built for the same entry, so a replay always starts both clips from
        // the beginning.
        mediaPlayer1 = prepareAudio("number_teacher");
        mediaPlayer2 = prepareAudio("number_children");
        mediaPlayerUtils.add(mediaPlayer1).add(mediaPlayer2);

        RenrivanAnimations.ZoomIn anim = new RenrivanAnimations().zoomIn().setView(numberLabel).setHandlerDuration(3000).setZoomX(1.2f).setZoomY(1.2f).setAnimDuration(150);
            anim.animate();

        // Unlike in loadAudios, the children clip follows the teacher clip with no pause, and
        // button visibility is left as it is.
        mediaPlayer1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer1) {
                mediaPlayer2.start();
            }
        });
        mediaPlayer2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer2) {
                numberLabel.setShadowLayer(0,0,0, Color.TRANSPARENT);
                // Touch, blocked at the start of the replay, is restored only here, after both
                // clips end.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        });
        mediaPlayer1.start();


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The effect players made in onCreate live until here.
        mediaPlayer_ArrowBubble.release();
        mediaPlayer_PageTurn.release();
        // Only requests a collection, which the runtime may skip.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onBackPressed()
    {
        // The tracked players are stopped and released once; a second press finds none left.
        mediaPlayerUtils.releaseAll();

        // super is not called, so instead of the default finish, the selection screen opens after
        // 700 ms.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent numbersMainScreen = new Intent(getApplicationContext(), NumbersSelectActivity.class);
                finish();
                startActivity(numbersMainScreen);
            }
        }, 700);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The platform calls this only for configuration changes the activity declares it handles;
        // a portrait report switches the screen back to landscape.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

}
