// Stand-in for Google's account picker: the user types an email and a name; OK returns them with an id and an id token made from the email.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Base64;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GoogleSignInActivity extends Activity {
    public EditText email, name;
    public Button ok;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        email = new EditText(this);
        email.setHint("Email");
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        name = new EditText(this);
        name.setHint("Name");
        ok = new Button(this);
        ok.setText("OK");
        ok.setOnClickListener(v -> signIn());
        layout.addView(email);
        layout.addView(name);
        layout.addView(ok);
        setContentView(layout);
    }

    private void signIn() {
        String address = email.getText().toString().trim();
        if (address.isEmpty()) {
            email.setError("Email required");
            return;
        }
        byte[] bytes = address.toLowerCase().getBytes(StandardCharsets.UTF_8);
        // The id is a name-based UUID of the lowercased email, so the same email always yields the
        // same id, not a Google account id.
        Intent data = new Intent()
                .putExtra("email", address)
                .putExtra("name", name.getText().toString().trim())
                .putExtra("id", UUID.nameUUIDFromBytes(bytes).toString());
        // The id token is only the URL-safe Base64 of the lowercased email, not a signed Google
        // token.
        if (getIntent().getBooleanExtra("requestIdToken", false))
            data.putExtra("idToken", Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
        setResult(RESULT_OK, data);
        finish();
    }
}
