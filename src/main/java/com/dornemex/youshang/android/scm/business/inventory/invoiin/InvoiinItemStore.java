/*
 * Ties the shared invoice base class to inbound invoice rows: the constructor passes the database
 * helper up, createDao returns the inbound DAO from that helper, and loadInvoiceType reports type
 * 0.
 */
package com.dornemex.youshang.android.scm.business.inventory.invoiin;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.business.inventory.invoice.AbstractInvoiceBiz;
import com.dornemex.youshang.android.scm.model.inventory.invoi.in.InvoiinItem;

public class InvoiinItemStore extends AbstractInvoiceBiz<InvoiinItem> {

    @SuppressWarnings("unused")
    private final String tag = InvoiinItemStore.class.getSimpleName();

    public InvoiinItemStore(DatabaseHelper helper) {
        super(helper);
    }

    @Override
    protected RuntimeExceptionDao<InvoiinItem, Long> createDao() {
        return getDbHelper().getInvoiinDao();
    }

    @Override
    protected int loadInvoiceType() {
        return 0;
    }

}
