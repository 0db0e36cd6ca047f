package velvinia.cityConn.Beans;

public class RSVP {
	
	/**
	 * The leader constructor does not apply this default; it leaves numAttendees at 0.
	 */
	public static final int NUMATTENDEES_DEFAULT = -1;
	
	//leaderId
	String leaderId;
	
	//Leader Name
	String leaderName;
	
	//Whether to follow or not
	boolean isFollow;
	
	//rsvpId
	String rsvpId;
	
	//itinerarySessionId
	String itinerarySessionId;
	
	//itinerarySessionName
	String itinerarySessionName;
	
	//Num of Attendees
	int numAttendees;
	
	
	/**
	 * Constructor
	 * 
	 * @param leaderId
	 * @param leaderName
	 * @param isFollow
	 */
	public RSVP(String leaderId, String leaderName, boolean isFollow)
	{
		// Only the leader fields are set here; rsvpId, the session id and the session name stay
		// null.
		this.leaderId = leaderId;
		this.leaderName = leaderName;
		this.isFollow = isFollow;
	}
	
	/**
	 * Constructor
	 * 
	 * @param rsvpId
	 * @param itinerarySessionId
	 * @param itinerarySessionName
	 * @param numAttendees
	 */
	public RSVP(String rsvpId, String itinerarySessionId, String itinerarySessionName, int numAttendees)
	{
		// Only the session fields are set here; leaderId and leaderName stay null and isFollow is
		// false.
		this.rsvpId = rsvpId;
		this.itinerarySessionId = itinerarySessionId;
		this.itinerarySessionName = itinerarySessionName;
		this.numAttendees = numAttendees;
		
	}

	public String getLeaderId() {
		return leaderId;
	}

	public String getLeaderName() {
		return leaderName;
	}

	public boolean isFollow() {
		return isFollow;
	}

	public String getItinerarySessionId() {
		return itinerarySessionId;
	}

	public String getItinerarySessionName() {
		return itinerarySessionName;
	}

	public int getNumAttendees() {
		return numAttendees;
	}

	public String getRsvpId() {
		return rsvpId;
	}
	
}
