/*
 * Shows a single-venue form in one of two modes, chosen by the launching intent. Without a
 * venueName extra the form is editable, and Save, after confirmation, enqueues a VenueService add
 * job with the typed values. With a venueName extra every field is locked and Save is hidden;
 * Delete, after confirmation, enqueues a delete job for the passed venueId. Both confirmed actions
 * finish the activity right after enqueueing, without waiting for the service result.
 * VenueMapActivity launches this screen from a marker's info window and passes name, id and
 * comment only for stored venues.
 */
package velvinia.lordelorAdmin.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.widget.Toolbar;

import velvinia.lordelorAdmin.R;
import velvinia.lordelorAdmin.Receivers.InternetConnectionReceiver;
import velvinia.lordelorAdmin.Utils.AlertUtils;
import velvinia.lordelorAdmin.lib.Services.VenueService;
import velvinia.lordelorAdmin.lib.Utils.Constants;

public class VenueEditActivity extends BaseActivity {
    /**
     * Newest confirmation dialog from Save or Delete, kept so onStop can dismiss it.
     */
    AlertUtils alertUtils = null;

    Context context;
    RadioButton isSpecificLocation_radioButton;
    EditText venueName_editText;
    EditText venueComment_editText;
    EditText venueLatVal_editText;
    EditText venueLngVal_editText;

    Button save_button;
    Button cancel_button;
    Button delete_button;

    /**
     * Taken from the intent; stays null when the screen opens for a new venue, and is sent only by
     * Delete, which is hidden in that mode.
     */
    String venueId;
    /**
     * True means adding a new venue (fields editable, Delete hidden); false means viewing a stored
     * one (fields locked, Save hidden).
     */
    boolean isAddOrEdit = true;

    public VenueEditActivity() {
        // Passed to BaseActivity unchanged.
        super(24);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admin_venue_edit);
        this.context = this;

        Toolbar appToolbar = findViewById(R.id.appToolbar);
        setSupportActionBar(appToolbar);
        appToolbar.setLogo(R.drawable.logo);
        appToolbar.setTitle(R.string.app_name);

        venueName_editText = findViewById(R.id.venueName);
        venueComment_editText = findViewById(R.id.venueComment);
        venueLatVal_editText = findViewById(R.id.latVal);
        venueLngVal_editText = findViewById(R.id.lngVal);
        isSpecificLocation_radioButton = findViewById(R.id.specificLocation);
        save_button = findViewById(R.id.saveButton);
        cancel_button = findViewById(R.id.cancelButton);
        delete_button = findViewById(R.id.deleteButton);

        Intent prevIntent = getIntent();
        venueId = prevIntent.getStringExtra("venueId");
        // Missing name or comment extras become empty text rather than null.
        venueName_editText.setText((prevIntent.getStringExtra("venueName") != null) ? prevIntent.getStringExtra("venueName") : "");
        venueComment_editText.setText((prevIntent.getStringExtra("venueComment") != null) ? prevIntent.getStringExtra("venueComment") : "");
        // Missing coordinates default to 0.0, so the fields show "0.0" unless the caller passed a
        // position; VenueMapActivity always passes the tapped marker's position.
        venueLatVal_editText.setText(Double.toString(prevIntent.getDoubleExtra("latVal", 0.0)));
        venueLngVal_editText.setText(Double.toString(prevIntent.getDoubleExtra("lngVal", 0.0)));

        // The mode depends only on venueName. The map sends it, together with venueId, only when
        // the marker title holds the " :::: " separator, which marks a stored venue.
        isAddOrEdit = (prevIntent.getStringExtra("venueName") == null);

        if(!isAddOrEdit) {
            venueName_editText.setEnabled(false);
            venueComment_editText.setEnabled(false);
            venueLatVal_editText.setEnabled(false);
            venueLngVal_editText.setEnabled(false);
            isSpecificLocation_radioButton.setEnabled(false);
            save_button.setVisibility(View.GONE);
        }
        else
            delete_button.setVisibility(View.GONE);

        cancel_button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        isSpecificLocation_radioButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // This only ever shows the coordinate fields; nothing here hides them
                        // again.
                        venueLatVal_editText.setVisibility(View.VISIBLE);
                        venueLngVal_editText.setVisibility(View.VISIBLE);
                    }
                });

        save_button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertUtils = new AlertUtils(context);
                        alertUtils.getAlertDialog("New Venue", "Create this new venue?", "Yes", "No", true,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // Coordinates are sent as the raw field text, unparsed, so
                                        // any conversion or checking is left to VenueService.
                                        Intent getUsersIntent = new Intent(context, VenueService.class);
                                        getUsersIntent.putExtra("actionId", VenueService.ACTION_ADD);
                                        getUsersIntent.putExtra("venueName", venueName_editText.getText().toString());
                                        getUsersIntent.putExtra("venueComment", venueComment_editText.getText().toString());
                                        getUsersIntent.putExtra("latVal", venueLatVal_editText.getText().toString());
                                        getUsersIntent.putExtra("lngVal", venueLngVal_editText.getText().toString());
                                        getUsersIntent.putExtra("internetConnectionReceiver", new InternetConnectionReceiver());
                                        VenueService.enqueueWork(context, VenueService.class, Constants.SERVICE_VENUE, getUsersIntent);
                                        alertUtils.dismissAlertDialog();
                                        // Closes the screen right after enqueueing; the service's
                                        // result is not shown here.
                                        finish();
                                    }
                                },
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alertUtils.dismissAlertDialog();
                                    }
                                }).show();
                            }
                        });



        delete_button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertUtils = new AlertUtils(context);
                        alertUtils.getAlertDialog("Delete Venue", "Delete this venue?", "Yes", "No", true,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        Intent getUsersIntent = new Intent(context, VenueService.class);
                                        getUsersIntent.putExtra("actionId", VenueService.ACTION_DELETE);
                                        // Delete is visible only when the intent had a venueName;
                                        // from the map, such an intent also carries venueId.
                                        getUsersIntent.putExtra("venueId", venueId);
                                        getUsersIntent.putExtra("internetConnectionReceiver", new InternetConnectionReceiver());
                                        VenueService.enqueueWork(context, VenueService.class, Constants.SERVICE_VENUE, getUsersIntent);

                                        alertUtils.dismissAlertDialog();
                                        finish();
                                    }
                                },
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alertUtils.dismissAlertDialog();
                                    }
                                }).show();
                    }
        });
    }


    @Override
    public void onStop() {
        super.onStop();

        // Closes a confirmation dialog that is still open when the screen stops.
        if(alertUtils != null)
            alertUtils.dismissAlertDialog();
    }

}
