/*
 * Runs a form screen for creating a new itinerary session or editing an existing one. When the
 * intent carries a non-negative sessionId, it loads that session from the DAO and fills the form
 * with its times shifted into the device's zone. The four date and time fields cannot be typed
 * into: gaining focus opens a prompt and then a picker fragment, which writes digit strings into
 * the activity's shared StringBuffers and labelled text into the fields. Save checks those buffers
 * and the text, then queues the data to ItineraryService as a create or update, shows a
 * confirmation dialog and closes the screen.
 */
package velvinia.lordelorAdmin.Activities.Itinerary;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import androidx.appcompat.widget.Toolbar;

import velvinia.lordelorAdmin.Activities.BaseActivity;
import velvinia.lordelorAdmin.R;
import velvinia.lordelorAdmin.Receivers.InternetConnectionReceiver;
import velvinia.lordelorAdmin.Utils.AlertUtils;
import velvinia.lordelorAdmin.lib.Beans.Itinerary;
import velvinia.lordelorAdmin.lib.DAO.ItineraryDAO;
import velvinia.lordelorAdmin.lib.Services.ItineraryService;
import velvinia.lordelorAdmin.lib.Utils.HelperUtils;
import velvinia.lordelorAdmin.lib.Utils.StringUtils;
import velvinia.lordelorAdmin.lib.Utils.TimeUtils;
import velvinia.lordelorAdmin.lib.Utils.Constants;

import java.util.Calendar;
import java.util.TimeZone;

public class ItineraryEditActivity extends BaseActivity {

    //Form Variables
    Context context;
    /**
     * Stays null when creating a new session; populateSessionDetails reads this to choose between
     * edit mode and new mode.
     */
    Itinerary itinerary;
    /**
     * Defaults to -1 when the intent has no sessionId extra, and is sent to the service unchanged
     * even for a new session.
     */
    int sessionId;
    /**
     * True only after populateSessionDetails found a loaded session; it chooses the service action
     * id and the title of the save confirmation.
     */
    boolean isEditOrNew;
    Button sessionSave_button;
    Button sessionCancel_button;
    EditText sessionName_editText;
    EditText sessionDetails_editText;
    EditText sessionDate_editText;
    EditText sessionEndDate_editText;
    EditText sessionStartTime_editText;
    EditText sessionEndTime_editText;

    //State Variables
    boolean isCheckinClicked = false;
    /**
     * Start and end dates are held as yyyyMMdd digit strings and times as HHmm digit strings. The
     * picker fragments write into these exact buffers, so they must be changed in place
     * and never reassigned. They stay empty until a picker is used or an existing session is
     * loaded.
     */
    StringBuffer startDate = new StringBuffer();
    StringBuffer endDate = new StringBuffer();
    StringBuffer startTime = new StringBuffer();
    StringBuffer endTime = new StringBuffer();
    /**
     * Never reassigned in this class, so the service always receives an empty string for the
     * check-in venue.
     */
    String checkinVenueId = "";
    /**
     * Holds the most recently created dialog helper; each new dialog replaces it, so onStop can
     * only dismiss the latest one.
     */
    AlertUtils alertUtils = null;
    /**
     * Label prefixes put in front of the formatted value in each field, for example "Start At"
     * followed by the readable start time.
     */
    final static String startDateAppend = "Start On";
    final static String endDateAppend = "End On";
    final static String startTimeAppend = "Start At";
    final static String endTimeAppend = "End At";

    public ItineraryEditActivity(){
        super(12);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admin_itinerary_edit);
        context = this;

        //Set the Toolbar
        Toolbar appToolbar = findViewById(R.id.appToolbar);
        setSupportActionBar(appToolbar);
        appToolbar.setLogo(R.drawable.logo);
        appToolbar.setTitle(R.string.app_name);

