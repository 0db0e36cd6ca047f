package velvinia.lordelorAdmin.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import velvinia.lordelorAdmin.Adapters.SubgroupUserListAdapter;
import velvinia.lordelorAdmin.R;
import velvinia.lordelorAdmin.Receivers.InternetConnectionReceiver;
import velvinia.lordelorAdmin.Utils.AlertUtils;
import velvinia.lordelorAdmin.lib.Beans.SubgroupUser;
import velvinia.lordelorAdmin.lib.DAO.SubgroupDAO;
import velvinia.lordelorAdmin.lib.Services.SubgroupService;
import velvinia.lordelorAdmin.lib.Utils.HelperUtils;
import velvinia.lordelorAdmin.lib.Utils.Constants;

import java.util.ArrayList;

/**
 * Lists the subgroups of the current event in a spinner. Choosing one shows its users and enables
 * the Edit, Add Users and Delete actions. Spinner position 0 is always the " - " placeholder added
 * in showSubgroups.
 */
public class SubgroupActivity extends BaseActivity
{
    Context context;

    Spinner subgroups_spinner;
    Button addUsers_button, addSubgroup_button, deleteSubgroup_button;
    RecyclerView subgroupUsers_recyclerView;
    BroadcastReceiver subgroupsUpdated_broadcastReceiver;
    String selectedSubgroup;
    AlertUtils alertUtils = null;

    public SubgroupActivity ( )
    {
        super( 19 );
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        // call the super method
        super.onCreate( savedInstanceState );

        // content view
        setContentView( R.layout.admin_subgroups );

        // set the context
        context = this;
        // A null selectedSubgroup means no real subgroup is chosen. The New button passes this
        // value on, and SubgroupNewActivity then opens in create mode instead of rename mode.
        selectedSubgroup = null;

        // set toolbar
        Toolbar toolbar = (Toolbar) findViewById( R.id.appToolbar );
        setSupportActionBar(toolbar);
        toolbar.setLogo( R.drawable.logo );
        toolbar.setTitle( "Subgroups" );

        // get the views
        subgroups_spinner = (Spinner)findViewById( R.id.subgroups );
        addUsers_button = (Button)findViewById( R.id.addToSubgroup );
        addSubgroup_button = (Button)findViewById( R.id.newSubgroup );
        deleteSubgroup_button = (Button)findViewById( R.id.deleteSubgroup );
        subgroupUsers_recyclerView = (RecyclerView)findViewById( R.id.subgroups_recyclerView );

        // create linear layout manager for the rows
        LinearLayoutManager layoutManager = new LinearLayoutManager( context );
        layoutManager.setOrientation( LinearLayoutManager.VERTICAL );

        // set the layout manager
        subgroupUsers_recyclerView.setLayoutManager( layoutManager );

        // set disabled buttons
        deleteSubgroup_button.setAlpha( 0.4f );
        // Delete stays dimmed and disabled until the spinner reports a position above 0. The alpha
        // and enabled state are always changed together so the look matches the behaviour.
        deleteSubgroup_button.setEnabled( false );

        // create spinner item click listener
        subgroups_spinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener()
        {
            // Position 0 is the " - " placeholder, so it resets to the no-selection state and
            // clears selectedSubgroup. Real subgroups start at 1. For example, three subgroups
            // give spinner positions 1 to 3.
            @Override
            public void onItemSelected ( AdapterView<?> parentView, View selectedItem, int subgroupItemPosition, long id )
            {
                // on selected item
                if ( subgroups_spinner != null && subgroupItemPosition > 0 )
                {
                    // get the selected subgroup
                    SubgroupUser selectedSubgroup_subgroupUser = (SubgroupUser)subgroups_spinner.getAdapter().getItem( subgroupItemPosition );

                    // load users
                    showUsers( selectedSubgroup_subgroupUser.getSubgroupId() );

                    // set the selected subgroup
                    selectedSubgroup = selectedSubgroup_subgroupUser.getSubgroupId();

                    // change text on buttons
                    addSubgroup_button.setText( "Edit" );
                    deleteSubgroup_button.setAlpha( 1f );
                    deleteSubgroup_button.setEnabled( true );
                    addUsers_button.setAlpha( 1f );
                    addUsers_button.setEnabled( true );
                }
                else
                {
                    // selected subgroup
                    selectedSubgroup = null;

                    // change buttons
                    addSubgroup_button.setText( "New" );
                    deleteSubgroup_button.setAlpha( 0.4f );
                    deleteSubgroup_button.setEnabled( false );
                    addUsers_button.setAlpha( 0.4f );
                    addUsers_button.setEnabled( false );
                }
            }

            @Override
            public void onNothingSelected ( AdapterView<?> parent )
            {
            }
        });


