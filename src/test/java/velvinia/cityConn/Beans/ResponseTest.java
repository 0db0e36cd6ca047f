/*
 * Checks how Response parses a server reply. Status 1 counts as success and its response string is
 * unwrapped. Status 2 keeps the status message and gives no response. Text that is not JSON gives
 * neither success nor a message.
 */
package velvinia.cityConn.Beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResponseTest {

    Context context = RuntimeEnvironment.getApplication();

    @Test
    public void tellsSuccessFromFailure() {
        Response ok = new Response("{\"status\":1,\"response\":\"{\\\"a\\\":1}\"}", context);
        assertTrue(ok.isSuccess());
        // The inner JSON arrives as an escaped string and is returned unescaped.
        assertEquals("{\"a\":1}", ok.getResponse_jsonStr());

        Response failed = new Response("{\"status\":2,\"statusMsg\":\"401 ;;; No access\"}", context);
        assertFalse(failed.isSuccess());
        assertNull(failed.getResponse_jsonStr());
        assertEquals("401 ;;; No access", failed.getStatusMsg());

        Response garbled = new Response("<html>", context);
        assertFalse(garbled.isSuccess());
        assertNull(garbled.getStatusMsg());
    }
}
