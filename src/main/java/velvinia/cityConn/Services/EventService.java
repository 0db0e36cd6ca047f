/*
 * Runs event work in the background: it fetches and stores the event list, per-event look settings
 * and default attendees, and sends join and exit requests to the server. onHandleWork picks a
 * method by the "actionId" extra. Methods that load data either take a response already in hand or
 * call the server through NetworkUtils and Response. They then pass the JSON to a processResponse_
 * or _response step, which saves it through a DAO and announces it with a local broadcast. The
 * Context constructor lets other classes call these methods on their own thread, as
 * FeedbackService does.
 */
package velvinia.cityConn.Services;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import velvinia.cityConn.Activities.Event.EventsActivity;
import velvinia.cityConn.Beans.Looks;
import velvinia.cityConn.Beans.Response;
import velvinia.cityConn.Beans.User;
import velvinia.cityConn.DAO.EventsDAO;
import velvinia.cityConn.DAO.LooksDAO;
import velvinia.cityConn.Utils.FileUtils;
import velvinia.cityConn.Utils.HelperUtils;
import velvinia.cityConn.Utils.NetworkUtils;
import velvinia.cityConn.Utils.StringUtils;
import velvinia.cityConn.Utils.Urls;
import velvinia.cityConn.Utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventService extends JobIntentService
{
	Context context;

	/**
	 * Values of the "actionId" extra read in onHandleWork; any other value, including the default
	 * 0 when the extra is absent, does nothing.
	 */
	public static final int ACTION_GETEVENTS = 1, ACTION_JOINEVENT = 2, ACTION_EXITEVENT = 3, ACTION_LOOKS = 4,
							ACTION_DEFAULTUSERS = 5, ACTION_FEATURESWITCH = 6;

	/**
	 * Action names for the local broadcasts sent after events, looks and default attendees are
	 * handled; receivers must register with these exact strings.
	 */
	public static String allEvents_intentBroadcastName = "velvinia.cityConn.broadcastIntent.AllEvents";
	public static String eventLooks_intentBroadcastName = "velvinia.cityConn.broadcastIntent.EventLooks";
	public static String defaultEventUsers_intentBroadcastName = "velvinia.cityConn.broadcastIntent.DefaultEventUsers";


	/**
	 * Static, so it is shared by every instance in the process rather than held per service
	 * object.
	 */
	static boolean isGettingEvents;


	/**
	 * Used when the system creates the service; the service itself then serves as the Context for
	 * DAOs and network calls.
	 */
	public EventService()
	{
		this.context = this;
	}

	/**
	 * Lets other code run these methods directly on the calling thread with its own Context,
	 * without enqueueing work.
	 */
	public EventService(Context context) { this.context = context; }


	/**
	 * Stores the feature-switch JSON for the event as given; no network call and no broadcast.
	 */
	public void updateEventFeatureSwitch(String eventId, String featureSwitchResponse_jsonStr)
	{
		new EventsDAO(context).updateFeatureSwitch(eventId, featureSwitchResponse_jsonStr);
	}


	public void getEventDefaultUsers(String eventId)
	{
		// A null or empty id makes the call a no-op, with no error reported.
		if(eventId != null && eventId.length() > 0)
		{
			HashMap<String, String> params = new HashMap<>();
			params.put("eventId", eventId);

			NetworkUtils networkUtils = new NetworkUtils(context, params, false, Urls.getUrl(Urls.event_getDefaultAttendees), 36, false, true);
			Response response = new Response(networkUtils.getResponse(), context);

			// On failure the error is only reported; no broadcast is sent, so listeners hear
			// nothing for that attempt.
			if(response.isSuccess()){ processResponse_EventDefaultUsers(response.getResponse_jsonStr(), eventId, context); }
			else { ErrorService.reportError("NetworkResponseError", null, "EventService :: getEventDefaultUsers() - " + response.getStatusMsg(), context); }
		}
	}


	/**
	 * Turns the attendee response into User objects, starts their profile image download and
	 * broadcasts them together with the attendee count.
	 */
	public static void processResponse_EventDefaultUsers(String response_jsonStr, String eventId, Context context)
	{
		if(response_jsonStr != null && response_jsonStr.length() > 0)
		{
			try
			{
				JSONObject responseObject = new JSONObject(response_jsonStr);
				// Left null, not empty, when "users" is missing or is an empty array, so the
				// broadcast's "defaultUsers" extra can be null and receivers must check for that.
				ArrayList<User> defaultUsers = null;

				if(responseObject.has("users"))
				{
					JSONArray users = responseObject.getJSONArray("users");

					for(int i = 0; i < users.length(); i++)
					{
						// Only the id and the image URL come from the response; the other User
						// fields are filled with blanks and zeros, and eventId ties each user to
						// this event.
						User user = new User(users.getJSONObject(i).getString("id"), "", "", "", 0.0, 0.0, 0.0, eventId, context);
						user.setProfileImagePath_server(users.getJSONObject(i).getString("profileImageURL"));

						if(defaultUsers == null) { defaultUsers = new ArrayList<>(); }
						defaultUsers.add(user);
					}

					// Also called when defaultUsers is still null because the array was empty.
					new ImageService(context).downloadSpecificProfileImage(null, null, defaultUsers);
				}

				// Sent whether or not "users" was present, so a response holding only
				// "numAttendees" still reaches listeners.
				Intent intent = new Intent(EventService.defaultEventUsers_intentBroadcastName);
				intent.putExtra("defaultUsers", defaultUsers);

				int numAttendees = 0;
				// A missing count is sent as 0.
				if(responseObject.has("numAttendees")) { numAttendees = responseObject.getInt("numAttendees"); }
				intent.putExtra("numAttendees", numAttendees);

				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			}
			catch(JSONException e)
			{
				// A parse error, even after some users were built, drops the whole result and
				// sends no broadcast.
				ErrorService.reportError("JSONException", e.getStackTrace(), "EventService :: processResponse_EventDefaultAttendees", context);
			}
		}
	}



	/**
	 * A non-empty response string is used as given; otherwise the looks are fetched from the
	 * server for the event.
	 */
	public void getEventLookParams(String response_jsonStr, String eventId)
	{

		/** ------------------------ METHOD CAN BRANCH OUT ------------------------ **/
		if(response_jsonStr != null && response_jsonStr.length() > 0)
		{
			try
			{
				JSONObject responseObject = new JSONObject(response_jsonStr);

				// A given response without "LookParams" is ignored silently; on the fetched path
				// that check is left to processResponse_looks.
				if(responseObject.has("LookParams")){ processResponse_looks(responseObject.toString(), eventId, context); }
			}
			catch(JSONException e)
			{
				ErrorService.reportError("JSONException", e.getStackTrace(), "EventService :: getEventLookParams()", context);
			}
		}

		else
		{
			// Reached only when no response was given; an empty event id then does nothing.
			if(eventId != null && eventId.length() > 0)
			{
				HashMap<String, String> params = new HashMap<>();
				params.put("eventId", eventId);

				NetworkUtils networkUtils = new NetworkUtils(context, params, false, Urls.getUrl(Urls.looks_get), 28, false, true);
				Response response = new Response(networkUtils.getResponse(), context);

				if(response.isSuccess()){ processResponse_looks(response.getResponse_jsonStr(), eventId, context); }
				else{ ErrorService.reportError("NetworkResponseError", null, "EventService :: getEventLooksParams() - " + response.getStatusMsg(), context); }
			}
		}
	}


	/**
	 * Saves the "LookParams" value, reads it back as Looks, downloads the splash logo if needed,
	 * then broadcasts.
	 */
	public static void processResponse_looks(String response_jsonStr, String eventId, Context context)
	{
		if(response_jsonStr != null && response_jsonStr.length() > 0)
		{
			try
			{
				JSONObject responseObject = new JSONObject(response_jsonStr);

				if(responseObject.has("LookParams"))
				{
					new LooksDAO(eventId, context).setEventLooks(responseObject.getString("LookParams"));

					// Read back through the DAO, so the logo check sees the stored state,
					// including whether the logo file is already on the device.
					Looks looks = new LooksDAO(eventId, context).getEventLooks();

					// Downloads only when the looks ask for a splash logo that has not been
					// downloaded yet, so repeated responses do not fetch it again.
					if(looks.isSplashScreenLogo() && !looks.isSplashLogoDownloaded())
					{
						FileUtils fileUtils = new FileUtils(context);
						// The URL comes from the response's "logo" field and the target from the
						// stored looks; a missing "logo" throws, and then no broadcast is sent.
						fileUtils.downloadFile(responseObject.getJSONObject("LookParams").getString("logo"), looks.getSplashLogo(), false, null);
					}

					// Sent only when "LookParams" was present.
					LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(EventService.eventLooks_intentBroadcastName));
				}
			}
			catch(JSONException e)
			{
				ErrorService.reportError("JSONException", e.getStackTrace(), "EventService :: processResponse_looks()", context);
			}
		}
	}


	/**
	 * isPassToEventsActivity opens the events screen; isControlFromUserOrServer also tells the
	 * server, otherwise only local state changes.
	 */
	public void exitEvent(String eventId, boolean isPassToEventsActivity, boolean isControlFromUserOrServer)
	{
		// Local state is cleared before any network call, so the user is out of the event locally
		// even if the server call below fails.
		HelperUtils.cleanCurrentEvent(context);
		new EventsDAO(context).updateEventUserJoin(eventId, false);

		if(isPassToEventsActivity)
		{
			Intent eventsActivityIntent = new Intent(context, EventsActivity.class);
			// Android requires a new task when an activity is started from a non-activity Context,
			// such as this service.
			eventsActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(eventsActivityIntent);
		}

		if(isControlFromUserOrServer)
		{
			HashMap<String, String> params = new HashMap<>();
			params.put("eventId", eventId);

			NetworkUtils networkUtils = new NetworkUtils(context, params, false, Urls.getUrl(Urls.event_exit), 27, false, true);
			// The response is ignored: no retry and no error report.
			networkUtils.getResponse();
		}
	}


	/**
	 * Only tells the server; unlike exitEvent, no local join flag is changed here.
	 */
	public void joinEvent(String eventId)
	{
		HashMap<String, String> params = new HashMap<>();
		params.put("eventId", eventId);

		NetworkUtils networkUtils = new NetworkUtils(context, params, false, Urls.getUrl(Urls.event_updateEventAccess), 22, false, true);
		networkUtils.getResponse();
	}



	/** ----------------------------------------------------- GET EVENTS --------------------------------------------------------- **/
	public void getEventsFromServer_response(String getEventsResponse_jsonStr, String originalId)
	{
		// Stores the "events" array and broadcasts with originalId, so receivers can tell which
		// event, if any, the request was for. It then queues ImageService work for the ids
		// returned by insertEvents; a response without "events" does nothing.
		if(StringUtils.isValid(getEventsResponse_jsonStr))
		{
			try 
			{
				JSONObject responseObject = new JSONObject(getEventsResponse_jsonStr);
				
				if (responseObject.has("events"))
				{
					ArrayList<String> eventIds = new EventsDAO(context).insertEvents(responseObject.getJSONArray("events"));

					Intent allEventsIntent = new Intent(allEvents_intentBroadcastName);
					allEventsIntent.putExtra("eventId", originalId);
					LocalBroadcastManager.getInstance(context).sendBroadcast(allEventsIntent);

					Intent imageIntent = new Intent(context, ImageService.class);
					imageIntent.putExtra("actionId", 4);
					imageIntent.putExtra("eventIds", eventIds);
					// The image work runs later in ImageService, not on this thread.
					enqueueWork(context, ImageService.class, Constants.SERVICE_IMAGE, imageIntent);
				}
			} 
			catch (JSONException e) 
			{
				ErrorService.reportError("JSONException", e.getStackTrace(), "EventService :: getEventsFromServer_response()", context);
			}
		}
	}


	/**
	 * A non-empty getEventsResponse_jsonStr is processed with no network call; otherwise pages are
	 * fetched, and each page is stored and broadcast as it arrives.
	 */
	public void getEventsFromServer_request(String filterStr, String originalId, String getEventsResponse_jsonStr)
	{
		// The stored preference holds values joined by " ; "; the first value is the number of
		// pages to request.
		String[] prefs = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_EventPageNumAndPosition", context).split(" ; ");

		HashMap<String, String> params = new HashMap<>();
		int pageNum = Integer.parseInt(prefs[0]);

		if (!StringUtils.isValid(getEventsResponse_jsonStr))
		{
			int count = 0;

			// Page 0 is always requested, even when pageNum is 0 or 1. With pageNum 3 and no
			// filter or event id, pages 0, 1 and 2 are requested; with a filter or an event id
			// set, only page 0 is.
			do
			{
				params.put("pageNum", Integer.toString(count));
				if(filterStr != null && filterStr.length() > 0) { params.put("filterStr", filterStr); }
				if(originalId != null && originalId.length() > 0) { params.put("eventId", originalId); }

				NetworkUtils networkUtils = new NetworkUtils(context, params, false, Urls.getUrl(Urls.events_all), 0, false, true);
				Response response = new Response(networkUtils.getResponse(), context);

				if (response.isSuccess())
				{
					// continue jumps to the loop condition, so the count still advances and the
					// next page is tried; failed responses are skipped the same way, without a
					// report.
					if (!StringUtils.isValid(response.getResponse_jsonStr())) { continue; }
					getEventsFromServer_response(response.getResponse_jsonStr(), originalId);
				}
			}
			while (++count < pageNum && (filterStr == null || filterStr.length() == 0) && (originalId == null || originalId.length() == 0));
		}

		else { getEventsFromServer_response(getEventsResponse_jsonStr, originalId); }
	}
	/** -------------------------------------------------- END GET EVENTS -------------------------------------------------------- **/


	@Override
	protected void onHandleWork(Intent intent)
	{
		// Extras are read by name for each action; "response" carries a ready JSON string for
		// ACTION_GETEVENTS, ACTION_LOOKS and ACTION_FEATURESWITCH.
		int actionId = intent.getIntExtra("actionId", 0);

		switch (actionId) 
		{
			case ACTION_GETEVENTS:
				// An events request that arrives while another is running is skipped, not queued.
				if(!isGettingEvents)
				{
					isGettingEvents = true;
					getEventsFromServer_request(intent.getStringExtra("filterStr"), intent.getStringExtra("eventId"), intent.getStringExtra("response"));
					isGettingEvents = false;
				}
				break;

			case ACTION_JOINEVENT:
				joinEvent(intent.getStringExtra("eventId"));
				break;

			case ACTION_EXITEVENT:
				exitEvent(intent.getStringExtra("eventId"), intent.getBooleanExtra("isPassToEventsActivity", false), intent.getBooleanExtra("isControlFromUserOrServer", false));
				break;

			case ACTION_LOOKS:
				getEventLookParams(intent.getStringExtra("response"), intent.getStringExtra("eventId"));
				break;
			case ACTION_DEFAULTUSERS:
				getEventDefaultUsers(intent.getStringExtra("eventId"));
				break;
			case ACTION_FEATURESWITCH:
				updateEventFeatureSwitch(intent.getStringExtra("eventId"), intent.getStringExtra("response"));
				break;
		}
	}
}
