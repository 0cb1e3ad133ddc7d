// Stand-in for the ERP server's .jsp pages, for the tests and the start (not part of the app): the customer search
// (shared by Customer_Module, CheckIn, Enquiry, Follow_up_detail, Payment and the search screens) and the customer
// save, on the table customers of stubs/data.json.
package erp;

import static erp.ErpServer.find;
import static erp.ErpServer.paged;
import static erp.ErpServer.rows;
import static erp.ErpServer.table;

import java.util.List;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONObject;

final class CustomerPages {

    // customers' keys in data.json <- customersave.jsp's params
    private static final String[][] SAVED = {{"name", "customername"}, {"clinicName", "clinicname"},
            {"ledger", "mainledger"}, {"dealer", "dealercode"}, {"mobile", "mobile1"}, {"mobile2", "mobile2"},
            {"phone1", "phone1"}, {"phone2", "phone2"}, {"email", "email"}, {"address", "address1"},
            {"address2", "address2"}, {"address3", "address3"}, {"city", "city"}, {"branch", "branch"},
            {"state", "state"}, {"area", "area"}, {"pin", "pin"}, {"fax", "fax"}, {"tinNo", "tinno"},
            {"website", "website"}, {"panNo", "panno"}, {"contactPerson", "contact_per"},
            {"contactMobile", "contact_per_mobile"}, {"latitude", "latitude"}, {"longitude", "longitude"},
            {"location", "location"}, {"photo", "imagestring"}};

    private CustomerPages() {
    }

    static void register() {
        ErpServer.page("searchcustomer.jsp", CustomerPages::search);
        ErpServer.page("customersave.jsp", CustomerPages::save);
    }

    /**
     * centcode, userid, searchtxt, clickcount (page; flag is ignored) -> [row per customer whose code, name, clinic
     * name, mobile or city holds the text (any case): SledCode, SledName, ClinicName, Mobile1, Mobile2, Phone1, Phone2,
     * City, State, Branch, Area, AddLine1..3, Email, Tinno, Pin, Panno, Website, Fax, AcctCode, contact_per,
     * contact_per_mobile].
     */
    static Object search(ErpServer.Req r) throws Exception {
        String text = r.p("searchtxt").trim().toLowerCase(Locale.ROOT);
        List<JSONObject> found = rows("customers", c -> (c.optString("code") + "\n" + c.optString("name") + "\n"
                + c.optString("clinicName") + "\n" + c.optString("mobile") + "\n" + c.optString("city"))
                .toLowerCase(Locale.ROOT).contains(text));
        JSONArray out = new JSONArray();
        for (JSONObject c : paged(found, r.p("clickcount"))) {
            JSONObject row = new JSONObject();
            row.put("SledCode", c.optString("code"));
            row.put("SledName", c.optString("name"));
            row.put("ClinicName", c.optString("clinicName", c.optString("name")));
            row.put("Mobile1", c.optString("mobile"));
            row.put("Mobile2", c.optString("mobile2"));
            row.put("Phone1", c.optString("phone1"));
            row.put("Phone2", c.optString("phone2"));
            row.put("City", c.optString("city"));
            row.put("State", c.optString("state"));
            row.put("Branch", c.optString("branch"));
            row.put("Area", c.optString("area"));
            row.put("AddLine1", c.optString("address"));
            row.put("AddLine2", c.optString("address2"));
            row.put("AddLine3", c.optString("address3"));
            row.put("Email", c.optString("email"));
            row.put("Tinno", c.optString("tinNo"));
            row.put("Pin", c.optString("pin"));
            row.put("Panno", c.optString("panNo"));
            row.put("Website", c.optString("website"));
            row.put("Fax", c.optString("fax"));
            row.put("AcctCode", c.optString("ledger"));
            row.put("contact_per", c.optString("contactPerson"));
            row.put("contact_per_mobile", c.optString("contactMobile"));
            out.put(row);
        }
        return out;
    }

    /**
     * centcode, userid, customercode (empty for a new customer), customername, clinicname, mainledger, dealercode,
     * mobile1, mobile2, phone1, phone2, email, address1..3, city, branch, state, area, pin, fax, tinno, website, panno,
     * contact_per, contact_per_mobile, latitude, longitude, location, imagestring (the photo, Base64) -> stores the
     * customer (a new one under the next code CUnn) and answers {"ShowMsg","SledCode","CustomerSave":true}, written in
     * that key order: the app splits the text on ':' and ',' to read it.
     */
    static Object save(ErpServer.Req r) throws Exception {
        JSONObject c = r.p("customercode").isEmpty() ? new JSONObject() : find("customers", "code", r.p("customercode"));
        boolean added = !c.has("code");
        if (added) {
            c.put("code", String.format(Locale.ROOT, "CU%02d", table("customers").length() + 1));
            c.put("createdBy", r.p("userid"));
            table("customers").put(c);
        }
        for (String[] k : SAVED) c.put(k[0], r.p(k[1]));
        return "{\"ShowMsg\":\"Customer " + (added ? "Saved" : "Updated") + " Successfully\",\"SledCode\":\""
                + c.getString("code") + "\",\"CustomerSave\":true}";
    }
}
