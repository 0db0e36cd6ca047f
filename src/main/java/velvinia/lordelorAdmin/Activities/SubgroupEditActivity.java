package velvinia.lordelorAdmin.Activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blikoon.qrcodescanner.QrCodeActivity;

import velvinia.lordelorAdmin.Adapters.SubgroupUserListAdapter;
import velvinia.lordelorAdmin.R;
import velvinia.lordelorAdmin.Receivers.InternetConnectionReceiver;
import velvinia.lordelorAdmin.lib.Beans.SubgroupUser;
import velvinia.lordelorAdmin.lib.Beans.User;
import velvinia.lordelorAdmin.lib.DAO.UserDAO;
import velvinia.lordelorAdmin.lib.Services.SubgroupService;
import velvinia.lordelorAdmin.lib.Services.UserService;
import velvinia.lordelorAdmin.lib.Utils.HelperUtils;
import velvinia.lordelorAdmin.lib.Utils.StringUtils;
import velvinia.lordelorAdmin.lib.Utils.Urls;
import velvinia.lordelorAdmin.lib.Utils.Constants;

import java.util.ArrayList;

/**
 * Reuses the admin_subgroups layout. The New button and the spinner are hidden, addToSubgroup
 * becomes "Add To Subgroup", and deleteSubgroup becomes "Scan QR". Every user of the current event
 * is listed as a selectable row.
 */
public class SubgroupEditActivity extends BaseActivity
{
    /**
     * The extra key under which QrCodeActivity returns the scanned text. Lookup is by exact
     * string, so it must stay exactly as written, spelling included.
     */
    private static final String QRCODE_RESULTKEY = "com.blikoon.qrcodescanner.got_qr_scan_relult";
    /**
     * Request code for the scanner. onActivityResult uses it to tell scan results apart from other
     * results.
     */
    private static final int REQUEST_CODE_QR_SCAN = 101;

    Context context;

    Button addUsersToSubgroup_button, qrScan_button;
    RecyclerView eventUsers_recyclerView;
    BroadcastReceiver eventUsers_broadcastReceiver, usersAddedToSubgroup_broadcastReceiver;
    SubgroupUser selectedSubgroup;
    boolean isQRPermission = false;
    boolean isQRCodeScanned = false;

