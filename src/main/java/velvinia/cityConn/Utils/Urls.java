/*
 * Collects the relative action names of server endpoints as public static strings, grouped by
 * feature, and turns them into full addresses. getUrl joins baseDomain, baseUrl and an action name
 * at call time, so reassigning either base field changes every URL built afterwards.
 * extractPropertyFromURL reads a single query parameter back out of such an address, e.g. the
 * eventId appended to getEventDetailsGenericURL.
 */
package velvinia.cityConn.Utils;

public class Urls {

	/**
	 * Read on every getUrl call rather than copied, and isLocal tests it for "localhost".
	 */
	public static String	baseDomain						="https://cityconnector.example";
	/**
	 * The slashes on both ends let domain, base and action be joined by plain concatenation, e.g.
	 * events_all becomes baseDomain followed by "/CityConnector/GetAllEvents.do".
	 */
	public static String	baseUrl							="/CityConnector/";

	// User details
	public static String user_signup="Signup_android.do";
	/**
	 * Like every action name here, this is relative, has no leading slash and is meant to go
	 * through getUrl.
	 */
	public static String user_updateGCM="UpdateGCMId.do";

	// Events
	public static String	events_all						="GetAllEvents.do";

	// Venues
	public static String venues_getEventVenues="GetVenues.do";

	// Event
	public static String looks_get="GetEventLookParams.do";
	public static String event_getDefaultAttendees="GetDefaultUsers.do";
	public static String event_isAccessSecondary="Login_event.do";
	public static String event_exit="ExitEvent.do";
	public static String event_updateEventAccess="UpdateEventAccess.do";

	// RSVP
	public static String rsvp_getLeaderList="GetRSVPLeaderList.do";
	public static String rsvp_getRSVP="GetRSVP.do";
	public static String rsvp_insertRSVP="InsertRSVP.do";
	public static String rsvp_insertFollower="InsertFollower.do";

	// Location
	public static String location_update="UpdateUserLocation.do";
	public static String location_getSpecificUsers="GetSpecificUserLocations.do";
	public static String location_getOtherUsers="GetSharedUserDetails.do";
	public static String location_updateLocationVisibility="UpdateLocationVisibility.do";

	// Sign of life
	public static String signOfLife_sendStatus="SendSignOfLfe.do";

	// Checkin
	public static String checkin_insert="Checkin.do";
	public static String checkin_getAllForEvent="GetAllEventCheckins.do";

	// Profile
	public static String profile_getCustom="GetConfigurableProfile.do";
	public static String profile_insertCustom="InsertConfigurableProfile.do";
	public static String profile_grantPrivateDetails="GrantPrivateProfileAccess.do";
	public static String profile_requestPrivateDetails="RequestPrivateProfile.do";
	public static String profile_insertFBDetails="InsertFBProfileDetails.do";
	public static String profile_insertTwitterDetails="InsertTwitterProfileDetails.do";
	public static String profile_uploadImage="UploadProfileImage.do";
	public static String profile_privateSelf="InsertPrivateProfileDetails.do";
	public static String profile_profileViewed="ViewedProfile.do";

	// Feedback
	public static String feedback_getCustom="GetCustomFeedbackFormat.do";
	public static String feedback_insertCustom="InsertCustomFeedback_user.do";
	public static String feedback_send="InsertEventFeedback.do";

	// Speakers
	public static String speakers_get="GetSpeakers.do";
	public static String speakers_getQuestions="GetQuestions.do";
	public static String speakers_insertQuestion="InsertQuestion.do";
	public static String speakers_sendVote="VoteQuestion.do";

	// Poll
	public static String polls_getPollsAndResponses="GetEventPollsAndUserResponses.do";
	public static String polls_sendPollResponse="SendPollResponse.do";

	// Travel
	public static String travelInfo_get="GetTravelInfo.do";

	// Multimedia
	public static String multimedia_getMultimediaList="GetMultimediaListForEvent.do";
	public static String multimedia_like="LikeMultimedia.do";
	public static String multimedia_upload="UploadMultimedia_user.do";

	// Message
	public static String message_getAllMessages="GetAllMessages.do";
	public static String message_getMessage="GetMessages.do";
	public static String message_sendMessage="SendMessage.do";


	public static String subgroups_getSubgroupUsers="GetSubgroupUsers.do";

	// Followers
	public static String followers_get="GetFollowers.do";
	public static String followUser = "FollowUser.do";

	// Followee multimedia
	public static String followeeMultimedia="GetUserMultimedia.do";

	// Docs
	public static String	document_get					= "GetDocuments.do";

	// Users of an event
	public static String	users_getEventUsers			    ="GetEventUsers_app.do";

	// Itinerary
	public static String itinerary_getItinerary           = "GetItinerary_app.do";
	public static String itinerary_feedback            = "SendItinerarySessionFeedback.do";

	// Demo
	public static String demo_start                           = "StartDemo.do";

	// Announcements
	public static String announcements_get                   = "GetAllEventAnnouncements.do";

	// Wedding
	public static String wedding_getDetails                = "GetWeddingDetails.do";

	// Timeline
	public static String event_getEventTimelines    = "GetEventTimelines.do";

    // Vendors
    public static String vendors_get = "GetVendors.do";
    public static String vendors_userConnect = "ConnectUserVendor.do";


	// Send error log to server
	public static String error_sendToServer = "SendError.do";

	// Admin
    public static String admin_getEvents = "GetEventsForEventAdmin.do";

    // QR code registration
    public static String qrcode_registration = "UserRegistration.do";

	/**
	 * Unlike the action names, this already holds a complete address, so it needs no prefix from
	 * getUrl.
	 */
	public static String	playstoreListing				="https://play.google.com/store/apps/details?id=velvinia.cityConn";

	public static String getUrl(String action){
		// A null action yields baseDomain alone, without baseUrl.
		if(action!=null)return baseDomain+baseUrl+action;
		return baseDomain;
	}

	public static String getEventDetailsGenericURL(){
		// Ends in "eventId=" so a caller appends the id directly, and extractPropertyFromURL with
		// "eventId" can read it back.
		return baseDomain+baseUrl+"EventDetails.jsp?eventId=";
	}

	public static boolean isLocal(){
		return baseDomain.contains("localhost");
	}

	public static String extractPropertyFromURL(String propName, String url){
		String result=null;
		String[] propsArray;
		String propKey;
		String propValue;
		if(url!=null && url.length()>0){
			// With no "?", indexOf gives -1, so the whole string is parsed as the query. Pairs are
			// scanned left to right, and the loop stops at the first key equal to propName.
			propsArray=url.substring(url.indexOf("?")+1).split("&");
			for(int m=0;m<propsArray.length && result==null;m++){
				// A pair without "=" has no value, and a value holding another "=" is cut at it.
				propKey=propsArray[m].split("=")[0];
				// The -1 limit keeps empty trailing parts, so "eventId=" yields an empty string
				// rather than null. E.g. "a.jsp?eventId=42&x=1" with propName "eventId" returns
				// "42".
				propValue=propsArray[m].split("=",-1).length>1?propsArray[m].split("=",-1)[1]:null;
				if(propKey.compareTo(propName)==0){
					result=propValue;
				}
			}
		}
		// Null when url is null or empty, or when no pair carries the key.
		return result;
	}
	
    // Privacy Policy
    public static String privacyPolicy_show = "Privacy Policy.html";
}
