package velvinia.cityConn.Activities;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blikoon.qrcodescanner.QrCodeActivity;

import velvinia.cityConn.Adapters.VendorListAdapter;
import velvinia.cityConn.Beans.Vendor;
import velvinia.cityConn.DAO.VendorDAO;
import velvinia.cityConn.R;
import velvinia.cityConn.Services.VendorService;
import velvinia.cityConn.Utils.HelperUtils;
import velvinia.cityConn.Utils.StringUtils;
import velvinia.cityConn.Utils.Urls;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the vendors of the current event and lets the user link to a vendor by scanning a QR code.
 * It also opens a vendor's downloaded file in an external viewer. The current event id comes from
 * shared preferences under LordeLor_CurrentEvent and scopes every VendorDAO query. Local
 * broadcasts from VendorService drive a list reload or the opening of a downloaded file. A scan
 * result is parsed for eventId and vendorId, and the link is made only when the scanned event
 * matches the current one. onRequestPermissionsResult keeps the two permission flags that the scan
 * button checks up to date.
 */
public class VendorActivity extends BaseActivity {

    Context context;
    RecyclerView vendor_recyclerView;
    VendorListAdapter adapter=null;
    /**
     * Registered in onStart and unregistered in onStop.
     */
    BroadcastReceiver vendor_broadcastReceiver, repo_broadcastReceiver;

    /**
     * Set from getPermission in onCreate and refreshed by onRequestPermissionsResult.
     */
    boolean isExternalWritePermission, isQRPermission;
    /**
     * A scanned URL must contain this text before any ids are extracted from it.
     */
    private static final String qrCodeScanActionName="VendorSync.do";
    /**
     * Key under which the QR scanner activity returns the scanned text.
     */
    private static final String QRCODE_RESULTKEY = "com.blikoon.qrcodescanner.got_qr_scan_relult";
    /**
     * Lets onActivityResult recognise results that belong to the QR scan.
     */
    private static final int REQUEST_CODE_QR_SCAN = 101;
    Button qrScan_button;

    public VendorActivity(){
        super(30);
    }

    @Override
    public void bindViews() {
        super.bindViews();

        vendor_recyclerView=findViewById(R.id.vendor_recyclerView);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        vendor_recyclerView.setLayoutManager(linearLayoutManager);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.vendors);
        context=VendorActivity.this;
        bindViews();

