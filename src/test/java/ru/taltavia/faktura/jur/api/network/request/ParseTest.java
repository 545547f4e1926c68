/*
 * Checks GetRatesRequest.parse on a single rates envelope. Null entries in the rates and values
 * arrays are skipped, and each remaining value gets a hint built from its cashless flag and its
 * bounds. Setting isCb drops the values list entirely. The parsed CurrencyRates is read from the
 * returned bundle under the json/getRates key.
 */
package ru.taltavia.faktura.jur.api.network.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.taltavia.faktura.jur.model.CourseValue;
import ru.taltavia.faktura.jur.model.CurrencyRates;

/** A request's parse() turns the envelope's object into its model. */
@RunWith(RobolectricTestRunner.class)
public class ParseTest {

    /**
     * One null rate, then USD with a cashless value bounded 1000 to 5000, a null value, and a cash
     * value that has only a lower bound of 0.
     */
    private static final String RATES = "{\"response\":{\"result\":0,\"object\":{\"rates\":[null,{\"code\":\"USD\","
            + "\"values\":[{\"buy\":90.5,\"sale\":92.1,\"currency\":\"RUB\",\"cashless\":true,\"loBoundValue\":1000,"
            + "\"hiBoundValue\":5000},null,{\"buy\":89,\"currency\":\"RUB\",\"loBoundValue\":0}]}]}}}";

    @Test
    public void ratesGetTheirHints() throws Exception {
        CurrencyRates rates = new GetRatesRequest(new ArrayList<>()).parse(RATES).getParcelable("json/getRates");
        assertEquals(1, rates.rates.size());
        ArrayList<CourseValue> values = new ArrayList<>(rates.rates.get(0).values);
        assertEquals(2, values.size());
        assertEquals(90.5, values.get(0).buy, 0);
        // Formatted amounts use no-break spaces as group separators, so they are replaced before
        // comparing. The cash value, with a zero lower bound and no upper bound, gets only the
        // plain cash hint.
        assertEquals("Безналичные от 1 000,00 RUB до 5 000,00 RUB", values.get(0).hint.replace('\u00a0', ' '));
        assertEquals("Наличные", values.get(1).hint);
    }

    @Test
    public void centralBankRatesDropTheirValues() throws Exception {
        GetRatesRequest request = new GetRatesRequest(new ArrayList<>());
        request.isCb = true;
        CurrencyRates rates = request.parse(RATES).getParcelable("json/getRates");
        assertNull(rates.rates.get(0).values);
    }
}
