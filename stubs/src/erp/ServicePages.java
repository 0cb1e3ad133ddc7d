// Stand-in for the ERP server's .jsp pages, for the tests and the start (not part of the app): an engineer's service
// visit -- questionnaire, check-in, visit detail and its masters, visit done, image upload, the AMC/CMC contract page and
// the requisition status report -- computed from the tables complaints, customers, items, installations (the units
// installed at customers), complaintStatuses, serviceStatuses, questionnaires, visits, images, contracts and
// requisitions of stubs/data.json.
// A row of visits: {compNo, compUnsn, engineer, checkInDate, latitude, longitude, location} from the check-in; the
// visit detail adds {visitDate, visitDetail, rootCause, corrAction, compStatus, serviceStatus, feedbackRating,
// feedbackRemarks, items: [{itemId, unsn, instDate, srNo}]}; visit done adds {doneDate}. Open visit = no doneDate.
package erp;

import static erp.ErpServer.date;
import static erp.ErpServer.day;
import static erp.ErpServer.find;
import static erp.ErpServer.money;
import static erp.ErpServer.paged;
import static erp.ErpServer.rows;
import static erp.ErpServer.table;
import static erp.ErpServer.user;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

final class ServicePages {

    private ServicePages() {
    }

    static void register() {
        ErpServer.page("enggquestionnaire.jsp", ServicePages::questionnaire);
        ErpServer.page("enggquestionnairesave.jsp", ServicePages::questionnaireSave);
        ErpServer.page("visitdetailsave.jsp", ServicePages::visitDetailSave);
        ErpServer.page("visitdone.jsp", ServicePages::visitDone);
        ErpServer.page("customerwiseitems.jsp", ServicePages::customerItems);
        ErpServer.page("servicestatusmaster.jsp", r -> statuses("serviceStatuses"));
        ErpServer.page("compstatusmaster.jsp", r -> statuses("complaintStatuses"));
        ErpServer.page("getiteminstdetail.jsp", ServicePages::installDetail);
        ErpServer.page("uploadimage.jsp", ServicePages::uploadImage);
        ErpServer.page("amccmccontract.jsp", ServicePages::contracts);
        ErpServer.page("rptenggrequisition.jsp", ServicePages::requisitionStatus);
    }

    /** centcode, userid, compno -> {"QuestExist": whether the questionnaire of the complaint is filled}. */
    static Object questionnaire(ErpServer.Req r) throws Exception {
        return new JSONObject().put("QuestExist", find("questionnaires", "compNo", r.p("compno")).length() > 0);
    }

    /** centcode, userid, compno, visitcost, servicetaxper, servicetaxamt -> {"QuestSave": boolean, "ShowMsg"}. */
    static Object questionnaireSave(ErpServer.Req r) throws Exception {
        JSONObject out = new JSONObject();
        if (user(r.p("centcode"), r.p("userid")) == null || find("complaints", "no", r.p("compno")).length() == 0) {
            return out.put("QuestSave", false).put("ShowMsg", "Complaint Not Found");
        }
        JSONObject q = find("questionnaires", "compNo", r.p("compno"));
        if (q.length() == 0) table("questionnaires").put(q);
        q.put("compNo", r.p("compno")).put("userid", r.p("userid")).put("visitCost", r.p("visitcost"))
                .put("serviceTaxPer", r.p("servicetaxper")).put("serviceTaxAmt", r.p("servicetaxamt"));
        return out.put("QuestSave", true).put("ShowMsg", "Questionnaire Saved");
    }

