package velvinia.lordelorAdmin.lib.Beans;

/**
 * One admin of the current event, as stored in the admins table.
 */
public class Admin {
    String emailId;
    String name;
    String secondaryUserId;

    public Admin(String emailId, String name, String secondaryUserId) {
        this.emailId = emailId;
        this.name = name;
        this.secondaryUserId = secondaryUserId;
    }

    public String getEmailId() {
        return emailId;
    }

    public String getName() {
        return name;
    }

    public String getSecondaryUserId() {
        return secondaryUserId;
    }
}