        String[] permissions={Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        boolean[] permissionBoolean={true, true};
        // The returned flags follow the order of the permissions array: index 0 is storage and
        // index 1 is camera.
        boolean isPermission[]=getPermission(permissions, 2, permissionBoolean, context);
        isExternalWritePermission=isPermission[0];
        isQRPermission=isPermission[1];

        qrScan_button=findViewById(R.id.qrScanButton);
        qrScan_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without camera permission, the tap requests it again instead of scanning; a
                // later tap scans once the result handler sets the flag.
                if(isQRPermission) {
                    //Start the qr scan activity
                    Intent i = new Intent(context, QrCodeActivity.class);
                    startActivityForResult(i, REQUEST_CODE_QR_SCAN);
                }
                else{
                    String[] permissions={Manifest.permission.CAMERA};
                    boolean[] permissionBoolean={true};
                    isQRPermission=getPermission(permissions, 2, permissionBoolean, context)[0];
                }
            }
        });

        isCustomLook();

        // Runs after isCustomLook, so the new adapter gets the current isCustomLook value.
        showVendors();
    }

    @Override
    public void onStart(){
        super.onStart();

        vendor_broadcastReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showVendors();
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(vendor_broadcastReceiver, new IntentFilter(VendorService.vendorRefresh_intentBroadcastName));

        repo_broadcastReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String vendorId=intent.getStringExtra("vendorId");
                showVendorRepo(vendorId);
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(repo_broadcastReceiver, new IntentFilter(VendorService.repoDownload_intentBroadcastName));

    }

    @Override
    public void onStop(){
        super.onStop();

        LocalBroadcastManager.getInstance(context).unregisterReceiver(vendor_broadcastReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(repo_broadcastReceiver);

        if(adapter!=null){
            adapter.dismissAlertDialog();
        }
    }

    public void showVendors(){
        // Lists vendors for the current event, calling getVendors with null where the other
        // methods pass a vendor id.
        VendorDAO vendorDAO=new VendorDAO(context, HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context));
        ArrayList<Vendor> vendors=vendorDAO.getVendors(null);

        // A new adapter replaces the old one on every reload. The field tracks the latest one, so
        // onStop dismisses the right dialog.
        adapter=new VendorListAdapter(vendors, isCustomLook, resources, context);
        vendor_recyclerView.setAdapter(adapter);
    }

    public void showVendorRepo(String vendorId){
        Intent intent=new Intent(Intent.ACTION_VIEW);
        String eventId= HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context);
        VendorDAO vendorDAO=new VendorDAO(context, eventId);
        ArrayList<Vendor> vendor=vendorDAO.getVendors(vendorId);
        // Reads the vendor named in the repo broadcast and opens the file stored at its local repo
        // path.
        Vendor thisVendor=vendor.get(0);

        Uri photoURI= null;
        photoURI = FileProvider.getUriForFile(context,
                "velvinia.cityConn.fileprovider",
                new File(thisVendor.getRepoPath_local()));

        // The extension is lowercased before matching: "Menu.PDF" becomes "pdf" and opens as
        // application/pdf. The types jpg, png and jpeg are all opened as image/jpeg.
        String fileType=thisVendor.getRepoPath_local().substring(thisVendor.getRepoPath_local().lastIndexOf(".")+1).toLowerCase();
        switch(fileType){
            case "jpg":
            case "png":
            case "jpeg":{
                intent.setDataAndType(photoURI, "image/jpeg");
                break;
            }
            case "pdf":{
                intent.setDataAndType(photoURI,"application/pdf");
                break;
            }
        }
        // setFlags replaces any flags, so the URI read grant has to be added after it; the viewer
        // needs that grant to open the content URI.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    @Override
    public void updateLook(){
        super.updateLook();
    }

    @Override
    public void isCustomLook(){
        super.isCustomLook();
        if(isCustomLook)
            updateLook();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for(int i=0; i<permissions.length; i++){
            switch(permissions[i]){
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:{
                    // A grant result of 0 is PackageManager.PERMISSION_GRANTED; any other code
                    // clears the flag.
                    isExternalWritePermission=grantResults[i]==0;
                    break;
                }
                case Manifest.permission.CAMERA:{
                    isQRPermission=grantResults[i]==0;
                    break;
                }
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode,int resultCode, Intent data){
        String eventId=null, vendorId=null;
        String currentEventId= HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context);

        // Only a successful QR scan is handled; other results and cancellations are ignored.
        if(resultCode == Activity.RESULT_OK){
            if(requestCode == REQUEST_CODE_QR_SCAN){
                if(data==null)
                    return;
                String qrScanResultURL=data.getStringExtra(QRCODE_RESULTKEY);

                // A URL without VendorSync.do leaves both ids null, so the check below fails and
                // nothing is linked.
                if(qrScanResultURL.contains(qrCodeScanActionName)) {
                    eventId = Urls.extractPropertyFromURL("eventId", qrScanResultURL);
                    vendorId = Urls.extractPropertyFromURL("vendorId", qrScanResultURL);
                }

                // The scanned event must equal the current event, so a code for another event is
                // ignored.
                if(StringUtils.isValid(eventId) && StringUtils.isValid(vendorId) && eventId.compareTo(currentEventId)==0){
                    VendorDAO vendorDAO=new VendorDAO(context, eventId);
                    ArrayList<Vendor> vendor=vendorDAO.getVendors(vendorId);
                    // The vendor is linked through the adapter currently attached to the list.
                    if(vendor!=null && !vendor.isEmpty())
                        ((VendorListAdapter)vendor_recyclerView.getAdapter()).connectUserVendor(vendor.get(0));
                }
            }
        }
    }
}
