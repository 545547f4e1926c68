/*
 * Checks Request under Robolectric. The URL is built from the base URL, the protocol version and
 * the path. Empty and null parameters are dropped, and repeated keys are kept. Two requests built
 * from the same arguments compare equal and hash alike. A request survives a Parcel round trip.
 */
package ru.taltavia.faktura.network.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.taltavia.faktura.jur.api.network.request.ChangePasswordRequest;
import ru.taltavia.faktura.jur.api.network.request.GetRatesRequest;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/** What every request sends: its URL, its parameters and how two requests compare. */
@RunWith(RobolectricTestRunner.class)
public class RequestTest {

    @Test
    public void urlAndParametersFollowTheSettings() throws Exception {
        // The empty anonymous subclass gives a plain request with path json/x and method POST.
        Request r = new Request("json/x", NetworkConnection.Method.POST) {
        };
        assertEquals(Request.baseUrl + Request.WS_PROTOCOL_VERSION + "json/x", r.url);
        r.appendParameter("empty", "");
        r.appendParameter("none", (Long) null);
        r.appendParameter("id", 5L);
        r.appendParameter("id", 6L);
        // An empty string and a null value are not stored. For a repeated key both values are
        // kept, and getParameterValue gives the first, 5.
        assertNull(r.getParameterValue("empty"));
        assertNull(r.getParameterValue("none"));
        assertEquals("5", r.getParameterValue("id"));
        String body = r.parametersToString();
        // The body carries locale and reqId before the added parameters, each pair ending with
        // '&', so the body ends with id=5&id=6&.
        assertTrue(body, body.contains("locale=") && body.contains("reqId=") && body.endsWith("id=5&id=6&"));
    }

    @Test
    public void equalityIgnoresReqIdAndOrder() {
        Request a = new ChangePasswordRequest(new String[]{"old", "new", "new"});
        Request b = new ChangePasswordRequest(new String[]{"old", "new", "new"});
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        // A different third array element is enough to break equality.
        assertFalse(a.equals(new ChangePasswordRequest(new String[]{"old", "new", "other"})));
    }

    @Test
    public void parcelKeepsTheRequest() {
        GetRatesRequest r = new GetRatesRequest(new java.util.ArrayList<>());
        r.isCb = true;
        Parcel p = Parcel.obtain();
        r.writeToParcel(p, 0);
        // The position is reset to 0 so that createFromParcel reads from the start of what was
        // written.
        p.setDataPosition(0);
        GetRatesRequest back = GetRatesRequest.CREATOR.createFromParcel(p);
        assertEquals(r, back);
        assertTrue(back.isCb);
        // The field isCb and the POST method are restored along with the equal request.
        assertEquals(NetworkConnection.Method.POST, back.method);
    }
}
