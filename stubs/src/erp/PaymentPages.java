// Stand-in for the ERP server's .jsp pages, for the tests and the start (not part of the app): the payment-towards
// list and the two payment saves (a direct payment of a customer, a payment against a complaint with its part lines),
// on the tables paymentTowards, payments, customers and complaints of stubs/data.json.
package erp;

import static erp.ErpServer.day;
import static erp.ErpServer.find;
import static erp.ErpServer.rows;
import static erp.ErpServer.table;
import static erp.ErpServer.user;

import java.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONObject;

final class PaymentPages {

    private PaymentPages() {
    }

    static void register() {
        ErpServer.page("payment_towards.jsp", PaymentPages::towards);
        ErpServer.page("paymentreceived_direct.jsp", r -> save(r, false));
        ErpServer.page("paymentreceived.jsp", r -> save(r, true));
    }

    /** centcode -> [{PaymentTowards, Active: "1"} per active row of paymentTowards]. */
    static Object towards(ErpServer.Req r) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject t : rows("paymentTowards", t -> t.optInt("active", 1) == 1)) {
            out.put(new JSONObject().put("PaymentTowards", t.optString("name")).put("Active", "1"));
        }
        return out;
    }

    /**
     * centcode, userid, custcode, cashamount, chequeamount, towards, paymentmode, chequeno, chequedate, drawnbank,
     * latitude, longitude, location; against a complaint also compno, recitdetail ("mainItemId;partId;partCost;<br>"
     * per line), totalpartcost, visitcost, servicetaxper, servicetaxamt, visitcostinctax, estimatedamount
     * -> {"PaymentSave": boolean, "ShowMsg"}; a saved payment goes to payments with the next receipt number.
     */
    static Object save(ErpServer.Req r, boolean complaint) throws Exception {
        JSONObject out = new JSONObject(), k = find("complaints", "no", r.p("compno"));
        String error = user(r.p("centcode"), r.p("userid")) == null ? "Invalid User"
                : find("customers", "code", r.p("custcode")).length() == 0 ? "Customer Not Found"
                : complaint && !k.optString("custCode").equals(r.p("custcode")) ? "Complaint Not Found" : null;
        if (error != null) return out.put("PaymentSave", false).put("ShowMsg", error);
        String no = String.format("PR%04d", table("payments").length() + 1);
        JSONObject p = new JSONObject().put("no", no).put("date", day(LocalDate.now()));
        for (String key : new String[] {"centcode", "userid", "custcode", "cashamount", "chequeamount", "towards",
            "paymentmode", "chequeno", "chequedate", "drawnbank", "latitude", "longitude", "location"}) {
            p.put(key, r.p(key));
        }
        if (complaint) {
            for (String key : new String[] {"compno", "totalpartcost", "visitcost", "servicetaxper", "servicetaxamt",
                "visitcostinctax", "estimatedamount"}) {
                p.put(key, r.p(key));
            }
            JSONArray lines = new JSONArray();
            for (String line : r.p("recitdetail").split("<br>")) {
                String[] f = line.split(";");
                if (f.length >= 3) lines.put(new JSONObject().put("mainItemId", f[0]).put("partId", f[1]).put("partCost", f[2]));
            }
            p.put("lines", lines);
        }
        table("payments").put(p);
        return out.put("PaymentSave", true).put("ShowMsg", "Payment Saved, Receipt No " + no);
    }
}
