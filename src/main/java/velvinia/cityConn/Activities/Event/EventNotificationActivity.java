/*
 * Lists the stored event notifications in a multi-level list and opens the matching screen when
 * one is tapped. Each notification id has the form <eventId>_<type>. The click handler splits the
 * id at the last underscore and picks a target activity from the two-letter type. It passes the
 * target a boolean extra marking what is new, plus the event id. The list, its adapter and its
 * click listener are rebuilt in onResume, so the list reflects notifications saved while the
 * screen was away.
 */
package velvinia.cityConn.Activities.Event;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import velvinia.cityConn.Activities.AnnouncementActivity;
import velvinia.cityConn.Activities.BaseActivity;
import velvinia.cityConn.Activities.ItineraryActivity;
import velvinia.cityConn.Activities.Multimedia.MultimediaActivity;
import velvinia.cityConn.Activities.Poll.PollQuestionsActivity;
import velvinia.cityConn.Activities.UsersActivity;
import velvinia.cityConn.Adapters.EventNotificationAdapter;
import velvinia.cityConn.Beans.EventNotification;
import velvinia.cityConn.DAO.EventNotificationDAO;
import velvinia.cityConn.R;

import pl.openrnd.multilevellistview.ItemInfo;
import pl.openrnd.multilevellistview.MultiLevelListView;
import pl.openrnd.multilevellistview.OnItemClickListener;

public class EventNotificationActivity extends BaseActivity {

    Context context;
    MultiLevelListView eventNotifications_multiLevelListView;

    /**
     * Replaced on every onResume; it only lives as long as the current list binding.
     */
    EventNotificationAdapter adapter;

    public EventNotificationActivity() {
        super(17);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.event_notification_center);
        context=EventNotificationActivity.this;

        // Here isCustomLook only sets up styling. List data is handled later in onResume.
        isCustomLook();
    }

    @Override
    public void onResume(){
        super.onResume();

        eventNotifications_multiLevelListView=findViewById(R.id.eventNotifications);
        //Add adapter and data for list items
        adapter=new EventNotificationAdapter(isCustomLook, resources, context);
        eventNotifications_multiLevelListView.setAdapter(adapter);

        EventNotificationDAO eventNotificationDAO=new EventNotificationDAO(context);
        // The notifications are loaded from EventNotificationDAO each time the screen resumes.
        adapter.setDataItems(eventNotificationDAO.getAllEventNotifications(null, true));

        eventNotifications_multiLevelListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClicked(MultiLevelListView parent, View view, Object item, ItemInfo itemInfo) {
                EventNotification eventNotification=(EventNotification)item;
                // Splitting at the last underscore lets the event id itself contain underscores.
                // For example, "evt_12_PO" gives the event id "evt_12" and the type "PO".
                String eventId=eventNotification.getId().substring(0, eventNotification.getId().lastIndexOf("_"));

                Intent intent=null;
                String eventNotificationType=eventNotification.getId().substring(eventNotification.getId().lastIndexOf("_")+1);
                // Each type code picks one target screen and sets the boolean extra that tells
                // that screen which kind of content is new.
                switch(eventNotificationType){
                    case "AN":{
                        intent=new Intent(context, AnnouncementActivity.class);
                        intent.putExtra("isNewAnnouncement", true);
                        break;
                    }
                    case "IT":{
                        intent=new Intent(context, ItineraryActivity.class);
                        intent.putExtra("isNewItineraryChange", true);
                        break;
                    }
                    case "MU": {
                        intent=new Intent(context, MultimediaActivity.class);
                        intent.putExtra("isNewMultimedia", true);
                        break;
                    }
                    case "PO": {
                        intent=new Intent(context, PollQuestionsActivity.class);
                        intent.putExtra("isNewPoll", true);
                        break;
                    }
                    case "ME": {
                        intent=new Intent(context, UsersActivity.class);
                        intent.putExtra("isNewMessages", true);
                        break;
                    }
                }
                // Every target screen gets the event id under newEventId, so it can open the event
                // the notification belongs to.
                intent.putExtra("newEventId", eventId);
                startActivity(intent);
            }

            @Override
            public void onGroupItemClicked(MultiLevelListView parent, View view, Object item, ItemInfo itemInfo) {

            }
        });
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
