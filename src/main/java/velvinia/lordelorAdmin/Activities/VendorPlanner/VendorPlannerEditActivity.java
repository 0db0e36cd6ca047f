/*
 * Form for adding a vendor to the current event. The user picks an itinerary session and a vendor
 * category from spinners and picks a phone contact from the address book, which fills in the name
 * and phone. After a confirmation dialog, the values go to VendorPlannerService as a queued job.
 * Both spinners are filled once in onCreate with a placeholder at index 0, and isValidInputs
 * rejects either placeholder as well as an empty name or phone. The screen finishes when the
 * service's vendor-saved local broadcast arrives; that receiver is registered in onStart and
 * unregistered in onStop.
 */
package velvinia.lordelorAdmin.Activities.VendorPlanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import velvinia.lordelorAdmin.Activities.BaseActivity;
import velvinia.lordelorAdmin.R;
import velvinia.lordelorAdmin.Receivers.InternetConnectionReceiver;
import velvinia.lordelorAdmin.Utils.AlertUtils;
import velvinia.lordelorAdmin.lib.Beans.Contact;
import velvinia.lordelorAdmin.lib.Beans.Itinerary;
import velvinia.lordelorAdmin.lib.Beans.VendorPlanner;
import velvinia.lordelorAdmin.lib.DAO.ContactsDAO;
import velvinia.lordelorAdmin.lib.DAO.ItineraryDAO;
import velvinia.lordelorAdmin.lib.DAO.VendorPlannerDAO;
import velvinia.lordelorAdmin.lib.Services.VendorPlannerService;
import velvinia.lordelorAdmin.lib.Utils.HelperUtils;
import velvinia.lordelorAdmin.lib.Utils.StringUtils;
import velvinia.lordelorAdmin.lib.Utils.Constants;

import java.util.ArrayList;

public class VendorPlannerEditActivity extends BaseActivity {

    Spinner itinerarySession_spinner;
    Spinner vendorPlannerCategory_spinner;
    TextView vendorPlannerName_textView;
    TextView vendorPlannerPhone_textView;
    Button addressBook_button;
    Button save_button;
    Context context;
    /**
     * Filled in onActivityResult from the picked contact URI. Only the first entry is ever shown
     * or saved.
     */
    ArrayList<Contact> contacts = null;
    BroadcastReceiver vendorPlannerSaved_broadcastReceiver;
    /**
     * Holds the most recently built dialog, whether the confirmation or the validation alert, so
     * that the button handlers and onStop dismiss that one.
     */
    AlertUtils alertUtils = null;
    final int REQUESTCODE_CONTACT = 100;

