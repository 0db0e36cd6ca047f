/*
 * Binds chat messages into RecyclerView rows. Each row is inflated from one layout that holds both
 * a sender container and a receiver container, and each bind shows one container and hides the
 * other depending on whether the message's sender id matches the self user. Timestamps are shifted
 * by a device timezone offset captured once in the constructor, then formatted through TimeUtils.
 * The receiver's picture comes from otherUser keyed by sender id in broadcast chats, from a fixed
 * drawable in help chats, or from otherUser otherwise. reinitialize swaps the whole list and
 * addMessage appends to it, and each tells the RecyclerView what changed.
 */
package velvinia.cityConn.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import velvinia.cityConn.Beans.Message;
import velvinia.cityConn.Beans.User;
import velvinia.cityConn.R;
import velvinia.cityConn.Utils.CustomResources;
import velvinia.cityConn.Utils.TimeUtils;

import java.util.ArrayList;
import java.util.TimeZone;

public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.ViewHolder>{
    Context context;
    /**
     * These two flags only affect how the receiver's picture is chosen in onBindViewHolder. Both
     * may be true at once, and then the help drawable wins because it is applied last.
     */
    boolean isBroadcast,isHelp;
    User otherUser, selfUser;
    ArrayList<Message> messages;
    int timezoneOffset;
    boolean isCustomLook;
    CustomResources resources;

    public MessageListAdapter(ArrayList<Message> messages, User otherUser, User selfUser,
                              boolean isBroadcast, boolean isHelp, boolean isCustomLook,
                              CustomResources resources, Context context) {
        this.messages = messages;
        this.selfUser = selfUser;
        this.otherUser = otherUser;
        this.isBroadcast = isBroadcast;
        this.isHelp = isHelp;
        // The offset is in milliseconds and is divided down to seconds. For example, UTC+5:30
        // gives 19800000 / 1000 = 19800. It includes daylight saving and is read once, when the
        // adapter is built.
        timezoneOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis())/1000;
        this.isCustomLook = isCustomLook;
        this.resources = resources;
        this.context = context;
    }

    /**
     * Stores the new list reference and rebinds every row. Later addMessage calls append to this
     * same list object.
     */
    public void reinitialize(ArrayList<Message> messages){
        this.messages = messages;
        notifyDataSetChanged();
    }

    @Override
    public MessageListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View currentView = layoutInflater.inflate(R.layout.message,parent,false);
        return new MessageListAdapter.ViewHolder(currentView);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(MessageListAdapter.ViewHolder holder, int position) {
        Message message = messages.get(position);

        // Rows whose sender id equals the self user's id go to the sender side. All others go to
        // the receiver side, including every participant in a broadcast chat.
        boolean isSentOrReceived = selfUser.getUserId().compareTo(message.getSenderSecondaryUserId()) == 0;

        // Both containers are set on every bind because holders are recycled. Without this, a
        // holder that last showed a received message would keep its receiver container visible
        // next to the sender one.
        if (isSentOrReceived){      // Message sent by the self user
            holder.receiverContainer_constraintLayout.setVisibility(View.GONE);
            holder.senderContainer_constraintLayout.setVisibility(View.VISIBLE);
            String messageString = message.getMessage();
            holder.senderMessage_textView.setText(messageString);
            // The stored timestamp is shifted by the offset before it is turned into words.
            // Received messages use the same call, so both sides show times the same way.
            holder.senderMessageTimestamp_textView.setText(TimeUtils.getTimestampWord(TimeUtils.convertToTimezone(message.getTimestamp(),timezoneOffset,false),3,context));

            // Setting a null URI clears a picture left over from the row this holder showed
            // before.
            if(selfUser.getProfileImagePath_local() != null)
                holder.senderProfile_ImageView.setImageURI(Uri.parse(selfUser.getProfileImagePath_local()));
            else
                holder.senderProfile_ImageView.setImageURI(null);
        }
        else {                      // Message received from another user
            holder.receiverContainer_constraintLayout.setVisibility(View.VISIBLE);
            holder.senderContainer_constraintLayout.setVisibility(View.GONE);
            String messageString = message.getMessage();
            holder.receiverMessage_textView.setText(messageString);
            holder.receiverMessageTimestamp_textView.setText(TimeUtils.getTimestampWord(TimeUtils.convertToTimezone(message.getTimestamp(),timezoneOffset,false),3,context));

            // Records whether the broadcast or help branch already chose an image, so the default
            // otherUser picture is not applied over it.
            boolean allSet = false;
            if(isBroadcast) {
                // In broadcast chats otherUser is asked for the picture of this message's sender,
                // so each participant shows their own image.
                if(otherUser.getProfileImagePath_local(message.getSenderSecondaryUserId()) != null)
                    holder.receiverProfile_ImageView.setImageURI(Uri.parse(otherUser.getProfileImagePath_local(message.getSenderSecondaryUserId())));
                else
                    holder.receiverProfile_ImageView.setImageURI(null);

                allSet = true;
            }
            // This check runs after the broadcast branch, so when both flags are set the help
            // drawable replaces the broadcast picture.
            if(isHelp){
                holder.receiverProfile_ImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.profilepic_help));

                allSet = true;
            }
            if(!allSet){
                if(otherUser.getProfileImagePath_local() != null)
                    holder.receiverProfile_ImageView.setImageURI(Uri.parse(otherUser.getProfileImagePath_local()));
                else
                    holder.receiverProfile_ImageView.setImageURI(null);
            }
        }

        // Text colors are changed only here. When the flag is false, rows keep the colors defined
        // in the layout.
        if(isCustomLook)
            holder.updateLook(resources);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be built before any messages exist.
        return (messages != null) ? messages.size() : 0;
    }

    /**
     * Creates the list on the first add, then notifies only the new last position, so existing
     * rows are not rebound.
     */
    public void addMessage(Message message){
        if(messages == null)
            messages = new ArrayList<>();
        messages.add(message);
        notifyItemInserted(messages.size()-1);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ConstraintLayout receiverContainer_constraintLayout, senderContainer_constraintLayout;

        ImageView receiverProfile_ImageView, senderProfile_ImageView;

        TextView receiverMessage_textView, senderMessage_textView,
                receiverMessageTimestamp_textView, senderMessageTimestamp_textView;

        public ViewHolder (View itemView) {
            super(itemView);

            receiverContainer_constraintLayout = (ConstraintLayout) itemView.findViewById(R.id.receiverContainer);
            senderContainer_constraintLayout = (ConstraintLayout) itemView.findViewById(R.id.senderContainer);

            receiverProfile_ImageView = (ImageView) itemView.findViewById(R.id.receiverProfileImage);
            senderProfile_ImageView = (ImageView) itemView.findViewById(R.id.senderProfileImage);

            receiverMessage_textView = (TextView) itemView.findViewById(R.id.receiverMessage);
            senderMessage_textView = (TextView) itemView.findViewById(R.id.senderMessage);
            receiverMessageTimestamp_textView = (TextView) itemView.findViewById(R.id.receiverMessageTimestamp);
            senderMessageTimestamp_textView = (TextView) itemView.findViewById(R.id.chatSenderMessageTimestamp);
        }

        /**
         * The received message text and both timestamps take the secondary text color, while the
         * sent message text takes the primary color.
         */
        public void updateLook(CustomResources resources){
            receiverMessage_textView.setTextColor(resources.getColor(R.color.textColorSecondary));
            receiverMessageTimestamp_textView.setTextColor(resources.getColor(R.color.textColorSecondary));
            senderMessage_textView.setTextColor(resources.getColor(R.color.textColorPrimary));
            senderMessageTimestamp_textView.setTextColor(resources.getColor(R.color.textColorSecondary));
        }
    }
}
