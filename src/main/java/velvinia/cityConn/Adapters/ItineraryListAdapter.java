/*
 * Binds a day's Itinerary sessions to itinerary_session rows. Each bind formats the session's
 * start and end in the device's time zone through getLocalTime and paints the colour strip. It
 * also asks CheckinsDAO whether check-in is enabled and works out whether feedback is due. The
 * check-in button opens a confirm dialog through AlertUtils whose Yes enqueues CheckinService
 * work, and the alertUtils field lets dismissAlert close the latest dialog from outside.
 */
package velvinia.cityConn.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import velvinia.cityConn.Activities.FeedbackActivity;
import velvinia.cityConn.Beans.Itinerary;
import velvinia.cityConn.DAO.CheckinsDAO;
import velvinia.cityConn.R;
import velvinia.cityConn.Services.CheckinService;
import velvinia.cityConn.Utils.AlertUtils;
import velvinia.cityConn.Utils.CustomResources;
import velvinia.cityConn.Utils.StringUtils;
import velvinia.cityConn.Utils.TimeUtils;
import velvinia.cityConn.Utils.Constants;

import java.util.ArrayList;
import java.util.TimeZone;

/**
 * One day's sessions: name, details, local times and colour, with a check-in button for sessions
 * that take check-ins and a feedback button for ended sessions that ask for it.
 */
public class ItineraryListAdapter extends RecyclerView.Adapter<ItineraryListAdapter.ViewHolder> {

    ArrayList<Itinerary> sessions;
    boolean isCustomLook;
    CustomResources resources;
    Context context;

    /**
     * Holds only the most recently opened dialog, so dismissAlert can close it.
     */
    AlertUtils alertUtils = null;

    public ItineraryListAdapter(ArrayList<Itinerary> sessions, boolean isCustomLook, CustomResources resources, Context context) {
        this.sessions = sessions;
        this.isCustomLook = isCustomLook;
        this.resources = resources;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.itinerary_session, parent, false));
    }

    /**
     * Session times are stored in UTC; this gives the local "HH:MM" word.
     */
    private String getLocalTime(Itinerary session, boolean isStartTime) {
        // Keeps the first 12 characters of the session's UTC timestamp from TimeUtils.
        String utcTimestamp = TimeUtils.getTimestamp(session.getCalendarForSession(isStartTime), false).substring(0, 12);
        // The offset is taken at the session's own instant, so daylight saving on that date is
        // applied. getOffset returns milliseconds, which the division turns into seconds, e.g.
        // UTC+05:30 gives 19800. The converted timestamp from its ninth character on is turned
        // into a time-only word.
        return TimeUtils.getTimestampWord(TimeUtils.convertToTimezone(utcTimestamp, TimeZone.getDefault().getOffset(session.getCalendarForSession(isStartTime).getTimeInMillis()) / 1000, false).substring(8), TimeUtils.TYPE_TIMEONLY, context);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Itinerary session = sessions.get(position);

        holder.sessionName_textView.setText(session.getSessionName());
        // Null details become an empty string, clearing any text left by a recycled row.
        holder.sessionDetails_textView.setText(session.getSessionDetails() != null ? session.getSessionDetails() : "");
        holder.sessionTimeDetails_textView.setText(getLocalTime(session, true) + " - " + getLocalTime(session, false));
        // parseColor throws on a code it cannot read; a missing code gives a transparent strip,
        // which also resets a colour left by a recycled row.
        if (StringUtils.isValid(session.getColourHexCode()))
            holder.sessionColour_view.setBackgroundColor(Color.parseColor(session.getColourHexCode()));
        else
            holder.sessionColour_view.setBackgroundColor(Color.TRANSPARENT);

        // CheckinsDAO is queried on every bind, using the session's event id and session id.
        holder.checkin_button.setVisibility(new CheckinsDAO(session.getEventId(), context).isSessionCheckinEnabled(session.getSessionId()) ? View.VISIBLE : View.GONE);
        holder.checkin_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new AlertUtils per tap replaces the previous one in the field.
                alertUtils = new AlertUtils(resources, false, context);
                alertUtils.getAlertDialog("Checkin", "Check in to " + session.getSessionName() + "?", "Yes", "No", true,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Yes enqueues action 1 with the session id as checkinId and then
                                // closes the dialog; No only closes it.
                                Intent intent = new Intent(context, CheckinService.class);
                                intent.putExtra("actionId", 1);
                                intent.putExtra("checkinId", session.getSessionId());
                                CheckinService.enqueueWork(context, CheckinService.class, Constants.SERVICE_CHECKIN, intent);
                                alertUtils.dismissAlertDialog();
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertUtils.dismissAlertDialog();
                            }
                        }).show();
            }
        });

        // Due only when the session asks for feedback, none has been given yet and its end
        // calendar is before the calendar from TimeUtils.getCalendar(false).
        boolean isFeedbackDue = session.isFeedback() && !session.isFeedbackDone() && session.getCalendarForSession(false).before(TimeUtils.getCalendar(false));
        holder.feedback_button.setVisibility(isFeedbackDue ? View.VISIBLE : View.GONE);
        holder.feedback_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, FeedbackActivity.class);
                // false marks this as itinerary-session feedback rather than event feedback for
                // the given event.
                intent.putExtra("isEventOrItinerarySession", false);
                intent.putExtra("eventId", session.getEventId());
                context.startActivity(intent);
            }
        });

        if (isCustomLook)
            holder.sessionName_textView.setTextColor(resources.getColor(R.color.colorPrimary));
    }

    @Override
    public int getItemCount() {
        return sessions != null ? sessions.size() : 0;
    }

    /**
     * Does nothing when no check-in dialog has been opened yet.
     */
    public void dismissAlert() {
        if (alertUtils != null)
            alertUtils.dismissAlertDialog();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView sessionName_textView, sessionDetails_textView, sessionTimeDetails_textView;
        View sessionColour_view;
        Button checkin_button, feedback_button;

        public ViewHolder(View v) {
            super(v);
            sessionName_textView = v.findViewById(R.id.sessionName);
            sessionDetails_textView = v.findViewById(R.id.sessionDetails);
            sessionTimeDetails_textView = v.findViewById(R.id.sessionTimeDetails);
            sessionColour_view = v.findViewById(R.id.sessionColour);
            checkin_button = v.findViewById(R.id.sessionCheckinButton);
            feedback_button = v.findViewById(R.id.sessionFeedbackButton);
        }
    }
}
