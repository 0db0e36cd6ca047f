/*
 * Shows the current event's multimedia as a vertical list and keeps it in step with new downloads
 * and the fullscreen viewer. onCreate fills a MultimediaAdapter from the MultimediaDAO for the id
 * stored under LordeLor_CurrentEvent. onResume may first offer to switch events, then
 * onResume_impl picks a scroll position and calls showMultimedia, which reloads the list. A local
 * broadcast receiver, registered in onStart and unregistered in onStop, repeats that reload when
 * MultimediaService announces new multimedia.
 */
package velvinia.cityConn.Activities.Multimedia;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import velvinia.cityConn.Activities.BaseActivity;
import velvinia.cityConn.Adapters.MultimediaAdapter;
import velvinia.cityConn.Beans.Multimedia;
import velvinia.cityConn.DAO.EventsDAO;
import velvinia.cityConn.DAO.MultimediaDAO;
import velvinia.cityConn.R;
import velvinia.cityConn.Services.MultimediaService;
import velvinia.cityConn.Utils.HelperUtils;
import velvinia.cityConn.Utils.NotificationUtils;

import java.util.ArrayList;

public class MultimediaActivity extends BaseActivity {

    Context context;

    //components
    RecyclerView multimedia_recyclerView;

    //booleans
    boolean isExternalWritePermission;

    /**
     * Stays null until onCreate builds it, which is why onStop checks it before use.
     */
    MultimediaAdapter adapter = null;

    //Integers
    int scrollToMultimediaPosition = 0;

    //broadcast receivers
    BroadcastReceiver multimediaDownloaded_broadcastReceiver;

    public MultimediaActivity() {
        super(5);
    }

    public void bindViews() {
        super.bindViews();
        // Multimedia init
        multimedia_recyclerView = findViewById(R.id.multimedia_recyclerView);
        // Relies on the context field, which onCreate assigns just before calling bindViews.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        multimedia_recyclerView.setLayoutManager(linearLayoutManager);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.multimedia_view);
        this.bindViews();


        // check permission then show multimedia
        isExternalWritePermission = getPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1, new boolean[]{true}, context)[0];

        // Runs before the adapter is constructed, which receives the isCustomLook field as it
        // stands after this call.
        this.isCustomLook();
        adapter = new MultimediaAdapter(new MultimediaDAO(
                HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM","LordeLor_CurrentEvent",context)
                , context).getMultimedia(null), isCustomLook, resources, context);
        multimedia_recyclerView.setAdapter(adapter);


    }

    @Override
    public void onResume() {
        super.onResume();

        String currentEventId = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM","LordeLor_CurrentEvent",context);
        boolean isNewMultimedia = getIntent().getBooleanExtra("isNewMultimedia",false);
        if(isNewMultimedia) {
            String newEventId = getIntent().getStringExtra("newEventId");
            // Only a newEventId that is present and differs from the stored event leads to
            // switchEvent; compareTo returning 0 means the same id, which goes straight to
            // onResume_impl.
            if(newEventId != null && newEventId.compareTo(currentEventId) != 0)
            {
                String msg = "New Multimedia from "+new EventsDAO(context).getEvent(newEventId).getName()+". Switch events?";
                switchEvent(msg,currentEventId,newEventId);
            } else{
                onResume_impl();
            }
        }
        else{
            onResume_impl();
        }


    }

    @Override
    public void onResume_impl() {

        int i = getIntent().getIntExtra("scrollToMultimediaPosition",0);
        // An extra of 0 counts as absent, so the position falls back to the preference the
        // fullscreen viewer writes: extra 0 with stored "4" gives 4, extra 7 gives 7. The stored
        // text must parse as an int, or parseInt throws NumberFormatException.
        setScrollToMultimediaPosition((i==0) ? Integer.parseInt(HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM","LordeLor_MultimediaScrollToPosition",context)) : i);

        this.showMultimedia();

        // Clearing both sources after use keeps later resumes from jumping to the same item again.
        getIntent().removeExtra("scrollToMultimediaPosition");
        HelperUtils.setSharedPreferencesString("LordeLor_PREF_DATA_PERM","LordeLor_MultimediaScrollToPosition","0",context);

    }

    public void showMultimedia(){

        String currentEventId = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM","LordeLor_CurrentEvent",context);
        // Queries the DAO afresh on every call, so items downloaded since the last call appear.
        ArrayList<Multimedia> multimediaArray = new MultimediaDAO(currentEventId,context).getMultimedia(null);
        if(multimediaArray!=null) {

            adapter.setMultimedia(multimediaArray);
            multimedia_recyclerView.getAdapter().notifyDataSetChanged();
            // Only a positive position scrolls; 0 leaves the scroll as it is.
            if(scrollToMultimediaPosition > 0) {
                multimedia_recyclerView.scrollToPosition(scrollToMultimediaPosition);
            }
        } else {
            HelperUtils.showToastMessage(context,"Sorry! No Multimedia to show!",Toast.LENGTH_LONG);
        }
        NotificationUtils nu = new NotificationUtils(8, null, context);
        nu.cancelNotification();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new receiver is made on each onStart and kept in one field, so onStop unregisters
        // exactly the registered instance. The broadcast's own position extra, 0 when absent,
        // replaces the stored position.
        multimediaDownloaded_broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                int i = intent.getIntExtra("scrollToMultimediaPosition",0);
                setScrollToMultimediaPosition(i);
                showMultimedia();
                intent.removeExtra("scrollToMultimediaPosition");

                // Resets the preference so the next onResume_impl does not scroll to a stale
                // position.
                HelperUtils.setSharedPreferencesString("LordeLor_PREF_DATA_PERM","LordeLor_MultimediaScrollToPosition","0",context);


            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(multimediaDownloaded_broadcastReceiver,new IntentFilter(MultimediaService.newMultimedia_intentBroadcastName));


    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(multimediaDownloaded_broadcastReceiver);
        if (adapter != null)
        {
            adapter.dismissAlert();
        }
    }

    @Override
    public void updateLook() {
        super.updateLook();
    }

    @Override
    public void isCustomLook() {
        super.isCustomLook();

        if(isCustomLook) {
            updateLook();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        int len = permissions.length;
        // permissions and grantResults are parallel arrays; a WRITE_EXTERNAL_STORAGE grant
        // refreshes the list, while a denial only records false.
        for(int i = 0; i < len; i++){
            switch(permissions[i]) {
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    isExternalWritePermission = (grantResults[i] == PackageManager.PERMISSION_GRANTED) ? true : false;
                    if(isExternalWritePermission) {
                        this.showMultimedia();
                    }
            }
        }
    }

    public void setScrollToMultimediaPosition(int i) {
        scrollToMultimediaPosition = i;
    }
}
