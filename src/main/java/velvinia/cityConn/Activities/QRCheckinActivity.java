/*
 * Checks a user in to an event session by scanning a QR code. onCreate asks for camera permission
 * and opens the scanner activity once it is granted, either at once or later in
 * onRequestPermissionsResult. onActivityResult reads the eventId and sessionId properties from the
 * scanned text and then calls bindViews again, which looks up the session name in the itinerary
 * and asks the user to confirm. A confirmed check-in is queued for CheckinService, and the
 * confirmation dialog then closes the screen. isQRCodeScanned ties these steps together: it stops
 * the scanner from reopening and turns bindViews from plain setup into showing the confirm dialog.
 */
package velvinia.cityConn.Activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.blikoon.qrcodescanner.QrCodeActivity;

import velvinia.cityConn.Beans.Itinerary;
import velvinia.cityConn.DAO.ItineraryDAO;
import velvinia.cityConn.R;
import velvinia.cityConn.Services.CheckinService;
import velvinia.cityConn.Utils.AlertUtils;
import velvinia.cityConn.Utils.HelperUtils;
import velvinia.cityConn.Utils.Urls;
import velvinia.cityConn.Utils.Constants;

import java.util.ArrayList;

public class QRCheckinActivity extends BaseActivity {

    //attributes -------------------------------------------------------------------------------------------------------------------------------------------------------

    //utils
    Context context;
    /**
     * Holds the camera permission result, from getPermission in onCreate or later from the
     * permission callback.
     */
    boolean isQRPermission = false;
    /**
     * Set only after a scan yields both ids; it keeps the scanner from reopening and makes
     * bindViews show the confirm dialog.
     */
    boolean isQRCodeScanned = false;
    /**
     * Made on every bindViews call, scanned or not, so onStop always has an instance to dismiss.
     */
    AlertUtils confirmAlertUtils = null;
    AlertUtils checkedinAlertUtils = null;

    //ui - qr code
    private static final int REQUEST_CODE_QR_SCAN = 101;
    /**
     * Key of the result extra read from the scanner's returned intent in onActivityResult.
     */
    private static final String QRCODE_RESULTKEY = "com.blikoon.qrcodescanner.got_qr_scan_relult";

    //activity data
    String eventId;
    String sessionId;

    //init -------------------------------------------------------------------------------------------------------------------------------------------------------

    public QRCheckinActivity() {
        super(16);
    }

