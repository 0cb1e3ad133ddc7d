// Stand-in for the ERP server's .jsp pages, for the tests and the start (not part of the app): the eleven master
// lists that the sales dashboard downloads into the local tables (from cities, masters, items and users of
// stubs/data.json), the stock list of the price list and the payment screen (items), and a sales executive's target
// summary (targets against the enquiries won).
package erp;

import static erp.ErpServer.data;
import static erp.ErpServer.find;
import static erp.ErpServer.money;
import static erp.ErpServer.rows;
import static erp.ErpServer.user;

import java.util.LinkedHashSet;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONObject;

final class SalesPages {

    private SalesPages() {
    }

    static void register() {
        ErpServer.page("citymaster.jsp", r -> cities(r, "City", "State", "Branch", "Zone"));
        ErpServer.page("statemaster.jsp", r -> cities(r, "State", "Zone"));
        ErpServer.page("branchmaster.jsp", r -> cities(r, "Branch", "State", "Zone"));
        ErpServer.page("zonemaster.jsp", r -> cities(r, "Zone"));
        ErpServer.page("dsrvisitdetail.jsp", r -> names(r, "visitDetails", "VisitDetail"));
        ErpServer.page("enquirystatus.jsp", r -> names(r, "enquiryStatuses", "Name"));
        ErpServer.page("enquirysource.jsp", r -> names(r, "enquirySources", "Name"));
        ErpServer.page("leadprogressmaster.jsp", r -> names(r, "leadProgress", "Name"));
        ErpServer.page("mainledgermaster.jsp", SalesPages::ledgers);
        ErpServer.page("divisionmaster.jsp", SalesPages::divisions);
        ErpServer.page("hodmanager.jsp", SalesPages::hodManagers);
        ErpServer.page("stock_master.jsp", SalesPages::stock);
        ErpServer.page("execwisetargetsummary.jsp", SalesPages::targetSummary);
    }

    /**
     * centcode, userid -> [one row per distinct combination of the keys over the table cities (City: name, State,
     * Branch, Zone), with "Active": 1]; [] for an unknown user.
     */
    static Object cities(ErpServer.Req r, String... keys) throws Exception {
        JSONArray out = new JSONArray();
        if (user(r.p("centcode"), r.p("userid")) == null) return out;
        Set<String> seen = new LinkedHashSet<>();
        for (JSONObject c : rows("cities", c -> true)) {
            JSONObject row = new JSONObject();
            for (String k : keys) row.put(k, c.optString(k.equals("City") ? "name" : k.toLowerCase()));
            if (seen.add(row.toString())) out.put(row.put("Active", 1));
        }
        return out;
    }

    /** centcode, userid (flag ignored) -> [{key: name, "Active": 1} per name in masters.list]; [] for an unknown user. */
    static Object names(ErpServer.Req r, String list, String key) throws Exception {
        JSONArray out = new JSONArray(), names = data().getJSONObject("masters").getJSONArray(list);
        if (user(r.p("centcode"), r.p("userid")) == null) return out;
        for (int i = 0; i < names.length(); i++) out.put(new JSONObject().put(key, names.getString(i)).put("Active", 1));
        return out;
    }

    /** centcode, userid -> [{"AcctName", "AcctCode": int} per ledger in masters.ledgers]; [] for an unknown user. */
    static Object ledgers(ErpServer.Req r) throws Exception {
        JSONArray out = new JSONArray(), ledgers = data().getJSONObject("masters").getJSONArray("ledgers");
        if (user(r.p("centcode"), r.p("userid")) == null) return out;
        for (int i = 0; i < ledgers.length(); i++) {
            JSONObject l = ledgers.getJSONObject(i);
            out.put(new JSONObject().put("AcctName", l.getString("name")).put("AcctCode", l.getInt("code")));
        }
        return out;
    }

    /** centcode, userid -> [{"Code", "Name" (both the division), "Active": 1} per division of the items]. */
    static Object divisions(ErpServer.Req r) throws Exception {
        JSONArray out = new JSONArray();
        if (user(r.p("centcode"), r.p("userid")) == null) return out;
        Set<String> seen = new LinkedHashSet<>();
        for (JSONObject it : rows("items", it -> true)) seen.add(it.optString("division"));
        for (String d : seen) out.put(new JSONObject().put("Code", d).put("Name", d).put("Active", 1));
        return out;
    }