    public VendorPlannerEditActivity() {
        super(31);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = VendorPlannerEditActivity.this;
        setContentView(R.layout.admin_vendorplanner_edit);
        Toolbar toolbar = findViewById(R.id.appToolbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.logo);
        toolbar.setTitle(R.string.app_name);

        itinerarySession_spinner = findViewById(R.id.itinerarySessionId);
        vendorPlannerCategory_spinner = findViewById(R.id.vendorPlannerCategoryId);
        vendorPlannerName_textView = findViewById(R.id.vendorPlannerName);
        vendorPlannerPhone_textView = findViewById(R.id.vendorPlannerPhone);
        save_button = findViewById(R.id.saveButton);
        addressBook_button = findViewById(R.id.addressBookButton);

        // Both spinners get a placeholder at index 0, so getSelectedItem is never empty later on.
        // The casts in isValidInputs and the save handler depend on that.
        populateItinerarySessionSpinner();
        populateVendorPlannerCategories();

        addressBook_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the contacts app for a single phone-number entry. The chosen entry comes
                // back as a content URI in onActivityResult.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                startActivityForResult(intent, REQUESTCODE_CONTACT);
            }
        });

        save_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When validation fails, isValidInputs has already shown its own alert, so nothing
                // more happens here.
                if (isValidInputs()) {
                    alertUtils = new AlertUtils(context);
                    alertUtils.getAlertDialog("Save Vendor","Are you sure you want to save vendor details?","Yes","No", true, new View.OnClickListener() {
                        public void onClick(View view) {
                            // The extras carry the form values as strings. The session id is
                            // converted with Integer.toString, so session 7 is sent as "7". The
                            // event id is read from preferences at the moment the user confirms.
                            Intent intent = new Intent(context, VendorPlannerService.class);
                            intent.putExtra("vendorName",vendorPlannerName_textView.getText().toString());
                            intent.putExtra("vendorPhone",vendorPlannerPhone_textView.getText().toString());
                            intent.putExtra("categoryId",((VendorPlanner)vendorPlannerCategory_spinner.getSelectedItem()).getCategoryId());
                            intent.putExtra("itinerarySessionId",Integer.toString(((Itinerary)itinerarySession_spinner.getSelectedItem()).getSessionId()));
                            intent.putExtra("eventId", HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent",context));
                            intent.putExtra("internetConnectionReceiver", new InternetConnectionReceiver());
                            // The screen does not close here; it stays open until the service
                            // sends the vendor-saved broadcast, which the receiver from onStart
                            // turns into finish().
                            VendorPlannerService.enqueueWork(context, VendorPlannerService.class, Constants.SERVICE_VENDORPLANNER, intent);
                            alertUtils.dismissAlertDialog();
                        }
                    }, new View.OnClickListener() {
                        public void onClick(View view) {
                            alertUtils.dismissAlertDialog();
                        }
                    }).show();
                }
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        vendorPlannerSaved_broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Closes the form once the service reports the save. This only happens while the
                // activity is started, because the receiver lives from onStart to onStop.
                finish();
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(vendorPlannerSaved_broadcastReceiver, new IntentFilter(VendorPlannerService.vendorPlannerSaved_intentBroadcastName));
    }
    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(vendorPlannerSaved_broadcastReceiver);
        // Dismisses any dialog that is still open so it is not left showing over a stopped
        // activity.
        if (alertUtils != null)
            alertUtils.dismissAlertDialog();
    }

    /**
     * Flattens the nested session lists the same way the listing screen does, skipping null lists.
     * It then puts a placeholder Itinerary with session id -1 first, which isValidInputs treats as
     * "no session chosen" because the id is below zero. ArrayAdapter shows each item by its
     * toString.
     */
    private void populateItinerarySessionSpinner() {
        ArrayList<Itinerary> itineraries = new ArrayList<>();
        String eventId = HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context);
        ItineraryDAO itineraryDAO = new ItineraryDAO(eventId, context);
        ArrayList<ArrayList<Itinerary>> itineraryList = itineraryDAO.getSessionsInItinerary();
        for (int i = 0; itineraryList != null && i < itineraryList.size(); i++) {
            for (int j = 0; itineraryList.get(i) != null && j < itineraryList.get(i).size(); j++) {
                itineraries.add(itineraryList.get(i).get(j));
            }
        }
        itineraries.add(0, (new Itinerary(-1, "Choose Occasion")));
        ArrayAdapter<Itinerary> adapter = new ArrayAdapter<Itinerary>(context, R.layout.support_simple_spinner_dropdown_item, itineraries);
        itinerarySession_spinner.setAdapter(adapter);
    }

    private void populateVendorPlannerCategories() {
        String eventId = HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context);
        VendorPlannerDAO vendorPlannerDAO = new VendorPlannerDAO(eventId, context);
        ArrayList<VendorPlanner> vendorCategories = vendorPlannerDAO.getCategories();
        // The DAO may return null, so an empty list is used instead, which means the placeholder
        // is still added and the spinner is never empty.
        if (vendorCategories == null)
            vendorCategories = new ArrayList<>();
        // Placeholder category with every field null except the label. isValidInputs rejects it
        // when its category id fails StringUtils.isValid.
        vendorCategories.add(0, (new VendorPlanner(null, null, null, null, null, "Choose Vendor Category")));
        ArrayAdapter<VendorPlanner> adapter = new ArrayAdapter<VendorPlanner>(context, R.layout.support_simple_spinner_dropdown_item, vendorCategories);
        vendorPlannerCategory_spinner.setAdapter(adapter);
    }

    /**
     * Copies the first picked contact into the name and phone fields and makes them visible. If
     * contacts is null or empty, the fields are left unchanged.
     */
    private  void showContactDetails(){
        if (contacts != null && contacts.size()>0){
            vendorPlannerName_textView.setText(contacts.get(0).getUserName());
            vendorPlannerPhone_textView.setText(contacts.get(0).getPhoneNumber());
            vendorPlannerName_textView.setVisibility(View.VISIBLE);
            vendorPlannerPhone_textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Works out overall validity in a single condition, then picks the message to show. Each later
     * check overwrites the title and message of an earlier one, so a session error outranks a
     * category error, and a category error outranks a contact error. For example, with no contact
     * and the session placeholder still selected, the alert reads "Invalid Itinerary Session". The
     * alert has only an Ok button.
     */
    private boolean isValidInputs(){
        boolean valid = true;
        if(!StringUtils.isValid(vendorPlannerName_textView.getText().toString())||!StringUtils.isValid(vendorPlannerPhone_textView.getText().toString())||
            !StringUtils.isValid(((VendorPlanner)vendorPlannerCategory_spinner.getSelectedItem()).getCategoryId())||((Itinerary)itinerarySession_spinner.getSelectedItem()).getSessionId()<0){
            valid = false;
        }
        if(!valid){
            String alertBoxTitle = "";
            String alertBoxMsg = "";
            if(!(StringUtils.isValid(vendorPlannerName_textView.getText().toString())&&StringUtils.isValid(vendorPlannerPhone_textView.getText().toString()))) {
                alertBoxTitle = "Invalid Vendor Contact";
                alertBoxMsg = "Please select a vendor before saving";
            }
            if(!StringUtils.isValid(((VendorPlanner)vendorPlannerCategory_spinner.getSelectedItem()).getCategoryId())){
                alertBoxTitle = "Invalid Vendor Category";
                alertBoxMsg = "Please select a category of the vendor";
            }
            if(((Itinerary)itinerarySession_spinner.getSelectedItem()).getSessionId()<0){
                alertBoxTitle = "Invalid Itinerary Session";
                alertBoxMsg = "Please select an occasion for the event";
            }
            alertUtils = new AlertUtils(context);
            // A null negative label and a null second listener give a dialog with a single button.
            // The false argument differs from the confirmation dialog's true.
            alertUtils.getAlertDialog(alertBoxTitle,alertBoxMsg,"Ok",null, false, new View.OnClickListener() {
                public void onClick(View p1) {
                    alertUtils.dismissAlertDialog();
                }
            }, null).show();
        }
        return valid;


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // A null Intent, such as when the picker is cancelled, gives a null URI, so contacts keeps
        // the earlier pick.
        Uri contactUri = data != null? data.getData():null;
        if (contactUri != null) {
            // The URI is resolved by ContactsDAO, which is built with the current event id, into a
            // list of contacts whose first entry fills the form.
            ContactsDAO ContactsDAO = new ContactsDAO(HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent",context), context);
            contacts = ContactsDAO.getContactsFromPhone(contactUri);
        }
        // Runs whether or not a new contact arrived, so a cancelled pick simply shows the earlier
        // contact again, if there is one.
        showContactDetails();
    }
}
