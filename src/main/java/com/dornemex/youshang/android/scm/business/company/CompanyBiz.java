/*
 * Reads a company by primary key and saves it with ORMLite create-or-update, through the Company
 * DAO from the shared DatabaseHelper, which getDao also hands to BaseDao.
 */
package com.dornemex.youshang.android.scm.business.company;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.business.global.database.BaseDao;
import com.dornemex.youshang.android.scm.model.company.Company;

public class CompanyBiz extends BaseDao<Company> {

    /**
     * Field initializers run after super(dbHelper) returns, so getDbHelper() already holds the
     * helper here.
     */
    private RuntimeExceptionDao<Company, Long> companyDao =
            this.getDbHelper().getCompanyDao();

    public CompanyBiz(DatabaseHelper dbHelper) {
        super(dbHelper);
    }


    public Company findCompany(long userId) {
        Company company = companyDao.queryForId(userId);
        return company;
    }

    /**
     * 保存公司资料
     */
    public Dao.CreateOrUpdateStatus saveCompany(Company company) {
        Dao.CreateOrUpdateStatus status = companyDao
                .createOrUpdate(company);
        return status;
    }

    @Override
    public RuntimeExceptionDao<Company, Long> getDao() {
        return companyDao;
    }

}
