/*
 * Sends one payment method to the payment service on a background thread and reports the outcome
 * to an OnJsonComplete listener on the UI thread. A ZoozException from the post is kept in a field
 * rather than thrown, and onPostExecute checks it before the response. Success, response status 0,
 * delivers the caller's request code with the response; every error delivers code 0, its
 * description and null.
 */
package devTools;

import android.os.AsyncTask;

import com.elnerio.api.external.requests.AbstractPaymentMethod;
import com.elnerio.api.internal.exceptions.ZoozException;
import com.elnerio.common.client.ecomm.beans.responses.AddPaymentMethodResponse;
import com.elnerio.common.client.ecomm.beans.responses.ZoozResponseObject;
import com.elnerio.common.client.ecomm.beans.server.response.ZoozServerResponse;

public class ZoozPostExecute extends AsyncTask<AbstractPaymentMethod, Void, ZoozServerResponse<? extends ZoozResponseObject>> {
    private OnJsonComplete listener;
    private int requestCode;
    /**
     * Set on the background thread and read in onPostExecute, which AsyncTask runs after
     * doInBackground returns.
     */
    private ZoozException zoozException = null;

    public ZoozPostExecute(int requestCode, OnJsonComplete listener) {
        this.listener = listener;
        this.requestCode = requestCode;
    }

    @Override
    protected ZoozServerResponse<? extends ZoozResponseObject> doInBackground(AbstractPaymentMethod... params) {
        // Only the first argument is posted; calling execute with no arguments throws here.
        AbstractPaymentMethod item = params[0];
        ZoozServerResponse<? extends ZoozResponseObject> zooZServerResponse = null;
        try {
            zooZServerResponse = item.postToZooz();
        } catch (ZoozException e) {
            zoozException = e;
        }
        return zooZServerResponse;
    }

    @Override
    protected void onPostExecute(ZoozServerResponse<? extends ZoozResponseObject> result) {
        if (zoozException != null) {
            listener.getJSON(0, zoozException.getErrorDescription(), null);
        } else if (result.getResponseStatus() == 0) {
                // On status 0 the response object must be an AddPaymentMethodResponse for this
                // cast to succeed.
                AddPaymentMethodResponse addPaymentResponse = (AddPaymentMethodResponse) result.getResponseObject();
                listener.getJSON(requestCode, "", addPaymentResponse);
            } else {
                listener.getJSON(0, result.getResponseObject().getErrorDescription(), null);
            }
        }

    public interface OnJsonComplete {
        public void getJSON(int requestCode, String error, AddPaymentMethodResponse addPaymentResponse);
    }
}
