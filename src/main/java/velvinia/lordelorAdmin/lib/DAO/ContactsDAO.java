/*
 * Builds Contact lists from two sources: the users of the current event, read through UserDAO, and
 * the device's phone contacts, read through the contacts content provider. It also writes event
 * users into the device address book. Phone contacts are deduplicated on name and number, then
 * sorted by name. insertContacts issues one content-provider batch per user, shows progress
 * toasts, and stops at the first failure.
 */
package velvinia.lordelorAdmin.lib.DAO;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.Toast;

import velvinia.lordelorAdmin.lib.Beans.Contact;
import velvinia.lordelorAdmin.lib.Beans.User;
import velvinia.lordelorAdmin.lib.Services.ContactService;
import velvinia.lordelorAdmin.lib.Services.ErrorService;
import velvinia.lordelorAdmin.lib.Utils.HelperUtils;
import velvinia.lordelorAdmin.lib.Utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class ContactsDAO {

    String eventId;
    Context context;

    public ContactsDAO(String eventId, Context context) {
        this.eventId = eventId;
        this.context = context;
    }

    /**
     * Converts the current event's users into Contacts. When userId is a valid string only the
     * user with exactly that id is kept; otherwise every user is. The event id is read from shared
     * preferences, not from this.eventId. Returns null when no user is kept.
     */
    public ArrayList<Contact> getContactsFromEventUsers(String userId) {
        UserDAO usersDAO = new UserDAO(HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", this.context), this.context);
        ArrayList<User> userObjsList = usersDAO.getUsers();
        ArrayList<Contact> contactBeansList = null;
        boolean isUserIdPassed = StringUtils.isValid(userId);

        for (int i = 0; (userObjsList != null) && (i < userObjsList.size()); i++) {
            if ((isUserIdPassed && (userObjsList.get(i).getUserId().compareTo(userId) == 0)) || !isUserIdPassed) {
                if (contactBeansList == null) {
                    contactBeansList = new ArrayList<Contact>();
                }

                Contact contactObj = new Contact(userObjsList.get(i).getUserId(), userObjsList.get(i).getUserName(), userObjsList.get(i).getPhoneNumber(), userObjsList.get(i).getEmailId(), userObjsList.get(i).getPassword(), null, null, this.context);
                contactBeansList.add(contactObj);
            }
        }

        return contactBeansList;
    }

    /**
     * Reads name and number from each row of the given URI, or of the phone-numbers table when uri
     * is null, and returns one Contact per distinct pair, or null when none are found or the query
     * fails.
     */
    public ArrayList<Contact> getContactsFromPhone(Uri uri) {

        HashMap<String, String> mapContacts = new HashMap<String, String>();
        ArrayList<Contact> contactBeansList = null;
        Context context = this.context;
        Cursor cursor = null;

        try {
            uri = (uri == null) ? ContactsContract.CommonDataKinds.Phone.CONTENT_URI : uri;
            cursor = context.getContentResolver().query(uri, null, null, null, null);

            int nameIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
            int phoneNumberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

            while (cursor.moveToNext()) {
                // Keys in the map join the display name and the number with spaces removed, so
                // rows differing only in spacing collapse: "Ann" with "555 12" and with "55512"
                // both give "Ann;;;55512".
                mapContacts.put( cursor.getString(nameIndex) + ";;;"
                        + ((cursor.getString(phoneNumberIndex)).replaceAll( " ","" )), "" );
            }

            for (String keyStr : mapContacts.keySet()) {
                if (contactBeansList == null) {
                    contactBeansList = new ArrayList<Contact>();
                }

                // Splitting the key on the same separator restores the name at index 0 and the
                // number at index 1.
                Contact contactObj = new Contact(null, keyStr.split(";;;")[0], keyStr.split(";;;")[1], null, null, null, null, this.context);
                contactBeansList.add(contactObj);
            }

            // Sort the contacts correctly based on user name
            if (contactBeansList != null) {
                Collections.sort(contactBeansList, new Comparator<Contact>() {

                    @Override
                    public int compare(Contact o1, Contact o2) {
                        // Contacts whose name is missing or invalid sort before all others.
                        boolean isValid1 = (o1 != null) && StringUtils.isValid(o1.getUserName());
                        boolean isValid2 = (o2 != null) && StringUtils.isValid(o2.getUserName());
                        if (isValid1 && isValid2)
                            return o1.getUserName().compareToIgnoreCase(o2.getUserName());
                        else
                            return (isValid1 ? 1 : 0) - (isValid2 ? 1 : 0);
                    }
                });
            }
        }
        catch(Exception e) {
            ErrorService.reportError("Exception", e.getStackTrace(), "ContactsDAO :: getContacts()", context);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return contactBeansList;
    }

    /**
     * Adds each user as a new device contact whose display name comes from
     * ContactService.getContactName for this event and whose number is the user's phone number.
     * Each user is applied as its own batch, so users before a failing one stay inserted while the
     * loop stops at the failure.
     */
    public void insertContacts( ArrayList<User> userObjsList ) {
        for( int i=0; ( userObjsList != null ) && ( i < userObjsList.size () ); i++ ) {

            try {
                User userObj = userObjsList.get( i );

                ContactService contactService = new ContactService(this.context);
                String userName = contactService.getContactName( userObj.getUserName(), this.eventId );
                String phoneNumber = userObj.getPhoneNumber();

                ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

                // Index of the raw-contact insert in ops, here 0; the two data inserts refer back
                // to it so they attach to the id that insert creates.
                int rawContactInsertIndex = ops.size();
                ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                        .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                        .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());

                ops.add( ContentProviderOperation
                        .newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(
                                ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                                rawContactInsertIndex)
                        .withValue(
                                ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, userName)
                        .build() );

                ops.add( ContentProviderOperation
                        .newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(
                                ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                                rawContactInsertIndex)
                        .withValue(
                                ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumber)
                        .build() );

                // The batch is applied for this user alone before the progress checks below.
                this.context.getContentResolver().applyBatch( ContactsContract.AUTHORITY, ops );

                // Progress shows on indexes 0, 5, 10 and so on, printed one-based: with 12 users
                // the toasts read 1/12, 6/12 and 11/12.
                if( i % 5 == 0 ) {
                    String tempStr = ( i + 1 ) + "/" + userObjsList.size() + " contacts inserted!";

                    HelperUtils.showToastMessage( this.context, tempStr, Toast.LENGTH_SHORT );
                }

                // After the last user succeeds, a final total is shown.
                if( i == userObjsList.size() - 1 ) {
                    String tempStr = userObjsList.size() + " Contacts inserted into Address Book!";

                    HelperUtils.showToastMessage( this.context, tempStr, Toast.LENGTH_LONG );
                }
            }
            catch( Exception e ) {
                ErrorService.reportError( "Exception", e.getStackTrace(), "ContactsDAO :: insertContacts()", this.context );
                // One failure ends the whole loop; later users are not attempted.
                break;
            }
        }
    }
}