        // add on users button click listener
        addUsers_button.setOnClickListener( new View.OnClickListener()
        {
            // The id is looked up again by the spinner item's name through SubgroupDAO for the
            // current event. The edit screen opens only when that id is non-null and non-empty,
            // and it receives both id and name as extras.
            @Override
            public void onClick ( View view )
            {
                // get the selected subgroup
                String selectedSubgroupName = ((SubgroupUser)subgroups_spinner.getSelectedItem()).getSubgroupName();
                // The current event id is read from the "LordeLorAdmin_CurrentEvent" shared
                // preference, and it limits every SubgroupDAO lookup in this screen to that event.
                String selectedSubgroupId = new SubgroupDAO( HelperUtils.getSharedPreferencesString( "LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context ), context ).getSubgroup( selectedSubgroupName ).getSubgroupId();

                // validation
                if ( selectedSubgroupId != null && selectedSubgroupId.length() > 0 )
                {
                    // create the intent
                    Intent openSubgroupDetailsEdit = new Intent( context, SubgroupEditActivity.class );

                    // add selected subgroup id
                    openSubgroupDetailsEdit.putExtra( "selectedSubgroupId", selectedSubgroupId );

                    // add selected subgroup name
                    openSubgroupDetailsEdit.putExtra( "selectedSubgroupName", selectedSubgroupName );

                    // create change subgroup activity
                    startActivity( openSubgroupDetailsEdit );
                }
            }
        });


        // add on new subgroup click listener
        addSubgroup_button.setOnClickListener( new View.OnClickListener()
        {
            // selectedSubgroup may be null here. SubgroupNewActivity pre-fills the name only for a
            // non-empty id that it finds locally.
            @Override
            public void onClick ( View view )
            {
                // create the intent
                Intent openSubgroupDetails = new Intent( context, SubgroupNewActivity.class );

                // add selected subgroup
                openSubgroupDetails.putExtra( "selectedSubgroup", selectedSubgroup );

                // create change subgroup activity
                startActivity( openSubgroupDetails );
            }
        });


        // add on delete subgroup click listener
        deleteSubgroup_button.setOnClickListener( new View.OnClickListener()
        {
            // Deletion runs only after the user confirms. The service job receives just the
            // subgroupId extra, with no name.
            @Override
            public void onClick ( View view )
            {
                // create alert
                alertUtils = new AlertUtils( context );
                // The dialog helper is kept in a field so onStop can dismiss a dialog that is
                // still open.
                alertUtils.getAlertDialog( "Delete Subgroup", "Are you sure you want to delete this subgroup?", "Yes", "No", true, new View.OnClickListener()
                {
                    @Override
                    public void onClick ( View v )
                    {
                        // submit post
                        Intent serviceIntent = new Intent( context, SubgroupService.class );

                        // add subgroup info extras'
                        serviceIntent.putExtra( "subgroupId", selectedSubgroup );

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


        // request the subgroups
        Intent subgroupService = new Intent( context, SubgroupService.class );

        // add broadcast receiver extras'
        subgroupService.putExtra( "internetConnectionReceiver", new InternetConnectionReceiver() );

        // enqueue work
        SubgroupService.enqueueWork( context,  SubgroupService.class, Constants.SERVICE_SUBGROUP, subgroupService );
    }

    @Override
    public void onStart ( )
    {
        // call the super method
        super.onStart();

        // show the subgroups, and again whenever they are updated
        showSubgroups();
        subgroupsUpdated_broadcastReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive ( Context context, Intent intent )
            {
                showSubgroups();
            }
        };
        LocalBroadcastManager.getInstance( context ).registerReceiver( subgroupsUpdated_broadcastReceiver, new IntentFilter( SubgroupService.subgroups_intentBroadcastName ) );
    }

    /**
     * Dismisses any confirmation dialog still showing, so it does not stay attached once the
     * screen is no longer visible.
     */
    @Override
    public void onStop ( )
    {
        // call the super method
        super.onStop();

        // unregister the event receiver
        LocalBroadcastManager.getInstance( context ).unregisterReceiver( subgroupsUpdated_broadcastReceiver );

        // dismiss alert
        if ( alertUtils != null )
        {
            alertUtils.dismissAlertDialog();
        }
    }

    /**
     * shows the subgroup user names
     * @param subgroupId specific id of the subgroup
     */
    public void showUsers ( String subgroupId )
    {
        // set the adapter
        subgroupUsers_recyclerView.setAdapter( new SubgroupUserListAdapter( new SubgroupDAO( HelperUtils.getSharedPreferencesString( "LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context ), context ).getSubgroupUsers( subgroupId, false ), true, context ) );

        // notify the adapter for any changes
        subgroupUsers_recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * shows the subgroups in the spinner dropdown
     */
    public void showSubgroups ( )
    {
        // set the no subgroup item
        ArrayList<SubgroupUser> subgroupUsers = new SubgroupDAO( HelperUtils.getSharedPreferencesString( "LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context ), context ).getSubgroupUsers( null, true );
        // A null result from the DAO is treated as an empty list so the placeholder can still be
        // inserted. With no subgroups, the spinner then holds only " - ".
        subgroupUsers = ( subgroupUsers == null ) ? new ArrayList<SubgroupUser>() : subgroupUsers;
        // The placeholder has an empty id and the label " - ". It must stay at index 0 because
        // onItemSelected treats position 0 as "nothing chosen".
        subgroupUsers.add( 0, new SubgroupUser( "", " - ", context ) );

        // set the adapter
        subgroups_spinner.setAdapter( new ArrayAdapter<SubgroupUser>( context, R.layout.support_simple_spinner_dropdown_item, subgroupUsers ) );
    }
}
