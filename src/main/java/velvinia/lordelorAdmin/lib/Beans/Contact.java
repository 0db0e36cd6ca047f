/*
 * Extends User with one extra field, the name of an existing contact, passing the shared details
 * up to the User constructor.
 */
package velvinia.lordelorAdmin.lib.Beans;

import android.content.Context;

public class Contact extends User {
    String existingContactName;

    public Contact(String id, String name, String email, String mobile, String dpPath, String dpUpdateDate,
                   String existingContactName, Context context) {
        // User takes these arguments in a different order from this constructor: mobile comes
        // before dpPath, and email follows them. The remaining User arguments get null and zeros.
        super(id, name, mobile, dpPath, email, null, 0, 0, 0, context);

        this.existingContactName = existingContactName;
    }

    public String getExistingContactName() {
        return existingContactName;
    }

    public void setExistingContactName(String existingContactName) {
        this.existingContactName = existingContactName;
    }
}