    /**
     * flag 2 (check in): centcode, comp_un_sn, latitude, longitude, location; flag 3 (checked in?): centcode,
     * comp_un_sn; flag 1 (visit detail): centcode, userid, custcode, compno, comptype, itid ("itid;unsn;instDate;srNo"
     * rows joined by "<br>"), visitdate, visitdetail, rootcause, corraction, compstatus, servicestatus, feedbackrating,
     * feedbackremarks, latitude, longitude, location, compunsn -> {"VisitDetailSave": boolean, "ShowMsg"}.
     */
    static Object visitDetailSave(ErpServer.Req r) throws Exception {
        JSONObject out = new JSONObject();
        String unsn = r.p("flag").equals("1") ? r.p("compunsn") : r.p("comp_un_sn");
        List<JSONObject> open = rows("complaints", k -> k.optString("serialNo").equals(unsn)
                && !k.optString("status").equalsIgnoreCase("Closed"));
        if (open.isEmpty()) return out.put("VisitDetailSave", false).put("ShowMsg", "Complaint Not Found");
        JSONObject visit = openVisit(open.get(0).optString("no"));
        if (r.p("flag").equals("2")) {
            if (visit.length() == 0) table("visits").put(visit);
            visit.put("compNo", open.get(0).optString("no")).put("compUnsn", unsn)
                    .put("engineer", open.get(0).optString("engineer")).put("checkInDate", day(LocalDate.now()))
                    .put("latitude", r.p("latitude")).put("longitude", r.p("longitude")).put("location", r.p("location"));
            return out.put("VisitDetailSave", true).put("ShowMsg", "Checked In");
        }
        if (visit.length() == 0) return out.put("VisitDetailSave", false).put("ShowMsg", "Please Check In First");
        if (r.p("flag").equals("3")) return out.put("VisitDetailSave", true).put("ShowMsg", "Checked In");
        JSONArray items = new JSONArray();
        for (String row : r.p("itid").split("<br>")) {
            String[] c = (row + " ").split(";");
            if (c.length >= 4) {
                items.put(new JSONObject().put("itemId", c[0]).put("unsn", c[1]).put("instDate", c[2]).put("srNo", c[3].trim()));
            }
        }
        if (items.length() == 0) return out.put("VisitDetailSave", false).put("ShowMsg", "Confirm the items of the visit");
        visit.put("visitDate", r.p("visitdate")).put("visitDetail", r.p("visitdetail")).put("rootCause", r.p("rootcause"))
                .put("corrAction", r.p("corraction")).put("compStatus", r.p("compstatus"))
                .put("serviceStatus", r.p("servicestatus")).put("feedbackRating", r.p("feedbackrating"))
                .put("feedbackRemarks", r.p("feedbackremarks")).put("items", items);
        return out.put("VisitDetailSave", true).put("ShowMsg", "Record Saved");
    }

    /**
     * centcode, userid, compno -> {"VisitDone": boolean, "ShowMsg"}: completes the open visit that has its detail; the
     * complaint takes the visit's complaint status (Closed drops it from the engineer's list).
     */
    static Object visitDone(ErpServer.Req r) throws Exception {
        JSONObject out = new JSONObject(), visit = openVisit(r.p("compno"));
        if (visit.length() == 0) return out.put("VisitDone", false).put("ShowMsg", "Please Check In First");
        if (!visit.has("visitDetail")) return out.put("VisitDone", false).put("ShowMsg", "First Enter the Visit Detail");
        visit.put("doneDate", day(LocalDate.now()));
        find("complaints", "no", r.p("compno")).put("status", visit.optString("compStatus"));
        return out.put("VisitDone", true).put("ShowMsg", "Visit of Complaint No " + r.p("compno") + " Completed");
    }

