/*
 * Screen with a tabbed pager that holds the document admin fragment for the current event.
 * onCreate binds the pager and tabs, copies the look settings into static fields and asks for
 * external write permission. onStart registers a receiver that tells the fragment to show the
 * document at the position in the broadcast. onResume may offer an event switch for a document
 * from another event; otherwise it clears notification 15. onStop removes the receiver.
 */
package velvinia.cityConn.Activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import velvinia.cityConn.Adapters.DocumentViewPagerAdapter;
import velvinia.cityConn.DAO.EventsDAO;
import velvinia.cityConn.Fragments.DocumentsAdminFragment;
import velvinia.cityConn.R;
import velvinia.cityConn.Services.DocumentService;
import velvinia.cityConn.Utils.CustomResources;
import velvinia.cityConn.Utils.HelperUtils;
import velvinia.cityConn.Utils.NotificationUtils;

public class DocumentActivity extends BaseActivity {

    /**
     * Tab indexes in the pager; bindViews adds only the admin fragment, at 0.
     */
    public static final int DOCUMENT_FRAGMENT_POSITION_ADMIN = 0;
    public static final int DOCUMENT_FRAGMENT_POSITION_USER = 1;

    /**
     * Static copies of the look flag and resources, written in isCustomLook, so code with no
     * reference to this activity can read them. They hold whatever the most recent instance set.
     */
    public static boolean isCustomLook_document;
    public static CustomResources resources_document;

    Context context;

    BroadcastReceiver documents_broadcastReceiver;
    TabLayout tabLayout;
    ViewPager viewPager;

    /**
     * Starts from getPermission's first result and is updated in onRequestPermissionsResult.
     */
    boolean isExternalWritePermission;

    @Override
    public void bindViews() {
        super.bindViews();

        DocumentViewPagerAdapter documentViewPagerAdapter = new DocumentViewPagerAdapter(getSupportFragmentManager());
        // Only one fragment is added, so DOCUMENT_FRAGMENT_POSITION_ADMIN in the receiver is the
        // only valid page.
        documentViewPagerAdapter.addFragment(new DocumentsAdminFragment(), getString(R.string.document_admin_title));

        viewPager = findViewById(R.id.documentViewpager);
        viewPager.setAdapter(documentViewPagerAdapter);
        viewPager.getAdapter().notifyDataSetChanged();

        tabLayout = findViewById(R.id.documentTabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    public DocumentActivity() {
        super(25);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        setContentView(R.layout.documents);

        bindViews();

        isCustomLook();

        // Index 0 of the returned array matches the one permission requested,
        // WRITE_EXTERNAL_STORAGE.
        isExternalWritePermission = (getPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3, new boolean[]{true}, context))[0];
    }

    @Override
    public void onStart() {
        super.onStart();

        documents_broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //a valid position means the document at that position can be shown
                int index = intent.getIntExtra("position", -1);
                // When the extra is missing the value is -1, and the broadcast is ignored.
                if (index > -1) {
                    DocumentViewPagerAdapter documentViewPagerAdapter = (DocumentViewPagerAdapter) viewPager.getAdapter();
                    DocumentsAdminFragment documentsAdminFragment = (DocumentsAdminFragment) documentViewPagerAdapter.getItem(DOCUMENT_FRAGMENT_POSITION_ADMIN);
                    // The event id is read when the broadcast arrives, so the document is looked
                    // up in whichever event is current then.
                    String eventId = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context);
                    documentsAdminFragment.showDocument(index, eventId);
                }
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(documents_broadcastReceiver, new IntentFilter(DocumentService.document_intentBroadcastName));
    }

    @Override
    public void onStop() {
        super.onStop();

        LocalBroadcastManager.getInstance(context).unregisterReceiver(documents_broadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        String eventId = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context);

        // The same switch check as the announcement screen, but keyed on the isDocument extra.
        if (getIntent().getBooleanExtra("isDocument", false) && getIntent().getStringExtra("newEventId") != null) {
            String newEventId = getIntent().getStringExtra("newEventId");
            if (newEventId.compareTo(eventId) != 0) {
                switchEvent("New Document from " + new EventsDAO(context).getEvent(newEventId).getName() + ". Switch events?", eventId, newEventId);

                return;
            }
        }

        onResume_impl();
    }

    @Override
    public void onResume_impl() {

        // Only cancels notification 15; documents are refreshed through the broadcast receiver.
        NotificationUtils notificationUtils = new NotificationUtils(15, null, context);
        notificationUtils.cancelNotification();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results are matched by index against the permissions array, so only the write-storage
        // entry changes the flag. An empty result leaves the flag as it was.
        for (int i = 0, len = permissions.length; i < len; i++) {
            String permission = permissions[i];

            switch (permission) {
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    isExternalWritePermission = (grantResults[i] == PackageManager.PERMISSION_GRANTED);
                    break;
            }
        }
    }

    @Override
    public void updateLook() {
        super.updateLook();
    }

    @Override
    public void isCustomLook() {
        super.isCustomLook();
        // Copied after super.isCustomLook has run, so the static fields get the values as they
        // stand after that call.
        DocumentActivity.isCustomLook_document = isCustomLook;
        DocumentActivity.resources_document = resources;
        if (isCustomLook) {
            updateLook();
        }
    }
}
