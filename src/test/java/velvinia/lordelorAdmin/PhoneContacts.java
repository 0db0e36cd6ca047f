/*
 * Fake ContentProvider for tests, installed with Robolectric under the contacts authority. query
 * returns display_name and data1 columns: one row when the URI's last segment is all digits, and
 * every row otherwise. The other operations change nothing and return null or 0.
 */
package velvinia.lordelorAdmin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

/** The host's address book: two phone contacts behind the contacts authority; a row's URI ends with its index. */
public class PhoneContacts extends ContentProvider {
    static final String[][] ROWS = {{"Bright Catering", "+1 000 000 0100"}, {"Dee Decorator", "+1 000 000 0200"}};

    public static void install() {
        Robolectric.setupContentProvider(PhoneContacts.class, "com.android.contacts");
    }

    public static Uri row(int i) {
        return Uri.parse("content://com.android.contacts/data/phones/" + i);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor c = new MatrixCursor(new String[]{"display_name", "data1"});
        // Example: a URI ending in phones/1 adds only row 1, the second contact. A URI ending in
        // phones adds both rows, because "phones" is not all digits. An index of 2 or more gives
        // an empty cursor.
        for (int i = 0; i < ROWS.length; i++)
            if (!uri.getLastPathSegment().matches("\\d+") || Integer.parseInt(uri.getLastPathSegment()) == i) c.addRow(ROWS[i]);
        return c;
    }

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
