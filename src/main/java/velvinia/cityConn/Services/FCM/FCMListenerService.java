/*
 * Receives Firebase Cloud Messaging data messages and new registration tokens, and turns them into
 * background work for the app's own services. onMessageReceived first lets isAdminNotification
 * claim a message for the admin flow. Only when it declines does the method read each string flag
 * in the payload. For every flag equal to "true" it builds an Intent carrying an actionId plus
 * payload fields and enqueues it on the matching service. The flags are tested one after another
 * and are not exclusive, so one payload can start several jobs, while onNewToken stores the token
 * in the preference that FCMServerService reads before it queues the upload.
 */
package velvinia.cityConn.Services.FCM;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import velvinia.cityConn.DAO.EventsDAO;
import velvinia.cityConn.Services.AdminService;
import velvinia.cityConn.Services.AnnouncementService;
import velvinia.cityConn.Services.CheckinService;
import velvinia.cityConn.Services.DocumentService;
import velvinia.cityConn.Services.EventLeadService;
import velvinia.cityConn.Services.EventService;
import velvinia.cityConn.Services.FeedbackService;
import velvinia.cityConn.Services.InviteService;
import velvinia.cityConn.Services.ItineraryService;
import velvinia.cityConn.Services.MessageService;
import velvinia.cityConn.Services.MultimediaService;
import velvinia.cityConn.Services.PollService;
import velvinia.cityConn.Services.ProfileService;
import velvinia.cityConn.Services.RSVPService;
import velvinia.cityConn.Services.ReminderService;
import velvinia.cityConn.Services.SpeakerService;
import velvinia.cityConn.Services.TagService;
import velvinia.cityConn.Services.TravelInfoService;
import velvinia.cityConn.Services.UserService;
import velvinia.cityConn.Services.VendorService;
import velvinia.cityConn.Utils.HelperUtils;
import velvinia.cityConn.Utils.Urls;
import velvinia.lordelor.facefeaturelib.Services.FeatureService;
import velvinia.lordelor.giftinglib.Services.GiftService;
import velvinia.cityConn.Utils.Constants;

import java.util.Map;

/**
 * The platform calls onNewToken and onMessageReceived on this service. Most branches queue work on
 * other services rather than doing it here; the join-as-admin and feature-event branches also
 * touch local storage directly.
 */
public class FCMListenerService extends FirebaseMessagingService
{
	/**
	 * Decides whether a message belongs to the admin flow and, if so, handles it there and returns
	 * true so onMessageReceived skips every user-side flag. A null message, or one without an
	 * "isAdminNotification" entry, yields false with no side effects. Boolean.parseBoolean accepts
	 * only "true" in any letter case, so "1" or "yes" count as false.
	 */
	private boolean isAdminNotification(RemoteMessage remoteMessage, Context context)
	{
		final Map<String, String> data;

		if(remoteMessage != null)
		{
			data = remoteMessage.getData();
		}
		else
		{
			data = null;
		}

		// Example: {"isAdminNotification":"TRUE"} gives true, while
		// {"isAdminNotification":"false"} or a missing key gives false.
		boolean isAdminNotification = data != null && data.get("isAdminNotification") != null ? Boolean.parseBoolean(data.get("isAdminNotification")) : false;
		// && binds tighter than ?:, so this reads (isAdminNotification && key present) ? parse :
		// false. Because isAdminNotification is only true when data is non-null, data.get is never
		// reached on a null map.
		boolean isEventAdmin = isAdminNotification && data.get("isEventAdmin") != null ? Boolean.parseBoolean(data.get("isEventAdmin")) : false;

		if(isAdminNotification)
		{
			// The admin parameters are set from the stored current event before the message is
			// forwarded. Forwarding first would run the admin listener before setAdminParams has
			// been called.
			String currentEvent = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context);

			HelperUtils.setAdminParams(currentEvent, false, context);

			// The admin library's own listener is built with this context and given the same
			// RemoteMessage; it is called directly, not through the Firebase service lifecycle.
			new velvinia.lordelorAdmin.Services.FCMListenerService(context).onMessageReceived(remoteMessage);

			// Only when the payload also marks event admin is an AdminService job queued; it
			// carries just the action, no payload fields.
			if(isEventAdmin)
			{
				Intent pullDataIntent = new Intent(context, AdminService.class);
				pullDataIntent.putExtra("actionId", AdminService.ACTION_ISEVENTADMIN);
				AdminService.enqueueWork(context, AdminService.class, Constants.SERVICE_ADMIN, pullDataIntent);
			}
		}

