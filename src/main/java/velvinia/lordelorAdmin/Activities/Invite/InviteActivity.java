/*
 * Lets an admin edit, preview, save, reset and share the invite message for the event whose id is
 * stored in shared preferences. showInviteMsg is the single path that fills the preview: it loads
 * the InviteMessage through InviteDAO, picks the text from the database, the edit box or the
 * default according to a status code, and passes it through InviteService.replacePlaceHolders.
 * Saving is handed to InviteService as queued work, and the activity reacts to two local
 * broadcasts that are registered in onStart and unregistered in onStop. Sharing first runs a chain
 * of EventConfig checks and stops at the first one that fails.
 */
package velvinia.lordelorAdmin.Activities.Invite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import velvinia.lordelorAdmin.Activities.BaseActivity;
import velvinia.lordelorAdmin.Activities.Event.EventEditActivity;
import velvinia.lordelorAdmin.R;
import velvinia.lordelorAdmin.Receivers.InternetConnectionReceiver;
import velvinia.lordelorAdmin.Utils.AlertUtils;
import velvinia.lordelorAdmin.lib.Beans.EventConfig;
import velvinia.lordelorAdmin.lib.Beans.InviteMessage;
import velvinia.lordelorAdmin.lib.DAO.InviteDAO;
import velvinia.lordelorAdmin.lib.Services.InviteService;
import velvinia.lordelorAdmin.lib.Utils.HelperUtils;
import velvinia.lordelorAdmin.lib.Utils.StringUtils;
import velvinia.lordelorAdmin.lib.Utils.Constants;

public class InviteActivity extends BaseActivity {

    //region Variables
    BroadcastReceiver inviteMsg_broadcastReceiver;
    /**
     * Both receivers are created anew in every onStart and removed in onStop. The one above
     * reloads the message from the database, and this one shows a "Saved" dialog.
     */
    BroadcastReceiver inviteMsgSaved_broadcastReceiver;

    /**
     * Holds the activity itself, set in onCreate, so the anonymous listeners can reach a Context
     * where `this` would be the listener object.
     */
    Context context;

    EditText inviteMsg_editText;
    TextView inviteMsgPreview_textView;
    Button save_button;
    Button reset_button;
    Button share_button;

    /**
     * Holds the AlertUtils of the most recently built dialog. Every dialog reassigns it, and the
     * button handlers and onStop call dismissAlertDialog on whatever it holds at the moment they
     * run.
     */
    AlertUtils alertUtils = null;
    //endregion

    //region Local Constants
    static final int INVITEMSGSTATUS_READFROMDB = 1;
    /**
     * Status codes for showInviteMsg. 1 loads the saved text, or the default, into the edit box. 2
     * previews the edit box text as typed. 3 loads the default text into the edit box.
     */
    static final int INVITEMSGSTATUS_READFROMEDITTEXT = 2;
    static final int INVITEMSGSTATUS_RESET = 3;
    //endregion

