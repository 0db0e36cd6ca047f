/*
 * Builds an invitation text from a string resource, putting the event's name in place of
 * "event_name" when the eventId extra names a known event, and shows it in an editable field. The
 * share button sends the field's current text through a chooser. Binding also resets the stored
 * invite-others flag to false and clears the stored invite event id.
 */
package velvinia.cityConn.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import velvinia.cityConn.Beans.Event;
import velvinia.cityConn.DAO.EventsDAO;
import velvinia.cityConn.R;
import velvinia.cityConn.Utils.HelperUtils;
import velvinia.cityConn.Utils.StringUtils;

public class InviteOthersActivity extends BaseActivity {
	
	Context context;
	
	public InviteOthersActivity() {
		super(31);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_others);
		
		context														= this;
		
		bindViews();
		isCustomLook();
	}
	
	@Override
	public void bindViews() {
		super.bindViews();
		
		String eventId												= getIntent().getStringExtra("eventId");
		String message												= context.getString(R.string.inviteothers_shareMessage);
		
		Button shareButton											= findViewById(R.id.inviteothers_shareButton);
		final EditText shareMsg_editText							= findViewById(R.id.inviteothers_message);
		
		// Without a valid eventId the edit text is not filled from the resource.
		if(StringUtils.isValid(eventId)) {
			Event event												= (new EventsDAO(context)).getEvent(eventId);
			if(event!=null&&StringUtils.isValid(event.getName())) {
				// Every literal "event_name" in the resource text is replaced; an event with no
				// valid name leaves the text unchanged.
				message												= message.replace("event_name", event.getName());
			}
			
			shareMsg_editText.setText(message);
		}
		
		shareButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent sendIntent 									= new Intent();
			    sendIntent.setAction(Intent.ACTION_SEND);
			    sendIntent.setType("text/plain");
			    // The text is read at click time, so any edits the user made are sent.
			    sendIntent.putExtra(Intent.EXTRA_TEXT, shareMsg_editText.getText().toString());
			    // A null title gives the chooser its default heading.
			    startActivity(Intent.createChooser(sendIntent, null));
			}
		});
		
		// Invite others flag
        HelperUtils.setSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_InviteOthers_Flag", Boolean.toString(false), context);
        // Event Id for invite others
        HelperUtils.setSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_InviteOthers_EventId", null, context);
	}
	
	@Override
	public void isCustomLook() {
		// Check if the look is to be customised
		super.isCustomLook();
		if(isCustomLook) {
			updateLook();
		}
	}
	
	@Override
	public void updateLook() {
		super.updateLook();
	}
}