    @Override
    public void bindViews() {
        super.bindViews();

        confirmAlertUtils = new AlertUtils(resources, false, context);
        if (isQRCodeScanned) {
            // The session name comes from the first item of the first list returned for the
            // session. The session must therefore be in the itinerary, and sessionId must parse as
            // an int. Otherwise the scan is rejected with the wrong-event toast.
            String message;
            try {
                message = getString(R.string.checkin_confirmMessage)
                        .replace("REPLACE_CHECKINNAME", ((Itinerary) ((ArrayList) new ItineraryDAO(eventId, context).getSessionsInItinerary(Integer.parseInt(sessionId)).get(0)).get(0)).getSessionName());
            } catch (NumberFormatException | IndexOutOfBoundsException | NullPointerException e) {
                // Any failed lookup, whether a non-numeric sessionId, no matching session, or a
                // null from the itinerary data, ends the flow here with a toast and no dialog.
                HelperUtils.showToastMessage(context, "You are inside the wrong event!", Toast.LENGTH_LONG);
                return;
            }
            // The dialog is not cancelable, so the user has to answer Yes or No.
            confirmAlertUtils.getAlertDialog(context.getString(R.string.checkin_confirmTitle), message, "Yes", "No", false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CheckinService.class);

                    String currentEvent = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context);
                    // The scanned event must equal the stored current event: a code for another
                    // event only shows the wrong-event toast and leaves the dialog open.
                    if (eventId != null && eventId.length() > 0 && currentEvent.compareTo(eventId) == 0) {
                        intent.putExtra("actionId", 1);
                        // actionId 1 together with the numeric session id is what CheckinService
                        // receives for a check-in.
                        intent.putExtra("checkinId", Integer.parseInt(sessionId));
                        CheckinService.enqueueWork(context, CheckinService.class, Constants.SERVICE_CHECKIN, intent); //send checkin via checkin service

                        confirmAlertUtils.dismissAlertDialog();
                        // The confirmation is shown only after the check-in has been queued and
                        // the first dialog closed.
                        showConfirmation();
                    } else {
                        HelperUtils.showToastMessage(context, "You are inside the wrong event!", Toast.LENGTH_LONG);
                    }
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmAlertUtils.dismissAlertDialog();
                }
            }).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration);
        context = QRCheckinActivity.this;

        //Check qr code permission
        isQRPermission = getPermission(new String[]{Manifest.permission.CAMERA}, 8, new boolean[]{true}, QRCheckinActivity.this)[0];
        // On a later onCreate with permission already granted the scanner opens at once; without
        // permission it waits for onRequestPermissionsResult.
        if (!isQRCodeScanned && isQRPermission) {
            showQRCodeReader();
        }
    }

    //start activity to scan a qr code
    public void showQRCodeReader() {
        Intent intent = new Intent(context, QrCodeActivity.class);
        // The request code 101 is what onActivityResult checks to recognise the scanner's reply.
        startActivityForResult(intent, REQUEST_CODE_QR_SCAN);
    }

    //got a qr code
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled scan, another request code or missing data leaves the screen as it is, with
        // no dialog.
        if(resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_QR_SCAN) {
                if (data != null) {
                    //Getting the passed result
                    sessionId = Urls.extractPropertyFromURL("sessionId", data.getStringExtra(QRCODE_RESULTKEY));
                    eventId = Urls.extractPropertyFromURL("eventId", data.getStringExtra(QRCODE_RESULTKEY));

                    // Both properties must be present and non-empty; otherwise the scan is ignored
                    // and no dialog appears.
                    if (eventId != null && eventId.length() > 0 && sessionId != null && sessionId.length() > 0) {
                        isQRCodeScanned = true;
                        // Calling bindViews again is what shows the confirm dialog, now that
                        // isQRCodeScanned is true.
                        bindViews();
                    }
                }
            }
        }
    }

    //asks if allowed the permission
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];

            switch(permission) {
                case Manifest.permission.CAMERA:
                    // The scanner opens only when the camera is granted and no code has been
                    // scanned yet; a denial leaves the screen idle.
                    isQRPermission = (grantResults[i] == PackageManager.PERMISSION_GRANTED);
                    if (isQRPermission) {
                        if (!isQRCodeScanned) {
                            showQRCodeReader();
                        }
                    }
                break;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        //dialog - checkin confirmed
        if (checkedinAlertUtils != null) {
            // Both dialogs are dismissed on stop; each one is checked for null, since it may not
            // exist yet.
            checkedinAlertUtils.dismissAlertDialog();
        }

        //dialog - confirm checkin
        if (confirmAlertUtils != null) {
            confirmAlertUtils.dismissAlertDialog();
        }
    }

    //situation specific messages
    public void showConfirmation() {
        checkedinAlertUtils = new AlertUtils(resources, false, context);

        // The session name lookup repeats the one in bindViews, which already succeeded for this
        // sessionId and eventId before the check-in was queued.
        String message = context.getString(R.string.checkin_confirmationMessage)
                .replace("REPLACE_NAME", HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_UserName", context))
                .replace("REPLACE_CHECKINNAME", ((Itinerary) ((ArrayList) new ItineraryDAO(eventId, context).getSessionsInItinerary(Integer.parseInt(sessionId)).get(0)).get(0)).getSessionName());

        checkedinAlertUtils.getAlertDialog(context.getString(R.string.checkin_confirmationTitle), message, "Ok", null, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkedinAlertUtils.dismissAlertDialog();
                // Pressing Ok ends the activity, which completes the check-in flow.
                finish();
            }
        }, null).show();
    }

}
