/*
 * Keeps process-wide state for the current retail sale as a lazily created singleton. It holds the
 * db id, access token and store id read from service preferences. It also caches the bound
 * location, staff and default customer, which are fetched through BizFactory on first access and
 * held until the matching clear method runs. Alongside these it keeps the chosen member and
 * contacts, a list of InvSa records, a soft-referenced model cache, background task tracking and
 * scale port settings. Setting the current contact or the member resets the selected contact to
 * the default customer. clearInstance drops all of it, so the next getInstance reloads
 * preferences.
 */
package com.dornemex.youshang.android.sale.common.session;

import android.text.TextUtils;

import com.dornemex.sdk.common.log.Logger;
import com.dornemex.youshang.android.sale.model.memberretail.Member;
import com.dornemex.youshang.android.sale.model.memberretail.MemberRetailPriceRule;
import com.dornemex.youshang.android.scm.business.contack.ContackBiz;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.inventory.LocationDao;
import com.dornemex.youshang.android.scm.business.staff.StaffService;
import com.dornemex.youshang.android.scm.common.preference.PreferencesUtil;
import com.dornemex.youshang.android.scm.common.preference.PreferencesUtil.PrefType;
import com.dornemex.youshang.android.scm.model.base.BaseModel;
import com.dornemex.youshang.android.scm.model.contack.Contack;
import com.dornemex.youshang.android.scm.model.inventory.Location;
import com.dornemex.youshang.android.scm.model.invsa.InvSa;
import com.dornemex.youshang.android.scm.model.staff.Staff;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class SaleSession {

	private static SaleSession instance;

	private Location location;

	private Staff staff;

	private String storeId;

	private List<InvSa> invSaList;

	/**
	 * Soft reference, so the garbage collector may clear the list under memory pressure and get()
	 * can return null at any time.
	 */
	private SoftReference<? extends List<? extends BaseModel>> cachedModels;

	private String accessToken;

	private String dbId;

	private boolean enabled;

	/**
	 * Tracks background work; addTask only adds when every stored task is done, so at most one
	 * unfinished task is kept.
	 */
	private List<Future> tasks;

	private Member member;

	private Contack defaultContact;

	private Contack currentContact;

	private Staff salesStaff;

	private Contack selectedContact;
	
	private String unitType;

	private String portType;
	
	private MemberRetailPriceRule priceRule;

	private static final String TAG = SaleSession.class.getSimpleName();

	public static SaleSession getInstance() {
		if (instance == null) {
			synchronized (SaleSession.class) {
				if (instance == null) {
					instance = new SaleSession();
				}
			}
		}
		return instance;
	}

	private SaleSession() {
		loadPreferences();
	}
	
	private void loadPreferences() {
		String dbId = PreferencesUtil.getInstance().getString(PrefType.service, "sale_retail_db_id", "");
		String token = PreferencesUtil.getInstance().getString(PrefType.service, "sale_retail_access_token", "");
		String storeId = PreferencesUtil.getInstance().getString(PrefType.service, "sale_retail_store_id", "");
		
		setDbId(dbId);
		setAccessToken(token);
		setStoreId(storeId);
	}
	
	/**
	 * Loads the locally bound location on the first call; if the lookup gives null, it is tried
	 * again on every later call.
	 */
	public Location getLocation() {
		if (this.location == null) {
			LocationDao locationDao = (LocationDao) BizFactory
					.getCommonDao(BizFactory.BizType.LOCATION);
			this.location = locationDao.findLocalBound();
		}
		return this.location;
	}
	
	public void clearLocation() {
		this.location = null;
	}

	public Staff getStaff() {
		if (this.staff == null) {
			StaffService staffService = (StaffService) BizFactory
					.getDao(BizFactory.BizType.STAFF);
			this.staff = staffService.findCurrentLocalBind();
		}
		return this.staff;
	}
	
	public void clearStaff() {
		this.staff = null;
	}
	
	/**
	 * Fetched once and reused; a null result is looked up again on the next call.
	 */
	public Contack getDefaultContact() {
		if (this.defaultContact == null) {
			ContackBiz contactBiz = (ContackBiz) BizFactory
					.getDao(BizFactory.BizType.CONTACK);
			this.defaultContact = contactBiz.findDefaultCustomer();
		}
		return defaultContact;
	}
	
	/**
	 * Resets the selected contact to the default customer, so a contact picked earlier does not
	 * carry over to the new one.
	 */
	public void setCurrentContact(Contack contact) {
		this.currentContact = contact;
		setSelectedContact(getDefaultContact());
	}
	
	public Contack getCurrentContact() {
		return currentContact;
	}

	/**
	 * The member change likewise sends the selected contact back to the default customer.
	 */
	public void setMember(Member member) {
		this.member = member;
		setSelectedContact(getDefaultContact());
	}
	
	public Member getMember() {
		return member;
	}
	
	public void setSalesStaff(Staff staff) {
		this.salesStaff = staff;
	}

	public Staff getSalesStaff() {
		return salesStaff;
	}

	public void setSelectedContact(Contack selectedContact) {
		this.selectedContact = selectedContact;
	}
	
	/**
	 * Falls back to the default customer when nothing is selected, so callers get a contact
	 * whenever one can be found.
	 */
	public Contack getActiveContact() {
		return selectedContact == null ? getDefaultContact() : selectedContact;
	}

	public void setStoreId(String id) {
		this.storeId = id;
	}

	public String getStoreId() {
		return storeId;
	}

	/**
	 * Never returns null; it creates an empty list on demand and returns the live list, so changes
	 * made by callers change the session.
	 */
	public List<InvSa> getInvSaList() {
		if (invSaList == null) {
			invSaList = new ArrayList<InvSa>();
		}
		return invSaList;
	}

	public void addInvSa(InvSa invSa) {
		if (invSaList == null) {
			invSaList = new ArrayList<InvSa>();
		}
		invSaList.add(invSa);
	}

	/**
	 * Removal uses equals; if no list exists yet, nothing happens.
	 */
	public void removeInvSa(InvSa invSa) {
		if (invSaList != null) {
			invSaList.remove(invSa);
		}
	}

	public boolean hasInvSa() {
		return invSaList != null && invSaList.size() > 0;
	}

	/**
	 * When both the current and new references still hold lists, the new items are appended to the
	 * current list and the new reference is dropped. For example, [a, b] plus [c] gives [a, b, c].
	 * Both lists are cast to ArrayList. In any other case the new reference replaces the old one,
	 * so passing null clears the cache.
	 */
	public void setCachedModels(
			SoftReference<? extends List<? extends BaseModel>> cached) {
		if (cachedModels != null && cachedModels.get() != null && cached != null && cached.get() != null) {
			((ArrayList<BaseModel>) cachedModels.get()).addAll((ArrayList<BaseModel>) cached.get());
		} else {
			this.cachedModels = cached;
		}
	}

	public SoftReference<? extends List<? extends BaseModel>> getCachedModels() {
		return cachedModels;
	}

	/**
	 * Returns "" instead of null; getAccessToken below does the same.
	 */
	public String getDbId() {
		return dbId == null ? "" : dbId;
	}

	public void setDbId(String dbId) {
		this.dbId = dbId;
	}

	public String getAccessToken() {
		return accessToken == null ? "" : accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Ignores null, and drops the new task if any stored task is still running. A list holding a
	 * finished A plus B becomes [A, B], while a running A causes B to be dropped. Finished tasks
	 * stay in the list until hasWorkingTask prunes them.
	 */
	public void addTask(Future task) {
		if (task == null) {
			return;
		}
		if (tasks == null) {
			tasks = new ArrayList<Future>();
		}
		for (Future tmp : tasks) {
			if (tmp.isDone()) {
				continue;
			}
			// 直接返回
			return;
		}
		tasks.add(task);
	}

	/**
	 * Removes null and finished entries while walking the list and returns true at the first
	 * unfinished one, leaving entries after it unchecked. Every entry is cast to FutureTask.
	 */
	public boolean hasWorkingTask() {
		if (tasks == null) {
			return false;
		}
		for (Iterator<Future> iterator = tasks.iterator(); iterator.hasNext();) {
			FutureTask task = (FutureTask) iterator.next();
			if (task == null) {
				Logger.log(TAG, "null task, remove");
				iterator.remove();
				continue;
			}
			if (task != null && !task.isDone()) {
				Logger.log(TAG, "has working task");
				return true;
			}
			iterator.remove();
			Logger.log(TAG, "done task, remove");
		}
		return false;
	}
	
	/**
	 * Saves both values to system preferences and also caches them in memory.
	 */
	public void setSteelyardPorts(String unitType, String portType) {
		PreferencesUtil.getInstance().putString(PrefType.system,
				"sale_steelyard_aclas_unit_type", unitType);
		PreferencesUtil.getInstance().putString(PrefType.system,
				"sale_steelyard_aclas_port_type", portType);
		this.unitType = unitType;
		this.portType = portType;
	}
	
	/**
	 * A null or empty cached value is reloaded from preferences, with "kg" as the default.
	 */
	public String getUnitType() {
		if (TextUtils.isEmpty(unitType)) {
			unitType = PreferencesUtil.getInstance().getString(PrefType.system,
					"sale_steelyard_aclas_unit_type", "kg");
		}
		return unitType;
	}

	/**
	 * A stored preference wins. Otherwise the default is "/dev/ttyUSB0" on a Weipass device and
	 * "/dev/ttyS2" elsewhere, which may create the PosSettings instance.
	 */
	public String getPortType() {
		if (TextUtils.isEmpty(portType)) {
			if (PosSettings.getInstance().isWeipass()) {
				portType = PreferencesUtil.getInstance().getString(
						PrefType.system, "sale_steelyard_aclas_port_type",
						"/dev/ttyUSB0");
			} else {
				portType = PreferencesUtil.getInstance().getString(
						PrefType.system, "sale_steelyard_aclas_port_type",
						"/dev/ttyS2");
			}
		}
		return portType;
	}
	
	/**
	 * Drops the whole session, so the next getInstance starts with fresh preferences and empty
	 * caches.
	 */
	public static void clearInstance() {
		instance = null;
	}

	public MemberRetailPriceRule getPriceRule() {
		return priceRule;
	}

	public void setPriceRule(MemberRetailPriceRule priceRule) {
		this.priceRule = priceRule;
	}
}
