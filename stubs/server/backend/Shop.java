// The backend stand-in's shop answers for the App Manager: products, categories, attributes and orders.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.util.List;

final class Shop {

    static final String[] STATUS = {"", "New", "In process", "Shipped", "Done", "Cancelled"};

    private Shop() {
    }

    static String urlDecode(String text) {
        try {
            // Unlike URLDecoder.decode on its own, which turns "+" into a space, each "+" is first
            // escaped as %2B, so it comes back as a plus. Text without any "%" is returned as it
            // is. A malformed escape, on which URLDecoder throws IllegalArgumentException, gives
            // back the input unchanged.
            return text.contains("%") ? URLDecoder.decode(text.replace("+", "%2B"), "UTF-8") : text;
        } catch (Exception e) {
            return text;
        }
    }

    /** A product as the apps read it, with its categories (and whether it is in the given category). */
    static JsonObject product(Store st, JsonObject product, String inCategory) {
        JsonObject out = st.out("products", product);
        JsonArray categories = new JsonArray();
        for (JsonObject cat : st.rows("product_categories", row -> J.inList(product, "category_ids", J.s(row, "id")))) {
            categories.add(J.obj("id", J.i(cat, "id"), "name", J.s(cat, "name"), "active", J.s(cat, "active")));
        }
        out.remove("category_ids");
        out.add("categories", categories);
        out.addProperty("categories_count", String.valueOf(categories.size()));
        if (inCategory != null) out.addProperty("connected_to_cat", J.inList(product, "category_ids", inCategory) ? "1" : "0");
        return out;
    }

    static JsonArray products(Store st, String bizId, String inCategory) {
        JsonArray result = new JsonArray();
        for (JsonObject product : st.rows("products", "biz_id", bizId)) result.add(product(st, product, inCategory));
        return result;
    }

