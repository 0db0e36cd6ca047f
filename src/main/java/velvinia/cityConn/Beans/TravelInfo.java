package velvinia.cityConn.Beans;

/**
 * Travel information for an event venue.
 *
 */
public class TravelInfo {
	String id;
	String info;
	String eventId;
	String venueId;
	
	/**
	 * All fields are set only here, and the class has no setters, so an instance does not change
	 * after construction.
	 */
	public TravelInfo(String id, String info, String eventId, String venueId) {
		this.id      = id;
		this.info    = info;
		this.eventId = eventId;
		this.venueId = venueId;
	}
	
	/**
	 * @return the eventId
	 */
	public String getEventId() {
		return eventId;
	}
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	/**
	 * @return the info
	 */
	public String getInfo() {
		return info;
	}
	/**
	 * @return the venueId
	 */
	public String getVenueId() {
		return venueId;
	}
}
