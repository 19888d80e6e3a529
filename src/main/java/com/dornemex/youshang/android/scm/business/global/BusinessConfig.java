/*
 * Holds business settings in one shared instance: price, quantity and amount precision,
 * required-field and tax checks, store check, start date, settlement autofill, sku use,
 * tax-inclusive prices and company details. loadProfile refreshes them from the stored system
 * profile obtained through BizFactory, or resets them to the built-in defaults when there is none.
 * Getters then read the loaded values, and setters override them until the next load. Until
 * loadProfile runs, the field initializers supply the same defaults.
 */
package com.dornemex.youshang.android.scm.business.global;

import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.youshang.android.scm.business.sysprofile.SystemProfileBiz;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.preference.PreferencesUtil;
import com.dornemex.youshang.android.scm.model.sys.SystemProfile;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Date;

/**
 * 
 * 功能描述 业务相关的信息配置
 * 
 */
public class BusinessConfig {

	/**
	 * Created when the class loads; every caller shares this one instance and its mutable fields.
	 */
	private static final BusinessConfig INSTANCE = new BusinessConfig();

	/**
	 * 默认值
	 */
	private final int defaultAmountPrecision = 2;
	private final int defaultQtyPrecision = 2;
	private final int defaultRatePrecision = 2;
	private final boolean defaultBillRequiredCheck = false;
	private final boolean defaultTaxRequiredCheck = false;
	/**
	 * zeroAmount and defaultControlDate are read by the initializers of taxRequiredInput and
	 * controlDate below, so they must stay declared above them.
	 */
	private final BigDecimal zeroAmount = BigDecimal.ZERO;
	private final boolean defaultRequiredCheckStore = false;
	private final boolean defaultSkuRequired = false;
	/**
	 * Date(0) is the epoch instant, used as the start date when none is set or when the stored one
	 * cannot be parsed.
	 */
	private final Date defaultControlDate = new Date(0);
	private final boolean defaultAutoFillSettAmount = true;
	private final boolean defaultProductPriceContainTax = false;

	// 属性定义
	private int pricePrecision = 2; // 单价精度
	private int qtyPrecision = 2; // 数量精度
	private int amountPrecision = 2; // 金额精度
	private boolean billRequiredCheck = false; // 单据必录项检查
	private boolean taxRequiredCheck = false; // 单据税额检查
	private BigDecimal taxRequiredInput = zeroAmount; // 税额检查标题
	private boolean productPriceContainTax = false; // 价格(是否含税)

	private boolean requiredCheckStore = false; // 必录仓库

	private Date controlDate = defaultControlDate; // 启用日期

	private boolean autoFillSettAmount = true;

	// 是否启用商品规格。
	private boolean skuRequired = false;

	/**
	 * 私有化修饰符，单例模式
	 */
	private BusinessConfig() {
	}

	/**
	 * 单例
	 */
	public static BusinessConfig getInstance() {
		return INSTANCE;
	}

