/*
 * Drives the travel-information screen through Robolectric. newTravelInfoArrives joins event 101,
 * reseeds one travel-info record for venue 12, sends the matching push and opens the activity by
 * tapping notification 16. Each test then reads the laid-out RecyclerView rows through rows. One
 * test checks the listed texts; the other clicks a row's venue button and follows the started
 * MapActivity, whose marker titles titles collects.
 */
package velvinia.cityConn.Activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import velvinia.cityConn.R;

public class TravelInfoActivityTest extends InEventTest {

    List<View> rows(TravelInfoActivity travel) {
        RecyclerView list = travel.findViewById(R.id.announcements_recyclerView);
        // A RecyclerView creates its child views only during layout, so it is measured and laid
        // out by hand in a 1000 by 3000 area. Only rows that fit that area are returned.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        List<View> l = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) l.add(list.getChildAt(i));
        return l;
    }

    List<String> titles(MapActivity map) {
        List<String> l = new ArrayList<>();
        for (Marker m : map.map.markers) l.add(m.getTitle());
        return l;
    }

    TravelInfoActivity newTravelInfoArrives() throws Exception {
        join("101", 5, AnnouncementActivity.class);
        // Clears what joining posted, so any notification left afterwards comes from the
        // travel-info push.
        context.getSystemService(NotificationManager.class).cancelAll();
        reseed("travelInfo", "{\"eventId\": \"101\", \"id\": \"T2\", \"info\": \"Bikes can be parked behind the workshop\", \"venueId\": \"12\"}");
        push("isTravelInfo", "true", "eventId", "101");
        return tapNotification(16, TravelInfoActivity.class);
    }

    @Test
    public void travelInfoPushNotifiesAndListsIt() throws Exception {
        TravelInfoActivity travel = newTravelInfoArrives();
        List<String> infos = new ArrayList<>();
        for (View row : rows(travel)) infos.add(((TextView) row.findViewById(R.id.travelInfoText)).getText().toString());
        assertEquals(true, infos.contains("Bikes can be parked behind the workshop"));
        // The reseeded text is one of exactly two rows, so the list shows more than the pushed
        // record alone.
        assertEquals(2, infos.size());
        // Opening the screen from the notification left notification 16 no longer posted.
        assertEquals(null, shadowOf(context.getSystemService(NotificationManager.class)).getNotification(16));
    }

    @Test
    public void mapShowsTheVenuesCentredOnTheChosenOne() throws Exception {
        TravelInfoActivity travel = newTravelInfoArrives();
        View row = null;
        for (View r : rows(travel)) if (((TextView) r.findViewById(R.id.travelInfoText)).getText().toString().startsWith("Bikes")) row = r;
        // Clears earlier starts, so the start the venue button makes is the next one recorded.
        shadowOf(travel).clearNextStartedActivities();
        row.findViewById(R.id.venueButton).performClick();
        MapActivity map = next(travel, MapActivity.class);
        settle();
        assertEquals(List.of("Main Hall", "Workshop Room"), titles(map));
        // The camera is centred on the clicked row's venue (venueId 12), not on the first venue,
        // whose latitude the drawer case below checks.
        assertEquals(12.9721, map.map.camera.target.latitude, 1e-6);

        // From the drawer, with no venue named, the map centres on the first venue.
        MapActivity plain = Robolectric.buildActivity(MapActivity.class, new Intent(context, MapActivity.class)).setup().get();
        settle();
        assertEquals(12.9716, plain.map.camera.target.latitude, 1e-6);
    }
}
