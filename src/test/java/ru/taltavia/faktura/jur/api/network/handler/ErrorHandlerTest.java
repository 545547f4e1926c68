/*
 * Exercises ErrorHandler.processErrors, which reads the response envelope of a JSON body and
 * either returns its object or throws, and getTextError, which picks the text shown for an error
 * code. A result of 0, or no result at all, returns the object. Results 1 and 5 throw
 * CustomRequestException whose details hold OTP parameters or a list of warnings. Other codes
 * throw with the server's message, and a body without a response object throws JSONException.
 * Robolectric runs the tests so that string resources resolve.
 */
package ru.taltavia.faktura.jur.api.network.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.taltavia.faktura.jur.model.Warning;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.network.exception.CustomRequestException;

/** The response envelope that every request's parse() goes through. */
@RunWith(RobolectricTestRunner.class)
public class ErrorHandlerTest {

    /**
     * Runs processErrors on the body, asserts that it throws CustomRequestException, and returns
     * that exception so the test can inspect errorCode and details.
     */
    private static CustomRequestException error(String body) {
        return assertThrows(CustomRequestException.class, () -> ErrorHandler.processErrors(body));
    }

    @Test
    public void successReturnsTheObject() throws Exception {
        assertEquals(7, ErrorHandler.processErrors("{\"response\":{\"result\":0,\"object\":{\"a\":7}}}")
                .getAsJsonObject().get("a").getAsInt());
        // a missing result counts as success
        assertNull(ErrorHandler.processErrors("{\"response\":{}}"));
    }

    @Test
    public void bodyWithoutResponseObjectIsAJsonError() {
        // Both a top-level object without the response key and a top-level array fail as JSON
        // errors instead of being read as an empty envelope.
        assertThrows(JSONException.class, () -> ErrorHandler.processErrors("{\"result\":0}"));
        assertThrows(JSONException.class, () -> ErrorHandler.processErrors("[1]"));
    }

    @Test
    public void otpResultCarriesItsParameters() {
        // Result 1 is the OTP case: the three otpParams fields are copied into the details bundle,
        // and expirationTime is kept as a long because it does not fit an int.
        CustomRequestException e = error("{\"response\":{\"result\":1,\"message\":\"code\",\"object\":"
                + "{\"otpParams\":{\"expirationTime\":1700000000000,\"retryDelay\":30,\"length\":6}}}}");
        assertEquals(1, e.errorCode);
        assertEquals(1700000000000L, e.details.getLong("expirationTime"));
        assertEquals(30L, e.details.getLong("retryDelay"));
        assertEquals(6, e.details.getInt("length"));
    }

    @Test
    public void warningsKeepTheirButtonsAndParams() {
        // The warnings array mixes a bare number with one warning object, and the number is
        // skipped, leaving one warning. The proceed button maps to type 1 with the continue title.
        // The view button maps to type 0, keeps its uri and gets the cancel title in place of its
        // own. The empty object becomes type 2. The param with an empty name is dropped.
        CustomRequestException e = error("{\"response\":{\"result\":5,\"object\":{\"warnings\":[7,"
                + "{\"code\":-101,\"message\":\"Проверьте\",\"buttons\":[{\"type\":\"proceed\",\"title\":\"CONTINUE\"},"
                + "{\"type\":\"view\",\"uri\":\"u\",\"title\":\"odd\"},{}],"
                + "\"params\":[{\"name\":\"p\",\"value\":\"v\"},{\"name\":\"\",\"value\":\"x\"}]}]}}}");
        assertEquals(5, e.errorCode);
        ArrayList<Warning> warnings = e.details.getParcelableArrayList("warnings");
        assertEquals(1, warnings.size());
        Warning w = warnings.get(0);
        assertEquals(-101, w.code);
        assertEquals("Проверьте", w.message);
        assertEquals(3, w.buttons.size());
        assertEquals(1, w.buttons.get(0).type);
        assertEquals(R.string.server_warning_button_title_continue, w.buttons.get(0).title);
        assertEquals(0, w.buttons.get(1).type);
        assertEquals("u", w.buttons.get(1).uri);
        assertEquals(R.string.server_warning_button_title_cancel, w.buttons.get(1).title);
        assertEquals(2, w.buttons.get(2).type);
        assertEquals(1, w.params.size());
        assertEquals("v", w.params.get("p"));
    }

    @Test
    public void warningsResultWithoutWarningsIsAJsonError() {
        // Result 5 whose warnings array holds no objects fails as a JSON error rather than giving
        // an empty warning list.
        assertThrows(JSONException.class, () -> ErrorHandler.processErrors(
                "{\"response\":{\"result\":5,\"object\":{\"warnings\":[1,2]}}}"));
    }

    @Test
    public void otherCodesBecomeCustomErrorsWithTheirText() {
        // -101 is neither 1 nor 5, so the exception carries the server message as its text and has
        // no details.
        CustomRequestException e = error("{\"response\":{\"result\":-101,\"message\":\"Счёт закрыт\"}}");
        assertEquals(-101, e.errorCode);
        assertEquals("Счёт закрыт", e.getMessage());
        assertNull(e.details);

        Context context = RuntimeEnvironment.getApplication();
        // With a null context and code -101 the server message comes back unchanged. With a
        // context, -7 maps to server_error_code_7 and the unmapped code 42 maps to the generic
        // no-code text; in both cases the passed message is ignored.
        assertEquals("Счёт закрыт", ErrorHandler.getTextError(null, -101, "Счёт закрыт"));
        assertEquals(context.getString(R.string.server_error_code_7), ErrorHandler.getTextError(context, -7, "x"));
        assertEquals(context.getString(R.string.server_error_no_code), ErrorHandler.getTextError(context, 42, "x"));
    }
}
