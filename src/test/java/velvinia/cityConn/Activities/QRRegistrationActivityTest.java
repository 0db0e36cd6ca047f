/*
 * Tests attendee registration from a scanned code. After the scan, choosing a count in the
 * numAttendees spinner asks for confirmation. Confirming both dialogs finishes the screen and
 * leaves a registrations row with the code and the count.
 */
package velvinia.cityConn.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import velvinia.cityConn.R;

public class QRRegistrationActivityTest extends InEventTest {

    @Test
    public void scannedCodeRegistersTheChosenNumberOfAttendees() throws Exception {
        join("101", 2, ItineraryActivity.class);
        QRRegistrationActivity screen = Robolectric.buildActivity(QRRegistrationActivity.class, new Intent(context, QRRegistrationActivity.class)).setup().get();
        scan(screen, server.url() + "/register?eventId=101&registrationCode=REG101");
        ((Spinner) screen.findViewById(R.id.numAttendees)).setSelection(4);
        // Lets the spinner's selection handler run. Selecting position 4 gives the "Register 4
        // attendees?" dialog, so the position equals the count.
        settle();
        answer("Register 4 attendees?", true);
        answer("Ana Attendee, your registration is complete!", true);

        assertTrue(screen.isFinishing());
        JSONObject registration = server.rows("registrations").get(0);
        assertEquals("REG101", registration.getString("code"));
        assertEquals(4, registration.getInt("numAttendees"));
    }
}
