/*
 * Part of the stand-in for the app's cloud service (see CloudStandIn): the answers, host by host.
 */
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import standin.cloud.CloudStandIn.Request;
import standin.cloud.CloudStandIn.Response;
import standin.cloud.CloudState.AccountSet;

import static standin.cloud.CloudState.num;
import static standin.cloud.CloudState.str;

/**
 * Answers each call the app makes, from the state: the login portal, the business API
 * (/api/loginApi.do, chosen by businessType), the retail open API (chosen by method), payment
 * gateways, app update and analytics. Unknown calls get a failure envelope, never made-up data.
 */
final class Router {

    private Router() {
    }

    static Response route(CloudState s, Request r) {
        switch (r.host) {
            case "portal.vendor.example":
                return portal(s, r);
            case "checkout.example":
                return r.path.endsWith("simpleLogin.do") ? portal(s, r) : payment(s, r);
            case "service.example":
            case "api.example":
                if (r.path.endsWith("/api/loginApi.do")) {
                    return business(s, r);
                }
                if (r.path.startsWith("/v2_1/common/getpwd/")) {
                    return Response.html("<html><body><h3>找回密码</h3><form method=\"post\">"
                            + "<input name=\"mobile\" placeholder=\"手机号\"/><button>获取验证码</button></form></body></html>");
                }
                return portal(s, r);
            case "retail.shop.example":
            case "api.store.example":
            case "retail.example":
                return openApi(s, r);
            case "vsp.allinpay.com":
            case "pay.vendor.example":
            case "payments.example":
                return payment(s, r);
            case "api.analytics.example":
            case "patch.analytics.example":
                return Response.json("{\"returnCode\":0,\"returnMsg\":\"ok\"}");
            default:
                return Response.text(404, "no such host at the stand-in: " + r.host);
        }
    }

    // ------------------------------------------------------------------ portal

    private static Response portal(CloudState s, Request r) {
        String action = r.param("action");
        JsonObject out = new JsonObject();
        if (r.path.endsWith("simpleLogin.do")) {
            String logonName = r.param("logonName");
            JsonObject user = s.login(logonName == null ? "" : logonName, r.param("password") == null ? "" : r.param("password"));
            if (user == null) {
                out.addProperty("returnCode", s.user(logonName) == null ? -2 : -1);
                out.addProperty("returnMsg", "用户名或密码错误");
            } else {
                out.addProperty("returnCode", 1);
                out.addProperty("returnMsg", "success");
                for (String key : new String[]{"userName", "realName", "partnerId", "isFree"}) {
                    out.addProperty(key, str(user, key));
                }
            }
            return json(out);
        }
        if ("checkLoginName".equals(action)) {
            out.addProperty("returnCode", s.user(r.param("loginName")) == null ? 0 : 1);
            return json(out);
        }
        if ("commonReg".equals(action)) {
            String name = r.param("userName");
            if (name == null || name.isEmpty() || s.user(name) != null) {
                out.addProperty("returnCode", 1);
                out.addProperty("returnMsg", "用户名已存在");
            } else {
                s.register(name, r.param("password"), r.param("mobile"), r.param("email"));
                out.addProperty("returnCode", 0);
                out.addProperty("returnMsg", "success");
            }
            return json(out);
        }
        if ("userServices".equals(action)) {
            List<AccountSet> sets = s.accountSetsOf(userName(s, r.param("userName")));
            if (sets.isEmpty()) {
                out.addProperty("returnCode", -2);
                out.addProperty("returnMsg", "no service");
                return json(out);
            }
            JsonArray list = new JsonArray();
            for (AccountSet a : sets) {
                JsonObject service = a.service().deepCopy();
                service.addProperty("isAdmin", str(service, "adminName").equals(userName(s, r.param("userName"))) ? 1 : 0);
                list.add(service);
            }
            out.addProperty("returnCode", 1);
            out.add("data", list);
            return json(out);
        }
        if ("applyService".equals(action)) {
            if (s.user(r.param("userName")) == null) {
                out.addProperty("returnCode", -1);
                out.addProperty("returnMsg", "no such user");
            } else {
                String user = userName(s, r.param("userName"));
                AccountSet set = s.applyService(user, r.param("serviceTypeId"));
                // as the seed's sets: one location and the administrator as its staff, bound to both
                JsonObject bind = new JsonObject();
                bind.addProperty("userName", user);
                bind.addProperty("locationId", s.add(set, "location", "locationid", JsonParser.parseString(
                        "{\"locationname\":\"门店仓\",\"number\":\"CK001\",\"isDelete\":0}").getAsJsonObject()));
                JsonObject staff = JsonParser.parseString("{\"number\":\"ZY001\",\"isDelete\":0}").getAsJsonObject();
                staff.addProperty("name", str(s.user(r.param("userName")), "realName"));
                bind.addProperty("empId", s.add(set, "staff", "id", staff));
                s.add(set, "locationStaff", "id", bind);
                out.addProperty("returnCode", 1);
                out.addProperty("serviceId", Long.parseLong(set.id()));
            }
            return json(out);
        }
        if ("serviceCode".equals(action)) {
            JsonObject user = s.user(r.param("userName"));
            if (user == null) {
                out.addProperty("returnCode", -1);
            } else {
                JsonObject code = new JsonObject();
                code.addProperty("serviceCode", String.valueOf(Math.abs(str(user, "userName").hashCode()) % 1000000));
                code.addProperty("password", "");
                out.addProperty("returnCode", 0);
                out.add("serviceCode", code);
            }
            return json(out);
        }
        if ("appUpdate".equals(action)) {
            out.addProperty("needupdate", 0);
            return json(out);
        }
        return Response.text(404, "unknown portal call: " + r.path + " " + action);
    }

    private static String userName(CloudState s, String name) {
        JsonObject u = s.user(name);
        return u == null ? name : str(u, "userName");
    }

    // ------------------------------------------------------------------ business API

    private static Response business(CloudState s, Request r) {
        String bt = r.param("businessType");
        String siId = r.param("siId") != null ? r.param("siId") : r.param("");
        AccountSet set = s.accountSet(siId);
        if (set == null && (siId == null || siId.isEmpty() || "0".equals(siId))) {
            List<AccountSet> open = s.sessionSets();
            set = open.isEmpty() ? null : open.get(0);
        }
        synchronized (s) {
            s.calls.add(bt + " " + siId);
        }
        if (set == null || !s.hasSession(set)) {
            return envelope(-1, "error:time out ,session is null", bt, JsonNull.INSTANCE);
        }
        if (s.isKickedOut(set)) {
            JsonObject when = new JsonObject();
            when.addProperty("timeStamp", System.currentTimeMillis());
            return envelope(100, "session is taken over", bt, when);
        }
        JsonObject p = paras(r);
        synchronized (set) {
            return business(s, set, bt, p, r);
        }
    }

