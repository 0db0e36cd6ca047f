/*
 * Normalizes phone numbers, and fills in each contact's existing name by matching it against the
 * numbers stored for the current event. Matching first tries the exact stored number. If that
 * finds nothing, it compares the last ten characters after stripping spaces and hyphens.
 */
package velvinia.lordelorAdmin.lib.Utils;

import android.content.Context;

import velvinia.lordelorAdmin.lib.Beans.Contact;
import velvinia.lordelorAdmin.lib.DAO.ContactsDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class ContactUtils {
    /**
     * Removes every character that does not parse as a single digit, so "+1 (555) 010" becomes
     * "1555010". Input that fails StringUtils.isValid is returned unchanged.
     */
    public static String cleanPhoneNumber(String phoneNumber) {
        int index;

        for (index = 0; StringUtils.isValid(phoneNumber) && index < phoneNumber.length(); index++) {
            Character currentCharacter = phoneNumber.charAt(index);
            try {
                Integer.parseInt(Character.toString(currentCharacter));
            } catch (NumberFormatException e) {
                int startIndex = index + 1;
                phoneNumber = phoneNumber.substring(0, index) + phoneNumber.substring(startIndex, phoneNumber.length());
                // Step back so that the character shifted into this slot is checked on the next
                // pass.
                index--;
            }
        }
        return phoneNumber;
    }

    public void getContactNameFromPhone(ArrayList<Contact> allContacts, Context context) {
        String eventId = HelperUtils.getSharedPreferencesString(Constants.SHARED_PREF_FILENAME_PERMANENT, Constants.EVENT_CURRENTEVENT, context);
        HashMap<String, Contact> contactsHashMap = new HashMap<>();
        ContactsDAO dao = new ContactsDAO(eventId, context);
        ArrayList<Contact> contacts = dao.getContactsFromPhone(null);
        for (int i = 0; contacts != null && i < contacts.size(); i++) {
            // Keyed by the raw stored number; if two stored contacts share a number, the later one
            // wins.
            contactsHashMap.put(contacts.get(i).getPhoneNumber(), contacts.get(i));
        }
        if (allContacts == null) {
            return;
        }
        for (int i = 0; i < allContacts.size(); i++) {
            Contact contact = allContacts.get(i);
            String contactPhone = contact.getPhoneNumber();
            if (!StringUtils.isValid(contactPhone)) {
                continue;
            }
            Contact cachedContact = contactsHashMap.get(contactPhone);
            String phoneName = null;
            if (cachedContact != null) {
                phoneName = cachedContact.getUserName();
            }

            // An exact key hit is final, even when its user name is null, so the loose match below
            // runs only when no key equals the number.
            if (cachedContact == null) {
                contactPhone = contactPhone.replaceAll(" ", "");
                contactPhone = contactPhone.replaceAll("-", "");
                if (contactPhone.length() > 10) {
                    // Keeps the last ten characters, so "+91 98765-43210" becomes "9876543210" and
                    // matches a stored "98765 43210".
                    contactPhone = contactPhone.substring(contactPhone.length() - 10);
                }
                Set<String> contactSet = contactsHashMap.keySet();
                // Stops at the first stored number that matches; when several match, which one
                // wins depends on HashMap iteration order.
                for (Iterator it = contactSet.iterator(); it.hasNext() && phoneName == null; ) {
                    String cachedPhone = (String) it.next();
                    Contact oladContact = contactsHashMap.get(cachedPhone);
                    if (StringUtils.isValid(oladContact.getPhoneNumber())) {
                        String oldPhoneNumber = oladContact.getPhoneNumber();
                        oldPhoneNumber = oldPhoneNumber.replaceAll(" ", "");
                        oldPhoneNumber = oldPhoneNumber.replaceAll("-", "");
                        if (oldPhoneNumber.length() > 10) {
                            oldPhoneNumber = oldPhoneNumber.substring(oldPhoneNumber.length() - 10);
                        }
                        if (oldPhoneNumber.compareTo(contactPhone) == 0) {
                            phoneName = oladContact.getUserName();
                        }
                    }
                }
            }

            // A contact with no match gets an empty name rather than null, while a contact with an
            // invalid number is skipped and keeps its previous name.
            phoneName = phoneName == null ? "" : phoneName;
            contact.setExistingContactName(phoneName);
        }
    }
}
