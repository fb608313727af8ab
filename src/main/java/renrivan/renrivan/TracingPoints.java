package renrivan.renrivan;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//Loads and Holds The Points Data From The JSON file of the target 'letter / number '
public class TracingPoints extends JSONReader {

    //JSON Digging Variables
    private JSONArray jsonArray_Letters;
    private JSONArray jsonArray_Points;
    private JSONObject jsonObject_Current;

    //Storage Variables
    private ArrayList<ArrayList<ArrayList<Double>>> arrayList_Points; //[Segment][Point][Axis]

    /**
     * Created empty and never filled here; callers own its contents.
     */
    private ArrayList<ArrayList<Boolean>> arrayList_Feedbacks; //[Segment][Point]

    /**
     * Cursor into arrayList_Points. The gotoNext methods only increment, so callers must check the
     * result against the list sizes.
     */
    private int int_SegmentIndex = 0;
    private int int_PointIndex = 0;

    //CONSTRUCTOR
    public TracingPoints(String str_FileName, final Context context_Parent, int intJSONIndex){

        super(str_FileName, context_Parent);

        //Instantiation
        arrayList_Feedbacks = new ArrayList<>();
        // Display metrics come from context_Parent, even when the file is read through the
        // activity.
        loadPoints(context_Parent, intJSONIndex);
    }

    public TracingPoints(String str_FileName, final Context context_Parent, Activity activity_Parent, int intJSONIndex){

        super(str_FileName, activity_Parent);

        //Instantiation
        arrayList_Feedbacks = new ArrayList<>();
        loadPoints(context_Parent, intJSONIndex);
    }

    /**
     * Converts dp to pixels: px = dp × density. For example, 10 at xhdpi (density 2.0) gives 20.
     */
    private float pixelValueNormalizer(float px, DisplayMetrics dm) {
        return (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, px, dm));
    }



    /**
     * Reads the "points" of entry intJSONIndex. Each segment is an array of {x, y} objects. The
     * pixel value is dp(coordinate) × dp(spacing) + dp(offset). At xhdpi (density 2), x = 100
     * gives 200 × 1.4 + 60 = 340. Spacing is scaled by density too, so coordinates grow with
     * density squared.
     */
    private void loadPoints(Context context_Parent,  int intJSONIndex) {
        Resources resources = context_Parent.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();

        float float_PointSpacing = 0;
        float float_XOffset = 0 ;
        float float_YOffset = 0;

        int dpi = metrics.densityDpi; //dots per inch

        // Each branch takes densities up to and including its bucket (160, 213, 240, 320). A value
        // between buckets, such as 260, uses the next higher one.
        if (dpi <= DisplayMetrics.DENSITY_MEDIUM) 				//mdpi, and any density below it
        {
            float_PointSpacing = pixelValueNormalizer(3.5f, metrics);
            float_XOffset = pixelValueNormalizer(-60, metrics);
            float_YOffset = pixelValueNormalizer(-200, metrics);

        }
        else if (dpi <= DisplayMetrics.DENSITY_TV) 		    //tvdpi
        {
            float_PointSpacing = pixelValueNormalizer(2.5f, metrics);
            float_XOffset = pixelValueNormalizer(-60, metrics);
            float_YOffset = pixelValueNormalizer(-130, metrics);

        }
        else if (dpi <= DisplayMetrics.DENSITY_HIGH) 		    //hdpi
        {
            float_PointSpacing = pixelValueNormalizer(1.5f, metrics);
            float_XOffset = pixelValueNormalizer(30, metrics);
            float_YOffset = pixelValueNormalizer(-40, metrics);
        }
        else if (dpi <= DisplayMetrics.DENSITY_XHIGH) 		//xhdpi
        {
            float_PointSpacing = pixelValueNormalizer(0.7f, metrics);
            float_XOffset = pixelValueNormalizer(30, metrics);
            float_YOffset = pixelValueNormalizer(-20, metrics);
        }

        else              		//xxhdpi, and any density above xhdpi
        {
            float_PointSpacing = pixelValueNormalizer(0.6f, metrics);
            float_XOffset = pixelValueNormalizer(60, metrics);
            float_YOffset = pixelValueNormalizer(-60, metrics);
        }

        // On JSONException a dialog is shown, and arrayList_Points stays null or is left partly
        // filled.
        try{
            //To Get The Number(s) Array
            jsonArray_Letters = super.getJSONArray();

            //To Get The Points Array For Very Specific Letter / Number
            jsonArray_Points = jsonArray_Letters.getJSONObject(intJSONIndex).getJSONArray("points");

            //Loop And Store The Points Of Very Specific Letter / Number
            //To Store The Values in the array
            arrayList_Points = new ArrayList<>();

            //Loop Segment
            for (int int_Segment = 0; int_Segment < jsonArray_Points.length(); int_Segment++)
            {
                arrayList_Points.add(new ArrayList<ArrayList<Double>>());

                //To Fill The Points For Each Segment
                JSONArray jsonArray_PointsInSegment = jsonArray_Points.getJSONArray(int_Segment);

                //Number Of Points In A Segment
                int int_PointsInSegment = jsonArray_PointsInSegment.length();

                //Loop Point
                for (int int_Point = 0; int_Point < int_PointsInSegment; int_Point++){

                    arrayList_Points.get(int_Segment).add(new ArrayList<Double>());

                    //Pull The x Value From The JSON File
                    int int_X = jsonArray_PointsInSegment.getJSONObject(int_Point).getInt("x");

                    //Pull The y Value From The JSON File
                    int int_Y = jsonArray_PointsInSegment.getJSONObject(int_Point).getInt("y");

                    //Convert The x Value From dp To Pixels
                    float x = pixelValueNormalizer(int_X, metrics);

                    //Convert The y Value From dp To Pixels
                    float y = pixelValueNormalizer(int_Y, metrics);

                    // Axis 0 holds x and axis 1 holds y.
                    arrayList_Points.get(int_Segment).get(int_Point).add((double) (x * float_PointSpacing + float_XOffset));

                    arrayList_Points.get(int_Segment).get(int_Point).add((double) (y * float_PointSpacing + float_YOffset));
                }

            }

        } catch (JSONException e) {
            //Shows Any Error In The Entire Process
            new RenrivanAlertDialog(context_Parent, e.toString());
        }

    }


    /**
     * Returns the live list held by this object.
     */
    public ArrayList<ArrayList<ArrayList<Double>>> getArrayList_Points() {
        return arrayList_Points;
    }

    public ArrayList<ArrayList<Boolean>> getArrayList_Feedbacks() {
        return arrayList_Feedbacks;
    }

    public int getInt_SegmentIndex() {
        return int_SegmentIndex;
    }

    /**
     * Moving to a new segment restarts the point cursor at 0.
     */
    public int gotoNextSegment() {
        ++int_SegmentIndex;
        int_PointIndex = 0;
        return int_SegmentIndex;
    }

    public int getInt_PointIndex() {
        return int_PointIndex;
    }

    public int gotoNextPoint() {
        ++int_PointIndex;
        return int_PointIndex;
    }

}
