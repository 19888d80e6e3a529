/*
 * Defines a database row for a per-product stock cost ledger, stored through ORMLite. Each record
 * ties one bill line (type, code, item id) to inbound, outbound and sale quantities, prices and
 * amounts, plus the book balance after it. Every field except UnitName is a table column, and the
 * database generates the id. SortID, ProductID and BillDate share one named index. The class only
 * holds state: the accessors copy values in and out without checks, and the BigDecimal fields stay
 * null until a caller sets them.
 */
package com.dornemex.youshang.android.scm.model.stockcost;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dornemex.youshang.android.scm.model.base.BaseModel;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * 成本表
 *
 */
@DatabaseTable
public class StockCost extends BaseModel implements Serializable {
    private static final long serialVersionUID = 1L;
    
    /**
     * Because of generatedId, the database assigns this key on insert; as a primitive it reads 0
     * on an object that has not been saved yet.
     */
    @DatabaseField(generatedId = true)
    private long id;
    /**
     * SortID, ProductID and BillDate all name stocks_index, so ORMLite builds a single index that
     * spans these three columns.
     */
    @DatabaseField(indexName = "stocks_index")
    private long SortID;//用来表示每个单据的先后顺序
    @DatabaseField
    private String BillType;//单据类型
    @DatabaseField
    private String BillCode;//单据编码
    @DatabaseField
    private long BillItemID;//单据内码 
    @DatabaseField(indexName = "stocks_index")
    private long ProductID; //商品ID
    @DatabaseField
    private long CompanyID;
    @DatabaseField
    private long UnitID;
    private String UnitName;
    /**
     * The count, price and amount fields are not linked here: setting InCount and InPrice leaves
     * InAmount unchanged, so whoever writes a record must keep the three consistent, and the same
     * holds for the out, sale and balance groups.
     */
    @DatabaseField
    private BigDecimal InCount;//入库数量
    @DatabaseField
    private BigDecimal InPrice;//入库单价
    @DatabaseField
    private BigDecimal InAmount;//入库金额
    @DatabaseField
    private BigDecimal OutCount;//出库数量
    @DatabaseField
    private BigDecimal OutPrice;//出库单价
    @DatabaseField
    private BigDecimal OutAmount;//出库金额
    @DatabaseField
    private BigDecimal SalePrice;//销售单价
    @DatabaseField
    private BigDecimal SaleAmount;//销售金额 
    /**
     * The balance fields are not recomputed when the in or out values change; they hold whatever
     * the caller last set.
     */
    @DatabaseField
    private BigDecimal LastCount;//账面结存数量
    @DatabaseField
    private BigDecimal LastPrice;//账面结存单价
    @DatabaseField
    private BigDecimal LastAmount;//账面结存金额
    /**
     * The int is stored as given, so a record whose code was never set saves 0, which matches none
     * of the listed codes.
     */
    @DatabaseField
    private int IsSystem;  //1:系统初始化加  2:盘清单据 3.盘盈单据 4.盘亏单据 5.成本调整单据 6.成本调整前 7.成本调整后
    @DatabaseField
    private int IsVirtual;//1:虚成本 0:非虚成本
    @DatabaseField
    private int IsCale;//1 已进行虚拟成本计算状态 0未进行或已计算后修改 
    @DatabaseField
    private int IsCale2;//单据日期发生改变或单据新增导致下一条或几条记录也发生变动 
    /**
     * A new object starts at 0, so a record counts as unsynced until something sets this to 1.
     */
    @DatabaseField
    private int SyncState;//0未同步1已同步 
    @DatabaseField
    private long UserID;
    @DatabaseField(indexName = "stocks_index")
    private Date BillDate;  //单据时间
    @DatabaseField
    private Date CreateDate;  //创建时间
    @DatabaseField
    private Date LastUpdateDate;  //最后更新时间
    
    
    /**
     * Boxes the primitive id into a Long for the BaseModel getter, so this never returns null,
     * only 0 for a record that has not been saved.
     */
    @Override
    public Long getId() {
        return id;
    }
    
    /**
     * Takes a primitive long, so passing a null Long here fails with a NullPointerException during
     * unboxing.
     */
    public void setId(long id) {
        this.id = id;
    }
    
    public long getSortID() {
        return SortID;
    }
    
    public void setSortID(long sortID) {
        SortID = sortID;
    }
    