		// True means the message was consumed here, even when isEventAdmin was false.
		return isAdminNotification;
	}

	@Override
	public void onNewToken(String newToken)
	{
    	// The token must be written before the job is queued, because
    	// FCMServerService.updateServer reads it back from this same preference key rather than
    	// from the Intent, which carries only the actionId.
    	HelperUtils.setSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_FCMRegistrationID", newToken, this);

		//updating the server with the new token for future notifications
		Intent updateServerIntent = new Intent(FCMListenerService.this, FCMServerService.class);
		updateServerIntent.putExtra("actionId", FCMServerService.ACTION_UPDATESERVER);
		// FCMServerService is a JobIntentService, so Constants.SERVICE_FCM is the job ID for this
		// work.
		FCMServerService.enqueueWork(this, FCMServerService.class, Constants.SERVICE_FCM, updateServerIntent);
	}

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
		// Maps string keys to string values; every flag below is read from it as text.
		final Map<String, String> data = remoteMessage.getData();

		//handling the fcm to be intercepted by admin flow
		boolean isAdminNotification = isAdminNotification(remoteMessage, this);

		// Reads the stored access-token value and keeps the part before the first " ;;; ", but
		// only when the value splits into at least two parts; a null value or one without the
		// separator gives "". Example: "abc ;;; 42" splits into ["abc","42"] and yields "abc",
		// while "abc" alone, or "abc ;;; " (whose trailing empty part split drops), yields "". The
		// result goes only to the lordelor library services below.
		String accessToken = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_AccessToken", this) != null && HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_AccessToken", this).split(" ;;; ").length  > 1 ? HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_AccessToken", this).split(" ;;; ")[0] : "";

		// Reused for each flag in turn; it holds only the result of the latest test.
		boolean isRelevant;

		// Each check in this block is independent, with no else chain. A payload with both
		// "isNewPoll" and "isRSVP" set to "true" queues one PollService job and then one
		// RSVPService job, in the order the checks appear.
		if(!isAdminNotification)
		{
			// A missing key and any value other than "true" (ignoring case) both leave isRelevant
			// false; the same test is used for every flag below.
			isRelevant = data.get("isAnnouncement")	!= null && Boolean.parseBoolean(data.get("isAnnouncement"));
			if(isRelevant)
			{
				Intent announcementIntent = new Intent(this, AnnouncementService.class);
				announcementIntent.putExtra("actionId", 1);
				announcementIntent.putExtra("eventId", data.get("eventId"));
				announcementIntent.putExtra("response", data.get("response"));
				AnnouncementService.enqueueWork(this, AnnouncementService.class, Constants.SERVICE_ANNOUNCEMENT, announcementIntent);
			}

			isRelevant = data.get("isCheckedinByAdmin") != null && Boolean.parseBoolean(data.get("isCheckedinByAdmin"));
			if(isRelevant)
			{
				Intent pendingCheckinIntent = new Intent(this, CheckinService.class);
				pendingCheckinIntent.putExtra("actionId", 5);
				pendingCheckinIntent.putExtra("eventId", data.get("eventId"));
				// The payload's "response" value is forwarded under the extra name "checkinId".
				pendingCheckinIntent.putExtra("checkinId", data.get("response"));
				CheckinService.enqueueWork(this, CheckinService.class, Constants.SERVICE_CHECKIN, pendingCheckinIntent);

			}

			isRelevant = data.get("isDocument") != null && Boolean.parseBoolean(data.get("isDocument"));
			if(isRelevant)
			{
				Intent documentInvitationIntent = new Intent(this, DocumentService.class);
				documentInvitationIntent.putExtra("actionId", 1);
				documentInvitationIntent.putExtra("eventId", data.get("eventId"));
				documentInvitationIntent.putExtra("response", data.get("response"));
				DocumentService.enqueueWork(this, DocumentService.class, Constants.SERVICE_DOCUMENT, documentInvitationIntent);
			}

			isRelevant = data.get("isExitEvent") != null && Boolean.parseBoolean(data.get("isExitEvent"));
			if(isRelevant)
			{
				Intent exitEventIntent = new Intent(this, EventService.class);
				// Exit uses EventService actionId 3 with isPassToEventsActivity false and
				// isControlFromUserOrServer true; besides these, only eventId is forwarded, with
				// no "response".
				exitEventIntent.putExtra("actionId", 3);
				exitEventIntent.putExtra("eventId", data.get("eventId"));
				exitEventIntent.putExtra("isPassToEventsActivity", false);
				exitEventIntent.putExtra("isControlFromUserOrServer", true);
				EventService.enqueueWork(this, EventService.class, Constants.SERVICE_EVENT, exitEventIntent);
			}

			isRelevant = data.get("isEventImageDownload") != null && Boolean.parseBoolean(data.get("isEventImageDownload"));
			if(isRelevant)
			{
				// Image download uses EventService actionId 1 with the payload's response. The
				// EventService branches for exit (3), image (1), looks (4) and feature switch (6)
				// differ only in actionId and extras.
				Intent exitEventIntent = new Intent(this, EventService.class);
				exitEventIntent.putExtra("actionId", 1);
				exitEventIntent.putExtra("eventId", data.get("eventId"));
				exitEventIntent.putExtra("response", data.get("response"));
				EventService.enqueueWork(this, EventService.class, Constants.SERVICE_EVENT, exitEventIntent);
			}

			isRelevant = data.get("isJoinEventAsAdmin") != null && Boolean.parseBoolean(data.get("isJoinEventAsAdmin"));
			if(isRelevant)
			{
				// The event ID comes straight from the payload. If no local row exists,
				// getEventsFromServer_request is called with only that ID before joinEvent. This
				// method does not itself wait for that request, so any ordering between the two
				// depends on EventService.
				String id = data.get("eventId");

				EventsDAO eventsDAO = new EventsDAO(this);

				//get fresh copy of event details from server
				if(eventsDAO.getEvent(id) == null)
				{
					EventService eventService = new EventService(this);
					eventService.getEventsFromServer_request(null, id, null);
				}

				// joinEvent runs whether or not the event was already stored locally; the literal
				// 11 and the two true flags are passed as they stand.
				HelperUtils.joinEvent(11, id, null, null, true, true, this);
			}

			isRelevant = data.get("isFeatureEvent") != null && Boolean.parseBoolean(data.get("isFeatureEvent"));
			if(isRelevant)
			{
				// The local app-version update runs inline on this thread, before the
				// FeatureService job is queued.
				EventsDAO eventsDAO = new EventsDAO(this);

				//update the latest app version requirement in the local copy of event
				eventsDAO.updateAppVersion(data.get("appVersion"), data.get("eventId"));

				Intent intent = new Intent(this, FeatureService.class);
				intent.putExtra("actionId", 1);
				intent.putExtra("eventId", data.get("eventId"));
				intent.putExtra("response", data.get("response"));
				// The library services in the lordelor packages get the server base URL and access
				// token as extras rather than reading them from this app's preferences.
				intent.putExtra("baseURL", Urls.baseDomain+Urls.baseUrl);
				intent.putExtra("accessToken", accessToken);

				FeatureService.enqueueWork(this, FeatureService.class, Constants.SERVICE_FEATURE, intent);
			}

			isRelevant = data.get("isFeatureSwitch") != null && Boolean.parseBoolean(data.get("isFeatureSwitch"));
			if(isRelevant)
			{
				// The feature switch goes to EventService actionId 6 with eventId and response.
				Intent eventIntent = new Intent(this, EventService.class);
				eventIntent.putExtra("actionId", 6);
				eventIntent.putExtra("eventId", data.get("eventId"));
				eventIntent.putExtra("response", data.get("response"));
				EventService.enqueueWork(this, EventService.class, Constants.SERVICE_EVENT, eventIntent);
			}

			isRelevant = data.get("isFeedback") != null && Boolean.parseBoolean(data.get("isFeedback"));
			if(isRelevant)
			{
				Intent feedbackServiceIntent = new Intent(this, FeedbackService.class);
				feedbackServiceIntent.putExtra("actionId", 2);
				// Plain feedback sends the event ID under "feedbackEventId" and no response.
				// Custom feedback below uses "eventId" plus "response", with actionId 3 instead of
				// 2.
				feedbackServiceIntent.putExtra("feedbackEventId", data.get("eventId"));
				FeedbackService.enqueueWork(this, FeedbackService.class, Constants.SERVICE_FEEDBACK, feedbackServiceIntent);
			}

			isRelevant = data.get("isCustomFeedback") != null && Boolean.parseBoolean(data.get("isCustomFeedback"));
			if(isRelevant)
			{
				Intent feedbackServiceIntent = new Intent(this, FeedbackService.class);
				feedbackServiceIntent.putExtra("actionId", 3);
				feedbackServiceIntent.putExtra("eventId", data.get("eventId"));
				feedbackServiceIntent.putExtra("response", data.get("response"));
				FeedbackService.enqueueWork(this, FeedbackService.class, Constants.SERVICE_FEEDBACK, feedbackServiceIntent);
			}

			isRelevant = data.get("isFolloweeMultimedia") != null && Boolean.parseBoolean(data.get("isFolloweeMultimedia"));
			if(isRelevant)
			{
				// Followee media uses MultimediaService actionId 5 and also forwards the
				// followee's ID and isShowNotification true, unlike the actionId 1 sync further
				// down.
				Intent syncMultimediaIntent = new Intent(this, MultimediaService.class);
				syncMultimediaIntent.putExtra("actionId", 5);
				syncMultimediaIntent.putExtra("eventId", data.get("eventId"));
				syncMultimediaIntent.putExtra("isShowNotification", true);
				syncMultimediaIntent.putExtra("followeeSecondaryUserId", data.get("followeeSecondaryUserId"));
				syncMultimediaIntent.putExtra("response", data.get("response"));
				MultimediaService.enqueueWork(this, MultimediaService.class, Constants.SERVICE_MULTIMEDIA, syncMultimediaIntent);
			}

			isRelevant = data.get("isNewFollower") != null && Boolean.parseBoolean(data.get("isNewFollower"));
			if(isRelevant)
			{
				Intent syncFollowerSummaryIntent = new Intent(this, UserService.class);
				// UserService is reached by two flags: ACTION_GETFOLLOWERS here and
				// ACTION_GETUSERS for "isNewAttendee".
				syncFollowerSummaryIntent.putExtra("actionId", UserService.ACTION_GETFOLLOWERS);
				syncFollowerSummaryIntent.putExtra("eventId", data.get("eventId"));
				syncFollowerSummaryIntent.putExtra("response", data.get("response"));
				UserService.enqueueWork(this, UserService.class, Constants.SERVICE_USER, syncFollowerSummaryIntent);
			}

			isRelevant = data.get("isCustomLooks") != null && Boolean.parseBoolean(data.get("isCustomLooks"));
			if(isRelevant)
			{
				Intent updateLooksMapIntent = new Intent(this, EventService.class);
				updateLooksMapIntent.putExtra("actionId", 4);
				updateLooksMapIntent.putExtra("eventId", data.get("eventId"));
				updateLooksMapIntent.putExtra("response", data.get("response"));
				EventService.enqueueWork(this, EventService.class, Constants.SERVICE_EVENT, updateLooksMapIntent);
			}

			isRelevant = data.get("isInviteOthersToApp") != null && Boolean.parseBoolean(data.get("isInviteOthersToApp"));
			if(isRelevant)
			{
				// The invite job carries only the event ID.
				Intent pendingPairingIntroductionsIntent = new Intent(this, InviteService.class);
				pendingPairingIntroductionsIntent.putExtra("actionId", 1);
				pendingPairingIntroductionsIntent.putExtra("eventId", data.get("eventId"));
				InviteService.enqueueWork(this, InviteService.class, Constants.SERVICE_INVITEOTHERS, pendingPairingIntroductionsIntent);
			}

			isRelevant = data.get("isItineraryChange") !=null && Boolean.parseBoolean(data.get("isItineraryChange"));
			if(isRelevant)
			{
				Intent syncItineraryIntent = new Intent(this, ItineraryService.class);
				syncItineraryIntent.putExtra("actionId", 1);
				syncItineraryIntent.putExtra("eventId", data.get("eventId"));
				syncItineraryIntent.putExtra("response", data.get("response"));
				ItineraryService.enqueueWork(this, ItineraryService.class, Constants.SERVICE_ITINERARY, syncItineraryIntent);
			}

			isRelevant = data.get("isLeadNotification") != null && Boolean.parseBoolean(data.get("isLeadNotification"));
			if(isRelevant)
			{
				// The lead job forwards eventName and clientName from the payload instead of a
				// response string.
				Intent syncLeadNotificationIntent = new Intent(this, EventLeadService.class);
				syncLeadNotificationIntent.putExtra("actionId", 1);
				syncLeadNotificationIntent.putExtra("eventId", data.get("eventId"));
				syncLeadNotificationIntent.putExtra("eventName", data.get("eventName"));
				syncLeadNotificationIntent.putExtra("clientName", data.get("clientName"));
				EventLeadService.enqueueWork(this, EventLeadService.class, Constants.SERVICE_EVENTLEAD, syncLeadNotificationIntent);
			}


			isRelevant = data.get("isNewMessages") != null && Boolean.parseBoolean(data.get("isNewMessages"));
			if(isRelevant)
			{
				Intent syncNewMessageIntent = new Intent(this, MessageService.class);

				// Both sub-flags default to false when absent and are always put as boolean
				// extras, so MessageService receives both either way.
				boolean isBroadcastMessages = data.get("isBroadcastMessages") != null ? Boolean.parseBoolean(data.get("isBroadcastMessages")) : false;
				boolean isHelpMessages = data.get("isHelpMessages") != null ? Boolean.parseBoolean(data.get("isHelpMessages")) : false;

				syncNewMessageIntent.putExtra("actionId", 1);
				syncNewMessageIntent.putExtra("isBroadcastMessages", isBroadcastMessages);
				syncNewMessageIntent.putExtra("isHelpMessages", isHelpMessages);
				syncNewMessageIntent.putExtra("senderSecondaryUserId", data.get("senderSecondaryUserId"));
				syncNewMessageIntent.putExtra("eventId", data.get("eventId"));
				syncNewMessageIntent.putExtra("messageId", data.get("messageId"));
				// These two extras are put only when present, so MessageService sees them missing
				// rather than set to null when the payload omits them.
				if(data.get("response") != null)
				{
					syncNewMessageIntent.putExtra("messageDetails", data.get("response"));
				}
				if(data.get("subgroupId") != null)
				{
					syncNewMessageIntent.putExtra("subgroupId", data.get("subgroupId"));
				}
				MessageService.enqueueWork(this, MessageService.class, Constants.SERVICE_MESSAGE, syncNewMessageIntent);
			}

			// New media and likes share one MultimediaService sync (actionId 1). If both flags are
			// "true", only one job is queued, and the response is forwarded only when present.
			boolean isMultimediaLike = data.get("isMultimediaLike") != null ? Boolean.parseBoolean(data.get("isMultimediaLike")) : false;
			boolean isNewMultimedia = data.get("isNewMultimedia") != null ? Boolean.parseBoolean(data.get("isNewMultimedia")) : false;
			if ( isNewMultimedia || isMultimediaLike)
			{
				Intent syncMultimediaIntent = new Intent(this, MultimediaService.class);
				syncMultimediaIntent.putExtra("actionId", 1);
				syncMultimediaIntent.putExtra("eventId", data.get("eventId"));
				if(data.get("response") != null)
				{
					syncMultimediaIntent.putExtra("response", data.get("response"));
				}
				MultimediaService.enqueueWork(this, MultimediaService.class, Constants.SERVICE_MULTIMEDIA, syncMultimediaIntent);
			}

			isRelevant = data.get("isNewPoll") != null && Boolean.parseBoolean(data.get("isNewPoll"));
			if(isRelevant)
			{
				Intent syncPollsIntent = new Intent(this, PollService.class);
				syncPollsIntent.putExtra("actionId", 1);
				// The poll branch is the only one here that sets isNotify.
				syncPollsIntent.putExtra("isNotify", true);
				syncPollsIntent.putExtra("eventId", data.get("eventId"));
				syncPollsIntent.putExtra("response", data.get("response"));
				PollService.enqueueWork(this, PollService.class, Constants.SERVICE_POLLS, syncPollsIntent);
			}

			isRelevant = data.get("isCustomProfile") != null && Boolean.parseBoolean(data.get("isCustomProfile"));
			if(isRelevant)
			{
				Intent syncProfileCustomisationIntent = new Intent(this, ProfileService.class);
				syncProfileCustomisationIntent.putExtra("actionId", ProfileService.ACTION_GETCUSTOMPROFILE);
				syncProfileCustomisationIntent.putExtra("eventId", data.get("eventId"));
				syncProfileCustomisationIntent.putExtra("response", data.get("response"));
				ProfileService.enqueueWork(this, ProfileService.class, Constants.SERVICE_PROFILE, syncProfileCustomisationIntent);
			}

			// This job and the reminder job below carry only an actionId, no payload fields.
			isRelevant = data.get("isIncompleteProfileNotification") !=null && Boolean.parseBoolean(data.get("isIncompleteProfileNotification"));
			if(isRelevant)
			{
				Intent checkInternetIntent = new Intent(this, ProfileService.class);
				checkInternetIntent.putExtra("actionId", ProfileService.ACTION_PROFILEINCOMPLETEREMINDER);
				ProfileService.enqueueWork(this, ProfileService.class, Constants.SERVICE_PROFILE, checkInternetIntent);
			}

			isRelevant = data.get("isReminderNewNotification") !=null && Boolean.parseBoolean(data.get("isReminderNewNotification"));
			if(isRelevant)
			{
				Intent checkInternetIntent = new Intent(this, ReminderService.class);
				checkInternetIntent.putExtra("actionId", ReminderService.ACTION_SERVICES);
				ReminderService.enqueueWork(this, ReminderService.class, Constants.SERVICE_REMINDER, checkInternetIntent);
			}

			isRelevant = data.get("isPrivateProfileRequest") !=null && Boolean.parseBoolean(data.get("isPrivateProfileRequest"));
			if(isRelevant)
			{
				Intent privateProfileIntent = new Intent(this, ProfileService.class);
				privateProfileIntent.putExtra("actionId", ProfileService.ACTION_PRIVATEPROFILE_REQUESTRECEIVE);

				// The request path forwards the requesting user's ID, name and profile image path.
				privateProfileIntent.putExtra("senderSecondaryUserId", data.get("senderSecondaryUserId"));
				privateProfileIntent.putExtra("senderUserName", data.get("senderUserName"));
				privateProfileIntent.putExtra("senderUserProfileImagePath", data.get("senderUserProfileImagePath"));
				privateProfileIntent.putExtra("eventId", data.get("eventId"));

				ProfileService.enqueueWork(this, ProfileService.class, Constants.SERVICE_PROFILE, privateProfileIntent);
			}

			isRelevant = data.get("isPrivateProfileResponse") !=null && Boolean.parseBoolean(data.get("isPrivateProfileResponse"));
			if(isRelevant)
			{
				Intent privateProfileResponseIntent = new Intent(this, ProfileService.class);
				privateProfileResponseIntent.putExtra("actionId", ProfileService.ACTION_PRIVATEPROFILE_RESPONSERECEIVE);
				// The response payload uses "granting..." keys, copied into the same
				// "senderSecondaryUserId" and "senderUserName" extras the request path uses, plus
				// email and phone number.
				privateProfileResponseIntent.putExtra("senderSecondaryUserId", data.get("grantingSecondaryUserId"));
				privateProfileResponseIntent.putExtra("senderUserName", data.get("grantingUserName"));
				privateProfileResponseIntent.putExtra("emailId", data.get("emailId"));
				privateProfileResponseIntent.putExtra("phoneNumber", data.get("phoneNumber"));
				privateProfileResponseIntent.putExtra("eventId", data.get("eventId"));

				ProfileService.enqueueWork(this, ProfileService.class, Constants.SERVICE_PROFILE, privateProfileResponseIntent);
			}

			isRelevant = data.get("isRSVP") != null && Boolean.parseBoolean(data.get("isRSVP"));
			if(isRelevant)
			{
				Intent syncRSVPsIntent = new Intent(this, RSVPService.class);
				syncRSVPsIntent.putExtra("actionId", RSVPService.ACTION_GETRSVP);
				syncRSVPsIntent.putExtra("eventId", data.get("eventId"));
				syncRSVPsIntent.putExtra("response", data.get("response"));
				RSVPService.enqueueWork(this, RSVPService.class, Constants.SERVICE_RSVP, syncRSVPsIntent);
			}

			isRelevant = data.get("isNewSpeaker") != null && Boolean.parseBoolean(data.get("isNewSpeaker"));
			if(isRelevant)
			{
				Intent syncSpeakersIntent = new Intent(this, SpeakerService.class);
				syncSpeakersIntent.putExtra("actionId", SpeakerService.ACTION_GETSPEAKERS);
				syncSpeakersIntent.putExtra("eventId", data.get("eventId"));
				syncSpeakersIntent.putExtra("response", data.get("response"));
				SpeakerService.enqueueWork(this, SpeakerService.class, Constants.SERVICE_SPEAKER, syncSpeakersIntent);
			}

			isRelevant = data.get("isDeleteSpeaker") != null && Boolean.parseBoolean(data.get("isDeleteSpeaker"));
			if(isRelevant)
			{
				Intent syncSpeakersIntent = new Intent(this, SpeakerService.class);
				// Deletes send the speaker or question ID instead of a response. All four speaker
				// and question branches go to SpeakerService and differ only by action.
				syncSpeakersIntent.putExtra("actionId", SpeakerService.ACTION_DELETESPEAKER);
				syncSpeakersIntent.putExtra("eventId", data.get("eventId"));
				syncSpeakersIntent.putExtra("speakerId", data.get("speakerId"));
				SpeakerService.enqueueWork(this, SpeakerService.class, Constants.SERVICE_SPEAKER, syncSpeakersIntent);
			}

			isRelevant = data.get("isNewQuestion") != null && Boolean.parseBoolean(data.get("isNewQuestion"));
			if(isRelevant)
			{
				Intent syncQuestionsIntent = new Intent(this, SpeakerService.class);
				syncQuestionsIntent.putExtra("actionId", SpeakerService.ACTION_GETQUESTIONS);
				syncQuestionsIntent.putExtra("eventId", data.get("eventId"));
				syncQuestionsIntent.putExtra("response", data.get("response"));
				SpeakerService.enqueueWork(this, SpeakerService.class, Constants.SERVICE_SPEAKER, syncQuestionsIntent);
			}

			isRelevant = data.get("isDeleteQuestion") != null && Boolean.parseBoolean(data.get("isDeleteQuestion"));
			if(isRelevant)
			{
				Intent syncQuestionsIntent = new Intent(this, SpeakerService.class);
				syncQuestionsIntent.putExtra("actionId", SpeakerService.ACTION_DELETEQUESTION);
				syncQuestionsIntent.putExtra("eventId", data.get("eventId"));
				syncQuestionsIntent.putExtra("questionId", data.get("questionId"));
				SpeakerService.enqueueWork(this, SpeakerService.class, Constants.SERVICE_SPEAKER, syncQuestionsIntent);
			}

			isRelevant = data.get("isTagsUpdated")!= null && Boolean.parseBoolean(data.get("isTagsUpdated"));
			if(isRelevant)
			{
				Intent syncTagsIntent = new Intent(this, TagService.class);
				syncTagsIntent.putExtra("actionId", TagService.ACTION_UPDATE);
				syncTagsIntent.putExtra("eventId", data.get("eventId"));
				// Tags come from the "tags" key rather than "response".
				syncTagsIntent.putExtra("tags", data.get("tags"));
				TagService.enqueueWork(this, TagService.class, Constants.SERVICE_TAG, syncTagsIntent);
			}

			isRelevant = data.get("isTravelInfo") != null && Boolean.parseBoolean(data.get("isTravelInfo"));
			if(isRelevant)
			{
				Intent syncTravelIntent = new Intent(this, TravelInfoService.class);
				syncTravelIntent.putExtra("actionId", TravelInfoService.ACTION_GETTRAVELINFO);
				syncTravelIntent.putExtra("eventId", data.get("eventId"));
				syncTravelIntent.putExtra("response", data.get("response"));
				TravelInfoService.enqueueWork(this, TravelInfoService.class, Constants.SERVICE_TRAVELINFO, syncTravelIntent);
			}

			isRelevant = data.get("isNewAttendee") != null && Boolean.parseBoolean(data.get("isNewAttendee"));
			if(isRelevant)
			{
				Intent syncAttendeeIntent = new Intent(this, UserService.class);
				syncAttendeeIntent.putExtra("actionId", UserService.ACTION_GETUSERS);
				syncAttendeeIntent.putExtra("eventId", data.get("eventId"));
				syncAttendeeIntent.putExtra("response", data.get("response"));
				UserService.enqueueWork(this, UserService.class, Constants.SERVICE_USER, syncAttendeeIntent);
			}

			isRelevant = data.get("isVendor") != null && Boolean.parseBoolean(data.get("isVendor"));
			if(isRelevant)
			{
				Intent syncVendorsIntent = new Intent(this, VendorService.class);
				syncVendorsIntent.putExtra("actionId", VendorService.ACTION_GETVENDORS);
				syncVendorsIntent.putExtra("eventId", data.get("eventId"));
				syncVendorsIntent.putExtra("response", data.get("response"));
				VendorService.enqueueWork(this, VendorService.class, Constants.SERVICE_VENDOR, syncVendorsIntent);
			}

			isRelevant = data.get("isUpdateGiftingFormatter")!= null && Boolean.parseBoolean(data.get("isUpdateGiftingFormatter"));
			if(isRelevant)
			{
				Intent giftingIntent = new Intent(this, GiftService.class);
				giftingIntent.putExtra("actionId", GiftService.ACTION_UPDATEFORMATTER);
				// The event ID is taken from the stored current event, not from the payload's
				// "eventId" as in the other branches that send one.
				giftingIntent.putExtra("eventId", HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", this));
				// Both GiftService branches, like the FeatureService branch, get accessToken and a
				// base URL made of Urls.baseDomain followed by Urls.baseUrl.
				giftingIntent.putExtra("accessToken", accessToken);
				giftingIntent.putExtra("baseURL", Urls.baseDomain+Urls.baseUrl);
				giftingIntent.putExtra("response", data.get("response"));
				GiftService.enqueueWork(this, GiftService.class, Constants.SERVICE_GIFT, giftingIntent);
			}

			isRelevant = data.get("isNewWishlist") !=null && Boolean.parseBoolean(data.get("isNewWishlist"));
			if(isRelevant)
			{
				Intent newWishlistIntent = new Intent(this, GiftService.class);
				// The wishlist job uses the payload's eventId with ACTION_GETURL.
				newWishlistIntent.putExtra("actionId", GiftService.ACTION_GETURL);
				newWishlistIntent.putExtra("eventId", data.get("eventId"));
				newWishlistIntent.putExtra("response", data.get("response"));
				newWishlistIntent.putExtra("accessToken", accessToken);
				newWishlistIntent.putExtra("baseURL", Urls.baseDomain+Urls.baseUrl);
				GiftService.enqueueWork(this, GiftService.class, Constants.SERVICE_GIFT, newWishlistIntent);
			}
		}

    }
}
