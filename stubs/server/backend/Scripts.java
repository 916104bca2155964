// The backend stand-in's scripts: one answer per PHP file the app calls, each answering its actions from the Store.
package backend;

import java.util.Map;

class Scripts {

    static void register(Map<String, Backend.Script> scripts) {
        scripts.put("app_market", new AppMarket());
        scripts.put("app_admin", new AppAdmin());
        scripts.put("pyze", new Pyze());
        Backend.Script payments = new Payments();
        for (String name : new String[]{"ZooZClientPaymentAPI", "ZooZPaymentAPI", "merchants"}) {
            scripts.put(name, payments);
        }
        Backend.Script user = new UserApi();
        for (String name : new String[]{"user_api", "user_class", "user_forms", "get_push", "user_documents", "user_payment_request"}) {
            scripts.put(name, user);
        }
        Backend.Script misc = new Misc();
        for (String name : new String[]{"get_chat", "get_customers", "get_meetings_list", "set_meeting", "get_loyalty", "get_subs", "get_admin_exist",
                "forgot_password", "validate_full_phone_number", "validate_phone_code", "MobileShopTerms", "verify_sale", "storage_upload"}) {
            scripts.put(name, misc);
        }
    }
}
