/*
 * Keeps the StockCost ledger table in step with sales bills and with each product's opening stock.
 * createBillCosts adds one outgoing row per sale line, and createInitCost and updateInitCost write
 * a product's opening-balance row. rebuildBillCosts removes rows by bill code, and
 * deleteInventoryCost removes them by product. After each write the code runs a raw UPDATE that
 * sets iscale and iscale2 to 0 on that product's rows from a given date on; nothing here sets
 * those flags to any other value. The public boolean methods catch every exception, log it under
 * the tag StockCostUpdate and return false instead of throwing.
 */
package com.dornemex.youshang.android.scm.business.stockcost;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.dornemex.sdk.common.log.Logger;
import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.business.global.database.BaseDao;
import com.dornemex.youshang.android.scm.model.base.BaseModel;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.invsa.InvSa;
import com.dornemex.youshang.android.scm.model.invsa.InventrySa;
import com.dornemex.youshang.android.scm.model.stockcost.StockCost;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class StockCostManager extends BaseDao {
    /**
     * Shared pattern for rendering dates into the raw SQL of the opening-balance methods;
     * createBillCosts and rebuildBillCosts format through DateUtils.formatDate instead.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Java runs this initializer after super(dbHelper) returns, so it is evaluated once per
     * instance during construction. Every query in this class goes through this Integer-keyed DAO.
     */
    private RuntimeExceptionDao<StockCost, Integer> stockCostDao = getDbHelper().getStockCostDao();

    /**
     * StockCost rows are reached through getStockCostDao, whose key type is Integer, not through
     * this Long-keyed accessor.
     */
    @Override
    public RuntimeExceptionDao<StockCost, Long> getDao() {
        return null;
    }

    /**
     * Casts to StockCost, so any other BaseModel subtype fails with ClassCastException before
     * reaching the DAO.
     */
    @Override
    public int updateModel(BaseModel baseModel) {
        return updateCost((StockCost) baseModel);
    }

    public StockCostManager(DatabaseHelper dbHelper) {
        super(dbHelper);
    }


    public RuntimeExceptionDao<StockCost, Integer> getStockCostDao() {
        return stockCostDao;
    }


    /**
     * 创建成本记录
     */
    public int createCost(StockCost stockCost) {
        // Inserts through ORMLite's RuntimeExceptionDao, which turns SQL errors into unchecked
        // exceptions; the return value is the number of rows created.
        return stockCostDao.create(stockCost);
    }

    /**
     * 更新成本记录
     */
    public int updateCost(StockCost stockCost) {
        // Matches the row by the entity's id field and returns the count of rows changed, which is
        // 0 when no row has that id.
        return stockCostDao.update(stockCost);
    }

    /**
     * 出成本
     */

    public boolean createBillCosts(InvSa invSa, List<InventrySa> inventrySaList) {
        // Stays true unless an exception reaches the catch, so an empty list writes nothing and
        // returns true. No transaction is opened here, so a failure partway through leaves the
        // rows already created in place.
        boolean result = true;
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.set(1970, 1, 1);
            Date dt = new Date();
            //单据分录
            int num = inventrySaList.size();
            if (num > 0) {
                for (int i = 0; i < num; i++) {
                    // One ledger row per sale line. For example, a line with qty 5, price 10 and
                    // amount 50 yields OutCount 5, SalePrice 10 and SaleAmount 50, while OutPrice,
                    // OutAmount and the Last balance fields stay 0.
                    StockCost stockCost = new StockCost();
                    String sql = new String();
                    stockCost.setSortID(0L);
                    stockCost.setBillType("出货");
                    stockCost.setBillDate(invSa.getCreateDate());
                    stockCost.setBillCode(invSa.getNumber());
                    // BillCode takes the bill's number, which is what rebuildBillCosts later
                    // matches on when deleting this bill's rows.
                    stockCost.setBillItemID(inventrySaList.get(i).getInvSaId());
                    stockCost.setProductID(inventrySaList.get(i).getInvid());//产品ID
                    // A bill whose getContack() returns null throws here, and the catch turns that
                    // into a false result.
                    stockCost.setCompanyID(invSa.getContack().getId());
                    stockCost.setUnitName("");//计量单位
                    stockCost.setSaleAmount(inventrySaList.get(i).getAmount());//货款
                    stockCost.setSalePrice(inventrySaList.get(i).getPrice());
                    stockCost.setInPrice(BigDecimal.ZERO);//入库单价
                    stockCost.setInCount(BigDecimal.ZERO);
                    stockCost.setInAmount(BigDecimal.ZERO);
                    stockCost.setOutPrice(BigDecimal.ZERO);//出库单价
                    stockCost.setOutAmount(BigDecimal.ZERO);
                    stockCost.setOutCount(inventrySaList.get(i).getQty());
                    stockCost.setLastPrice(BigDecimal.ZERO);//结存单价
                    stockCost.setLastCount(BigDecimal.ZERO);
                    stockCost.setLastAmount(BigDecimal.ZERO);
                    stockCost.setIsSystem(0);
                    stockCost.setIsVirtual(0);
                    stockCost.setIsCale(0);
                    stockCost.setIsCale2(0);

                    // BillDate and CreateDate both take the bill's creation date. LastUpdateDate
                    // is the single moment taken before the loop, shared by every row of the call.
                    stockCost.setCreateDate(invSa.getCreateDate());
                    stockCost.setLastUpdateDate(dt);
                    createCost(stockCost);
                    // Clears iscale and iscale2 on every row of this line's product created on or
                    // after the bill's date. It runs once per line, so a product that appears on
                    // two lines is reset twice.
                    sql = "update StockCost set iscale=0,iscale2=0  where createdate>='" +
                            DateUtils.formatDate(invSa.getCreateDate()) +
                            "' and ProductID=" +
                            inventrySaList.get(i).getInvid();
                    stockCostDao.executeRaw(sql);
                }
            }
        } catch (Exception e) {
            Logger.e("StockCostUpdate", "Create bill: " + e.toString());
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * 重算成本
     */

    public boolean rebuildBillCosts(InvSa invSa, List<InventrySa> inventrySaList) {
        // Removes the bill's ledger rows and clears the flags of each line's product from the bill
        // date on; no rows are written back here. The delete binds the bill number as a parameter
        // and matches every row with that bill code, so the first pass already removes all of the
        // bill's rows. An empty list deletes nothing.
        boolean result = true;
        try {
            //单据分录
            int num = inventrySaList.size();
            if (num > 0) {
                for (int i = 0; i < num; i++) {
                    String sql = new String();
                    sql = "delete from StockCost where " +
                            "billcode=?";
                    stockCostDao.executeRaw(sql, String.valueOf(invSa.getNumber()));
                    // Filters on BillDate rather than createdate as createBillCosts does; rows
                    // written by that method hold the same value in both columns.
                    sql = "update StockCost set iscale=0,iscale2=0  where " +
                            "BillDate>='" +
                            DateUtils.formatDate(invSa.getCreateDate()) +
                            "' and ProductID=" +
                            inventrySaList.get(i).getInvid();
                    stockCostDao.executeRaw(sql);
                }
            }
        } catch (Exception e) {
            Logger.e("StockCostUpdate", "Create bill: " + e.toString());
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * 期初
     */
    public boolean createInitCost(Inventory inventory) {
        // calendar and dt are built outside the try, so only row construction and the SQL are
        // covered by the catch. Calendar.set(1970, 1, 1) takes a zero-based month, giving 1
        // February 1970 with the current time of day kept. That moment becomes both BillDate and
        // CreateDate of the opening row.
        boolean result = true;
        Calendar calendar = Calendar.getInstance();
        calendar.set(1970, 1, 1);
        Date dt = new Date();
        try {
            StockCost stockCost = new StockCost();
            String sql = new String();
            // SortID 1, IsSystem 1 and BillType 期初 mark the opening row; updateInitCost finds it
            // again by that BillType and the product id.
            stockCost.setSortID(1L);
            stockCost.setBillType("期初");
            stockCost.setBillDate(calendar.getTime());
            stockCost.setBillCode("");
            stockCost.setBillItemID(0L);
            stockCost.setProductID(inventory.getId());//产品ID
            stockCost.setCompanyID(0L);
            stockCost.setUnitName(inventory.getRealUnitName());//计量单位
            stockCost.setInPrice(BigDecimal.ZERO);//入库单价
            stockCost.setInCount(BigDecimal.ZERO);
            stockCost.setInAmount(BigDecimal.ZERO);
            stockCost.setOutPrice(BigDecimal.ZERO);//出库单价
            stockCost.setOutAmount(BigDecimal.ZERO);
            stockCost.setOutCount(BigDecimal.ZERO);
            stockCost.setLastPrice(inventory.getPurPrice());//结存单价
            stockCost.setLastCount(inventory.getInitQty());
            // Opening value is purchase price times opening quantity, e.g. 12.5 × 4 = 50.0. A null
            // price or quantity throws, and the method returns false.
            stockCost.setLastAmount(inventory.getPurPrice().multiply(inventory.getInitQty()));
            stockCost.setIsSystem(1);
            stockCost.setIsVirtual(0);
            stockCost.setIsCale(0);
            stockCost.setIsCale2(0);

            stockCost.setCreateDate(calendar.getTime());
            stockCost.setLastUpdateDate(dt);
            createCost(stockCost);
            // The cutoff is the same 1970 moment, written through dateFormat as yyyy-MM-dd
            // HH:mm:ss, so it covers the product's rows created from then on.
            sql = "update StockCost set iscale=0,iscale2=0  where " +
                    "createdate>='" +
                    dateFormat.format(calendar.getTime()) +
                    "' and ProductID=" +
                    inventory.getId();
            stockCostDao.executeRaw(sql);
        } catch (Exception e) {
            Logger.e("StockCostUpdate", "Create bill: " + e.toString());
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * 期初
     */

    public boolean updateInitCost(Inventory inventory) {
        // Rewrites the product's opening balance in place instead of inserting a new row. If no 期初
        // row exists for the product, the first UPDATE changes nothing and the method still
        // returns true.
        boolean result = true;
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.set(1970, 1, 1);
            Date dt = new Date();
            String sql = new String();
            // BigDecimal values enter the SQL through toString. For example, price 12.5 and
            // quantity 4 give lastprice=12.5, LastCount=4 and LastAmount=50.0, the product keeping
            // the price's scale of 1.
            sql = "update StockCost set iscale=0,iscale2=0,lastprice=" +
                    inventory.getPurPrice() +
                    ",LastCount=" +
                    inventory.getInitQty() +
                    ",LastAmount=" +
                    inventory.getPurPrice().multiply(inventory.getInitQty()) +
                    ",LastUpdateDate='" + dateFormat.format(dt) + "' " +
                    "where BillType='期初'  and  " +
                    "ProductID=" +
                    inventory.getId();
            stockCostDao.executeRaw(sql);
            // Uses the same 1970 cutoff as createInitCost, rendered through dateFormat.
            sql = "update StockCost set iscale=0,iscale2=0 where " +
                    "createdate>='" +
                    dateFormat.format(calendar.getTime()) +
                    "' and ProductID=" +
                    inventory.getId();
            stockCostDao.executeRaw(sql);
        } catch (Exception e) {
            Logger.e("StockCostUpdate", "update bill: " + e.toString());
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * 删除商品成本记录
     */

    public boolean deleteInventoryCost(Inventory inventory) {
        // Removes every ledger row of the product, the opening row included, then runs a flag
        // reset for the same product.
        boolean result = true;
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.set(1970, 1, 1);
            Date dt = new Date();
            String sql = new String();
            sql = "delete from StockCost where " +
                    " productid=" +
                    inventory.getId();
            stockCostDao.executeRaw(sql);
            sql = "update StockCost set iscale=0,iscale2=0 where " +
                    "createdate>='" +
                    calendar.getTime() +
                    "' and ProductID=" +
                    inventory.getId();
            stockCostDao.executeRaw(sql);
        } catch (Exception e) {
            Logger.e("StockCostUpdate", "delete bill: " + e.toString());
            e.printStackTrace();
            result = false;
        }
        return result;
    }
}
