/*
 * Shows the event whose id is stored in shared preferences under LordeLor_CurrentEvent, and lets
 * the user share that event's image. onCreate loads the event through EventsDAO, shows its locally
 * stored image, name and URL, and wires the share button. The share handler rebuilds the same
 * image path that onCreate used for display. Both paths combine the app files directory, the event
 * id and the extension of the event's relative image URL.
 */
package velvinia.cityConn.Activities.Event;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import velvinia.cityConn.Activities.BaseActivity;
import velvinia.cityConn.Beans.Event;
import velvinia.cityConn.DAO.EventsDAO;
import velvinia.cityConn.R;
import velvinia.cityConn.Utils.HelperUtils;

import java.io.File;

public class EventDetailsActivity extends BaseActivity {

    /**
     * Set to the activity itself in onCreate, before the click listener that reads it is created.
     */
    Context context;

    public EventDetailsActivity(){
        super(18);
    }

    TextView eventName_textView, eventURL_textView;
    ImageView eventImage_imageView;
    Button eventDetailsShare_button;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.event);
        context=EventDetailsActivity.this;
        eventImage_imageView = (ImageView) findViewById(R.id.image);
        eventName_textView = (TextView) findViewById(R.id.name);
        eventURL_textView = (TextView) findViewById(R.id.eventURL);
        eventDetailsShare_button = (Button) findViewById(R.id.eventDetailsShare);

        EventsDAO eventsDAO=new EventsDAO(this);
        // When EventsDAO returns no event, the views keep their layout defaults, and the share
        // button does nothing.
        Event event=eventsDAO.getEvent(HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context));
        if(event!=null){
            // The extension is the text after the last dot of the relative image URL. For example,
            // "img/banner.png" gives "png", so the file read is filesDir/eventImages/<id>.png.
            String extension = event.getImageRelativeURL().substring(event.getImageRelativeURL().lastIndexOf(".") + 1);
            eventImage_imageView.setImageURI(Uri.parse(context.getFilesDir()+"/eventImages/"+event.getId()+"."+extension));

            eventName_textView.setText(event.getName());
            eventURL_textView.setText(event.getEventURL());
        }

        eventDetailsShare_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share handler reads the same event captured from onCreate, so a missing
                // event makes every click a no-op.
                if(event==null)
                    return;
                String extension = event.getImageRelativeURL().substring(event.getImageRelativeURL().lastIndexOf(".") + 1);
                File image = new File(context.getFilesDir() + "/eventImages/" + event.getId() +"."+extension);
                // The authority string must match the FileProvider declared for the app; the
                // content URI lets another app read a file in private storage.
                Uri imageUri = FileProvider.getUriForFile(
                        context,
                        "velvinia.cityConn.fileprovider",
                        image);

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // The MIME type follows the file extension, so a .png file is shared as image/png.
                shareIntent.setType("image/"+extension);
                // Without this flag, the receiving app could not open the content URI passed in
                // EXTRA_STREAM.
                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                shareIntent.putExtra(Intent.EXTRA_TEXT, event.getName()+" - "+event.getEventURL());
                startActivity(Intent.createChooser(shareIntent, "Share via"));
            }
        });

        // Called after every view is bound, so that updateLook can act on the views.
        isCustomLook();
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

}
