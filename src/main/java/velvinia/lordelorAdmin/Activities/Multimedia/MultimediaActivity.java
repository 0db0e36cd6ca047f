/*
 * Shows the multimedia items stored for the current event in a vertical list and lets the user
 * move on to uploading. showMultimedia builds the list from a MultimediaDAO query keyed by the
 * event id held in shared preferences. The list is rebuilt on every resume and on each download,
 * publish or upload broadcast from MultimediaService, and those receivers exist only between
 * onStart and onStop. Read access to external storage is tracked in isMultimediaPermission, which
 * gates whether the upload button opens MultimediaUploadActivity.
 */
package velvinia.lordelorAdmin.Activities.Multimedia;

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

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import velvinia.lordelorAdmin.Activities.BaseActivity;
import velvinia.lordelorAdmin.Adapters.MultimediaListAdapter;
import velvinia.lordelorAdmin.R;
import velvinia.lordelorAdmin.Utils.AlertUtils;
import velvinia.lordelorAdmin.lib.DAO.MultimediaDAO;
import velvinia.lordelorAdmin.lib.Services.MultimediaService;
import velvinia.lordelorAdmin.lib.Utils.HelperUtils;

public class MultimediaActivity extends BaseActivity {

    Context context = null;
    Button upload_button = null, camera_button = null;
    RecyclerView multimedia_recyclerView = null;
    BroadcastReceiver multimediaDownload_broadcastReceiver = null, multimediaPublish_broadcastReceiver = null, multimediaUpload_broadcastReceiver = null;
    /**
     * True once read access to external storage is known to be granted; set from getPermission
     * return values and refreshed again by the permission callback.
     */
    boolean isMultimediaPermission = false;

    AlertUtils alertUtils = null;
    /**
     * Replaced on each showMultimedia call, so onStop can only reach the adapter built most
     * recently.
     */
    MultimediaListAdapter adapter = null;

    public MultimediaActivity() {
        super(15);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admin_multimedia);
        context = this;

        Toolbar appToolbar = findViewById(R.id.appToolbar);
        setSupportActionBar(appToolbar);
        appToolbar.setLogo(R.drawable.logo);
        appToolbar.setTitle(R.string.app_name);

        multimedia_recyclerView = findViewById(R.id.multimedia_recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        multimedia_recyclerView.setLayoutManager(linearLayoutManager);

        upload_button = findViewById(R.id.uploadButton);
        upload_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, MultimediaUploadActivity.class);
                // Without the permission, the click asks again and stores the first element of the
                // returned array; the user must press the button a second time to reach the upload
                // screen.
                if(isMultimediaPermission) {
                    i.putExtra("isUploadOrCamera", true);
                    startActivity(i);
                } else
                    isMultimediaPermission = getPermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            3, new boolean[]{true}, context)[0];
            }
        });

        camera_button = findViewById(R.id.cameraButton);
        camera_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelperUtils.showToastMessage(context, "Sorry! This feature is not currently available!", Toast.LENGTH_SHORT);
            }
        });

        // The intro dialog is shown on every onCreate, including when the activity is recreated,
        // and its Ok button only dismisses it.
        alertUtils = new AlertUtils(context);
        alertUtils.getAlertDialog("Post Photos", "Upload photos to share with all your guests and make this moment memorable!",
                "Ok", null, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertUtils.dismissAlertDialog();
            }
        }, null).show();

        // The permission is checked up front so the flag is usually settled before the first
        // upload click; request code 3 matches the one the upload button uses.
        isMultimediaPermission = BaseActivity.getPermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                3, new boolean[]{true}, context)[0];
    }

    @Override
    public void onStart() {
        super.onStart();
        // New receiver objects are made on each start, and onStop unregisters these same
        // instances, so the fields must not be reassigned between the two calls.
        multimediaDownload_broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showMultimedia();
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(multimediaDownload_broadcastReceiver, new IntentFilter(MultimediaService.multimediaDownloaded_intentBroadcastName));
        multimediaPublish_broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showMultimedia();
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(multimediaPublish_broadcastReceiver, new IntentFilter(MultimediaService.multimediaPublished_intentBroadcastName));
        multimediaUpload_broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showMultimedia();
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(multimediaUpload_broadcastReceiver, new IntentFilter(MultimediaService.multimediaUploaded_intentBroadcastName));
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(multimediaDownload_broadcastReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(multimediaPublish_broadcastReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(multimediaUpload_broadcastReceiver);
        // Closes any dialog opened by this screen or by the adapter while the activity is not
        // visible.
        if(alertUtils != null)
            alertUtils.dismissAlertDialog();
        if(adapter != null)
            adapter.dismissAlert();
    }

    @Override
    public void onResume() {
        super.onResume();
        showMultimedia();
    }

    public void showMultimedia() {
        // Reads the current event id from the LordeLorAdmin_PREF_DATA_PERM preferences, fetches
        // that event's multimedia by calling getMultimedia with null, and sets a fresh adapter
        // rather than updating the old one.
        adapter = new MultimediaListAdapter(context, new MultimediaDAO(HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context), context).getMultimedia(null));
        multimedia_recyclerView.setAdapter(adapter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // permissions and grantResults are parallel arrays, so index i pairs a name with its
        // result; only the storage entry changes the flag, and any other permission is ignored.
        for(int i = 0; i < permissions.length; i++) {
            switch (permissions[i]) {
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                    isMultimediaPermission = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                    break;
            }
        }
    }
}
