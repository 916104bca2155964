// The backend stand-in's card payment server (/mobile/ZooZClientPaymentAPI, the payment SDK's client API): it declines every card.
package backend;

class Payments implements Backend.Script {

    @Override
    public String answer(Backend.Request r, Store st) {
        String reason;
        if (!"addPaymentMethod".equals(r.get("command"))) {
            reason = "Unknown command";
        } else if (r.headers.getOrDefault("zooz-token", "").isEmpty()) {
            reason = "Missing payment token";
        } else {
            reason = "Payment method declined";
        }
        return J.obj("responseStatus", -1, "responseObject", J.obj("errorDescription", reason)).toString();
    }
}
