// Stand-in for the ERP server's .jsp pages, for the tests and the start (not part of the app): the version check,
// the login, the passcode change and the three lists that follow a login (pending follow-ups, requisitions awaiting
// approval, an engineer's complaints), computed from the tables centres, users, customers, items, enquiries,
// complaints and requisitions of stubs/data.json.
package erp;

import static erp.ErpServer.date;
import static erp.ErpServer.find;
import static erp.ErpServer.money;
import static erp.ErpServer.paged;
import static erp.ErpServer.rows;
import static erp.ErpServer.user;

import java.time.LocalDate;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONObject;

final class LoginPages {

    private LoginPages() {
    }

    static void register() {
        ErpServer.page("checkversion.jsp", LoginPages::checkVersion);
        ErpServer.page("checklogin.jsp", LoginPages::checkLogin);
        ErpServer.page("changepassword.jsp", LoginPages::changePassword);
        ErpServer.page("rptpendingfollowup.jsp", LoginPages::pendingFollowUps);
        ErpServer.page("enggcomplaint.jsp", LoginPages::complaints);
        ErpServer.page("enggrequisitionshow.jsp", LoginPages::requisitions);
    }

    /** centcode -> {"Vesrion": the app version the centre holds} (sic: the app reads that key); {} for no centre. */
    static Object checkVersion(ErpServer.Req r) throws Exception {
        JSONObject centre = find("centres", "centcode", r.p("centcode")), out = new JSONObject();
        if (centre.has("appVersion")) out.put("Vesrion", centre.getString("appVersion"));
        return out;
    }

    /** centcode, userid, passcode -> {"UserExist": "True"|"False", "UserRole", "UserNotify"}. */
    static Object checkLogin(ErpServer.Req r) throws Exception {
        JSONObject u = user(r.p("centcode"), r.p("userid")), out = new JSONObject();
        boolean ok = u != null && u.optString("passcode").equals(r.p("passcode"));
        out.put("UserExist", ok ? "True" : "False");
        out.put("UserRole", ok ? u.optString("role") : "");
        out.put("UserNotify", ok ? u.optString("notify") : "");
        return out;
    }

    /** centcode, userid, passcode (the new one) -> {"PasswordChanged": boolean, "ShowMsg"}; the next login takes it. */
    static Object changePassword(ErpServer.Req r) throws Exception {
        JSONObject u = user(r.p("centcode"), r.p("userid")), out = new JSONObject();
        boolean ok = u != null && !r.p("passcode").trim().isEmpty();
        if (ok) u.put("passcode", r.p("passcode"));
        out.put("PasswordChanged", ok);
        out.put("ShowMsg", ok ? "Password Changed Successfully" : u == null ? "Invalid User" : "Password found empty");
        return out;
    }

    /**
     * centcode, userid, fromdate, todate (d-M-yyyy), saleexec (optional: another sales executive), clickcount (page)
     * -> [row per open enquiry of the executive whose last follow-up's next date lies in fromdate..todate].
     */
    static Object pendingFollowUps(ErpServer.Req r) throws Exception {
        String exec = r.p("saleexec").isEmpty() || r.p("saleexec").equals("null") ? r.p("userid") : r.p("saleexec");
        JSONArray out = new JSONArray();
        JSONObject u = user(r.p("centcode"), exec);
        if (u == null) return out;
        LocalDate from = date(r.p("fromdate")), to = date(r.p("todate"));
        List<JSONObject> due = rows("enquiries", e -> {
            LocalDate next = date(lastFollowUp(e).optString("next"));
            return e.optString("salesExec").equalsIgnoreCase(u.optString("userid"))
                    && !e.optString("status").equalsIgnoreCase("Closed") && next != null
                    && (from == null || !next.isBefore(from)) && (to == null || !next.isAfter(to));
        });
        for (JSONObject e : paged(due, r.p("clickcount"))) {
            JSONObject c = find("customers", "code", e.optString("custCode"));
            JSONObject it = find("items", "id", e.optString("itemId"));
            JSONObject f = lastFollowUp(e), row = new JSONObject();
            row.put("EnqNo", e.optString("no"));
            row.put("EnqDate", e.optString("date"));
            row.put("EnqStatus", e.optString("status"));
            row.put("EnqFor", e.optString("for"));
            row.put("EnqSource", e.optString("source"));
            row.put("HodManager", name(r.p("centcode"), u.optString("manager")));
            row.put("CustName", c.optString("name"));
            row.put("CustCode", e.optString("custCode"));
            row.put("CustMobile", c.optString("mobile"));
            row.put("CustCity", c.optString("city"));
            row.put("ItName", it.optString("name"));
            row.put("Itid", e.optString("itemId"));
            row.put("EnqBy", u.optString("name"));
            row.put("FDate", f.optString("date"));
            row.put("LeadProgress", f.optString("progress"));
            row.put("ProcessBy", name(r.p("centcode"), f.optString("by")));
            row.put("Remarks", f.optString("remarks"));
            row.put("NextFDate", f.optString("next"));
            row.put("Division", it.optString("division"));
            out.put(row);
        }
        return out;
    }

