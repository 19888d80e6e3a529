/*
 * Serializes report request objects into the request bodies that the reporting client sends. An
 * operation log becomes a guid plus a JSON text, and a portal client event becomes an action plus
 * an inline XML document and an update number. Both methods read only getters of the passed
 * request and return a plain string, with no encoding applied to the values.
 */
package com.dornemex.sdk.report;

import com.dornemex.sdk.analytics.report.log.FunctionUsage;
import com.dornemex.sdk.analytics.report.log.OperationDay;
import com.dornemex.sdk.analytics.report.log.ProductInfo;
import com.dornemex.sdk.analytics.report.log.ReportRequest;
import com.dornemex.sdk.analytics.report.portal.ClientInfo;
import com.dornemex.sdk.analytics.report.portal.ClientRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportBuilder {

    /**
     * Returns "guid=<guid>&text=<json>", where the JSON holds the product fields plus an
     * FOperationDays array of days, each with an FFunctions array of function usages. For guid g
     * and one day with one function, the result looks like
     * guid=g&text={"FProductID":...,"FOperationDays":[{"FOperationDay":...,"FFunctions":[{...}]}]}.
     */
    public static String buildOperationReport(ReportRequest request) {
        String guid = request.getGuid();
        ProductInfo info = request.getProductInfo();

        JSONObject jsonInfo = new JSONObject();

        // 根据规范化协议进行字符串格式化
        try {
            // 产品信息
            jsonInfo.put("FProductID", info.getProductId());
            jsonInfo.put("FProductVer", info.getProductVersion());
            jsonInfo.put("FProductRegNO", info.getProductRegNo());
            jsonInfo.put("FAccountName", info.getAccountName());
            jsonInfo.put("FAccountUser", info.getAccountUser());
            jsonInfo.put("FYSUser", info.getYsUser());
            jsonInfo.put("FUserRole", info.getUserRole());
            jsonInfo.put("FAdditionalInfo", info.getAdditionalInfo());
            jsonInfo.put("FServerAdditionalInfo", info.getServerAdditionalInfo());
            jsonInfo.put("FIndustry", info.getIndustry());
            jsonInfo.put("FBusiness", info.getBusiness());

            // 使用情况
            JSONArray operationDaysArray = new JSONArray();
            OperationDay[] operationDays = info.getOperationDays();
            // A null or empty day array still yields an empty FOperationDays array rather than
            // leaving the key out.
            if (operationDays != null && operationDays.length > 0) {
                for (OperationDay day : operationDays) {
                    JSONObject operationDayInfo = new JSONObject();
                    operationDayInfo.put("FOperationDay", day.getOperationDay());

                    JSONArray functionsArray = new JSONArray();
                    FunctionUsage[] functions = day.getFunctions();
                    for (FunctionUsage function : functions) {
                        JSONObject functionObject = new JSONObject();
                        functionObject.put("FFunctionKey", function.getFunctionKey());
                        functionObject.put("FOperationCount", function.getOperationCount());
                        functionObject.put("FAppVisitPos", function.getAppVisitPos());
                        
                        functionsArray.put(functionObject);
                    }
                    operationDayInfo.put("FFunctions", functionsArray);
                    operationDaysArray.put(operationDayInfo);
                }
            }
            jsonInfo.put("FOperationDays", operationDaysArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The JSON text is appended without URL encoding, and a null guid is appended as the text
        // null.
        StringBuffer sb = new StringBuffer();
        sb.append("guid").append("=").append(guid).append("&").append("text").append("=")
                .append(jsonInfo.toString());

        return sb.toString();

    }

    /**
     * Returns "action=<action>&clientInfo=<xml>&updateNumber={<n>}", with the XML declaration and
     * clientInfo element written inline. Each field is appended verbatim, so characters are not
     * escaped and a null getter result appears as the text null inside its element. For action
     * client.login and update number u, the string begins action=client.login&clientInfo=<?xml ...
     * and ends &updateNumber={u}.
     */
    public static String buildClientInfo(ClientRequest request) {
        ClientInfo clientInfo = request.getClientInfo();

        // 根据规范化协议进行字符串格式化
        StringBuffer sb = new StringBuffer();
        sb.append("action").append("=").append(request.getAction()).append("&")
                .append("clientInfo").append("=")
                .append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>").append("<clientInfo>")
                .append("<gAppCode>").append(clientInfo.getGAppCode()).append("</gAppCode>")
                .append("<gMainVersion>").append(clientInfo.getGMainVersion())
                .append("</gMainVersion>").append("<gSubVersion>")
                .append(clientInfo.getGSubVersion()).append("</gSubVersion>")
                .append("<aAppCode>").append(clientInfo.getAAppCode()).append("</aAppCode>")
                .append("<aMainVersion>").append(clientInfo.getAMainVersion())
                .append("</aMainVersion>").append("<serialNumber>")
                .append(clientInfo.getSerialNumber()).append("</serialNumber>")
                .append("<signature>").append(clientInfo.getSignature()).append("</signature>")
                .append("<from>").append(clientInfo.getFrom()).append("</from>").append("<os>")
                .append(clientInfo.getOs()).append("</os>").append("</clientInfo>").append("&")
                .append("updateNumber").append("=").append("{").append(request.getUpdateNumber())
                .append("}");

        return sb.toString();

    }

}
