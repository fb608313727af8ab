/*
 * Implements a tracing screen as an Android view: a pattern of point segments is loaded by index
 * from a JSON asset, shown as a translucent band with dots, and traced with the finger. Touch
 * moves extend a smoothed stroke and test it against one target point at a time. The target's
 * segment and point indices live in tracingPoints, and each hit plays a sound and advances to the
 * next point or segment. Dots go into a persistent bitmap and curves into paths, and onDraw layers
 * them each frame. The constructor prepares data and paints, but onSizeChanged must create the
 * bitmaps before any drawing or tracing. Reaching the final point clears everything, redraws the
 * whole pattern as feedback and shows the parent's check image.
 */
package renrivan.renrivan;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns its sounds and bitmaps but only shows, hides or raises the parent's image views. The host
 * supplies them, and onSizeChanged and _pointChecker use them directly, so none may be null.
 */
public class DrawingView extends View {

    // Contexts
    private Context context_OfParent;

    // Holder for parent components
    private ImageView imageView_Check;
    private ImageView imageView_Pencil;
    private ImageView btn_ArrowLeft;
    private ImageView btn_ArrowRight;
    private ImageView btn_Back;

    // Canvas components
    private Bitmap bitmap_ofCanvas;
    /**
     * Persistent layer that every dot and every large single-point circle is painted into. onDraw
     * blits it each frame, so marks stay until the final clear.
     */
    private Canvas canvas_ofView;
    private Bitmap bitmap_ofOutline;
    private Canvas canvas_ofOutline;

    // Drawing tools
    private static final float float_TouchTolerance=10;

    // Tracer containers
    private TracingContainer tracer_Point;
    /**
     * tracer_Outline holds the translucent band showing where to trace; its paint width is
     * overwritten with outlineWidth before each segment is added. tracer_User holds the finger
     * stroke and, at the end, the full feedback curve.
     */
    private TracingContainer tracer_Outline;
    private TracingContainer tracer_User;
    private TracingContainer tracer_Feedback;


    // Load points from JSON
    private TracingPoints tracingPoints;
    // Hold points not including end points
    private ArrayList<ArrayList<ArrayList<Double>>> arr_Points;

    // Holder for list sizes for each segments
    private ArrayList<Integer> arr_SegmentSizes;
    // Holder for the reached state of each point in each segment
    private ArrayList<ArrayList<Boolean>> pointChecker;

    // Coordinates
    private float float_PreviousX;
    private float float_PreviousY;
    private int int_CircleSize = 12;
    /**
     * A dot's radius is int_CircleSize minus this offset, 12 - 6 = 6 px, while the single-point
     * circle uses int_CircleSize + 6 = 18 px.
     */
    private int int_PointToCircleOffset = int_CircleSize/2;



    // Misc
    private Boolean bool_FirstDraw = true;
    /**
     * Set once the last point of the last segment is reached; from then on onTouchEvent ignores
     * input.
     */
    private Boolean bool_Final = false;

    // Media
    private MediaPlayer mediaPlayer_Bubble;
    private MediaPlayer mediaPlayer_Tick;
    private MediaPlayer mediaPlayer_SaktoKa;
    private MediaPlayerUtils mediaPlayerUtils;

    /**
     * Stroke width of the outline band and the user stroke; stays 85 for any density that
     * setOutlineWidth does not list.
     */
    private float outlineWidth = 85;

    /**
     * Steps run in dependency order. The outline width must be set before loadCanvasComponents
     * builds the user paint from it, and filterOutEndPoints reads tracingPoints while the two
     * steps after it read arr_Points. Bitmaps are not made here because the size is unknown until
     * onSizeChanged.
     */
    public DrawingView(
            Context context_OfParent,
            int intJSONIndex,
            ImageView imageView_Check,
            ImageView imageView_Pencil,
            ImageView btn_ArrowLeft,
            ImageView btn_ArrowRight,
            ImageView btn_Back) {

        super(context_OfParent);
        this.context_OfParent = context_OfParent;
        localizeParentViews(imageView_Check, imageView_Pencil, btn_ArrowLeft, btn_ArrowRight, btn_Back);
        loadPointsJSON(intJSONIndex);
        loadMedia();
        setOutlineWidth();
        loadCanvasComponents();
        filterOutEndPoints();
        collectSegmentSizes();
        loadPointChecker();
    }