    /**
     * centcode, userid (flag ignored) -> [{"Code", "Name" (both the manager's name: the enquiry screen shows the codes
     * and selects the one equal to the manager's name), "Active": 1} per user of the centre who manages a user of the
     * same role as the caller].
     */
    static Object hodManagers(ErpServer.Req r) throws Exception {
        JSONArray out = new JSONArray();
        JSONObject u = user(r.p("centcode"), r.p("userid"));
        if (u == null) return out;
        Set<String> seen = new LinkedHashSet<>();
        for (JSONObject x : rows("users", x -> x.optString("centcode").equals(u.optString("centcode"))
                && x.optString("role").equals(u.optString("role")) && x.has("manager"))) {
            JSONObject m = user(u.optString("centcode"), x.getString("manager"));
            if (m != null && seen.add(m.optString("name"))) {
                out.put(new JSONObject().put("Code", m.optString("name")).put("Name", m.optString("name")).put("Active", 1));
            }
        }
        return out;
    }

    /**
     * centcode, userid (flag ignored) -> [{"ItCode" (the item's code, else its id: it names the item's image file),
     * "ItName", "ItId", "PartCost" (rate; null when it is null), "PartCoverInWarranty" ("1" when the item's
     * coverInWarranty is true, else "0")} per item]; [] for an unknown user.
     */
    static Object stock(ErpServer.Req r) throws Exception {
        JSONArray out = new JSONArray();
        if (user(r.p("centcode"), r.p("userid")) == null) return out;
        for (JSONObject it : rows("items", it -> true)) {
            JSONObject row = new JSONObject();
            row.put("ItCode", it.optString("code", it.optString("id")));
            row.put("ItName", it.optString("name"));
            row.put("ItId", it.optString("id"));
            row.put("PartCost", it.opt("rate") == JSONObject.NULL ? JSONObject.NULL : money(it.optDouble("rate", 0)));
            row.put("PartCoverInWarranty", it.optBoolean("coverInWarranty") ? "1" : "0");
            out.put(row);
        }
        return out;
    }

    /**
     * centcode, userid -> an HTML page: per division of the user's targets (table targets) the target, the achieved
     * amount (the rate times qty (1 when absent) of the item of each of the user's enquiries whose last follow-up's
     * progress is "Won"), the balance and the achieved per cent, and their total.
     */
    static Object targetSummary(ErpServer.Req r) throws Exception {
        JSONObject u = user(r.p("centcode"), r.p("userid"));
        if (u == null) return "<html><body><p>No such user</p></body></html>";
        StringBuilder html = new StringBuilder("<html><body><h3>Target Summary: ").append(u.optString("name"))
                .append("</h3><table border=\"1\"><tr><th>Division</th><th>Target</th><th>Achieved</th>"
                        + "<th>Balance</th><th>Achieved %</th></tr>");
        double target = 0, achieved = 0;
        for (JSONObject t : rows("targets", t -> t.optString("centcode").equals(u.optString("centcode"))
                && t.optString("userid").equalsIgnoreCase(u.optString("userid")))) {
            double won = 0;
            for (JSONObject e : rows("enquiries", e -> e.optString("salesExec").equalsIgnoreCase(u.optString("userid")))) {
                JSONArray f = e.optJSONArray("followUps");
                JSONObject last = f == null ? null : f.optJSONObject(f.length() - 1);
                JSONObject it = find("items", "id", e.optString("itemId"));
                if (last != null && last.optString("progress").equalsIgnoreCase("Won")
                        && it.optString("division").equals(t.optString("division"))) {
                    won += it.optDouble("rate", 0) * e.optDouble("qty", 1);
                }
            }
            row(html, t.optString("division"), t.optDouble("target", 0), won);
            target += t.optDouble("target", 0);
            achieved += won;
        }
        row(html, "Total", target, achieved);
        return html.append("</table></body></html>").toString();
    }

    private static void row(StringBuilder html, String name, double target, double achieved) {
        html.append("<tr><td>").append(name).append("</td><td>").append(money(target)).append("</td><td>")
                .append(money(achieved)).append("</td><td>").append(money(target - achieved)).append("</td><td>")
                .append(money(target == 0 ? 0 : achieved * 100 / target)).append("</td></tr>");
    }
}
