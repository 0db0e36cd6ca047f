/*
 * Holds one message between two users: its id, the secondary user ids and names of sender and
 * receiver, the text, a new flag and a last-message position.
 */
package velvinia.lordelorAdmin.lib.Beans;

public class Message {
    String messageId;
    String receiverSecondaryUserId;
    String receiverUserName;
    String senderSecondaryUserId;
    String senderUserName;
    String message;
    boolean isNew;

    /**
     * Stays 0 until setLastMessagePosition is called.
     */
    int lastMessagePosition;

    public Message(String messageId, String receiverId, String receiverName, String senderId, String senderName, String message) {
        this.messageId = messageId;
        this.receiverSecondaryUserId = receiverId;
        this.receiverUserName = receiverName;
        this.senderSecondaryUserId = senderId;
        this.senderUserName = senderName;
        this.message = message;

        // Every message starts out new. The names given here are stored as they are, without the
        // suffix stripping the setters apply.
        isNew = true;
    }

    /**
     * Cuts the name at the last " (" when one exists, so "Ann (host)" becomes "Ann" and "A (b)
     * (c)" becomes "A (b)". A null argument throws a NullPointerException.
     */
    public void setSenderUserName(String senderUserName) {
        this.senderUserName = (senderUserName.indexOf(" (") > -1) ?
                senderUserName.substring(0, senderUserName.lastIndexOf(" (")) : senderUserName;
    }

    /**
     * Uses the same suffix stripping as setSenderUserName.
     */
    public void setReceiverUserName(String receiverUserName) {
        this.receiverUserName = (receiverUserName.indexOf(" (") > -1) ?
                receiverUserName.substring(0, receiverUserName.lastIndexOf(" (")) : receiverUserName;
    }

    //Gets
    public String getReceiverSecondaryUserId() {
        return receiverSecondaryUserId;
    }

    public void setReceiverSecondaryUserId(String receiverId) {
        this.receiverSecondaryUserId = receiverId;
    }

    public String getSenderSecondaryUserId() {
        return senderSecondaryUserId;
    }

    public void setSenderSecondaryUserId(String senderId) {
        this.senderSecondaryUserId = senderId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getReceiverUserName() {
        return receiverUserName;
    }

    public String getSenderUserName() {
        return senderUserName;
    }

    public int getLastMessagePosition() {
        return lastMessagePosition;
    }

    public void setLastMessagePosition(int lastMessagePosition) {
        this.lastMessagePosition = lastMessagePosition;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setIsNew(boolean read) {
        isNew = read;
    }
}
