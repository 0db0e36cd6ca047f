/*
 * Extends User with a subgroup id, name, event and selection flag. One constructor builds a row
 * for the subgroup alone with blank user fields, and the other copies an existing User. toString
 * returns the subgroup name, so list adapters that render items through toString show that name.
 */
package velvinia.lordelorAdmin.lib.Beans;

import android.content.Context;

/**
 * A User as a member of a subgroup; a row with an empty user stands for the subgroup itself.
 */
public class SubgroupUser extends User {
    String subgroupId;
    String subgroupName;
    String eventId;
    boolean isSelected;

    public SubgroupUser(String subgroupId, String subgroupName, Context context) {
        // Empty strings, nulls and zero coordinates and distance fill every User field.
        super("", "", "", null, null, null, 0, 0, 0, context);
        this.subgroupId = subgroupId;
        this.subgroupName = subgroupName;
    }

    public SubgroupUser(User user, Context context) {
        super(user.userId, "", user.emailId, user.password, user.phoneNumber, user.accessToken,
                user.currentLocation_latVal, user.currentLocation_lngVal, user.distanceFromPrimaryUser, context);
        // The name is set through the field after super, because the call to super passes an empty
        // name.
        this.userName = user.userName;
    }

    public String getSubgroupId() {
        return subgroupId;
    }

    public void setSubgroupId(String subgroupId) {
        this.subgroupId = subgroupId;
    }

    public String getSubgroupName() {
        return subgroupName;
    }

    public void setSubgroupName(String subgroupName) {
        this.subgroupName = subgroupName;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    @Override
    public String toString() {
        return subgroupName;
    }
}
