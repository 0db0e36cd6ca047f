/*
 * Scans a QR code with the camera and uses it to register a number of attendees for the current
 * event. onCreate asks for the camera permission and launches the scanner, either right away if
 * the permission is already granted or later from onRequestPermissionsResult. onActivityResult
 * then marks the code scanned, calls bindViews to show the details area and spinner, and pulls
 * registrationCode and eventId out of the scanned text. Picking a count opens a Yes/No dialog; Yes
 * queues a CheckinService job and shows a confirmation whose Ok closes the activity. onStop
 * dismisses whichever dialogs exist.
 */
package velvinia.cityConn.Activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.blikoon.qrcodescanner.QrCodeActivity;

import velvinia.cityConn.R;
import velvinia.cityConn.Services.CheckinService;
import velvinia.cityConn.Utils.AlertUtils;
import velvinia.cityConn.Utils.HelperUtils;
import velvinia.cityConn.Utils.Urls;
import velvinia.cityConn.Utils.Constants;

public class QRRegistrationActivity extends BaseActivity {

    /**
     * Request code passed to startActivityForResult and checked in onActivityResult, so results
     * from other launched activities are ignored.
     */
    private static final int REQUEST_CODE_QR_SCAN = 101;

    /**
     * Extra key under which the scanner activity returns the scanned text; both registrationCode
     * and eventId are read from it.
     */
    private static final String QRCODE_RESULTKEY = "com.blikoon.qrcodescanner.got_qr_scan_relult";

    public QRRegistrationActivity() { super(28); }

    /**
     * Camera grant, updated in onCreate and again in onRequestPermissionsResult.
     */
    boolean isQRPermission = false;
    /**
     * Set once a scan returns; bindViews builds the attendee views only when it is true, and it
     * stops the scanner from being launched again.
     */
    boolean isQRCodeScanned = false;
    /**
     * Lets the spinner's initial selection, which is reported once the adapter is set, pass
     * without a dialog; every later choice prompts.
     */
    boolean isFirst = true;

    /**
     * Dialogs are kept as fields so onStop and the button handlers can dismiss them.
     */
    AlertUtils numAttendeesAlertUtils = null;
    AlertUtils confirmAlertUtils = null;

    TextView numAttendeesMsg_textView;
    Spinner numAttendees_spinner;

