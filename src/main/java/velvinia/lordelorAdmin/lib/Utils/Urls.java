/*
 * Maps an integer endpoint id to a full request URL for the admin server. The constructor resolves
 * the base domain once: it uses the value stored in SharedPreferences when StringUtils.isValid
 * accepts it and the built-in default otherwise. getUrl then joins that domain, the fixed context
 * path and the endpoint's file name. setBaseDomain changes the domain for this instance and stores
 * it under the same preference keys, so instances created afterwards use it.
 * extractPropertyFromURL is a separate static helper that reads one query parameter from a URL on
 * the default domain.
 */
package velvinia.lordelorAdmin.lib.Utils;

import android.content.Context;

/**
 * One instance serves one endpoint id, which cannot change after construction, while the domain
 * can.
 */
public class Urls
    {
        /**
         * Chooses the case used by getUrl.
         */
        int urlId;
        /**
         * Needed for the SharedPreferences read in the constructor and the write in setBaseDomain.
         */
        Context context;

        //URLs lists
        public static final int URL_NONE = 0,
                URL_BASEDOMAIN = 1,
                URL_BASEDOMAINSERVER = 2,
                URL_BASEURL = 3,
                URL_ADMINS_GETALL = 4,
                URL_ADMINS_DELETE = 5,
                URL_ADMINS_ADD = 6,
                URL_ANNOUNCEMENTS_GET = 7,
                URL_ANNOUNCEMENTS_SEND = 8,
                URL_CHECKINS_GETALL = 9,
                URL_CHECKINS_CHECKINUSER = 10,
                URL_CHECKINS_GETCHECKEDINANDNONCHECKEDINUSERS = 11,
                URL_ERROR = 12,
                URL_EVENTS_GETALL = 13,
                URL_EVENTS_UPDATEDETAILS = 14,
                URL_EVENTS_UPLOADIMAGE = 15,
                URL_EVENTS_NOTIFYADMINTOJOINEVENT = 16,
                URL_FEEDBACK_GETOVERVIEW = 17,
                URL_FEEDBACK_GETDETAILS = 18,
                URL_FEEDBACK_SENDNOTIFICATION = 19,
                URL_INVITE_GET = 20,
                URL_INVITE_SAVE = 21,
                URL_ITINERARY_GET = 22,
                URL_ITINERARY_UPDATESESSION = 23,
                URL_ITINERARY_DELETESESSION = 24,
                URL_ITINERARY_ADDSESSION = 25,
                URL_ITINERARY_SENDNOTIFICATION = 26,
                URL_ITINERARY_FEEDBACKRESPONSES = 27,
                URL_LOGIN_SIGNUP = 28,
                URL_LOGIN_UPDATEGCM = 29,
                URL_MESSAGES_GETALLHELPMESSAGES = 30,
                URL_MESSAGES_GETHELPMESSAGESOFUSER = 31,
                URL_MESSAGES_SENDHELPREPLY = 32,
                URL_MULTIMEDIA_GET = 33,
                URL_MULTIMEDIA_POST = 34,
                URL_MULTIMEDIA_DELETE = 35,
                URL_MULTIMEDIA_UPLOAD = 36,
                URL_POLLS_GET = 37,
                URL_POLLS_CREATE = 38,
                URL_POLLS_SENDNOTIFICATION = 39,
                URL_SUBGROUPS_GET = 40,
                URL_SUBGROUPS_CREATE = 41,
                URL_SUBGROUPS_EDITUSERS = 42,
                URL_SUBGROUPS_DELETE = 43,
                URL_SUBGROUPS_UPDATENAME = 44,
                URL_USERS_GET = 45,
                URL_USERS_ADD = 46,
                URL_USERS_EDIT = 47,
                URL_USERS_DELETE = 48,
                URL_USERS_GETPASSWORD = 49,
                URL_USERS_GETTMPSECONDARYUSERIDS = 50,
                URL_VENDORPLANNER_GETCATEGORIES = 51,
                URL_VENDORPLANNER_GETEVENT = 52,
                URL_VENDORPLANNER_INSERTEVENT = 53,
                URL_VENUES_GET = 54,
                URL_VENUES_ADD = 55,
                URL_VENUES_MOVE = 56,
                URL_VENUES_DELETE = 57,
                URL_WHATSAPP = 58,
                URL_EVENTDETAILS = 59;


        //Base Domain/URLs
        private static final String
                BASEDOMAIN_DEFAULT = "https://events-admin.example",
                BASEURL_DEFAULT = "/CityConnector/";

        /**
         * Resolved for each instance in the constructor and replaced by setBaseDomain; every
         * domain-based URL from getUrl starts with it.
         */
        String baseDomain = null;


        //Initialize
        public Urls (int urlId, Context context)
        {
            this.urlId = urlId;
            this.context = context;

            if(!StringUtils.isValid(null))
            {
                // Reads the saved domain from the LordeLorAdmin_PREF_DATA_PERM store; if
                // StringUtils.isValid rejects it, the default domain is used instead.
                baseDomain = HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_BaseDomainURL", this.context);
                if (!StringUtils.isValid(baseDomain))
                    baseDomain = BASEDOMAIN_DEFAULT;
            }
        }

        //Get required URL
        public String getUrl()
        {
            // Stays null for ids with no case, such as URL_BASEDOMAIN, URL_BASEDOMAINSERVER and
            // any out-of-range id, so callers must check the result.
            String url = null;

            switch(this.urlId)
            {
                // URL_NONE yields the bare domain with no context path.
                case  URL_NONE:
                    url = baseDomain;
                    break;

                // The endpoint cases below follow one pattern: the domain, then BASEURL_DEFAULT,
                // then the endpoint file name, so URL_ADMINS_GETALL ends in
                // "/CityConnector/GetEventAdmins.do".
                case URL_BASEURL:
                    url = baseDomain + BASEURL_DEFAULT;
                    break;

                case URL_ADMINS_GETALL:
                    url = baseDomain + BASEURL_DEFAULT + "GetEventAdmins.do";
                    break;

                case URL_ADMINS_DELETE:
                    url = baseDomain + BASEURL_DEFAULT  +  "DeleteEventAdmin.do";
                    break;

                case URL_ADMINS_ADD:
                    url = baseDomain + BASEURL_DEFAULT  +  "AddEventAdmin.do";
                    break;

                case URL_ANNOUNCEMENTS_GET:
                    url = baseDomain + BASEURL_DEFAULT + "GetAllEventAnnouncements_admin.do";
                    break;

                case URL_ANNOUNCEMENTS_SEND:
                    url = baseDomain + BASEURL_DEFAULT + "SendEventAnnouncement.do";
                    break;

                case URL_CHECKINS_GETALL:
                    url = baseDomain + BASEURL_DEFAULT + "GetEventCheckins_admin.do";
                    break;

                case URL_CHECKINS_CHECKINUSER:
                    url = baseDomain + BASEURL_DEFAULT + "CheckinUserViaVolunteer.do";
                    break;

                case URL_CHECKINS_GETCHECKEDINANDNONCHECKEDINUSERS:
                    url = baseDomain + BASEURL_DEFAULT + "GetCheckedinAndNonCheckedinUsers.do";
                    break;

                case URL_ERROR:
                    url = baseDomain + BASEURL_DEFAULT + "SendError_admin.do";
                    break;

                case URL_EVENTS_GETALL:
                    url = baseDomain + BASEURL_DEFAULT + "GetEventsForEventAdmin.do";
                    break;

                case URL_EVENTS_UPDATEDETAILS:
                    url = baseDomain + BASEURL_DEFAULT + "ChangeEventDetailsAdmin.do";
                    break;

                case URL_EVENTS_UPLOADIMAGE:
                    url = baseDomain + BASEURL_DEFAULT + "UploadEventImage_app.do";
                    break;

                case URL_EVENTS_NOTIFYADMINTOJOINEVENT:
                    url = baseDomain + BASEURL_DEFAULT + "NotifyAdminToJoinMainEvent.do";
                    break;

                case URL_FEEDBACK_GETOVERVIEW:
                    url = baseDomain + BASEURL_DEFAULT + "GetEventFeedbackOverview.do";
                    break;

                case URL_FEEDBACK_GETDETAILS:
                    url = baseDomain + BASEURL_DEFAULT + "GetEventFeedbackDetails.do";
                    break;

                case URL_FEEDBACK_SENDNOTIFICATION:
                    url = baseDomain + BASEURL_DEFAULT + "SendFeedbackNotification.do";
                    break;

                case URL_INVITE_GET:
                    url = baseDomain + BASEURL_DEFAULT + "GetInviteMessage.do";
                    break;

                case URL_INVITE_SAVE:
                    url = baseDomain + BASEURL_DEFAULT + "InsertInviteMessage.do";
                    break;

                case URL_ITINERARY_GET:
                    url = baseDomain + BASEURL_DEFAULT + "GetItinerary_admin.do";
                    break;

                case URL_ITINERARY_UPDATESESSION:
                    url = baseDomain + BASEURL_DEFAULT + "UpdateSessionInItinerary.do";
                    break;

                // Resolves to the same path as URL_ITINERARY_UPDATESESSION.
                case URL_ITINERARY_DELETESESSION:
                    url = baseDomain + BASEURL_DEFAULT + "UpdateSessionInItinerary.do";
                    break;

                case URL_ITINERARY_ADDSESSION:
                    url = baseDomain + BASEURL_DEFAULT + "InsertNewSessionInItinerary.do";
                    break;

                case URL_ITINERARY_SENDNOTIFICATION:
                    url = baseDomain + BASEURL_DEFAULT + "NotifyEventAttendeesOfItineraryChange.do";
                    break;

                case URL_ITINERARY_FEEDBACKRESPONSES:
                    url = baseDomain + BASEURL_DEFAULT + "GetItinerarySessionFeedback.do";
                    break;

                case URL_LOGIN_SIGNUP:
                    url = baseDomain + BASEURL_DEFAULT + "Signup_adminApp.do";
                    break;

                case URL_LOGIN_UPDATEGCM:
                    url = baseDomain + BASEURL_DEFAULT + "UpdateGCMId_admin.do";
                    break;

                case URL_MESSAGES_GETALLHELPMESSAGES:
                    url = baseDomain + BASEURL_DEFAULT + "GetAllHelpMessagesForEvent.do";
                    break;

                case URL_MESSAGES_GETHELPMESSAGESOFUSER:
                    url = baseDomain + BASEURL_DEFAULT + "GetUserHelpMessages.do";
                    break;

                case URL_MESSAGES_SENDHELPREPLY:
                    url = baseDomain + BASEURL_DEFAULT + "SendHelpMessageReply.do";
                    break;

                case URL_MULTIMEDIA_GET:
                    url = baseDomain + BASEURL_DEFAULT + "GetMultimedia.do";
                    break;

                case URL_MULTIMEDIA_POST:
                    url = baseDomain + BASEURL_DEFAULT + "PostMultimedia.do";
                    break;

                case URL_MULTIMEDIA_DELETE:
                    url = baseDomain + BASEURL_DEFAULT + "DeleteMultimedia.do";
                    break;

                case URL_MULTIMEDIA_UPLOAD:
                    url = baseDomain + BASEURL_DEFAULT + "UploadMultimedia_app.do";
                    break;

                case URL_POLLS_GET:
                    url = baseDomain + BASEURL_DEFAULT + "GetPollsAndResponses.do";
                    break;

                case URL_POLLS_CREATE:
                    url = baseDomain + BASEURL_DEFAULT + "CreatePoll.do";
                    break;

                case URL_POLLS_SENDNOTIFICATION:
                    url = baseDomain + BASEURL_DEFAULT + "SendPollNotification.do";
                    break;

                case URL_SUBGROUPS_GET:
                    url = baseDomain + BASEURL_DEFAULT + "GetSubgroups_admin.do";
                    break;

                case URL_SUBGROUPS_CREATE:
                    url = baseDomain + BASEURL_DEFAULT + "CreateSubgroup.do";
                    break;

                case URL_SUBGROUPS_EDITUSERS:
                    url = baseDomain + BASEURL_DEFAULT + "AddUsersToSubgroup.do";
                    break;

                case URL_SUBGROUPS_DELETE:
                    url = baseDomain + BASEURL_DEFAULT + "DeleteSubgroup.do";
                    break;

                case URL_SUBGROUPS_UPDATENAME:
                    url = baseDomain + BASEURL_DEFAULT + "UpdateSubgroupName.do";
                    break;

                case URL_USERS_GET:
                    url = baseDomain + BASEURL_DEFAULT + "GetEventUsers.do";
                    break;

                case URL_USERS_ADD:
                    url = baseDomain + BASEURL_DEFAULT + "InsertNewUser.do";
                    break;

                case URL_USERS_EDIT:
                    url = baseDomain + BASEURL_DEFAULT + "ChangeEventUserDetails.do";
                    break;

                // Resolves to the same path as URL_USERS_EDIT.
                case URL_USERS_DELETE:
                    url = baseDomain + BASEURL_DEFAULT + "ChangeEventUserDetails.do";
                    break;

                case URL_USERS_GETPASSWORD:
                    url = baseDomain + BASEURL_DEFAULT + "GenerateRandomPassword.do";
                    break;

                case URL_USERS_GETTMPSECONDARYUSERIDS:
                    url = baseDomain + BASEURL_DEFAULT + "GetTmpSecondaryUserIds.do";
                    break;

                case URL_VENDORPLANNER_GETCATEGORIES:
                    url = baseDomain + BASEURL_DEFAULT + "GetVendorPlannerCategories.do";
                    break;

                case URL_VENDORPLANNER_GETEVENT:
                    url = baseDomain + BASEURL_DEFAULT + "GetVendorPlannersEvent.do";
                    break;

                case URL_VENDORPLANNER_INSERTEVENT:
                    url = baseDomain + BASEURL_DEFAULT + "InsertVendorPlanner.do";
                    break;

                case URL_VENUES_GET:
                    url = baseDomain + BASEURL_DEFAULT + "GetVenues_admin.do";
                    break;

                case URL_VENUES_ADD:
                    url = baseDomain + BASEURL_DEFAULT + "AddNewVenue.do";
                    break;

                case URL_VENUES_MOVE:
                    url = baseDomain + BASEURL_DEFAULT + "MoveVenue.do";
                    break;

                case URL_VENUES_DELETE:
                    url = baseDomain + BASEURL_DEFAULT + "DeleteVenue.do";
                    break;

                // Not built on baseDomain, so setBaseDomain has no effect on it. It ends with "?"
                // so the caller can append query parameters.
                case URL_WHATSAPP:
                    url = "http://api.whatsapp.com/send?";
                    break;

                // Ends with an empty eventId parameter; the event id must be appended before the
                // link names an event.
                case URL_EVENTDETAILS:
                    url = baseDomain + BASEURL_DEFAULT + "EventDetails.jsp?eventId=";
                    break;
            }

            // The URL is built anew on each call, so a setBaseDomain call between two getUrl calls
            // changes the second result.
            return url;
        }

        //Save new BaseDomain/URLs in SharedPreferences (Urls not saved here)
        public void setBaseDomain (String baseDomain)
        {
            // Takes effect at once for this instance and is written to the same store and key that
            // the constructor reads. It is stored as given; if a later constructor finds it
            // invalid, that instance falls back to the default domain.
            this.baseDomain = baseDomain;
            HelperUtils.setSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_BaseDomainURL", baseDomain, this.context);
        }

        //Extract a property value from a URL
        public static String extractPropertyFromURL(String propertyToSearch, String url)
        {
            // Returns null when the URL is null or empty, lacks the default domain, or has no
            // parameter with the requested name.
            String value = null;

            if(url != null && url.length() > 0)
                if(url.contains(BASEDOMAIN_DEFAULT)) //Need the url to contain base domain for this method to work
                {
                    // Everything after the first "?" is treated as the query; with no "?", indexOf
                    // gives -1 and the whole URL is treated as the query.
                    String urlParmas_str = url.substring(url.indexOf("?")+1);

                    // The loop stops at the first matching name, so a repeated parameter returns
                    // its first value. For example, the query "eventId=7&mode=edit" searched for
                    // "mode" gives "edit".
                    for(int paramIterator = 0; paramIterator < (urlParmas_str.split( "&" ).length) && (value == null); paramIterator++)
                    {
                        String currentParam_name = urlParmas_str.split( "&" )[paramIterator].split( "=" )[0];
                        // The -1 limit keeps an empty value, so "mode=" yields "". A pair with no
                        // "=" has no element 1 and throws ArrayIndexOutOfBoundsException. Values
                        // are returned as they appear, with no URL decoding.
                        String currentParam_value = urlParmas_str.split( "&" )[paramIterator].split( "=", -1 )[1];

                        if(currentParam_name.compareTo(propertyToSearch) == 0)
                            value = currentParam_value;
                    }

                }

            return value;
        }
    }
