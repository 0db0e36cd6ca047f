/*
 * Lists messages in one of two modes fixed at construction. STATE_SHOWSENDERS shows one card per
 * entry with only the sender name, styled by whether the message is new. STATE_SHOWUSERMESSAGES
 * shows both the name and the text. Tapping a card switches the owning MessageActivity to that
 * sender's messages and then marks them as not new through MessageDAO, scoped to the current event
 * id kept in shared preferences.
 */
package velvinia.lordelorAdmin.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import velvinia.lordelorAdmin.Activities.MessageActivity;
import velvinia.lordelorAdmin.R;
import velvinia.lordelorAdmin.lib.Beans.Message;
import velvinia.lordelorAdmin.lib.DAO.MessageDAO;
import velvinia.lordelorAdmin.lib.Utils.HelperUtils;

import java.util.ArrayList;

public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.ViewHolder> {

    public static final int STATE_SHOWSENDERS = 1;
    public static final int STATE_SHOWUSERMESSAGES = 2;
    ArrayList<Message> messages;
    /**
     * Display mode, read both when holders are created and when they are bound. Holders are styled
     * for the mode only once, at creation, so changing the mode later would leave existing rows
     * styled for the old one.
     */
    int state;

    Context context;
    MessageActivity messageActivityObj;

    public MessageListAdapter(ArrayList<Message> messages, int state, MessageActivity messageActivity, Context context) {
        this.messages = messages;
        this.state = state;

        this.messageActivityObj = messageActivity;
        this.context = context;
    }

    @Override
    public MessageListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.admin_message, parent, false);

        return new MessageListAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MessageListAdapter.ViewHolder holder, int position) {
        final Message message = messages.get(position);

        holder.senderUserName_textView.setText(message.getSenderUserName());
        holder.message_textView.setText(message.getMessage());
        // In STATE_SHOWUSERMESSAGES, alpha and colour are not touched, so rows keep the layout's
        // defaults.
        if (state == STATE_SHOWSENDERS) {
            // Fade "read" messages
            if (message.isNew()) {
                holder.message_cardView.setAlpha(1.0f);
                holder.senderUserName_textView.setTextColor(Color.parseColor("#FF0000"));
            } else {
                holder.message_cardView.setAlpha(0.3f);
                holder.senderUserName_textView.setTextColor(Color.parseColor("#0000FF"));
            }
        }

        holder.message_cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mode flag and sender id are set on the activity before showMessages is
                // called, so both are in place when it runs.
                messageActivityObj.setIsSendersOrMessages(false);
                messageActivityObj.setSenderSecondaryUserId(message.getSenderSecondaryUserId());
                messageActivityObj.showMessages();

                // mark this sender's messages as no longer new
                MessageDAO messageDAO = new MessageDAO(HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context), context);
                messageDAO.setNewMessageStatus(message.getSenderSecondaryUserId(), false);
            }
        });
    }

    @Override
    public int getItemCount() {
        return (messages != null ? messages.size() : 0);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView senderUserName_textView;
        public TextView message_textView;
        public CardView message_cardView;

        public ViewHolder(View v) {
            super(v);

            senderUserName_textView = v.findViewById(R.id.senderUserName);
            message_textView = v.findViewById(R.id.messageText);
            message_cardView = v.findViewById(R.id.message_cardView);

            // Mode-specific styling uses the outer adapter's state. A state other than the two
            // constants leaves the layout's own settings.
            switch (state) {
                case STATE_SHOWSENDERS:
                    senderUserName_textView.setTextSize(18.0f);
                    senderUserName_textView.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                    message_textView.setVisibility(TextView.GONE);
                    break;
                case STATE_SHOWUSERMESSAGES:
                    senderUserName_textView.setTextSize(12.0f);
                    senderUserName_textView.setTextAlignment(TextView.TEXT_ALIGNMENT_TEXT_START);
                    message_textView.setVisibility(TextView.VISIBLE);
                    break;
            }

        }
    }
}
