/*
 * Lets an admin edit the current event's name, details and password, then hands the save to a
 * background service. onCreate wires the views and click handlers. onResume fills the fields from
 * the stored event and shows its URL, QR code and image, plus the password field at access level 1
 * only. onStart and onStop register and unregister a local broadcast receiver that redraws the
 * image after a download. Saving runs validation, then a confirmation dialog, then queues
 * EventService work and closes the screen.
 */
package velvinia.lordelorAdmin.Activities.Event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.textfield.TextInputLayout;

import velvinia.lordelorAdmin.Activities.BaseActivity;
import velvinia.lordelorAdmin.Activities.Invite.InviteActivity;
import velvinia.lordelorAdmin.Activities.Multimedia.MultimediaUploadActivity;
import velvinia.lordelorAdmin.R;
import velvinia.lordelorAdmin.Receivers.InternetConnectionReceiver;
import velvinia.lordelorAdmin.Utils.AlertUtils;
import velvinia.lordelorAdmin.lib.Beans.Event;
import velvinia.lordelorAdmin.lib.Beans.EventConfig;
import velvinia.lordelorAdmin.lib.DAO.EventsDAO;
import velvinia.lordelorAdmin.lib.Services.EventImageService;
import velvinia.lordelorAdmin.lib.Services.EventService;
import velvinia.lordelorAdmin.lib.Utils.HelperUtils;
import velvinia.lordelorAdmin.lib.Utils.StringUtils;
import velvinia.lordelorAdmin.lib.Utils.Constants;

import java.io.File;
import java.util.ArrayList;

/**
 * Screen for editing the name, details and password of the event whose id is stored under
 * LordeLorAdmin_CurrentEvent in shared preferences. Every handler reloads that event from EventsDAO
 * instead of caching it.
 */
public class EventEditActivity extends BaseActivity
{
    TextView eventURL_textView;
    ImageView eventImage_imageView, eventURLQRCode_imageView;
    EditText eventName_editText, eventDetails_editText, eventPassword_editText;
    Button save_button, cancel_button;

    /**
     * alertUtils is replaced by a new helper for each dialog, so it holds the most recently built
     * one. onStop dismisses that one, and saveEventDetails reuses it, so it must already be set
     * before that method runs.
     */
    AlertUtils alertUtils=null, uploadEventImageAlertUtils=null;
    BroadcastReceiver eventImageDownload_broadcastReceiver;

    Context context;
    boolean fieldsLoaded=false;

    public EventEditActivity()
    {
        super(7);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.admin_event_edit);

        context=this;

