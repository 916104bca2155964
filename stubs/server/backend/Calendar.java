// The backend stand-in's calendar answers for the App Manager: employees, services, classes and class dates.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class Calendar {

    private Calendar() {
    }

    static JsonObject employee(Store st, JsonObject employee) {
        JsonObject out = st.out("employees", employee);
        JsonArray services = new JsonArray();
        for (JsonObject service : st.rows("services", "biz_id", J.s(employee, "biz_id"))) {
            JsonObject s = st.out("services", service);
            s.remove("employee_ids");
            s.addProperty("active", J.inList(service, "employee_ids", J.s(employee, "be_id")) ? "1" : "0");
            services.add(s);
        }
        out.add("services", services);
        if (!out.has("work_hours")) out.add("work_hours", new JsonArray());
        return out;
    }

    static JsonObject service(Store st, JsonObject service) {
        JsonObject out = st.out("services", service);
        JsonArray employees = new JsonArray();
        for (JsonObject employee : st.rows("employees", "biz_id", J.s(service, "biz_id"))) {
            JsonObject e = st.out("employees", employee);
            e.remove("work_hours");
            e.addProperty("connected_to_service", J.inList(service, "employee_ids", J.s(employee, "be_id")) ? "1" : "0");
            employees.add(e);
        }
        out.remove("employee_ids");
        out.add("employee", employees);
        return out;
    }

    static JsonArray services(Store st, String bizId) {
        JsonArray result = new JsonArray();
        for (JsonObject service : st.rows("services", "biz_id", bizId)) result.add(service(st, service));
        return result;
    }

    static JsonArray employees(Store st, String bizId) {
        JsonArray result = new JsonArray();
        for (JsonObject employee : st.rows("employees", "biz_id", bizId)) result.add(employee(st, employee));
        return result;
    }

    static String answer(Backend.Request r, Store st) {
        String bizId = r.get("bizid");
        switch (r.action) {
            case "getEmployeesList":
                return employees(st, bizId).toString();
            case "getServicesList":
                return services(st, bizId).toString();
            case "deleteService":
            case "serviceStatus": {
                JsonObject service = AppAdmin.owned(st, "services", "bmt_id", r.get("serviceid"), bizId);
                if (service == null) return J.flag("code", "0", "something_went_wrong");
                if (r.action.equals("deleteService")) st.remove("services", service);
                else service.addProperty("bmt_active", r.get("bmt_active").equals("on") || r.get("bmt_active").equals("1") ? "1" : "0");
                return J.obj("code", "1").toString();
            }
            case "employeeStatus": {
                JsonObject employee = AppAdmin.owned(st, "employees", "be_id", r.get("employeeid"), bizId);
                if (employee == null) return J.flag("code", "0", "something_went_wrong");
                employee.addProperty("be_active", r.get("be_active").equals("1") ? "1" : "0");
                return J.obj("code", "1").toString();
            }
            case "saveEmployeeService": {
                JsonObject employee = AppAdmin.owned(st, "employees", "be_id", r.get("employeeid"), bizId);
                if (employee == null) return J.flag("code", "0", "something_went_wrong");
                for (JsonElement el : J.parseArray(r.get("data"))) {
                    JsonObject item = el.getAsJsonObject();
                    JsonObject service = AppAdmin.owned(st, "services", "bmt_id", J.s(item, "bmt_id"), bizId);
                    if (service != null) J.setInList(service, "employee_ids", J.s(employee, "be_id"), item.get("checked").getAsBoolean());
                }
                return J.obj("code", "1").toString();
            }
            case "saveServiceEmployee": {
                JsonObject service = AppAdmin.owned(st, "services", "bmt_id", r.get("serviceid"), bizId);
                if (service == null) return J.flag("code", "0", "something_went_wrong");
                for (JsonElement el : J.parseArray(r.get("data"))) {
                    JsonObject item = el.getAsJsonObject();
                    if (AppAdmin.owned(st, "employees", "be_id", J.s(item, "bm_id"), bizId) != null) {
                        J.setInList(service, "employee_ids", J.s(item, "bm_id"), item.get("checked").getAsBoolean());
                    }
                }
                return J.obj("code", "1").toString();
            }
            case "getClassesList": {
                JsonArray classes = new JsonArray();
                for (JsonObject cls : st.rows("classes", "biz_id", bizId)) classes.add(Data.classOut(st, cls));
                return J.obj("employee", employees(st, bizId), "services", services(st, bizId), "data", classes).toString();
            }
            case "addClassDate": {
                JsonObject cls = AppAdmin.owned(st, "classes", "recordID", r.get("class_id"), bizId);
                java.util.Date day = J.parseDate(r.get("date") + " " + r.get("time"));
                if (cls == null || day == null) return J.flag("code", "0", "start_date_error");
                int minutes = r.getInt("durtion") > 0 ? r.getInt("durtion") : J.i(cls, "class_duration");
                synchronized (st) {
                    JsonObject date = st.row("class_dates", "ccd_id", r.get("id"));
                    if (date == null || !J.s(date, "class_id").equals(J.s(cls, "recordID"))) {
                        date = st.insert("class_dates", J.obj("ccd_id", String.valueOf(st.nextId("class_dates", "ccd_id")), "class_id", J.s(cls, "recordID")));
                    }
                    Data.setTimes(date, day.getTime() / 1000, minutes);
                    return J.obj("code", "1", "data", J.s(date, "ccd_id"), "start_timestamp", J.s(date, "start_timestamp"), "end_timestamp", J.s(date, "end_timestamp"),
                            "start_date", J.s(date, "start_date")).toString();
                }
            }
            case "deleteClass":
            case "hideClass": {
                JsonObject cls = AppAdmin.owned(st, "classes", "recordID", r.get("classid"), bizId);
                if (cls == null) return J.flag("result", "0", "something_went_wrong");
                if (r.action.equals("hideClass")) {
                    cls.addProperty("class_visible", r.get("tostate").equals("0") ? "0" : "1");
                    return J.obj("result", "1").toString();
                }
                for (JsonObject date : st.rows("class_dates", "class_id", J.s(cls, "recordID"))) {
                    if (!st.rows("class_bookings", "ccd_id", J.s(date, "ccd_id")).isEmpty() && J.i(date, "start_timestamp") > J.unixNow()) {
                        return J.flag("result", "0", "cant_delete_class");
                    }
                }
                st.remove("classes", cls);
                st.delete("class_dates", "class_id", J.s(cls, "recordID"));
                return J.obj("result", "1").toString();
            }
            case "deleteDate": {
                JsonObject date = st.row("class_dates", "ccd_id", r.get("dateid"));
                JsonObject cls = date == null ? null : AppAdmin.owned(st, "classes", "recordID", J.s(date, "class_id"), bizId);
                if (cls == null) return J.flag("result", "0", "something_went_wrong");
                if (!st.rows("class_bookings", "ccd_id", J.s(date, "ccd_id")).isEmpty() && J.i(date, "start_timestamp") > J.unixNow()) {
                    return J.flag("result", "0", "cant_delete_date");
                }
                st.remove("class_dates", date);
                return J.obj("result", "1").toString();
            }
            default:
                return null;
        }
    }
}
