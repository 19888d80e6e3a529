/*
 * Stores the single system-profile row in the local database and keeps BusinessConfig in step with
 * it. saveProfile writes a whole profile under id 1, and getProfile reads the first row back.
 * updateProfile changes only the columns whose values are set, copying most of them into
 * BusinessConfig as it goes. getProfile and updateProfile report failures as YSException.
 */
package com.dornemex.youshang.android.scm.business.sysprofile;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.business.global.BusinessConfig;
import com.dornemex.youshang.android.scm.business.global.database.BaseDao;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.model.sys.SystemProfile;

import java.sql.SQLException;

/**
 * 系统配置数据库操作服务类
 * 
 */
public class SystemProfileBiz extends BaseDao<SystemProfile> {

    /**
     * Set once in the constructor from DatabaseHelper.getSysProfDao and returned by getDao.
     */
    private RuntimeExceptionDao<SystemProfile, Long> dao;

    public SystemProfileBiz(DatabaseHelper dbHelper) {
        super(dbHelper);
        dao = dbHelper.getSysProfDao();
    }

    @Override
    public RuntimeExceptionDao<SystemProfile, Long> getDao() {
        return dao;
    }

    /**
     * 获取系统配置
     */
    public SystemProfile getProfile() throws YSException {
        // queryForFirst gives null when the table is empty, so callers must handle a missing
        // profile, as SystemProfileSync does for the old profile.
        try {
            return dao.queryBuilder().queryForFirst();
        } catch (SQLException e) {
            throw new YSException(e.getCause());
        }
    }

    /**
     * 保存 配置（创建或更新）
     */
    public void saveProfile(SystemProfile profile) {
        // A null profile is ignored. Forcing id 1 makes createOrUpdate replace the existing row
        // instead of adding a second one, so this method keeps the table to at most one profile.
        if (profile != null) {
            profile.setId(1L); // 单一Profile，只有一条记录
            dao.createOrUpdate(profile);
        }
    }

    /**
     * 更新 配置
     */
    public int updateProfile(SystemProfile profile) throws YSException {

        // The builder has no WHERE clause, so the update applies to every row of the table, which
        // saveProfile keeps to one. Null fields are left unchanged, which lets a caller pass a
        // profile with only the edited fields set. Most non-null fields are also copied into
        // BusinessConfig right away, before the update runs. CompanyPostalCode,
        // DefaultInvAcctMethod, Fax, ISSERNUM and ISWARRANTY only reach the database.
        UpdateBuilder<SystemProfile, Long> updateBuilder = dao.updateBuilder();

        try {
            if (profile.getBillRequiredCheck() != null) {
                updateBuilder.updateColumnValue("BillRequiredCheck", profile.getBillRequiredCheck());
                BusinessConfig.getInstance().setBillRequiredCheck(profile.getBillRequiredCheck());
            }

            if (profile.getRequiredCheckStore() != null) {
                updateBuilder.updateColumnValue("RequiredCheckStore", profile.getRequiredCheckStore());
                BusinessConfig.getInstance().setRequiredCheckStore(profile.getRequiredCheckStore());
            }

            if (profile.getPricePrecision() != null) {
                updateBuilder.updateColumnValue("PricePrecision", profile.getPricePrecision());
                BusinessConfig.getInstance().setPricePrecision(profile.getPricePrecision());
            }

            if (profile.getQtyPrecision() != null) {
                updateBuilder.updateColumnValue("QtyPrecision", profile.getQtyPrecision());
                BusinessConfig.getInstance().setQtyPrecision(profile.getQtyPrecision());
            }

            if (profile.getCompanyAddr() != null) {
                updateBuilder.updateColumnValue("CompanyAddr", profile.getCompanyAddr());
                BusinessConfig.getInstance().setCompanyAddr(profile.getCompanyAddr());
            }

            if (profile.getCompanyName() != null) {
                updateBuilder.updateColumnValue("CompanyName", profile.getCompanyName());
                BusinessConfig.getInstance().setCompanyName(profile.getCompanyName());
            }

            if (profile.getCompanyPostalCode() != null) {
                updateBuilder.updateColumnValue("CompanyPostalCode", profile.getCompanyPostalCode());
            }

            if (profile.getControlDate() != null) {
                updateBuilder.updateColumnValue("ControlDate", profile.getControlDate());
                // The column keeps the date as text, while BusinessConfig receives it parsed by
                // DateUtils.parseDate.
                BusinessConfig.getInstance().setControlDate(DateUtils.parseDate(profile.getControlDate()));
            }

            if (profile.getDefaultInvAcctMethod() != null) {
                updateBuilder.updateColumnValue("DefaultInvAcctMethod", profile.getDefaultInvAcctMethod());
            }

            if (profile.getFax() != null) {
                updateBuilder.updateColumnValue("Fax", profile.getFax());
            }

            if (profile.getISSERNUM() != null) {
                updateBuilder.updateColumnValue("ISSERNUM", profile.getISSERNUM());
            }

            if (profile.getISWARRANTY() != null) {
                updateBuilder.updateColumnValue("ISWARRANTY", profile.getISWARRANTY());
            }

            if (profile.getPhone() != null) {
                updateBuilder.updateColumnValue("Phone", profile.getPhone());
                BusinessConfig.getInstance().setPhone(profile.getPhone());
            }

            if (profile.getSkuRequired() != null) {
                updateBuilder.updateColumnValue("SkuRequired", profile.getSkuRequired());
                BusinessConfig.getInstance().setSkuRequired(profile.getSkuRequired());
            }

            if (profile.getTaxRequiredCheck() != null) {
                updateBuilder.updateColumnValue("TaxRequiredCheck", profile.getTaxRequiredCheck());
                BusinessConfig.getInstance().setTaxRequiredCheck(profile.getTaxRequiredCheck());
            }

            if (profile.getTaxRequiredInput() != null) {
                updateBuilder.updateColumnValue("TaxRequiredInput", profile.getTaxRequiredInput());
                BusinessConfig.getInstance().setTaxRequiredInput(profile.getTaxRequiredInput());
            }
            
            if(profile.getAutoFillSettAmount() != null){
            	updateBuilder.updateColumnValue("AutoFillSettAmount", profile.getAutoFillSettAmount());
            	BusinessConfig.getInstance().setAutoFillSettAmount(profile.getAutoFillSettAmount());
            }
            
            if(profile.getProductPriceContainTax() != null)
            {
            	updateBuilder.updateColumnValue("ProductPriceContainTax", profile.getProductPriceContainTax());
            	BusinessConfig.getInstance().setProductPriceContainTax(profile.getProductPriceContainTax());
            }

            // Returns the row count reported by the database; SystemProfileSync.commitProfile
            // treats 0 as a failed commit.
            return updateBuilder.update();

        } catch (Exception e) {
            // Any failure in the block, including one from BusinessConfig or date parsing, is
            // rethrown as YSException built from its cause.
            throw new YSException(e.getCause());
        }
    }
}
