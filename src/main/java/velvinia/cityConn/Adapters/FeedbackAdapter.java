/*
 * Binds Feedback items to feedback_item rows. Each bind resets the row's inputs, rebuilds one
 * EditText per custom question parsed from the item's JSON, and installs a send listener. That
 * listener collects the rating, comment, sharing choice and answers into a FeedbackService work
 * intent. The isEvent flag set at construction decides whether the sharing checkbox and the custom
 * questions appear at all.
 */
package velvinia.cityConn.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import velvinia.cityConn.Activities.Profile.ProfileEditActivity;
import velvinia.cityConn.Beans.Feedback;
import velvinia.cityConn.R;
import velvinia.cityConn.Services.ErrorService;
import velvinia.cityConn.Services.FeedbackService;
import velvinia.cityConn.Utils.CustomResources;
import velvinia.cityConn.Utils.Constants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row per event or itinerary session awaiting feedback: a rating, a comment and, for events,
 * the sharing choice and the event's custom questions. Sending hands the row to FeedbackService.
 */
public class FeedbackAdapter extends RecyclerView.Adapter<FeedbackAdapter.ViewHolder> {

    ArrayList<Feedback> feedbacks;
    /**
     * Fixed for the adapter's lifetime and sent as isEventOrItinerarySession with every row.
     */
    boolean isEvent;
    String eventId;
    boolean isCustomLook;
    CustomResources resources;
    Context context;

    public FeedbackAdapter(ArrayList<Feedback> feedbacks, boolean isEvent, String eventId, boolean isCustomLook, CustomResources resources, Context context) {
        this.feedbacks = feedbacks;
        this.isEvent = isEvent;
        this.eventId = eventId;
        this.isCustomLook = isCustomLook;
        this.resources = resources;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.feedback_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Feedback feedback = feedbacks.get(position);
        JSONArray fields = null;

        holder.name_textView.setText(feedback.getName());
        // Rows are recycled, so every input is reset here; otherwise a previous row's text,
        // rating, checkbox or disabled button would show on this one.
        holder.feedback_editText.setText("");
        holder.rating_ratingBar.setRating(0);
        holder.shareContact_checkBox.setChecked(false);
        holder.shareContact_checkBox.setVisibility(isEvent ? View.VISIBLE : View.GONE);
        holder.send_button.setEnabled(true);

        // Custom questions come as {"fields":[{"key":...}]}, one text field each.
        holder.customFields_linearLayout.removeAllViews();
        try {
            // Questions appear only for events whose custom JSON has a "fields" key; otherwise
            // fields stays null and the loop adds nothing.
            if (isEvent && feedback.getCustomFeedback() != null && new JSONObject(feedback.getCustomFeedback()).has("fields"))
                fields = new JSONObject(feedback.getCustomFeedback()).getJSONArray("fields");
            for (int i = 0; fields != null && i < fields.length(); i++) {
                EditText field = new EditText(context);
                // Each question's "key" becomes the hint of its text field.
                field.setHint(fields.getJSONObject(i).getString("key"));
                holder.customFields_linearLayout.addView(field);
            }
        } catch (JSONException e) {
            // Malformed JSON stops adding fields at that point, and any fields already added stay
            // in the row.
            ErrorService.reportError("JSONException", e.getStackTrace(), "FeedbackAdapter :: onBindViewHolder()", context);
        }

        holder.send_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Answers are keyed by position, as the custom profile sends them.
                JSONObject customFeedbackValue = null;
                try {
                    // customFeedbackValue is created lazily, so a row with no custom fields sends
                    // an empty string. Two fields answered "a" and "b" give keys
                    // genericTextFieldName followed by 0 and by 1, with those answers.
                    for (int i = 0; i < holder.customFields_linearLayout.getChildCount(); i++) {
                        if (customFeedbackValue == null)
                            customFeedbackValue = new JSONObject();
                        customFeedbackValue.put(ProfileEditActivity.genericTextFieldName + i, ((EditText) holder.customFields_linearLayout.getChildAt(i)).getText().toString());
                    }
                } catch (JSONException e) {
                    ErrorService.reportError("JSONException", e.getStackTrace(), "FeedbackAdapter :: send", context);
                }

                Intent intent = new Intent(context, FeedbackService.class);
                intent.putExtra("actionId", 1);
                intent.putExtra("id", feedback.getId());
                intent.putExtra("feedback", holder.feedback_editText.getText().toString());
                intent.putExtra("rating", holder.rating_ratingBar.getRating());
                // Sharing is forced to false for non-events, where the checkbox is hidden.
                intent.putExtra("isShareContactWithAdmin", isEvent && holder.shareContact_checkBox.isChecked());
                intent.putExtra("eventId", eventId);
                intent.putExtra("isEventOrItinerarySession", isEvent);
                intent.putExtra("customFeedbackValue", customFeedbackValue != null ? customFeedbackValue.toString() : "");
                FeedbackService.enqueueWork(context, FeedbackService.class, Constants.SERVICE_FEEDBACK, intent);

                // Disabled after enqueuing so the row cannot be sent twice; the next bind of this
                // holder enables it again.
                holder.send_button.setEnabled(false);
            }
        });

        // The colour is only set, never cleared, which stays consistent because isCustomLook is
        // the same for every row of this adapter.
        if (isCustomLook)
            holder.send_button.setTextColor(resources.getColor(R.color.colorPrimary));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return feedbacks != null ? feedbacks.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView name_textView;
        RatingBar rating_ratingBar;
        EditText feedback_editText;
        CheckBox shareContact_checkBox;
        LinearLayout customFields_linearLayout;
        Button send_button;

        public ViewHolder(View itemView) {
            super(itemView);
            name_textView = itemView.findViewById(R.id.feedbackName);
            rating_ratingBar = itemView.findViewById(R.id.feedbackRating);
            feedback_editText = itemView.findViewById(R.id.feedbackText);
            shareContact_checkBox = itemView.findViewById(R.id.feedbackShareContact);
            customFields_linearLayout = itemView.findViewById(R.id.feedbackCustomFields);
            send_button = itemView.findViewById(R.id.feedbackSendButton);
        }
    }
}
