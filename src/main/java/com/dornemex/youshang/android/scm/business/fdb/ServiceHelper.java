package com.dornemex.youshang.android.scm.business.fdb;

import android.text.TextUtils;

import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.inventory.LocationDao;
import com.dornemex.youshang.android.scm.model.fdb.FDB;
import com.dornemex.youshang.android.scm.model.inventory.Location;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account set's service: its type (which decides the features and right checks), whether its paid
 * service has lapsed, and the list of account sets the portal sends.
 */
public class ServiceHelper {

	/** Service type of the basic edition. */
	public static final String SERVICE_TYPE_BASIC = "12";

	/** Service type of the standard edition, with sales and purchase orders and amount rights. */
	public static final String SERVICE_TYPE_STANDARD = "16";

	private static final String DATE_FORMAT = "yyyy-MM-dd";

	private ServiceHelper() {
	}

	/**
	 * Whether the account set's paid service has LAPSED; callers read true as "stop the service". It has
	 * lapsed when the cloud marked it expired, or when its end date (mainServiceEndDate) is missing,
	 * unreadable or before today. A missing account set counts as lapsed.
	 */
	public static boolean isServiceValid(FDB fdb) {
		if (fdb == null || fdb.isExpired()) {
			return true;
		}
		Date endDate = parseDate(fdb.getMainServiceEndDate());
		if (endDate == null) {
			return true;
		}
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		return endDate.before(today.getTime());
	}

	/**
	 * Whether the current account set's paid service has lapsed.
	 */
	public static boolean isServiceExpired() {
		return isServiceValid(YSApplication.getFdb());
	}

	/**
	 * Whether the current account set uses more than one location, which needs the paid service.
	 *
	 * @param ignoreRight count every location, also those the user's data rights hide
	 */
	public static boolean isLocationLimitReached(boolean ignoreRight) {
		LocationDao locationDao = (LocationDao) BizFactory.getCommonDao(BizFactory.BizType.LOCATION);
		if (locationDao == null) {
			return false;
		}
		List<Location> locations = locationDao.queryFiltered(null, ignoreRight);
		return locations != null && locations.size() > 1;
	}

	public static boolean isTypeOneService() {
		return SERVICE_TYPE_BASIC.equals(YSApplication.getFdbServiceTypeId());
	}

	public static boolean isTypeTwoService() {
		return SERVICE_TYPE_STANDARD.equals(YSApplication.getFdbServiceTypeId());
	}

	/**
	 * Any other edition (for example a retail one), which checks no rights.
	 */
	public static boolean isTypeThreeService() {
		String typeId = YSApplication.getFdbServiceTypeId();
		return !TextUtils.isEmpty(typeId) && !isTypeOneService() && !isTypeTwoService();
	}

	/**
	 * Whether amounts and prices are hidden from users without the matching AMOUNT right.
	 */
	public static boolean isRightControlEnabled() {
		return isTypeTwoService();
	}

	/**
	 * The account sets that are not hidden; null for a null list.
	 */
	public static List<FDB> filterVisible(List<FDB> fdbs) {
		if (fdbs == null) {
			return null;
		}
		List<FDB> visible = new ArrayList<FDB>();
		for (FDB fdb : fdbs) {
			if (!fdb.isHidden()) {
				visible.add(fdb);
			}
		}
		return visible;
	}

	/**
	 * The account sets of the portal's userServices answer: its "data" array holds one object per
	 * account set with id, name, adminName, isAdmin (when absent, the current user is the admin when
	 * named adminName), serviceTypeId, serviceName, mainServiceId, mainServiceName, startDate,
	 * mainServiceStartDate and mainServiceEndDate (yyyy-MM-dd), userCount, hidden and expired. Null
	 * when there is no such array.
	 */
	public static List<FDB> parseServiceList(JSONObject result) throws JSONException {
		JSONArray array = result == null ? null : result.optJSONArray("data");
		if (array == null) {
			return null;
		}
		List<FDB> fdbs = new ArrayList<FDB>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			FDB fdb = new FDB();
			fdb.setId(obj.getLong("id"));
			fdb.setName(obj.optString("name"));
			fdb.setAdminName(obj.optString("adminName"));
			if (obj.has("isAdmin")) {
				fdb.setAdmin(obj.optInt("isAdmin") == 1 || obj.optBoolean("isAdmin"));
			} else {
				fdb.setAdmin(fdb.getAdminName().equals(YSApplication.getUserName()));
			}
			fdb.setServiceTypeId(obj.optString("serviceTypeId"));
			fdb.setServiceName(obj.optString("serviceName"));
			fdb.setMainServiceId(obj.optString("mainServiceId"));
			fdb.setMainServiceName(obj.optString("mainServiceName"));
			fdb.setStartDate(parseDate(obj.optString("startDate")));
			fdb.setMainServiceStartDate(obj.optString("mainServiceStartDate"));
			fdb.setMainServiceEndDate(obj.optString("mainServiceEndDate"));
			fdb.setUserCount(obj.has("userCount") ? Integer.valueOf(obj.optInt("userCount")) : null);
			fdb.setHidden(obj.optInt("hidden") == 1 || obj.optBoolean("hidden"));
			fdb.setExpired(obj.optInt("expired") == 1 || obj.optBoolean("expired"));
			fdbs.add(fdb);
		}
		return fdbs;
	}

	private static Date parseDate(String text) {
		if (TextUtils.isEmpty(text)) {
			return null;
		}
		try {
			return new SimpleDateFormat(DATE_FORMAT).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}
}
