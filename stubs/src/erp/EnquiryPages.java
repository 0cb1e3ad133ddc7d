// Stand-in for the ERP server's .jsp pages, for the tests and the start (not part of the app): the refer-by names,
// the "enquiry for" list and an employee's manager of the enquiry screen, the enquiry save and the enquiry report, on
// the tables enquiries (one per product line, with its followUps), customers, items and users of stubs/data.json.
package erp;

import static erp.ErpServer.date;
import static erp.ErpServer.day;
import static erp.ErpServer.find;
import static erp.ErpServer.paged;
import static erp.ErpServer.rows;
import static erp.ErpServer.table;
import static erp.ErpServer.user;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

final class EnquiryPages {

    private EnquiryPages() {
    }

    static void register() {
        ErpServer.page("refer_by_customer.jsp", EnquiryPages::referBy);
        ErpServer.page("enquiryfor.jsp", EnquiryPages::enquiryFor);
        ErpServer.page("getmanagerofemployee.jsp", EnquiryPages::manager);
        ErpServer.page("enquirysave.jsp", EnquiryPages::save);
        ErpServer.page("rpttodaysenquiries.jsp", EnquiryPages::report);
    }

    /** centcode -> [{"SledName"} per customer]; [] for an unknown centre. */
    static Object referBy(ErpServer.Req r) throws Exception {
        JSONArray out = new JSONArray();
        if (!find("centres", "centcode", r.p("centcode")).has("centcode")) return out;
        for (JSONObject c : rows("customers", c -> true)) out.put(new JSONObject().put("SledName", c.optString("name")));
        return out;
    }

    /**
     * centcode, userid, custcode (flag ignored) -> [{"Name": the userid, "Active": 1} per user of the centre with the
     * caller's role: the screen preselects the caller's own id]; [] for an unknown user.
     */
    static Object enquiryFor(ErpServer.Req r) throws Exception {
        JSONArray out = new JSONArray();
        JSONObject u = user(r.p("centcode"), r.p("userid"));
        if (u == null) return out;
        for (JSONObject x : rows("users", x -> x.optString("centcode").equals(u.optString("centcode"))
                && x.optString("role").equals(u.optString("role")))) {
            out.put(new JSONObject().put("Name", x.optString("userid")).put("Active", 1));
        }
        return out;
    }

    /** centcode, empname (a userid) -> {"ManagerName": the name of the employee's manager}; {} when there is none. */
    static Object manager(ErpServer.Req r) throws Exception {
        JSONObject e = user(r.p("centcode"), r.p("empname")), out = new JSONObject();
        JSONObject m = e == null ? null : user(r.p("centcode"), e.optString("manager"));
        return m == null ? out : out.put("ManagerName", m.optString("name"));
    }

    /**
     * centcode, userid, sledcode, enqdate, enqstatus, hodmanager, enqfor, enqsource, quotreq, division, enqitemdet
     * (per line "itemid;qty;remarks;nextfdate;expclosedate&lt;br&gt;"), latitude, longitude, location, dsrunsn,
     * refer_by -> stores one enquiry per line under the next number (its first follow-up: the line's remarks and next
     * follow-up date) and answers {"EnqSave": boolean} (false for an unknown user, customer or item, or no line).
     */
    static Object save(ErpServer.Req r) throws Exception {
        JSONObject u = user(r.p("centcode"), r.p("userid"));
        List<String[]> lines = new ArrayList<>();
        for (String line : r.p("enqitemdet").split("<br>")) {
            if (!line.trim().isEmpty()) lines.add((line + ";;;;").split(";", -1));
        }
        boolean ok = u != null && find("customers", "code", r.p("sledcode")).has("code") && !lines.isEmpty();
        for (String[] l : lines) ok &= find("items", "id", l[0].trim()).has("id");
        if (!ok) return new JSONObject().put("EnqSave", false);
        LocalDate on = date(r.p("enqdate"));
        String when = on == null ? day(LocalDate.now()) : day(on), unsn = r.p("dsrunsn").trim();
        for (String[] l : lines) {
            int no = 1000;
            for (JSONObject e : rows("enquiries", e -> true)) no = Math.max(no, number(e.optString("no")));
            LocalDate next = date(l[3]), close = date(l[4]);
            JSONObject first = new JSONObject().put("date", when).put("by", u.optString("userid")).put("progress", "")
                    .put("remarks", l[2]).put("next", next == null ? l[3] : day(next));
            table("enquiries").put(new JSONObject().put("no", "EN" + (no + 1)).put("date", when)
                    .put("salesExec", u.optString("userid")).put("custCode", r.p("sledcode")).put("itemId", l[0].trim())
                    .put("qty", l[1]).put("remarks", l[2]).put("expCloseDate", close == null ? l[4] : day(close))
                    .put("status", r.p("enqstatus").trim()).put("for", r.p("enqfor")).put("source", r.p("enqsource"))
                    .put("hodManager", r.p("hodmanager")).put("division", r.p("division"))
                    .put("quotation", r.p("quotreq")).put("referBy", r.p("refer_by"))
                    .put("dsrUnsn", unsn.equals("null") ? "" : unsn).put("latitude", r.p("latitude"))
                    .put("longitude", r.p("longitude")).put("location", r.p("location"))
                    .put("followUps", new JSONArray().put(first)));
        }
        return new JSONObject().put("EnqSave", true);
    }