    /** The shop's answer to an admin action, or null when the action is not a shop one. */
    static String answer(Backend.Request r, Store st) {
        String bizId = r.get("bizid");
        switch (r.action) {
            case "getProductsList": {
                if (r.params.containsKey("categoryid")) return products(st, bizId, r.get("categoryid")).toString();
                String filter = r.get("filter").toLowerCase(), category = r.get("category");
                List<JsonObject> found = st.rows("products", row -> J.s(row, "biz_id").equals(bizId)
                        && (filter.isEmpty() || J.s(row, "name").toLowerCase().contains(filter))
                        && (category.isEmpty() || category.equals("0") || J.inList(row, "category_ids", category)));
                JsonArray result = new JsonArray();
                for (int i = Math.max(0, r.getInt("existingItems")); i < found.size() && result.size() < 20; i++) result.add(product(st, found.get(i), null));
                return result.toString();
            }
            case "getOrdersList": {
                List<JsonObject> found = st.rows("orders", row -> J.s(row, "biz_id").equals(bizId) && J.s(row, "kind").equals("order"));
                JsonArray result = new JsonArray();
                for (int i = Math.max(0, r.getInt("existingItems")); i < found.size() && result.size() < 20; i++) result.add(Data.orderOut(st, found.get(i)));
                if (result.size() == 0) result.add(J.obj("recordID", "0"));
                return result.toString();
            }
            case "setOrderStatus":
            case "setOrderPaymentStatus": {
                JsonObject order = AppAdmin.owned(st, "orders", "recordID", r.get("orderId"), bizId);
                if (order == null) return J.flag("result", "0", "something_went_wrong");
                if (r.action.equals("setOrderStatus")) {
                    int status = r.getInt("status");
                    order.addProperty("status_id", String.valueOf(status));
                    order.addProperty("status_name", status > 0 && status < STATUS.length ? STATUS[status] : r.get("status"));
                    order.addProperty("status_date", J.now());
                } else {
                    order.addProperty("tr_paymentMethodStatus", r.get("status"));
                }
                return J.obj("result", "1").toString();
            }
            case "hideProduct":
            case "setProductFeatured":
            case "deleteProduct": {
                JsonObject product = AppAdmin.owned(st, "products", "id", r.get("productid"), bizId);
                if (product == null) return J.flag("result", "0", "something_went_wrong");
                if (r.action.equals("hideProduct")) product.addProperty("is_visible", r.get("tostate").equals("0") ? "0" : "1");
                if (r.action.equals("setProductFeatured")) product.addProperty("is_featured", J.s(product, "is_featured").equals("1") ? "0" : "1");
                if (r.action.equals("deleteProduct")) st.remove("products", product);
                return J.obj("result", "1").toString();
            }
            case "saveProductCategory": {
                JsonObject product = AppAdmin.owned(st, "products", "id", r.get("productid"), bizId);
                if (product == null) return J.flag("code", "0", "something_went_wrong");
                for (JsonElement el : J.parseArray(r.get("data"))) {
                    JsonObject item = el.getAsJsonObject();
                    J.setInList(product, "category_ids", J.s(item, "category_id"), item.get("checked").getAsBoolean());
                }
                return J.obj("code", "1").toString();
            }
            case "saveCategoryProduct": {
                JsonObject category = AppAdmin.owned(st, "product_categories", "id", r.get("categoryid"), bizId);
                if (category == null) return J.flag("code", "0", "something_went_wrong");
                for (JsonElement el : J.parseArray(r.get("data"))) {
                    JsonObject item = el.getAsJsonObject();
                    JsonObject product = AppAdmin.owned(st, "products", "id", J.s(item, "id"), bizId);
                    if (product != null) J.setInList(product, "category_ids", J.s(category, "id"), item.get("checked").getAsBoolean());
                }
                return J.obj("code", "1").toString();
            }
            case "getCategoriesList": {
                JsonArray result = new JsonArray();
                for (JsonObject cat : st.rows("product_categories", "biz_id", bizId)) {
                    result.add(J.obj("id", J.i(cat, "id"), "name", J.s(cat, "name"), "active", J.s(cat, "active"),
                            "connected_products", st.rows("products", row -> J.inList(row, "category_ids", J.s(cat, "id"))).size()));
                }
                return result.toString();
            }
            case "categoryStatus":
            case "deleteCategory": {
                JsonObject category = AppAdmin.owned(st, "product_categories", "id", r.get("categoryid"), bizId);
                if (category == null) return J.flag("code", "0", "something_went_wrong");
                if (r.action.equals("categoryStatus")) {
                    category.addProperty("active", r.get("active").equals("on") || r.get("active").equals("1") ? "1" : "0");
                } else {
                    st.remove("product_categories", category);
                    for (JsonObject product : st.rows("products", "biz_id", bizId)) J.setInList(product, "category_ids", J.s(category, "id"), false);
                }
                return J.obj("code", "1").toString();
            }
            case "saveAttributes": {
                JsonObject product = AppAdmin.owned(st, "products", "id", r.get("product_id"), bizId);
                if (product == null) return J.flag("code", "0", "something_went_wrong");
                synchronized (st) {
                    if (!product.has("attributes")) product.add("attributes", new JsonArray());
                    JsonArray attributes = product.getAsJsonArray("attributes");
                    JsonObject attribute = null;
                    int maxId = 0;
                    for (JsonObject[] all : allAttributes(st)) {
                        maxId = Math.max(maxId, J.i(all[1], "id"));
                        if (all[0] == product && J.s(all[1], "id").equals(r.get("attribute_id"))) attribute = all[1];
                    }
                    boolean created = attribute == null;
                    if (created) {
                        attribute = J.obj("id", maxId + 1, "values", new JsonArray());
                        attributes.add(attribute);
                    }
                    attribute.addProperty("name", r.get("attribute_name"));
                    attribute.addProperty("type", r.get("attribute_type"));
                    JsonArray values = new JsonArray();
                    int valueId = 0;
                    for (JsonObject[] all : allAttributes(st)) {
                        for (JsonElement v : all[1].getAsJsonArray("values")) valueId = Math.max(valueId, J.i(v.getAsJsonObject(), "id"));
                    }
                    for (JsonElement el : J.parseArray(r.get("data"))) {
                        JsonObject property = el.getAsJsonObject();
                        int id = J.i(property, "property_id") > 0 ? J.i(property, "property_id") : ++valueId;
                        values.add(J.obj("id", id, "name", J.s(property, "property_name"), "data", J.s(property, "property_color")));
                    }
                    attribute.add("values", values);
                    product.addProperty("variants", String.valueOf(attributes.size()));
                    JsonObject result = J.obj("code", "1", "name", J.s(attribute, "name"), "type", J.s(attribute, "type"), "values", values);
                    if (created) result.addProperty("id", J.i(attribute, "id"));
                    return result.toString();
                }
            }
            case "deleteAttribute": {
                for (JsonObject[] all : allAttributes(st)) {
                    if (J.s(all[0], "biz_id").equals(bizId) && J.s(all[1], "id").equals(r.get("attributeid"))) all[0].getAsJsonArray("attributes").remove(all[1]);
                }
                return J.obj("code", "1").toString();
            }
            default:
                return null;
        }
    }

    /** Every (product, attribute) pair held. */
    private static List<JsonObject[]> allAttributes(Store st) {
        List<JsonObject[]> result = new java.util.ArrayList<>();
        for (JsonObject product : st.rows("products", row -> row.has("attributes") && row.get("attributes").isJsonArray())) {
            for (JsonElement attribute : product.getAsJsonArray("attributes")) result.add(new JsonObject[]{product, attribute.getAsJsonObject()});
        }
        return result;
    }
}