    /** (flag), centcode, userid, custcode, compno -> [{Itid: int, ItemName, ItemCode, Itemunsn} per unit installed at the customer]. */
    static Object customerItems(ErpServer.Req r) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject u : rows("installations", u -> u.optString("custCode").equals(r.p("custcode")))) {
            out.put(new JSONObject().put("Itid", Integer.parseInt(u.optString("itemId")))
                    .put("ItemName", find("items", "id", u.optString("itemId")).optString("name"))
                    .put("ItemCode", u.optString("itemId")).put("Itemunsn", u.optString("unsn")));
        }
        return out;
    }

    /** flag, centcode, userid -> [{Active: 1, Name} per status of the master]. */
    static Object statuses(String master) throws Exception {
        JSONArray out = new JSONArray(), names = table(master);
        for (int i = 0; i < names.length(); i++) out.put(new JSONObject().put("Active", 1).put("Name", names.getString(i)));
        return out;
    }

    /** centcode, userid, itunsn -> {ItSrNo, InstDate} of the installed unit ({} for none). */
    static Object installDetail(ErpServer.Req r) throws Exception {
        JSONObject u = find("installations", "unsn", r.p("itunsn")), out = new JSONObject();
        if (u.length() > 0) out.put("ItSrNo", u.optString("srNo")).put("InstDate", u.optString("instDate"));
        return out;
    }

    /** flag (document type 1..6), centcode, image (base64 JPEG), filename -> plain text; stores the image. */
    static Object uploadImage(ErpServer.Req r) throws Exception {
        byte[] image = Base64.getDecoder().decode(r.p("image"));
        if (image.length == 0 || r.p("flag").isEmpty()) return "Image Not Uploaded";
        table("images").put(new JSONObject().put("flag", r.p("flag")).put("centcode", r.p("centcode"))
                .put("filename", r.p("filename")).put("bytes", image.length).put("image", r.p("image")));
        return "Image " + r.p("filename") + " Uploaded Successfully";
    }

    /**
     * flag, centrecode, userid -> an HTML page with the AMC/CMC contracts of the engineer's customers (those of the
     * engineer's complaints), each with its state on the day and links to the app's "Android" JavaScript interface.
     */
    static Object contracts(ErpServer.Req r) throws Exception {
        StringBuilder html = new StringBuilder("<html><body><h3>AMC / CMC Contracts</h3><table border=\"1\">"
                + "<tr><th>Contract</th><th>Customer</th><th>Item</th><th>Period</th><th>Status</th><th>Amount</th><th></th></tr>");
        List<String> customers = new ArrayList<>();
        for (JSONObject k : rows("complaints", k -> k.optString("engineer").equalsIgnoreCase(r.p("userid")))) {
            customers.add(k.optString("custCode"));
        }
        for (JSONObject c : rows("contracts", c -> customers.contains(c.optString("custCode")))) {
            JSONObject cu = find("customers", "code", c.optString("custCode"));
            JSONObject it = find("items", "id", find("installations", "unsn", c.optString("unsn")).optString("itemId"));
            long left = ChronoUnit.DAYS.between(LocalDate.now(), date(c.optString("to")));
            String text = c.optString("type") + " " + c.optString("no") + " for " + it.optString("name") + " "
                    + (left < 0 ? "expired on " : "expires on ") + c.optString("to");
            html.append("<tr><td>").append(c.optString("no")).append(" (").append(c.optString("type")).append(")</td><td>")
                    .append(cu.optString("name")).append("</td><td>").append(it.optString("name")).append(" (")
                    .append(c.optString("unsn")).append(")</td><td>").append(c.optString("from")).append(" to ")
                    .append(c.optString("to")).append("</td><td>")
                    .append(left < 0 ? "Expired " + -left + " days ago" : "Active, " + left + " days left").append("</td><td>")
                    .append(money(c.optDouble("amount", 0))).append("</td><td><a href=\"#\" onclick=\"Android.addToContact('")
                    .append(cu.optString("mobile")).append("', '").append(text).append("')\">WhatsApp</a> ")
                    .append("<a href=\"#\" onclick=\"Android.sendEmail('").append(cu.optString("email")).append("', '")
                    .append(text).append("')\">Mail</a></td></tr>");
        }
        return html.append("</table></body></html>").toString();
    }

    /**
     * flag, centcode, userid (the engineer), clickcount (page) -> [row per part of the engineer's requisitions with
     * its approval state].
     */
    static Object requisitionStatus(ErpServer.Req r) throws Exception {
        JSONArray out = new JSONArray();
        String centre = r.p("centcode");
        JSONObject u = user(centre, r.p("userid"));
        if (u == null) return out;
        List<JSONObject> parts = new ArrayList<>();
        for (JSONObject q : rows("requisitions", q -> q.optString("engineer").equalsIgnoreCase(u.optString("userid")))) {
            JSONArray p = q.optJSONArray("parts");
            for (int i = 0; p != null && i < p.length(); i++) parts.add(new JSONObject().put("req", q).put("part", p.get(i)));
        }
        for (JSONObject x : paged(parts, r.p("clickcount"))) {
            JSONObject q = x.getJSONObject("req"), p = x.getJSONObject("part");
            JSONObject k = find("complaints", "no", q.optString("compNo"));
            String state = q.optString("approved");
            JSONObject row = new JSONObject();
            row.put("ReqNo", q.optString("no"));
            row.put("ReqDate", q.optString("date"));
            row.put("CompNo", q.optString("compNo"));
            row.put("CustName", find("customers", "code", k.optString("custCode")).optString("name"));
            row.put("Engineer", u.optString("name"));
            row.put("MainItem", find("items", "id", k.optString("itemId")).optString("name"));
            row.put("WAC", k.optString("serviceHead"));
            row.put("PartName", find("items", "id", p.optString("itemId")).optString("name"));
            row.put("ReqQty", p.optString("qty"));
            // the one approval that a requisition records, its engineer's manager's, stands in both columns
            String by = state.equalsIgnoreCase("Pending") ? "" : name(centre, q.optString("approvedBy"));
            String qty = state.equalsIgnoreCase("Yes") ? p.optString("qty") : state.equalsIgnoreCase("Pending") ? "" : "0";
            row.put("ASIApprBY", by);
            row.put("ASIApprQty", qty);
            row.put("ManagerApprBY", by);
            row.put("ManagerApprQty", qty);
            row.put("PendingOn", state.equalsIgnoreCase("Pending") ? name(centre, u.optString("manager")) : "");
            row.put("IssVNumb", q.optString("issueNo"));
            row.put("Reason", q.optString("reason"));
            out.put(row);
        }
        return out;
    }

    /** The open visit of the complaint (no doneDate), or an empty object. */
    private static JSONObject openVisit(String compNo) throws Exception {
        List<JSONObject> found = rows("visits", v -> v.optString("compNo").equals(compNo) && !v.has("doneDate"));
        return found.isEmpty() ? new JSONObject() : found.get(0);
    }

    /** The name of a user of the centre, or the id itself when there is no such user. */
    private static String name(String centcode, String userid) throws Exception {
        JSONObject u = user(centcode, userid);
        return u == null ? userid : u.optString("name");
    }
}