    private static Response business(CloudState s, AccountSet set, String bt, JsonObject p, Request r) {
        JsonObject data = new JsonObject();
        switch (bt) {
            case "all_systemprofile":
                data.add("data", set.profile());
                return ok(bt, data);
            case "commit_systemprofile": {
                JsonElement profile = uploadData(p, "data");
                if (profile != null && profile.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> e : profile.getAsJsonObject().entrySet()) {
                        set.profile().add(e.getKey(), e.getValue());
                    }
                }
                JsonObject result = new JsonObject();
                result.addProperty("isSuccess", "1");
                data.add("data", result);
                return ok(bt, data);
            }
            case "getUserRight": {
                JsonObject rights = set.seed.has("rights") ? set.seed.getAsJsonObject("rights") : new JsonObject();
                JsonElement mine = rights.get(str(p, "userName") == null ? r.param("userName") : str(p, "userName"));
                if (mine == null) {
                    mine = rights.get(r.param("userName"));
                }
                JsonObject result = new JsonObject();
                if (mine == null) {
                    result.addProperty("msg", "查询权限无结果");
                } else {
                    result.add("rights", mine);
                }
                data.add("data", result);
                return ok(bt, data);
            }
            case "findUserDateRight": {
                JsonObject result = new JsonObject();
                result.add("rights", new JsonArray());
                result.add("rightSate", new JsonArray());
                data.add("data", result);
                return ok(bt, data);
            }
            case "findAllUser": {
                JsonArray list = new JsonArray();
                for (String member : set.members()) {
                    JsonObject u = s.user(member);
                    JsonObject row = new JsonObject();
                    row.addProperty("userId", u == null ? member : str(u, "userId") != null ? str(u, "userId") : member);
                    row.addProperty("userName", member);
                    list.add(row);
                }
                JsonObject result = new JsonObject();
                result.add("list", list);
                data.add("data", result);
                return ok(bt, data);
            }
            case "getUserDefaultLocation":
                data.add("data", rows(set.table("locationStaff"), null));
                return ok(bt, data);
            case "all_assist":
                data.add("data", listOf(rows(set.table("assist"), "long")));
                return ok(bt, data);
            case "all_unit":
                data.add("data2", rows(set.table("unitType"), null));
                return ok(bt, data);
            case "all_location": {
                JsonObject result = new JsonObject();
                result.add("locations", rows(set.table("location"), null));
                data.add("data", result);
                return ok(bt, data);
            }
            case "all_staff":
                data.add("data", rows(page(set, "staff", "id", p), "long"));
                return ok(bt, data);
            case "all_settacct":
                data.add("data", listOf(settAccts(set)));
                // the capital report's account picker reads the list directly under data
                data.add("list", settAccts(set));
                return ok(bt, data);
            case "findLsDefaultAcct":
                data.add("data", settAccts(set));
                return ok(bt, data);
            case "allcustomerEx":
                data.add("data", listOf(rows(page(set, "customer", "customerid", p), "text")));
                return ok(bt, data);
            case "allinventoryEx":
                data.add("data", listOf(inventories(set, page(set, "inventory", "finvid", p))));
                return ok(bt, data);
            case "all_ls_vip":
                data.add("data", rows(page(set, "member", "id", p, 1000), "text"));
                return ok(bt, data);
            case "all_salebill":
                data.add("data", rows(page(set, "salebill", "billid", p), "long"));
                return ok(bt, data);
            case "all_purchasebill":
                data.add("data", purchaseBills(page(set, bt, "billid", p)));
                return ok(bt, data);
            case "all_saleorder":
            case "all_purorder":
            case "all_receipt":
            case "all_payment":
            case "all_transfer":
            case "all_invoiin":
            case "all_invoiout":
            case "all_ori":
            case "all_fundTf":
            case "all_invstore": {
                JsonArray none = rows(page(set, bt, "billid", p), bt.startsWith("all_invoi") ? "text" : "long");
                data.add("data", bt.equals("all_purorder") || bt.equals("all_saleorder")
                        || bt.equals("all_invoiin") || bt.equals("all_invoiout") ? none : listOf(none));
                data.add("list", none);
                return ok(bt, data);
            }
            case "delete":
                return ok(bt, rows(page(set, "delete", "id", p), null));
            case "getWarranty":
                data.add("data", rows(set.table("warranty"), null));
                data.addProperty("total", set.table("warranty").size());
                return ok(bt, data);
            case "getLsRule":
                data.addProperty("data", str(set.profile(), "LsRule") == null ? "0" : str(set.profile(), "LsRule"));
                return ok(bt, data);
            case "getBindDbid": {
                JsonObject retail = set.seed.has("retail") ? set.seed.getAsJsonObject("retail") : new JsonObject();
                data.addProperty("LinkLsDbid", retail.has("dbid") ? retail.get("dbid").getAsLong() : 0);
                data.add("stores", retail.has("stores") ? retail.get("stores") : new JsonArray());
                return ok(bt, data);
            }
            case "getBindStoreByUserName": {
                JsonObject retail = set.seed.has("retail") ? set.seed.getAsJsonObject("retail") : new JsonObject();
                data.add("stores", retail.has("stores") ? retail.get("stores") : new JsonArray());
                return ok(bt, data);
            }
            case "findInvQtyDetail": {
                long invId = longOf(p, "invId");
                Long locationId = p.has("locationId") ? longOf(p, "locationId") : null;
                JsonArray list = new JsonArray();
                for (Map.Entry<Long, BigDecimal> e : set.stockByLocation(invId).entrySet()) {
                    if (locationId == null || locationId.equals(e.getKey())) {
                        JsonObject row = new JsonObject();
                        row.addProperty("invId", invId);
                        row.addProperty("locationId", e.getKey());
                        JsonObject loc = set.find("location", "locationid", e.getKey());
                        row.addProperty("locationName", loc == null ? "" : str(loc, "locationname"));
                        row.addProperty("skuId", 0);
                        row.addProperty("qty", e.getValue().toPlainString());
                        list.add(row);
                    }
                }
                data.add("data", listOf(list));
                return ok(bt, data);
            }
            case "allinventory_surplusqty":
            case "allInvQty": {
                Long locationId = p.has("locationId") ? longOf(p, "locationId") : null;
                String ids = str(p, "ids") != null ? str(p, "ids") : str(p, "invIds");
                JsonArray list = new JsonArray();
                for (String id : ids == null ? new String[0] : ids.split(",")) {
                    if (id.trim().isEmpty()) {
                        continue;
                    }
                    long invId = Long.parseLong(id.trim());
                    if ("allInvQty".equals(bt)) {
                        for (Map.Entry<Long, BigDecimal> e : set.stockByLocation(invId).entrySet()) {
                            if (locationId == null || locationId.equals(e.getKey())) {
                                JsonObject row = new JsonObject();
                                row.addProperty("invId", invId);
                                row.addProperty("locationId", e.getKey());
                                row.addProperty("skuId", 0);
                                row.addProperty("qty", e.getValue().toPlainString());
                                list.add(row);
                            }
                        }
                    } else {
                        JsonObject row = new JsonObject();
                        row.addProperty("inventoryId", invId);
                        row.addProperty("qty", set.stockOf(invId, locationId).toPlainString());
                        list.add(row);
                    }
                }
                data.add("list", list);
                return ok(bt, data);
            }
            case "allcustomer_balance": {
                JsonArray list = new JsonArray();
                String ids = str(p, "ids");
                for (String id : ids == null ? new String[0] : ids.split(",")) {
                    JsonObject c = id.trim().isEmpty() ? null : set.find("customer", "customerid", Long.parseLong(id.trim()));
                    if (c != null) {
                        JsonObject row = new JsonObject();
                        row.addProperty("contackId", c.get("customerid").getAsLong());
                        row.addProperty("balance", num(c, "balance").toPlainString());
                        list.add(row);
                    }
                }
                data.add("list", list);
                return ok(bt, data);
            }
            case "getInventorylist":
                data.add("data", productList(set, p));
                return ok(bt, data);
            case "getInventorydetail": {
                long invId = longOf(p, "invId");
                JsonObject product = set.find("inventory", "finvid", invId);
                JsonArray list = new JsonArray();
                for (Map.Entry<Long, BigDecimal> e : set.stockByLocation(invId).entrySet()) {
                    JsonObject loc = set.find("location", "locationid", e.getKey());
                    JsonObject row = new JsonObject();
                    row.addProperty("invId", invId);
                    row.addProperty("invName", str(product, "FName"));
                    row.addProperty("skuId", 0);
                    row.addProperty("locationId", e.getKey());
                    row.addProperty("locationName", loc == null ? "" : str(loc, "locationname"));
                    row.addProperty("qty", e.getValue().toPlainString());
                    row.addProperty("locationqty", e.getValue().toPlainString());
                    row.addProperty("unitName", unitName(set, product));
                    list.add(row);
                }
                data.add("data", listOf(list));
                return ok(bt, data);
            }
            case "commit_salebill":
                return ok(bt, commitSaleBills(s, set, uploadItems(p)));
            case "commit_contact":
                return ok(bt, commit(s, set, uploadItems(p), "customer", "customerid"));
            case "commit_ls_vip":
                return ok(bt, commit(s, set, uploadItems(p), "member", "id"));
            case "commit_location":
                return ok(bt, commit(s, set, uploadItems(p), "location", "locationid"));
            case "commit_staff":
                return ok(bt, commit(s, set, uploadItems(p), "staff", "id"));
            case "commit_assist":
                return ok(bt, commit(s, set, uploadItems(p), "assist", "assistId"));
            case "commit_inventory":
                return ok(bt, commit(s, set, uploadItems(p), "inventory", "finvid"));
            case "commint_settacct":
                return ok(bt, commit(s, set, uploadItems(p), "settacct", "id"));
            case "commit_unit":
                return ok(bt, commitUnits(s, set, p));
            case "commit_saleorder":
            case "commit_purorder":
            case "commit_purchasebill":
            case "commit_receipt":
            case "commit_payment":
            case "commit_transfer":
            case "commit_invoiin":
            case "commit_invoiout":
            case "commit_ori":
            case "commit_fundTf":
                return ok(bt, commit(s, set, uploadItems(p), bt.replace("commit_", "all_"), "billid"));
            case "indexReport":
                return ok(bt, indexReport(set, p));
            case "saleRank":
            case "profitRank":
                return ok(bt, rank(set, p, "profitRank".equals(bt)));
            case "receiveAndPay":
                return ok(bt, fundReport(set, p));
            case "stockDistribution":
                return ok(bt, stockReport(set, p));
            case "srcBillRefunds":
                return ok(bt, refundable(set, p));
            case "inventoryInOrder":
                return ok(bt, orderLeft(set, p));
            case "inventorySerNum": {
                JsonArray list = new JsonArray();
                for (JsonObject serial : set.table("serNum")) {
                    if (longOf(serial, "invId") == longOf(p, "invid") && (!p.has("locationId") || longOf(serial, "locationId") == longOf(p, "locationId"))) {
                        list.add(sent(serial, null));
                    }
                }
                data.add("serNum", list);
                return ok(bt, data);
            }
            case "bankBalanceReport":
                data.add("data", listOf(capitalReport(set, p)));
                return ok(bt, data);
            case "showInventoryWarnging":
                return ok(bt, stockWarnings(set, p));
            case "query_pd":
                data.add("data", stockCheckRows(set, p));
                return ok(bt, data);
            case "generatorPD":
                return ok(bt, generateStockCheckBills(s, set, p));
            case "uploadProductImg":
                data.addProperty("imgUrl", "standin/" + str(p, "productId") + ".jpg");
                return ok(bt, data);
            default:
                return envelope(0, "stand-in: unknown businessType " + bt, bt, JsonNull.INSTANCE);
        }
    }

    /** The request's parameters: the URL's paraData {"paras":[{...}]} merged over the plain ones. */
    private static JsonObject paras(Request r) {
        JsonObject p = new JsonObject();
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            p.addProperty(e.getKey(), e.getValue());
        }
        for (String raw : r.paraData) {
            JsonElement parsed;
            try {
                parsed = JsonParser.parseString(raw);
            } catch (RuntimeException e) {
                continue;
            }
            if (!parsed.isJsonObject()) {
                continue;
            }
            JsonElement paras = parsed.getAsJsonObject().get("paras");
            if (paras != null && paras.isJsonArray() && paras.getAsJsonArray().size() > 0) {
                paras = paras.getAsJsonArray().get(0);
            }
            if (paras != null && paras.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : paras.getAsJsonObject().entrySet()) {
                    p.add(e.getKey(), e.getValue());
                }
            }
        }
        return p;
    }

    /** An uploaded value: paras.key, a JSON text (or already JSON). */
    private static JsonElement uploadData(JsonObject p, String key) {
        JsonElement e = p.get(key);
        if (e != null && e.isJsonPrimitive()) {
            try {
                return JsonParser.parseString(e.getAsString());
            } catch (RuntimeException ex) {
                return null;
            }
        }
        return e;
    }

    private static JsonArray uploadItems(JsonObject p) {
        JsonElement e = uploadData(p, "data");
        if (e != null && e.isJsonArray()) {
            return e.getAsJsonArray();
        }
        JsonArray one = new JsonArray();
        if (e != null && e.isJsonObject()) {
            one.add(e);
        }
        return one;
    }

    private static List<JsonObject> page(AccountSet set, String table, String idKey, JsonObject p) {
        return page(set, table, idKey, p, 1);
    }

    /** unit: the precision, in millis, of the change times the app holds (members: whole seconds of their text modifyTime). */
    private static List<JsonObject> page(AccountSet set, String table, String idKey, JsonObject p, long unit) {
        long lasttag = longOf(p, "lasttag");
        int start = (int) longOf(p, "start");
        int length = p.has("length") ? (int) longOf(p, "length") : 0;
        return set.changedSince(table, idKey, lasttag, str(p, "lastIds"), start, length, unit);
    }

    private static long longOf(JsonObject p, String key) {
        String v = str(p, key);
        try {
            return v == null || v.isEmpty() ? 0 : new BigDecimal(v).longValue();
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Rows as sent: without the server's "_mt", and with modifyTime set from it, as millis ("long")
     * or as the parsers' text ("text"), or left alone (null).
     */
    private static JsonArray rows(List<JsonObject> rows, String modifyTime) {
        JsonArray out = new JsonArray();
        for (JsonObject row : rows) {
            out.add(sent(row, modifyTime));
        }
        return out;
    }

    private static JsonObject sent(JsonObject row, String modifyTime) {
        JsonObject copy = row.deepCopy();
        JsonElement mt = copy.remove("_mt");
        if (mt != null && "long".equals(modifyTime)) {
            copy.addProperty("modifyTime", mt.getAsLong());
        } else if (mt != null && "text".equals(modifyTime)) {
            copy.addProperty("modifyTime", CloudState.time(mt.getAsLong()));
        }
        return copy;
    }

    private static JsonObject listOf(JsonArray list) {
        JsonObject o = new JsonObject();
        o.add("list", list);
        return o;
    }

    private static JsonArray settAccts(AccountSet set) {
        JsonArray out = new JsonArray();
        for (JsonObject row : set.table("settacct")) {
            JsonObject copy = sent(row, null);
            // the app reads the account's id under the empty key
            copy.addProperty("", row.get("id").getAsLong());
            copy.addProperty("date", row.get("_mt").getAsLong());
            out.add(copy);
        }
        return out;
    }

    /** Products with their current stock in fqty. */
    private static JsonArray inventories(AccountSet set, List<JsonObject> rows) {
        JsonArray out = new JsonArray();
        for (JsonObject row : rows) {
            JsonObject copy = sent(row, "text");
            copy.addProperty("fqty", set.stockOf(row.get("finvid").getAsLong(), null).toPlainString());
            out.add(copy);
        }
        return out;
    }

    /**
     * Purchase bills and their returns, kept as uploaded, as the app's sync reads them: the bill id,
     * supplier (buId), full times, the lines' total less the bill's amount as its discount, and
     * lines with product, location, quantity, amount and serial numbers.
     */
    private static JsonArray purchaseBills(List<JsonObject> rows) {
        JsonArray out = new JsonArray();
        for (JsonObject row : rows) {
            JsonObject bill = sent(row, "text");
            String date = CloudState.time(millis(str(row, "createDate"), row.get("_mt").getAsLong()));
            bill.add("billId", row.get("billid"));
            bill.add("buId", row.get("customerId"));
            bill.addProperty("date", date);
            bill.addProperty("createDate", date);
            bill.addProperty("desc", str(row, "remark"));
            bill.addProperty("isCheck", 1);
            BigDecimal total = BigDecimal.ZERO;
            BigDecimal qty = BigDecimal.ZERO;
            for (JsonElement e : array(bill, "invs")) {
                JsonObject line = e.getAsJsonObject();
                BigDecimal amount = lineAmount(num(line, "num"), line);
                line.add("invId", line.get("inventoryId"));
                line.add("locationId", line.get("storeId"));
                line.add("qty", line.get("num"));
                line.addProperty("amount", amount.toPlainString());
                line.add("serNumList", serials(line, row.get("billid")));
                total = total.add(amount);
                qty = qty.add(num(line, "num"));
            }
            bill.addProperty("amount", str(row, "totalAmount"));
            bill.addProperty("totalAmount", total.toPlainString());
            bill.addProperty("disAmount", total.subtract(num(row, "totalAmount")).toPlainString());
            bill.addProperty("totalQty", qty.toPlainString());
            out.add(bill);
        }
        return out;
    }

    /** A line's amount: its quantity at its price, less its discount. */
    private static BigDecimal lineAmount(BigDecimal qty, JsonObject line) {
        return qty.multiply(num(line, "price")).subtract(num(line, "disAmount")).setScale(2, RoundingMode.HALF_UP);
    }

    /** Products matching the search (goods: name, number or barcode; barCode; categoryId; locationId), paged. */
    private static JsonObject productList(AccountSet set, JsonObject p) {
        String goods = str(p, "goods");
        String barCode = str(p, "barCode");
        long categoryId = longOf(p, "categoryId");
        long locationId = longOf(p, "locationId");
        JsonArray list = new JsonArray();
        for (JsonObject product : set.table("inventory")) {
            long invId = product.get("finvid").getAsLong();
            if (barCode != null && !barCode.isEmpty() && !barCode.equals(str(product, "barcode"))) {
                continue;
            }
            if (goods != null && !goods.isEmpty() && !(str(product, "FName").contains(goods)
                    || str(product, "FInvNO").contains(goods) || goods.equals(str(product, "barcode")))) {
                continue;
            }
            if (categoryId > 0 && categoryId != longOf(product, "categoryId")) {
                continue;
            }
            BigDecimal qty = set.stockOf(invId, locationId > 0 ? locationId : null);
            JsonObject item = new JsonObject();
            item.addProperty("invId", invId);
            item.addProperty("skuId", 0);
            item.addProperty("skuName", "");
            item.addProperty("invName", str(product, "FName"));
            item.addProperty("invNumber", str(product, "FInvNO"));
            item.addProperty("invSpec", str(product, "FSpec"));
            item.addProperty("barCode", str(product, "barcode"));
            item.addProperty("unitName", unitName(set, product));
            item.addProperty("qty", qty.toPlainString());
            item.addProperty("secondQty", "");
            item.addProperty("salePrice", str(product, "price"));
            item.addProperty("purPrice", str(product, "purPrice"));
            item.addProperty("isSerNum", longOf(product, "isSerNum"));
            item.addProperty("imageUrl", str(product, "imgRemoteUrl") == null ? "" : str(product, "imgRemoteUrl"));
            list.add(item);
        }
        int page = Math.max(1, (int) longOf(p, "page"));
        int rows = p.has("rows") ? Math.max(1, (int) longOf(p, "rows")) : Math.max(1, list.size());
        JsonArray pageRows = new JsonArray();
        for (int i = (page - 1) * rows; i < list.size() && i < page * rows; i++) {
            pageRows.add(list.get(i));
        }
        JsonObject result = listOf(pageRows);
        result.addProperty("total", list.size());
        return result;
    }

    private static String unitName(AccountSet set, JsonObject product) {
        JsonObject unit = unit(set, longOf(product, "FUnitId"));
        return unit == null ? "" : str(unit, "unitname");
    }

    /** How many base units a line's unit holds (1 where its unit is not known or has no rate). */
    private static BigDecimal rate(AccountSet set, JsonObject line) {
        JsonObject unit = unit(set, firstLong(line, "unitId"));
        return unit == null || num(unit, "rate").signum() == 0 ? BigDecimal.ONE : num(unit, "rate");
    }

    private static JsonObject unit(AccountSet set, long unitId) {
        for (JsonObject type : set.table("unitType")) {
            for (JsonElement u : array(type, "units")) {
                if (u.getAsJsonObject().get("unitid").getAsLong() == unitId) {
                    return u.getAsJsonObject();
                }
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ uploads

    /** Stores uploaded rows (new ones get an id) and answers with the success list. */
    private static JsonObject commit(CloudState s, AccountSet set, JsonArray items, String table, String idKey) {
        long now = System.currentTimeMillis();
        JsonArray success = new JsonArray();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            long tempId = firstLong(item, "tempId", "tempid", "id");
            long onlineId = firstLong(item, "onlineId", "onlineid", idKey);
            JsonObject row = onlineId > 0 ? set.find(table, idKey, onlineId) : null;
            boolean stockBill = STOCK_BILL_PREFIX.containsKey(table);
            boolean moneyBill = MONEY_BILLS.containsKey(table);
            boolean known = row != null;
            if (known && stockBill) {
                // an edited or deleted bill first gives back what it moved
                moveStock(set, table, row, now, -1);
            } else if (known && moneyBill) {
                book(set, table, row, now, -1);
            }
            String cardNo = row == null ? null : str(row, "cardNo");
            if (row == null) {
                onlineId = onlineId > 0 ? onlineId : s.newId();
                row = new JsonObject();
                set.table(table).add(row);
            }
            for (Map.Entry<String, JsonElement> f : item.entrySet()) {
                row.add(f.getKey(), f.getValue());
            }
            row.addProperty(idKey, onlineId);
            row.addProperty("_mt", now);
            if ("customer".equals(table) || "inventory".equals(table)) {
                // the upload carries the device's own state; on the server the row is in use (1) or deleted (2)
                row.addProperty("state", longOf(item, "state") == 2 ? 2 : 1);
            }
            if ("customer".equals(table) && !row.has("balance")) {
                // a new contact owes its opening receivable less its prepayment (a supplier's debt is negative)
                BigDecimal opening = num(row, "amount").subtract(num(row, "periodMoney"));
                row.addProperty("initDebt", opening.toPlainString());
                row.addProperty("balance", ("10".equals(str(row, "type")) ? opening.negate() : opening).toPlainString());
            }
            if ("member".equals(table) && (str(item, "cardNo") == null || str(item, "cardNo").isEmpty())) {
                // a member uploaded without a card number keeps the one the server holds
                row.addProperty("cardNo", cardNo == null ? "" : cardNo);
            }
            if ("member".equals(table) && !row.has("points")) {
                // the server holds a member's points: a new member has none
                row.addProperty("points", "0");
            }
            boolean deleted = longOf(item, "state") == 2;
            if (stockBill && !deleted) {
                String billNo = moveStock(set, table, row, now, 1);
                if (!known) {
                    row.addProperty("billNo", billNo);
                }
                if (!known && table.startsWith("all_invoi")) {
                    // the server stamps a new other in or out bill with the time it made it
                    row.addProperty("createDate", CloudState.time(now));
                }
            } else if (BILL_PREFIX.containsKey(table) && !row.has("billNo")) {
                // the app leaves numbering its bills to the server
                row.addProperty("billNo", BILL_PREFIX.get(table) + new SimpleDateFormat("yyyyMMdd").format(now)
                        + String.format("%03d", set.table(table).size()));
            }
            if (moneyBill && !deleted) {
                book(set, table, row, now, 1);
            }
            if (deleted && DELETE_TYPES.containsKey(table)) {
                // a deleted row leaves the rows the download sends; the delete sync reports it
                set.delete(table, idKey, onlineId, DELETE_TYPES.get(table));
            }
            JsonObject ok = successEntry(tempId, onlineId, row.has("billNo")
                    ? str(row, "billNo") : "member".equals(table) ? str(row, "cardNo") : str(item, "number"), now);
            // the app keeps a row by the state the answer echoes: 2, deleted
            ok.addProperty("state", longOf(item, "state"));
            if ("all_invoiout".equals(table)) {
                // the app prices an other-out bill's lines from their cost (invid, price)
                ok.add("unitCost", row.get("invs"));
            }
            success.add(ok);
        }
        return batchResult(success, new JsonArray(), now);
    }

    /**
     * Units as unit management uploads them (data: units of no group, data2: unit groups with
     * their units), kept in the table all_unit answers from (units of no group in group 0); a
     * new one gets an id, state 2 removes one. The answer names the ids under data.successlist
     * (tempId, unitId) and data2.successlist (tempId, onlineId, units).
     */
    private static JsonObject commitUnits(CloudState s, AccountSet set, JsonObject p) {
        long now = System.currentTimeMillis();
        JsonObject single = set.find("unitType", "unitTypeId", 0);
        if (single == null) {
            single = new JsonObject();
            single.addProperty("unitTypeId", 0);
            single.addProperty("unitTypeName", "");
            set.table("unitType").add(single);
        }
        JsonArray units = new JsonArray();
        for (JsonElement e : uploadItems(p)) {
            JsonObject ok = new JsonObject();
            ok.addProperty("tempId", firstLong(e.getAsJsonObject(), "tempId"));
            ok.addProperty("unitId", keepUnit(s, single, e.getAsJsonObject(), "name"));
            units.add(ok);
        }
        single.addProperty("_mt", now);
        JsonArray groups = new JsonArray();
        JsonElement uploaded = uploadData(p, "data2");
        for (JsonElement e : uploaded != null && uploaded.isJsonArray() ? uploaded.getAsJsonArray() : new JsonArray()) {
            JsonObject group = e.getAsJsonObject();
            long id = firstLong(group, "onlineId");
            JsonObject row = id > 0 ? set.find("unitType", "unitTypeId", id) : null;
            if (row == null) {
                row = new JsonObject();
                row.addProperty("unitTypeId", id = s.newId());
                set.table("unitType").add(row);
            }
            row.addProperty("unitTypeName", str(group, "unitTypeName"));
            row.addProperty("_mt", now);
            JsonObject ok = new JsonObject();
            ok.addProperty("tempId", firstLong(group, "tempId"));
            ok.addProperty("onlineId", id);
            JsonArray kept = new JsonArray();
            for (JsonElement u : array(group, "units")) {
                JsonObject unit = new JsonObject();
                unit.addProperty("tempId", firstLong(u.getAsJsonObject(), "tempId"));
                unit.addProperty("onlineId", keepUnit(s, row, u.getAsJsonObject(), "unitName"));
                kept.add(unit);
            }
            ok.add("units", kept);
            if (longOf(group, "state") == 2) {
                set.table("unitType").remove(row);
            }
            groups.add(ok);
        }
        JsonObject data = new JsonObject();
        data.add("data", batchResult(units, new JsonArray(), now).getAsJsonObject("data"));
        data.add("data2", batchResult(groups, new JsonArray(), now).getAsJsonObject("data"));
        return data;
    }

    /** Keeps an uploaded unit in its group's units (a new one gets an id, state 2 removes it); returns its id. */
    private static long keepUnit(CloudState s, JsonObject group, JsonObject upload, String nameKey) {
        if (!group.has("units")) {
            group.add("units", new JsonArray());
        }
        long id = firstLong(upload, "onlineId");
        JsonObject unit = null;
        for (JsonElement u : array(group, "units")) {
            unit = u.getAsJsonObject().get("unitid").getAsLong() == id ? u.getAsJsonObject() : unit;
        }
        if (unit == null) {
            unit = new JsonObject();
            unit.addProperty("unitid", id = s.newId());
            group.getAsJsonArray("units").add(unit);
        }
        unit.addProperty("unitname", str(upload, nameKey));
        unit.addProperty("rate", upload.has("rate") ? str(upload, "rate") : "1");
        unit.addProperty("isDefault", !upload.has("isDefault") || upload.get("isDefault").getAsBoolean());
        unit.addProperty("isDelete", upload.has("isDelete") && upload.get("isDelete").getAsBoolean());
        if (longOf(upload, "state") == 2) {
            group.getAsJsonArray("units").remove(unit);
        }
        return id;
    }

    /** Other bills the server numbers, with the prefix of their numbers. */
    private static final Map<String, String> BILL_PREFIX = new LinkedHashMap<>();

    static {
        BILL_PREFIX.put("all_purchasebill", "CG");
    }

    /** The bills that move stock, with the prefix of the numbers the server gives them. */
    private static final Map<String, String> STOCK_BILL_PREFIX = new LinkedHashMap<>();

    static {
        STOCK_BILL_PREFIX.put("all_transfer", "DB");
        STOCK_BILL_PREFIX.put("all_invoiin", "QTRK");
        STOCK_BILL_PREFIX.put("all_invoiout", "QTCK");
    }

    /** The tables whose deleted rows the delete sync reports, with the type it gives them. */
    private static final Map<String, Integer> DELETE_TYPES = new LinkedHashMap<>();

    static {
        DELETE_TYPES.put("all_receipt", 3);
        DELETE_TYPES.put("all_payment", 4);
        DELETE_TYPES.put("all_purchasebill", 5);
        DELETE_TYPES.put("all_transfer", 8);
        DELETE_TYPES.put("all_invoiout", 15);
        DELETE_TYPES.put("all_invoiin", 16);
        DELETE_TYPES.put("all_fundTf", 19);
        DELETE_TYPES.put("member", 20);
    }

    /**
     * The bills that move money, with how the capital report names them (type number, type) and
     * where their account lines are (list, account id and amount keys). A fund transfer's line
     * also takes its amount from paySettacctId.
     */
    private static final Map<String, String[]> MONEY_BILLS = new LinkedHashMap<>();

    static {
        MONEY_BILLS.put("salebill", new String[]{"SALE", "销货单", "accounts", "accId", "payment"});
        MONEY_BILLS.put("all_purchasebill", new String[]{"PUR", "购货单", "accounts", "accId", "payment"});
        MONEY_BILLS.put("all_receipt", new String[]{"Receipt", "收款单", "settaccts", "acctId", "amount"});
        MONEY_BILLS.put("all_payment", new String[]{"PAYMENT", "付款单", "settaccts", "acctId", "amount"});
        MONEY_BILLS.put("all_fundTf", new String[]{"ZJZZ", "资金转账单", "entries", "recSettacctId", "amount"});
    }

    /** 1 for a bill that brings money in (a sale, a purchase return, a receipt), -1 for one that pays out. */
    private static BigDecimal moneyIn(String table, JsonObject bill) {
        boolean out = "all_purchasebill".equals(table) || "all_payment".equals(table);
        return out == isReturn(bill) ? BigDecimal.ONE : BigDecimal.ONE.negate();
    }

    /** Whether a bill is a sale return (150602) or a purchase return (150502). */
    private static boolean isReturn(JsonObject bill) {
        return longOf(bill, "transType") == 150602L || longOf(bill, "transType") == 150502L;
    }

    /**
     * The money a bill moves, a row per account line: accId, amount (negative: paid out), income,
     * expenditure, date (millis), billNo, billType, billTypeNo and buName.
     */
    private static List<JsonObject> money(AccountSet set, String table, JsonObject bill) {
        String[] kind = MONEY_BILLS.get(table);
        BigDecimal in = moneyIn(table, bill);
        JsonObject contact = set.find("customer", "customerid", firstLong(bill, "contackid", "customerId", "buId"));
        String billNo = str(bill, bill.has("number") ? "number" : "billNo");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : array(bill, kind[2])) {
            for (String acctKey : "ZJZZ".equals(kind[0]) ? new String[]{kind[3], "paySettacctId"} : new String[]{kind[3]}) {
                BigDecimal amount = num(e.getAsJsonObject(), kind[4]).abs().multiply("paySettacctId".equals(acctKey) ? in.negate() : in);
                boolean income = "SALE".equals(kind[0]) || (!"PUR".equals(kind[0]) && amount.signum() > 0);
                JsonObject row = new JsonObject();
                row.addProperty("accId", firstLong(e.getAsJsonObject(), acctKey));
                row.addProperty("amount", amount);
                row.addProperty("income", income ? amount : BigDecimal.ZERO);
                row.addProperty("expenditure", income ? BigDecimal.ZERO : amount.negate());
                row.addProperty("date", millis(str(bill, bill.has("date") ? "date" : "createDate"), bill.get("_mt").getAsLong()));
                row.addProperty("billNo", billNo == null ? "" : billNo);
                row.addProperty("billType", isReturn(bill) ? kind[1].replace("单", "退货单") : kind[1]);
                row.addProperty("billTypeNo", kind[0]);
                row.addProperty("buName", contact == null ? "" : str(contact, "name"));
                rows.add(row);
            }
        }
        return rows;
    }

    /** The money every bill of the set moved, oldest first. */
    private static List<JsonObject> allMoney(AccountSet set) {
        List<JsonObject> rows = new ArrayList<>();
        for (String table : MONEY_BILLS.keySet()) {
            for (JsonObject bill : set.table(table)) {
                rows.addAll(money(set, table, bill));
            }
        }
        rows.sort(Comparator.comparingLong(r -> r.get("date").getAsLong()));
        return rows;
    }

    /**
     * A bill that moves money (sign 1), or gives it back (-1, before an edit or a deletion): its
     * account lines move the accounts' balances and its contact owes what it leaves unpaid; a
     * purchase (or its return) also brings its lines' quantities, in their units' base quantity,
     * into stock (or takes them out).
     */
    private static void book(AccountSet set, String table, JsonObject bill, long now, int sign) {
        BigDecimal in = moneyIn(table, bill).multiply(BigDecimal.valueOf(sign));
        BigDecimal owed = num(bill, "totalAmount").multiply(in);
        for (JsonObject m : money(set, table, bill)) {
            BigDecimal amount = num(m, "amount").multiply(BigDecimal.valueOf(sign));
            JsonObject acct = set.find("settacct", "id", m.get("accId").getAsLong());
            if (acct != null) {
                acct.addProperty("amount", num(acct, "amount").add(amount).toPlainString());
                acct.addProperty("_mt", now);
            }
            owed = owed.subtract(amount);
        }
        JsonObject contact = set.find("customer", "customerid", firstLong(bill, "customerId", "buId"));
        if (contact != null) {
            contact.addProperty("balance", num(contact, "balance").add(owed).toPlainString());
            contact.addProperty("_mt", now);
        }
        for (JsonElement e : "all_purchasebill".equals(table) ? array(bill, "invs") : new JsonArray()) {
            JsonObject line = e.getAsJsonObject();
            long invId = firstLong(line, "inventoryId");
            set.addStock(invId, firstLong(line, "storeId"), num(line, "num").multiply(rate(set, line)).multiply(in.negate()));
            moveSerials(set, invId, firstLong(line, "storeId"), line, in.signum() < 0);
            JsonObject product = set.find("inventory", "finvid", invId);
            if (product != null) {
                product.addProperty("_mt", now);
            }
        }
    }

    /** Moves a line's serial numbers with its stock: into a location, or out of the set's stock. */
    private static void moveSerials(AccountSet set, long invId, long locationId, JsonObject line, boolean in) {
        for (JsonElement e : array(line, "serNumList")) {
            String serNum = str(e.getAsJsonObject(), "serNum");
            set.table("serNum").removeIf(r -> longOf(r, "invId") == invId && str(r, "sernum").equals(serNum));
            if (in) {
                JsonObject location = set.find("location", "locationid", locationId);
                JsonObject row = new JsonObject();
                row.addProperty("invId", invId);
                row.addProperty("skuId", firstLong(line, "skuId"));
                row.addProperty("skuName", "");
                row.addProperty("locationId", locationId);
                row.addProperty("locationName", location == null ? "" : str(location, "locationname"));
                row.addProperty("sernum", serNum);
                row.addProperty("desc", str(e.getAsJsonObject(), "desc") == null ? "" : str(e.getAsJsonObject(), "desc"));
                set.table("serNum").add(row);
            }
        }
    }

    /**
     * A stock bill the server takes (sign 1) or gives back (-1, before an edit or a deletion): a
     * transfer moves each line's quantity from its out location to its in location, an other-in
     * bill adds to its locations and an other-out bill takes from them, all in their units' base
     * quantity, its lines and total costed at the purchase price. The stored row is also read
     * back by the app's sync (billId, lines with their serial numbers). Returns a new bill number.
     */
    private static String moveStock(AccountSet set, String table, JsonObject row, long now, int sign) {
        BigDecimal s = BigDecimal.valueOf(sign);
        BigDecimal cost = BigDecimal.ZERO;
        row.add("billId", row.get("billid"));
        for (JsonElement e : array(row, "invs")) {
            JsonObject line = e.getAsJsonObject();
            if (!line.has("serNumList") || line.get("serNumList").isJsonNull()) {
                line.add("serNumList", new JsonArray());
            }
            BigDecimal unitRate = rate(set, line);
            if ("all_transfer".equals(table)) {
                long invId = firstLong(line, "inventoryId");
                BigDecimal qty = num(line, "num").multiply(unitRate).multiply(s);
                set.addStock(invId, firstLong(line, "outLocation"), qty.negate());
                set.addStock(invId, firstLong(line, "inLocation"), qty);
                moveSerials(set, invId, firstLong(line, sign > 0 ? "inLocation" : "outLocation"), line, true);
            } else {
                BigDecimal qty = num(line, "qty").multiply(unitRate).multiply(s);
                line.addProperty("skuId", firstLong(line, "skuId"));
                set.addStock(firstLong(line, "invId"), firstLong(line, "locationId"),
                        "all_invoiin".equals(table) ? qty : qty.negate());
                if ("all_invoiout".equals(table) && sign > 0) {
                    // what goes out is costed at the purchase price of its base units
                    line.addProperty("price", purPrice(set, firstLong(line, "invId")).multiply(unitRate).toPlainString());
                    line.addProperty("amount", lineAmount(num(line, "qty"), line).toPlainString());
                    line.add("invid", line.get("invId"));
                    cost = cost.add(num(line, "amount"));
                    row.addProperty("totalAmount", cost.toPlainString());
                }
                moveSerials(set, firstLong(line, "invId"), firstLong(line, "locationId"), line, "all_invoiin".equals(table) == sign > 0);
            }
        }
        return STOCK_BILL_PREFIX.get(table) + new SimpleDateFormat("yyyyMMdd").format(now)
                + String.format("%04d", set.table(table).size());
    }

    /**
     * The book stock of each product in each location (locationId -1: all; showZero 1: also the
     * empty ones), matching goods (name, number or barcode), paged by page and rows.
     */
    private static JsonObject stockCheckRows(AccountSet set, JsonObject p) {
        String goods = str(p, "goods");
        long locationId = longOf(p, "locationId");
        JsonArray list = new JsonArray();
        for (JsonObject product : set.table("inventory")) {
            if (goods != null && !goods.isEmpty() && !(str(product, "FName").contains(goods)
                    || str(product, "FInvNO").contains(goods) || goods.equals(str(product, "barcode")))) {
                continue;
            }
            long invId = product.get("finvid").getAsLong();
            for (JsonObject location : set.table("location")) {
                long id = location.get("locationid").getAsLong();
                BigDecimal qty = set.stockOf(invId, id);
                if ((locationId > 0 && locationId != id) || (qty.signum() == 0 && !"1".equals(str(p, "showZero")))) {
                    continue;
                }
                JsonObject row = new JsonObject();
                row.addProperty("invId", invId);
                row.addProperty("invName", str(product, "FName"));
                row.addProperty("invNumber", str(product, "FInvNO"));
                row.addProperty("invSpec", str(product, "FSpec"));
                row.addProperty("skuId", "0");
                row.addProperty("locationId", id);
                row.addProperty("locationName", str(location, "locationname"));
                row.addProperty("unitId", longOf(product, "FUnitId"));
                row.addProperty("unitName", unitName(set, product));
                row.addProperty("qty", qty.toPlainString());
                row.addProperty("isSerNum", longOf(product, "isSerNum"));
                list.add(row);
            }
        }
        int page = Math.max(1, (int) longOf(p, "page"));
        int rows = p.has("rows") ? Math.max(1, (int) longOf(p, "rows")) : Math.max(1, list.size());
        JsonArray pageRows = new JsonArray();
        for (int i = (page - 1) * rows; i < list.size() && i < page * rows; i++) {
            pageRows.add(list.get(i));
        }
        JsonObject result = new JsonObject();
        result.add("rows", pageRows);
        result.addProperty("total", list.size());
        return result;
    }

    /**
     * Products whose stock in a location is below their lower limit (warnType 1), above their upper
     * limit (2) or either (0); warning is how far off the limit it is. Paged by start and length.
     */
    private static JsonObject stockWarnings(AccountSet set, JsonObject p) {
        long warnType = longOf(p, "warnType");
        JsonArray items = new JsonArray();
        for (JsonObject product : set.table("inventory")) {
            BigDecimal low = num(product, product.has("lowQty") ? "lowQty" : "lowqty");
            BigDecimal high = num(product, product.has("highQty") ? "highQty" : "highqty");
            long invId = product.get("finvid").getAsLong();
            for (Map.Entry<Long, BigDecimal> e : set.stockByLocation(invId).entrySet()) {
                BigDecimal qty = e.getValue();
                BigDecimal warning = warnType != 2 && low.signum() > 0 && qty.compareTo(low) < 0 ? low.subtract(qty)
                        : warnType != 1 && high.signum() > 0 && qty.compareTo(high) > 0 ? qty.subtract(high) : null;
                if (warning == null) {
                    continue;
                }
                JsonObject location = set.find("location", "locationid", e.getKey());
                JsonObject item = new JsonObject();
                item.addProperty("name", str(product, "FName"));
                item.addProperty("number", str(product, "FInvNO"));
                item.addProperty("spec", str(product, "FSpec"));
                item.addProperty("unitName", unitName(set, product));
                item.addProperty("qty", qty.toPlainString());
                item.addProperty("lowQty", low.toPlainString());
                item.addProperty("highQty", high.toPlainString());
                item.addProperty("warning", warning.toPlainString());
                item.addProperty("locationId", e.getKey());
                item.addProperty("locationName", location == null ? "" : str(location, "locationname"));
                items.add(item);
            }
        }
        int start = (int) longOf(p, "start");
        int length = p.has("length") ? (int) longOf(p, "length") : items.size();
        JsonArray page = new JsonArray();
        for (int i = Math.max(0, start); i < items.size() && i < start + length; i++) {
            page.add(items.get(i));
        }
        JsonObject result = new JsonObject();
        result.add("items", page);
        return result;
    }

    /**
     * A stock check's counted differences become a stock gain (150701, priced at the purchase
     * price) and a stock loss (150801) order; the app then commits them as other in and out bills.
     */
    private static JsonObject generateStockCheckBills(CloudState s, AccountSet set, JsonObject p) {
        JsonElement upload = uploadData(p, "data");
        JsonElement entries = upload != null && upload.isJsonObject() ? uploadData(upload.getAsJsonObject(), "entries") : null;
        JsonObject gain = null;
        JsonObject loss = null;
        for (JsonElement e : entries != null && entries.isJsonArray() ? entries.getAsJsonArray() : new JsonArray()) {
            JsonObject entry = e.getAsJsonObject();
            BigDecimal change = num(entry, "change");
            if (change.signum() == 0) {
                continue;
            }
            JsonObject order = change.signum() > 0 ? gain : loss;
            if (order == null) {
                order = new JsonObject();
                order.addProperty("orderId", s.newId());
                order.addProperty("transType", change.signum() > 0 ? 150701 : 150801);
                order.addProperty("billType", change.signum() > 0 ? "PY" : "PK");
                order.addProperty("totalAmount", "0");
                order.addProperty("totalQty", "0");
                order.addProperty("date", str(upload.getAsJsonObject(), "date"));
                order.add("entries", new JsonArray());
                if (change.signum() > 0) {
                    gain = order;
                } else {
                    loss = order;
                }
            }
            long invId = firstLong(entry, "invId");
            BigDecimal price = purPrice(set, invId);
            BigDecimal amount = price.multiply(change.abs());
            JsonObject line = new JsonObject();
            line.addProperty("invId", invId);
            line.addProperty("invName", str(entry, "invName"));
            line.addProperty("locationId", firstLong(entry, "locationId"));
            line.addProperty("locationName", str(entry, "locationName"));
            line.addProperty("unitId", firstLong(entry, "unitId"));
            line.addProperty("qty", change.abs().toPlainString());
            line.addProperty("price", price.toPlainString());
            line.addProperty("amount", amount.toPlainString());
            order.getAsJsonArray("entries").add(line);
            order.addProperty("totalAmount", num(order, "totalAmount").add(amount).toPlainString());
            order.addProperty("totalQty", num(order, "totalQty").add(change.abs()).toPlainString());
        }
        JsonArray success = new JsonArray();
        for (JsonObject order : new JsonObject[] {gain, loss}) {
            if (order != null) {
                success.add(order);
            }
        }
        JsonObject result = new JsonObject();
        result.add("successList", success);
        result.add("failList", new JsonArray());
        JsonObject data = new JsonObject();
        data.add("data", result);
        return data;
    }

    private static long firstLong(JsonObject o, String... keys) {
        for (String k : keys) {
            String v = str(o, k);
            if (v != null && !v.isEmpty() && !"null".equals(v)) {
                try {
                    long l = new BigDecimal(v).longValue();
                    if (l != 0) {
                        return l;
                    }
                } catch (NumberFormatException ex) {
                    // not a number
                }
            }
        }
        return 0;
    }

    private static JsonObject successEntry(long tempId, long onlineId, String billNo, long now) {
        JsonObject ok = new JsonObject();
        ok.addProperty("tempId", tempId);
        ok.addProperty("tempid", tempId);
        ok.addProperty("onlineId", onlineId);
        ok.addProperty("locationid", onlineId);
        ok.addProperty("billNo", billNo == null ? "" : billNo);
        ok.addProperty("state", 0);
        ok.addProperty("createTime", CloudState.time(now));
        ok.addProperty("modifyTime", CloudState.time(now));
        ok.addProperty("lastModifyTime", CloudState.time(now));
        return ok;
    }

    /**
     * The answer to an upload, in each form the app's readers take: successList/failList in data
     * and again in data.data, there also as successlist/faillist.
     */
    private static JsonObject batchResult(JsonArray success, JsonArray fail, long now) {
        JsonObject inner = new JsonObject();
        inner.addProperty("lastModifyTime", CloudState.time(now));
        inner.add("successList", success);
        inner.add("failList", fail);
        inner.add("successlist", success);
        inner.add("faillist", fail);
        JsonObject data = inner.deepCopy();
        data.addProperty("status", 200);
        data.addProperty("message", "success");
        data.remove("successlist");
        data.remove("faillist");
        data.add("data", inner);
        return data;
    }

    /**
     * Sale bills (sales, and returns with trans type 150602): each is stored as the app reads bills
     * back, takes its quantities, in their units' base quantity, off (or back into) stock, and books
     * its unpaid part on the customer and its payments on the settle accounts.
     */
    private static JsonObject commitSaleBills(CloudState s, AccountSet set, JsonArray items) {
        long now = System.currentTimeMillis();
        JsonArray success = new JsonArray();
        JsonArray fail = new JsonArray();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            long tempId = firstLong(item, "tempId");
            long onlineId = firstLong(item, "onlineId");
            JsonObject known = onlineId > 0 ? set.find("salebill", "billid", onlineId) : null;
            if (known != null) {
                // a bill the server holds already: only its state and remark change
                known.addProperty("remark", str(item, "remark"));
                known.addProperty("isCheck", firstLong(item, "isCheck"));
                known.addProperty("_mt", now);
                success.add(successEntry(tempId, onlineId, str(known, "number"), now));
                continue;
            }
            String missing = missingProduct(set, item);
            if (missing != null) {
                JsonObject failed = new JsonObject();
                failed.addProperty("tempId", tempId);
                failed.addProperty("reason", "商品" + missing + "不存在");
                fail.add(failed);
                continue;
            }
            boolean isReturn = 150602L == firstLong(item, "transType");
            BigDecimal sign = isReturn ? BigDecimal.ONE : BigDecimal.ONE.negate();
            long billId = s.newId();
            String number = (isReturn ? "XSTH" : "XS") + new SimpleDateFormat("yyyyMMdd").format(now)
                    + String.format("%04d", set.table("salebill").size() + 1);
            JsonObject bill = new JsonObject();
            bill.addProperty("billid", billId);
            bill.addProperty("number", number);
            bill.addProperty("transType", isReturn ? 150602L : 150601L);
            long date = millis(str(item, "createDate"), now);
            bill.addProperty("date", date);
            bill.addProperty("createDate", date);
            bill.addProperty("contackid", str(item, "customerId"));
            bill.addProperty("userName", str(item, "cashierName"));
            bill.addProperty("realName", str(item, "cashierName"));
            for (String staff : new String[]{"cashierId", "empId"}) {
                if (firstLong(item, staff) > 0) { // -1: none
                    bill.addProperty(staff, firstLong(item, staff));
                }
            }
            bill.addProperty("remark", str(item, "remark"));
            bill.addProperty("totalAmount", num(item, "totalAmount").toPlainString());
            bill.addProperty("amount", num(item, "totalAmount").toPlainString());
            bill.addProperty("rpAmount", num(item, "rpAmount").toPlainString());
            bill.addProperty("isCheck", 1);
            bill.addProperty("state", 0);
            if (item.has("memberId")) {
                bill.add("memberId", item.get("memberId"));
            }
            JsonArray invs = new JsonArray();
            for (JsonElement ie : array(item, "invs")) {
                JsonObject entry = ie.getAsJsonObject();
                long invId = firstLong(entry, "inventoryId", "invId", "invid");
                long locationId = firstLong(entry, "storeId", "locationId");
                BigDecimal qty = num(entry, "num").abs();
                set.addStock(invId, locationId, qty.multiply(rate(set, entry)).multiply(sign));
                moveSerials(set, invId, locationId, entry, isReturn);
                JsonObject product = set.find("inventory", "finvid", invId);
                if (product != null) {
                    product.addProperty("_mt", now);
                }
                JsonObject line = new JsonObject();
                line.addProperty("entryId", s.newId());
                line.addProperty("invid", invId);
                line.addProperty("storeid", locationId);
                line.addProperty("skuId", firstLong(entry, "skuId"));
                line.addProperty("unitId", firstLong(entry, "unitId"));
                line.addProperty("qty", (isReturn ? qty.negate() : qty).toPlainString());
                line.addProperty("price", num(entry, "price").toPlainString());
                line.addProperty("disAmount", num(entry, "disAmount").toPlainString());
                line.addProperty("disRate", num(entry, "disRate").toPlainString());
                line.addProperty("amount", lineAmount(qty, entry).toPlainString());
                line.addProperty("transType", isReturn ? 150602L : 150601L);
                line.add("serNumList", serials(entry, new JsonPrimitive(billId)));
                for (String source : new String[]{"srcOrderId", "srcOrderEntryId", "srcBillId", "srcBillEntryId"}) {
                    line.addProperty(source, firstLong(entry, source));
                }
                invs.add(line);
            }
            bill.add("invs", invs);
            BigDecimal paid = BigDecimal.ZERO;
            JsonArray accounts = new JsonArray();
            for (JsonElement ae : array(item, "accounts")) {
                JsonObject account = ae.getAsJsonObject();
                BigDecimal payment = num(account, "payment").abs();
                paid = paid.add(payment);
                JsonObject acct = set.find("settacct", "id", firstLong(account, "accId"));
                if (acct != null) {
                    acct.addProperty("amount", num(acct, "amount").subtract(payment.multiply(sign)).toPlainString());
                    acct.addProperty("_mt", now);
                }
                JsonObject entry = new JsonObject();
                entry.addProperty("accId", firstLong(account, "accId"));
                entry.addProperty("wayId", firstLong(account, "wayId"));
                entry.addProperty("payment", payment.toPlainString());
                entry.addProperty("settlement", str(account, "settlement"));
                accounts.add(entry);
            }
            bill.add("accounts", accounts);
            JsonObject customer = set.find("customer", "customerid", firstLong(item, "customerId"));
            if (customer != null) {
                BigDecimal owed = num(item, "totalAmount").abs().subtract(paid);
                customer.addProperty("balance", num(customer, "balance").subtract(owed.multiply(sign)).toPlainString());
                customer.addProperty("_mt", now);
            }
            bill.addProperty("_mt", now);
            set.table("salebill").add(bill);
            JsonObject ok = successEntry(tempId, billId, number, now);
            ok.addProperty("userName", str(item, "cashierName") == null ? "" : str(item, "cashierName"));
            success.add(ok);
        }
        return batchResult(success, fail, now);
    }

    private static String missingProduct(AccountSet set, JsonObject bill) {
        for (JsonElement ie : array(bill, "invs")) {
            long invId = firstLong(ie.getAsJsonObject(), "inventoryId", "invId", "invid");
            if (set.find("inventory", "finvid", invId) == null) {
                return String.valueOf(invId);
            }
        }
        return null;
    }

    private static JsonArray array(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static long millis(String text, long fallback) {
        if (text == null || text.isEmpty()) {
            return fallback;
        }
        for (String format : new String[]{CloudState.TIME_FORMAT, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"}) {
            SimpleDateFormat f = new SimpleDateFormat(format);
            f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            try {
                return f.parse(text).getTime();
            } catch (ParseException e) {
                // try the next form
            }
        }
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    // ------------------------------------------------------------------ reports

    /** The sale bills dated within the request's startDate..endDate (whole days). */
    private static List<JsonObject> billsIn(AccountSet set, JsonObject p) {
        List<JsonObject> bills = new ArrayList<>();
        for (JsonObject bill : set.table("salebill")) {
            if (within(bill.get("date").getAsLong(), str(p, "startDate"), str(p, "endDate"))) {
                bills.add(bill);
            }
        }
        return bills;
    }

    /** Whether a time falls within the days from..to (an empty or missing end is open). */
    private static boolean within(long date, String from, String to) {
        return date >= millis(from, 0) && (to == null || to.isEmpty() || date <= millis(to, Long.MAX_VALUE - DAY) + DAY - 1);
    }

    private static final long DAY = 24L * 3600 * 1000;

    private static String day(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return f.format(millis);
    }

    private static BigDecimal purPrice(AccountSet set, long invId) {
        return num(set.find("inventory", "finvid", invId), "purPrice");
    }

    private static JsonObject indexReport(AccountSet set, JsonObject p) {
        long saleNum = 0;
        BigDecimal total = BigDecimal.ZERO;
        BigDecimal back = BigDecimal.ZERO;
        BigDecimal profit = BigDecimal.ZERO;
        for (JsonObject bill : billsIn(set, p)) {
            boolean isReturn = bill.get("transType").getAsLong() == 150602L;
            for (JsonElement le : array(bill, "invs")) {
                JsonObject line = le.getAsJsonObject();
                BigDecimal qty = num(line, "qty");
                BigDecimal cost = purPrice(set, line.get("invid").getAsLong()).multiply(qty);
                profit = profit.add(num(line, "amount").multiply(isReturn ? BigDecimal.ONE.negate() : BigDecimal.ONE)).subtract(cost);
                if (!isReturn) {
                    saleNum += qty.longValue();
                }
            }
            if (isReturn) {
                back = back.add(num(bill, "totalAmount").abs());
            } else {
                total = total.add(num(bill, "totalAmount"));
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("status", 200);
        data.addProperty("saleNum", saleNum);
        data.addProperty("totalAmount", total);
        data.addProperty("backAmount", back);
        data.addProperty("totalProfit", profit);
        data.addProperty("in", sumOf(set.table("settacct"), "amount"));
        BigDecimal toReceive = BigDecimal.ZERO;
        for (JsonObject c : set.table("customer")) {
            if ("-10".equals(str(c, "type"))) {
                toReceive = toReceive.add(num(c, "balance"));
            }
        }
        data.addProperty("toReceive", toReceive);
        return data;
    }

    private static BigDecimal sumOf(List<JsonObject> rows, String key) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonObject row : rows) {
            sum = sum.add(num(row, key));
        }
        return sum;
    }

    /** Sales (or profit) per product over the period, largest first, paged by page/rows. */
    private static JsonObject rank(AccountSet set, JsonObject p, boolean profit) {
        Map<Long, BigDecimal[]> byProduct = new LinkedHashMap<>();
        long bills = 0;
        BigDecimal totalAmount = BigDecimal.ZERO;
        BigDecimal totalProfit = BigDecimal.ZERO;
        long saleNum = 0;
        for (JsonObject bill : billsIn(set, p)) {
            if (bill.get("transType").getAsLong() == 150602L) {
                continue;
            }
            bills++;
            totalAmount = totalAmount.add(num(bill, "totalAmount"));
            for (JsonElement le : array(bill, "invs")) {
                JsonObject line = le.getAsJsonObject();
                long invId = line.get("invid").getAsLong();
                BigDecimal qty = num(line, "qty");
                BigDecimal gain = num(line, "amount").subtract(purPrice(set, invId).multiply(qty));
                BigDecimal[] acc = byProduct.computeIfAbsent(invId, k -> new BigDecimal[]{BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO});
                acc[0] = acc[0].add(qty);
                acc[1] = acc[1].add(gain);
                acc[2] = acc[2].add(BigDecimal.ONE);
                totalProfit = totalProfit.add(gain);
                saleNum += qty.longValue();
            }
        }
        List<Map.Entry<Long, BigDecimal[]>> entries = new ArrayList<>(byProduct.entrySet());
        entries.sort((a, b) -> (profit ? b.getValue()[1].compareTo(a.getValue()[1]) : b.getValue()[0].compareTo(a.getValue()[0])));
        int page = Math.max(1, (int) longOf(p, "page"));
        int rows = p.has("rows") ? (int) Math.min(Integer.MAX_VALUE, longOf(p, "rows")) : entries.size();
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * rows; i >= 0 && i < entries.size() && i < (long) page * rows; i++) {
            Map.Entry<Long, BigDecimal[]> entry = entries.get(i);
            JsonObject item = new JsonObject();
            item.addProperty("invId", entry.getKey());
            JsonObject product = set.find("inventory", "finvid", entry.getKey());
            item.addProperty("invName", product == null ? "" : str(product, "FName"));
            item.addProperty("amount", entry.getValue()[0]);
            if (profit) {
                item.addProperty("profit", entry.getValue()[1]);
            } else {
                item.addProperty("billNum", entry.getValue()[2].longValue());
            }
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.addProperty("status", 200);
        if (profit) {
            data.addProperty("totalAmount", totalAmount);
            data.addProperty("totalProfit", totalProfit);
            data.addProperty("totalBillNum", bills);
            data.add("inventoryProfitInfo", list);
        } else {
            data.addProperty("saleNum", saleNum);
            data.addProperty("saleAmount", totalAmount);
            data.add("inventorySaleInfo", list);
        }
        return data;
    }

    /** Money in and out within startDate..endDate, what is owed, and each account's balance now. */
    private static JsonObject fundReport(AccountSet set, JsonObject p) {
        JsonArray accounts = new JsonArray();
        BigDecimal in = BigDecimal.ZERO;
        BigDecimal out = BigDecimal.ZERO;
        for (JsonObject m : allMoney(set)) {
            if (within(m.get("date").getAsLong(), str(p, "startDate"), str(p, "endDate"))) {
                in = in.add(num(m, "income"));
                out = out.add(num(m, "expenditure"));
            }
        }
        for (JsonObject acct : set.table("settacct")) {
            JsonObject item = new JsonObject();
            item.addProperty("id", acct.get("id").getAsLong());
            item.addProperty("name", str(acct, "name"));
            item.addProperty("number", str(acct, "number"));
            item.addProperty("currentAmount", num(acct, "amount"));
            accounts.add(item);
        }
        BigDecimal toReceive = BigDecimal.ZERO;
        BigDecimal toPay = BigDecimal.ZERO;
        for (JsonObject c : set.table("customer")) {
            if ("-10".equals(str(c, "type"))) {
                toReceive = toReceive.add(num(c, "balance"));
            } else {
                toPay = toPay.add(num(c, "balance").negate());
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("status", 200);
        data.addProperty("in", in);
        data.addProperty("out", out);
        data.addProperty("toPay", toPay);
        data.addProperty("toReceive", toReceive);
        data.add("accounts", accounts);
        return data;
    }

    /**
     * The stock report in the form the app reads it: in, the stock's cost; out, its quantity;
     * toPay, how many products are in stock; accounts, each product in stock (name, amount: its
     * quantity, balance: its cost at the purchase price), ordered by orderField (invNum or
     * invCost) and orderType, paged by page and rows.
     */
    private static JsonObject stockReport(AccountSet set, JsonObject p) {
        List<JsonObject> items = new ArrayList<>();
        BigDecimal qtyTotal = BigDecimal.ZERO;
        BigDecimal costTotal = BigDecimal.ZERO;
        for (JsonObject product : set.table("inventory")) {
            BigDecimal qty = set.stockOf(product.get("finvid").getAsLong(), null);
            if (qty.signum() != 0) {
                JsonObject item = new JsonObject();
                item.addProperty("name", str(product, "FName"));
                item.addProperty("amount", qty);
                item.addProperty("balance", qty.multiply(num(product, "purPrice")));
                qtyTotal = qtyTotal.add(qty);
                costTotal = costTotal.add(num(item, "balance"));
                items.add(item);
            }
        }
        String key = "invCost".equals(str(p, "orderField")) ? "balance" : "amount";
        items.sort((a, b) -> "asc".equals(str(p, "orderType")) ? num(a, key).compareTo(num(b, key)) : num(b, key).compareTo(num(a, key)));
        int page = Math.max(1, (int) longOf(p, "page"));
        int rows = p.has("rows") ? Math.max(1, (int) longOf(p, "rows")) : Math.max(1, items.size());
        JsonArray pageRows = new JsonArray();
        for (int i = (page - 1) * rows; i < items.size() && i < (long) page * rows; i++) {
            pageRows.add(items.get(i));
        }
        JsonObject data = new JsonObject();
        data.addProperty("status", 200);
        data.addProperty("in", costTotal);
        data.addProperty("out", qtyTotal);
        data.addProperty("toPay", items.size());
        data.add("accounts", pageRows);
        return data;
    }

    /**
     * The capital account report over beginDate..endDate for the accounts named in accountNo
     * (their numbers, comma separated; none: all): for each, its balance at the period's start
     * (billTypeNo ""), then the money each bill moved in or out of it, with the balance after.
     */
    private static JsonArray capitalReport(AccountSet set, JsonObject p) {
        String numbers = "," + (str(p, "accountNo") == null ? "" : str(p, "accountNo")) + ",";
        String begin = str(p, "beginDate") == null ? "" : str(p, "beginDate");
        List<JsonObject> moves = allMoney(set);
        JsonArray list = new JsonArray();
        for (JsonObject acct : set.table("settacct")) {
            if (numbers.length() > 2 && !numbers.contains("," + str(acct, "number") + ",")) {
                continue;
            }
            BigDecimal balance = num(acct, "amount");
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject m : moves) {
                if (m.get("accId").getAsLong() == acct.get("id").getAsLong() && m.get("date").getAsLong() >= millis(begin, 0)) {
                    balance = balance.subtract(num(m, "amount"));
                    if (within(m.get("date").getAsLong(), begin, str(p, "endDate"))) {
                        mine.add(m);
                    }
                }
            }
            JsonObject opening = new JsonObject();
            opening.addProperty("billNo", "");
            opening.addProperty("billType", "期初余额");
            opening.addProperty("billTypeNo", "");
            opening.addProperty("buName", "");
            opening.addProperty("income", BigDecimal.ZERO);
            opening.addProperty("expenditure", BigDecimal.ZERO);
            opening.addProperty("date", begin);
            mine.add(0, opening);
            for (JsonObject m : mine) {
                JsonObject row = m.deepCopy();
                balance = balance.add(num(m, "amount"));
                row.addProperty("accountNumber", str(acct, "number"));
                row.addProperty("accountName", str(acct, "name"));
                row.addProperty("balance", balance);
                if (m.has("accId")) {
                    row.addProperty("date", day(m.get("date").getAsLong()));
                }
                list.add(row);
            }
        }
        return list;
    }

    /** An uploaded line's serial numbers in the form a bill's download sends them. */
    private static JsonArray serials(JsonObject line, JsonElement billId) {
        JsonArray serials = new JsonArray();
        for (JsonElement se : array(line, "serNumList")) {
            JsonObject serial = new JsonObject();
            serial.addProperty("sernum", str(se.getAsJsonObject(), "serNum"));
            serial.addProperty("desc", str(se.getAsJsonObject(), "desc") == null ? "" : str(se.getAsJsonObject(), "desc"));
            serial.add("billid", billId);
            serials.add(serial);
        }
        return serials;
    }

    /**
     * What is left to return of a source bill (srcBillType PU: a purchase, SA: a sale), in the
     * form of a bill: its contact (buId) and each line less what returns made from it took back.
     */
    private static JsonObject refundable(AccountSet set, JsonObject p) {
        boolean purchase = "PU".equals(str(p, "srcBillType"));
        long billId = longOf(p, "srcBillId");
        JsonObject bill = set.find(purchase ? "all_purchasebill" : "salebill", "billid", billId);
        JsonObject out = new JsonObject();
        if (bill == null) {
            return out;
        }
        Map<Long, BigDecimal> returned = taken(set, purchase ? "all_purchasebill" : "salebill", "srcBillId", billId);
        JsonArray invs = new JsonArray();
        BigDecimal total = BigDecimal.ZERO;
        for (JsonElement e : array(bill, "invs")) {
            JsonObject line = e.getAsJsonObject();
            long invId = firstLong(line, "inventoryId", "invid");
            BigDecimal back = returned.getOrDefault(invId, BigDecimal.ZERO);
            BigDecimal left = lineQty(line).subtract(back);
            returned.put(invId, back.subtract(lineQty(line)).max(BigDecimal.ZERO));
            if (left.signum() > 0) {
                // what is left of the line's amount: its discount shared by quantity
                BigDecimal amount = left.multiply(num(line, "price")).subtract(num(line, "disAmount").multiply(left)
                        .divide(lineQty(line), 2, RoundingMode.HALF_UP));
                JsonObject inv = new JsonObject();
                inv.addProperty("invId", invId);
                inv.addProperty("locationId", firstLong(line, "storeId", "storeid"));
                inv.addProperty("unitId", firstLong(line, "unitId"));
                inv.addProperty("skuId", firstLong(line, "skuId"));
                inv.addProperty("qty", left.toPlainString());
                inv.addProperty("price", num(line, "price").toPlainString());
                inv.addProperty("discountRate", num(line, "disRate").toPlainString());
                inv.addProperty("amount", amount.toPlainString());
                inv.addProperty("srcBillId", billId);
                inv.addProperty("srcBillEntryId", firstLong(line, "entryId"));
                inv.addProperty("srcBillNo", str(bill, purchase ? "billNo" : "number"));
                invs.add(inv);
                total = total.add(amount);
            }
        }
        out.addProperty("buId", firstLong(bill, "customerId", "contackid"));
        out.addProperty("amount", total.toPlainString());
        out.addProperty("totalAmount", total.toPlainString());
        out.add("invs", invs);
        return out;
    }

    /**
     * What an order (orderBillType PO: a purchase order, SO: a sale order) has left to turn into
     * bills: under data, each of its lines (invId, entryId) with the quantity bills made from it
     * have not taken yet.
     */
    private static JsonObject orderLeft(AccountSet set, JsonObject p) {
        boolean purchase = "PO".equals(str(p, "orderBillType"));
        long orderId = longOf(p, "billId");
        JsonObject order = set.find(purchase ? "all_purorder" : "all_saleorder", "billid", orderId);
        Map<Long, BigDecimal> done = taken(set, purchase ? "all_purchasebill" : "salebill", "srcOrderId", orderId);
        JsonArray list = new JsonArray();
        for (JsonElement e : order == null ? new JsonArray() : array(order, "invs")) {
            JsonObject line = e.getAsJsonObject();
            long invId = firstLong(line, "inventoryId", "invid");
            BigDecimal took = done.getOrDefault(invId, BigDecimal.ZERO);
            done.put(invId, took.subtract(lineQty(line)).max(BigDecimal.ZERO));
            if (lineQty(line).compareTo(took) > 0) {
                JsonObject left = new JsonObject();
                left.addProperty("invId", invId);
                left.addProperty("entryId", firstLong(line, "entryId"));
                left.addProperty("qty", lineQty(line).subtract(took).toPlainString());
                list.add(left);
            }
        }
        JsonObject out = new JsonObject();
        out.add("data", list);
        return out;
    }

    /** The quantity per product of the lines of a table's bills whose source (key) is this bill. */
    private static Map<Long, BigDecimal> taken(AccountSet set, String table, String key, long source) {
        Map<Long, BigDecimal> taken = new LinkedHashMap<>();
        for (JsonObject bill : set.table(table)) {
            for (JsonElement e : array(bill, "invs")) {
                if (firstLong(e.getAsJsonObject(), key) == source) {
                    taken.merge(firstLong(e.getAsJsonObject(), "inventoryId", "invid"), lineQty(e.getAsJsonObject()), BigDecimal::add);
                }
            }
        }
        return taken;
    }

    /** A bill line's quantity, unsigned (uploads send num, the sale bills the server keeps qty). */
    private static BigDecimal lineQty(JsonObject line) {
        return num(line, line.has("num") ? "num" : "qty").abs();
    }

    // ------------------------------------------------------------------ retail open API, payments

    /**
     * The retail open API: the method comes in the URL, the request in a JSON body; answers are
     * {"result":200,"msg":...,"data":...}. Members live in the account set bound to the dbid.
     */
    private static Response openApi(CloudState s, Request r) {
        String method = r.param("method") == null ? "" : r.param("method");
        AccountSet set = null;
        for (AccountSet a : s.accountSets) {
            JsonObject retail = a.seed.has("retail") ? a.seed.getAsJsonObject("retail") : null;
            if (retail != null && retail.has("dbid") && retail.get("dbid").getAsString().equals(r.param("dbid"))) {
                set = a;
            }
        }
        JsonObject out = new JsonObject();
        if (set == null || r.param("access_token") == null) {
            out.addProperty("result", 401);
            out.addProperty("msg", "invalid dbid or access_token");
            return json(out);
        }
        JsonObject body = new JsonObject();
        try {
            JsonElement parsed = JsonParser.parseString(r.bodyText().isEmpty() ? "{}" : r.bodyText());
            if (parsed.isJsonObject()) {
                body = parsed.getAsJsonObject();
            }
        } catch (RuntimeException e) {
            // a form body: the fields are in the params
        }
        synchronized (set) {
            out.addProperty("result", 200);
            out.addProperty("msg", "success");
            switch (method) {
                case "jdy.member.mbBaseInfoService.list":
                case "jdy.member.mbBaseInfoService.listpos": {
                    String key = str(body, "skey");
                    JsonArray list = new JsonArray();
                    for (JsonObject m : set.table("retailMember")) {
                        if (key == null || key.isEmpty() || str(m, "name").contains(key) || str(m, "mobile").contains(key)
                                || str(m, "card").contains(key)) {
                            list.add(sent(m, null));
                        }
                    }
                    out.add("data", list);
                    break;
                }
                case "jdy.member.mbBaseInfoService.findpos": {
                    JsonObject m = findMember(set, str(body, "id"));
                    if (m == null) {
                        out.addProperty("result", 404);
                        out.addProperty("msg", "会员不存在");
                    } else {
                        out.add("data", sent(m, null));
                    }
                    break;
                }
                case "jdy.member.mbBaseInfoService.add": {
                    JsonObject m = body.has("data") && body.get("data").isJsonObject() ? body.getAsJsonObject("data") : body;
                    JsonObject row = m.deepCopy();
                    if (memberByMobile(set, str(row, "mobile")) != null) {
                        out.addProperty("result", 400);
                        out.addProperty("msg", "手机号已存在");
                        break;
                    }
                    row.addProperty("id", String.valueOf(s.newId()));
                    if (!row.has("card")) {
                        row.addProperty("card", "VIP" + str(row, "id"));
                    }
                    if (!row.has("pwd")) {
                        // the initial password 888888, encoded as the app stores passwords
                        row.addProperty("pwd", java.util.Base64.getEncoder().encodeToString("888888".getBytes(java.nio.charset.StandardCharsets.UTF_8)));
                    }
                    if (!row.has("balamt")) {
                        row.addProperty("balamt", "0");
                    }
                    if (!row.has("balpoints")) {
                        row.addProperty("balpoints", "0");
                    }
                    row.addProperty("_mt", System.currentTimeMillis());
                    set.table("retailMember").add(row);
                    out.add("data", sent(row, null));
                    break;
                }
                case "jdy.member.mbBaseInfoService.editPwd": {
                    // the app names the member in "ids"
                    JsonObject m = findMember(set, str(body, "id") != null ? str(body, "id")
                            : body.has("ids") && body.getAsJsonArray("ids").size() > 0 ? body.getAsJsonArray("ids").get(0).getAsString() : null);
                    if (m == null) {
                        out.addProperty("result", 404);
                        out.addProperty("msg", "会员不存在");
                    } else {
                        m.addProperty("pwd", str(body, "newPwd") != null ? str(body, "newPwd") : str(body, "pwd"));
                    }
                    break;
                }
                case "jdy.recharge.add": {
                    // the app names the member by mobile; a negative amount takes money back, never below zero
                    JsonObject m = str(body, "memberId") != null ? findMember(set, str(body, "memberId"))
                            : body.has("mobile") && body.getAsJsonArray("mobile").size() > 0
                            ? memberByMobile(set, body.getAsJsonArray("mobile").get(0).getAsString()) : findMember(set, str(body, "id"));
                    BigDecimal amount = num(body, "amount").add(num(body, "giveAmount"));
                    if (m == null) {
                        out.addProperty("result", 404);
                        out.addProperty("msg", "会员不存在");
                    } else if (num(m, "balamt").add(amount).signum() < 0) {
                        out.addProperty("result", 400);
                        out.addProperty("msg", "余额不足");
                    } else {
                        JsonObject res = new JsonObject();
                        res.addProperty("oldbalamount", num(m, "balamt").toPlainString());
                        m.addProperty("balamt", num(m, "balamt").add(amount).toPlainString());
                        res.addProperty("amount", amount.toPlainString());
                        res.addProperty("giftamount", num(body, "giveAmount").toPlainString());
                        res.addProperty("balamount", str(m, "balamt"));
                        res.addProperty("card", str(m, "card"));
                        res.addProperty("mobile", str(m, "mobile"));
                        res.addProperty("flowno", "CZ" + s.newId());
                        for (String way : new String[]{"weixin", "zfb", "atm", "bankcard"}) {
                            res.addProperty(way, str(body, way) == null ? "0" : str(body, way));
                        }
                        res.addProperty("point", "0");
                        res.addProperty("oldpoint", str(m, "balpoints"));
                        res.addProperty("balpoint", str(m, "balpoints"));
                        JsonArray list = new JsonArray();
                        list.add(res);
                        out.add("data", list);
                    }
                    break;
                }
                case "jdy.point.calc.point": {
                    BigDecimal rate = new BigDecimal(str(set.profile(), "LsRule") == null ? "0" : str(set.profile(), "LsRule"));
                    JsonObject res = new JsonObject();
                    res.addProperty("point", num(body, "amount").multiply(rate).setScale(0, RoundingMode.DOWN));
                    out.add("data", res);
                    break;
                }
                case "jdy.point.exchange.list":
                case "jdy.assist.usersetting.list":
                case "jdy.benefit.findByStoreId":
                    out.add("data", new JsonArray());
                    break;
                case "jdy.promotion.preview":
                case "jdy.promotion.dealresult":
                    out.add("data", body);
                    break;
                case "jdy.possettle.settle": {
                    JsonObject data = new JsonObject();
                    JsonElement paras = body.get("paras");
                    JsonArray items = paras != null && paras.isJsonObject() && paras.getAsJsonObject().get("data") != null
                            && paras.getAsJsonObject().get("data").isJsonArray() ? paras.getAsJsonObject().getAsJsonArray("data") : new JsonArray();
                    JsonObject result = commitSaleBills(s, set, items);
                    data.addProperty("returnCode", 1);
                    data.addProperty("returnMsg", "success");
                    data.add("data", result);
                    out.add("data", data);
                    break;
                }
                default:
                    out.addProperty("result", 404);
                    out.addProperty("msg", "stand-in: unknown method " + method);
            }
        }
        return json(out);
    }

    private static JsonObject memberByMobile(AccountSet set, String mobile) {
        for (JsonObject m : set.table("retailMember")) {
            if (mobile != null && mobile.equals(str(m, "mobile"))) {
                return m;
            }
        }
        return null;
    }

    private static JsonObject findMember(AccountSet set, String id) {
        for (JsonObject m : set.table("retailMember")) {
            if (id != null && id.equals(str(m, "id"))) {
                return m;
            }
        }
        return null;
    }

    /** Largest amount (in fen) a payment gateway of the stand-in approves; larger ones are declined. */
    static final long APPROVE_LIMIT_FEN = 100000;

    /**
     * The online payment gateways (the shop's checkout service at PAY_BASE_URL and the Allinpay
     * unified order API): a paid order (with the customer's auth code) is approved up to
     * APPROVE_LIMIT_FEN and declined above it; a QR order waits, as nobody scans it here; orders
     * are kept by bill number, so query and refund answer from them.
     */
    private static Response payment(CloudState s, Request r) {
        JsonObject out = new JsonObject();
        JsonObject body = paras(r);
        if (r.host.equals("vsp.allinpay.com")) {
            String reqsn = r.param("reqsn");
            long amount = longOf(body, "trxamt");
            JsonObject order;
            if (!allinpaySigned(s, r)) {
                out.addProperty("retcode", "FAIL");
                out.addProperty("retmsg", "签名错误");
                return json(out);
            }
            if (r.path.endsWith("/cancel")) {
                order = s.payments.get(r.param("oldreqsn"));
                if (order != null) {
                    order.addProperty("status", "refunded");
                }
                out.addProperty("retcode", "SUCCESS");
                out.addProperty("trxstatus", order == null ? "3999" : "0000");
                out.addProperty("errmsg", order == null ? "原交易不存在" : "");
            } else {
                order = s.pay(reqsn, amount, r.param("authcode") != null && !r.param("authcode").isEmpty());
                out.addProperty("retcode", "SUCCESS");
                // a QR order is placed (0000, its code in payinfo); a paid one is 0000 too
                out.addProperty("trxstatus", "declined".equals(str(order, "status")) ? "3045" : "0000");
                out.addProperty("errmsg", "declined".equals(str(order, "status")) ? "余额不足" : "");
                out.addProperty("payinfo", str(order, "qrCode"));
            }
            out.addProperty("trxid", order == null ? "" : str(order, "tradeNo"));
            out.addProperty("chnltrxid", order == null ? "" : str(order, "tradeNo"));
            out.addProperty("reqsn", reqsn);
            return json(out);
        }
        if (r.path.startsWith("/qr/")) {
            // the customer's phone opens a QR order's code and pays it
            JsonObject order = s.payments.get(r.path.substring(4));
            synchronized (s) {
                if (order != null && "waiting".equals(str(order, "status"))) {
                    order.addProperty("status", "paid");
                }
            }
            return Response.html("<html><body>" + (order == null ? "订单不存在" : str(order, "status")) + "</body></html>");
        }
        String action = r.param("action") == null ? "" : r.param("action");
        String billNo = str(body, "billNo");
        JsonObject registration = payStore(s, r);
        if (r.path.endsWith("/getAuth.do")) {
            // the shop's online pay state, as the "store" action left it
            if (registration == null || str(registration, "tradeType") == null) {
                out.addProperty("returnCode", "10");
                out.addProperty("returnMsg", "未开通在线支付");
                return json(out);
            }
            out = registration.deepCopy();
            out.remove("_mt");
            out.addProperty("returnCode", "0");
            out.addProperty("wxCode", str(registration, "wxStore") == null ? "1" : "0");
            out.addProperty("alipayCode", str(registration, "alipayStore") == null ? "1" : "0");
            return json(out);
        }
        if (("pay".equals(action) || "precreate".equals(action))
                && (registration == null || !"pay".equals(str(registration, "tradeType")))) {
            action = "";
        }
        switch (action) {
            case "store": {
                // the shop registers its store: Allinpay (store, app id and key) or a WeChat/Alipay store id
                String storeId = str(body, "storeId");
                boolean allinpay = "allinpay".equals(str(body, "tradeType"));
                if (registration == null || storeId == null || storeId.isEmpty()
                        || (allinpay && (str(body, "appId") == null || str(body, "appId").isEmpty()
                        || str(body, "appKey") == null || str(body, "appKey").isEmpty()))) {
                    out.addProperty("returnCode", "10");
                    out.addProperty("returnMsg", "门店信息不全");
                    break;
                }
                synchronized (s) {
                    if (allinpay || !"pay".equals(str(registration, "tradeType"))) {
                        for (String key : new String[]{"allinpayStore", "allinpayAppId", "allinpayAppKey", "wxStore", "alipayStore"}) {
                            registration.remove(key);
                        }
                    }
                    registration.addProperty("tradeType", allinpay ? "allinpay" : "pay");
                    if (allinpay) {
                        registration.addProperty("allinpayStore", storeId);
                        registration.addProperty("allinpayAppId", str(body, "appId"));
                        registration.addProperty("allinpayAppKey", str(body, "appKey"));
                    } else {
                        registration.addProperty("ALIPAY".equals(str(body, "payType")) ? "alipayStore" : "wxStore", storeId);
                    }
                }
                out.addProperty("returnCode", "0");
                out.addProperty("returnMsg", "success");
                break;
            }
            case "pay":
            case "precreate": {
                JsonObject order = s.pay(billNo, longOf(body, "totalAmount"), "pay".equals(action));
                // 0: paid, or a QR order placed (it waits for the customer's scan); 2: declined
                out.addProperty("returnCode", "declined".equals(str(order, "status")) ? "2" : "0");
                out.addProperty("returnMsg", "declined".equals(str(order, "status")) ? "余额不足" : "success");
                out.addProperty("billNo", billNo);
                out.addProperty("tradeNo", str(order, "tradeNo"));
                out.addProperty("qrCode", str(order, "qrCode"));
                break;
            }
            case "query": {
                JsonObject order = s.payments.get(billNo);
                out.addProperty("returnCode", order == null ? "10" : "paid".equals(str(order, "status")) ? "0"
                        : "waiting".equals(str(order, "status")) ? "1" : "2");
                out.addProperty("returnMsg", order == null ? "订单不存在" : str(order, "status"));
                out.addProperty("billNo", billNo);
                out.addProperty("tradeNo", order == null ? "" : str(order, "tradeNo"));
                break;
            }
            case "refund": {
                JsonObject order = s.payments.get(r.param("billNo"));
                if (order != null) {
                    order.addProperty("status", "refunded");
                }
                out.addProperty("returnCode", order == null ? "10" : "0");
                out.addProperty("returnMsg", order == null ? "订单不存在" : "success");
                break;
            }
            default:
                // no registered store, and the Alipay authorisation query: nobody authorises here
                out.addProperty("returnCode", "10");
                out.addProperty("returnMsg", "未开通在线支付");
        }
        return json(out);
    }

    /** The online pay registration of the account set named by dbId (else the logged in one's), made on first use. */
    private static JsonObject payStore(CloudState s, Request r) {
        AccountSet set = s.accountSet(r.param("dbId"));
        if (set == null) {
            List<AccountSet> open = s.sessionSets();
            set = open.isEmpty() ? null : open.get(0);
        }
        if (set == null) {
            return null;
        }
        synchronized (s) {
            List<JsonObject> rows = set.table("payStore");
            if (rows.isEmpty()) {
                rows.add(new JsonObject());
            }
            return rows.get(0);
        }
    }

    /** Whether an Allinpay request carries the MD5 sign of its form fields with the registered store's app key. */
    private static boolean allinpaySigned(CloudState s, Request r) {
        Map<String, String> form = new java.util.TreeMap<>();
        CloudStandIn.parseForm(r.bodyText(), form);
        String key = null;
        synchronized (s) {
            for (AccountSet a : s.accountSets) {
                for (JsonObject row : a.table("payStore")) {
                    if ("allinpay".equals(str(row, "tradeType")) && str(row, "allinpayStore").equals(form.get("cusid"))) {
                        key = str(row, "allinpayAppKey");
                    }
                }
            }
        }
        String sign = form.remove("sign");
        if (key == null || sign == null) {
            return false;
        }
        form.put("key", key);
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            if (e.getValue() != null && !e.getValue().isEmpty()) {
                text.append(text.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        try {
            byte[] md5 = java.security.MessageDigest.getInstance("MD5").digest(text.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
            return sign.equals(String.format("%032x", new java.math.BigInteger(1, md5)));
        } catch (java.security.NoSuchAlgorithmException e) {
            return false;
        }
    }

    // ------------------------------------------------------------------ envelopes

    private static Response ok(String action, JsonElement data) {
        return envelope(1, "success", action, data);
    }

    private static Response envelope(int returnCode, String returnMsg, String action, JsonElement data) {
        JsonObject out = new JsonObject();
        out.addProperty("returnCode", returnCode);
        out.addProperty("returnMsg", returnMsg);
        out.addProperty("callback", "");
        out.addProperty("action", action == null ? "" : action);
        out.add("data", data);
        return json(out);
    }

    private static Response json(JsonObject o) {
        return Response.json(o.toString());
    }
}
