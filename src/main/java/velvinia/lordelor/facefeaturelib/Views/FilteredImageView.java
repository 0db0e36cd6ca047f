/*
 * An image view base that holds the bitmap and feature settings used by its subclass, plus two
 * helpers for JSON-driven drawing. getFilter turns a JSON description into one photofilters sub
 * filter. getExpVal evaluates short arithmetic expressions whose operands are numbers or names
 * looked up in a map, using getOperatorIndex to find operators and extractValueSubExp to read
 * operands. Each constructor enables the drawing cache, which getBitmap returns.
 */
package velvinia.lordelor.facefeaturelib.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zomato.photofilters.imageprocessors.SubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubfilter;
import com.zomato.photofilters.imageprocessors.subfilters.ColorOverlaySubfilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubfilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubfilter;
import com.zomato.photofilters.imageprocessors.subfilters.VignetteSubfilter;

import velvinia.lordelor.facefeaturelib.Beans.Feature;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class FilteredImageView extends ImageView {

    Bitmap  bitmap;
    Feature feature;
    /**
     * Selects which entry of feature the details and image path are read from.
     */
    int     featureId;
    String  caption;

    /**
     * Kept from the constructor for use in dialogs and the vignette sub filter.
     */
    Context context;

    public FilteredImageView(Context context) {
        super(context);
        this.context = context;
        setDrawingCacheEnabled(true);
    }

    public FilteredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setDrawingCacheEnabled(true);
    }

    public FilteredImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setDrawingCacheEnabled(true);
    }

    // Builds the sub filter named by the first "*_filterName" key found
    protected SubFilter getFilter(JSONObject filterInfo) {
        // Returns null when filterInfo is null or no key is recognised. A "_filterName" key that
        // is none of the five names is passed over. A JSONException on one key, such as a color
        // entry missing "value_red", skips only that key, and the scan goes on. The color filter
        // reads its settings from separate "value_" keys.
        SubFilter mod = null;
        Iterator<String> keys =  (filterInfo != null ? filterInfo.keys() : null);
        while (keys != null && mod == null && keys.hasNext()) {
            String filterName;

            try {
                filterName = keys.next();
                if (filterName.contains("_filterName")) {
                    if (mod == null && filterName.compareTo("contrast_filterName") == 0)
                        mod = new ContrastSubfilter((float) filterInfo.getDouble("contrast_filterName"));
                    if (mod == null && filterName.compareTo("brightness_filterName") == 0)
                        mod = new BrightnessSubfilter(filterInfo.getInt("brightness_filterName"));
                    if (mod == null && filterName.compareTo("color_filterName") == 0)
                        mod = new ColorOverlaySubfilter(filterInfo.getInt("value_depth"),
                                                        (float) filterInfo.getDouble("value_red"),
                                                        (float) filterInfo.getDouble("value_green"),
                                                        (float) filterInfo.getDouble("value_blue"));
                    if (mod == null && filterName.compareTo("saturation_filterName") == 0)
                        mod = new SaturationSubfilter((float) filterInfo.getDouble("saturation_filterName"));
                    if (mod == null && filterName.compareTo("vignette_filterName") == 0)
                        mod = new VignetteSubfilter(context, filterInfo.getInt("vignette_filterName"));
                }
            } catch (JSONException jsonException) { }
        }

        return mod;
    }

    /**
     * Scans for +, -, * and / from startIndex. An operator counts only if it lies above 0, and the
     * earliest such one is kept. Callers act only on results above 0, so a sign at the
     * start is never split off.
     */
    protected int getOperatorIndex(String expression, int startIndex) {
        final String operators[] = new String[] {"+", "-", "*", "/"};
        int index = -1;

        for (int operatorsIndex = 0; operatorsIndex < operators.length; operatorsIndex++) {
            int operatorIndex = expression.indexOf(operators[operatorsIndex], startIndex);

            // Example: "-3.0+4.0" scanned from 0 ignores the '-' at 0 and keeps the '+' at 4, so 4
            // is returned. With no operator past index 0 the result is -1.
            index = (operatorIndex > 0 && (index == -1 || operatorIndex < index) ? operatorIndex : index);
        }

        return index;
    }

    /**
     * Anything that does not parse as a number is treated as a map key. A name absent from the map
     * yields null, and unboxing it throws NullPointerException, which nothing here catches.
     */
    protected double extractValueSubExp(String subexp, HashMap<String, Double> landmarkPositions) {
        double val;

        try {
            val = Double.parseDouble(subexp);
        } catch (NumberFormatException numFormatException) {
            val = (double) landmarkPositions.get(subexp);
        }
        return val;
    }

    // Space-separated operands are evaluated first; the result is then computed strictly left to right
    protected double getExpVal(String expression, HashMap<String, Double> landmarkPositions) {
        // Example: "face.x + face.width / 2", with face.x 100 and face.width 200, becomes
        // "100.0+200.0/2.0", then "300.0/2.0", then 150.0, because there is no operator
        // precedence.
        String[] args    = expression.split(" ");
        double        val     = 0;
        int           operatorIndex = -1;

        // Even-index tokens are operands, each evaluated recursively so a token like "face.x*2"
        // works. Odd-index tokens are operators, pasted back between the results without spaces.
        for (int easyIndex = 0; args.length > 1 && easyIndex < args.length; easyIndex+=2) {
            args[easyIndex] = Double.toString(getExpVal(args[easyIndex], landmarkPositions));
            expression = (easyIndex == 0 ? args[easyIndex] : expression);
            expression += (easyIndex >= 2 ? args[easyIndex - 1] + args[easyIndex] : "");
        }

        while ((operatorIndex = getOperatorIndex(expression, 0)) > 0) {
            double subValA         = extractValueSubExp(expression.substring(0, operatorIndex), landmarkPositions);
            char   currentOperator = expression.charAt(operatorIndex);
            int    nextOperatorIndex;
            boolean hasFollowingOperator;
            double subValB;

            operatorIndex++;
            nextOperatorIndex = getOperatorIndex(expression, operatorIndex);
            if (nextOperatorIndex > 0) {
                subValB = extractValueSubExp(expression.substring(operatorIndex, nextOperatorIndex), landmarkPositions);
                hasFollowingOperator = true;
            } else {
                subValB = extractValueSubExp(expression.substring(operatorIndex), landmarkPositions);
                hasFollowingOperator = false;
            }

            switch (currentOperator) {
                case '+':
                    val = subValA + subValB;
                    break;
                case '-':
                    val = subValA - subValB;
                    break;
                case '*':
                    val = subValA * subValB;
                    break;
                case '/':
                    val = subValA / subValB;
                    break;
            }

            // The partial result replaces everything up to the second operand, so each pass
            // searches again from index 0.
            expression = Double.toString(val) + (hasFollowingOperator ? expression.substring(nextOperatorIndex) : "");
        }

        // What remains is a single number, or a lone name when the expression had no operator.
        val = extractValueSubExp(expression, landmarkPositions);

        return val;
    }

    /**
     * Returns the view's drawing cache, the rendered content of the view, rather than the bitmap
     * field.
     */
    public Bitmap getBitmap() {
        return getDrawingCache();
    }
}
