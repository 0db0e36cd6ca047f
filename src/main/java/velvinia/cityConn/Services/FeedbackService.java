/*
 * Handles event and itinerary-session feedback in the background: it records feedback requests,
 * fetches custom feedback forms, sends submitted feedback and reports whether feedback is open for
 * an event. onHandleWork dispatches on the "actionId" extra. requestFeedback stores the request,
 * may first pull the event and its custom form, and then shows a notification. sendFeedback marks
 * the feedback locally and broadcasts a thank-you before posting to the server. isFeedbackActive
 * is not reached from onHandleWork.
 */
package velvinia.cityConn.Services;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import velvinia.cityConn.Beans.Event;
import velvinia.cityConn.Beans.Feedback;
import velvinia.cityConn.Beans.Response;
import velvinia.cityConn.DAO.EventsDAO;
import velvinia.cityConn.DAO.FeedbackDAO;
import velvinia.cityConn.DAO.ItineraryDAO;
import velvinia.cityConn.Utils.NetworkUtils;
import velvinia.cityConn.Utils.NotificationUtils;
import velvinia.cityConn.Utils.StringUtils;
import velvinia.cityConn.Utils.Urls;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackService extends JobIntentService
{
	Context context;

	/**
	 * Values of the "actionId" extra; the default 0 matches none of them and does nothing.
	 */
	public static final int ACTION_SENDFEEDBACK = 1, ACTION_REQUESTFEEDBACK = 2, ACTION_GETCUSTOMFEEDBACK = 3;
	public static String feedback_intentBroadcastName = "velvinia.cityConn.broadcastIntent.Feedback";


	public FeedbackService()
	{ this.context = this; }


	public FeedbackService(Context context) { this.context = context; }


	/**
	 * True only when the event's "isFeedback" switch is on, feedback is not yet done and an entry
	 * returned by getEvents(true) has this event's id. The loop stops at the first match, and a
	 * null list gives false.
	 */
	public boolean isFeedbackActive(String eventId)
	{
		ArrayList<Feedback> feedbacks = new FeedbackDAO(eventId, context).getEvents(true);
		boolean feedbackActive = true;
		boolean isCompanyFeedback = Event.isFeatureSwitch("isFeedback", new EventsDAO(context).getEvent(eventId), null, context);
		boolean isFeedbackDone = new FeedbackDAO(eventId, context).isFeedbackDone();
		boolean eventMatched = false;
		int i = 0;

		while(isCompanyFeedback && !isFeedbackDone && !eventMatched && feedbacks != null && i < feedbacks.size())
		{
			if(feedbacks.get(i).getId().compareTo(eventId) == 0) { eventMatched = true; }

			++i;
		}

		if(!isCompanyFeedback || !eventMatched || isFeedbackDone) { feedbackActive = false; }

		return feedbackActive;
	}


	private void getCustomFeedback(String eventId, String response_jsonStr)
	{
		HashMap<String, String> params = new HashMap<>();

		// A ready response skips the network call.
		if(StringUtils.isValid(response_jsonStr)){ processResponse_getCustomFeedback(response_jsonStr, eventId, context); }

		else
		{
			params.put("eventId", eventId);

			NetworkUtils networkUtils = new NetworkUtils(context, params, false, Urls.getUrl(Urls.feedback_getCustom), 51, false, true);
			Response response = new Response(networkUtils.getResponse(), context);

			// The failure report does not include the server status message.
			if(response.isSuccess()){ processResponse_getCustomFeedback(response.getResponse_jsonStr(), eventId, context); }
			else{ ErrorService.reportError("NetworkResponseError", null, "FeedbackService ;: getCustomFeedback()", context); }
		}
	}


	public static void processResponse_getCustomFeedback(String response_jsonStr, String eventId, Context context)
	{
		if(response_jsonStr != null && response_jsonStr.length() > 0)
		{
			try
			{
				JSONObject responseObject = new JSONObject(response_jsonStr);

				// The whole response is stored only when "fields" is a non-empty array; otherwise
				// nothing is saved.
				if(responseObject.has("fields") && responseObject.getJSONArray("fields").length() > 0)
				{ new FeedbackDAO(eventId, context).insertCustomFeedbackFormat(responseObject.toString()); }
			}
			catch(JSONException e)
			{
				ErrorService.reportError("JSONException", e.getStackTrace(), "FeedbackService :: procesResponse_getCustomFeedback()", context);
			}
		}
	}


	private void requestFeedback(String eventId)
	{
		Event event = new EventsDAO(context).getEvent(eventId);
		FeedbackDAO feedbackDAO = new FeedbackDAO(eventId, context);

		// An event not stored locally is fetched first through EventService on this thread;
		// because an event id is passed, only page 0 is requested.
		if(event == null)
		{
			new EventService(context).getEventsFromServer_request(null, eventId, null);
			event = new EventsDAO(context).getEvent(eventId);
		}

		// Recorded before the null check, so the request is kept even when the event still cannot
		// be found.
		feedbackDAO.insertFeedbackRequest();

		if(event == null){ return; }

		// The custom form is fetched only when the event uses one and the first stored feedback
		// entry has none yet, so an existing form is not fetched again.
		if(event.isCustomFeedback() && feedbackDAO.getEvents(false).get(0).getCustomFeedback() == null){ getCustomFeedback(eventId, null); }

		// The notification needs both stored feedback entries and the "isFeedback" feature switch.
		if((feedbackDAO.getEvents(true) != null) && Event.isFeatureSwitch("isFeedback", event, null, context))
		{
			NotificationUtils notificationUtils = new NotificationUtils(4, eventId, context);
			notificationUtils.feedbackEventNotification(event.getName());
		}
	}


	/**
	 * When isEventOrItinerarySession is true, id is the event id; when it is false, id is an
	 * itinerary session number and eventId names its event.
	 */
	private void sendFeedback(String id, String feedback, float rating, boolean isShareContactWithAdmin, String eventId, boolean isEventOrItinerarySession, String customFeedback)
	{
		Intent feedbackIntent = new Intent(feedback_intentBroadcastName);
		HashMap<String, String> params = new HashMap<>();

		// Local state is updated and the broadcast is sent before the server call, so receivers
		// are answered without waiting on the network, and the local change stays even if sending
		// fails. In the itinerary branch, id must parse as an int.
		if(isEventOrItinerarySession){ new FeedbackDAO(id, context).updateStatusOfFeedbackRequest(); }
		else { new ItineraryDAO(eventId, context).updateFeedbackDoneFlag(Integer.parseInt(id)); }

		feedbackIntent.putExtra("response", "Thank you for your feedback. We REALLY appreciate it! :)");
		feedbackIntent.putExtra("isEventOrItinerarySession", isEventOrItinerarySession);

		LocalBroadcastManager.getInstance(context).sendBroadcast(feedbackIntent);

		if(isEventOrItinerarySession)
		{
			params.put("eventId", id);
			params.put("eventFeedback", feedback);
			params.put("eventRating", Float.toString(rating));
			params.put("isShareContactWithAdmin", Boolean.toString(isShareContactWithAdmin));
			params.put("feedbackValue", customFeedback);

			NetworkUtils networkUtils = new NetworkUtils(context, params, false, Urls.getUrl(Urls.feedback_send), 3, false, true);
			// The response is ignored in both branches.
			networkUtils.getResponse();
		}

		else
		{
			params.put("eventId", eventId);
			params.put("itinerarySessionId", id);
			params.put("itinerarySessionFeedback", feedback);
			params.put("itinerarySessionRating", Float.toString(rating));

			NetworkUtils networkUtils = new NetworkUtils(context, params, false, Urls.getUrl(Urls.itinerary_feedback), 3, false, true);
			networkUtils.getResponse();
		}
	}


	@Override
	protected void onHandleWork(Intent intent)
	{
		int actionId = intent.getIntExtra("actionId", 0);

		switch(actionId)
		{
			case ACTION_REQUESTFEEDBACK:
				requestFeedback(intent.getStringExtra("feedbackEventId"));
				break;
			case ACTION_SENDFEEDBACK:
				// Missing extras default to a rating of 0, no contact sharing and the event
				// branch.
				sendFeedback(intent.getStringExtra("id"), intent.getStringExtra("feedback"), intent.getFloatExtra("rating", 0), intent.getBooleanExtra("isShareContactWithAdmin", false),
						intent.getStringExtra("eventId"), intent.getBooleanExtra("isEventOrItinerarySession", true), intent.getStringExtra("customFeedbackValue"));
				break;
			case ACTION_GETCUSTOMFEEDBACK:
				getCustomFeedback(intent.getStringExtra("eventId"), intent.getStringExtra("response"));
				break;
		}
	}
}
