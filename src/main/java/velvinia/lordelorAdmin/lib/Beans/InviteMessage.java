/*
 * Holds an invite message and a default invite message, both set once by the constructor and only
 * read afterwards.
 */
package velvinia.lordelorAdmin.lib.Beans;

public class InviteMessage {
    String inviteMsg;
    String inviteMsgDefault;

    public InviteMessage(String inviteMsg, String inviteMsgDefault) {
        this.inviteMsg = inviteMsg;
        this.inviteMsgDefault = inviteMsgDefault;
    }

    public String getInviteMsg() {
        return inviteMsg;
    }

    public String getInviteMsgDefault() {
        return inviteMsgDefault;
    }
}
