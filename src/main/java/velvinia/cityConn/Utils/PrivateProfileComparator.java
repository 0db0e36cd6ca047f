/*
 * Orders private profiles so that new requests come first; two profiles with the same new-request
 * flag compare as equal, so nothing else decides their order.
 */
package velvinia.cityConn.Utils;

import velvinia.cityConn.Beans.PrivateProfile;

import java.util.Comparator;

public class PrivateProfileComparator implements Comparator<PrivateProfile> {

    @Override
    public int compare(PrivateProfile item1, PrivateProfile item2) {
        int result = 0;
        if (item1.isNewRequest() && !item2.isNewRequest()) {
            return -1;
        } else if (!item1.isNewRequest() && item2.isNewRequest()) {
            return 1;
        }
        return result;
    }
}
