// Stand-in for the ERP server's .jsp pages, for the tests and the start (not part of the app): a customer's open
// enquiries for a follow-up, the follow-up save and the follow-up report, on the tables enquiries (each with its
// followUps, oldest first), customers, items and users of stubs/data.json.
package erp;

import static erp.ErpServer.date;
import static erp.ErpServer.day;
import static erp.ErpServer.find;
import static erp.ErpServer.paged;
import static erp.ErpServer.rows;
import static erp.ErpServer.user;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

final class FollowUpPages {

    private FollowUpPages() {
    }

    static void register() {
        ErpServer.page("custenqdet.jsp", FollowUpPages::customerEnquiries);
        ErpServer.page("followupsave.jsp", FollowUpPages::save);
        ErpServer.page("rpttodaysfollowup.jsp", FollowUpPages::report);
    }

    /**
     * centcode, userid, custcode -> [row per open enquiry of the user for the customer: EnqNo, EnqDate, ItCode, ItName,
     * Qty, Remarks, NextFDate (of the last follow-up), EnqStatus, EnqFor, EnqSource, ItId, Division, Expclosedate].
     */
    static Object customerEnquiries(ErpServer.Req r) throws Exception {
        JSONArray out = new JSONArray();
        JSONObject u = user(r.p("centcode"), r.p("userid"));
        if (u == null) return out;
        for (JSONObject e : rows("enquiries", e -> e.optString("salesExec").equalsIgnoreCase(u.optString("userid"))
                && e.optString("custCode").equals(r.p("custcode")) && !e.optString("status").equalsIgnoreCase("Closed"))) {
            JSONObject it = find("items", "id", e.optString("itemId"));
            JSONArray f = e.optJSONArray("followUps");
            JSONObject last = f == null || f.length() == 0 ? new JSONObject() : f.getJSONObject(f.length() - 1);
            out.put(new JSONObject().put("EnqNo", e.optString("no")).put("EnqDate", e.optString("date"))
                    .put("ItCode", e.optString("itemId")).put("ItName", it.optString("name"))
                    .put("Qty", e.optString("qty", "1")).put("Remarks", e.optString("remarks"))
                    .put("NextFDate", last.optString("next")).put("EnqStatus", e.optString("status"))
                    .put("EnqFor", e.optString("for")).put("EnqSource", e.optString("source"))
                    .put("ItId", e.optString("itemId")).put("Division", e.optString("division", it.optString("division")))
                    .put("Expclosedate", e.optString("expCloseDate")));
        }
        return out;
    }

    /**
     * centcode, userid, custcode, enqno, folldate, leadprogress, remarks, nextfdate, division, itid, latitude,
     * longitude, location, expectedclosedate -> adds the follow-up to the customer's enquiry (and a given expected
     * closing date to the enquiry) and answers {"FollSave": boolean, "ShowMsg"}.
     */
    static Object save(ErpServer.Req r) throws Exception {
        JSONObject u = user(r.p("centcode"), r.p("userid")), out = new JSONObject();
        JSONObject e = find("enquiries", "no", r.p("enqno"));
        boolean ok = u != null && e.optString("custCode").equals(r.p("custcode")) && date(r.p("nextfdate")) != null;
        if (ok) {
            LocalDate on = date(r.p("folldate"));
            if (!e.has("followUps")) e.put("followUps", new JSONArray());
            e.getJSONArray("followUps").put(new JSONObject().put("date", day(on == null ? LocalDate.now() : on))
                    .put("by", u.optString("userid")).put("progress", r.p("leadprogress")).put("remarks", r.p("remarks"))
                    .put("next", day(date(r.p("nextfdate")))).put("division", r.p("division")).put("itemId", r.p("itid"))
                    .put("latitude", r.p("latitude")).put("longitude", r.p("longitude")).put("location", r.p("location")));
            if (date(r.p("expectedclosedate")) != null) e.put("expCloseDate", day(date(r.p("expectedclosedate"))));
        }
        out.put("FollSave", ok);
        out.put("ShowMsg", ok ? "Follow Up Saved Successfully" : u == null ? "Invalid User" : !e.has("no")
                ? "Enquiry Not Found" : "Please Enter a Valid Next Follow Up Date");
        return out;
    }

    /**
     * centcode, userid, fromdate, todate (d-M-yyyy), repcriteria ("fdate": the follow-up's date, "nextfdate": its next
     * date), clickcount (page) -> [row per follow-up made by the user or on the user's enquiries whose date lies in
     * fromdate..todate, by enquiry and then as made: EnqNo, EnqDate, EnqStatus, EnqFor, EnqSource, HodManager, CustName,
     * CustMobile, CustCity, ItName, EnqBy, FDate, LeadProgress, ProcessBy, Remarks, NextFDate, Division].
     */
    static Object report(ErpServer.Req r) throws Exception {
        JSONArray out = new JSONArray();
        String centre = r.p("centcode");
        JSONObject u = user(centre, r.p("userid"));
        if (u == null) return out;
        String id = u.optString("userid"), key = r.p("repcriteria").equals("nextfdate") ? "next" : "date";
        LocalDate from = date(r.p("fromdate")), to = date(r.p("todate"));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject e : rows("enquiries", e -> true)) {
            JSONArray f = e.optJSONArray("followUps");
            for (int i = 0; f != null && i < f.length(); i++) {
                JSONObject x = f.getJSONObject(i);
                LocalDate d = date(x.optString(key));
                if ((e.optString("salesExec").equalsIgnoreCase(id) || x.optString("by").equalsIgnoreCase(id)) && d != null
                        && (from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to))) {
                    found.add(new JSONObject().put("e", e).put("f", x));
                }
            }
        }
        for (JSONObject ef : paged(found, r.p("clickcount"))) {
            JSONObject e = ef.getJSONObject("e"), f = ef.getJSONObject("f");
            JSONObject c = find("customers", "code", e.optString("custCode"));
            JSONObject it = find("items", "id", e.optString("itemId"));
            JSONObject exec = user(centre, e.optString("salesExec"));
            out.put(new JSONObject().put("EnqNo", e.optString("no")).put("EnqDate", e.optString("date"))
                    .put("EnqStatus", e.optString("status")).put("EnqFor", e.optString("for"))
                    .put("EnqSource", e.optString("source"))
                    .put("HodManager", e.optString("hodManager", name(centre, exec == null ? "" : exec.optString("manager"))))
                    .put("CustName", c.optString("name")).put("CustMobile", c.optString("mobile"))
                    .put("CustCity", c.optString("city")).put("ItName", it.optString("name"))
                    .put("EnqBy", name(centre, e.optString("salesExec"))).put("FDate", f.optString("date"))
                    .put("LeadProgress", f.optString("progress")).put("ProcessBy", name(centre, f.optString("by")))
                    .put("Remarks", f.optString("remarks")).put("NextFDate", f.optString("next"))
                    .put("Division", e.optString("division", it.optString("division"))));
        }
        return out;
    }

    /** The name of a user of the centre, or the id itself when there is no such user. */
    private static String name(String centcode, String userid) throws Exception {
        JSONObject u = user(centcode, userid);
        return u == null ? userid : u.optString("name");
    }
}
