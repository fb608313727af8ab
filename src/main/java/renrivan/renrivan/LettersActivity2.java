/*
 * Runs a letter lesson page from entries of a JSON asset. On each resume the base class loads the
 * current entry, the local views are looked up, and _loadAudios builds fresh players whose
 * completion listeners and delayed posts make up the whole presentation, so starting the first
 * teacher clip sets it all in motion. The arrow handlers release the listed players, hide the
 * page, step the entry index with wrap-around and call _loadAudios again. The pencil shows and
 * hides a tracing view that is rebuilt each time it is shown. _loadLocalGUI must run before
 * _loadAudios, because the listeners and text setup in _loadAudios use the views it looks up.
 */
package renrivan.renrivan;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.percent.PercentLayoutHelper;
import android.support.percent.PercentRelativeLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Screen for one letter. The teacher and children voice clips play in a fixed chain, and after
 * that the pencil and the tracing view appear. Every clip player and view listener is rebuilt on
 * each resume and on each page change.
 */
public class LettersActivity2 extends WhiteBoard_BaseActivity {

    /**
     * Players for the automatic sequence, which runs teacher then children for the letter name,
     * then the same for the object; their completion listeners, set in _loadAudios, advance the
     * page.
     */
    private MediaPlayer mediaPlayer_NameTeacher;
    private MediaPlayer mediaPlayer_NameChildren;
    private MediaPlayer mediaPlayer_ObjectTeacher;
    private MediaPlayer mediaPlayer_ObjectChildren;
    /**
     * Second copies of the same four clips, used by playMediaName and playMediaObject, so a tap
     * never fires the sequence listeners attached to the first four.
     */
    private MediaPlayer mediaPlayer_NameTeacherOnClick;
    private MediaPlayer mediaPlayer_NameChildrenOnClick;
    private MediaPlayer mediaPlayer_ObjectTeacherOnClick;
    private MediaPlayer mediaPlayer_ObjectChildrenOnClick;
    private MediaPlayer mediaPlayer_PageTurn;
    private MediaPlayer mediaPlayer_Crumpling;
    private MediaPlayer mediaPlayer_ArrowBubble;
    private MediaPlayer mediaPlayer_PencilDrop;
    /**
     * Replaced on each createTracerView call and null until the first one runs.
     */
    private DrawingView imageView_Tracer;
    /**
     * The check and pencil views are handed to every new DrawingView along with the arrow and back
     * buttons.
     */
    private ImageView imageView_Check;
    private ImageView imageView_Pencil;
    private TextView textView_LocalName;
    private ImageView imageView_ObjectImage;
    private TextView textView_ObjectLocalName;
    private ImageView imageView_ObjectScriptName;
    private TextView textView_ObjectEnglishName;
    private ImageView imageView_Letter;

    /**
     * Reassigned at the end of each _loadAudios, so releaseAll acts on the players made by the
     * latest call.
     */
    private MediaPlayerUtils mediaPlayerUtils;
    /**
     * Created and acquired in onCreate and released in onDestroy.
     */
    private PowerManager.WakeLock wakeLock;
    // Delayed steps of the clip chain; onPause drops them along with the players they would start.
    private Handler chain = new Handler();

    /**
     * Runs once per instance and loads no entry; the page itself is built in onResume, which
     * follows onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_letters);

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wake");
        // A partial wake lock keeps the CPU running but not the screen; onDestroy releases it.
        wakeLock.acquire();
        // The bubble and page-turn players are made once and released in onDestroy.
        mediaPlayer_ArrowBubble = MediaPlayer.create(LettersActivity2.this, R.raw.fx_bubble);
        mediaPlayer_PageTurn = MediaPlayer.create(LettersActivity2.this, R.raw.page_turn);

    }

    /**
     * Full page load for onResume: read the launch argument, load letters.json, move to an entry,
     * set up the base and local views, build the players, then start the first teacher clip. Any
     * exception skips the remaining steps and is shown in a dialog instead of ending the activity.
     */
    private void loadEverything() {

        try {
            getActivityArgs("letterIndex");

            loadJSON("letters.json");
            gotoNextJSONData();

            loadBaseGUI();
            _loadLocalGUI();
            _loadAudios();
            // Must come after _loadAudios, which creates this player and attaches the listener
            // that carries the sequence on.
            mediaPlayer_NameTeacher.start();

        } catch (Exception e) {
            new RenrivanAlertDialog(this, e.toString(), "Ooops!");
        }
    }