    public String getBillType() {
        return BillType;
    }
    
    public void setBillType(String billType) {
        BillType = billType;
    }
    
    public String getBillCode() {
        return BillCode;
    }
    
    public void setBillCode(String billCode) {
        BillCode = billCode;
    }
    
    public long getBillItemID() {
        return BillItemID;
    }
    
    public void setBillItemID(long billItemID) {
        BillItemID = billItemID;
    }
    
    public long getProductID() {
        return ProductID;
    }
    
    public void setProductID(long productID) {
        ProductID = productID;
    }
    
    public long getCompanyID() {
        return CompanyID;
    }
    
    public void setCompanyID(long companyID) {
        CompanyID = companyID;
    }
    
    public long getUnitID() {
        return UnitID;
    }
    
    public void setUnitID(long unitID) {
        UnitID = unitID;
    }
    
    public BigDecimal getInCount() {
        return InCount;
    }
    
    public void setInCount(BigDecimal inCount) {
        InCount = inCount;
    }
    
    public BigDecimal getInPrice() {
        return InPrice;
    }
    
    public void setInPrice(BigDecimal inPrice) {
        InPrice = inPrice;
    }
    
    public BigDecimal getInAmount() {
        return InAmount;
    }
    
    public void setInAmount(BigDecimal inAmount) {
        InAmount = inAmount;
    }
    
    public BigDecimal getOutCount() {
        return OutCount;
    }
    
    public void setOutCount(BigDecimal outCount) {
        OutCount = outCount;
    }
    
    public BigDecimal getOutPrice() {
        return OutPrice;
    }
    
    public void setOutPrice(BigDecimal outPrice) {
        OutPrice = outPrice;
    }
    
    public BigDecimal getOutAmount() {
        return OutAmount;
    }
    
    public void setOutAmount(BigDecimal outAmount) {
        OutAmount = outAmount;
    }
    
    public BigDecimal getSalePrice() {
        return SalePrice;
    }
    
    public void setSalePrice(BigDecimal salePrice) {
        SalePrice = salePrice;
    }
    
    public BigDecimal getSaleAmount() {
        return SaleAmount;
    }
    
    public void setSaleAmount(BigDecimal saleAmount) {
        SaleAmount = saleAmount;
    }
    
    public BigDecimal getLastCount() {
        return LastCount;
    }
    
    public void setLastCount(BigDecimal lastCount) {
        LastCount = lastCount;
    }
    
    public BigDecimal getLastPrice() {
        return LastPrice;
    }
    
    public void setLastPrice(BigDecimal lastPrice) {
        LastPrice = lastPrice;
    }
    
    public BigDecimal getLastAmount() {
        return LastAmount;
    }
    
    public void setLastAmount(BigDecimal lastAmount) {
        LastAmount = lastAmount;
    }
    
    public int getIsSystem() {
        return IsSystem;
    }
    
    public void setIsSystem(int isSystem) {
        IsSystem = isSystem;
    }
    
    public int getIsVirtual() {
        return IsVirtual;
    }
    
    public void setIsVirtual(int isVirtual) {
        IsVirtual = isVirtual;
    }
    
    public int getIsCale() {
        return IsCale;
    }
    
    public void setIsCale(int isCale) {
        IsCale = isCale;
    }
    
    public int getIsCale2() {
        return IsCale2;
    }
    
    public void setIsCale2(int isCale2) {
        IsCale2 = isCale2;
    }
    
    public int getSyncState() {
        return SyncState;
    }
    
    public void setSyncState(int syncState) {
        SyncState = syncState;
    }
    
    public long getUserID() {
        return UserID;
    }
    
    public void setUserID(long userID) {
        UserID = userID;
    }
    
    /**
     * Static accessor for the serialization version 1L; the value belongs to the class, not to any
     * row.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public String getUnitName() {
        return UnitName;
    }

    public void setUnitName(String unitName) {
        UnitName = unitName;
    }

    public Date getBillDate() {
        return BillDate;
    }

    public void setBillDate(Date billDate) {
        BillDate = billDate;
    }

    public Date getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(Date createDate) {
        CreateDate = createDate;
    }

    public Date getLastUpdateDate() {
        return LastUpdateDate;
    }

    public void setLastUpdateDate(Date lastUpdateDate) {
        LastUpdateDate = lastUpdateDate;
    }
    
    
    
}