	/**
	 * 系统设置加载
	 */
	public void loadProfile() throws YSException {
		// If this lookup or getProfile throws, nothing below has run, so no setting is changed.
		SystemProfileBiz systemProfileDao = (SystemProfileBiz) BizFactory.getDao(BizFactory.BizType.SYSPROF);

		SystemProfile systemProfile = systemProfileDao.getProfile();

		// With no profile, every setting below returns to its default, and all three precisions
		// become 2.
		if (systemProfile == null) {
			pricePrecision = defaultAmountPrecision;
			qtyPrecision = defaultQtyPrecision;
			amountPrecision = defaultRatePrecision;

			// 单据检查
			billRequiredCheck = defaultBillRequiredCheck;

			// 单据税率检查
			taxRequiredCheck = defaultTaxRequiredCheck;
			taxRequiredInput = zeroAmount;

			// 是否检查仓库
			requiredCheckStore = defaultRequiredCheckStore;

			// 启用日期
			controlDate = defaultControlDate;

			// 是否自动填充结算金额。
			autoFillSettAmount = defaultAutoFillSettAmount;

			skuRequired = defaultSkuRequired;

			// 价格是否含税。
			productPriceContainTax = defaultProductPriceContainTax;

		} else {
			// Amount precision is not read from the profile; it takes the default of 2 in this
			// branch too.
			pricePrecision = systemProfile.getPricePrecision();
			qtyPrecision = systemProfile.getQtyPrecision();
			amountPrecision = defaultAmountPrecision;

			// 单据检查
			billRequiredCheck = systemProfile.getBillRequiredCheck();

			// 单据税率检查
			taxRequiredCheck = systemProfile.getTaxRequiredCheck();
			taxRequiredInput = systemProfile.getTaxRequiredInput();

			// 是否检查仓库
			requiredCheckStore = systemProfile.getRequiredCheckStore();

			// 公司信息
			companyName = systemProfile.getCompanyName();
			companyAddr = systemProfile.getCompanyAddr();
			phone = systemProfile.getPhone();

			// 是否自动填充结算金额。
			autoFillSettAmount = systemProfile.getAutoFillSettAmount();

			// 手机是否启用商品规格。
			skuRequired = systemProfile.getSkuRequired();

			// 价格是否含税。
			productPriceContainTax = systemProfile.getProductPriceContainTax();

			try {
				// The stored date must be in yyyy-MM-dd form; on a ParseException the trace is
				// printed and the start date falls back to the epoch default instead of failing
				// the load.
				controlDate = DateUtils.parseDate(systemProfile.getControlDate(),
						"yyyy-MM-dd");
			} catch (ParseException e) {
				e.printStackTrace();
				controlDate = defaultControlDate;
			}
		}

		preferences = PreferencesUtil.getInstance();
	}

	public boolean isSkuRequired() {
		return skuRequired;
	}

	public void setSkuRequired(boolean skuRequired) {
		this.skuRequired = skuRequired;
	}

	public void setAutoFillSettAmount(boolean autoFillSettAmount) {
		this.autoFillSettAmount = autoFillSettAmount;
	}

	public boolean isAutoFillSettAmount() {
		return autoFillSettAmount;
	}

	public int getAmountPrecision() {
		return amountPrecision;
	}

	public int getPricePrecision() {
		return pricePrecision;
	}

	public void setPricePrecision(int pricePrecision) {
		this.pricePrecision = pricePrecision;
	}

	public int getQtyPrecision() {
		return qtyPrecision;
	}

	public void setQtyPrecision(int qtyPrecision) {
		this.qtyPrecision = qtyPrecision;
	}

	public boolean isBillRequiredCheck() {
		return billRequiredCheck;
	}

	public void setBillRequiredCheck(boolean billRequiredCheck) {
		this.billRequiredCheck = billRequiredCheck;
	}

	public boolean isProductPriceContainTax() {
		return productPriceContainTax;
	}

	public void setProductPriceContainTax(boolean productPriceContainTax) {
		this.productPriceContainTax = productPriceContainTax;
	}

	public boolean isTaxRequiredCheck() {
		return taxRequiredCheck;
	}

	public void setTaxRequiredCheck(boolean taxRequiredCheck) {
		this.taxRequiredCheck = taxRequiredCheck;
	}

	public BigDecimal getTaxRequiredInput() {
		return taxRequiredInput;
	}

	public void setTaxRequiredInput(BigDecimal taxRequiredInput) {
		this.taxRequiredInput = taxRequiredInput;
	}

	public boolean isRequiredCheckStore() {
		return requiredCheckStore;
	}

	public void setRequiredCheckStore(boolean requiredCheckStore) {
		this.requiredCheckStore = requiredCheckStore;
	}

	public Date getControlDate() {
		return controlDate;
	}

	public void setControlDate(Date controlDate) {
		this.controlDate = controlDate;
	}

	private PreferencesUtil preferences;

	/**
	 * Filled only in the profile branch of loadProfile, so these stay null until a profile has
	 * loaded and keep their old values when a later load finds none.
	 */
	private String companyName;
	private String companyAddr;
	private String phone;

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getCompanyAddr() {
		return companyAddr;
	}

	public void setCompanyAddr(String companyAddr) {
		this.companyAddr = companyAddr;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

}
