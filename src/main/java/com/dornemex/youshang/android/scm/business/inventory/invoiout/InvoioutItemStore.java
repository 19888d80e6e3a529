/*
 * Ties the shared invoice base class to outbound invoice rows: the constructor passes the database
 * helper up, createDao returns the outbound DAO from that helper, and loadInvoiceType reports type
 * 1.
 */
package com.dornemex.youshang.android.scm.business.inventory.invoiout;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.business.inventory.invoice.AbstractInvoiceBiz;
import com.dornemex.youshang.android.scm.model.inventory.invoi.out.InvoioutItem;

public class InvoioutItemStore extends AbstractInvoiceBiz<InvoioutItem> {
    private final String tag = InvoioutItemStore.class.getSimpleName();
    
    public InvoioutItemStore(DatabaseHelper helper) {
        super(helper);
    }

    @Override
    protected RuntimeExceptionDao<InvoioutItem, Long> createDao() {
        return getDbHelper().getInvoioutDao();
    }

    @Override
    protected int loadInvoiceType(){
        return 1;
    }
}
