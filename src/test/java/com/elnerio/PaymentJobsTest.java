/*
 * Builds an add-a-card request with card() and sends it to the server named by the app's domain
 * string. One test runs it asynchronously through ZoozPostExecute and checks both the callback
 * values and the request the backend recorded. The other posts it synchronously, once with an
 * empty token and once to a port where no server answers.
 */
package com.elnerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.elnerio.api.external.control.ControllerConfiguration;
import com.elnerio.api.external.requests.AddPaymentMethod;
import com.elnerio.api.internal.exceptions.ZoozErrorMessage;
import com.elnerio.api.internal.exceptions.ZoozException;
import com.elnerio.common.client.ecomm.beans.client.beans.ClientPaymentMethodDetails;
import com.valravik.android.SdkKit;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import devTools.ZoozPostExecute;

/**
 * The payment SDK's add-a-card job as PlansFragment and ActionPopUp run it (ZoozPostExecute over AddPaymentMethod),
 * sent to the payment server stand-in of the backend, which declines every card; and its transport failures.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The payment server a caller names in its ControllerConfiguration: here the backend stand-in of the app's setting. */
    private String server() {
        // The host comes from the talnonor_domain string resource, so the request goes to the same
        // server the app's setting names.
        return "https://" + context.getString(com.talnonor.R.string.talnonor_domain);
    }

    private AddPaymentMethod card(String server, String paymentToken) {
        ClientPaymentMethodDetails details = new ClientPaymentMethodDetails("Dana Levi", "12", "2030", "123", "4580000000000000");
        // The paymentMethodDetails check below looks for this value in the JSON that is sent.
        details.setUserIdNumber("390577");
        return new AddPaymentMethod(paymentToken, "owner@example.com", null, details, true,
                new ControllerConfiguration(server, "YOUR_ZOOZ_PROGRAM_ID", paymentToken, context));
    }

    @Test
    public void addingACardIsSentAndTheDeclineReachesTheCaller() {
        // Counts the requests already in the shared store first, so the test can tell that this
        // run added one.
        int since = SdkKit.store().requests().size();
        // Slots 0 to 2 hold the code, error and response. A lambda cannot assign a local variable,
        // and result[0] turning non-null marks the callback as run.
        Object[] result = new Object[3];
        new ZoozPostExecute(6, (code, error, response) -> {
            result[0] = code;
            result[1] = error;
            result[2] = response;
        }).execute(card(server(), "pt-1"));
        // Bounded by 40, the wait stops as soon as the callback has written a code.
        SdkKit.settle(40, () -> result[0] != null);
        assertEquals(0, result[0]);
        assertEquals("Payment method declined", result[1]);
        assertNull(result[2]);
        List<Backend.Request> all = SdkKit.store().requests();
        // The most recent request is taken as the one this test sent.
        Backend.Request sent = all.get(all.size() - 1);
        assertTrue(all.size() > since);
        assertEquals("/mobile/ZooZClientPaymentAPI", sent.path);
        assertEquals("YOUR_ZOOZ_PROGRAM_ID", sent.headers.get("programid"));
        assertEquals("pt-1", sent.headers.get("zooz-token"));
        assertEquals("addPaymentMethod", sent.get("command"));
        assertTrue(sent.get("paymentMethodDetails"), sent.get("paymentMethodDetails").contains("\"userIdNumber\":\"390577\""));
    }

    @Test
    public void aRequestWithoutTokenIsRefusedAndAnUnreachableServerFails() throws Exception {
        SdkKit.store();
        // An empty token comes back as an error description in the response object, not as an
        // exception.
        assertEquals("Missing payment token", card(server(), "").postToZooz().getResponseObject().getErrorDescription());
        try {
            // Port 1 on localhost gets no answer, so the connection fails and surfaces as a
            // ZoozException carrying the network_error description.
            card("https://localhost:1", "pt-2").postToZooz();
            fail("no payment server answers there");
        } catch (ZoozException e) {
            assertEquals(ZoozErrorMessage.network_error.getDescription(), e.getErrorDescription());
        }
    }
}
