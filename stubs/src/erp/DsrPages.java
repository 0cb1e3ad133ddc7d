// Stand-in for the ERP server's .jsp pages, for the tests and the start (not part of the app): the check-in at a
// customer and the day's check-ins, the equipment list of the DSR entry, the DSR save, the sales-executive list of the
// DSR and pending follow-up reports, the DSR report and its mail, on the tables checkIns, dsrs, customers, items and
// users of stubs/data.json.
package erp;

import static erp.ErpServer.date;
import static erp.ErpServer.day;
import static erp.ErpServer.find;
import static erp.ErpServer.paged;
import static erp.ErpServer.rows;
import static erp.ErpServer.table;
import static erp.ErpServer.user;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

final class DsrPages {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");

    private DsrPages() {
    }

    static void register() {
        ErpServer.page("check_in.jsp", DsrPages::checkIn);
        ErpServer.page("stock_master_equipment.jsp", DsrPages::equipment);
        ErpServer.page("dsrentry.jsp", DsrPages::saveDsr);
        ErpServer.page("getsalesexecdropdowndsrrep.jsp", DsrPages::salesExecs);
        ErpServer.page("dsrreport.jsp", DsrPages::report);
        ErpServer.page("dsrreportmail.jsp", DsrPages::mail);
    }

    /**
     * flag=1: centcode, userid, custcode, latitude, longitude, location -> stores the check-in (today, now) and answers
     * {"CheckinSave": boolean, "ShowMsg"} (false for an unknown user or customer).
     * flag=2: centcode, userid -> [row per check-in of the user today: SledName, ClinicName, SledCode, Mobile1,
     * Mobile2, TimeIn, time_in_date].
     */
    static Object checkIn(ErpServer.Req r) throws Exception {
        JSONObject u = user(r.p("centcode"), r.p("userid"));
        if (r.p("flag").equals("2")) {
            JSONArray out = new JSONArray();
            String today = day(LocalDate.now());
            for (JSONObject k : rows("checkIns", k -> u != null && k.optString("userid").equalsIgnoreCase(u.optString("userid"))
                    && k.optString("date").equals(today))) {
                JSONObject c = find("customers", "code", k.optString("custCode"));
                out.put(new JSONObject().put("SledName", c.optString("name"))
                        .put("ClinicName", c.optString("clinicName", c.optString("name"))).put("SledCode", c.optString("code"))
                        .put("Mobile1", c.optString("mobile")).put("Mobile2", c.optString("mobile2"))
                        .put("TimeIn", k.optString("timeIn")).put("time_in_date", k.optString("date")));
            }
            return out;
        }
        boolean ok = u != null && find("customers", "code", r.p("custcode")).has("code");
        if (ok) {
            table("checkIns").put(new JSONObject().put("centcode", r.p("centcode")).put("userid", u.optString("userid"))
                    .put("custCode", r.p("custcode")).put("date", day(LocalDate.now()))
                    .put("timeIn", TIME.format(LocalTime.now())).put("latitude", r.p("latitude"))
                    .put("longitude", r.p("longitude")).put("location", r.p("location")));
        }
        return new JSONObject().put("CheckinSave", ok).put("ShowMsg", ok ? "Checked In Successfully"
                : u == null ? "Invalid User" : "Invalid Customer");
    }

    /** flag, centcode, userid -> [{"ItCode", "ItId" (both the item's id), "ItName", "ItNameBill"} per item but spares]. */
    static Object equipment(ErpServer.Req r) throws Exception {
        JSONArray out = new JSONArray();
        if (user(r.p("centcode"), r.p("userid")) == null) return out;
        for (JSONObject it : rows("items", it -> !it.optString("division").equals("Spares"))) {
            out.put(new JSONObject().put("ItCode", it.optString("id")).put("ItId", it.optString("id"))
                    .put("ItName", it.optString("name")).put("ItNameBill", it.optString("name")));
        }
        return out;
    }

    /**
     * centcode, userid, customercode, dsrdate, division, visitdetail, remarks, nextfdate, latitude, longitude,
     * location, createenq, itid -> stores the DSR under the next unsn (its time in is the user's check-in at the
     * customer that day) and answers {"DsrSave": boolean, "ShowMsg", "Dsrunsn"} (false for an unknown user or
     * customer).
     */
    static Object saveDsr(ErpServer.Req r) throws Exception {
        JSONObject u = user(r.p("centcode"), r.p("userid")), out = new JSONObject();
        if (u == null || !find("customers", "code", r.p("customercode")).has("code")) {
            return out.put("DsrSave", false).put("ShowMsg", u == null ? "Invalid User" : "Invalid Customer");
        }
        LocalDate d = date(r.p("dsrdate"));
        String dsrDate = d == null ? r.p("dsrdate") : day(d), unsn = String.valueOf(5001 + table("dsrs").length());
        List<JSONObject> in = rows("checkIns", k -> k.optString("userid").equalsIgnoreCase(u.optString("userid"))
                && k.optString("custCode").equals(r.p("customercode")) && k.optString("date").equals(dsrDate));
        LocalDate next = date(r.p("nextfdate"));
        table("dsrs").put(new JSONObject().put("unsn", unsn).put("centcode", r.p("centcode"))
                .put("userid", u.optString("userid")).put("custCode", r.p("customercode")).put("date", dsrDate)
                .put("division", r.p("division")).put("visitDetail", r.p("visitdetail")).put("remarks", r.p("remarks"))
                .put("next", next == null ? r.p("nextfdate") : day(next)).put("latitude", r.p("latitude"))
                .put("longitude", r.p("longitude")).put("location", r.p("location")).put("createEnq", r.p("createenq"))
                .put("itemId", r.p("itid")).put("timeIn", in.isEmpty() ? "" : in.get(in.size() - 1).optString("timeIn"))
                .put("timeOut", TIME.format(LocalTime.now())).put("submitDate", day(LocalDate.now())));
        return out.put("DsrSave", true).put("ShowMsg", "DSR Saved Successfully").put("Dsrunsn", unsn);
    }