    public InviteActivity() {
        super(29);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        setContentView(R.layout.admin_invite);
        Toolbar toolbar = findViewById(R.id.appToolbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.logo);
        toolbar.setTitle(R.string.app_name);

        inviteMsg_editText = findViewById(R.id.inviteMsgEdit);
        inviteMsgPreview_textView = findViewById(R.id.inviteMsgPreview);
        save_button = findViewById(R.id.saveInviteMsg);
        reset_button = findViewById(R.id.resetInviteMsg);
        share_button = findViewById(R.id.shareInviteMsg);

        // The first fill runs before the TextWatcher is attached, so this setText does not
        // re-enter showInviteMsg. The method sets the preview itself at its end.
        showInviteMsg(INVITEMSGSTATUS_READFROMDB);

        inviteMsg_editText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override public void afterTextChanged(Editable editable) {
                // Every edit reruns showInviteMsg, which reloads the record through InviteDAO on
                // each keystroke. In this mode the record only has to be non-null, because the
                // text comes from the edit box.
                showInviteMsg(INVITEMSGSTATUS_READFROMEDITTEXT);
            }
        });

        reset_button.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                alertUtils = new AlertUtils(context);

                // A confirmation dialog with only a "Yes" button. Resetting changes only the edit
                // box and preview, and nothing is stored until Save is used.
                alertUtils.getAlertDialog("Reset Invite Message",
                        "Are you sure you want to RESET the invite message to default?",
                        "Yes",
                        null,
                        true,
                        new View.OnClickListener() {
                            @Override public void onClick(View v) {
                                // Writing the default into the edit box also fires the
                                // TextWatcher, so the preview is refreshed both there and at the
                                // end of this call.
                                showInviteMsg(INVITEMSGSTATUS_RESET);
                                alertUtils.dismissAlertDialog();
                            }
                        },
                        null).show();
            }
        });

        save_button.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                alertUtils = new AlertUtils(context);

                // The confirmation is offered only when StringUtils.isValid accepts the current
                // text. Otherwise the "Empty Invite Message" dialog below is shown and nothing is
                // enqueued.
                if (StringUtils.isValid(inviteMsg_editText.getText().toString())) {
                    alertUtils.getAlertDialog("Save Invite Message",
                            "Are you sure you want to save the invite message?",
                            "Yes",
                            "No",
                            true,
                            new View.OnClickListener() {
                                @Override public void onClick(View v) {
                                    // The text is read again at the moment "Yes" is clicked, so
                                    // edits made while the dialog is open are included.
                                    Intent saveInviteMsgIntent = new Intent(context, InviteService.class);
                                    saveInviteMsgIntent.putExtra("actionId", InviteService.ACTION_SAVEINVITEMSG);

                                    saveInviteMsgIntent.putExtra("inviteMsg", inviteMsg_editText.getText().toString());

                                    saveInviteMsgIntent.putExtra("internetConnectionReceiver", new InternetConnectionReceiver());
                                    // The work is queued under the job id
                                    // Constants.SERVICE_INVITE. Any result reaches this screen
                                    // only through the broadcasts registered in onStart, and only
                                    // while the activity is started.
                                    InviteService.enqueueWork(context, InviteService.class, Constants.SERVICE_INVITE, saveInviteMsgIntent);
                                    alertUtils.dismissAlertDialog();
                                }
                            },
                            new View.OnClickListener() {
                                @Override public void onClick(View v) {
                                    alertUtils.dismissAlertDialog();
                                }
                            }).show();
                }

                else {
                    alertUtils.getAlertDialog("Empty Invite Message",
                            "Sorry! Invite message cannot be empty",
                            "Ok",
                            null,
                            true,
                            new View.OnClickListener() {
                                @Override public void onClick(View v) {
                                    alertUtils.dismissAlertDialog();
                                }
                            },
                            null).show();
                }
            }
        });

        share_button.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                boolean validCheck = true;

                // Built fresh on every click from the current event id, so the checks below always
                // use the latest event settings rather than values cached when the screen opened.
                EventConfig eventConfig = new EventConfig(
                        HelperUtils.getSharedPreferencesString( "LordeLorAdmin_PREF_DATA_PERM",
                                                                "LordeLorAdmin_CurrentEvent",
                                                                context),
                        getString(R.string.eventActionMsgMain),
                        getString(R.string.eventActionMsgWishlist),
                        getString(R.string.eventActionMsgItinerary),
                        getString(R.string.eventActionMsgVenue),
                        getString(R.string.eventActionMsgInvite),
                        getString(R.string.eventActionMsgAnnouncement),
                        getString(R.string.eventActionMsgMultimedia),
                        context);
                alertUtils = new AlertUtils(context);

                // The checks run in a fixed order: name, details, password, image. validCheck
                // makes sure that only the first failing check shows its dialog. "Ok" opens
                // EventEditActivity, "Later" just closes the dialog, and in either case nothing is
                // shared.
                if (! eventConfig.isName()) {
                    alertUtils.getAlertDialog(getString(R.string.eventValidateName_title),
                            getString(R.string.eventValidateName_msg),
                            "Ok", "Later",
                            false,
                            new View.OnClickListener() {
                                @Override public void onClick(View view) {
                                    alertUtils.dismissAlertDialog();
                                    startActivity(new Intent(context, EventEditActivity.class));
                                }
                            },
                            new View.OnClickListener() {
                                @Override public void onClick(View view) {
                                    alertUtils.dismissAlertDialog();
                                }
                            }).show();
                    validCheck = false;
                }

                if (validCheck && ! eventConfig.isDetails()) {
                    alertUtils.getAlertDialog(getString(R.string.eventValidateDetails_title),
                            getString(R.string.eventValidateDetails_msg),
                            "Ok", "Later",
                            false,
                            new View.OnClickListener() {
                                @Override public void onClick(View view) {
                                    alertUtils.dismissAlertDialog();
                                    startActivity(new Intent(context, EventEditActivity.class));
                                }
                            },
                            new View.OnClickListener() {
                                @Override public void onClick(View view) {
                                    alertUtils.dismissAlertDialog();
                                }
                            }).show();
                    validCheck = false;
                }

                if (validCheck && ! eventConfig.isPassword()) {
                    alertUtils.getAlertDialog(getString(R.string.eventValidatePassword_title),
                            getString(R.string.eventValidatePassword_msg),
                            "Ok", "Later",
                            false,
                            new View.OnClickListener() {
                                @Override public void onClick(View view) {
                                    alertUtils.dismissAlertDialog();
                                    startActivity(new Intent(context, EventEditActivity.class));
                                }
                            },
                            new View.OnClickListener() {
                                @Override public void onClick(View view) {
                                    alertUtils.dismissAlertDialog();
                                }
                            }).show();
                    validCheck = false;
                }

                if (validCheck && ! eventConfig.isImage()) {
                    alertUtils.getAlertDialog(getString(R.string.eventValidateImage_title),
                            getString(R.string.eventValidateImage_msg),
                            "Ok", "Later",
                            false,
                            new View.OnClickListener() {
                                @Override public void onClick(View view) {
                                    alertUtils.dismissAlertDialog();
                                    startActivity(new Intent(context, EventEditActivity.class));
                                }
                            },
                            new View.OnClickListener() {
                                @Override public void onClick(View view) {
                                    alertUtils.dismissAlertDialog();
                                }
                            }).show();
                    validCheck = false;
                }

                if (validCheck) {
                    shareIntent.setType("text/plain");
                    // Shares the preview text, which has the placeholders already replaced, not
                    // the raw template in the edit box. Passing null to createChooser gives the
                    // chooser no custom title.
                    shareIntent.putExtra(Intent.EXTRA_TEXT, inviteMsgPreview_textView.getText().toString());
                    startActivity(Intent.createChooser(shareIntent, null));
                }
            }
        });

        inviteMsg_editText.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                // Disallow  the touch request for parent scroll on touch of child view

                // event.getAction(); returns an int bitmask value that
                // we have to mask thro bitwise -AND operation

                ViewParent thisParent = v.getParent();
                // Climbs the view tree until it finds the enclosing NestedScrollView, so the
                // layout must keep this edit box inside one.
                while (! ( thisParent instanceof NestedScrollView) ) {
                    thisParent = thisParent.getParent();
                }

                // Stops the scroll view from stealing the gesture so the edit box can scroll its
                // own text. The block is lifted on ACTION_UP. ACTION_MASK strips the pointer-index
                // bits so multi-touch actions still compare correctly.
                thisParent.requestDisallowInterceptTouchEvent(true);
                if ( (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    thisParent.requestDisallowInterceptTouchEvent(false);
                }

                // Returning false leaves the event unconsumed, so the EditText still handles
                // focus, cursor placement and scrolling as usual.
                return false;
            }
        });

        // The introductory dialog is built at the end of every onCreate, so it appears each time
        // the activity is created.
        alertUtils = new AlertUtils(context);
        alertUtils.getAlertDialog("Invite Guests",
                "This is the invite message you send to your guests with all the event details.\n\n Personalize it in your own way",
                "Ok", null,
                true,
                new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        alertUtils.dismissAlertDialog();
                    }
                },
                null).show();
    }

    @Override public void onStart() {
        super.onStart();

        // Must read invite from db every time after save so that the latest content is displayed at all times
        inviteMsg_broadcastReceiver = new BroadcastReceiver() {
            // The Context parameter here is the broadcast's, which hides the field of the same
            // name. showInviteMsg still uses the field.
            @Override public void onReceive(Context context, Intent intent) {
                showInviteMsg(INVITEMSGSTATUS_READFROMDB);
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(inviteMsg_broadcastReceiver, new IntentFilter(InviteService.inviteMsg_intentBroadcastName));

        inviteMsgSaved_broadcastReceiver = new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                // Refers to InviteActivity.this.context explicitly, because the onReceive
                // parameter named context hides the field.
                alertUtils = new AlertUtils(InviteActivity.this.context);
                alertUtils.getAlertDialog("Saved",
                        "Invite Message Saved",
                        "Ok", null,
                        true,
                        new View.OnClickListener() {
                            @Override public void onClick(View v) {
                                alertUtils.dismissAlertDialog();
                            }
                        },
                        null).show();
            }
        };
        // Each onStart registers brand-new receiver objects. That is why onStop must unregister
        // both, or every restart would add another pair that reacts to the same broadcast.
        LocalBroadcastManager.getInstance(context).registerReceiver(inviteMsgSaved_broadcastReceiver, new IntentFilter(InviteService.inviteMsgSaved_intentBroadcastName));
    }

    @Override public void onStop() {
        super.onStop();

        // Unregistering in onStop means broadcasts sent while the activity is in the background
        // are not received. The text is reloaded from the database on the next broadcast, not on
        // return.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(inviteMsg_broadcastReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(inviteMsgSaved_broadcastReceiver);

        // Closes the last dialog built, if any, when the activity leaves the foreground.
        // alertUtils stays null only until onCreate builds the intro dialog.
        if (alertUtils != null)
            alertUtils.dismissAlertDialog();
    }

    /**
     * Chooses the message text by status code, then always rebuilds the preview with a new
     * InviteService. The edit box is written only for codes 1 and 3. Any other code, or a missing
     * record, leaves inviteMsg null, and that null goes to replacePlaceHolders.
     */
    public void showInviteMsg(int getMessageFrom) {
        String inviteMsg = null;
        // The event id comes from the same preference key the share button uses, so the preview,
        // the saved record and the share checks all refer to one event.
        String eventId = HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context);

        InviteMessage inviteMessage = new InviteDAO(eventId, context).getMessage();
        if (inviteMessage != null) {

            // Read invite message from db
            if (getMessageFrom == INVITEMSGSTATUS_READFROMDB) {
                // A stored message counts only if StringUtils.isValid accepts it. For example, if
                // the stored text is rejected, for instance when it is empty, the default message
                // is shown in its place.
                if ( StringUtils.isValid(inviteMessage.getInviteMsg()) )
                    inviteMsg = inviteMessage.getInviteMsg();

                // NO message saved in the db, read from defaultMessage field
                else {
                    inviteMsg = inviteMessage.getInviteMsgDefault();
                }
                // When this runs after the watcher is attached, for example from the reload
                // broadcast, setText triggers a nested mode-2 call before this call sets the
                // preview from the same text.
                inviteMsg_editText.setText(inviteMsg);
            }

            // Read invite message from edittext to preview
            // Text change after initial read
            else if (getMessageFrom == INVITEMSGSTATUS_READFROMEDITTEXT) {
                inviteMsg = inviteMsg_editText.getText().toString();
            }

            // Reset invite message
            else if (getMessageFrom == INVITEMSGSTATUS_RESET) {
                // The default comes from the freshly loaded record, not from a copy kept on
                // screen, so it reflects whatever InviteDAO returns now.
                inviteMsg = inviteMessage.getInviteMsgDefault();
                inviteMsg_editText.setText(inviteMsg);
            }
        }

        // Replace all placeholders
        // Display in Preview area
        InviteService inviteService = new InviteService(new InternetConnectionReceiver(), context);
        // Placeholders are resolved on every call, including each keystroke, so the preview always
        // matches the current template.
        String inviteMsgPreview = inviteService.replacePlaceHolders(inviteMsg);
        inviteMsgPreview_textView.setText(inviteMsgPreview);
    }
}
