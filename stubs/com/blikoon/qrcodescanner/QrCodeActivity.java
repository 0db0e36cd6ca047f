// Stand-in for blikoon's QR scanner screen: no camera here, so the scanned text is typed in; OK returns it as the scan result.
package com.blikoon.qrcodescanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class QrCodeActivity extends Activity {
    public EditText scannedText;
    public Button ok;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        scannedText = new EditText(this);
        scannedText.setHint("QR code text");
        ok = new Button(this);
        ok.setText("OK");
        ok.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra("com.blikoon.qrcodescanner.got_qr_scan_relult", scannedText.getText().toString()));
            finish();
        });
        layout.addView(scannedText);
        layout.addView(ok);
        setContentView(layout);
    }
}