    /** centcode, userid (the engineer), clickcount (page) -> [row per open complaint of the engineer]. */
    static Object complaints(ErpServer.Req r) throws Exception {
        JSONArray out = new JSONArray();
        JSONObject u = user(r.p("centcode"), r.p("userid"));
        if (u == null) return out;
        List<JSONObject> open = rows("complaints", k -> k.optString("engineer").equalsIgnoreCase(u.optString("userid"))
                && !k.optString("status").equalsIgnoreCase("Closed"));
        for (JSONObject k : paged(open, r.p("clickcount"))) {
            JSONObject c = find("customers", "code", k.optString("custCode"));
            JSONObject it = find("items", "id", k.optString("itemId")), row = new JSONObject();
            double rate = it.optDouble("rate", 0);
            row.put("CompDate", k.optString("date"));
            row.put("Compunsn", k.optString("serialNo"));
            row.put("CompNo", k.optString("no"));
            row.put("CustName", c.optString("name"));
            row.put("City", c.optString("city"));
            row.put("State", c.optString("state"));
            row.put("ContactPerson", c.optString("contactPerson"));
            row.put("ContactPersonMobile", c.optString("contactMobile"));
            row.put("Mobile", c.optString("mobile"));
            row.put("Mobile2", c.optString("mobile2"));
            row.put("OffPh1", c.optString("phone1"));
            row.put("OffPh2", c.optString("phone2"));
            row.put("ItemName", it.optString("name"));
            row.put("SHead", k.optString("serviceHead"));
            row.put("Complaint", k.optString("complaint"));
            row.put("CompType", k.optString("type"));
            row.put("CustCode", k.optString("custCode"));
            row.put("Itid", k.optString("itemId"));
            row.put("ExcRate", money(rate));
            row.put("InclRate", money(rate * (1 + it.optDouble("taxPer", 0) / 100)));
            row.put("CompAmount", money(k.optDouble("amount", 0)));
            out.put(row);
        }
        return out;
    }

    /**
     * centcode, userid (the manager), clickcount (page; 0 and 1 are the first) -> [row per requisition awaiting
     * approval ("approved": "Pending") from the engineers whose manager the user is, with PartCount and its parts
     * numbered from 1].
     */
    static Object requisitions(ErpServer.Req r) throws Exception {
        JSONArray out = new JSONArray();
        String centre = r.p("centcode");
        JSONObject u = user(centre, r.p("userid"));
        if (u == null) return out;
        Set<String> team = new HashSet<>();
        for (JSONObject e : rows("users", x -> x.optString("centcode").equals(centre)
                && x.optString("manager").equalsIgnoreCase(u.optString("userid")))) {
            team.add(e.optString("userid").toLowerCase());
        }
        List<JSONObject> waiting = rows("requisitions", q -> q.optString("approved").equalsIgnoreCase("Pending")
                && team.contains(q.optString("engineer").toLowerCase()));
        for (JSONObject q : paged(waiting, r.p("clickcount"))) {
            JSONObject k = find("complaints", "no", q.optString("compNo"));
            JSONObject c = find("customers", "code", k.optString("custCode"));
            JSONObject row = new JSONObject();
            JSONArray narration = q.optJSONArray("narration"), parts = q.optJSONArray("parts");
            row.put("ReqNo", q.optString("no"));
            row.put("ReqDate", q.optString("date"));
            row.put("CompNo", q.optString("compNo"));
            row.put("CustCode", k.optString("custCode"));
            row.put("CustName", c.optString("name"));
            row.put("ShipTo1", c.optString("address"));
            row.put("ShipTo2", c.optString("city") + ", " + c.optString("state"));
            row.put("MainItemID", k.optString("itemId"));
            row.put("MainItem", find("items", "id", k.optString("itemId")).optString("name"));
            row.put("SNo", k.optString("serialNo"));
            row.put("WAC", k.optString("serviceHead"));
            row.put("Engineer", name(centre, q.optString("engineer")));
            row.put("Payment", q.optString("payment"));
            row.put("Responsible", q.optString("responsible"));
            row.put("Remarks", q.optString("remarks"));
            row.put("SpecialRemarks", q.optString("specialRemarks"));
            for (int i = 1; i <= 5; i++) row.put("Narration" + i, narration == null ? "" : narration.optString(i - 1));
            row.put("ASIApproved", q.optString("approved"));
            row.put("ASIApprovedBY", name(centre, q.optString("approvedBy")));
            row.put("ASIApprovedDate", q.optString("approvedDate"));
            row.put("ASIApprovedTime", q.optString("approvedTime"));
            int n = parts == null ? 0 : parts.length();
            row.put("PartCount", n);
            for (int i = 1; i <= n; i++) {
                JSONObject p = parts.getJSONObject(i - 1), it = find("items", "id", p.optString("itemId"));
                double qty = p.optDouble("qty", 0), basic = qty * it.optDouble("rate", 0);
                double dis = basic * p.optDouble("disPer", 0) / 100, tax = (basic - dis) * it.optDouble("taxPer", 0) / 100;
                row.put("PartID" + i, p.optString("itemId"));
                row.put("PartName" + i, it.optString("name"));
                row.put("ReqQty" + i, p.optString("qty"));
                row.put("Rate" + i, money(it.optDouble("rate", 0)));
                row.put("BasicAmt" + i, money(basic));
                row.put("Disper" + i, money(p.optDouble("disPer", 0)));
                row.put("Disamt" + i, money(dis));
                row.put("TaxableAmt" + i, money(basic - dis));
                row.put("Taxper" + i, money(it.optDouble("taxPer", 0)));
                row.put("Taxamt" + i, money(tax));
                row.put("Amount" + i, money(basic - dis + tax));
            }
            out.put(row);
        }
        return out;
    }

    private static JSONObject lastFollowUp(JSONObject enquiry) {
        JSONArray f = enquiry.optJSONArray("followUps");
        JSONObject last = f == null ? null : f.optJSONObject(f.length() - 1);
        return last == null ? new JSONObject() : last;
    }

    /** The name of a user of the centre, or the id itself when there is no such user. */
    private static String name(String centcode, String userid) throws Exception {
        JSONObject u = user(centcode, userid);
        return u == null ? userid : u.optString("name");
    }
}
