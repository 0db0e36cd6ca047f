/*
 * Shows the admin_main layout and sets its toolbar as the action bar; it holds no state and
 * handles no input.
 */
package velvinia.lordelorAdmin.Activities.Event;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import velvinia.lordelorAdmin.R;

public class EventTempActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.admin_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }
}
