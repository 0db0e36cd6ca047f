/*
 * Keeps the current event's timeline in shared preferences and answers two questions from it:
 * which location-update frequency applies today, and whether the event is over. The timeline is
 * server JSON that maps dates to frequencies. getEventTimeline fetches it for the event stored as
 * current, and processResponse saves it as "eventId ;;; json". getLocationFrequency and
 * isEventExpired both go through initialize. initialize returns the stored JSON only when it
 * belongs to the current event, and queues a fresh fetch in this service when the timeline is
 * missing or empty.
 */
package velvinia.cityConn.Services;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import velvinia.cityConn.Beans.Response;
import velvinia.cityConn.Utils.HelperUtils;
import velvinia.cityConn.Utils.NetworkUtils;
import velvinia.cityConn.Utils.TimeUtils;
import velvinia.cityConn.Utils.Urls;
import velvinia.cityConn.Utils.Constants;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EventTimelineService extends JobIntentService
{
	Context context;

	public static final int LOCATIONUPDATEFREQUENCY_STOP = -1;
	/**
	 * Returned whenever no timeline rule applies.
	 */
	public static final int LOCATIONUPDATEFREQUENCY_REGULAR = 0;


	public EventTimelineService()
	{
		this.context = this;
	}

	/**
	 * For running getEventTimeline directly with another Context instead of as queued work.
	 */
	public EventTimelineService(Context context){ this.context = context; }


	/**
	 * Every queued intent does the same fetch; its extras are not read.
	 */
	@Override
	protected void onHandleWork(Intent intent)
	{
		getEventTimeline();
	}


	public void getEventTimeline()
	{
		// The event to fetch for comes from the stored current event, not from the intent.
		String currentEvent = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context);

		HashMap<String, String> params = new HashMap<>();
		params.put("eventId", currentEvent);

		NetworkUtils networkUtils = new NetworkUtils(context, params, false, Urls.getUrl(Urls.event_getEventTimelines), 2, false, true);
		Response response = new Response(networkUtils.getResponse(), context);

		// On failure the stored timeline is left as it was.
		if(response.isSuccess()){ processResponse(currentEvent, response.getResponse_jsonStr(), context); }
		else { ErrorService.reportError("NetworkResponseError", null, "EventTimelineService :: getEventTimeline() - " + response.getStatusMsg(), context); }
	}


	/**
	 * The event id is stored in front of the JSON so initialize can tell whether the timeline
	 * still belongs to the current event.
	 */
	public static void processResponse(String eventId, String eventTimelineResponse_jsonStr, Context context)
	{
		if(eventTimelineResponse_jsonStr != null && eventTimelineResponse_jsonStr.length() > 0)
		{
			HelperUtils.setSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_EventTimeline", eventId + " ;;; " + eventTimelineResponse_jsonStr, context);
		}
	}


	/**
	 * Returns null when nothing is stored or when the stored timeline belongs to another event.
	 */
	private static String initialize(Context context)
	{
		String preference = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_EventTimeline", context);
		String currentEvent = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context);
		String eventTimeline_JSONStr = null;

		if(preference != null && preference.length() > 0)
		{
			String[] prefStrings = preference.split(" ;;; ");
			String eventTimelineEvent = prefStrings[0];

			// Splitting "42 ;;; {...}" gives "42" and "{...}"; the JSON is used only when "42"
			// exactly equals the current event id.
			if(currentEvent.length() > 0 && currentEvent.compareTo(eventTimelineEvent) == 0){ eventTimeline_JSONStr = prefStrings[1]; }
		}

		// If the stored text is not valid JSON, no refresh is queued and the text is still
		// returned.
		try
		{
			// request the timeline again when none is stored for the current event or it is empty
			if(eventTimeline_JSONStr == null || eventTimeline_JSONStr.length() == 0 || !new JSONObject(eventTimeline_JSONStr).keys().hasNext())
			{
				// The fetch runs later in onHandleWork, so this call still returns the old value
				// and the refreshed timeline is used only from the next call.
				enqueueWork(context, EventTimelineService.class, Constants.SERVICE_EVENTTIMELINE, new Intent(context, EventTimelineService.class));
			}
		}
		catch(JSONException ignored){ }

		return eventTimeline_JSONStr;
	}


	/**
	 * Each of "before", "default" and "after" holds single-key objects: a date, compared as an
	 * integer with today, mapped to a frequency. Example: with before {"10":5}, default
	 * {"11":2},{"12":3} and after {"13":7}, day 9 gives 5, day 12 gives 3, day 14 gives 7, and day
	 * 13, which no rule covers, gives 0.
	 */
	public static int getLocationFrequency(Context context)
	{
		JSONObject eventTimeline_JSON = null;
		String eventTimeline_JSONStr = initialize(context);
		int frequency = LOCATIONUPDATEFREQUENCY_REGULAR;
		int currentDate = Integer.parseInt(TimeUtils.getDate_str(null, false));

		if(eventTimeline_JSONStr != null && eventTimeline_JSONStr.length() > 0)
		{
			try
			{
				eventTimeline_JSON = new JSONObject(eventTimeline_JSONStr);

				// Only the first "before" entry is read, and only its first key.
				int beforeEventDate = Integer.parseInt(eventTimeline_JSON.getJSONArray("before").getJSONObject(0).keys().next());
				if(currentDate < beforeEventDate){ frequency = eventTimeline_JSON.getJSONArray("before").getJSONObject(0).getInt(Integer.toString(beforeEventDate)); }

				boolean dateFound = false;
				int i = 0;

				// The first exact match in "default" overrides the "before" value and ends the
				// scan.
				while(!dateFound && i < eventTimeline_JSON.getJSONArray("default").length())
				{
					int date = Integer.parseInt(eventTimeline_JSON.getJSONArray("default").getJSONObject(i).keys().next());

					if(currentDate == date)
					{
						frequency = eventTimeline_JSON.getJSONArray("default").getJSONObject(i).getInt(Integer.toString(date));
						dateFound = true;
					}

					i++;
				}

				// "after" applies only when no default date matched and today is strictly past its
				// date.
				if(!dateFound)
				{
					int afterEventDate = Integer.parseInt(eventTimeline_JSON.getJSONArray("after").getJSONObject(0).keys().next());
					if(currentDate > afterEventDate) { frequency = eventTimeline_JSON.getJSONArray("after").getJSONObject(0).getInt(Integer.toString(afterEventDate)); }
				}
			}

			catch(JSONException e)
			{
				// A missing array or a bad key stops the lookup; frequency keeps whatever was set
				// before the error.
				ErrorService.reportError("JSONException", e.getStackTrace(), "EventTimelineService :: extractFrequencyFromEventTimeline() " +
						";;; eventTimeline_JSON : " + eventTimeline_JSON, context);
			}
		}

		return frequency;
	}


	/**
	 * True only when today is strictly later than the first "after" date. False when no timeline
	 * is stored for the current event, and reading the timeline may queue a refresh.
	 */
	public static boolean isEventExpired(Context context)
	{
		String eventTimeline_JSONStr = initialize(context);
		int currentDate = Integer.parseInt(TimeUtils.getDate_str(null, false));
		boolean eventExpired = false;

		if(eventTimeline_JSONStr != null && eventTimeline_JSONStr.length() > 0)
		{
			try
			{
				JSONObject eventTimeline_JSON = new JSONObject(eventTimeline_JSONStr);
				int afterDate = Integer.parseInt(eventTimeline_JSON.getJSONArray("after").getJSONObject(0).keys().next());

				if(currentDate > afterDate) { eventExpired = true; }
			}
			catch(JSONException e)
			{
				ErrorService.reportError("JSONException", e.getStackTrace(), "EventTimelineService :: isEventExpired()", context);
			}
		}

		return eventExpired;
	}
}
