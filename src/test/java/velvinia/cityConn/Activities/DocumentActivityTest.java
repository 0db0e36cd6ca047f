/*
 * Tests the documents screen of event 101. Tapping the first document, "Agenda", starts an
 * ACTION_VIEW intent for a PDF given as a content URI. A documents push posts notification 15, and
 * tapping it opens the screen and clears that notification. firstRow lays the list out by hand, so
 * a row exists before it is read.
 */
package velvinia.cityConn.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import velvinia.cityConn.R;

public class DocumentActivityTest extends InEventTest {

    View firstRow(DocumentActivity documents) {
        RecyclerView list = documents.findViewById(R.id.adminDocRecycleview);
        // Measures and lays out the list to 1000 by 3000 pixels; without this, getChildAt(0) has
        // no row to return.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return list.getChildAt(0);
    }

    @Test
    public void tappingADocumentOpensItInAViewer() throws Exception {
        join("101", 5, AnnouncementActivity.class);
        DocumentActivity documents = Robolectric.buildActivity(DocumentActivity.class, new Intent(context, DocumentActivity.class)).setup().get();
        // Answers the screen's permission request before its list is read.
        grantAsked(documents);
        View row = firstRow(documents);
        assertEquals("Agenda", ((TextView) row.findViewById(R.id.comment)).getText().toString());
        // Drops the intents started while the screen was set up, so the next started intent is the
        // one the tap starts.
        shadowOf(documents).clearNextStartedActivities();
        row.findViewById(R.id.document_linearLayout).performClick();
        settle();
        Intent view = shadowOf(documents).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The content scheme means the file is passed to the viewer through a content provider
        // rather than as a file path.
        assertEquals("content", view.getData().getScheme());
    }

    @Test
    public void documentsPushNotifiesAndOpensTheDocuments() throws Exception {
        join("101", 5, AnnouncementActivity.class);
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        // Clearing all notifications first means notification 15 can only have come from this
        // push.
        nm.cancelAll();
        push("isDocument", "true", "eventId", "101");
        DocumentActivity documents = tapNotification(15, DocumentActivity.class);
        assertEquals("Agenda", ((TextView) firstRow(documents).findViewById(R.id.comment)).getText().toString());
        assertNull(shadowOf(nm).getNotification(15));
    }
}
