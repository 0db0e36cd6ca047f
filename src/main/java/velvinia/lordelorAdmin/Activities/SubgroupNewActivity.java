/*
 * Creates a subgroup for the current event, or renames an existing one when the caller passes its
 * id. onCreate shows the create form and wires the submit button to a Yes/No dialog; Yes enqueues
 * SubgroupService work with the subgroup id and the typed name. If an id was passed, onCreate
 * looks up that subgroup's name through SubgroupDAO to prefill the field. onStart registers a
 * local broadcast receiver on SubgroupService's broadcast name that closes the screen; onStop
 * unregisters it and dismisses any open dialog.
 */
package velvinia.lordelorAdmin.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import velvinia.lordelorAdmin.R;
import velvinia.lordelorAdmin.Receivers.InternetConnectionReceiver;
import velvinia.lordelorAdmin.Utils.AlertUtils;
import velvinia.lordelorAdmin.lib.Beans.SubgroupUser;
import velvinia.lordelorAdmin.lib.DAO.SubgroupDAO;
import velvinia.lordelorAdmin.lib.Services.SubgroupService;
import velvinia.lordelorAdmin.lib.Utils.HelperUtils;
import velvinia.lordelorAdmin.lib.Utils.Constants;

import java.util.ArrayList;

public class SubgroupNewActivity extends BaseActivity
{
    Context context;

    Button createNewSubgroup_button;
    EditText newSubgroupName_editText;
    BroadcastReceiver newSubgroup_broadcastReceiver;
    /**
     * Id of the subgroup being renamed, read from the "selectedSubgroup" extra; null or empty
     * means a new subgroup is created. It is assigned after the click listener is set up, but the
     * listener reads it only on click, so it is already set by then.
     */
    String selectedSubgroup;
    /**
     * Stays null until the submit button is first pressed, which is why onStop checks it before
     * dismissing.
     */
    AlertUtils alertUtils = null;

    public SubgroupNewActivity ( )
    {
        super( 21 );
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        // call the super method
        super.onCreate( savedInstanceState );

        // content view
        setContentView( R.layout.admin_subgroup_detail );

        // set the context
        context = this;

        // show the create subgroup layout
        findViewById( R.id.addUsersToSubgroupLayout ).setVisibility( View.GONE );
        // This layout holds both an add-users section and a create section, so only the create
        // section is shown here.
        findViewById( R.id.createSubgroupLayout ).setVisibility( View.VISIBLE );

        // get the views
        newSubgroupName_editText = (EditText)findViewById( R.id.newSubgroupName );
        createNewSubgroup_button = (Button)findViewById( R.id.submitSubgroup );
        createNewSubgroup_button.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick (View view )
            {

                // create alert
                alertUtils = new AlertUtils( context );
                // Nothing is sent until the user confirms; both the Yes and No handlers close the
                // dialog themselves.
                alertUtils.getAlertDialog( "Create New Subgroup", "Are you sure you want to create this subgroup?", "Yes", "No", true, new View.OnClickListener()
                {
                    @Override
                    public void onClick ( View v )
                    {
                        // submit post
                        Intent serviceIntent = new Intent( context, SubgroupService.class );

                        // add subgroup info extras'
                        serviceIntent.putExtra( "subgroupId", selectedSubgroup );
                        // The name is read when Yes is pressed, so the latest edit is sent; it is
                        // not checked for emptiness here.
                        serviceIntent.putExtra( "subgroupName", newSubgroupName_editText.getText().toString() );

                        // add broadcast receiver extras'
                        serviceIntent.putExtra( "internetConnectionReceiver", new InternetConnectionReceiver() );

                        // enqueue work
                        SubgroupService.enqueueWork( context, SubgroupService.class, Constants.SERVICE_SUBGROUP, serviceIntent );

                        // dismiss alert
                        alertUtils.dismissAlertDialog();
                    }
                }, new View.OnClickListener()
                {
                    @Override
                    public void onClick ( View v )
                    {
                        // dismiss alert
                        alertUtils.dismissAlertDialog();
                    }
                }).show();
            }
        });

        // get the selected subgroup id
        selectedSubgroup = getIntent().getStringExtra( "selectedSubgroup" );

        // validation
        if ( selectedSubgroup != null && selectedSubgroup.length() > 0 )
        {
            // get the name
            ArrayList<SubgroupUser> subgroupUsers = new SubgroupDAO( HelperUtils.getSharedPreferencesString( "LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context ), context ).getSubgroupUsers( null, true );

            // loop and find chosen
            for ( int i = 0; subgroupUsers != null && i < subgroupUsers.size(); i++ )
            {
                // check for subgroup
                if ( subgroupUsers.get( i ).getSubgroupId().compareTo( selectedSubgroup ) == 0 )
                {
                    // set subgroup name and stop loop
                    newSubgroupName_editText.setText( subgroupUsers.get( i ).getSubgroupName() );
                    // Edit mode is shown only when the id matches a stored subgroup; with no match
                    // the field stays empty and the button keeps its layout text, but the id is
                    // still sent on submit.
                    createNewSubgroup_button.setText( "Change" );
                    // Only the first subgroup with a matching id is used.
                    break;
                }
            }
        }
    }

    @Override
    public void onStart ( )
    {
        // call the super method
        super.onStart();

        // close once the subgroup is saved
        newSubgroup_broadcastReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive ( Context context, Intent intent )
            {
                // Fires on any broadcast with this name, whatever result it carries, so the screen
                // closes after the service reports back.
                finish();
            }
        };
        // A new receiver is made on each start and removed in onStop, so it listens only while the
        // screen is visible.
        LocalBroadcastManager.getInstance( context ).registerReceiver( newSubgroup_broadcastReceiver, new IntentFilter( SubgroupService.subgroups_intentBroadcastName ) );
    }

    @Override
    public void onStop ( )
    {
        // call the super method
        super.onStop();

        // unregister the event receiver
        LocalBroadcastManager.getInstance( context ).unregisterReceiver( newSubgroup_broadcastReceiver );

        // dismiss alert
        if ( alertUtils != null )
        {
            // Closes the dialog if the screen stops while it is still open.
            alertUtils.dismissAlertDialog();
        }
    }
}
