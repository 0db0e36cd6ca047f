/*
 * Detects faces in a supplied bitmap and paints overlays on them when the view draws. setBitmap
 * stores the bitmap and the feature settings, runs a Google Mobile Vision face detector once when
 * the feature's "attribute" is 1, and then invalidates. onDraw draws the bitmap scaled to fit.
 * Depending on the "misc" and "action" settings, it then adds face boxes, an overlay image placed
 * by faceMods, or filtered regions from enhanceFace. Both of those methods rebuild
 * landmarkPositions for each face through getLandmarks. Their sizes and positions come from short
 * expressions over that map, evaluated by getExpVal.
 */
package velvinia.lordelor.facefeaturelib.Views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.Toast;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.google.android.gms.vision.face.Landmark;
import com.zomato.photofilters.imageprocessors.Filter;

import velvinia.lordelor.facefeaturelib.Beans.Feature;
import velvinia.lordelor.facefeaturelib.R;
import velvinia.lordelor.facefeaturelib.fetch.BitmapScaler;
import velvinia.lordelor.facefeaturelib.fetch.Messenger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeatureFaceView extends FilteredImageView {

    /**
     * Result of the last detection in setBitmap. It stays null until a detection runs, and onDraw
     * treats null the same as finding no faces.
     */
    SparseArray<Face> faces;
    /**
     * Variables for the expressions of the face being processed: "scale", the face box, the x and
     * y of each found landmark, a 0.0 marker under each bare landmark name, and in faceMods also
     * "featureWidth". Face and landmark values are in source bitmap pixels, because detection ran
     * on that bitmap.
     */
    HashMap<String, Double> landmarkPositions;
    /**
     * Each found landmark as an "(x, y)" string, rebuilt for each face. faceMods parses these
     * strings back to draw markers.
     */
    ArrayList<String> regularLandmarks;
    /**
     * The last "Unclear picture" dialog, kept so only one is showing at a time.
     */
    private AlertDialog unclearDialog;

    static {
        // Loaded when the class initialises, so the photofilters Filter used in enhanceFace can
        // run its native processing.
        System.loadLibrary("NativeImageProcessor");
    }

    public FeatureFaceView(Context context) {
        super(context);
    }

    public FeatureFaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeatureFaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Applies each entry of the "enhancements" array in "misc" to every face. The entry's
     * expressions give a region, which is cut from getBitmap, run through a one-sub-filter Filter
     * and drawn back at the same place. Each expression result is truncated to an int and made
     * positive. Without an "enhancements" key nothing is drawn. A missing "misc" or any JSON error
     * silently ends all remaining faces and entries.
     */
    private void enhanceFace(Canvas canvas, double scaleLevel) {
        try {
            JSONObject featureObj = new JSONObject(feature.getDetails_jsonObj(featureId).getString("misc"));
            JSONArray enhancements = (featureObj.has("enhancements") ? featureObj.getJSONArray("enhancements") : null);
            for (int outsideLoopIndex = 0; outsideLoopIndex < faces.size(); ++outsideLoopIndex) {
                Face face = faces.get(faces.keyAt(outsideLoopIndex));

                // A fresh map for each face keeps one face's landmarks from feeding another face's
                // expressions. "scale" is put in first so expressions can multiply bitmap
                // coordinates into view coordinates.
                landmarkPositions = new HashMap<String, Double>();
                landmarkPositions.put("scale", scaleLevel);
                getLandmarks(face);

                for (int insideLoopIndex = 0; enhancements != null && insideLoopIndex < enhancements.length(); insideLoopIndex++) {
                    JSONObject enhancement = enhancements.getJSONObject(insideLoopIndex);

                    Filter enhanceFilter = new Filter();
                    enhanceFilter.addSubFilter(getFilter(enhancement));

                    // The region must lie inside the cached bitmap and have positive width and
                    // height. Bitmap.createBitmap throws IllegalArgumentException otherwise, and
                    // only JSONException is caught here. Example: with "leftEye.x * scale",
                    // leftEye.x at 300 and scale 0.5, the crop starts at x 150.
                    Bitmap modBitmap = Bitmap.createBitmap(getBitmap(),
                            Math.abs((int) getExpVal(enhancement.getString("enhancePosition_x"), landmarkPositions)),
                            Math.abs((int) getExpVal(enhancement.getString("enhancePosition_y"), landmarkPositions)),
                            Math.abs((int)getExpVal(enhancement.getString("enhanceWidth"), landmarkPositions)),
                            Math.abs((int)getExpVal(enhancement.getString("enhanceHeight"), landmarkPositions)));

                    Bitmap enhanceBitmap = enhanceFilter.processFilter(modBitmap);
                    // The patch is drawn at the crop's own position, so the filtered pixels cover
                    // the area they came from.
                    canvas.drawBitmap(enhanceBitmap,
                            Math.abs((float) getExpVal(enhancement.getString("enhancePosition_x"), landmarkPositions)),
                            Math.abs((float) getExpVal(enhancement.getString("enhancePosition_y"), landmarkPositions)),
                            new Paint());
                }
            }
        } catch (JSONException jsonException) { }
    }

    /**
     * Fills landmarkPositions, which the caller must create first, with the face box and each
     * landmark type handled below. Types outside the switch are ignored. A landmark the detector
     * did not find gets no keys at all, and faceMods tests for that through the bare-name 0.0
     * marker.
     */
    private void getLandmarks(Face face) {
        regularLandmarks = new ArrayList<String>();

        landmarkPositions.put("face.x", (double) face.getPosition().x);
        landmarkPositions.put("face.y", (double) face.getPosition().y);
        landmarkPositions.put("face.height", (double) face.getHeight());
        landmarkPositions.put("face.width", (double) face.getWidth());


        for (Landmark landmark : face.getLandmarks()) {
            switch (landmark.getType()) {
                case Landmark.BOTTOM_MOUTH:
                    landmarkPositions.put("bottomMouth.x", (double) landmark.getPosition().x);
                    landmarkPositions.put("bottomMouth.y", (double) landmark.getPosition().y);
                    regularLandmarks.add("(" + landmark.getPosition().x + ", " + landmark.getPosition().y + ")");
                    // The bare name carries no value. Its presence marks the landmark as found for
                    // the "_position" check in faceMods.
                    landmarkPositions.put("bottomMouth", 0.0);
                    break;

                case Landmark.LEFT_CHEEK:
                    landmarkPositions.put("leftCheek.x", (double) landmark.getPosition().x);
                    landmarkPositions.put("leftCheek.y", (double) landmark.getPosition().y);
                    regularLandmarks.add("(" + landmark.getPosition().x + ", " + landmark.getPosition().y + ")");
                    landmarkPositions.put("leftCheek", 0.0);
                    break;

                case Landmark.LEFT_EAR_TIP:
                    landmarkPositions.put("leftEarTip.x", (double) landmark.getPosition().x);
                    landmarkPositions.put("leftEarTip.y", (double) landmark.getPosition().y);
                    regularLandmarks.add("(" + landmark.getPosition().x + ", " + landmark.getPosition().y + ")");
                    landmarkPositions.put("leftEarTip", 0.0);
                    break;

                case Landmark.LEFT_EAR:
                    landmarkPositions.put("leftEar.x", (double) landmark.getPosition().x);
                    landmarkPositions.put("leftEar.y", (double) landmark.getPosition().y);
                    regularLandmarks.add("(" + landmark.getPosition().x + ", " + landmark.getPosition().y + ")");
                    landmarkPositions.put("leftEar", 0.0);
                    break;

                case Landmark.LEFT_EYE:
                    landmarkPositions.put("leftEye.x", (double) landmark.getPosition().x);
                    landmarkPositions.put("leftEye.y", (double) landmark.getPosition().y);
                    regularLandmarks.add("(" + landmark.getPosition().x + ", " + landmark.getPosition().y + ")");
                    landmarkPositions.put("leftEye", 0.0);
                    break;

                case Landmark.LEFT_MOUTH:
                    landmarkPositions.put("leftMouth.x", (double) landmark.getPosition().x);
                    landmarkPositions.put("leftMouth.y", (double) landmark.getPosition().y);
                    regularLandmarks.add("(" + landmark.getPosition().x + ", " + landmark.getPosition().y + ")");
                    landmarkPositions.put("leftMouth", 0.0);
                    break;

                case Landmark.NOSE_BASE:
                    landmarkPositions.put("noseBase.x", (double) landmark.getPosition().x);
                    landmarkPositions.put("noseBase.y", (double) landmark.getPosition().y);
                    regularLandmarks.add("(" + landmark.getPosition().x + ", " + landmark.getPosition().y + ")");
                    landmarkPositions.put("noseBase", 0.0);
                    break;

                case Landmark.RIGHT_CHEEK:
                    landmarkPositions.put("rightCheek.x", (double) landmark.getPosition().x);
                    landmarkPositions.put("rightCheek.y", (double) landmark.getPosition().y);
                    regularLandmarks.add("(" + landmark.getPosition().x + ", " + landmark.getPosition().y + ")");
                    landmarkPositions.put("rightCheek", 0.0);
                    break;

                case Landmark.RIGHT_EAR_TIP:
                    landmarkPositions.put("rightEarTip.x", (double) landmark.getPosition().x);
                    landmarkPositions.put("rightEarTip.y", (double) landmark.getPosition().y);
                    regularLandmarks.add("(" + landmark.getPosition().x + ", " + landmark.getPosition().y + ")");
                    landmarkPositions.put("rightEarTip", 0.0);
                    break;

                case Landmark.RIGHT_EAR:
                    landmarkPositions.put("rightEar.x", (double) landmark.getPosition().x);
                    landmarkPositions.put("rightEar.y", (double) landmark.getPosition().y);
                    regularLandmarks.add("(" + landmark.getPosition().x + ", " + landmark.getPosition().y + ")");
                    landmarkPositions.put("rightEar", 0.0);
                    break;

                case Landmark.RIGHT_EYE:
                    landmarkPositions.put("rightEye.x", (double) landmark.getPosition().x);
                    landmarkPositions.put("rightEye.y", (double) landmark.getPosition().y);
                    regularLandmarks.add("(" + landmark.getPosition().x + ", " + landmark.getPosition().y + ")");
                    landmarkPositions.put("rightEye", 0.0);
                    break;

                case Landmark.RIGHT_MOUTH:
                    landmarkPositions.put("rightMouth.x", (double) landmark.getPosition().x);
                    landmarkPositions.put("rightMouth.y", (double) landmark.getPosition().y);
                    regularLandmarks.add("(" + landmark.getPosition().x + ", " + landmark.getPosition().y + ")");
                    landmarkPositions.put("rightMouth", 0.0);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Draws the feature's overlay image on each face, sized and placed by expressions in the
     * "position" JSON, after optionally circling the landmarks in green. A face whose landmarks
     * cannot satisfy every "<landmark>_position" key gets the "Unclear picture" dialog instead. An
     * unparsable "position" returns before anything is drawn. A missing key inside the inner try
     * silently skips that face's overlay.
     */
    private void faceMods(Canvas canvas, double scaleLevel, boolean isDrawLandmarks) {
        // Decoded on every call, so each redraw reads the image file again.
        Bitmap featureBitmap = BitmapFactory.decodeFile(feature.getImageFilePath(featureId));
        Paint       drawColor = new Paint();

        JSONObject placements = null;
        try {
            placements = new JSONObject(feature.getDetails_jsonObj(featureId).getString("position"));
        } catch (JSONException jsonException) { return; }

        // Once a face lacks a required landmark, no later face is checked or drawn either
        boolean hasBasicLandmarks = true;
        for (int outsideLoopIndex = 0; outsideLoopIndex < faces.size(); ++outsideLoopIndex) {
            Face face = faces.get(faces.keyAt(outsideLoopIndex));

            landmarkPositions = new HashMap<String, Double>();
            landmarkPositions.put("scale", scaleLevel);
            getLandmarks(face);

            if (isDrawLandmarks) {
                drawColor.setColor(Color.GREEN);
                drawColor.setStyle(Paint.Style.STROKE);
                drawColor.setStrokeWidth(5.0f);
                for (int insideLoopIndex = 0; regularLandmarks != null && insideLoopIndex < regularLandmarks.size(); insideLoopIndex++) {
                    String landmark = regularLandmarks.get(insideLoopIndex);
                    // Parses the "(x, y)" text back: x lies between "(" and ", ", and y between ",
                    // " and ")". Example: "(120.5, 300.0)" at scale 0.5 gives a circle at (60.25,
                    // 150.0) with a fixed 25-pixel radius.
                    float   pos_x  = (float) (Float.parseFloat(landmark.substring(1, landmark.indexOf(", "))) * scaleLevel);
                    float   pos_y  = (float) (Float.parseFloat(landmark.substring(landmark.indexOf(", ") + 2, landmark.length() - 1)) * scaleLevel);

                    canvas.drawCircle(pos_x, pos_y, 25, drawColor);
                }
            }

            Iterator<String> keys =  placements.keys();
            while (hasBasicLandmarks && keys.hasNext()) {
                String placementName = keys.next();
                // A key such as "leftEye_position" needs "leftEye" in the map. The match is
                // case-sensitive, so keys like "featurePosition_x" are not checked.
                if (placementName.contains("_position") && !landmarkPositions.containsKey(placementName.substring(0, placementName.indexOf("_position"))) && hasBasicLandmarks) {
                    hasBasicLandmarks = false;
                }
            }

            if (hasBasicLandmarks) {
                try {
                    double faceWidth;

                    // The width expression result is narrowed by the cosine of the head's yaw, so
                    // a turned head gets a thinner overlay. Example: a result of 200 at a yaw of
                    // 60 degrees gives 100. The width is stored as "featureWidth" so the position
                    // expressions can use it.
                    faceWidth = Math.abs(getExpVal(placements.getString("featureWidth"), landmarkPositions) * Math.cos(Math.abs(Math.toRadians(face.getEulerY()))));
                    landmarkPositions.put("featureWidth", faceWidth);
                    BitmapScaler overlayScaler = new BitmapScaler(context, featureBitmap);
                    // The width is truncated to whole pixels before BitmapScaler sizes the
                    // overlay, for example 173.2 becomes 173.
                    Bitmap faceBitmap = overlayScaler.scaleToSize((int) faceWidth);

                    if (placements.getBoolean("isFeatureRotate")) {
                        Matrix m = new Matrix();
                        // Rotates by the negative of the head's roll angle, given in degrees by
                        // getEulerZ. Passing true to createBitmap filters the rotated pixels.
                        m.postRotate(-1 * face.getEulerZ());
                        faceBitmap = Bitmap.createBitmap(faceBitmap, 0, 0, faceBitmap.getWidth(), faceBitmap.getHeight(), m, true);
                    }
                    double temp;

                    temp = getExpVal(placements.getString("featurePosition_x"), landmarkPositions);
                    // When enabled, x is multiplied by the cosine of the roll angle. At 0 degrees
                    // x is unchanged; at 30 degrees 200 becomes about 173.
                    if (placements.getBoolean("featurePosition_x_angularCorrection"))
                        temp *= Math.cos(Math.abs(Math.toRadians(face.getEulerZ())));

                    // Truncates toward zero and then drops the sign, so -12.7 draws at 12.
                    int xPos = Math.abs((int) temp);

                    temp = getExpVal(placements.getString("featurePosition_y"), landmarkPositions);
                    // When enabled, the sine of the roll angle is added to y, and that sine lies
                    // between -1 and 1.
                    if (placements.getBoolean("featurePosition_y_angularCorrection"))
                        temp += Math.sin(Math.toRadians(face.getEulerZ()));

                    int yPos = Math.abs((int) temp);

                    canvas.drawBitmap(faceBitmap, xPos, yPos, new Paint());
                } catch (JSONException jsonException) { }

            } else {
                // Only one is showing at a time; because onDraw calls this method each time, it
                // can appear again on a later redraw once dismissed.
                if (unclearDialog == null || !unclearDialog.isShowing()) {
                    // Back presses and outside touches cannot cancel the dialog. The empty Ok
                    // handler relies on the dialog closing itself after a button press.
                    AlertDialog.Builder adb = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
                    adb.setTitle("Unclear picture");
                    adb.setMessage("Try a white background with no light behind you!");
                    adb.setCancelable(false);
                    adb.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    unclearDialog = adb.create();
                    unclearDialog.show();
                }
            }
        }
    }

    /**
     * Outlines every detected face in red. Each rectangle runs from the face position to position
     * plus width and height, all multiplied by scaleLevel to match the bitmap as onDraw drew it.
     */
    private void drawFaceBoxes(Canvas canvas, double scaleLevel) {
        Paint       drawColor       = new Paint();
        drawColor.setColor(Color.RED);
        drawColor.setStyle(Paint.Style.STROKE);
        drawColor.setStrokeWidth(5.0f);

        for (int index = 0; index < faces.size(); ++index) {
            Face face = faces.get(faces.keyAt(index));

            float left  = (float) (face.getPosition().x * scaleLevel);
            float right = (float) ((face.getPosition().x + face.getWidth()) * scaleLevel);
            float bottom = (float) (face.getPosition().y * scaleLevel);
            float top = (float) ((face.getPosition().y + face.getHeight()) * scaleLevel);

            canvas.drawRect(left, bottom, right, top, drawColor);
        }
    }

    /**
     * Acts only when the feature's "attribute" is 1, the same condition under which setBitmap runs
     * detection. The bitmap is drawn at the top-left corner, and its scale factor is passed on so
     * overlays land on the drawn image. While faces is null or empty, the "no faces" toast appears
     * on every draw. JSON errors are swallowed.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        try {
            if (this.feature != null && this.feature.getDetails_jsonObj(featureId).has("attribute") &&
                Integer.parseInt(this.feature.getDetails_jsonObj(featureId).getString("attribute")) == 1) {
                if (bitmap != null && faces != null && faces.size() > 0) {
                    // Initialize and determine size options of the canvas
                    double canvasScale       = ((double) canvas.getWidth()/ bitmap.getWidth() <= (double) canvas.getHeight()/ bitmap.getHeight() ? (double) canvas.getWidth()/ bitmap.getWidth() : (double) canvas.getHeight()/ bitmap.getHeight());
                    // The smaller of the two canvas-to-bitmap ratios makes the whole bitmap fit.
                    // Example: a 2160x2880 bitmap on a 1080x1920 canvas gives min(0.5, 0.667) =
                    // 0.5 and a 1080x1440 destination.
                    Rect canvasSize      = new Rect(0, 0, (int) ( bitmap.getWidth() * canvasScale), (int) ( bitmap.getHeight() * canvasScale));

                    canvas.drawBitmap(bitmap, null, canvasSize, null);

                    // An absent or empty "misc" gives an empty object, so the isFacebox and
                    // isMarkLandmarks checks read as false.
                    JSONObject gifts = feature.getDetails_jsonObj(featureId).has("misc") && feature.getDetails_jsonObj(featureId).getString("misc").length() > 0 ? new JSONObject(feature.getDetails_jsonObj(featureId).getString("misc")) : new JSONObject();

                    if (gifts.has("isFacebox") && gifts.getBoolean("isFacebox"))
                        drawFaceBoxes(canvas, canvasScale);

                    if (this.feature.getDetails_jsonObj(featureId).has("action")) {
                        // Action 3 runs faceMods before enhanceFace. Any value other than 1, 2 or
                        // 3 draws nothing beyond the bitmap and the boxes.
                        switch (Integer.parseInt(this.feature.getDetails_jsonObj(featureId).getString("action"))) {
                            case 1:
                                faceMods(canvas, canvasScale, gifts.has("isMarkLandmarks") && gifts.getBoolean("isMarkLandmarks"));
                                break;
                            case 2:
                                enhanceFace(canvas, canvasScale);
                                break;
                            case 3:
                                faceMods(canvas, canvasScale, gifts.has("isMarkLandmarks") && gifts.getBoolean("isMarkLandmarks"));
                                enhanceFace(canvas, canvasScale);
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    Messenger.showToast(getContext(), "Sorry! No faces could be detected in the image. Try again!", Toast.LENGTH_LONG);
                }
            }
        } catch (JSONException jsonException) { }
    }

    /**
     * Stores the inputs and, when "attribute" is 1, detects faces once here so onDraw never reruns
     * detection. The detector uses accurate mode with all landmarks and no tracking, and it is
     * released after use. If the detector is not operational or the bitmap is null, a toast is
     * shown and faces keeps its earlier value. invalidate always schedules a redraw.
     */
    public void setBitmap(Bitmap givenBitmap, Feature givenFeature, int givenFeatureId) {
        bitmap   = givenBitmap;
        feature  = givenFeature;
        featureId = givenFeatureId;

        if (feature != null) {
            try {
                if (feature.getDetails_jsonObj(featureId).has("attribute") && Integer.parseInt(feature.getDetails_jsonObj(featureId).getString("attribute")) == 1) {
                    FaceDetector detector = new FaceDetector.Builder(getContext()).setTrackingEnabled(false).setLandmarkType(FaceDetector.ALL_LANDMARKS).setMode(FaceDetector.ACCURATE_MODE).build();

                    boolean isOperational = detector.isOperational();
                    if (!isOperational)
                        Messenger.showToast(getContext(), "Sorry! This feature is not available on your phone!", Toast.LENGTH_LONG);
                    if (bitmap == null)
                        Messenger.showToast(getContext(), "Sorry! No image is available!", Toast.LENGTH_LONG);
                    if (isOperational && bitmap != null) {
                        faces = detector.detect(new Frame.Builder().setBitmap(bitmap).build());
                    }
                    if (detector != null)
                        detector.release();
                }
            } catch (JSONException jsonException) {}
        }

        invalidate();
    }

    /**
     * Never returns null: a null caption reads as an empty string.
     */
    public String getCaption() {
        return caption == null ? "" : caption;
    }
}
