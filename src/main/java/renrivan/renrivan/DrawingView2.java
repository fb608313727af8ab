/*
 * Runs a letter-tracing exercise: it loads a letter's strokes as lists of points, paints a red
 * start dot and blue dots for each stroke, and follows the finger as a thick blue path. Every
 * finger move that passes a small tolerance is checked against the one point that tracingPoints
 * marks as current. A hit plays a sound and advances that shared segment and point index, so
 * points must be reached in order. After the last point, a check image is shown. The off-screen
 * layers are created in onSizeChanged, and the dot drawing, whether called from onDraw or from
 * touch handling, relies on them already existing.
 */
package renrivan.renrivan;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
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

public class DrawingView2 extends View {

    /**
     * Stays true only until the first onDraw, which uses it to paint the dots into the off-screen
     * layer once.
     */
    private Boolean bool_FirstDraw = true;
    private Boolean bool_AutoDraw = true;
    private Boolean bool_Correct = false;
    private Boolean bool_Final = true;
    private TracingContainer tracer_Point;
    private TracingContainer tracer_PointSingleSegment;
    private TracingContainer tracer_Outline;
    private TracingContainer tracer_Feedback;
    private ImageView imageView_Check;
    private ImageView imageView_Pencil;
    private ImageView btn_ArrowLeft;
    private ImageView btn_ArrowRight;
    private ImageView btn_Back;
    private TracingPoints tracingPoints;
    /**
     * The dot stroke width; with the offset below, each dot is drawn with radius 12 - 6 = 6.
     */
    private int int_CircleSize = 12;
    private int int_PointToCircleOffset = int_CircleSize / 2;
    /**
     * A move must shift at least this many pixels on the x or y axis before it extends the finger
     * path or is checked against a point.
     */
    private static final float float_TouchTolerance = 10;
    /**
     * Caches the number of segments, so the last segment's index is arr_PointsSize - 1.
     */
    private int arr_PointsSize;
    private ArrayList<Integer> arr_SegmentSizes;
    /**
     * Holds the points that are tracked for hits, as segment, then point, then [x, y]; it is built
     * in the constructor from the loaded points.
     */
    private ArrayList<ArrayList<ArrayList<Double>>> arr_Points;
    private MediaPlayer mediaPlayer_Bubble;
    private MediaPlayer mediaPlayer_Tick;
    private MediaPlayer mediaPlayer_SaktoKa;
    private MediaPlayerUtils mediaPlayerUtils;
    private float float_PreviousX, float_PreviousY;
    private Context context_OfParent;

    /**
     * Parallel to arr_Points: one flag per tracked point, set to true when the finger reaches that
     * point.
     */
    private ArrayList<ArrayList<Boolean>> pointChecker;
    private TracingContainer tracer_User;
    private Path tracer_UserPath;
    private Paint tracer_UserPaint;
    private Bitmap bitmap_ofCanvas;
    private Canvas canvas_ofView;

    private Bitmap bitmap_ofOutline;
    private Canvas canvas_ofOutline;

    /**
     * The default width of the finger stroke and the outline; the density switch in the
     * constructor replaces it for some screen densities.
     */
    private float outlineWidth = 85;

    public DrawingView2(Context context, int intJSONIndex, ImageView imageView_Check, ImageView imageView_Pencil,
                        ImageView btn_ArrowLeft, ImageView btn_ArrowRight, ImageView btn_Back) {
        super(context);
        context_OfParent = context;
        this.imageView_Check = imageView_Check;
        this.imageView_Pencil = imageView_Pencil;
        this.btn_ArrowLeft = btn_ArrowLeft;
        this.btn_ArrowRight = btn_ArrowRight;
        this.btn_Back = btn_Back;

        try {
            // If loading throws, the error is only logged, and tracingPoints stays null for the
            // code below.
            this.tracingPoints = new TracingPoints("letters_points.json", this.context_OfParent, intJSONIndex);
        } catch(Exception e) {
            Log.e("json", e.getMessage());
        }

        tracer_Point = new TracingContainer();
        tracer_Point.setPaint(new TracingPaint()
                ._setColor(Color.BLUE)
                ._setStrokeWidth(int_CircleSize)._setStyle(Paint.Style.STROKE)
                ._setStrokeJoin(Join.ROUND)._setStrokeCap(Cap.ROUND)
                .build()
        );
        tracer_Point.setPath(new Path());

        tracer_PointSingleSegment = new TracingContainer();
        tracer_PointSingleSegment.setPaint(new TracingPaint()
                ._setColor(Color.BLUE)
                ._setStrokeWidth(int_CircleSize)._setStyle(Paint.Style.STROKE)
                ._setStrokeJoin(Join.ROUND)._setStrokeCap(Cap.ROUND)
                .build()
        );
        tracer_PointSingleSegment.setPath(new Path());


        tracer_Outline = new TracingContainer();
        tracer_Outline.setPaint(new TracingPaint()
                ._setColor(Color.BLUE)
                ._setStrokeWidth(5)._setStyle(Paint.Style.STROKE)
                ._setStrokeJoin(Join.ROUND)._setStrokeCap(Cap.ROUND)
                .build()
        );
        tracer_Outline.getPaint().setAlpha(50);
        tracer_Outline.setPath(new Path());

        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Densities that are not listed here, such as 640 dpi, keep the default width of 85.
        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_HIGH: //240
                outlineWidth = 40;
                break;
            case DisplayMetrics.DENSITY_MEDIUM: //160
                outlineWidth = 40;
                break;
            case DisplayMetrics.DENSITY_XXHIGH: //480
                outlineWidth = 60;
                break;
            case DisplayMetrics.DENSITY_XHIGH: //320
                outlineWidth = 45;
                break;
            case DisplayMetrics.DENSITY_TV: //213
                outlineWidth = 60;
                break;
        }

