/*
 * Static helpers: debugLog writes a debug message under a fixed tag only when verbose is set, and
 * showToast shows a toast centred vertically.
 */
package velvinia.lordelor.facefeaturelib.fetch;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

public class Messenger {

	public static void debugLog(boolean verbose, String info) {
		if(verbose)
			Log.d("velvinia.lordelor.giftinglib", info);
	}
	
	public static void showToast(Context context, String message, int length) {
		Toast toast = Toast.makeText(context, message, length);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.show();
	}
}
