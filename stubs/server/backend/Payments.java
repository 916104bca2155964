// The backend stand-in's payment server: the partner API's merchants (/partners/merchants/<id>), the payment API (/mobile/ZooZPaymentAPI) and the payment SDK's client API (/mobile/ZooZClientPaymentAPI). It opens payments and declines every card and sale.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

class Payments implements Backend.Script {

    @Override
    public String answer(Backend.Request r, Store st) {
        if (r.script.equals("merchants")) return merchant(r.action, st);
        if (r.script.equals("ZooZPaymentAPI")) return payment(r, st);
        String reason;
        if (!"addPaymentMethod".equals(r.get("command"))) {
            reason = "Unknown command";
        } else if (r.headers.getOrDefault("zooz-token", "").isEmpty()) {
            reason = "Missing payment token";
        } else {
            reason = "Payment method declined";
            JsonObject payment = st.row("payments", "paymentToken", r.headers.get("zooz-token"));
            if (payment != null) payment.addProperty("status", "card declined");
        }
        return decline(reason);
    }

    /** A merchant with its programs and their payment methods, as the partner API lists them (without the program keys). */
    private String merchant(String merchantId, Store st) {
        JsonObject merchant = st.row("merchants", "merchant_id", merchantId);
        if (merchant == null) return J.obj("errorDescription", "Unknown merchant").toString();
        JsonObject out = merchant.deepCopy();
        for (JsonElement program : out.getAsJsonArray("programs")) program.getAsJsonObject().remove("programKey");
        return out.toString();
    }

    /** openPayment gives a published program (id and key in the headers) a payment token; every sale, authorization or commit of it is declined. */
    private String payment(Backend.Request r, Store st) {
        JsonObject program = null;
        for (JsonObject merchant : st.rows("merchants", row -> true))
            for (JsonElement p : merchant.getAsJsonArray("programs"))
                if (J.s(p.getAsJsonObject(), "programId").equals(r.headers.get("programid"))) program = p.getAsJsonObject();
        if (program == null || !J.s(program, "programKey").equals(r.headers.get("programkey")) || !J.s(program, "status").equals("Published"))
            return decline("Invalid program credentials");
        String command = r.get("command");
        if (command.equals("openPayment")) {
            JsonElement details = J.parse(r.get("paymentDetails"));
            JsonObject payment = st.insert("payments", J.obj("paymentToken", UUID.randomUUID().toString(), "programId", J.s(program, "programId"),
                    "amount", details.isJsonObject() ? J.s(details.getAsJsonObject(), "amount") : "", "currencyCode", details.isJsonObject() ? J.s(details.getAsJsonObject(), "currencyCode") : "",
                    "status", "open", "date", J.now()));
            return J.obj("responseStatus", 0, "responseObject", J.obj("paymentToken", J.s(payment, "paymentToken"))).toString();
        }
        if (!command.equals("sale") && !command.equals("authorizePayment") && !command.equals("commitPayment")) return decline("Unknown command");
        JsonObject payment = st.row("payments", "paymentToken", r.get("paymentToken"));
        if (payment == null) return decline("Unknown payment token");
        payment.addProperty("status", "declined");
        return decline("Payment declined");
    }

    private static String decline(String reason) {
        return J.obj("responseStatus", -1, "responseObject", J.obj("errorDescription", reason)).toString();
    }
}
