/*
 * Builds notification entries for events that have new content, by asking the announcement,
 * itinerary, multimedia and poll DAOs how many new items an event has. With allEvents set it
 * yields one entry per joined event that has anything new; otherwise it yields up to four entries
 * for a single event, one per kind of content with a non-zero count. Every DAO is created per call
 * from the stored context, and each count method except the itinerary one is called twice, once
 * for the null check and once for the size.
 */
package velvinia.cityConn.DAO;

import android.content.Context;

import velvinia.cityConn.Beans.Event;
import velvinia.cityConn.Beans.EventNotification;

import java.util.ArrayList;

public class EventNotificationDAO {

    MainDAO DAOObj;
    Context context;

    public EventNotificationDAO( Context context ) {
        this.context = context;
        DAOObj       = MainDAO.getDAOObj( context );
    }


    public ArrayList<EventNotification> getAllEventNotifications( String eventId, boolean allEvents ) {

        ArrayList<EventNotification>                                  lst               = new ArrayList<EventNotification>();
        Event                                                         e                 = null;

        // In this branch each entry carries only the event id and name; the counts decide whether
        // the event appears at all.
        if( allEvents ) {
            // 2: joined events only
            ArrayList<Event> lstEs = new EventsDAO( this.context ).getEvents( 2 );
            for( int i = 0;lstEs != null && i < lstEs.size();i++ ) {
                e = lstEs.get( i );
                // The argument true is passed to every count method, and a null result counts as
                // zero.
                int        anCount = ( new AnnouncementDAO( this.context, e.getId() ).getAllAnnouncements( true ) == null ) ? 0 : new AnnouncementDAO( this.context, e.getId() ).getAllAnnouncements( true ).size();
                int        tCount  = new ItineraryDAO( e.getId(), this.context ).getItinerarySessions( true ).size();
                int        muCount = ( new MultimediaDAO( e.getId(), this.context ).getNewMultimediaInEvent() == null ) ? 0 : new MultimediaDAO( e.getId(), this.context ).getNewMultimediaInEvent().size();
                int        poCount = ( new PollDAO( e.getId(), this.context ).getAllPolls( true ) == null ) ? 0 : new PollDAO( e.getId(), this.context ).getAllPolls( true ).size();
                if( anCount > 0 || tCount > 0 || muCount > 0 || poCount > 0 ) {
                    lst.add( new EventNotification( e.getId(), e.getName(), allEvents ) );
                }
            }
        }
        else {
            // eventId has to name a stored event: getEvent returns null otherwise, and e.getId()
            // is called on the result right away.
            e = new EventsDAO( this.context ).getEvent( eventId );
            int anCount = ( new AnnouncementDAO( this.context, e.getId() ).getAllAnnouncements( true ) == null ) ? 0 : new AnnouncementDAO( this.context, e.getId() ).getAllAnnouncements( true ).size();
            int tCount  = new ItineraryDAO( e.getId(), this.context ).getItinerarySessions( true ).size();
            int muCount = ( new MultimediaDAO( e.getId(), this.context ).getNewMultimediaInEvent() == null ) ? 0 : new MultimediaDAO( e.getId(), this.context ).getNewMultimediaInEvent().size();
            int poCount = ( new PollDAO( e.getId(), this.context ).getAllPolls( true ) == null ) ? 0 : new PollDAO( e.getId(), this.context ).getAllPolls( true ).size();
            // Ids join the event id and a kind suffix, and labels show the count: event "42" with
            // 3 new announcements gives id "42_AN" and label "Announcements (3)".
            if( anCount > 0 ) {
                lst.add( new EventNotification( e.getId() + "_" + "AN", "Announcements (" + anCount + ")", allEvents ) );
            }
            if( tCount > 0 ) {
                lst.add( new EventNotification( e.getId() + "_" + "IT", "Itinerary (" + tCount + ")", allEvents ) );
            }
            if( muCount > 0 ) {
                lst.add( new EventNotification( e.getId() + "_" + "MU", "Multimedia (" + muCount + ")", allEvents ) );
            }
            if( poCount > 0 ) {
                lst.add( new EventNotification( e.getId() + "_" + "PO", "Polls (" + poCount + ")", allEvents ) );
            }
        }
        // The list is never null; it is empty when no count is above zero.
        return lst;
    }
}