    private void _loadLocalGUI() {
        textView_LocalName = (TextView) findViewById(R.id.letter_label);
        imageView_ObjectImage = (ImageView) findViewById(R.id.letters_object);
        textView_ObjectLocalName = (TextView) findViewById(R.id.object_label_arabic);
        imageView_ObjectScriptName = (ImageView) findViewById(R.id.letters_object_arabic);
        textView_ObjectEnglishName = (TextView) findViewById(R.id.object_label_english);
        imageView_Check = (ImageView) findViewById(R.id.image_check);
        imageView_Pencil = (ImageView) findViewById(R.id.image_pencil);
        imageView_Letter = (ImageView) findViewById(R.id.letter);

        // The base class supplies one text colour, applied to all three labels.
        textView_ObjectLocalName.setTextColor(getIntTextColor());
        textView_LocalName.setTextColor(getIntTextColor());
        textView_ObjectEnglishName.setTextColor(getIntTextColor());
    }

    /**
     * Builds one player for the audio file that the current JSON entry names under str_JSONKey,
     * opened from the assets folder at the current path. prepare runs synchronously, so the player
     * can be started as soon as this returns. On any failure a dialog shows the exception and the
     * new player is still returned.
     */
    private MediaPlayer __prepareAudio(String str_JSONKey) {

        MediaPlayer mediaPlayer = new MediaPlayer();

        try {
            try {
                String str_File = this.getJSONObject_Assets().getString(str_JSONKey);
                // Example: with current path "dir" and a JSON value of "clip.mp3", the asset
                // opened is "dir/clip.mp3".
                AssetFileDescriptor afd = getAssets().openFd(getStr_CurrentPath() + "/" + str_File);
                // An asset descriptor can point into a larger file, so the offset and length limit
                // the player to this asset's bytes; the descriptor alone would be read from the
                // start of that file.
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                // Closing is allowed once setDataSource has returned, because the player keeps its
                // own reference to the data.
                afd.close();
                mediaPlayer.prepare();
            } catch (Exception e) {
                new RenrivanAlertDialog(this, e.toString(), "Ooops!");
            }
        } catch (Throwable e) {
        }

        return mediaPlayer;
    }