    /**
     * centcode, userid -> a manager: [{"showdropdown": true, "EmpCode" (userid), "EmpName"} per user they manage];
     * anyone else: [{"showdropdown": false, the user's own EmpCode and EmpName}]; [] for an unknown user.
     */
    static Object salesExecs(ErpServer.Req r) throws Exception {
        JSONArray out = new JSONArray();
        JSONObject u = user(r.p("centcode"), r.p("userid"));
        if (u == null) return out;
        List<JSONObject> team = rows("users", x -> x.optString("centcode").equals(u.optString("centcode"))
                && x.optString("manager").equalsIgnoreCase(u.optString("userid")));
        for (JSONObject x : team.isEmpty() ? List.of(u) : team) {
            out.put(new JSONObject().put("showdropdown", !team.isEmpty()).put("EmpCode", x.optString("userid"))
                    .put("EmpName", x.optString("name")));
        }
        return out;
    }

    /**
     * centcode, userid, fromdate, todate (d-M-yyyy), saleexec (another executive; empty or "null": the user),
     * clickcount (page) -> [row per DSR of the executive dated fromdate..todate, by date: FDate, SledCode, SledName,
     * Mobile, City, VisitDetail, Remarks, NextFDate, Timein, Timeout, SubmitDate, SubmitBy (name), CreateEnq ("1"/"0"),
     * EnqNo (the enquiry saved with the DSR's unsn)].
     */
    static Object report(ErpServer.Req r) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject s : paged(dsrs(r), r.p("clickcount"))) {
            JSONObject c = find("customers", "code", s.optString("custCode"));
            out.put(new JSONObject().put("FDate", s.optString("date")).put("SledCode", s.optString("custCode"))
                    .put("SledName", c.optString("name")).put("Mobile", c.optString("mobile"))
                    .put("City", c.optString("city")).put("VisitDetail", s.optString("visitDetail"))
                    .put("Remarks", s.optString("remarks")).put("NextFDate", s.optString("next"))
                    .put("Timein", s.optString("timeIn")).put("Timeout", s.optString("timeOut"))
                    .put("SubmitDate", s.optString("submitDate"))
                    .put("SubmitBy", find("users", "userid", s.optString("userid")).optString("name"))
                    .put("CreateEnq", s.optString("createEnq", "0"))
                    .put("EnqNo", find("enquiries", "dsrUnsn", s.optString("unsn")).optString("no")));
        }
        return out;
    }

    /**
     * centcode, userid, fromdate, todate, saleexec -> mails the executive's DSRs of those dates to the user (kept in
     * the table mails) and answers {"MailSend": boolean, "ShowMsg"} (false when there is no DSR to mail).
     */
    static Object mail(ErpServer.Req r) throws Exception {
        List<JSONObject> found = dsrs(r);
        if (!found.isEmpty()) {
            table("mails").put(new JSONObject().put("to", r.p("userid")).put("exec", r.p("saleexec"))
                    .put("fromdate", r.p("fromdate")).put("todate", r.p("todate")).put("rows", found.size()));
        }
        return new JSONObject().put("MailSend", !found.isEmpty()).put("ShowMsg", found.isEmpty() ? "Sorry No DSR to Mail"
                : "DSR Report of " + found.size() + " Visit(s) Mailed Successfully");
    }

    /** The DSRs of the executive (saleexec, else the user) dated fromdate..todate, by date. */
    private static List<JSONObject> dsrs(ErpServer.Req r) throws Exception {
        String exec = r.p("saleexec").isEmpty() || r.p("saleexec").equals("null") ? r.p("userid") : r.p("saleexec");
        JSONObject u = user(r.p("centcode"), exec);
        LocalDate from = date(r.p("fromdate")), to = date(r.p("todate"));
        List<JSONObject> found = rows("dsrs", s -> {
            LocalDate d = date(s.optString("date"));
            return u != null && s.optString("userid").equalsIgnoreCase(u.optString("userid")) && d != null
                    && (from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to));
        });
        found.sort(Comparator.comparing(s -> date(s.optString("date"))));
        return found;
    }
}
