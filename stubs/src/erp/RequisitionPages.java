// Stand-in for the ERP server's .jsp pages, for the tests and the start (not part of the app): the visit check before
// a requisition, the spares, the save of a requisition and of a direct requisition, the manager's approval and
// rejection, and the dispatches of requisitioned parts with their receipt, computed from the tables users, items,
// complaints, visits, requisitions and dispatches of stubs/data.json.
package erp;

import static erp.ErpServer.day;
import static erp.ErpServer.find;
import static erp.ErpServer.money;
import static erp.ErpServer.paged;
import static erp.ErpServer.rows;
import static erp.ErpServer.table;
import static erp.ErpServer.user;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import org.json.JSONArray;
import org.json.JSONObject;

final class RequisitionPages {

    private RequisitionPages() {
    }

    static void register() {
        ErpServer.page("visitdetailcheck.jsp", RequisitionPages::visitCheck);
        ErpServer.page("stock_master_spares.jsp", RequisitionPages::spares);
        ErpServer.page("requisitionsave.jsp", r -> save(r, r.p("compno"), "", "", 1));
        ErpServer.page("directrequisitionsave.jsp", r -> save(r, "", r.p("reqtype"), r.p("remark"), 0));
        ErpServer.page("enggrequisitionapproved.jsp", r -> decide(r, "Yes"));
        ErpServer.page("enggrequisitionrejected.jsp", r -> decide(r, "No"));
        ErpServer.page("enggreqdispatchdetail.jsp", RequisitionPages::dispatches);
        ErpServer.page("enggreqreceived.jsp", RequisitionPages::received);
    }

    /**
     * centcode, userid, compno (itid ignored) -> {"VisitDone": true when the complaint is the user's and the detail of a
     * visit of it is entered (a row of visits with visitDetail), "ShowMsg"}.
     */
    static Object visitCheck(ErpServer.Req r) throws Exception {
        JSONObject u = user(r.p("centcode"), r.p("userid")), k = find("complaints", "no", r.p("compno"));
        boolean done = u != null && k.optString("engineer").equalsIgnoreCase(u.optString("userid"))
                && !rows("visits", v -> v.optString("compNo").equals(r.p("compno")) && v.has("visitDetail")).isEmpty();
        return new JSONObject().put("VisitDone", done)
                .put("ShowMsg", done ? "Visit Detail found" : "Visit Detail not found");
    }

    /** centcode, userid (flag ignored) -> [{"ItCode" (code, else id), "ItName", "ItId", "PartCost" (none without a rate)} per spare]. */
    static Object spares(ErpServer.Req r) throws Exception {
        JSONArray out = new JSONArray();
        if (user(r.p("centcode"), r.p("userid")) == null) return out;
        for (JSONObject it : rows("items", it -> it.optString("division").equals("Spares"))) {
            out.put(new JSONObject().put("ItCode", it.optString("code", it.optString("id")))
                    .put("ItName", it.optString("name")).put("ItId", it.optString("id"))
                    .put("PartCost", it.has("rate") ? money(it.optDouble("rate", 0)) : null));
        }
        return out;
    }

    /**
     * centcode, userid, reqitdetail (lines "mainItemId;partId;qty;" or, from a direct requisition, "partId;qty", each
     * ended by "<br>"; part at index first) -> {"RequisitionSave": boolean, "ShowMsg"}; a requisition awaiting approval
     * is added to the table requisitions with the complaint (compno) or the direct requisition's type and remark.
     */
    static Object save(ErpServer.Req r, String compNo, String type, String remark, int first) throws Exception {
        JSONObject u = user(r.p("centcode"), r.p("userid")), out = new JSONObject();
        JSONArray parts = new JSONArray();
        for (String line : r.p("reqitdetail").split("<br>")) {
            String[] v = line.split(";");
            if (v.length > first + 1 && !v[first].trim().isEmpty()) {
                parts.put(new JSONObject().put("itemId", v[first].trim()).put("qty", v[first + 1].trim()).put("disPer", 0));
            }
        }
        if (u == null || parts.length() == 0) {
            return out.put("RequisitionSave", false)
                    .put("ShowMsg", u == null ? "Invalid User" : "Requisition detail found empty");
        }
        int last = 0;
        for (JSONObject q : rows("requisitions", q -> true)) {
            last = Math.max(last, Integer.parseInt(q.optString("no").substring(2)));
        }
        String no = "RQ" + (last + 1);
        JSONObject q = new JSONObject().put("no", no).put("date", day(LocalDate.now()))
                .put("engineer", u.optString("userid")).put("compNo", compNo).put("payment", "").put("responsible", "")
                .put("remarks", remark).put("specialRemarks", "").put("narration", new JSONArray())
                .put("approved", "Pending").put("approvedBy", "").put("approvedDate", "").put("approvedTime", "")
                .put("parts", parts);
        table("requisitions").put(type.isEmpty() ? q : q.put("type", type));
        return out.put("RequisitionSave", true).put("ShowMsg", "Requisition " + no + " Saved");
    }

