/*
 * Lists itinerary sessions with their name, details and a start–end time range converted to the
 * device time zone, plus Edit and Delete buttons on each row. Edit opens ItineraryEditActivity
 * with the session id. Delete first asks for confirmation through AlertUtils and then enqueues a
 * delete action on ItineraryService. The dialog shown last is kept in alertUtils so the owning
 * screen can close it through dismissAlert.
 */
package velvinia.lordelorAdmin.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import velvinia.lordelorAdmin.Activities.Itinerary.ItineraryEditActivity;
import velvinia.lordelorAdmin.R;
import velvinia.lordelorAdmin.Receivers.InternetConnectionReceiver;
import velvinia.lordelorAdmin.Utils.AlertUtils;
import velvinia.lordelorAdmin.lib.Beans.Itinerary;
import velvinia.lordelorAdmin.lib.Services.ItineraryService;
import velvinia.lordelorAdmin.lib.Utils.TimeUtils;
import velvinia.lordelorAdmin.lib.Utils.Constants;

import java.util.ArrayList;
import java.util.TimeZone;

public class ItineraryListAdapter extends RecyclerView.Adapter<ItineraryListAdapter.ViewHolder> {

    Context context;
    ArrayList<Itinerary> sessions;

    /**
     * Holds the most recently created confirmation dialog. Each Delete tap replaces it, so
     * dismissAlert reaches only the latest one.
     */
    AlertUtils alertUtils = null;

    public ItineraryListAdapter(ArrayList<Itinerary> sessions, Context context) {
        this.sessions = sessions;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.admin_itinerary_details, parent, false);

        return new ViewHolder(v);
    }

    /**
     * Each stored date and time pair becomes a date-time string, is shifted by the default zone's
     * offset at that instant, and is turned into words by getTimestampWord. The code treats the
     * first 8 characters as the date and characters 8 to 11 as the time of day. When start and end
     * fall on the same converted date, only the end time is shown (format 2); otherwise the full
     * end date and time are shown (format 3).
     */
    private String getLocalizedDateTime (int sessionDate, int sessionEndDate, int sessionStartTime, int sessionEndTime) {
        String localizedTimeStr = "";

        String itineraryTimeStr_startTime_str = TimeUtils.getDateTimeStr(sessionDate, sessionStartTime);
        String itineraryTimeStr_endTime_str   = TimeUtils.getDateTimeStr(sessionEndDate, sessionEndTime);
        // getOffset is in milliseconds, and /1000 gives seconds: +5:30 is 19800000 ms, so
        // 19800. The offset at each time includes daylight saving time.
        itineraryTimeStr_startTime_str = TimeUtils.convertToTimezone(itineraryTimeStr_startTime_str, (TimeZone.getDefault().getOffset(TimeUtils.getCalendar(sessionDate, sessionStartTime, false).getTimeInMillis())/1000), false);
        // The end offset is computed at the end instant, so a daylight saving change between start
        // and end is applied separately to each side.
        itineraryTimeStr_endTime_str   = TimeUtils.convertToTimezone(itineraryTimeStr_endTime_str,   (TimeZone.getDefault().getOffset(TimeUtils.getCalendar(sessionEndDate, sessionEndTime, false).getTimeInMillis())/1000), false);

        localizedTimeStr = TimeUtils.getTimestampWord(itineraryTimeStr_startTime_str, 3, context) + " - ";
        // Compares the converted date parts as integers; equal values select the short time-only
        // form for the end.
        localizedTimeStr += (Integer.parseInt(itineraryTimeStr_startTime_str.substring(0, 8)) == Integer.parseInt(itineraryTimeStr_endTime_str.substring(0, 8))
                ? TimeUtils.getTimestampWord(itineraryTimeStr_endTime_str.substring(8, 12), 2, context)
                : TimeUtils.getTimestampWord(itineraryTimeStr_endTime_str, 3, context));

        return (localizedTimeStr);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Itinerary session = sessions.get(position);
        Integer thisUTCDate = Integer.parseInt(TimeUtils.getDate_str(null, false));
        Integer thisUTCTime = Integer.parseInt(TimeUtils.getTime_str(false, null, false)); // current time
        // Null and empty details both become an empty string, so a recycled row never keeps an
        // earlier session's text.
        String sessionDetails = (session.getSessionDetails() != null && session.getSessionDetails().length() > 0 ? session.getSessionDetails() : "");

        // Set SessionName, SessionDetails, Session Time
        holder.sessionName_textView.setText(session.getSessionName());
        holder.sessionDetails_textView.setText(sessionDetails);
        holder.sessionTimeDetails_textView.setText(getLocalizedDateTime(session.getSessionDate(), session.getSessionEndDate(), session.getStartTime(), session.getEndTime()));

        // Delete button
        holder.sessionDelete_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String sessionDeleteMessage = "Are you sure you want to delete " + session.getSessionName() + "?";
                // A new AlertUtils is created per tap and stored in the field, so the dialog's own
                // buttons and dismissAlert close this instance.
                alertUtils = new AlertUtils(context);

                alertUtils.getAlertDialog("Session Delete", sessionDeleteMessage,
                        "Yes", "No", true,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View dialogView) {
                                // User wants to delete the session
                                Intent itineraryIntent_delete = new Intent(view.getContext(), ItineraryService.class);
                                itineraryIntent_delete.putExtra("actionId", ItineraryService.ACTION_DELETESESSION);
                                itineraryIntent_delete.putExtra("sessionId", session.getSessionId());
                                // The receiver travels inside the intent, so it must be
                                // Serializable or Parcelable for putExtra to accept it.
                                itineraryIntent_delete.putExtra("internetConnectionReceiver", new InternetConnectionReceiver());
                                // Constants.SERVICE_ITINERARY is passed as the job id to
                                // enqueueWork.
                                ItineraryService.enqueueWork(view.getContext(), ItineraryService.class, Constants.SERVICE_ITINERARY, itineraryIntent_delete);

                                alertUtils.dismissAlertDialog();
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View dialogView) {
                                alertUtils.dismissAlertDialog();
                            }
                        }).show();
            }
        });

        // Edit button
        holder.sessionEdit_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // User wants to edit the session
                Intent intent = new Intent(context, ItineraryEditActivity.class);
                intent.putExtra("sessionId", session.getSessionId());
                // Unlike EventListAdapter, this starts from the clicked view's context and sets no
                // task flag.
                view.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return (sessions != null ? sessions.size() : 0);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView sessionName_textView;
        TextView sessionDetails_textView;
        TextView sessionTimeDetails_textView;
        Button sessionDelete_button;
        Button sessionEdit_button;

        public ViewHolder(View v) {
            super(v);
            sessionName_textView = v.findViewById(R.id.sessionName);
            sessionDetails_textView = v.findViewById(R.id.sessionDetails);
            sessionTimeDetails_textView = v.findViewById(R.id.sessionTimeDetails);
            sessionDelete_button = v.findViewById(R.id.sessionDeleteButton);
            sessionEdit_button = v.findViewById(R.id.sessionEditButton);
        }
    }

    /**
     * Lets the owning screen close a confirmation dialog that is still open; it does nothing
     * before the first Delete tap.
     */
    public void dismissAlert() {
        if (alertUtils != null) { alertUtils.dismissAlertDialog(); }
    }

}