    /**
     * Creates every per-entry player and wires the sequence. It is called from loadEverything and
     * after each arrow step. Each call makes new players and a new MediaPlayerUtils list, so the
     * caller releases the previous list first: the arrow handlers do this just before, and onPause
     * does it before the resume that reloads.
     */
    private void _loadAudios() {

        mediaPlayer_NameTeacherOnClick = __prepareAudio("letter_teacher");
        mediaPlayer_ObjectTeacherOnClick = __prepareAudio("obj_teacher");

        mediaPlayer_NameChildrenOnClick = __prepareAudio("letter_children");
        mediaPlayer_ObjectChildrenOnClick = __prepareAudio("obj_children");

        // Raw resources loaded through MediaPlayer.create come back already prepared, unlike the
        // asset clips, which go through __prepareAudio.
        mediaPlayer_Crumpling = MediaPlayer.create(LettersActivity2.this, R.raw.crumpling);
        mediaPlayer_PencilDrop = MediaPlayer.create(LettersActivity2.this, R.raw.pencil_drop);

        /////////////////////////////////////////////////////////////
        // For playing all audio files one after the other, those audio files corresponding to the click events, these event
        // do not refer to the _recorded ones. That is, they are loaded on click play
        /////////////////////////////////////////////////////////////////////////////////////////
        mediaPlayer_NameTeacherOnClick.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // A tap on the name plays the teacher copy and then the children copy; when the
                // children copy ends, its listener removes the shadow that playMediaName added.
                mediaPlayer_NameChildrenOnClick.start();
            }
        });
        mediaPlayer_NameChildrenOnClick.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                textView_LocalName.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
            }
        });


        mediaPlayer_ObjectTeacherOnClick.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The object uses the same pairing, and when it ends both object labels lose the
                // shadow set in playMediaObject.
                mediaPlayer_ObjectChildrenOnClick.start();
            }
        });

        mediaPlayer_ObjectChildrenOnClick.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                textView_ObjectEnglishName.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
                textView_ObjectLocalName.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
            }
        });

        /////////////////////////////////////////////////////////////////////////////////////////
        // Ends here
        /////////////////////////////////////////////////////////////////////////////////////////

        mediaPlayer_NameTeacher = __prepareAudio("letter_teacher");
        mediaPlayer_NameChildren = __prepareAudio("letter_children");
        mediaPlayer_ObjectTeacher = __prepareAudio("obj_teacher");
        mediaPlayer_ObjectChildren = __prepareAudio("obj_children");

        // Letters
        textView_LocalName.setText(getStringAssetFrom("letter"));
        // setY(5000) sets the translation so the view sits 5000 px down, off screen; a view laid
        // out at top 120 gets translationY 4880. Animating translationY back to 0 later slides it
        // up into its layout place. The object views, the English name and the tracer use the same
        // pattern.
        textView_LocalName.setY(5000);
        textView_LocalName.setVisibility(View.VISIBLE);

        imageView_Letter.setY(5000);

        // Back and logo stay hidden until the object children clip ends, and then they come back
        // together with the arrows.
        getImageButton_Back().setVisibility(View.GONE);
        getImageButton_Logo().setVisibility(View.GONE);

        // A plain Handler rather than chain, so onPause does not cancel this slide-in; the letter
        // and its label move up over 500 ms starting 200 ms after this call.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                textView_LocalName.animate().translationY(0).setDuration(500);
                imageView_Letter.animate().translationY(0).setDuration(500);

                imageView_Letter.setVisibility(View.VISIBLE);
                imageView_Letter.setBackgroundDrawable(getImageAssetFrom("letters"));

            }
        }, 200);

        // First step. When the teacher has said the letter name, the label gets a grey shadow. The
        // children clip starts 500 ms later with a short zoom, and the shadow is cleared 2000 ms
        // after the teacher ended. Both delays count from the same moment, so the shadow goes
        // about 1500 ms into the children clip.
        mediaPlayer_NameTeacher.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                textView_LocalName.setShadowLayer(1.6f, 1.5f, 1.3f, Color.GRAY);
                // Posted on chain so that onPause can cancel it before a released player would be
                // started.
                chain.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mediaPlayer_NameChildren.start();

                        // Animate the Title Name
                        new RenrivanAnimations()
                                .zoomIn()
                                .setView(textView_LocalName)
                                .setHandlerDuration(2000)
                                .setZoomX(1.2f)
                                .setZoomY(1.2f)
                                .setAnimDuration(150).animate();
                    }
                }, 500);

                // Posted on a plain Handler, so onPause does not cancel this shadow reset.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        textView_LocalName.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
                    }
                }, 2000);
            }
        });

        // Second step. It fills the object image, local name and script image from the entry,
        // parks them off screen and slides them in after 200 ms. The object teacher clip starts at
        // the same 200 ms mark through chain.
        mediaPlayer_NameChildren.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {

                imageView_ObjectImage.setBackgroundDrawable(getImageAssetFrom("obj_image"));
                textView_ObjectLocalName.setText(getStringAssetFrom("obj_renrivan"));
                imageView_ObjectScriptName.setBackgroundDrawable(getImageAssetFrom("obj_arabic"));

                textView_ObjectLocalName.setY(5000);
                imageView_ObjectImage.setY(5000);
                imageView_ObjectScriptName.setY(5000);
                imageView_ObjectImage.setVisibility(View.VISIBLE);
                textView_ObjectLocalName.setVisibility(View.VISIBLE);
                imageView_ObjectScriptName.setVisibility(View.VISIBLE);

                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        textView_ObjectLocalName.animate().translationY(0).setDuration(500);
                        imageView_ObjectImage.animate().translationY(0).setDuration(500);
                        imageView_ObjectScriptName.animate().translationY(0).setDuration(500);
                    }
                }, 200);

                chain.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mediaPlayer_ObjectTeacher.start();
                    }
                }, 200);
            }
        });

        // Third step: the English name is filled in and slides in the same way, and the object
        // children clip follows 200 ms later.
        mediaPlayer_ObjectTeacher.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {

                textView_ObjectEnglishName.setText(getStringAssetFrom("obj_english"));
                textView_ObjectEnglishName.setY(5000);
                textView_ObjectEnglishName.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        textView_ObjectEnglishName.animate().translationY(0).setDuration(500);
                    }
                }, 200);

                chain.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mediaPlayer_ObjectChildren.start();
                    }
                }, 200);
            }
        });

        // Last step: the controls come back, the pencil drops in with its sound and wobbles, and a
        // hidden tracer view is built for this entry.
        mediaPlayer_ObjectChildren.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // Enabling all buttons when the main event scenario of audio
                // files sequence is done
                getImageButton_ArrowLeft().setVisibility(View.VISIBLE);
                getImageButton_ArrowRight().setVisibility(View.VISIBLE);
                getImageButton_Back().setVisibility(View.VISIBLE);
                getImageButton_Logo().setVisibility(View.VISIBLE);
                // -3000 parks the pencil above the screen, so the slide back to translation 0
                // drops it downward.
                imageView_Pencil.setY(-3000);

                imageView_Pencil.setVisibility(View.VISIBLE);
                mediaPlayer_PencilDrop.start();
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        imageView_Pencil.animate().translationY(0).setDuration(500);
                    }
                }, 200);

                // Timeline from the end of the clip: the drop starts at 200 ms and takes 500, so
                // it lands at 700. The tilts to 30, -30 and back to 0 degrees start at 700, 900
                // and 1100 ms and each last 200 ms, so they run back to back until 1300 ms.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        imageView_Pencil.animate().rotation(30).setDuration(200);
                    }
                }, 700);

                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        imageView_Pencil.animate().rotation(-30).setDuration(200);
                    }
                }, 900);

                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        imageView_Pencil.animate().rotation(0).setDuration(200);
                    }
                }, 1100);

                // Set up the tracer view
                createTracerView();
            }
        });



        // These are the players released on pause, stop, page change and exit. The page-turn and
        // bubble players are not in the list, so releaseAll leaves them playable. This is why
        // btnHomeOnClick can start the bubble sound before calling releaseAll; onDestroy releases
        // them.
        mediaPlayerUtils = new MediaPlayerUtils()
                .add(mediaPlayer_Crumpling)
                .add(mediaPlayer_NameChildren)
                .add(mediaPlayer_NameChildrenOnClick)
                .add(mediaPlayer_NameTeacher)
                .add(mediaPlayer_NameTeacherOnClick)
                .add(mediaPlayer_ObjectChildren)
                .add(mediaPlayer_ObjectChildrenOnClick)
                .add(mediaPlayer_ObjectTeacher)
                .add(mediaPlayer_ObjectTeacherOnClick)
                .add(mediaPlayer_PencilDrop)
                .collect();
    }

    /**
     * Builds a new tracing view for the current entry and adds it to the root layout in place of
     * the one before. The new view starts hidden.
     */
    public void createTracerView() {
        ((ViewGroup) findViewById(R.id.activity_letters_id)).removeView(imageView_Tracer);

        // The tracer receives the current entry index and is built on the base context rather than
        // on the activity itself.
        imageView_Tracer = new DrawingView(getBaseContext(), get_intJSONIndex(), imageView_Check, imageView_Pencil, getImageButton_ArrowLeft(), getImageButton_ArrowRight(), getImageButton_Back());
        imageView_Tracer.setBackgroundColor(Color.WHITE);

        imageView_Tracer.setVisibility(View.GONE);

        // Preparing the image view
        PercentRelativeLayout rl = (PercentRelativeLayout) findViewById(R.id.activity_letters_id);

        // The layout params of the letters view are copied, and their percent info is then set to
        // zero margins and full width and height, so the tracer covers the whole root layout
        // whatever size that view has.
        PercentRelativeLayout.LayoutParams params = new PercentRelativeLayout.LayoutParams(
                findViewById(R.id.letters).getLayoutParams());
        final PercentLayoutHelper.PercentLayoutInfo info = params.getPercentLayoutInfo();
        info.topMarginPercent = 0.0f; // 0% height
        info.leftMarginPercent = 0.0f; // 0% width
        info.heightPercent = 1f; // 100% (full screen)
        info.widthPercent = 1f; //100% (full screen)

        imageView_Tracer.requestLayout();
        imageView_Tracer.setLayoutParams(params);

        // It is added last, so it is drawn above the views already in the layout.
        rl.addView(imageView_Tracer);
    }



    /*************************************************************
     * Go to the previous data in the json assets, when the right
     * arrow is pressed, gotoPrevJSONData() is invoked.
     **************************************************************/
    public void btnArrowRightOnClick(View v) {
        // Block touches while the page changes
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        new RenrivanAnimations()
                .zoomIn()
                .setView(getImageButton_ArrowRight())
                .setAnimDuration(80)
                .setZoomX(1.2f)
                .setZoomY(1.2f)
                .animate();

        // Change button background
        getImageButton_ArrowRight().setBackgroundResource(R.drawable.btn_arrow_right_highlight);

        mediaPlayer_PageTurn.start();
        // The highlighted arrow stays on screen for 120 ms before it is reset and the page is
        // swapped; touches stay blocked until the finally clause, which runs even when the swap
        // throws.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                // Return button background
                getImageButton_ArrowRight().setBackgroundResource(R.drawable.btn_arrow_right);

                // Do the main operations here
                try {
                    // Releasing first stops whichever clip is playing, and _loadAudios below makes
                    // the new players. The sequence views are hidden so the next entry can slide
                    // them in again.
                    mediaPlayerUtils.releaseAll();

                    imageView_ObjectImage.setVisibility(View.GONE);
                    imageView_ObjectScriptName.setVisibility(View.GONE);
                    imageView_Tracer.setVisibility(View.GONE);
                    textView_LocalName.setVisibility(View.GONE);
                    textView_ObjectLocalName.setVisibility(View.GONE);
                    textView_ObjectEnglishName.setVisibility(View.GONE);
                    imageView_Check.setVisibility(View.GONE);
                    imageView_Pencil.setVisibility(View.GONE);
                    getImageButton_ArrowRight().setVisibility(View.GONE);
                    getImageButton_ArrowLeft().setVisibility(View.GONE);

                    // Wrap around to the last page when on the first one
                    if (get_intJSONIndex() > 0) {
                        gotoPrevJSONData();
                        _loadAudios();

                        mediaPlayer_NameTeacher.start();
                    } else if (get_intJSONIndex() == 0) {
                        // Example with 5 entries at index 0: the index becomes 5, so a step back
                        // by one gives 4, the last entry. An index below 0 matches neither branch,
                        // so the views stay hidden and nothing plays.
                        set_intJSONIndex(get_intJSONLength());

                        gotoPrevJSONData();
                        _loadAudios();

                        mediaPlayer_NameTeacher.start();
                    }
                } catch (Exception e) {
                    new RenrivanDialogBox(LettersActivity2.this, e.toString(), "Ooops!");
                } finally {
                    // Re-enable touch input
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }
            }
        }, 120);

    }

    /*************************************************************
     * Go to the next data in the json assets, when the left
     * arrow is pressed, gotoNextJSONData() is invoked.
     **************************************************************/

    public void btnArrowLeftOnClick(View v) {
        // Block touches while the page changes
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        new RenrivanAnimations()
                .zoomIn()
                .setView(getImageButton_ArrowLeft())
                .setAnimDuration(80)
                .setZoomX(1.2f)
                .setZoomY(1.2f)
                .animate();

        // Change button background
        getImageButton_ArrowLeft().setBackgroundResource(R.drawable.btn_arrow_left_highlight);

        mediaPlayer_PageTurn.start();
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                // Return button background
                getImageButton_ArrowLeft().setBackgroundResource(R.drawable.btn_arrow_left);

                // Do the main operations here
                try {
                    // Same release and hiding as the other arrow; the next entry's views then
                    // slide in through the sequence.
                    mediaPlayerUtils.releaseAll();

                    imageView_ObjectImage.setVisibility(View.GONE);
                    imageView_ObjectScriptName.setVisibility(View.GONE);
                    imageView_Tracer.setVisibility(View.GONE);
                    textView_LocalName.setVisibility(View.GONE);
                    textView_ObjectLocalName.setVisibility(View.GONE);
                    textView_ObjectEnglishName.setVisibility(View.GONE);
                    imageView_Check.setVisibility(View.GONE);
                    imageView_Pencil.setVisibility(View.GONE);
                    getImageButton_ArrowRight().setVisibility(View.GONE);
                    getImageButton_ArrowLeft().setVisibility(View.GONE);

                    // Wrap around to the first page when on the last one
                    if (get_intJSONIndex() < get_intJSONLength() - 1) {
                        // Steps forward for every index before the last.
                        gotoNextJSONData();
                        _loadAudios();
                        imageView_Tracer.setVisibility(View.GONE);
                        mediaPlayer_NameTeacher.start();

                    } else if (get_intJSONIndex() == get_intJSONLength() - 1) {
                        // Example with 5 entries at index 4: the index becomes -1, so a step
                        // forward by one gives 0, the first entry.
                        set_intJSONIndex(-1);

                        gotoNextJSONData();
                        _loadAudios();
                        imageView_Tracer.setVisibility(View.GONE);
                        mediaPlayer_NameTeacher.start();
                    }

                } catch (Exception e) {
                    new RenrivanDialogBox(LettersActivity2.this, e.toString(), "Ooops!");
                } finally {
                    // Re-enable touch input
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }
            }
        }, 120);
    }

    /**
     * The touch block is never cleared here, because the activity finishes as it switches screens
     * 500 ms later. Releasing the players stops the audio chain before that switch.
     */
    public void btnHomeOnClick(View w) {
        // Touches are blocked at once, so taps during the 500 ms wait are ignored.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        mediaPlayer_ArrowBubble.start();
        new RenrivanAnimations()
                .zoomIn()
                .setView(getImageButton_Back())
                .animate();

        mediaPlayerUtils.releaseAll();


        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                finish();
                startActivity(new Intent(getApplicationContext(), LettersSelectActivity.class));
            }
        }, 500);
    }

    /**
     * Hides the tracer and plays the tap feedback. The touch block is set and cleared within this
     * same call, so it covers only this handler's own work.
     */
    public void imageView_CheckOnClick(View v) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        mediaPlayer_ArrowBubble.start();
        imageView_Tracer.setVisibility(View.GONE);

        new RenrivanAnimations()
                .zoomIn()
                .setView(imageView_Check)
                .animate();


        // Cleared without waiting, so the zoom animation can still be running while touches are
        // accepted again.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Shows or hides the tracer after a 200 ms feedback delay. Touch input stays blocked from the
     * tap until the tracer is hidden or, when it is being shown, until its slide-in starts 20 ms
     * after it was added.
     */
    public void imageView_PencilOnClick(View v) {

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        mediaPlayer_ArrowBubble.start();
        new RenrivanAnimations()
                .zoomIn()
                .setView(imageView_Pencil)
                .animate();

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // Set the visibility of tracer view
                if (imageView_Tracer.getVisibility() == View.VISIBLE) {
                    imageView_Tracer.setVisibility(View.GONE);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                } else {
                    // createTracerView takes the view before out of the layout.
                    createTracerView();
                    // The view is made visible and then parked 5000 px down, so the 500 ms slide
                    // starts from off screen.
                    imageView_Tracer.setVisibility(View.VISIBLE);
                    imageView_Tracer.setY(5000);
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            imageView_Tracer.animate().translationY(0).setDuration(500);

                            // Re-enable touch input
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        }
                    }, 20);

                }
            }
        }, 200);
    }

    /*************************************************************
     * This function is responsible for activating the behaviour when the img_name
     * is pressed in displaying letter activity. Basically it just plays the letters
     * audio file.
     *************************************************************/

    public void playMediaName(View v) {
        // Plays the on-click copies, so a tap during the sequence does not restart it. The shadow
        // added here stays until the children copy ends, through the listener set in _loadAudios.
        mediaPlayer_NameTeacherOnClick.start();
        textView_LocalName.setShadowLayer(1.6f, 1.5f, 1.3f, Color.GRAY);
        new RenrivanAnimations()
                .zoomIn()
                .setView(textView_LocalName)
                .setHandlerDuration(2000)
                .setZoomX(1.2f)
                .setZoomY(1.2f)
                .setAnimDuration(150)
                .animate();
    }

    /**
     * Unlike playMediaName there is no zoom; both object labels keep the shadow until the children
     * copy ends.
     */
    public void playMediaObject(View v) {
        mediaPlayer_ObjectTeacherOnClick.start();
        textView_ObjectEnglishName.setShadowLayer(1.6f, 1.5f, 1.3f, Color.GRAY);
        textView_ObjectLocalName.setShadowLayer(1.6f, 1.5f, 1.3f, Color.GRAY);
    }

    /***************************************
     * Override methods
     * ***********************************/
    @Override
    public void onDestroy() {
        // The wake lock and the two long-lived players are released only here; onPause and onStop
        // already released the per-entry players through releaseAll.
        super.onDestroy();
        wakeLock.release();
        mediaPlayer_ArrowBubble.release();
        mediaPlayer_PageTurn.release();

        // Runtime.gc only asks the runtime to collect; it does not force a collection.
        Runtime.getRuntime().gc();
    }

    // Returns to the letter selection, finishing as it goes
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called. The players are released, and 500 ms later the
        // activity finishes and opens the letter selection screen.
        mediaPlayerUtils.releaseAll();

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                finish();
                startActivity(new Intent(getApplicationContext(), LettersSelectActivity.class));
            }
        }, 500);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // A switch to portrait is undone by requesting landscape again; other orientations are
        // left as they are.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases every listed player and drops the chain steps that would start them. onResume
        // then rebuilds them through loadEverything, which also restarts the sequence from the
        // first clip.
        chain.removeCallbacksAndMessages(null);
        mediaPlayerUtils.releaseAll();
    }

    /**
     * Runs after onCreate and after each return from the background, so the full load happens here
     * rather than in onCreate.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadEverything();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Repeats the release already done in onPause for the current list.
        mediaPlayerUtils.releaseAll();
    }
}