    public SubgroupEditActivity ( )
    {
        super( 20 );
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
        // Id and name come from the extras set by SubgroupActivity. getStringExtra returns null
        // for a missing extra, so either can be null if this screen is started some other way.
        selectedSubgroup = new SubgroupUser( getIntent().getStringExtra( "selectedSubgroupId" ), getIntent().getStringExtra( "selectedSubgroupName" ), context );

        // set toolbar
        Toolbar toolbar = (Toolbar) findViewById( R.id.appToolbar );
        setSupportActionBar(toolbar);
        toolbar.setLogo( R.drawable.logo );
        toolbar.setTitle( selectedSubgroup.getSubgroupName() );

        // hide original views
        findViewById( R.id.newSubgroup ).setVisibility( View.GONE );
        findViewById( R.id.subgroups ).setVisibility( View.GONE );

        // get the views
        addUsersToSubgroup_button = (Button)findViewById( R.id.addToSubgroup );
        addUsersToSubgroup_button.setText( "Add To Subgroup" );
        addUsersToSubgroup_button.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick ( View view )
            {
                // add to subgroup
                addToSubgroup();
            }
        });
        // The layout's delete button is reused here as the QR scan trigger.
        qrScan_button = (Button)findViewById( R.id.deleteSubgroup );
        qrScan_button.setText( "Scan QR" );
        qrScan_button.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick ( View view )
            {
                // open the qr scanner
                Intent i = new Intent( context, QrCodeActivity.class );
                // The result arrives in onActivityResult under REQUEST_CODE_QR_SCAN.
                startActivityForResult( i, REQUEST_CODE_QR_SCAN );
            }
        });

        // get permissions
        isQRPermission = getPermission( new String[] { Manifest.permission.CAMERA }, 4, new boolean[] { true }, context )[0];

        eventUsers_recyclerView = (RecyclerView)findViewById( R.id.subgroups_recyclerView );

        // create linear layout manager for the rows
        LinearLayoutManager layoutManager = new LinearLayoutManager( context );
        layoutManager.setOrientation( LinearLayoutManager.VERTICAL );

        // set the layout manager
        eventUsers_recyclerView.setLayoutManager( layoutManager );

        // show the event users
        showUsers();

        // call for users
        Intent userService = new Intent( context, UserService.class );

        // add broadcast receiver extras'
        userService.putExtra( "internetConnectionReceiver", new InternetConnectionReceiver() );

        // enqueue work
        UserService.enqueueWork( context, UserService.class, Constants.SERVICE_USER, userService );
    }

    /**
     * A new receiver is created on every start and unregistered in onStop, so each registration
     * has a matching unregister.
     */
    @Override
    public void onStart ( )
    {
        // call the super method
        super.onStart();

        // create broadcast receiver for when users were added to the subgroup
        usersAddedToSubgroup_broadcastReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive ( Context context, Intent intent )
            {
                // tell the user it was successful
                HelperUtils.showToastMessage( context, "Users added successfully!", Toast.LENGTH_LONG );

                // show the change in users
                showUsers();
            }
        };

        // register receiver to listen for when users were all addded to subgroup
        LocalBroadcastManager.getInstance(context).registerReceiver( usersAddedToSubgroup_broadcastReceiver, new IntentFilter( SubgroupService.subgroups_intentBroadcastName ) );

        // show the event users once they are received
        eventUsers_broadcastReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive ( Context context, Intent intent )
            {
                showUsers();
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver( eventUsers_broadcastReceiver, new IntentFilter( UserService.users_intentBroadcastName ) );
    }

    @Override
    public void onStop ( )
    {
        // call the super method
        super.onStop();

        // unregister the event receiver
        LocalBroadcastManager.getInstance( context ).unregisterReceiver( eventUsers_broadcastReceiver );
        LocalBroadcastManager.getInstance( context ).unregisterReceiver( usersAddedToSubgroup_broadcastReceiver );
    }

    /**
     * populates all of the users of an event
     */
    public void showUsers ( )
    {
        // get the users
        ArrayList<SubgroupUser> subgroupUsers = new ArrayList<>();

        // get the users
        ArrayList<User> eventUsers = new UserDAO( HelperUtils.getSharedPreferencesString( "LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context ), context ).getUsers();

        // loop and add to subgroup users
        for ( int i = 0; eventUsers != null && i < eventUsers.size(); i++ )
        {
            // add to subgroup
            subgroupUsers.add( new SubgroupUser( eventUsers.get( i ), context ) );
        }

        // event user adapter
        SubgroupUserListAdapter eventUserAdapter = new SubgroupUserListAdapter( subgroupUsers, false, context );

        // set the adapter
        eventUsers_recyclerView.setAdapter( eventUserAdapter );

        // notify the adapter for any changes
        eventUsers_recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Only RESULT_OK is handled. A cancelled scan changes nothing.
     */
    @Override
    public void onActivityResult ( int requestCode, int resultCode, Intent data )
    {
        // force onactivityresult call
        super.onActivityResult( requestCode, resultCode, data );

        // on result of qr scan
        if ( resultCode == AppCompatActivity.RESULT_OK )
        {
            switch ( requestCode )
            {
                // A null intent, or scanned text without a valid secondaryUserId property, is
                // ignored and nothing is submitted.
                case REQUEST_CODE_QR_SCAN:

                    // validation
                    if ( data == null )
                    {
                        // stop
                        return;
                    }

                    // check for qr key
                    String qrScanResult = data.getStringExtra( QRCODE_RESULTKEY );

                    // get the user who was scanned
                    String scannedUserId = Urls.extractPropertyFromURL( "secondaryUserId", qrScanResult );

                    // validation
                    if ( StringUtils.isValid( scannedUserId ) )
                    {
                        // get the selected adapter
                        selectUserForSubgroup( scannedUserId );
                    }
            }
        }
    }

    /**
     * highlights and selects the user with the specific id
     * @param secondaryUserId secondary user id
     */
    public void selectUserForSubgroup ( String secondaryUserId )
    {
        // get the subgroup users
        ArrayList<SubgroupUser> subgroupUsers = ((SubgroupUserListAdapter)eventUsers_recyclerView.getAdapter()).getSubgroupUsers();

        // loop and mark the subgroup user
        for ( int i = 0; subgroupUsers != null && i < subgroupUsers.size(); i++ )
        {
            // check for id
            if ( subgroupUsers.get( i ).getUserId().compareTo( secondaryUserId ) == 0 )
            {
                // set selected and stop loop
                subgroupUsers.get( i ).setIsSelected( true );
                // Only the first row with a matching id is marked. addToSubgroup below runs even
                // if no row matched, and it submits every row currently selected, including rows
                // ticked by hand.
                break;
            }
        }

        // add to subgroup
        addToSubgroup();
    }

    /**
     * adds the selected users to this selected subgroup
     */
    public void addToSubgroup ( )
    {
        // define variables
        String subgroupUserIds = "";

        // get the subgroup users
        ArrayList<SubgroupUser> subgroupUsers = ((SubgroupUserListAdapter)eventUsers_recyclerView.getAdapter()).getSubgroupUsers();

        // loop and get only the selected users
        for ( int i = 0; subgroupUsers != null && i < subgroupUsers.size(); i++ )
        {
            // if its selected
            if ( subgroupUsers.get( i ).isSelected() )
            {
                // check for ;
                subgroupUserIds = ( subgroupUserIds.length() > 0 ) ? ( subgroupUserIds + "; " ) : subgroupUserIds;

                // add secondary user id
                subgroupUserIds = subgroupUserIds + subgroupUsers.get( i ).getUserId();
            }
        }

        // build intent for change subgroup service
        Intent serviceIntent = new Intent( context, velvinia.lordelorAdmin.lib.Services.SubgroupService.class );

        // add subgroup info extras'
        serviceIntent.putExtra( "subgroupId", selectedSubgroup.getSubgroupId() );
        serviceIntent.putExtra( "subgroupName", selectedSubgroup.getSubgroupName() );
        // Selected ids are joined with "; ", so ids a1 and b2 become "a1; b2". With nothing
        // selected, an empty string is sent.
        serviceIntent.putExtra( "subgroupSecondaryUserIds", subgroupUserIds );

        // add broadcast receiver extras'
        serviceIntent.putExtra( "internetConnectionReceiver", new InternetConnectionReceiver() );

        // enqueue work
        velvinia.lordelorAdmin.lib.Services.SubgroupService.enqueueWork( context, velvinia.lordelorAdmin.lib.Services.SubgroupService.class, Constants.SERVICE_SUBGROUP, serviceIntent );
    }

    /**
     * permissions and grantResults are parallel arrays. Only the CAMERA entry updates
     * isQRPermission, and a denial sets it to false.
     */
    @Override
    public void onRequestPermissionsResult ( int requestCode, String permissions[], int[] grantResults )
    {
        // loop through the return
        for ( int i = 0; i < permissions.length; i++ )
        {
            // switch through the return
            switch ( permissions[i] )
            {
                case ( Manifest.permission.CAMERA ):

                    isQRPermission = ( grantResults[i] == PackageManager.PERMISSION_GRANTED ) ? true : false;
                    break;
            }
        }
    }
}
