/*
 * Static helpers for the member screens: they turn JSON replies into typed results, check member
 * passwords and keep the sale session's members in step. Each parse method renders the JSONObject
 * to text, reads it with Gson against a TypeToken for the wrapper type, and copies msg, data and a
 * success flag into a RetailResponse, with success true only for result 200. The password helpers
 * decode the stored password with PasswordEncoder and return false on any decoding failure.
 * limitPasswordInput must be called from inside a TextWatcher with that same watcher, and
 * syncMemberToSales writes into the shared SaleSession singleton.
 */
package com.dornemex.youshang.android.sale.business.member2;

import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.dornemex.sdk.common.log.Logger;
import com.dornemex.youshang.android.sale.common.crypto.PasswordEncoder;
import com.dornemex.youshang.android.sale.common.session.SaleSession;
import com.dornemex.youshang.android.sale.model.memberretail.Member;
import com.dornemex.youshang.android.sale.model.memberretail.RechargeRes;
import com.dornemex.youshang.android.sale.model.memberretail.UserSettingRes;
import com.dornemex.youshang.android.sale.model.retail.RetailDataListResponse;
import com.dornemex.youshang.android.sale.model.retail.RetailDataResponse;
import com.dornemex.youshang.android.sale.model.retail.RetailResponse;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteRequest;
import com.dornemex.youshang.android.scm.common.GsonUtils;
import com.dornemex.youshang.android.scm.model.invsa.InvSa;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberHelper extends RemoteRequest {

    private static final String logTag = MemberHelper.class.getSimpleName();

    /**
     * Reads a reply whose data is a list of members. If res is null or Gson yields null, the
     * RetailResponse comes back as built, with no msg, no data and no success flag set.
     */
    public static RetailResponse parseMemberListResponse(JSONObject res) {
        RetailResponse response = new RetailResponse();

        if (res != null) {
            String result = res.toString();
            // An anonymous TypeToken subclass keeps the generic argument Member, so Gson builds
            // Member objects inside the list rather than plain maps.
            RetailDataListResponse<Member> dataResponse = (RetailDataListResponse<Member>) GsonUtils.fromJson2(result,
                    new TypeToken<RetailDataListResponse<Member>>() {
                    }.getType());
            if (dataResponse != null) {
                response.setMsg(dataResponse.getMsg());
                response.setData(dataResponse.getData());

                int resultCode = dataResponse.getResult();
                // Only result 200 counts as success. Any other code, such as 400, still carries
                // msg and data, so callers can show the server message.
                if (resultCode == 200) {
                    response.setSuccess(true);
                } else {
                    response.setSuccess(false);
                }
            }

        }
        return response;
    }

    /**
     * Same flow as parseMemberListResponse, but data is a single Member.
     */
    public static RetailResponse parseMemberResponse(JSONObject res) {
        RetailResponse response = new RetailResponse();

        if (res != null) {
            String result = res.toString();
            RetailDataResponse<Member> dataResponse = (RetailDataResponse<Member>) GsonUtils.fromJson2(result,
                    new TypeToken<RetailDataResponse<Member>>() {
                    }.getType());
            if (dataResponse != null) {
                response.setMsg(dataResponse.getMsg());
                response.setData(dataResponse.getData());

                int resultCode = dataResponse.getResult();
                if (resultCode == 200) {
                    response.setSuccess(true);
                } else {
                    response.setSuccess(false);
                }
            }

        }
        return response;
    }

    /**
     * Returns null at each missing level: null res, no "data" array, or no object at index 0. Only
     * the first element of the array is read.
     */
    public static List<UserSettingRes.ColumnSetting> parseColumnSettings(JSONObject res) {
        if (res == null) {
            return null;
        }

        JSONArray responseData = res.optJSONArray("data");
        if (responseData == null) {
            return null;
        }

        JSONObject data = responseData.optJSONObject(0);
        if (data == null) {
            return null;
        }

        // The "value" field holds a JSON list stored as a string, so it is parsed a second time.
        // optString gives an empty string when the key is absent.
        List<UserSettingRes.ColumnSetting> columnSettingList = (List<UserSettingRes.ColumnSetting>) GsonUtils.fromJson2(data.optString("value"),
                new TypeToken<List<UserSettingRes.ColumnSetting>>() {
                }.getType());
        return columnSettingList;
    }

    /**
     * Returns the first RechargeRes in the data list, or null when the reply parses to nothing or
     * the list is null or empty. Unlike the other parsers, it calls res.toString() without a null
     * check.
     */
    public static RechargeRes parseRechargeRes(JSONObject res) {
        RetailDataListResponse<RechargeRes> response = (RetailDataListResponse<RechargeRes>) GsonUtils.fromJson2(res.toString(),
                new TypeToken<RetailDataListResponse<RechargeRes>>() {
                }.getType());
        if (response == null || response.getData() == null || response.getData().isEmpty()) {
            return null;
        }
        return response.getData().get(0);
    }


    /**
     * Same body as parseMemberResponse: a single Member is read into data, and success means
     * result 200.
     */
    public static RetailResponse parseMemberDataResponse(JSONObject res) {
        RetailResponse response = new RetailResponse();
        if (res != null) {
            String result = res.toString();
            RetailDataResponse<Member> dataResponse = (RetailDataResponse<Member>) GsonUtils.fromJson2(result,
                    new TypeToken<RetailDataResponse<Member>>() {
                    }.getType());
            if (dataResponse != null) {
                response.setMsg(dataResponse.getMsg());
                response.setData(dataResponse.getData());

                int resultCode = dataResponse.getResult();
                if (resultCode == 200) {
                    response.setSuccess(true);
                } else {
                    response.setSuccess(false);
                }
            }
        }
        return response;
    }

    /**
     * Uses the raw RetailDataResponse type, so data is never copied. Only msg and the success flag
     * are filled in, which suits replies that only report an outcome.
     */
    public static RetailResponse parseGenericResponse(JSONObject res) {
        RetailResponse response = new RetailResponse();
        if (res != null) {
            String result = res.toString();
            RetailDataResponse dataResponse = (RetailDataResponse) GsonUtils.fromJson2(result,
                    new TypeToken<RetailDataResponse>() {
                    }.getType());
            if (dataResponse != null) {
                response.setMsg(dataResponse.getMsg());

                int resultCode = dataResponse.getResult();
                if (resultCode == 200) {
                    response.setSuccess(true);
                } else {
                    response.setSuccess(false);
                }
            }
        }
        return response;
    }

    /**
     * True only when the member exists and its stored password decodes to something other than
     * "888888". A null member, a decoded value of "888888", or a decode exception (logged) all
     * give false.
     */
    public static boolean isPasswordSet(Member member) {
        if (member != null) {
            try {
                String clearPwd = PasswordEncoder.decode(member.getPwd());
                if (!"888888".equals(clearPwd)) {
                    return true;
                }
            } catch (Exception e) {
                Logger.e(logTag, "error = " + e.toString());
            }
        }
        return false;
    }

    /**
     * Compares the typed pwd with the decoded stored password and requires an exact,
     * case-sensitive match. A null member, an empty pwd or a decode failure gives false.
     */
    public static boolean checkPassword(Member member, String pwd) {
        if (member != null && !TextUtils.isEmpty(pwd)) {
            try {
                String clearPwd = PasswordEncoder.decode(member.getPwd());
                if (pwd.equals(clearPwd)) {
                    return true;
                }
            } catch (Exception e) {
                Logger.e(logTag, "error = " + e.toString());
            }
        }
        return false;
    }

    /**
     * Keeps a masked password field limited to 6 characters while pwdBuffer collects the real
     * keystrokes. s is the field's current text, and str supplies the characters shown in the
     * field.
     */
    public static void limitPasswordInput(CharSequence s, EditText pwdEdit, TextWatcher textWatcher, StringBuffer pwdBuffer, String str) {
        if (s == null || pwdEdit == null || textWatcher == null || pwdBuffer == null || str == null) {
            return;
        }

        // setText below would fire the watcher again and recurse, so the listener is detached
        // first. Every path that follows re-attaches it before returning.
        pwdEdit.removeTextChangedListener(textWatcher);

        int sourceLength = s.length();
        // A shorter text than the buffer means a deletion. The whole entry is cleared rather than
        // trimmed by one character.
        if (sourceLength < pwdBuffer.length()) {
            pwdBuffer.delete(0, pwdBuffer.length());
            pwdEdit.setText("");
            pwdEdit.addTextChangedListener(textWatcher);
            return;
        }

        int setLength = 6;
        // Example: the buffer holds "12" and s becomes 3 characters long ending in '5'. The buffer
        // becomes "125" and the field shows str's first 3 characters. When s has 7 or more
        // characters, nothing is appended and setLength stays at 6.
        if (sourceLength <= 6) {
            // 这里从s里面只能获取最新输入的内容
            String charEnd = "";
            if (sourceLength > 0) {
                charEnd = String.valueOf(s.charAt(s.length() - 1));
            }
            pwdBuffer.append(charEnd);
            Logger.debug(logTag, "charEnd = " + charEnd);
            setLength = sourceLength;
        }

        // str must have at least setLength characters, or substring throws. The cursor then goes
        // to the end of the shown text.
        pwdEdit.setText(str.substring(0, setLength));
        pwdEdit.setSelection(setLength);
        pwdEdit.addTextChangedListener(textWatcher);
    }

    /**
     * Matches members by mobile number. The session's current member and the member of every InvSa
     * bill with the same mobile are replaced by this instance, and members with other mobiles are
     * left alone. Nothing happens when member or its mobile is null or empty.
     */
    public static void syncMemberToSales(Member member) {
        if (member != null && !TextUtils.isEmpty(member.getMobile())) {
            // 更新销售单会员信息
            Member sessionMember = SaleSession.getInstance().getMember();
            if (sessionMember != null && member.getMobile().equals(sessionMember.getMobile())) {
                SaleSession.getInstance().setMember(member);
            }

            List<InvSa> invSas = SaleSession.getInstance().getInvSaList();
            if (invSas != null && !invSas.isEmpty()) {
                for (InvSa invSa : invSas) {
                    // The bill's member is cast to Member, so every member stored on an InvSa must
                    // be of that type.
                    Member billMember = (Member) invSa.getMember();
                    if (billMember != null && member.getMobile().equals(billMember.getMobile())) {
                        invSa.setMember(member);
                    }
                }
            }
        }
    }
}