    /**
     * centcode, userid, fromdate, todate (d-M-yyyy) or else enqnofrom, enqnoto (numbers, the "EN" optional),
     * enqstatus (blank: any), clickcount (page) -> [row per enquiry of the user in that range, by number: EnqNo,
     * EnqDate, EnqStatus, EnqFor, EnqSource, HodManager, Division, CustName, CustMobile, CustCity, ItName, EnqBy, and
     * of its last follow-up FDate, LeadProgress, ProcessBy, Remarks, NextFDate].
     */
    static Object report(ErpServer.Req r) throws Exception {
        JSONArray out = new JSONArray();
        String centre = r.p("centcode");
        JSONObject u = user(centre, r.p("userid"));
        if (u == null) return out;
        LocalDate from = date(r.p("fromdate")), to = date(r.p("todate"));
        int low = number(r.p("enqnofrom")), high = number(r.p("enqnoto"));
        String status = r.p("enqstatus").trim();
        List<JSONObject> found = rows("enquiries", e -> {
            LocalDate d = date(e.optString("date"));
            int n = number(e.optString("no"));
            boolean inRange = from != null && to != null ? d != null && !d.isBefore(from) && !d.isAfter(to)
                    : low >= 0 && high >= 0 && n >= low && n <= high;
            return e.optString("salesExec").equalsIgnoreCase(u.optString("userid")) && inRange
                    && (status.isEmpty() || status.equalsIgnoreCase(e.optString("status")));
        });
        found.sort(Comparator.comparingInt(e -> number(e.optString("no"))));
        for (JSONObject e : paged(found, r.p("clickcount"))) {
            JSONObject c = find("customers", "code", e.optString("custCode"));
            JSONObject it = find("items", "id", e.optString("itemId"));
            JSONArray f = e.optJSONArray("followUps");
            JSONObject last = f == null || f.length() == 0 ? new JSONObject() : f.getJSONObject(f.length() - 1);
            JSONObject by = user(centre, last.optString("by"));
            String hod = e.optString("hodManager");
            if (hod.isEmpty()) hod = find("users", "userid", u.optString("manager")).optString("name");
            out.put(new JSONObject().put("EnqNo", e.optString("no")).put("EnqDate", e.optString("date"))
                    .put("EnqStatus", e.optString("status")).put("EnqFor", e.optString("for"))
                    .put("EnqSource", e.optString("source")).put("HodManager", hod)
                    .put("Division", e.optString("division", it.optString("division")))
                    .put("CustName", c.optString("name")).put("CustMobile", c.optString("mobile"))
                    .put("CustCity", c.optString("city")).put("ItName", it.optString("name"))
                    .put("EnqBy", u.optString("name")).put("FDate", last.optString("date"))
                    .put("LeadProgress", last.optString("progress"))
                    .put("ProcessBy", by == null ? last.optString("by") : by.optString("name"))
                    .put("Remarks", last.optString("remarks")).put("NextFDate", last.optString("next")));
        }
        return out;
    }

    /** The number of an enquiry number ("EN1001" or "1001"), or -1 when it holds none. */
    private static int number(String no) {
        String digits = no.replaceAll("\\D", "");
        return digits.isEmpty() || digits.length() > 9 ? -1 : Integer.parseInt(digits);
    }
}
