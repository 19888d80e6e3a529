/*
 * Converts member data between server JSON, local Contack rows and upload objects, and computes
 * points from the stored sale_point_rule. It also answers discount questions for the current sale
 * from SaleSession state, and the answers depend on whether the app is a release or a trial build.
 * A price rule applies only once its effective time has passed. Nothing is stored here except on
 * the objects passed in.
 */
package com.dornemex.youshang.android.sale.business.member;

import android.text.TextUtils;

import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.sale.common.session.SaleSession;
import com.dornemex.youshang.android.scm.model.invsa.SuccessResult;
import com.dornemex.youshang.android.sale.model.member.UploadSaleMember;
import com.dornemex.youshang.android.sale.model.memberretail.Member;
import com.dornemex.youshang.android.sale.model.memberretail.MemberRetailPriceRule;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.common.AppConstants;
import com.dornemex.youshang.android.scm.common.preference.PreferencesUtil;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.common.util.TimeUtil;
import com.dornemex.youshang.android.scm.model.contack.Contack;
import com.dornemex.youshang.android.scm.model.invsa.InventrySa;

import java.lang.ref.SoftReference;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberUtil {
	
	/**
	 * 处理同步到的数据
	 * 
	 * @param jsonArray
	 */
	public static SoftReference<List<Contack>> parseContacts(JSONArray jsonArray) {
		if (jsonArray == null) {
			return null;
		}
		List<Contack> data = new ArrayList<Contack>();
		Contack contack = null;
		JSONObject jsonObj = null;
		// Server times are parsed as GMT+8 with millisecond precision.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		try {
			// A JSON or date error stops the loop, but the rows parsed before it are still
			// returned.
			if (jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					contack = new Contack();
					jsonObj = jsonArray.getJSONObject(i);
					contack.setContackType(1);
					contack.setFdbId(YSApplication.getServiceId());
					// Both id and fid take the server id; ContackService.upsertContacts later
					// replaces id with a local one.
					contack.setFid(jsonObj.getLong("id"));
					contack.setId(jsonObj.getLong("id"));
					contack.setName(StringUtil.nullToEmpty(jsonObj.optString("name")));
					contack.setPhone(StringUtil.nullToEmpty(jsonObj.optString("phone")));
					contack.setInitial(StringUtil.nullToEmpty(jsonObj.optString("pinyin")));
					contack.setDesc(StringUtil.nullToEmpty(jsonObj.optString("desc")));
					contack.setCreateTime(Calendar.getInstance().getTime());
					contack.setCardNo(StringUtil.nullToEmpty(jsonObj.optString("cardNo")));
					// optDouble gives NaN when points is missing.
					contack.setPoints(jsonObj.optDouble("points"));
					// An empty modifyTime becomes the epoch, Date(0).
					contack.setModifyRemoteTime(TextUtils.isEmpty(StringUtil.nullToEmpty(jsonObj.optString("modifyTime"))) ? new Date(0) : sdf.parse(jsonObj.optString("modifyTime")));
					data.add(contack);
				}
			}
		} catch (JSONException | ParseException e) {
			e.printStackTrace();
		}
		return new SoftReference<List<Contack>>(data);
	}

	/**
	 * 将Contacks转换成UploadContactsList
	 * 
	 * @param contacts
	 */
	public static List<UploadSaleMember> toUploadMembers(
			List<Contack> contacts) {
		List<UploadSaleMember> uploadMembers = new ArrayList<UploadSaleMember>();
		UploadSaleMember uploadMember = null;
		for (Contack contack : contacts) {
			uploadMember = new UploadSaleMember();
			uploadMember.setName(contack.getName());
			uploadMember.setPhone(contack.getPhone());
			uploadMember.setCardNo(contack.getCardNo());
			uploadMember.setOnlineId(contack.getFid());
			uploadMember.setTempId(contack.getId());
			uploadMember.setDesc(contack.getDesc());
			uploadMember.setPinyin(contack.getInitial());
			// A server row in state 0 is skipped, so only new or changed members are uploaded.
			if( contack.getDataType().intValue() == 1 &&
					contack.getState().intValue() == 0 ){
				continue;
			}
			// A local row (dataType 0) is always sent with state 0, and a server row is sent with
			// its own state.
			if (contack.getDataType().intValue() == 0) {
				uploadMember.setState(0);
			} else {
				uploadMember.setState(contack.getState());
			}
			uploadMembers.add(uploadMember);
		}
		return uploadMembers;
	}

	/**
	 * 将result转换成SuccessResult
	 * 
	 * @param result
	 * @throws JSONException
	 */
	public static List<SuccessResult> parseSuccessResults(JSONObject result)
			throws JSONException {
		if (result == null) {
			return null;
		}
		// A null result gives null, and a missing successList gives an empty list.
		JSONArray successJsonArray = result.optJSONArray("successList");
		if (successJsonArray == null) {
			return new ArrayList();
		}
		List<SuccessResult> data = new ArrayList<SuccessResult>();
		SuccessResult successResult = null;
		JSONObject successJsonObj = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		for (int i = 0; i < successJsonArray.length(); i++) {
			successResult = new SuccessResult();
			successJsonObj = successJsonArray.getJSONObject(i);
			// getLong throws JSONException when tempId is missing, which aborts the whole parse;
			// the other fields use opt defaults.
			successResult.setTempId(successJsonObj.getLong("tempId"));
			successResult.setOnlineId(successJsonObj.optLong("onlineId"));
			successResult.setFdbId(YSApplication.getServiceId());
			successResult.setState(successJsonObj.optInt("state"));
			successResult.setBillNo(successJsonObj.optString("billNo"));
			try {
				successResult.setModifyTime(TextUtils.isEmpty(StringUtil.nullToEmpty(successJsonObj.optString("modifyTime"))) ? new Date(0) : sdf.parse(successJsonObj.optString("modifyTime")));
			} catch (ParseException e) {
				e.printStackTrace();
				// An unparseable time becomes the epoch, and only for that entry.
				successResult.setModifyTime(new Date(0));
			}
			data.add(successResult);
		}
		return data;
	}
	
	/**
	 * 计算会员的可得积分值
	 * @param amount 消费金额
	 * @param initial 消费前已有积分值
	 */
	public static double calculatePoints(double amount, double initial) {
		String pointRule = PreferencesUtil.getInstance().getString(PreferencesUtil.PrefType.service, "sale_point_rule", "0");
		double rule = Double.valueOf(pointRule);
		DecimalFormat df = new DecimalFormat("#.00");
		// Example: a rule of 0.5, an amount of 33 and initial points of 10 give 26.5. With no
		// stored rule the default "0" returns the initial points unchanged.
		double points = rule * amount + initial;
		// Formatting with "#.00" and parsing back rounds the result to two decimals.
		String formatPoints = df.format(points);
		return Double.valueOf(formatPoints);
	}
	
	/**
	 * 是否为未同步的会员
	 * @param contack
	 */
	public static boolean isUnsynced(Contack contack){
		// An fid of -1 marks a member the server has not confirmed; a null fid counts as synced.
		return contack != null && contack.getFid() != null && 
				"-1".equals(String.valueOf(contack.getFid()));
	}
	
	/**
	 * 是否已选择会员
	 */
	public static boolean isMemberSelected(){
		// A release build needs a current contact that is not unsynced, a trial build needs a
		// session Member, and any other build returns false.
		if(YSApplication.isReleaseBuild()){
			Contack contack = SaleSession.getInstance().getCurrentContact();
			return (contack != null && !isUnsynced(contack)) ;
		}else if(YSApplication.isTrialBuild()){
			return SaleSession.getInstance().getMember() != null ;
		}
		return false ;
	}
	
	/**
	 * 是否启用整单优惠规则
	 */
	public static boolean isDiscountRuleActive(){
		if(YSApplication.isTrialBuild()){
			Member member = SaleSession.getInstance().getMember() ;
			MemberRetailPriceRule priceRule = SaleSession.getInstance().getPriceRule() ;
			if(member != null && priceRule != null){
				// True only in a trial build with a member, a HANDRATE rule and an effective time
				// already reached.
				if(priceRule.getBenefitType() == MemberRetailPriceRule.BENEFITTYPE_HANDRATE && isRuleEffective(priceRule)){
					return true ;
				}
			}
		}
		return false ;
	}
	
	/**
	 * 是否没有启用价格规则
	 */
	public static boolean isPriceRuleOff(){
		if(YSApplication.isTrialBuild()){
			Member member = SaleSession.getInstance().getMember() ;
			MemberRetailPriceRule priceRule = SaleSession.getInstance().getPriceRule() ;
			if(member != null && priceRule != null){
				// False only in a trial build with a member and an effective BASE or DISRATE rule;
				// every other case returns true.
				if((priceRule.getBenefitType() == MemberRetailPriceRule.BENEFITTYPE_BASE || priceRule.getBenefitType() == MemberRetailPriceRule.BENEFITTYPE_DISRATE) 
						&& isRuleEffective(priceRule)){
					return false ;
				}
			}
		}
		return true ;
	}
	
	/**
	 * 手输最低折扣
	 */
	public static BigDecimal getHandputMinDiscount(){
		MemberRetailPriceRule priceRule = SaleSession.getInstance().getPriceRule() ;
		if(priceRule != null && priceRule.getHandputDiscountSign() == 1){
			// Only used when handputDiscountSign is 1; the stored minimum is scaled by
			// AppConstants.TEN, and otherwise null is returned.
			return DecimalUtils.multiply2(priceRule.getHandputMinDiscount(), AppConstants.TEN) ;
		}
		return null ;
	}
	
	/**
	 * 规则是否已生效
	 * @param r
	 */
	public static boolean isRuleEffective(MemberRetailPriceRule r){
		if(r == null){
			return false ;
		}
		long effectiveTime = TimeUtil.toMillis(r.getEffectiveTime()) ;
		long currentTime = System.currentTimeMillis() ;
		// A rule whose effective time equals the current time already counts as effective.
		if(effectiveTime <= currentTime){
			return true ;
		}
		return false ;
	}
	
	/**
	 * 选择折扣
	 */
	public static BigDecimal chooseDiscount(BigDecimal productDiscount, BigDecimal vipDiscount){
		// With no product discount, or a discount of zero, the VIP discount is used as is, even if
		// it is null.
		if(productDiscount == null || productDiscount.compareTo(BigDecimal.ZERO) == 0){
			return vipDiscount ;
		}
		if(SaleSession.getInstance().getMember() != null){
			MemberRetailPriceRule priceRule = SaleSession.getInstance().getPriceRule() ;
			// When a member is present with an effective DISRATE or HANDRATE rule, the VIP
			// discount replaces the product discount. This check does not depend on the build
			// type.
			if(priceRule != null && (priceRule.getBenefitType() == MemberRetailPriceRule.BENEFITTYPE_DISRATE || priceRule.getBenefitType() == MemberRetailPriceRule.BENEFITTYPE_HANDRATE) 
					&& isRuleEffective(priceRule)){
				productDiscount = vipDiscount ;
			}
		}
		return productDiscount ;
	}
	
	/**
	 * 设置会员折扣
	 */
	public static void applyVipDiscount(InventrySa retail){
		if(YSApplication.isTrialBuild()){
			Member member = SaleSession.getInstance().getMember() ;
			if(member != null){
				MemberRetailPriceRule priceRule = SaleSession.getInstance().getPriceRule() ;
				if(priceRule != null && priceRule.getBenefitType() == MemberRetailPriceRule.BENEFITTYPE_DISRATE && isRuleEffective(priceRule)){
					BigDecimal vipDiscount = null ;
					// vipDiscountType 1 applies the rule's single discount, and type 0 applies the
					// member's own disrate. A type 0 rule with no member disrate leaves the line
					// unchanged.
					if(priceRule.getVipDiscountType() == 1){
						vipDiscount = priceRule.getVipUniteDiscount() ;
					}else if(priceRule.getVipDiscountType() == 0 && member.getDisrate() != null){
						vipDiscount = member.getDisrate() ;
					}
					if(vipDiscount != null){
						retail.setDisRate(DecimalUtils.multiply2(vipDiscount, AppConstants.TEN)) ;
						retail.setDisRateType(2) ;
					}
				}
			}else{
				// With no member, a line that still carries a member discount (type 2) is reset to
				// HUNDRED with type 0.
				if(retail.getDisRateType() == 2){
					retail.setDisRate(AppConstants.HUNDRED);
					retail.setDisRateType(0);
				}
			}
		}
		
	}
}
