/*
 * Builds raw SQL reports over sales bills (invsa) and maps them to model objects for fund views.
 * Each query keeps only bills whose state is neither 2 nor 5 and whose payState is 1, and joins a
 * subquery of staff rows with localBind = 1, so a bill passes only with a matching cashier or no
 * cashier. SearchFilter fields add optional conditions, and each method runs its SQL through
 * invSaDao.queryRaw and reads the String[] rows by column position. queryFundAccounts nets
 * settlement amounts per account, queryFundAccountItems pages through single settlement lines, and
 * queryHandOverFunds counts and totals bills per transaction type.
 */
package com.dornemex.youshang.android.sale.business.fund;

import android.text.TextUtils;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.model.fund.SaleFundAccount;
import com.dornemex.youshang.android.sale.model.fund.SaleFundAccountItem;
import com.dornemex.youshang.android.sale.model.handover.HandOverFund;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.business.global.database.BaseDao;
import com.dornemex.youshang.android.scm.model.global.SearchFilter;
import com.dornemex.youshang.android.scm.model.invsa.InvSa;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SaleFundReport extends BaseDao<InvSa> {
    private final String tag = SaleFundReport.class.getSimpleName();

    /**
     * Taken from the helper once in the constructor; getDao and every raw query in this class go
     * through it.
     */
    private RuntimeExceptionDao<InvSa, Long> invSaDao;

    public SaleFundReport(DatabaseHelper dbHelper) {
        super(dbHelper);
        invSaDao = getDbHelper().getInvSaDao();
    }

    @Override
    public RuntimeExceptionDao<InvSa, Long> getDao() {
        return invSaDao;
    }

    /**
     * 查询销售单,返回按照账户分组的结果集
     *
     * @param isAll        是否在首位加入所有账户合计
     */
    public List<SaleFundAccount> queryFundAccounts(SearchFilter searchFilter, boolean isAll) {
        // Result columns by index: 0 account id, 1 account name, 2 settlement amount, 3 bill
        // transType, 4 account number.
        StringBuffer sb = new StringBuffer();
        sb.append(" SELECT settacct.id , settacct.name , settleentry.amount , invsa.transType , settacct.number FROM settacct , settleentry , invsa ");
        // A bill with a cashierId must match a staff row with localBind = 1; a bill without a
        // cashier passes as long as at least one such staff row exists.
        sb.append(" inner join (select id from staff where localBind = 1) d on (d.id = invsa.cashierId or invsa.cashierId is null) ");
        sb.append(" WHERE settacct.id = settleentry.acctId ");
        sb.append(" AND settleentry.billId = invsa.id ");
        // The time range is applied only when both bounds are nonzero, so a filter with just one
        // bound gets no date condition at all; BETWEEN includes both ends, which are inserted as
        // quoted strings from DateUtils.formatDateTime.
        if (searchFilter.getTimeIntervalS() != 0 && searchFilter.getTimeIntervalE() != 0) {
            sb.append(" AND invsa.createDate BETWEEN '");
            sb.append(DateUtils.formatDateTime(searchFilter.getTimeIntervalS()));
            sb.append("' AND '");
            sb.append(DateUtils.formatDateTime(searchFilter.getTimeIntervalE()));
            sb.append("' ");
        }
        sb.append(" AND invsa.state <> 2 AND invsa.state <> 5 ");
        sb.append(" AND invsa.payState =  ").append(String.valueOf(1)).append("  ");
        // Filter ids are appended as bare numbers; a null id adds no condition.
        if (searchFilter.getEmpId() != null) {
            sb.append(" AND invsa.empId = " + searchFilter.getEmpId());
        }
        if (searchFilter.getContackId() != null) {
            sb.append(" AND invsa.contack_id = " + searchFilter.getContackId());
        }
        if (searchFilter.getCashierId() != null) {
            sb.append(" AND invsa.cashierId = " + searchFilter.getCashierId());
        }
        sb.append(" AND settacct.state <> 2 AND settacct.state <> 5 ");
        // Sorting by account id keeps each account's rows together, so the grouped list comes out
        // in ascending account id.
        sb.append(" ORDER BY settacct.id ASC ");

        GenericRawResults<String[]> genericRawResults = invSaDao.queryRaw(sb.toString());
        List<SaleFundAccount> groupList = new ArrayList<SaleFundAccount>();
        // 所有账户合计
        BigDecimal allTotalAmount = BigDecimal.ZERO;
        Long transTypeLong;
        SaleFundAccount group;
        // Account id to its running group, used to find the group again when another row of the
        // same account arrives.
        Map<Long, SaleFundAccount> temporaryMap = new HashMap<Long, SaleFundAccount>();
        for (String[] row : genericRawResults) {
            Long accountId = Long.valueOf(row[0]);
            if (!temporaryMap.containsKey(accountId)) {
                group = new SaleFundAccount();
                group.setGroupAccountId(Long.valueOf(row[0]));
                group.setGroupAccountName(row[1]);
            } else {
                group = temporaryMap.get(accountId);
                groupList.remove(group);
            }
            BigDecimal amount = DecimalUtils.parseDecimal(row[2]);
            transTypeLong = Long.valueOf(row[3]);
            // Only two transType values change the total: 150601 adds the row amount and 150602
            // subtracts it, while a row of any other type still creates or keeps its group without
            // changing its amount. Example: rows (account 3, 100, 150601), (account 3, 30,
            // 150602), (account 5, 20, 150601) move account 3 by +70 and account 5 by +20.
            if (transTypeLong == 150601L) {
                group.setGroupAmount(DecimalUtils.add2(group.getGroupAmount(), amount));
            } else if (transTypeLong == 150602L) {
                group.setGroupAmount(DecimalUtils.subtract2(group.getGroupAmount(), amount));
            }
            // The grand total uses the same add and subtract rule over every row of every account;
            // it starts at zero, so the example above ends at 70 + 20 = 90.
            if (isAll) {
                if (transTypeLong == 150601L) {
                    allTotalAmount = DecimalUtils.add2(allTotalAmount, amount);
                } else if (transTypeLong == 150602L) {
                    allTotalAmount = DecimalUtils.subtract2(allTotalAmount, amount);
                }
            }
            groupList.add(group);
            temporaryMap.put(accountId, group);
        }

        // The grand total entry has a null account id and goes in at index 0, ahead of the
        // per-account groups; it is added even when no row matched, then with a total of zero.
        if (isAll) {
            // 所有账户合计
            group = new SaleFundAccount();
            group.setGroupAccountId(null);
            group.setGroupAccountName("所有账户");
            group.setGroupAmount(allTotalAmount);
            groupList.add(0, group);
        }
        return groupList;
    }

    /**
     * 查询销售单
     * <p>
     * 返回查询到 销售单 的指定字段，以List形式返回
     * </p>
     */
    public List<SaleFundAccountItem> queryFundAccountItems(SearchFilter searchFilter, int offset, int limit) {
        // Columns by index: 0 contact id, 1 bill number, 2 bill id, 3 settlement amount, 4
        // makeDate, 5 contact name, 6 contact phone, 7 account id, 8 account name, 9 contact
        // initial, 10 transType, 11 account number, 12 member name, 13 member phone; the mapping
        // loop reads these positions, so any change to the SELECT list must keep the indexes in
        // step.
        StringBuffer sb = new StringBuffer();
        sb.append(" SELECT invsa.contack_id , invsa.billNo ,invsa.id, settleentry.amount , invsa.makeDate , ");
        sb.append(" contack.name , contack.phone , settleentry.acctId , settacct.name , contack.initial , invsa.transType , settacct.number, invsa.memberName, invsa.memberPhone ");
        sb.append(" FROM invsa , contack  , settleentry , settacct ");
        sb.append(" inner join (select id from staff where localBind = 1) d on (d.id = invsa.cashierId or invsa.cashierId is null) ");
        sb.append(" WHERE invsa.state <> 2 AND invsa.state <> 5 ");
        sb.append(" AND invsa.payState =  ").append(String.valueOf(1)).append("  ");
        // These equality joins drop bills with no matching contact, settlement entry or account.
        // They also make row[0], row[2] and row[7] non-null for Long.valueOf.
        sb.append(" AND invsa.contack_id = contack.id AND invsa.id = settleentry.billId ");
        sb.append(" AND settleentry.acctId = settacct.id ");
        if (searchFilter.getTimeIntervalS() != 0 && searchFilter.getTimeIntervalE() != 0) {
            sb.append(" AND invsa.createDate BETWEEN '");
            sb.append(DateUtils.formatDateTime(searchFilter.getTimeIntervalS()));
            sb.append("' AND '");
            sb.append(DateUtils.formatDateTime(searchFilter.getTimeIntervalE()));
            sb.append("' ");
        }
        if (searchFilter.getEmpId() != null) {
            sb.append(" AND invsa.empId = " + searchFilter.getEmpId());
        }
        if (searchFilter.getContackId() != null) {
            sb.append(" AND invsa.contack_id = " + searchFilter.getContackId());
        }
        if (searchFilter.getCashierId() != null) {
            sb.append(" AND invsa.cashierId = " + searchFilter.getCashierId());
        }

        // The keyword matches as a substring of member phone, member name or bill number, and an
        // empty or null keyword adds no condition. Example: O'Neil becomes the pattern
        // '%O''Neil%'; % and _ typed in the keyword keep their LIKE wildcard meaning.
        if (!TextUtils.isEmpty(searchFilter.getKeyword())) {
            // 转义单引号，防止关键字破坏 SQL 语句
            String key = searchFilter.getKeyword().replace("'", "''");
            sb.append(" AND ( invsa.memberPhone LIKE '%").append(key);
            sb.append("%' OR invsa.memberName LIKE '%").append(key);
            sb.append("%' OR invsa.billNo LIKE '%").append(key);
            sb.append("%' ) ");
        }
        if (searchFilter.getAccountId() != null) {
            sb.append(" AND settacct.id = '");
            sb.append(searchFilter.getAccountId());
            sb.append("' ");
        }
        sb.append(" ORDER BY invsa.createDate DESC, invsa.makeDate DESC ");
        // LIMIT and OFFSET page through the sorted rows; for example offset 20 with limit 20
        // returns rows 21 to 40.
        sb.append(" LIMIT ").append(limit).append(" OFFSET ").append(offset);

        GenericRawResults<String[]> genericRawResults = invSaDao.queryRaw(sb.toString());
        // row[4] is makeDate but is stored as the item's create date.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSSSS");
        List<SaleFundAccountItem> resultList = new ArrayList<SaleFundAccountItem>();
        SaleFundAccountItem item;
        for (String[] row : genericRawResults) {
            item = new SaleFundAccountItem();
            item.setContackId(Long.valueOf(row[0]));
            item.setBillNo(row[1]);
            item.setBillId(Long.valueOf(row[2]));
            item.setAmount(DecimalUtils.parseDecimal(row[3]));
            try {
                // A makeDate that does not fit the pattern is logged and replaced by the epoch
                // date, new Date(0), so one bad row does not stop the whole list.
                item.setCreateDate(sdf.parse(row[4]));
            } catch (ParseException e) {
                e.printStackTrace();
                item.setCreateDate(new Date(0));
            }
            item.setContackName(row[5]);
            item.setContackPhone(row[6]);
            item.setAccountId(Long.valueOf(row[7]));
            item.setAccountName(row[8]);
            // 联系人首字母
            item.setContackInitial(row[9]);
            item.setTransType(Long.valueOf(row[10]));
            // 会员信息
            item.setMemberName(row[12]);
            item.setMemberPhone(row[13]);
            resultList.add(item);
        }

        return resultList;
    }

    /**
     * 获取资金付款方名称
     */
    public static String getPayerDisplayName(SaleFundAccountItem item) {
        // Picks the payer label in priority order: the member phone if it is non-empty and not
        // "0", else the contact name if non-empty, else the retail customer string from resources;
        // a null item also gets that string. Example: phone "0" with contact name "ABC" gives
        // "ABC".
        String payer = YSApplication.getAppContext().getString(R.string.sale_retail_customer);
        if (item != null) {
            if (!TextUtils.isEmpty(item.getMemberPhone()) && !item.getMemberPhone().equals("0")) {
                payer = item.getMemberPhone();
            } else {
                if (!TextUtils.isEmpty(item.getContackName())) {
                    payer = item.getContackName();
                }
            }
        }
        return payer;
    }

    /**
     * 按交易类型（150601、150602）统计销售单的单数和金额
     */
    public List<HandOverFund> queryHandOverFunds(SearchFilter searchFilter) {
        // Reads invsa.amount, the bill's own amount, and joins no settlement entries, so the
        // totals are per bill rather than per settlement line as in the other two queries.
        StringBuffer sb = new StringBuffer();
        sb.append(" SELECT invsa.amount , invsa.transType FROM invsa ");
        sb.append(" inner join (select id from staff where localBind = 1) d on (d.id = invsa.cashierId or invsa.cashierId is null) ");
        sb.append(" WHERE invsa.state <> 2 AND invsa.state <> 5 ");
        sb.append(" AND invsa.payState =  ").append(String.valueOf(1)).append("  ");
        if (searchFilter.getEmpId() != null) {
            sb.append(" AND invsa.empId = " + searchFilter.getEmpId());
        }
        if (searchFilter.getContackId() != null) {
            sb.append(" AND invsa.contack_id = " + searchFilter.getContackId());
        }
        if (searchFilter.getCashierId() != null) {
            sb.append(" AND invsa.cashierId = " + searchFilter.getCashierId());
        }
        if (searchFilter.getTimeIntervalS() != 0 && searchFilter.getTimeIntervalE() != 0) {
            sb.append(" AND invsa.createDate BETWEEN '");
            sb.append(DateUtils.formatDateTime(searchFilter.getTimeIntervalS()));
            sb.append("' AND '");
            sb.append(DateUtils.formatDateTime(searchFilter.getTimeIntervalE()));
            sb.append("' ");
        }
        sb.append(" ORDER BY invsa.transType ");
        GenericRawResults<String[]> genericRawResults = invSaDao.queryRaw(sb.toString());

        List<HandOverFund> resultList = new ArrayList<HandOverFund>();
        // Both buckets are created up front, so the result always has exactly two entries, 150601
        // first and 150602 second, each with count 0 and amount zero when no bill matches.
        HandOverFund handOverFundIn = new HandOverFund(0, BigDecimal.ZERO, 150601L);
        HandOverFund handOverFundOut = new HandOverFund(0, BigDecimal.ZERO, 150602L);

        for (String[] row : genericRawResults) {
            // Each type adds its amount to its own bucket and nothing is subtracted, unlike
            // queryFundAccounts; rows of any other transType are skipped. Example: bills (50,
            // 150601), (20, 150601), (10, 150602) give 2 bills and 70 for 150601, and 1 bill and
            // 10 for 150602.
            if (Long.parseLong(row[1]) == 150601L) {
                handOverFundIn.setNum(handOverFundIn.getNum() + 1);
                handOverFundIn.setAmount(DecimalUtils.add2(handOverFundIn.getAmount(), DecimalUtils.parseDecimal(row[0])));
            } else if (Long.parseLong(row[1]) == 150602L) {
                handOverFundOut.setNum(handOverFundOut.getNum() + 1);
                handOverFundOut.setAmount(DecimalUtils.add2(handOverFundOut.getAmount(), DecimalUtils.parseDecimal(row[0])));
            }
        }
        resultList.add(handOverFundIn);
        resultList.add(handOverFundOut);

        return resultList;
    }
}