        // Any value of 0 or more counts as an existing session and triggers a database read; the
        // -1 default means a new session.
        sessionId = getIntent().getIntExtra("sessionId",-1);  //Fetch the Itinerary Id for Read/Update operations
        if (sessionId >=0){
            //Fetch Session details from DB write to sessionDetails
            ItineraryDAO itineraryDAO = new ItineraryDAO(HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context),context);
            itinerary = itineraryDAO.getSession(sessionId);
        }
        else
            itinerary = null;

        // Views must be bound before the listeners below and before populateSessionDetails, which
        // writes into them.
        sessionName_editText = (EditText)findViewById(R.id.sessionName);
        sessionDetails_editText = (EditText)findViewById(R.id.sessionDetails);
        sessionDate_editText = (EditText)findViewById(R.id.sessionDate);
        sessionEndDate_editText = (EditText)findViewById(R.id.sessionEndDate);
        sessionStartTime_editText = (EditText)findViewById(R.id.sessionStartTime);
        sessionEndTime_editText = (EditText)findViewById(R.id.sessionEndTime);
        sessionSave_button = (Button)findViewById(R.id.saveButton);
        sessionCancel_button = (Button)findViewById(R.id.cancelButton);
        
        //Listeners
        //EditText listener  for 'Enter' key press
        sessionName_editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable myEditable) {
                //detects the New line char when user presses the enter key
                if (myEditable != null && myEditable.length() > 0 && myEditable.charAt(myEditable.length()-1) == '\n') {
                    //removes the LF char from the text
                    myEditable.delete(myEditable.length()-1, myEditable.length());
                    //to skip the enter key and simulate press button event
                    sessionSave_button.performClick();
                }
            }
        });
        // Only the last character is checked, so a newline pasted into the middle of the details
        // stays in the text.
        sessionDetails_editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable myEditable) {
                //detects the New line char when user presses the enter key
                if (myEditable != null && myEditable.length() > 0 && myEditable.charAt(myEditable.length()-1) == '\n') {
                    //removes the LF char from the text
                    myEditable.delete(myEditable.length()-1, myEditable.length());
                    //to skip the enter key and simulate press button event
                    sessionSave_button.performClick();
                }
            }
        });
        //Button listener
        sessionSave_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //action 4 updates an existing session, action 3 creates a new one
                int actionId = 4;
                if(!isEditOrNew)                //New Session Creation
                    actionId = 3;
                //validate the form before saving
                if (validateSessionData()) {
                    // validateSessionData has already parsed these same buffers, so they are known
                    // to be numeric here; a time buffer holding "0905" becomes the int 905.
                    int sessionDate  = Integer.parseInt(startDate.toString());
                    int sessionEndDate = Integer.parseInt(endDate.toString());
                    int startTime1  = Integer.parseInt(startTime.toString());
                    int endTime1 = Integer.parseInt(endTime.toString());

                        // The activity does not save anything itself; all the form values travel
                        // as intent extras to the background service.
                        Intent itineraryServiceIntent = new Intent(context, ItineraryService.class);
                        itineraryServiceIntent.putExtra("actionId", actionId);
                        itineraryServiceIntent.putExtra("sessionId", sessionId);
                        itineraryServiceIntent.putExtra("sessionName", sessionName_editText.getText().toString());
                        itineraryServiceIntent.putExtra("sessionDetails", sessionDetails_editText.getText().toString());
                        itineraryServiceIntent.putExtra("sessionDate", sessionDate);
                        itineraryServiceIntent.putExtra("sessionEndDate", sessionEndDate);
                        itineraryServiceIntent.putExtra("startTime", startTime1);
                        itineraryServiceIntent.putExtra("endTime", endTime1);
                        itineraryServiceIntent.putExtra("isCheckin", false);
                        itineraryServiceIntent.putExtra("checkinVenueId", checkinVenueId);
                        itineraryServiceIntent.putExtra("isFeedback", false);
                        itineraryServiceIntent.putExtra("internetConnectionReceiver", new InternetConnectionReceiver());
                        // Work is queued, not run inline, so the confirmation dialog below appears
                        // before the service has finished; the dialog text says changes show up
                        // later.
                        ItineraryService.enqueueWork(context, ItineraryService.class, Constants.SERVICE_ITINERARY, itineraryServiceIntent);
                        alertUtils = new AlertUtils(context);
                        String alertTitle = (isEditOrNew)?"Changes Saved!":"New Session Saved!";
                        // Pressing Ok closes the dialog and finishes the activity, returning to
                        // the previous screen.
                        alertUtils.getAlertDialog(alertTitle, "Changes will reflect for all event guests in some time", "Ok", null, false, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertUtils.dismissAlertDialog();
                                finish();
                            }
                        }, null).show();
                }

            }
        });

        sessionCancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertUtils = new AlertUtils(context);
                // Yes closes the screen without sending anything to the service; No only closes
                // the dialog and leaves the form as it is.
                alertUtils.getAlertDialog("Cancel", "Are you sure you want to cancel", "Yes", "No", false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertUtils.dismissAlertDialog();
                        finish();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertUtils.dismissAlertDialog();
                    }
                }).show();
            }
        });

        //Date Picker Fragment- class is static, so it need a Context object
        //EditText is not editable directly but needs to be selected using keyboard, inorder to display clearly
        //Popup should be shown only if the EditText was clicked on and not already active
        sessionDate_editText.setKeyListener(null);
        sessionDate_editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    //Notify User and ask input for Start date
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The soft keyboard is hidden because these fields take no typed input.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    alertUtils = new AlertUtils(context);
                    alertUtils.getAlertDialog("Session Start Date", "Select the start date for this session", "Ok", null, true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The end date field and buffer are passed as the secondary target, so
                            // picking a start date also copies the same date into the end date;
                            // the user can change the end date afterwards.
                            DatePickerFragment.setParams(sessionDate_editText, startDate, startDateAppend, sessionEndDate_editText, endDate, endDateAppend, context);
                            DialogFragment newFragment = new DatePickerFragment();
                            // The fragment reads its targets from static fields when it is
                            // created, so setParams must run before show. The last setParams call
                            // decides which field receives the result.
                            newFragment.show(getFragmentManager(), "datePicker");
                            alertUtils.dismissAlertDialog();
                        }
                    }, null).show();
                }
            }
        });

        sessionEndDate_editText.setKeyListener(null);
        sessionEndDate_editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    //Notify User and ask input for end date
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    alertUtils = new AlertUtils(context);
                    alertUtils.getAlertDialog("Session End Date", "Select the end date for this session", "Ok", null, true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // No secondary target is given here, so picking an end date changes
                            // only the end date and leaves the start date alone.
                            DatePickerFragment.setParams(sessionEndDate_editText, endDate, endDateAppend, null, null, null, context);
                            DialogFragment newFragment = new DatePickerFragment();
                            newFragment.show(getFragmentManager(), "datePicker");
                            alertUtils.dismissAlertDialog();
                        }
                    }, null).show();
                }
            }
        });


        //Time Picker Fragment
        //EditText is not editable directly but needs to be selected using keyboard, inorder to display clearly
        sessionStartTime_editText.setKeyListener(null);
        sessionStartTime_editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    //Notify User and ask input for Start time
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    alertUtils = new AlertUtils(context);
                    alertUtils.getAlertDialog("Session Start Time", "Select the start time for this session", "Ok", null, true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each time field names its own buffer and label, so the start and end
                            // pickers never write into each other's value.
                            TimePickerFragment.setParams(sessionStartTime_editText, startTime, startTimeAppend, context);
                            DialogFragment newFragment = new TimePickerFragment();
                            newFragment.show(getFragmentManager(), "timePicker_sessionStartTime");
                            alertUtils.dismissAlertDialog();
                        }
                    }, null).show();
                }
            }
        });

        //EditText is not editable directly but needs to be selected using keyboard, inorder to display clearly
        sessionEndTime_editText.setKeyListener(null);
        sessionEndTime_editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    //Notify User and ask input for end time
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    alertUtils = new AlertUtils(context);
                    alertUtils.getAlertDialog("Session End Time", "Select the end time for this session", "Ok", null, true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TimePickerFragment.setParams(sessionEndTime_editText, endTime, endTimeAppend, context);
                            DialogFragment newFragment = new TimePickerFragment();
                            newFragment.show(getFragmentManager(), "timePicker_sessionEndTime");
                            alertUtils.dismissAlertDialog();
                        }
                    }, null).show();
                }
            }
        });

        // Runs last so the views and listeners exist before values are written and isEditOrNew is
        // set.
        populateSessionDetails();   //Populate the forms if Itinerary update operation
    }

    @Override
    public void onStop(){
        // Leaving an alert showing after the activity stops would tie the dialog to a window that
        // is no longer visible.
        super.onStop();
        //Close the alertDialog if open
        if (alertUtils != null)
            alertUtils.dismissAlertDialog();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Clearing the static picker parameters stops them from keeping this activity's views and
        // context after it is destroyed. A picker recreated later reads its saved bundle, not
        // these statics.
        DatePickerFragment.setParams(null, null, null, null, null, null, null);
        TimePickerFragment.setParams(null, null, null, null);
    }

    /**
     * Maps a field's view id to its buffer so the pickers can find the right buffer in whichever
     * activity instance currently hosts them. Any id other than the first three, including
     * View.NO_ID, falls through to endTime.
     */
    private StringBuffer bufferForField(int viewId) {
        if (viewId == R.id.sessionDate) return startDate;
        if (viewId == R.id.sessionEndDate) return endDate;
        if (viewId == R.id.sessionStartTime) return startTime;
        return endTime;
    }


    /**
     * Checks in two stages and shows at most one alert: first that name and details pass
     * StringUtils.isValid, then that the dates and times parse and are in order. A buffer left
     * empty because a picker was never used makes parseInt throw, which is reported as invalid
     * date and time.
     */
    public boolean validateSessionData(){
        boolean isValid = false;
        //Any String Validation to be added, here- Ex: No Blank Entry for sessionName and Details
        isValid = (StringUtils.isValid(sessionName_editText.getText().toString())) && (StringUtils.isValid(sessionDetails_editText.getText().toString()));
        if (! isValid) {
            alertUtils = new AlertUtils(context);
            alertUtils.getAlertDialog("Invalid Name And Details", "Please enter VALID Session Name and Details!", "Ok", null, true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertUtils.dismissAlertDialog();
                }
            }, null).show();
        }

        if (isValid){
            try {
                //validate time for a session that it is entered in the correct sequence of start and end
                int sessionDate = Integer.parseInt(startDate.toString());
                int sessionEndDate = Integer.parseInt(endDate.toString());
                int startTime1 = Integer.parseInt(startTime.toString());
                int endTime1 = Integer.parseInt(endTime.toString());

                // The end must come strictly after the start. On the same date, start 900 and end
                // 900 fails while end 930 passes; on a later end date the times are not compared.
                isValid = ((sessionEndDate > sessionDate) || (sessionEndDate == sessionDate && endTime1 > startTime1));
                if (!isValid) {
                    alertUtils = new AlertUtils(context);
                    alertUtils.getAlertDialog("Time Mismatch", "Start Date and Time, should be BEFORE End Date and Time!", "Ok", null, true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertUtils.dismissAlertDialog();
                        }
                    }, null).show();
                }
            }catch (NumberFormatException e) {
                isValid = false;
                alertUtils = new AlertUtils(context);
                alertUtils.getAlertDialog("Invalid Date Time", "Please enter VALID Date and Time Values!", "Ok", null, true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertUtils.dismissAlertDialog();
                    }
                }, null).show();
            }
        }
        return isValid;
    }


    /**
     * Fills the form only in edit mode and sets isEditOrNew either way, so the save button always
     * finds the mode decided here.
     */
    public void populateSessionDetails(){
        if (itinerary != null) {
            // Date and time are joined into one timestamp string, shifted, then split again: the
            // first 8 characters become the date and characters 8 to 11 the time.
            String sessionHrSt = TimeUtils.getDateTimeStr(itinerary.getSessionDate(),itinerary.getStartTime());
            String sessionHrEnd = TimeUtils.getDateTimeStr(itinerary.getSessionEndDate(),itinerary.getEndTime());

            // getRawOffset returns milliseconds and leaves out daylight saving; dividing by 1000
            // gives seconds, so an offset of 3600000 ms is passed as 3600.
            final int Hrs_In_Ms = TimeZone.getDefault().getRawOffset();
            final String sessionHrSTOnHrs = TimeUtils.convertToTimezone(sessionHrSt, Hrs_In_Ms/1000, false);
            final String sessionHrENDOnHrs = TimeUtils.convertToTimezone(sessionHrEnd, Hrs_In_Ms/1000, false);

            //use replace with stringBuffer rather than new StringBuffer(sessionHrSt.substring(0,8).. as it may already be intialized in static class
            startDate.replace(0, startDate.length(), sessionHrSTOnHrs.substring(0,8));
            startTime.replace(0, startTime.length(), sessionHrSTOnHrs.substring(8,12));
            endDate.replace(0, endDate.length(), sessionHrENDOnHrs.substring(0,8));
            endTime.replace(0, endTime.length(), sessionHrENDOnHrs.substring(8,12));

            sessionName_editText.setText(itinerary.getSessionName());
            sessionDetails_editText.setText(itinerary.getSessionDetails());
            // getTimestampWord is called with 1 for yyyyMMdd date strings and 2 for HHmm time
            // strings throughout this class.
            sessionDate_editText.setText(startDateAppend + " " + TimeUtils.getTimestampWord(startDate.toString(), 1,context));
            sessionStartTime_editText.setText(startTimeAppend + " " + TimeUtils.getTimestampWord(startTime.toString(), 2,context));
            sessionEndDate_editText.setText(endDateAppend + " " + TimeUtils.getTimestampWord(endDate.toString(), 1,context));
            sessionEndTime_editText.setText(endTimeAppend + " " + TimeUtils.getTimestampWord(endTime.toString(), 2,context));

            isEditOrNew = true;
        }
        else
            isEditOrNew = false;

        // The form opens with focus on the name field, so no picker field receives focus at start
        // and pops up its prompt.
        sessionName_editText.requestFocus();
    }

    /**
     * Each instance takes its targets from whichever field and buffer were last passed to setParams
     * when it is created, and writes into the matching field of its current activity.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        //global variables required to pass values back to the editText.
        static EditText date_editText;
        /**
         * These statics are shared by every instance. onCreate of a freshly created fragment reads
         * only the two field references and the two hints from them.
         */
        static StringBuffer date_strBuf;
        static EditText secondaryDate_editText;
        static StringBuffer secondaryDate_strBuf;
        static Context context;
        static String hintText;
        static String hintTextSecondary;

        //set the above variables before Picker is shown
        public static void setParams(EditText dateEdittext, StringBuffer dateStrbuf, String hintTxt, EditText secDateEdittext, StringBuffer secDateStrbuf, String hintTxtSec,  Context contextApp){
            date_editText = dateEdittext;
            date_strBuf = dateStrbuf;
            secondaryDate_editText = secDateEdittext;
            secondaryDate_strBuf = secDateStrbuf;
            hintText = hintTxt;
            hintTextSecondary = hintTxtSec;
            context = contextApp;
        }

        /**
         * View ids, not views, are kept per instance so that after the activity is recreated the
         * picker resolves fields and buffers in the new layout. View.NO_ID marks that there is no
         * secondary target.
         */
        int dateViewId = View.NO_ID;
        int secondaryDateViewId = View.NO_ID;
        String hint;
        String hintSecondary;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A first creation copies the targets from the statics, so date_editText must be set
            // then; a recreated fragment restores from its bundle and ignores the statics.
            if (savedInstanceState == null) {
                dateViewId = date_editText.getId();
                secondaryDateViewId = (secondaryDate_editText != null) ? secondaryDate_editText.getId() : View.NO_ID;
                hint = hintText;
                hintSecondary = hintTextSecondary;
            } else {
                dateViewId = savedInstanceState.getInt("dateViewId", View.NO_ID);
                secondaryDateViewId = savedInstanceState.getInt("secondaryDateViewId", View.NO_ID);
                hint = savedInstanceState.getString("hint");
                hintSecondary = savedInstanceState.getString("hintSecondary");
            }
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Saving the ids and hints lets a picker that is open across a configuration change
            // still write into the correct fields afterwards.
            outState.putInt("dateViewId", dateViewId);
            outState.putInt("secondaryDateViewId", secondaryDateViewId);
            outState.putString("hint", hint);
            outState.putString("hintSecondary", hintSecondary);
        }
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            super.onCreateDialog(savedInstanceState);
            // Use the current date as the default date in the picker
            final Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            // Create a new instance of DatePickerDialog and return it
            this.setCancelable(true);
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), R.style.Theme_Dialog, this, year, month, day);
            return dialog;
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Targets are looked up through the current host activity by saved id, so the result
            // lands in the live views and buffers even after recreation.
            ItineraryEditActivity host = (ItineraryEditActivity) getActivity();
            EditText dateEditText = (EditText) host.findViewById(dateViewId);
            StringBuffer dateStrBuf = host.bufferForField(dateViewId);
            EditText secondaryDateEditText = (secondaryDateViewId != View.NO_ID) ? (EditText) host.findViewById(secondaryDateViewId) : null;
            StringBuffer secondaryDateStrBuf = (secondaryDateViewId != View.NO_ID) ? host.bufferForField(secondaryDateViewId) : null;
            String dateStr = "";
            String yearStr = Integer.toString(year);
            // Builds a yyyyMMdd string: the month comes in zero-based, so it is raised by one, and
            // month and day get a leading zero when below 10. For example, month 2 and day 5 give
            // the suffix "0305".
            dateStr = (dateStr + yearStr + ((month + 1 < 10)?"0":"") + (month + 1) + ((day < 10)?"0":"")+day);
            dateStrBuf.replace(0,dateStrBuf.length(),dateStr);
            // With a secondary target, the same date goes into both buffers and both fields, each
            // field keeping its own label.
            if (secondaryDateStrBuf != null)
                secondaryDateStrBuf.replace(0,secondaryDateStrBuf.length(),dateStr);

            String dbTime = TimeUtils.getTimestampWord(dateStr, 1, host);
            dateEditText.setText(hint +" " +dbTime);
            if(secondaryDateEditText != null)
                secondaryDateEditText.setText(hintSecondary +" " +dbTime);
        }
    }

    /**
     * Mirrors the date picker for a single time field: the target comes from setParams on first
     * creation and from the saved bundle after recreation, and the result is written as HHmm.
     */
    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
        //global variables required to pass values back to the editText.
        static EditText time_editText;
        static StringBuffer time_strBuf;
        static Context context;
        static String hintText;

        //set the above variables before Picker is shown
        public static void setParams(EditText editText, StringBuffer strBuf, String hintTxt, Context contextApp){
            time_editText = editText;
            time_strBuf = strBuf;
            hintText = hintTxt;
            context = contextApp;
        }

        /**
         * Holds the target field's id, which bufferForField also uses to choose the start or end
         * time buffer.
         */
        int timeViewId = View.NO_ID;
        String hint;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState == null) {
                timeViewId = time_editText.getId();
                hint = hintText;
            } else {
                timeViewId = savedInstanceState.getInt("timeViewId", View.NO_ID);
                hint = savedInstanceState.getString("hint");
            }
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putInt("timeViewId", timeViewId);
            outState.putString("hint", hint);
        }
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            super.onCreateDialog(savedInstanceState);
            // Default time in the picker is current time
            final Calendar calendar = Calendar.getInstance();
            int hh_24 = calendar.get(Calendar.HOUR_OF_DAY);
            int mm = calendar.get(Calendar.MINUTE);
            // Create a new instance of TimePickerDialog and return it
            this.setCancelable(true);
            // The final true puts the picker in 24-hour mode, so hour arrives as 0 to 23, matching
            // the HHmm format.
            TimePickerDialog dialog = new TimePickerDialog(getActivity(), R.style.Theme_Dialog, this, hh_24, mm,true);
            return dialog;
        }

        public void onTimeSet(TimePicker view, int hour, int minute) {
            String timeStr = "";
            // Pads hour and minute to two digits each; hour 9 and minute 5 give "0905", which
            // later parses to 905 for the order check.
            timeStr = timeStr + ((hour < 10)?"0":"") + hour + ((minute < 10)?"0":"") + minute;
            ItineraryEditActivity host = (ItineraryEditActivity) getActivity();
            StringBuffer timeStrBuf = host.bufferForField(timeViewId);
            // The buffer is changed in place, so the activity sees the new time without any return
            // value.
            timeStrBuf.replace(0,timeStrBuf.length(),timeStr);

            String dbTime = TimeUtils.getTimestampWord(timeStr, 2, host);
            ((EditText) host.findViewById(timeViewId)).setText(hint +" " +dbTime);
        }
    }
}
