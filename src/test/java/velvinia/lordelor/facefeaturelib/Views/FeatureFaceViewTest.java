/*
 * Checks how FeatureFaceView draws a feature over a photo. Each drawing test writes the overlay
 * PNG where the Feature expects it, lays the view out at 100 x 100 and passes a plain grey photo
 * to setBitmap. It then puts detected faces straight into the view's faces field and reads pixels
 * back from getBitmap. The last test calls the position-expression evaluator directly.
 * Robolectric's native graphics mode lets drawn pixels be read back.
 */
package velvinia.lordelor.facefeaturelib.Views;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.SparseArray;
import android.view.View;

import com.google.android.gms.vision.face.Face;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import support.AppTest;
import velvinia.lordelor.facefeaturelib.Beans.Feature;

/** The feature photo work: the overlay placed by the feature's position rules and the photo-filter enhancement, exported as the feature screen saves it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeatureFaceViewTest extends AppTest {

    @Test
    public void theHatAndTheEnhancementAreDrawnOnTheDetectedFace() throws Exception {
        // Detail 1 places the hat at the face's left edge, one face height above its top and as
        // wide as the face. Its misc enhancement raises brightness by 100 over the face box. For
        // the face used below, at (40, 50) and 20 x 20, the hat sits at x 40, y 50 - 20 = 30,
        // width 20, and the enhancement covers x 40 to 60, y 50 to 70.
        String details = "[{\"id\":1,\"image\":\"featureImages/hat_101.png\",\"attribute\":\"1\",\"action\":\"3\","
                + "\"misc\":\"{\\\"enhancements\\\":[{\\\"brightness_filterName\\\":100,\\\"enhancePosition_x\\\":\\\"face.x\\\",\\\"enhancePosition_y\\\":\\\"face.y\\\","
                + "\\\"enhanceWidth\\\":\\\"face.width\\\",\\\"enhanceHeight\\\":\\\"face.height\\\"}]}\","
                + "\"position\":{\"featureWidth\":\"face.width\",\"isFeatureRotate\":true,\"featurePosition_x\":\"face.x\",\"featurePosition_x_angularCorrection\":false,"
                + "\"featurePosition_y\":\"face.y - face.height\",\"featurePosition_y_angularCorrection\":false}}]";
        Feature feature = new Feature("Party Hats", details, "", "", "", false, "101", context);
        File hat = new File(feature.getImageFilePath(1));
        hat.getParentFile().mkdirs();
        // The 16-pixel red square is written to the path getImageFilePath(1) gives, so the view
        // finds it for detail 1.
        try (FileOutputStream out = new FileOutputStream(hat)) { filled(16, Color.RED).compress(Bitmap.CompressFormat.PNG, 100, out); }

        FeatureFaceView view = new FeatureFaceView(context);
        // Measuring and laying out at exactly 100 x 100 matches the 100-pixel photo, so the face
        // coordinates below can be read as pixel positions in the export.
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 100);
        view.setBitmap(filled(100, Color.rgb(100, 100, 100)), feature, 1);
        // Exporting before any faces are set shows the no-face toast checked next.
        view.getBitmap();
        assertEquals("Sorry! No faces could be detected in the image. Try again!", ShadowToast.getTextOfLatestToast());

        // A face as a detector reports it: box at (40, 50), 20 x 20, looking straight on.
        view.faces = new SparseArray<>();
        view.faces.put(0, new Face(new PointF(40, 50), 20, 20, 0, 0, new ArrayList<>()));
        view.invalidate();
        Bitmap exported = view.getBitmap();

        // (50, 40) lies in the hat box x 40 to 60, y 30 to 50, so it is red. (50, 60) lies in the
        // face box, where grey 100 plus brightness 100 gives 200. (10, 80) is outside both and
        // keeps the photo's grey.
        assertEquals(Color.RED, exported.getPixel(50, 40));
        assertEquals(Color.rgb(200, 200, 200), exported.getPixel(50, 60));
        assertEquals(Color.rgb(100, 100, 100), exported.getPixel(10, 80));
        assertEquals("", view.getCaption());
    }

    @Test
    public void eachFaceGetsTheHatTurnedOnceByItsOwnTilt() throws Exception {
        // The hat's top-left goes at the face's top-left with the face's width, and
        // isFeatureRotate turns it by the face's tilt.
        String details = "[{\"id\":1,\"image\":\"featureImages/hat_102.png\",\"attribute\":\"1\",\"action\":\"1\","
                + "\"position\":{\"featureWidth\":\"face.width\",\"isFeatureRotate\":true,\"featurePosition_x\":\"face.x\",\"featurePosition_x_angularCorrection\":false,"
                + "\"featurePosition_y\":\"face.y\",\"featurePosition_y_angularCorrection\":false}}]";
        Feature feature = new Feature("Party Hats", details, "", "", "", false, "102", context);
        File hat = new File(feature.getImageFilePath(1));
        hat.getParentFile().mkdirs();
        // Red on top, blue below: a quarter turn puts the red on one side.
        Bitmap hatBitmap = filled(16, Color.BLUE);
        for (int x = 0; x < 16; x++) for (int y = 0; y < 8; y++) hatBitmap.setPixel(x, y, Color.RED);
        try (FileOutputStream out = new FileOutputStream(hat)) { hatBitmap.compress(Bitmap.CompressFormat.PNG, 100, out); }

        FeatureFaceView view = new FeatureFaceView(context);
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 100);
        view.setBitmap(filled(100, Color.rgb(100, 100, 100)), feature, 1);
        // Two faces, both tilted by 90 degrees.
        view.faces = new SparseArray<>();
        // Faces at (10, 10) and (60, 60), each 20 x 20; the 90 is the tilt the rotation follows.
        view.faces.put(0, new Face(new PointF(10, 10), 20, 20, 0, 90, new ArrayList<>()));
        view.faces.put(1, new Face(new PointF(60, 60), 20, 20, 0, 90, new ArrayList<>()));
        view.invalidate();
        Bitmap exported = view.getBitmap();

        // After a quarter turn the red half sits on the left of each hat: x 14 is red and x 26
        // blue in the first box (x 10 to 30), with the same offsets, 64 and 76, in the second box
        // (x 60 to 80). Matching results show the second hat turned by its own 90 degrees, not by
        // an angle added on from the first.
        assertEquals(Color.RED, exported.getPixel(14, 20));
        assertEquals(Color.BLUE, exported.getPixel(26, 20));
        assertEquals(Color.RED, exported.getPixel(64, 70));
        assertEquals(Color.BLUE, exported.getPixel(76, 70));
    }

    @Test
    public void aNegativeIntermediateResultIsCarriedIntoTheNextOperation() {
        HashMap<String, Double> positions = new HashMap<>();
        positions.put("face.x", 10.0);
        positions.put("face.width", 20.0);
        // Evaluated left to right with no precedence: 10 - 20 = -10, then -10 * 2 = -20, where
        // ordinary precedence would give 10 - 40 = -30.
        assertEquals(-20.0, new FeatureFaceView(context).getExpVal("face.x - face.width * 2", positions), 0.0);
    }

    /**
     * Returns a square ARGB_8888 bitmap with the given side and every pixel set to one colour.
     */
    static Bitmap filled(int size, int colour) {
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        return b;
    }
}
