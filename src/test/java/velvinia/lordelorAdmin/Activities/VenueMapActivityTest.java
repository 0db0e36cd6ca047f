/*
 * Checks the admin venue map for event 101. Stored venues appear as markers titled with a name, a
 * " :::: " separator and a number. A map tap or a maps link drops a marker whose info window opens
 * VenueEditActivity to add a venue. Dragging a venue's marker moves it once confirmed, and the
 * edit form deletes a venue along with its marker. Map callbacks are called directly on the
 * activity's map object, and a last test checks that a venue inserted through VenuesDAO next to
 * the synced ones gets a distinct id.
 */
package velvinia.lordelorAdmin.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import velvinia.lordelorAdmin.AdminTest;
import velvinia.lordelorAdmin.R;
import velvinia.lordelorAdmin.lib.Beans.Venue;
import velvinia.lordelorAdmin.lib.DAO.VenuesDAO;

public class VenueMapActivityTest extends AdminTest {

    /**
     * Reads the titles of the map's markers list in its stored order.
     */
    static List<String> titles(VenueMapActivity screen) {
        List<String> l = new ArrayList<>();
        for (Marker m : screen.map.markers) l.add(m.getTitle());
        return l;
    }

    /**
     * Matches by prefix, so "Tap here" finds the dropped marker whatever follows and "Main Hall"
     * finds "Main Hall :::: 11"; returns null when nothing matches.
     */
    static Marker marker(VenueMapActivity screen, String title) {
        for (Marker m : screen.map.markers) if (m.getTitle().startsWith(title)) return m;
        return null;
    }

    JSONObject venue(String name) throws Exception {
        for (JSONObject v : server.rows("venues")) if (v.getString("venueName").equals(name)) return v;
        return null;
    }

    @Test
    public void adminAddsMovesAndDeletesVenuesOnTheMap() throws Exception {
        signInAdmin();
        VenueMapActivity map = Robolectric.buildActivity(VenueMapActivity.class).setup().get();
        settle();
        assertEquals("[Workshop Room :::: 12, Main Hall :::: 11]", titles(map).toString());

        // A tap on the map drops a marker whose info window opens the add form.
        map.map.onMapClickListener.onMapClick(new LatLng(12.9730, 77.5960));
        // The dropped marker is found by its "Tap here" prefix, and clicking its info window opens
        // the add form.
        map.map.onInfoWindowClickListener.onInfoWindowClick(marker(map, "Tap here"));
        VenueEditActivity add = next(map, VenueEditActivity.class);
        // The latitude field shows 12.973, the tapped 12.9730 as a double prints it.
        assertEquals("12.973", shown(add, R.id.latVal));
        ((EditText) add.findViewById(R.id.venueName)).setText("Registration Desk");
        ((EditText) add.findViewById(R.id.venueComment)).setText("At the entrance");
        add.findViewById(R.id.saveButton).performClick();
        answer(true);
        // Coordinates are compared as doubles within 1e-9.
        assertEquals(77.596, venue("Registration Desk").getDouble("lngVal"), 1e-9);
        assertEquals("At the entrance", venue("Registration Desk").getString("venueComments"));
        assertTrue(titles(map).toString().contains("Registration Desk :::: "));

        // Dragging a venue's marker moves it once confirmed.
        Marker hall = marker(map, "Main Hall");
        // A new Marker with the hall's id and title at 12.98, 77.60, sharing the map's markers
        // list, stands in as the dragged marker.
        map.map.onMarkerDragListener.onMarkerDragEnd(new Marker(hall.getId(), new MarkerOptions().position(new LatLng(12.98, 77.60)).title(hall.getTitle()), map.map.markers));
        answer(true);
        assertEquals(12.98, venue("Main Hall").getDouble("latVal"), 1e-9);

        map.map.onInfoWindowClickListener.onInfoWindowClick(marker(map, "Workshop Room"));
        VenueEditActivity edit = next(map, VenueEditActivity.class);
        // The name of an existing venue cannot be edited on this form.
        assertEquals(false, edit.findViewById(R.id.venueName).isEnabled());
        edit.findViewById(R.id.deleteButton).performClick();
        answer(true);
        assertEquals(null, venue("Workshop Room"));
        assertEquals(null, marker(map, "Workshop Room"));
    }

    @Test
    public void aMapsLinkDropsANewVenueMarkerAtItsLocation() throws Exception {
        signInAdmin();
        // The link's loc: query gives latitude 12.9701 and longitude 77.5901; the "+(Gate)" label
        // is left out of the longitude, and the marker's title names the event.
        VenueMapActivity map = open("https://maps.google.com/maps?q=loc:12.9701,77.5901+(Gate)");
        Marker dropped = marker(map, "Tap here to enter details for this venue on Open Tech Meetup");
        assertEquals(12.9701, dropped.getPosition().latitude, 1e-9);
        assertEquals(77.5901, dropped.getPosition().longitude, 1e-9);

        // A western longitude with nothing after it is read whole.
        assertEquals(-74.006, marker(open("https://maps.google.com/maps?q=loc:40.7128,-74.006"), "Tap here").getPosition().longitude, 1e-9);
        // A bare whole-number longitude is read as 7.0.
        assertEquals(7, marker(open("https://maps.google.com/maps?q=loc:40.7128,7"), "Tap here").getPosition().longitude, 1e-9);
        // A link without a query opens the stored venues alone.
        assertEquals("[Workshop Room :::: 12, Main Hall :::: 11]", titles(open("https://maps.google.com/")).toString());
    }

    /**
     * Starts the map with an ACTION_VIEW intent whose data is the link.
     */
    VenueMapActivity open(String link) {
        return Robolectric.buildActivity(VenueMapActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
    }

    @Test
    public void aVenueAddedBesideStoredVenuesGetsItsOwnId() throws Exception {
        signInAdmin();
        Robolectric.buildActivity(VenueMapActivity.class).setup();
        settle();
        // Inserted after the map has synced two venues for 101, so a set of three distinct ids
        // shows the new id collides with neither.
        new VenuesDAO("101", context).insertVenue("Gate", "North side", 12.97, 77.59);
        HashSet<String> ids = new HashSet<>();
        for (Venue v : new VenuesDAO("101", context).getVenues(null)) ids.add(v.getVenueId());
        assertEquals(3, ids.size());
    }
}
