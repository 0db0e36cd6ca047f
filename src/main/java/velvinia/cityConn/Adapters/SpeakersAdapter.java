/*
 * Shows a numbered list of speaker questions with their vote counts, and turns taps on the up and
 * down icons into queued vote jobs. The adapter inflates one row per question, fills it from the
 * Speaker at that position and hands the question and speaker ids to the row's holder. The holder
 * wires its two click listeners once, when it is built. Each listener reads those ids only at tap
 * time, so binding must set them before a tap can send the right vote.
 */
package velvinia.cityConn.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import velvinia.cityConn.Beans.Speaker;
import velvinia.cityConn.R;
import velvinia.cityConn.Services.SpeakerService;
import velvinia.cityConn.Utils.CustomResources;
import velvinia.cityConn.Utils.Constants;

import java.util.ArrayList;

public class SpeakersAdapter extends RecyclerView.Adapter<SpeakersAdapter.ViewHolder> {

    // region fields
    ArrayList<Speaker> speakerQuestions;
    String speakerId;
    boolean isCustomLook;

    CustomResources resources;

    Context context;
    // endregion

    // region constructor
    public SpeakersAdapter(ArrayList<Speaker> speakerQuestions, String speakerId, boolean isCustomLook, CustomResources resources, Context context) {
        this.speakerQuestions = speakerQuestions;
        this.speakerId = speakerId;
        this.isCustomLook = isCustomLook;

        this.resources = resources;

        this.context = context;
    }
    // endregion

    @Override
    public SpeakersAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.speaker_question, parent, false);
        return new SpeakersAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SpeakersAdapter.ViewHolder holder, int position) {
        final Speaker speaker = speakerQuestions.get(position);

        // Vote details are looked up by vote value, 1 for up and -1 for down, and only the size of
        // each group is shown; both keys must be present or the size call fails on null.
        int upVotes = speaker.getVoteDetails(context).get(1).size();
        int downVotes = speaker.getVoteDetails(context).get(-1).size();

        // A recycled holder keeps its old ids until this point, so these two setters are what make
        // a later tap vote on the question now shown.
        holder.setQuestionId(speaker.getQuestionId());
        holder.setSpeakerId(speaker.getSpeakerId());

        // Numbering is one-based from the list position, so position 0 shows "1. " before the
        // question text.
        holder.question_textView.setText(position + 1 + ". " + speaker.getQuestion());
        holder.askerUserName_textView.setText("Asked by " + speaker.getAskerUserName());
        // A zero count shows as an empty string rather than "0"; for example, 3 up votes and 0
        // down votes show "3" and a blank.
        holder.upVotes_textView.setText((upVotes > 0) ? Integer.toString(upVotes) : "");
        holder.downVotes_textView.setText((downVotes > 0) ? Integer.toString(downVotes) : "");
    }

    @Override
    public int getItemCount() {
        return (speakerQuestions != null) ? speakerQuestions.size() : 0;
    }

    /**
     * Inner, not static, so its listeners can reach the adapter's context. Its own speakerId field
     * hides the adapter's field of the same name, so inside the holder the name means the per-row
     * value.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView question_textView;
        TextView askerUserName_textView;
        TextView upVotes_textView;
        ImageView upVote_imageView;
        TextView downVotes_textView;
        ImageView downVote_imageView;

        String questionId;
        String speakerId;

        public ViewHolder(View itemView) {
            super(itemView);

            question_textView = (TextView) itemView.findViewById(R.id.question);
            askerUserName_textView = (TextView) itemView.findViewById(R.id.askerUserName);
            upVotes_textView = (TextView) itemView.findViewById(R.id.upVoteCount);
            upVote_imageView = (ImageView) itemView.findViewById(R.id.upVoteIcon);
            downVotes_textView = (TextView) itemView.findViewById(R.id.downVoteCount);
            downVote_imageView = (ImageView) itemView.findViewById(R.id.downVoteIcon);

            // Each tap builds a fresh intent for the vote action and queues it on the speaker
            // service under job id Constants.SERVICE_SPEAKER; the up and down listeners differ
            // only in the vote extra, 1 or -1.
            upVote_imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent speakerService_intent = new Intent(context, SpeakerService.class);
                    speakerService_intent.putExtra("actionId", SpeakerService.ACTION_VOTEQUESTION);
                    speakerService_intent.putExtra("questionId", questionId);
                    speakerService_intent.putExtra("speakerId", speakerId);
                    speakerService_intent.putExtra("vote", 1);
                    SpeakerService.enqueueWork(context, SpeakerService.class, Constants.SERVICE_SPEAKER, speakerService_intent);
                }
            });

            downVote_imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent speakerService_intent = new Intent(context, SpeakerService.class);
                    speakerService_intent.putExtra("actionId", SpeakerService.ACTION_VOTEQUESTION);
                    speakerService_intent.putExtra("questionId", questionId);
                    speakerService_intent.putExtra("speakerId", speakerId);
                    speakerService_intent.putExtra("vote", -1);
                    SpeakerService.enqueueWork(context, SpeakerService.class, Constants.SERVICE_SPEAKER, speakerService_intent);
                }
            });
        }

        public void setQuestionId(String questionId) {
            this.questionId = questionId;
        }

        public void setSpeakerId(String speakerId) {
            this.speakerId = speakerId;
        }
    }
}