        // Built for the event id stored in shared preferences; it is used only at the end of
        // onCreate to decide whether to show the new-event hint.
        EventConfig config=new EventConfig(HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context), getString(R.string.eventActionMsgMain), getString(R.string.eventActionMsgWishlist), getString(R.string.eventActionMsgItinerary), getString(R.string.eventActionMsgVenue), getString(R.string.eventActionMsgInvite), getString(R.string.eventActionMsgAnnouncement), getString(R.string.eventActionMsgMultimedia), context);

        eventName_editText=findViewById(R.id.eventName);  eventDetails_editText=findViewById(R.id.eventDetails);  eventPassword_editText=findViewById(R.id.eventPassword);
        eventImage_imageView=findViewById(R.id.eventImage);  eventURLQRCode_imageView=findViewById(R.id.eventURLQRCode); eventURL_textView=findViewById(R.id.eventURL);
        save_button = findViewById(R.id.saveButton);  cancel_button = findViewById(R.id.cancelButton);

        ((TextInputLayout) findViewById(R.id.eventNameWrapper)).setHint(getString(R.string.eventEdit_nameHint));
        ((TextInputLayout) findViewById(R.id.eventDetailsWrapper)).setHint(getString(R.string.eventEdit_detailsHint));

        //Ask for storage read permission
        String[] permissions = {"android.permission.READ_EXTERNAL_STORAGE"};
        // The result array and request code 3 are handed to BaseActivity.getPermission; this
        // method does not read the array afterwards.
        boolean[] permissionsGranted = {true};
        getPermission(permissions, 3, permissionsGranted, context);

        eventImage_imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the upload screen with isMultimediaOrEventImage set to false. When the
                // user returns, onResume calls showEventImage to draw whatever image file now
                // exists.
                Intent multimediaUpload_intent = new Intent(context, MultimediaUploadActivity.class);
                multimediaUpload_intent.putExtra("isMultimediaOrEventImage", false);
                startActivity(multimediaUpload_intent);
            }
        });

        eventURL_textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is read fresh on each tap. Sharing goes to InviteActivity only once
                // the event reports a short URL; otherwise a dialog asks for the details to be
                // completed first.
                EventsDAO eventsDAO = new EventsDAO(HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context), context);
                Event event = eventsDAO.getEvents().get(0);
                if (event.isShortURL()) {
                    Intent inviteIntent = new Intent(context, InviteActivity.class);
                    startActivity(inviteIntent);
                }
                else {
                    alertUtils=new AlertUtils(context);
                    alertUtils.getAlertDialog("Event Share", "Please complete filling up all event details before sharing it with your family and friends!", "Ok", null, false, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertUtils.dismissAlertDialog();
                        }
                    }, null).show();
                }
            }
        });

        //Handling when return/enter key is pressed
        eventName_editText.addTextChangedListener(new returnKey_textWatcher());  eventDetails_editText.addTextChangedListener(new returnKey_textWatcher());  eventPassword_editText.addTextChangedListener(new returnKey_textWatcher());

        save_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean saveImmediately=true;

                // Reloads the stored event; get(0) requires the DAO to return at least one event
                // for the id held in preferences.
                EventsDAO eventsDAO = new EventsDAO(HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context), context);
                ArrayList<Event> events = eventsDAO.getEvents();
                Event currentEvent = null;
                currentEvent = events.get(0);

                //Validation part.....
                boolean isName = StringUtils.isValid(eventName_editText.getText().toString()), isDetails = StringUtils.isValid(eventDetails_editText.getText().toString());

                //event name or details must not start with a period
                isName=(isName==false)?false:((eventName_editText.getText().toString().charAt(0)!='.')?true:false);
                // Short-circuiting means charAt(0) is reached only when isValid already returned
                // true; for example ".party" fails while "party." passes.
                isDetails=(isDetails==false)?false:((eventDetails_editText.getText().toString().charAt(0)!='.')?true:false);

                boolean isPassword = true;
                // A password is required only at access level 1, matching onResume, which shows
                // the password field only at that level; any other level leaves isPassword true.
                if (currentEvent.getAccessLevel() == 1)
                    isPassword = StringUtils.isValid(eventPassword_editText.getText().toString());

                boolean isImage = true;
                // Checks exists() on the same path from getImageURL(false, false) that
                // showEventImage draws.
                File imageFile = new File(currentEvent.getImageURL(false, false));
                if (!imageFile.exists()) isImage = false;

                alertUtils=new AlertUtils(context);
                // The checks run in a fixed order: name, details, password, image. Each later
                // check needs saveImmediately still true, so only the first failure shows a
                // dialog. For example, empty details plus a missing required password produce only
                // the details alert.
                if (!isName)
                {
                    saveImmediately=false;
                    alertUtils.getAlertDialog(getString(R.string.eventValidateName_title), getString(R.string.eventValidateName_msg), "Ok", null, false, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertUtils.dismissAlertDialog();
                        }
                    }, null).show();
                }

                if (saveImmediately && !isDetails) {
                    saveImmediately=false;
                    alertUtils.getAlertDialog(getString(R.string.eventValidateDetails_title), getString(R.string.eventValidateDetails_msg), "Ok", null, false, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertUtils.dismissAlertDialog();
                        }
                    }, null).show();
                }

                if (saveImmediately && !isPassword) {
                    saveImmediately=false;
                    alertUtils.getAlertDialog(getString(R.string.eventValidatePassword_title), getString(R.string.eventValidatePassword_msg), "Ok", null, false, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertUtils.dismissAlertDialog();
                        }
                    }, null).show();
                }

                if (saveImmediately && !isImage) {
                    saveImmediately=false;
                    // A missing image is the only failure that still allows saving. Ok dismisses
                    // the dialog and opens MultimediaUploadActivity through the image view's click
                    // handler. Later dismisses it and saves anyway. Both buttons act on
                    // alertUtils, which at that moment is this dialog's helper.
                    alertUtils.getAlertDialog(getString(R.string.eventValidateImage_title), getString(R.string.eventValidateImage_msg), "Ok", "Later", false, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertUtils.dismissAlertDialog();

                            eventImage_imageView.performClick();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertUtils.dismissAlertDialog();

                            saveEventDetails();
                        }
                    }).show();
                }

                // Still true only when every check passed; saving then goes through the
                // confirmation dialog in saveEventDetails.
                if (saveImmediately)
                    saveEventDetails();

            }
        });

        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Shows the new-event hint when the stored event lacks a name or details, which is also
        // when onResume leaves those fields empty.
        if (!config.isName() || !config.isDetails())
        {
            alertUtils=new AlertUtils(context);
            alertUtils.getAlertDialog(getString(R.string.hintTitle_newEvent), getString(R.string.hintMsg_newEvent), "Ok", null, false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertUtils.dismissAlertDialog();
                }
            }, null).show();
        }
    }

    /**
     * Makes Enter act as Save: when the last character of the text is a newline, it is removed and
     * the save button is clicked, so the full validation path runs. Typing "Gala" then Enter
     * leaves "Gala" in the field and starts validation. A newline inserted mid-text is left in
     * place.
     */
    class returnKey_textWatcher implements TextWatcher
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text needs no check and would make length() - 1 negative.
            if (s==null || s.length() <= 0)
            {
                return;
            }

            if (s.charAt(s.length() - 1) == '\n') {
                s.delete(s.length() - 1, s.length());
                save_button.performClick();
            }
        }
    }

    /**
     * Asks for confirmation before saving. Yes sends the current field texts and the shown URL to
     * EventService as queued work, then closes the screen without waiting for the result. No only
     * dismisses the dialog.
     */
    private void saveEventDetails()
    {
        alertUtils.getAlertDialog("Edit Event Details?", "Are you sure you want to save the details?", "Yes", "No", true, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent eventService_intent = new Intent(context, EventService.class);
                eventService_intent.putExtra("actionId", EventService.ACTION_SAVEEVENTDETAILS);
                eventService_intent.putExtra("eventName", eventName_editText.getText().toString());
                eventService_intent.putExtra("eventDetails", eventDetails_editText.getText().toString());
                eventService_intent.putExtra("eventPassword", eventPassword_editText.getText().toString());
                // The URL comes from the text view filled by onResume, not from the stored event.
                eventService_intent.putExtra("eventURL", eventURL_textView.getText().toString());
                eventService_intent.putExtra("internetConnectionReceiver", new InternetConnectionReceiver());
                // Work is queued under Constants.SERVICE_EVENT. The dialog is dismissed before
                // finish() so it does not outlive the activity.
                EventService.enqueueWork(context, EventService.class, Constants.SERVICE_EVENT, eventService_intent);
                alertUtils.dismissAlertDialog();
                finish();
            }
        }, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                alertUtils.dismissAlertDialog();
            }
        }).show();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every return to the screen, for example from MultimediaUploadActivity, so URL,
        // QR code, image and password reflect the stored event each time.
        EventsDAO eventsDAO = new EventsDAO(HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context), context);
        ArrayList<Event> events = eventsDAO.getEvents();
        Event currentEvent = null;
        currentEvent = events.get(0);

        EventConfig config=new EventConfig(currentEvent.getId(), getString(R.string.eventActionMsgMain), getString(R.string.eventActionMsgWishlist), getString(R.string.eventActionMsgItinerary), getString(R.string.eventActionMsgVenue), getString(R.string.eventActionMsgInvite), getString(R.string.eventActionMsgAnnouncement), getString(R.string.eventActionMsgMultimedia), context);

        eventURL_textView.setText(currentEvent.getEventURL());
        // The QR code is drawn from the local path returned by getEventQRCodePath(false), parsed
        // as a URI.
        eventURLQRCode_imageView.setImageURI(Uri.parse(currentEvent.getEventQRCodePath(false)));

        // Name and details are filled only once they have been set, so a new event keeps empty
        // fields that show their hints. They are filled on the first resume only, so later
        // resumes keep the text being edited.
        if (!fieldsLoaded && config.isName()) eventName_editText.setText(currentEvent.getName());
        if (!fieldsLoaded && config.isDetails()) eventDetails_editText.setText(currentEvent.getDetails());
        fieldsLoaded=true;

        showEventImage();

        int accessLevel = currentEvent.getAccessLevel();
        // Access level 1 shows the password field and fills it with the stored password when
        // valid. Other levels hide and clear it, so saveEventDetails then sends an empty password.
        // Unlike name and details, the password is rewritten on every resume.
        if (accessLevel == 1)
        {
            eventPassword_editText.setVisibility(View.VISIBLE);
            eventPassword_editText.setText(StringUtils.isValid(currentEvent.getPassword()) ? currentEvent.getPassword() : null);
        } else {
            eventPassword_editText.setVisibility(View.GONE);
            eventPassword_editText.setText(null);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // A new receiver is created on each start and registered with the local broadcast manager,
        // so image-download broadcasts are handled only between onStart and onStop. On a broadcast
        // it redraws the image only when the DAO returns at least one event.
        eventImageDownload_broadcastReceiver=new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent) {
                Event currentEvent=null;
                EventsDAO eventsDAO = new EventsDAO(HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context), context);
                ArrayList<Event> events = eventsDAO.getEvents();
                if (events!=null && events.size()>0)
                    currentEvent = events.get(0);
                if (currentEvent!=null)
                    showEventImage();
            }
        };

        LocalBroadcastManager.getInstance(context).registerReceiver(eventImageDownload_broadcastReceiver, new IntentFilter(EventImageService.eventImageDownloaded_intentBroadcastName));
    }

    @Override
    public void onStop() {
        super.onStop();

        // Unregisters the receiver from the matching onStart and dismisses any open dialog so none
        // stays attached to a stopped screen.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(eventImageDownload_broadcastReceiver);

        if (alertUtils!=null)
            alertUtils.dismissAlertDialog();
        if (uploadEventImageAlertUtils!=null)
            uploadEventImageAlertUtils.dismissAlertDialog();
    }

    /**
     * Reloads the event and draws its image file when one exists at getImageURL(false, false),
     * otherwise the noimage drawable. isFile() rejects a directory at that path as well as a
     * missing file.
     */
    private void showEventImage()
    {
        EventsDAO eventsDAO = new EventsDAO(HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context), context);
        ArrayList<Event> events = eventsDAO.getEvents();
        Event currentEvent = null;
        currentEvent = events.get(0);
        File file=new File(currentEvent.getImageURL(false, false));
        if (file.isFile())
            eventImage_imageView.setImageURI(Uri.parse(currentEvent.getImageURL(false, false)));
        else
            eventImage_imageView.setImageDrawable(context.getDrawable(R.drawable.noimage));
    }
}
