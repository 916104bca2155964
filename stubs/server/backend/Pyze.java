// The backend stand-in's analytics endpoint (/pyze/...): keeps every record the app's analytics SDK sends, and its tags and in-app messages.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class Pyze implements Backend.Script {

    @Override
    public String answer(Backend.Request r, Store st) {
        JsonElement body = J.parse(r.body);
        JsonObject sent = body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        String instance = J.s(sent, "paid");
        switch (r.action) {
            case "classes":
                // Records of an app key the analytics server does not know are refused (a 500 answer).
                if (st.rows("pyze_apps", row -> J.s(row, "pak").equals(J.s(sent, "appKey"))).isEmpty())
                    throw new IllegalArgumentException("unknown app key " + J.s(sent, "appKey"));
                st.insert("pyze_records", J.obj("class", r.headers.getOrDefault("t", ""), "version", r.headers.getOrDefault("v", ""), "received", J.now(), "data", sent));
                return J.obj("result", "OK").toString();
            case "tags": {
                JsonArray tags = new JsonArray();
                for (JsonObject tag : st.rows("pyze_tags", row -> J.s(row, "paid").equals(instance) || J.s(row, "pak").equals(J.s(sent, "pak")))) tags.add(J.s(tag, "tag"));
                return J.obj("tags", J.obj("tags", tags).toString()).toString();
            }
            case "inapp/unread": {
                JsonArray messages = new JsonArray();
                for (JsonObject message : st.rows("pyze_messages", row -> J.s(row, "pak").equals(J.s(sent, "pak")) && !J.inList(row, "read_by", instance))) {
                    JsonObject out = message.deepCopy();
                    out.remove("read_by");
                    messages.add(out);
                    J.setInList(message, "read_by", instance, true);
                }
                return J.obj("result", "OK", "payloadlist", messages).toString();
            }
            default:
                return Misc.unknown(r);
        }
    }
}