        tracer_User = new TracingContainer();
        tracer_User.setPaint(new TracingPaint()
                ._setColor(Color.BLUE)
                ._setStrokeWidth((int) outlineWidth)._setStyle(Paint.Style.STROKE)
                ._setStrokeJoin(Join.ROUND)._setStrokeCap(Cap.ROUND)
                .build()
        );
        tracer_User.setPath(new Path());
        tracer_UserPath = tracer_User.getPath();
        tracer_UserPaint = tracer_User.getPaint();

        tracer_Feedback = new TracingContainer();
        tracer_Feedback.setPaint(new TracingPaint()
                ._setColor(Color.BLUE)
                ._setStrokeWidth(35)._setStyle(Paint.Style.STROKE)
                ._setStrokeJoin(Join.ROUND)._setStrokeCap(Cap.ROUND)
                .build()
        );
        tracer_Feedback.setPath(new Path());

        this.mediaPlayer_Bubble = MediaPlayer.create(context, R.raw.fx_bubble);
        this.mediaPlayer_Tick = MediaPlayer.create(context, R.raw.ting);
        this.mediaPlayer_SaktoKa = MediaPlayer.create(context, R.raw.ting);
        // The listener reads mediaPlayerUtils only when playback completes, by which time the
        // field below has been assigned.
        mediaPlayer_SaktoKa.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mediaPlayerUtils.releaseAll();
            }
        });
        this.mediaPlayerUtils = new MediaPlayerUtils()
                .add(this.mediaPlayer_Bubble)
                .add(this.mediaPlayer_Tick)
                .add(this.mediaPlayer_SaktoKa);

        arr_Points = new ArrayList<>();
        int x;
        int subSegmentIndex;

        // The last point of each segment (if there is more than one) is left out of tracking
        for (x = 0; x < tracingPoints.getArrayList_Points().size(); x++) {
            ArrayList<ArrayList<Double>> arr_Segment = new ArrayList<>();
            subSegmentIndex = tracingPoints.getArrayList_Points().get(x).size();
            if (subSegmentIndex > 1) {
                subSegmentIndex -= 1;
            }
            for (int y = 0; y < subSegmentIndex; y++) {
                arr_Segment.add(tracingPoints.getArrayList_Points().get(x).get(y));
            }
            arr_Points.add(arr_Segment);
        }

        arr_PointsSize = arr_Points.size();
        arr_SegmentSizes = new ArrayList<>();
        for(x = 0; x < arr_PointsSize; x++) {
            arr_SegmentSizes.add(arr_Points.get(x).size());
        }
        // This requires at least one segment that has at least one point; otherwise the get calls
        // throw.
        tracer_Feedback.getPath().moveTo(arr_Points.get(0).get(0).get(0).floatValue(), arr_Points.get(0).get(0).get(1).floatValue());
        _loadPointChecker();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        _loadTracerOutlineBitmapLayer(w, h);
        _loadCanvasBitmapLayer(w, h);
        // Switching capability to Drawing State
        imageView_Pencil.setVisibility(VISIBLE);
        imageView_Pencil.bringToFront();
        btn_ArrowLeft.bringToFront();
        btn_ArrowRight.bringToFront();
        btn_Back.bringToFront();
    }

    private void _loadTracerOutlineBitmapLayer(int w, int h) {
        tracer_Outline.setBitmap(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
        tracer_Outline.setCanvas(new Canvas(tracer_Outline.getBitmap()));
        tracer_Outline.getCanvas().drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    }

    private void _loadCanvasBitmapLayer(int w, int h) {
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
        // A view left before its last point releases its players here.
        mediaPlayerUtils.releaseAll();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas); // Background

        // ----------------------------------------- Drawing Tracer Outline -----------------------------------------
        canvas.drawPath(tracer_Outline.getPath(), tracer_Outline.getPaint());

        // bool_Correct starts as false, so this branch paints the dots layer, the current dot path
        // and the finger stroke on top of the outline.
        if (bool_Correct == false) {
            // The dots layer is drawn as it is: tracer_Point's paint turns transparent once a
            // segment is done.
            canvas.drawBitmap(bitmap_ofCanvas, 0, 0, null);
            canvas.drawPath(tracer_Point.getPath(), tracer_Point.getPaint());
            canvas.drawBitmap(bitmap_ofOutline, 0, 0, tracer_UserPaint); // Tracer Outline
            canvas.drawPath(tracer_UserPath, tracer_UserPaint);
        }
        else {

            if(bool_Final == true) {

                // CLEAR mode ignores the colour argument and wipes both layers to transparent.
                canvas_ofOutline.drawColor(255, PorterDuff.Mode.CLEAR);
                canvas_ofView.drawColor(255, PorterDuff.Mode.CLEAR);
                canvas.drawPath(tracer_Outline.getPath(), tracer_Outline.getPaint());
                canvas.drawBitmap(bitmap_ofCanvas, 0, 0, tracer_PointSingleSegment.getPaint());
                canvas.drawPath(tracer_PointSingleSegment.getPath(), tracer_PointSingleSegment.getPaint());
                tracer_Outline.getPaint().setStrokeWidth(outlineWidth);
                drawOutlineAndPoints(false);
                bool_Final = false;
            }
            else {
                tracer_Outline.getPaint().setStrokeWidth(outlineWidth);
                drawOutlineAndPoints(true, tracingPoints.getInt_SegmentIndex() + 1);
            }
        }
        // On the first pass, bitmap_ofCanvas was drawn before any dots were painted into it. So
        // the dots are painted now, and invalidate asks for a second frame that shows them.
        if (bool_FirstDraw == true) {
            drawOutlineAndPoints(false);
            bool_FirstDraw = false;
            invalidate();
        }

    }

    /**
     * Walks segments 0 to segmentCount - 1 of the full point lists, not the trimmed arr_Points.
     * For each segment, it moves the outline path to the first point and paints the dots. Both
     * branches make the same calls, and isFinal only changes the colours.
     */
    private void drawOutlineAndPoints(Boolean isFinal, int segmentCount) {

        ArrayList<ArrayList<ArrayList<Double>>> points = tracingPoints.getArrayList_Points();
        for (int segment = 0; segment < segmentCount; segment++) {
            ArrayList<Double> prevPoint = points.get(segment).get(0);
            tracer_Outline.getPath().moveTo(prevPoint.get(0).floatValue(), prevPoint.get(1).floatValue());
            if(isFinal == true) {
                _drawFirstPoint(prevPoint, isFinal);
                _drawTheRestOfPoints(points.get(segment)
                        .subList(1, points.get(segment).size()), prevPoint, isFinal);
            }
            else {
                _drawFirstPoint(prevPoint, isFinal);
                _drawTheRestOfPoints(points.get(segment)
                        .subList(1, points.get(segment).size()), prevPoint, isFinal);
            }
        }
    }

    /**
     * Does the same work as the overload above, with the count taken as the current segment index
     * plus one, so it covers every segment up to and including the current one.
     */
    private void drawOutlineAndPoints(Boolean isFinal) {

        ArrayList<ArrayList<ArrayList<Double>>> points = tracingPoints.getArrayList_Points();
        for (int segment = 0; segment < tracingPoints.getInt_SegmentIndex() + 1; segment++) {
            ArrayList<Double> prevPoint = points.get(segment).get(0);
            tracer_Outline.getPath().moveTo(prevPoint.get(0).floatValue(), prevPoint.get(1).floatValue());
            if(isFinal == true) {
                _drawFirstPoint(prevPoint, isFinal);
                _drawTheRestOfPoints(points.get(segment)
                        .subList(1, points.get(segment).size()), prevPoint, isFinal);
            }
            else {
                _drawFirstPoint(prevPoint, isFinal);
                _drawTheRestOfPoints(points.get(segment)
                        .subList(1, points.get(segment).size()), prevPoint, isFinal);
            }
       }
    }

    /**
     * Paints the dot into the off-screen dots layer using whatever colour tracer_Point's paint has
     * at that moment, which the callers set just before.
     */
    private void __drawPoint(ArrayList<Double> point) {
        canvas_ofView.drawCircle(point.get(0).floatValue(), point.get(1).floatValue(),
                int_CircleSize - int_PointToCircleOffset, tracer_Point.getPaint());
    }

    /**
     * When isFinal is true, the dot is painted with the single-segment paint, and tracer_Point
     * turns transparent. Otherwise the first dot is red. Either way, a circle of radius 22 is also
     * stroked onto the outline layer.
     */
    private void _drawFirstPoint(ArrayList<Double> point, Boolean isFinal) {
        if(isFinal == true) {
            canvas_ofView.drawCircle(point.get(0).floatValue(), point.get(1).floatValue(),
                    int_CircleSize - int_PointToCircleOffset, tracer_PointSingleSegment.getPaint());
        }

        if(isFinal == true) {
            tracer_Point.getPaint().setColor(Color.TRANSPARENT);
        }
        else {
            tracer_Point.getPaint().setColor(Color.RED);
        }
        __drawPoint(point);
        tracer_Outline.getPaint().setStrokeWidth(outlineWidth);
        tracer_Outline.getCanvas().drawCircle(point.get(0).floatValue(), point.get(1).floatValue(),
                int_CircleSize + 10, tracer_Outline.getPaint());
    }

    /**
     * Extends the outline with quadratic curves that end halfway to each next point. For example,
     * going from (100,200) to (140,260) adds a curve with control point (100,200) that ends at
     * (120,230). The path therefore stops short of the segment's last point.
     */
    private void _drawTheRestOfPoints(List<ArrayList<Double>> segment, ArrayList<Double> prevPoint, Boolean isFinal) {
        if(isFinal == true) {
            tracer_Point.getPaint().setColor(Color.TRANSPARENT);
        }
        else {
            tracer_Point.getPaint().setColor(Color.BLUE);
        }
        for(int i = 0; i < segment.size(); i++) {
            ArrayList<Double> point = segment.get(i);
            tracer_Outline.getPath().quadTo(prevPoint.get(0).floatValue(), prevPoint.get(1).floatValue(),
                    ((float)(point.get(0) + prevPoint.get(0).floatValue())) / 2,
                    ((float)(point.get(1) + prevPoint.get(1).floatValue())) / 2);

            // The final point of the sublist, which is the segment's last point, gets no dot. This
            // matches the trimming of arr_Points, so the dots drawn equal the tracked points.
            if (i < segment.size() - 1 && isFinal == false) {
                __drawPoint(point);
            }
            prevPoint = point;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Input is handled only while bool_Final is true. The method still returns true for every
        // event, so the view keeps receiving the rest of the gesture.
        if(bool_Final == true) {
            float x = event.getX();
            float y = event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    _touchStart(x, y); // Finger Touches Screen
                    break;
                case MotionEvent.ACTION_UP:
                    _touchUp(x, y); // Finger Lifts from Screen
                    break;
                case MotionEvent.ACTION_MOVE:
                    _touchMove(x, y); // Finger Moves on Screen
                    // Only moves request a redraw; down and up events change nothing that is
                    // visible.
                    invalidate();
                    break;
            }
        }
        return true;
    }

    private void _touchStart(float x, float y) {
        tracer_UserPath.moveTo(x, y);
        float_PreviousX = x;
        float_PreviousY = y;
    }

    /**
     * For example, with the previous point at (50,50), a move to (55,58) is ignored, while a move
     * to (55,61) passes because dy is 11. Ignored moves are also not checked against the target
     * point.
     */
    private void _touchMove(float x, float y) {
        float float_DerivativeX = Math.abs(x - float_PreviousX);
        float float_DerivativeY = Math.abs(y - float_PreviousY);

        if (float_DerivativeX >= float_TouchTolerance || float_DerivativeY >= float_TouchTolerance) {
            tracer_UserPath.quadTo(float_PreviousX, float_PreviousY,
                    (x + float_PreviousX) / 2,
                    (y + float_PreviousY) / 2);
            float_PreviousX = x;
            float_PreviousY = y;

            _pointChecker(x, y);
        }
    }

    private void _touchUp(float x, float y) {
    }

    /**
     * Builds one false flag for each tracked point, so the list has the same shape as arr_Points.
     * Both index lookups in _pointChecker depend on that match.
     */
    private void _loadPointChecker() {
        pointChecker = new ArrayList<>();
        for(int segment = 0; segment < arr_Points.size(); segment++) {
            pointChecker.add(new ArrayList<Boolean>());
            for(int point = 0; point < arr_Points.get(segment).size(); point++) {
                ArrayList<Double> arr_Point = arr_Points.get(segment).get(point);
                pointChecker.get(segment).add(false);
            }
        }
    }

    /**
     * A hit means the move lands inside a 100 x 100 square centred on the current target point,
     * and that point is not yet flagged. Only the current index is tested, so passing over a later
     * point does not count.
     */
    private void _pointChecker(float x, float y) {
        int threshold = 50;
        int segmentIndex = tracingPoints.getInt_SegmentIndex();
        int pointIndex = tracingPoints.getInt_PointIndex();
        ArrayList<Double> prevPoint = arr_Points.get(segmentIndex).get(pointIndex);
        ArrayList<Boolean> checker = pointChecker.get(segmentIndex);
        Double xPoint = prevPoint.get(0);
        Double yPoint = prevPoint.get(1);
        // The null test never fails, because _loadPointChecker fills every slot with false. The
        // false test stops a point from being counted twice.
        if(x >= xPoint - threshold && x <= xPoint + threshold &&
                y >= yPoint - threshold && y <= yPoint + threshold &&
                checker.get(pointIndex) != null && checker.get(pointIndex) == false) {
            checker.set(pointIndex, true);
            mediaPlayer_Bubble.start();
            // For example, a segment with 4 tracked points ends when the hit is on index 3.
            if(pointIndex == arr_SegmentSizes.get(segmentIndex) - 1) {
                if(segmentIndex < arr_PointsSize - 1) {
                    mediaPlayer_Tick.start();
                    // This is called before the segment index advances, so it redraws only the
                    // segments before the current one; with index 0, the loop does nothing.
                    drawOutlineAndPoints(true, tracingPoints.getInt_SegmentIndex());
                    tracingPoints.gotoNextSegment();
                }
                else {
                    // When this sound completes, its listener releases all three players.
                    mediaPlayer_SaktoKa.start();
                    imageView_Check.setVisibility(VISIBLE);
                    imageView_Check.bringToFront();
                    tracer_Outline.getPaint().setColor(Color.BLUE);
                    // Because the point index is no longer advanced, that point's flag stays true,
                    // and later moves cannot trigger these steps again.
                    drawOutlineAndPoints(true, tracingPoints.getInt_SegmentIndex());
                    tracer_Outline.getPath().reset();
                }
            }
            else {
                tracingPoints.gotoNextPoint();
            }
        }
    }

    private void _segmentChecker(float x, float y) {

    }

    /**
     * Uses the same 50-pixel square as _pointChecker, but it advances tracingPoints without
     * setting any flags in pointChecker. prevPoint is captured before the advance, so it is the
     * point that was just reached.
     */
    private void _feedbackPerPoint(float x, float y) {
        int threshold = 50;
        int segment = tracingPoints.getInt_SegmentIndex();
        ArrayList<ArrayList<ArrayList<Double>>> points = arr_Points;
        ArrayList<Double> prevPoint = points.get(segment).get(tracingPoints.getInt_PointIndex());
        if(x >= prevPoint.get(0) - threshold && x <= prevPoint.get(0) + threshold &&
                y >= prevPoint.get(1) - threshold && y <= prevPoint.get(1) + threshold) {
            if(tracingPoints.getInt_PointIndex() == points.get(segment).size() - 1) {
                tracingPoints.gotoNextSegment();
            }
            else {
                tracingPoints.gotoNextPoint();
                // The extra work runs only when the new index is an interior point. It clears the
                // dots layer and the finger path, and extends the feedback path halfway from the
                // reached point toward the new one.
                if (tracingPoints.getInt_PointIndex() > 0 &&
                        tracingPoints.getInt_PointIndex() < points.get(segment).size() - 1 ) {
                    bitmap_ofCanvas.eraseColor(Color.TRANSPARENT);
                    tracer_UserPath.reset();
                    invalidate();
                    tracer_User.getPath().moveTo(prevPoint.get(0).floatValue(), prevPoint.get(1).floatValue());
                    ArrayList<Double> point = points.get(segment).get(tracingPoints.getInt_PointIndex());
                    tracer_Feedback.getPath().quadTo(prevPoint.get(0).floatValue(), prevPoint.get(1).floatValue(),
                            ((float)(point.get(0) + prevPoint.get(0).floatValue())) / 2,
                            ((float)(point.get(1) + prevPoint.get(1).floatValue())) / 2);
                }
            }
        }
    }

}