    @Override
    public void bindViews() {
        super.bindViews();

        // Nothing here runs before a successful scan; onActivityResult calls this only after
        // setting isQRCodeScanned.
        if(isQRCodeScanned) {
            View details_view = findViewById(R.id.details);
            details_view.setVisibility(View.VISIBLE);

            numAttendeesMsg_textView = this.findViewById(R.id.registrationText);
            numAttendees_spinner = this.findViewById(R.id.numAttendees);
            // Options are the strings "0" to "99", so position equals the count; for example,
            // position 7 parses back to 7 attendees.
            final String[] numAttendees_options = new String[100];
            for (int i = 0; i < 100; i++) {
                numAttendees_options[i] = Integer.toString(i);
            }
            final ArrayAdapter<String> numAttendees_spinnerAdapter = new ArrayAdapter<>(this.context,
                    android.R.layout.simple_spinner_item, numAttendees_options);
            numAttendees_spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            numAttendees_spinner.setAdapter(numAttendees_spinnerAdapter);
            numAttendees_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, final long id) {
                    final int numAttendees = Integer.parseInt(numAttendees_options[position]);

                    // A fresh AlertUtils is created on every selection, replacing the one that
                    // onStop would dismiss.
                    numAttendeesAlertUtils = new AlertUtils(resources, false, context);

                    if (!isFirst) {
                        // Puts the chosen count into the localized message in place of the
                        // REPLACE_NUMATTENDEES marker.
                        String alertDialogMessage = context.getString(R.string.registration_numAttendeesSelectMessage)
                                .replace("REPLACE_NUMATTENDEES", Integer.toString(numAttendees));

                        numAttendeesAlertUtils.getAlertDialog(context.getString(R.string.registration_numAttendeesSelectTitle),
                                alertDialogMessage, "Yes", "No", false,
                                new View.OnClickListener() {
                                    public void onClick(View prompt) {
                                        Intent newIntent = new Intent(context, CheckinService.class);

                                        String currentEventId = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context);
                                        // The scanned eventId must be non-empty and equal to the
                                        // event stored as current; otherwise nothing is queued and
                                        // only a toast is shown.
                                        if(eventId != null && eventId.length() > 0 && currentEventId.compareTo(eventId) == 0) {
                                            // These are the extras read by CheckinService;
                                            // actionId is fixed at 4 here.
                                            newIntent.putExtra("actionId", 4);
                                            newIntent.putExtra("eventId", eventId);
                                            newIntent.putExtra("registrationCode", registrationCode);
                                            newIntent.putExtra("numAttendees", numAttendees);

                                            // The check-in runs in the background service; the
                                            // dialog closes and the confirmation appears without
                                            // waiting for its outcome.
                                            CheckinService.enqueueWork(context, CheckinService.class, Constants.SERVICE_CHECKIN, newIntent);

                                            numAttendeesAlertUtils.dismissAlertDialog();

                                            showConfirmation();
                                        }
                                        else {
                                            HelperUtils.showToastMessage(context, "You are inside the wrong event!", Toast.LENGTH_LONG);
                                        }
                                    }
                                },
                                new View.OnClickListener() {
                                    public void onClick(View prompt) {
                                        numAttendeesAlertUtils.dismissAlertDialog();
                                    }
                                })
                                .show();
                    }
                    // Cleared after the first callback, whichever branch ran.
                    isFirst = false;
                }
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }

    Context context;
    String registrationCode, eventId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration);
        context = this;

        String[] permissions = {Manifest.permission.CAMERA};
        boolean[] permission_stated = {true};
        // getPermission returns one grant flag per requested permission; if the camera is not yet
        // granted, the scanner starts from onRequestPermissionsResult instead.
        boolean[] permission_granted = getPermission(permissions, 5, permission_stated, this);

        isQRPermission = permission_granted[0];
        if (!isQRCodeScanned && permission_granted[0]) {
            showQRCodeReader();
        }
    }
    public void showQRCodeReader() {
        Intent i = new Intent(this, QrCodeActivity.class);
        startActivityForResult(i, REQUEST_CODE_QR_SCAN);
    }

    //Method fired on completion of a QRCode scan
    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        // A cancelled scan, another request code or a null intent all leave the details hidden and
        // no codes set.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_QR_SCAN) {
                if (data == null)
                    return;
                //Getting the passed result
                isQRCodeScanned = true;
                // bindViews runs before the codes are extracted; this works because the Yes
                // handler reads registrationCode and eventId only when it is clicked.
                bindViews();

                // Each property is pulled from the scanned text by Urls.extractPropertyFromURL,
                // which treats that text as a URL.
                registrationCode = Urls.extractPropertyFromURL("registrationCode", data.getStringExtra(QRCODE_RESULTKEY));
                eventId = Urls.extractPropertyFromURL("eventId", data.getStringExtra(QRCODE_RESULTKEY));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        //Dealing with permissions
        for(int i = 0;i<permissions.length;i++) {
            // Only the camera entry is handled; a grant starts the scanner if no code has been
            // scanned yet.
            switch (permissions[i]) {
                case Manifest.permission.CAMERA:
                    isQRPermission = (grantResults[i] == PackageManager.PERMISSION_GRANTED);
                    if (isQRPermission && !isQRCodeScanned) {
                        showQRCodeReader();
                    }
                    break;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Either dialog may still be null if the user never reached it.
        if(confirmAlertUtils != null) {
            confirmAlertUtils.dismissAlertDialog();
        }

        if(numAttendeesAlertUtils != null) {
            numAttendeesAlertUtils.dismissAlertDialog();
        }
    }

    public void showConfirmation() {
        confirmAlertUtils = new AlertUtils(resources, false, this.context);
        // Inserts the stored user name in place of REPLACE_NAME.
        String alertDialogMessage = this.context.getString(R.string.registration_confirmationMessage)
                .replace("REPLACE_NAME", HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_UserName", this.context));

        confirmAlertUtils.getAlertDialog(this.context.getString(R.string.registration_confirmationTitle),
                alertDialogMessage, "Ok", null, false,
                new View.OnClickListener() {
                    // Ok is the only button; it closes the dialog and the whole activity, ending
                    // the registration flow.
                    public void onClick(View prompt) {
                        confirmAlertUtils.dismissAlertDialog();
                        QRRegistrationActivity.this.finish();
                    }
                },
                null)
                .show();
    }
}