    private void localizeParentViews(ImageView imageView_Check, ImageView imageView_Pencil, ImageView btn_ArrowLeft, ImageView btn_ArrowRight, ImageView btn_Back){
        this.imageView_Check = imageView_Check;
        this.imageView_Pencil = imageView_Pencil;
        this.btn_ArrowLeft = btn_ArrowLeft;
        this.btn_ArrowRight = btn_ArrowRight;
        this.btn_Back = btn_Back;
    }

    /**
     * On failure the exception message is logged under the tag json and tracingPoints is left
     * unassigned.
     */
    private void loadPointsJSON(int intJSONIndex) {
        try {
            // Load points
            tracingPoints = new TracingPoints(
                    "letters_points.json",
                    context_OfParent,
                    intJSONIndex);
        } catch (Exception e) {
            Log.e("json", e.getMessage());
        }
    }

    private void loadMedia() {
        // initialize Bubble sound
        mediaPlayer_Bubble= MediaPlayer.create(context_OfParent, R.raw.fx_bubble);
        // initialize Ting sound
        mediaPlayer_Tick = MediaPlayer.create(context_OfParent, R.raw.ting);
        // initialize SaktoKa sound
        mediaPlayer_SaktoKa = MediaPlayer.create(context_OfParent, R.raw.ting);
        // When the final sound ends, or the view leaves its window, every registered player is
        // released. The listener reads mediaPlayerUtils when it fires, after it has been assigned
        // below.
        mediaPlayer_SaktoKa.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mediaPlayerUtils.releaseAll();
            }
        });

        // Add media to media utils
        mediaPlayerUtils =  new MediaPlayerUtils().
                add(mediaPlayer_Bubble).
                add(mediaPlayer_Tick).
                add(mediaPlayer_SaktoKa);
    }

    /**
     * Picks the band width from the screen's exact density bucket: TV and XXHIGH give 60, MEDIUM
     * and HIGH give 40, and XHIGH gives 45. A density matching none of these, such as LOW, keeps
     * the field's initial 85.
     */
    private void setOutlineWidth(){
        Resources r = context_OfParent.getResources();
        DisplayMetrics dm = r.getDisplayMetrics();

        switch (dm.densityDpi) {
            case DisplayMetrics.DENSITY_TV: outlineWidth = 60.0f;
                break;
            case DisplayMetrics.DENSITY_XXHIGH: outlineWidth = 60.0f;
                break;
            case DisplayMetrics.DENSITY_MEDIUM: outlineWidth = 40.0f;
                break;
            case DisplayMetrics.DENSITY_HIGH: outlineWidth = 40.0f;
                break;
            case DisplayMetrics.DENSITY_XHIGH: outlineWidth = 45.0f;
                break;

        }
    }

    /**
     * Builds four blue, round-capped stroke tools, each pairing a paint with an empty path. Only
     * the user paint takes its width from outlineWidth here; the point paint's width equals
     * int_CircleSize, and the outline paint is dimmed to alpha 50.
     */
    private void loadCanvasComponents() {
        // Initialize Point paint and path
        tracer_Point = new TracingContainer();
        tracer_Point.setPaint(new TracingPaint()
                ._setColor(Color.BLUE)
                ._setStrokeWidth(int_CircleSize)
                ._setStyle(Paint.Style.STROKE)
                ._setStrokeJoin(Paint.Join.ROUND)
                ._setStrokeCap(Paint.Cap.ROUND)
                .build());
        tracer_Point.setPath(new Path());

        // Initialize Outline paint and path
        tracer_Outline = new TracingContainer();
        tracer_Outline.setPaint(new TracingPaint()
                ._setColor(Color.BLUE)
                ._setStrokeWidth(5)
                ._setStyle(Paint.Style.STROKE)
                ._setStrokeJoin(Paint.Join.ROUND)
                ._setStrokeCap(Paint.Cap.ROUND)
                .build());
        tracer_Outline.getPaint().setAlpha(50);
        tracer_Outline.setPath(new Path());

        // Initialize User Tracer paint and path
        tracer_User = new TracingContainer();
        tracer_User.setPaint(new TracingPaint()
                ._setColor(Color.BLUE)
                ._setStrokeWidth((int)outlineWidth)
                ._setStyle(Paint.Style.STROKE)
                ._setStrokeJoin(Paint.Join.ROUND)
                ._setStrokeCap(Paint.Cap.ROUND)
                .build());
        tracer_User.setPath(new Path());

        // Initialize Feedback paint and path
        tracer_Feedback = new TracingContainer();
        tracer_Feedback.setPaint(new TracingPaint()
                ._setColor(Color.BLUE)
                ._setStrokeWidth(35)
                ._setStyle(Paint.Style.STROKE)
                ._setStrokeJoin(Paint.Join.ROUND)
                ._setStrokeCap(Paint.Cap.ROUND)
                .build());
        tracer_Feedback.setPath(new Path());
    }

    /**
     * Copies each segment without its last point, so the final JSON point is never a touch target,
     * while a one-point segment is kept whole. For example, segments of 5, 2 and 1 points become
     * 4, 1 and 1. The unfiltered list is still what gets drawn.
     */
    private void filterOutEndPoints(){
        ArrayList<ArrayList<Double>> arr_Segment;
        arr_Points = new ArrayList<>();

        // Copy points excluding end points
        for (int i=0; i<tracingPoints.getArrayList_Points().size(); i++){
            arr_Segment  = new ArrayList<>();
            int segmentSize = tracingPoints.getArrayList_Points().get(i).size();
            if (segmentSize > 1)
                --segmentSize;
            for (int j=0; j<segmentSize;j++){
                arr_Segment.add(tracingPoints.getArrayList_Points().get(i).get(j));
            }
            arr_Points.add(arr_Segment);
        }
    }

    /**
     * Caches each filtered segment's length; a segment's last target index is its size minus one.
     */
    private void collectSegmentSizes(){
        final int arr_PointsSize = arr_Points.size();
        // initialize segment sizes
        arr_SegmentSizes = new ArrayList<>();
        // Get size of list for each segment
        for (int i=0; i < arr_PointsSize; i++){
            arr_SegmentSizes.add(arr_Points.get(i).size());
        }
    }

    /**
     * Builds one false flag per filtered point, mirroring arr_Points index for index, so
     * _pointChecker can look a point up by the same segment and point indices.
     */
    private void loadPointChecker() {
        // Prepare pointChecker for constructor
        pointChecker = new ArrayList<>();
        for (int i=0; i < arr_Points.size(); i++){
            pointChecker.add(new ArrayList<Boolean>());
            for (int j=0; j<arr_Points.get(i).size(); j++){
                pointChecker.get(i).add(false);
            }
        }
    }

    /**
     * Called with the real size before the first onDraw, so the bitmaps exist when onDraw and
     * _pointChecker paint into canvas_ofView. A later size change replaces both layers with fresh,
     * empty bitmaps.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        _loadTracerOutlineBitmapLayer(w, h);
        _loadCanvasBitmapLayer(w, h);
        // Raised after the view so the pencil and the navigation buttons stack above it among the
        // parent's children.
        imageView_Pencil.setVisibility(VISIBLE);
        imageView_Pencil.bringToFront();
        btn_ArrowLeft.bringToFront();
        btn_ArrowRight.bringToFront();
        btn_Back.bringToFront();
    }

    private void _loadTracerOutlineBitmapLayer(int w, int h){
        tracer_Outline.setBitmap(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
        tracer_Outline.setCanvas(new Canvas(tracer_Outline.getBitmap()));
        // Starts the layer fully transparent.
        tracer_Outline.getCanvas().drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    }

    private void _loadCanvasBitmapLayer(int w, int h){
        bitmap_ofCanvas = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        canvas_ofView = new Canvas(bitmap_ofCanvas);
        canvas_ofView.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        bitmap_ofOutline = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        canvas_ofOutline = new Canvas(bitmap_ofOutline);
        canvas_ofOutline.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A tracer left before its last point, with its screen or for a new tracer, releases here.
        mediaPlayerUtils.releaseAll();
    }

    /**
     * Layers from bottom to top: the translucent outline band, the dot bitmap, the point path and
     * the finger stroke. The bitmap is drawn twice, each time with a different paint's alpha.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawPath(tracer_Outline.getPath(), tracer_Outline.getPaint());
        canvas.drawBitmap(bitmap_ofCanvas, 0, 0, tracer_Point.getPaint());
        canvas.drawPath(tracer_Point.getPath(), tracer_Point.getPaint());
        canvas.drawBitmap(bitmap_ofCanvas, 0, 0, tracer_User.getPaint());
        canvas.drawPath(tracer_User.getPath(), tracer_User.getPaint());
        // On the first frame the outline path and dots are only just being built. Segment 0 gets
        // its band and dots, while later segments get only their band. invalidate then requests a
        // second frame that shows them, and the flag keeps them from being appended again.
        if (bool_FirstDraw){
            drawOutlineAndPoints(false, 0, false);
            for (int i=1; i < arr_SegmentSizes.size(); i++)
                drawOutlineAndPoints(false, i, true);
            bool_FirstDraw = false;
            invalidate();
        }
    }

    /**
     * Always returns true so the gesture's later MOVE events keep arriving after DOWN. Only DOWN
     * and MOVE are handled, and a new DOWN starts another subpath on the same stroke, so earlier
     * strokes remain.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!bool_Final) {
            // Detect user touches during drawing of user.
            float x = event.getX();
            float y = event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    _touchStart(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    _touchMove(x, y);
                    invalidate();
                    break;
            }
        }

        return true;
    }

    private void _touchStart(float x, float y) {
        tracer_User.getPath().moveTo(x, y);
        float_PreviousX = x;
        float_PreviousY = y;
    }

    /**
     * Moves shorter than the tolerance on both axes are dropped without updating the previous
     * point, so small steps add up. Example: from (100,100), a move to (112,103) passes because dx
     * is 12. It adds a curve with control (100,100) ending at the midpoint (106,101.5), then
     * checks the target.
     */
    private void _touchMove(float x, float y){
        float float_DerivativeX = Math.abs(x - float_PreviousX);
        float float_DerivativeY = Math.abs(y - float_PreviousY);

        if (float_DerivativeX >= float_TouchTolerance || float_DerivativeY >= float_TouchTolerance)
        {
            tracer_User.getPath().quadTo(
                    float_PreviousX,
                    float_PreviousY,
                    (x + float_PreviousX) / 2,
                    (y + float_PreviousY) / 2);
            float_PreviousX = x;
            float_PreviousY = y;
            _pointChecker(x, y);
        }
    }

    /**
     * Redraws the whole pattern from the unfiltered points, including each dropped end point, into
     * tracer_User's path. isFinal is true, so no intermediate dots are painted: each segment's
     * first point gets a blue dot, and one- or two-point segments also get the opaque 18 px
     * circle.
     */
    private void drawFeedback(TracingContainer tracer){
        ArrayList<ArrayList<ArrayList<Double>>> points = tracingPoints.getArrayList_Points();

        // Draw every segment of the pattern
        for (int i=0; i< tracingPoints.getArrayList_Points().size(); i++){
            // Collect the list of points on segment
            // Get one point at a time, and draw
            ArrayList<Double> prevPoint = points.get(i).get(0);

            // The caller has just reset this path, so the feedback curve replaces the user's
            // stroke.
            tracer_User.getPath().moveTo(
                    prevPoint.get(0).floatValue(),
                    prevPoint.get(1).floatValue());

            // Draw first point from container
            _drawFirstPointAndOutline(prevPoint, true, tracer_User, i, false);

            // Draw the rest of the points from container
            _drawTheRestOfPointsAndOutline(points.get(i).subList(1,points.get(i).size()), prevPoint, true, tracer_User, false);
        }
    }

    /**
     * Appends one segment to the shared outline path by moving to its first point and curving
     * through the rest. isFinal and outlineOnly decide which dots go into the bitmap; the path is
     * built the same way in every case.
     */
    private void drawOutlineAndPoints(Boolean isFinal, int segment, Boolean outlineOnly){
        ArrayList<ArrayList<ArrayList<Double>>> points = tracingPoints.getArrayList_Points();
        ArrayList<Double> prevPoint;

        prevPoint = points.get(segment).get(0);
        tracer_Outline.getPath().moveTo(
                prevPoint.get(0).floatValue(),
                prevPoint.get(1).floatValue());

        _drawFirstPointAndOutline(prevPoint, isFinal, tracer_Outline, segment, outlineOnly);
        _drawTheRestOfPointsAndOutline(points.get(segment).subList(1,points.get(segment).size()), prevPoint, isFinal, tracer_Outline, outlineOnly);
    }

    /**
     * Sets the tracer's stroke to outlineWidth and marks the segment's first point. When the
     * filtered size is 1, it first paints an 18 px circle, translucent unless final. If not
     * outline-only, a red start dot follows, or a blue one when final. If outline-only, only a
     * size-1 segment gets a dim blue dot.
     */
    private void _drawFirstPointAndOutline(ArrayList<Double> point, Boolean isFinal, TracingContainer tracer, int segment, Boolean outlineOnly){
        // Draw first point from container
        tracer.getPaint().setStrokeWidth(outlineWidth);

        if (arr_SegmentSizes.get(segment) == 1) {
            tracer_Point.getPaint().setColor(Color.BLUE);
            if (!isFinal)
                tracer_Point.getPaint().setAlpha(50);
            canvas_ofView.drawCircle(
                    point.get(0).floatValue(),
                    point.get(1).floatValue(),
                    int_CircleSize+6,
                    tracer_Point.getPaint());
            if (!isFinal)
                tracer_Point.getPaint().setAlpha(100);
        }

        if (!outlineOnly){
            if (isFinal)
                tracer_Point.getPaint().setColor(Color.BLUE);
            else
                tracer_Point.getPaint().setColor(Color.RED);
            __drawPoint(point);
        }else {
            tracer_Point.getPaint().setAlpha(50);
            if (arr_SegmentSizes.get(segment) == 1)
                __drawPoint(point);
        }

        // Leaves the shared point paint opaque blue for the next caller.
        tracer_Point.getPaint().setAlpha(100);
        tracer_Point.getPaint().setColor(Color.BLUE);
    }

    /**
     * Adds one quadratic curve per point, using the previous point as control and the midpoint as
     * the end, so the path stops halfway to the final point. Example: for P0..P4 with P0 already
     * handled, the list is P1..P4. When dots are drawn, P1, P2 and P3 get one, but P4, the end
     * point the checker skips, does not.
     */
    private void _drawTheRestOfPointsAndOutline(List<ArrayList<Double>> segment, ArrayList<Double> prevPoint, Boolean isFinal, TracingContainer tracer, Boolean outlineOnly){
        if (isFinal)
            tracer_Point.getPaint().setColor(Color.TRANSPARENT);
        else
            tracer_Point.getPaint().setColor(Color.BLUE);
        for (int i=0; i < segment.size(); i++) {
            // Collect the list of points on segment
            // Get one point at a time, and draw
            ArrayList<Double> point = segment.get(i);
            tracer.getPath().quadTo(
                    prevPoint.get(0).floatValue(),
                    prevPoint.get(1).floatValue(),
                    (float)(point.get(0) + prevPoint.get(0).floatValue()) / 2,
                    (float)(point.get(1) + prevPoint.get(1).floatValue()) / 2);
            prevPoint = point;

            // Draw every point except the last one of the segment
            if (!outlineOnly && !isFinal && i < segment.size()-1)
                __drawPoint(point);
        }
    }

    /**
     * Paints into the persistent bitmap rather than a path, using whatever color and alpha the
     * point paint holds at the time.
     */
    private void __drawPoint(ArrayList<Double> point){
        canvas_ofView.drawCircle(
                point.get(0).floatValue(),
                point.get(1).floatValue(),
                int_CircleSize - int_PointToCircleOffset,
                tracer_Point.getPaint());
    }

    /**
     * Tests the latest stroke point against the single current target named by tracingPoints'
     * indices, inside a square 50 px on each side. No other point is checked, so points must be
     * reached in order. Example: a target at (200,300) accepts x from 150 to 250 and y from 250 to
     * 350.
     */
    private void _pointChecker(float x, float y){
        final int offset = 50;
        int segmentIndex = tracingPoints.getInt_SegmentIndex();
        int pointIndex = tracingPoints.getInt_PointIndex();
        // Get the current point to check agains
        ArrayList<Double> prevPoint = arr_Points.get(segmentIndex).get(pointIndex);
        // Get related checker
        ArrayList<Boolean> checker = pointChecker.get(segmentIndex);

        Double xPoint = prevPoint.get(0);
        Double yPoint = prevPoint.get(1);


        if ((x >= (xPoint - offset)) && (x <= (xPoint + offset)) && ( y >= (yPoint - offset)) && (y <= (yPoint + offset))){
            if (checker.get(pointIndex) != null) {
                // Only a point not yet flagged is handled, so the sound and the advance happen
                // once per point.
                if (!checker.get(pointIndex)) {
                    // Mark the current point as reached
                    checker.set(pointIndex, true);
                    mediaPlayer_Bubble.start();
                    // The last filtered index ends the segment. Example: a 5-point JSON segment
                    // has a filtered size of 4, so reaching index 3 finishes it.
                    if (pointIndex == arr_SegmentSizes.get(segmentIndex) - 1) {  // End of the current segment

                        if (segmentIndex < arr_SegmentSizes.size() - 1) {         // If next segment is available
                            mediaPlayer_Tick.start();
                            // The segment index is read back after advancing, so the band and dots
                            // drawn are the new segment's. The bitmap keeps earlier segments'
                            // dots.
                            tracingPoints.gotoNextSegment();
                            // Draw current outline and point
                            drawOutlineAndPoints(false, tracingPoints.getInt_SegmentIndex(), false);

                        } else {                                                // End of the pattern. Gone through all the points
                            // Blocks further touches, clears all three paths and both bitmaps,
                            // then draws the full pattern as feedback. The SaktoKa player's
                            // completion listener releases every player afterwards.
                            bool_Final = true;
                            tracer_User.getPath().reset();
                            tracer_Outline.getPath().reset();
                            tracer_Point.getPath().reset();
                            // The color passed does not matter, because CLEAR mode empties every
                            // pixel.
                            canvas_ofOutline.drawColor(255, PorterDuff.Mode.CLEAR);
                            canvas_ofView.drawColor(255, PorterDuff.Mode.CLEAR);
                            drawFeedback(tracer_User);
                            mediaPlayer_SaktoKa.start();
                            imageView_Check.setVisibility(VISIBLE);
                            imageView_Check.bringToFront();

                        }
                    } else {
                        // Within a segment, the advance is left to tracingPoints; the next check
                        // reads both indices from it again.
                        tracingPoints.gotoNextPoint();
                    }
                }
            }
        }
    }

}