    /**
     * centcode, userid (the manager), reqno, disapprreason (on a rejection) -> {"RequisitionApproved" (the key the app
     * reads for either decision): true when the decision is recorded, "ShowMsg"}; the requisition must await the
     * approval of the user as its engineer's manager. Records approved (verdict), approvedBy, approvedDate,
     * approvedTime and, on a rejection, reason.
     */
    static Object decide(ErpServer.Req r, String verdict) throws Exception {
        JSONObject u = user(r.p("centcode"), r.p("userid")), q = find("requisitions", "no", r.p("reqno"));
        JSONObject engineer = user(r.p("centcode"), q.optString("engineer"));
        boolean ok = u != null && engineer != null && q.optString("approved").equalsIgnoreCase("Pending")
                && engineer.optString("manager").equalsIgnoreCase(u.optString("userid"));
        if (ok) {
            q.put("approved", verdict).put("approvedBy", u.optString("userid")).put("approvedDate", day(LocalDate.now()))
                    .put("approvedTime", LocalTime.now().toString().substring(0, 5));
            if (verdict.equals("No")) q.put("reason", r.p("disapprreason"));
        }
        String msg = verdict.equals("No") ? " Rejected" : " Approved";
        return new JSONObject().put("RequisitionApproved", ok).put("ShowMsg", ok ? "Requisition " + r.p("reqno") + msg
                : "No Requisition " + r.p("reqno") + " awaiting your approval");
    }

    /**
     * centcode, userid (the engineer), clickcount (page; flag ignored) -> [row per dispatch not yet received of the
     * user's requisitions, with PartCount and its parts numbered from 1].
     */
    static Object dispatches(ErpServer.Req r) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject d : paged(open(r, d -> true), r.p("clickcount"))) {
            JSONObject q = find("requisitions", "no", d.optString("reqNo"));
            JSONObject k = find("complaints", "no", q.optString("compNo"));
            JSONArray parts = d.getJSONArray("parts");
            JSONObject row = new JSONObject().put("CustCode", k.optString("custCode"))
                    .put("CustName", find("customers", "code", k.optString("custCode")).optString("name"))
                    .put("TrackingNo", d.optString("trackingNo")).put("ReqNo", d.optString("reqNo"))
                    .put("DispatchDate", d.optString("date")).put("CompNo", q.optString("compNo"))
                    .put("Courier Service", d.optString("courier")).put("Dispatch NO", d.optString("no"))
                    .put("DispatchThr", d.optString("through")).put("MainItemId", k.optString("itemId"))
                    .put("MainItem", find("items", "id", k.optString("itemId")).optString("name"))
                    .put("PartCount", parts.length());
            for (int i = 1; i <= parts.length(); i++) {
                JSONObject p = parts.getJSONObject(i - 1);
                row.put("PartName" + i, find("items", "id", p.optString("itemId")).optString("name"))
                        .put("DispatchQty" + i, p.optString("qty")).put("Itid" + i, p.optString("itemId"));
            }
            out.put(row);
        }
        return out;
    }

    /**
     * centcode, userid, reqno, itrecdetail (lines "itemId;qty" each ended by "<br>") -> {"MaterialRec": boolean,
     * "ShowMsg"}; the received quantities go to the parts (receivedQty) of the requisition's first dispatch not yet
     * received, which is marked received (the day).
     */
    static Object received(ErpServer.Req r) throws Exception {
        List<JSONObject> found = open(r, d -> d.optString("reqNo").equals(r.p("reqno")));
        String[] lines = r.p("itrecdetail").split("<br>");
        if (found.isEmpty() || lines[0].trim().isEmpty()) {
            return new JSONObject().put("MaterialRec", false).put("ShowMsg", found.isEmpty()
                    ? "No Dispatch of Requisition " + r.p("reqno") + " awaiting receipt" : "Received detail found empty");
        }
        JSONArray parts = found.get(0).getJSONArray("parts");
        for (String line : lines) {
            String[] v = line.split(";");
            for (int i = 0; i < parts.length(); i++) {
                if (v.length > 1 && parts.getJSONObject(i).optString("itemId").equals(v[0].trim())) {
                    parts.getJSONObject(i).put("receivedQty", v[1].trim());
                }
            }
        }
        found.get(0).put("received", day(LocalDate.now()));
        return new JSONObject().put("MaterialRec", true).put("ShowMsg", "Material Received against " + r.p("reqno"));
    }

    /** The dispatches not yet received of the requisitions whose engineer the user is, that pass the test. */
    private static List<JSONObject> open(ErpServer.Req r, Predicate<JSONObject> test) throws Exception {
        JSONObject u = user(r.p("centcode"), r.p("userid"));
        Set<String> mine = new HashSet<>();
        for (JSONObject q : rows("requisitions",
                q -> u != null && q.optString("engineer").equalsIgnoreCase(u.optString("userid")))) {
            mine.add(q.optString("no"));
        }
        return rows("dispatches",
                d -> mine.contains(d.optString("reqNo")) && d.optString("received").isEmpty() && test.test(d));
    }
}
