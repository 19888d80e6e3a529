/*
 * Local store for transfer bills and their sync with the server, built on an ORMLite DAO, with
 * entries handled by TransferEntryRepository. Bills are saved with createOrUpdate, followed by a
 * full replacement of their entries. searchTransfers, findUnsynced and findWithEntries each attach
 * entries through findByBillId. Downloaded responses enter through process, which parses them,
 * saves the batch in one transaction and then records the newest remote modify time and fid in
 * preferences via cleanUp. Upload results are written back by markUploadSuccess and
 * markUploadFailure. Invalidation sets state 5, which the search and numbering queries exclude
 * along with state 2.
 */
package com.dornemex.youshang.android.scm.business.transfer;

import android.text.TextUtils;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.dornemex.sdk.common.log.Logger;
import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.business.dataright.DataRightSettings;
import com.dornemex.youshang.android.scm.business.deletesync.DeleteRecord;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.BizFactory.BizType;
import com.dornemex.youshang.android.scm.business.global.BusinessConfig;
import com.dornemex.youshang.android.scm.business.global.database.BaseDao;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.preference.PreferencesUtil;
import com.dornemex.youshang.android.scm.model.base.BaseModel;
import com.dornemex.youshang.android.scm.model.global.FailureResult;
import com.dornemex.youshang.android.scm.model.global.SearchFilter;
import com.dornemex.youshang.android.scm.model.invsa.SuccessResult;
import com.dornemex.youshang.android.scm.model.transfer.Transfer;
import com.dornemex.youshang.android.scm.model.transfer.TransferEntry;

import java.lang.ref.SoftReference;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import lombok.SneakyThrows;

public class TransferRepository extends BaseDao {

    private static final String TAG = TransferRepository.class.getSimpleName();
    /**
     * Bill DAO from the helper; getDao exposes it to BaseDao, and saveAll uses its connection
     * source for the transaction.
     */
    private RuntimeExceptionDao<Transfer, Long> transferDao;

    public TransferRepository(DatabaseHelper helper) {
        super(helper);
        transferDao = helper.getTransferDao();
    }

    @Override
    public int processObject(Object data) {
        // Generic entry point for synced data; the object must be a RemoteResponse or the cast
        // throws.
        return process((RemoteResponse) data);
    }

    @Override
    public BaseModel getById(Long id) {
        // Unlike the inherited lookup, this also loads the bill's entries.
        return findWithEntries(id);
    }

    @Override
    public RuntimeExceptionDao<Transfer, Long> getDao() {

        return transferDao;
    }

    /**
     * 根据日期获取当天最近的本地流水号
     */
    public String nextBillNo(int year, int month, int day) {
        StringBuilder billNo = new StringBuilder("DB");
        // Month and day are zero-padded, so month 3 and day 9 append 0309 after the year.
        billNo.append(year).append(month < 10 ? "0" + month : month)
                .append(day < 10 ? "0" + day : day);

        Transfer existingOldestBill = null;
        try {
            // Finds the most recently created bill whose number starts with this prefix and ends
            // in -L, skipping states 2 and 5. That bill's number is returned unchanged.
            existingOldestBill = transferDao.queryBuilder()
                    .orderBy("createDate", false).where().
                            not().eq("state", 2)
                    .and().ne("state", 5).and().like("billNo",
                            billNo.toString() + "%-L").
                            queryForFirst();
        } catch (SQLException e) {
            // A query error is only printed, so the method falls back to the 000-L number below.
            e.printStackTrace();
        }
        if (existingOldestBill == null) {
            // With no match, the result is the prefix followed by 000-L, for example DB, the year,
            // 0309, then 000-L.
            billNo.append("000-L");
            return billNo.toString();
        } else {
            return existingOldestBill.getBillNo();
        }
    }

    /**
     * 保存单据及其分录
     */
    public void save(final Transfer transfer) {
        // createOrUpdate assigns the id on insert, so transfer.getId() below is set by the time
        // the entries are saved.
        transferDao.createOrUpdate(transfer);
        //保存单据分录
        TransferEntryRepository transferEntryRepository = (TransferEntryRepository) BizFactory
                .getDao(BizType.TRANSERENTRY);
        transferEntryRepository.saveEntries(transfer.getEntryList(), transfer.getId());
    }

    /**
     * SneakyThrows lets checked exceptions escape without a throws clause.
     */
    @SneakyThrows
    public void invalidate(long id) {
        try {
            UpdateBuilder<Transfer, Long> updateBuilder = transferDao.updateBuilder();
            updateBuilder.reset();

            // The bill row is kept and only its state is set to 5. deleteByBillId then updates the
            // serial numbers of its entries and deletes the entries.
            updateBuilder.where().eq("id", id);
            updateBuilder.updateColumnValue("state", 5);
            updateBuilder.update();

            // 同时处理调拨单分录及其序列号
            TransferEntryRepository transferEntryRepository =
                    (TransferEntryRepository) BizFactory.getDao(BizFactory.BizType.TRANSERENTRY);
            transferEntryRepository.deleteByBillId(id);
        } catch (SQLException e) {
            Logger.error(TAG, e.getMessage(), e.getCause());
            throw new YSException(e.getCause());
        }
    }

    /**
     * Builds raw SQL in pieces: fixed columns, joins for the keyword search and for data-right
     * limits, filters, grouping and paging. The fifteen columns selected before FROM must stay in
     * the order that mapTransfer reads by index.
     */
    public List<Transfer> searchTransfers(SearchFilter filter, int page, int pageSize) {
        boolean containDataRight = false;

        StringBuilder sql = new StringBuilder();
        sql.append("select ").append("a.id, a.fid, a.billNo, a.billDate, a.createDate, a" +
                        ".modifyTime, a.modifyRemoteTime, a.dataType, ")
                .append("a.state, a.desc, a.failReason, a.isCheck, a.realName, a.userName, ");

        // With a keyword, entry, location and inventory columns are joined in after checkName so
        // that the keyword clause can match location and inventory names. containDataRight records
        // that TransferEntry is already joined.
        if (filter != null && !TextUtils.isEmpty(filter.getKeyword())) {
            sql.append("a.checkName, ")
                    .append("TransferEntry.billId AS TransferEntryBillId, TransferEntry.inv_id, " +
                            "Inventory.name, ")
                    .append("TransferEntry.inLocation_id AS inLocationId, Location.locationname " +
                            "AS  inlocationName, ")
                    .append("TransferEntry.outLocation_id AS outLocationId, " +
                            "Location.locationname AS  outlocationName ")
                    .append("FROM transfer a left outer join TransferEntry on a.id = " +
                            "TransferEntryBillId ")
                    .append("left outer join contack on contack.id = TransferEntry.inv_id ")
                    .append("inner join Location on ( Location.id = inLocation_id or Location.id " +
                            "= outLocationId ) ")
                    .append("left join Inventory on Inventory.id = TransferEntry.inv_id ");
            containDataRight = true;
        } else {
            sql.append("a.checkName ");
            sql.append("from transfer a ");
        }

        // Users who are not fdb admins get inner joins against the dataright table for each
        // enabled limit. Item class 1 matches the entry's in or out location, 8 the bill's user
        // name, and 16 the entry's inventory. The entry table is joined at most once.
        if (!YSApplication.isFdbAdmin()) {
            if (DataRightSettings.getLocationEnabled()) {

                if (!containDataRight) {
                    sql.append(" left outer join TransferEntry on a.id = TransferEntry.billId ");
                    containDataRight = true;
                }

                sql.append(
                        "inner join (select localItemId from dataright where itemClassId = 1) b " +
                                "on (b.localItemId = TransferEntry.inLocation_id or b" +
                                ".localItemId = TransferEntry.outLocation_id) ");
            }

            if (DataRightSettings.getUserNameEnabled()) {
                sql.append(
                        "inner join (select name from dataright where itemClassId = 8) d on (d" +
                         ".name = a.userName) ");
            }

            if (DataRightSettings.getUserAccountEnabled()) {
                if (!containDataRight) {
                    sql.append(" left outer join TransferEntry on a.id = TransferEntry.billId ");
                    containDataRight = true;
                }
                sql.append(
                        "inner join (select localItemId from dataright where itemClassId = 16) e " +
                                "on e" +
                                ".localItemId = TransferEntry.inv_id ");
            }
        }

        // States 2 and 5 are always excluded.
        sql.append(" where a.state != ").append(2)
                .append(" and a.state != ").append(5);
        List<String> arguments = new ArrayList<String>();
        if (filter != null) {
            // The date range applies only when both ends are non-zero; both dates are formatted by
            // DateUtils and quoted into the SQL.
            if (filter.getTimeIntervalS() != 0 && filter.getTimeIntervalE() != 0) {
                sql.append(" and a.billDate between '").append(DateUtils.formatDate(filter
                        .getTimeIntervalS()));
                sql.append("' and '").append(DateUtils.formatDate(filter.getTimeIntervalE())).append("'");
            }

            Long inLocationId = filter.getInLocationId();
            Long outLocationId = filter.getOutLocationId();
            // Location filters select bill ids from entries. With both ids set, a single entry
            // must match both the in and the out location.
            if (inLocationId != null || outLocationId != null) {
                sql.append(" and a.id in (select ");
                if (inLocationId != null) {
                    sql.append(" transferentry.billId from transferentry " +
                            "where transferentry.inLocation_id = ").append(inLocationId);
                    if (outLocationId != null) {
                        sql.append(" and transferentry.outLocation_id = ").append(outLocationId)
                                .append(" ");
                    }
                } else if (outLocationId != null) {
                    sql.append(" transferentry.billId from transferentry " +
                            "where transferentry.outLocation_id = ").append(outLocationId);
                }
                sql.append(")");
            }
            if (!TextUtils.isEmpty(filter.getKeyword())) {
                // 关键字以参数绑定，不直接拼接进SQL
                String keyword = "%" + filter.getKeyword() + "%";
                // The five placeholders each receive the same %keyword% value, so the loop count
                // must match the number of ? marks.
                sql.append(" and ( a.desc like ?");
                sql.append(" or a.billNo like ?");
                sql.append(" or inlocationName like ?");
                sql.append(" or outlocationName like ?");
                sql.append(" or inventory.name like ? ) ");
                for (int i = 0; i < 5; i++) {
                    arguments.add(keyword);
                }
            }
            if (filter.getBillState() != null) {
                sql.append(" and a.isCheck=" + filter.getBillState());
            }
        }

        // Grouping by billNo collapses the extra rows from the entry joins into one per bill. page
        // is zero-based: page 2 with pageSize 20 gives limit 20 offset 40.
        sql.append(" group by a.billNo order by a.billDate desc, a.createDate desc ");

        //条件分页
        sql.append(" limit ").append(pageSize).append(" offset ").append(page * pageSize);

        // mapTransfer adds each row to this list, so the list fills up as getResults iterates.
        final List<Transfer> list = new ArrayList<Transfer>();
        GenericRawResults rawResults = transferDao.queryRaw(sql.toString(),
                new RawRowMapper() {

                    // This pattern parses billDate as text with six fractional digits; the other
                    // three timestamps are read as numbers through DateUtils.toDate.
                    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd " +
                            "HH:mm:ss.SSSSSS");

                    @Override
                    public Object mapRow(String[] columnNames, String[] resultColumns) {

                        return mapTransfer(columnNames, resultColumns);
                    }

                    public Transfer mapTransfer(String[] columnNames, String[] resultColumns) {
                        Transfer transfer = new Transfer();

                        transfer.setId(Long.valueOf(resultColumns[0]));
                        // Empty text maps to null for fid and for the three later timestamps. id,
                        // dataType, state and isCheck are parsed without that check.
                        transfer.setFid(TextUtils.isEmpty(resultColumns[1]) ? null : Long
                                .valueOf(resultColumns[1]));
                        transfer.setBillNo(resultColumns[2]);

                        try {
                            transfer.setBillDate(dateFormat.parse(resultColumns[3]));
                            transfer.setCreateDate(TextUtils.isEmpty(resultColumns[4])
                                    ? null
                                    : DateUtils.toDate(Long.valueOf(resultColumns[4])));
                            transfer.setModifyTime(TextUtils.isEmpty(resultColumns[5])
                                    ? null
                                    : DateUtils.toDate(Long.valueOf(resultColumns[5])));
                            transfer.setModifyRemoteTime(TextUtils.isEmpty(resultColumns[6])
                                    ? null
                                    : DateUtils.toDate(Long.valueOf(resultColumns[6])));
                        } catch (ParseException e) {
                            // If billDate fails to parse, the three later timestamps are skipped
                            // too, but the bill is still added.
                            Logger.e(TAG, "日期转换失败");
                            e.printStackTrace();
                        }
                        transfer.setDataType(Integer.valueOf(resultColumns[7]));
                        transfer.setState(Integer.valueOf(resultColumns[8]));
                        transfer.setDesc(resultColumns[9]);
                        transfer.setFailReason(resultColumns[10]);
                        transfer.setIsCheck(Integer.valueOf(resultColumns[11]));
                        transfer.setRealName(resultColumns[12]);
                        transfer.setUserName(resultColumns[13]);
                        transfer.setCheckName(resultColumns[14]);
                        list.add(transfer);
                        return transfer;
                    }
                }, arguments.toArray(new String[arguments.size()]));
        if (rawResults != null) {
            try {
                // 这里回去返回值的数组，不过由于直接使用mapRow已经返回了我们需要的对象集合
                rawResults.getResults();
                rawResults.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (list != null) {
            // 加载分录
            TransferEntryRepository transferEntryRepository = (TransferEntryRepository)
                    BizFactory.getDao(BizType.TRANSERENTRY);
            // Entries are loaded with separate queries for each bill.
            for (Transfer transfer : list) {
                List<TransferEntry> transferEntryList = transferEntryRepository.findByBillId
                        (transfer.getId());
                transfer.setEntryList(transferEntryList);
            }
        }

        return list;
    }

    public List<Transfer> findUnsynced() throws YSException {
        Where<Transfer, Long> listBuilder = transferDao.queryBuilder().where();

        List<Transfer> result = new ArrayList<Transfer>();
        try {
            // Selects bills with dataType 0 in any state but 2, plus bills with dataType 1 whose
            // state is neither 0 nor 5.
            listBuilder.or(
                    listBuilder.eq("dataType", 0).and()
                            .ne("state", 2),
                    listBuilder.eq("dataType", 1).and()
                            .ne("state", 0).and()
                            .ne("state", 5)
            );
            result = listBuilder.query();

        } catch (SQLException e) {
            Logger.e(TAG, e.getMessage());
            // Query failures are rethrown as YSException carrying the message and the cause.
            throw new YSException(e.getMessage(), e.getCause());
        }

        if (result != null) {
            // 加载分录
            TransferEntryRepository transferEntryRepository = (TransferEntryRepository)
                    BizFactory.getDao(BizType.TRANSERENTRY);

            for (Transfer transfer : result) {
                List<TransferEntry> transferEntryList = transferEntryRepository.findByBillId
                        (transfer.getId());
                transfer.setEntryList(transferEntryList);
            }
        } else {
            result = new ArrayList<Transfer>();
        }

        return result;
    }

    public Transfer findWithEntries(Long transferId) {
        if (transferId == null) {
            return null;
        }

        Transfer transfer = (Transfer) super.getById(transferId);
        // Entries are loaded only when the bill is found.
        if (transfer != null) {
            // 加载分录
            TransferEntryRepository transferEntryRepository = (TransferEntryRepository)
                    BizFactory.getDao(BizType.TRANSERENTRY);
            List<TransferEntry> transferEntryList = transferEntryRepository.findByBillId
                    (transferId);
            transfer.setEntryList(transferEntryList);
        }

        return transfer;
    }

    public void markUploadSuccess(List<SuccessResult> successTransfers) throws SQLException {
        // One UpdateBuilder is reused for all results; reset clears the previous bill's where
        // clause and column values before each update.
        UpdateBuilder<Transfer, Long> updateBuilder = transferDao.updateBuilder();

        for (SuccessResult successTransfer : successTransfers) {
            // 新数据
            updateBuilder.reset();

            // Rows are matched by the local tempId and given the server id as fid, dataType 1, and
            // the server's billNo and modify time. A server state of 2 becomes local state 5 and
            // any other state becomes 0. failReason is cleared.
            updateBuilder.where().eq("id", successTransfer.getTempId());

            updateBuilder.updateColumnValue("fid", successTransfer.getOnlineId());
            updateBuilder.updateColumnValue("dataType", 1);
            updateBuilder.updateColumnValue("state",
                    (successTransfer.getState() == 2)
                            ? 5
                            : 0);
            updateBuilder.updateColumnValue("billNo", successTransfer.getBillNo());
            updateBuilder.updateColumnValue("modifyRemoteTime", successTransfer.getModifyTime
                    ());
            updateBuilder.updateColumnValue("failReason", "");

            // realName and createDate are overwritten only when the server returns both.
            if (successTransfer.getUserName() != null && successTransfer.getCreateTime() != null) {
                updateBuilder.updateColumnValue("realName", successTransfer.getUserName());
                updateBuilder.updateColumnValue("createDate", successTransfer.getCreateTime());
            }
            // 是否需要审核
            if (!BusinessConfig.getInstance().isBillRequiredCheck()) {
                // When bills need no review they are marked as checked here; otherwise isCheck
                // keeps its stored value.
                updateBuilder.updateColumnValue("isCheck", 1);
            }

            updateBuilder.update();
        }
    }

    public void markUploadFailure(List<FailureResult> failureTransfers) throws SQLException {
        UpdateBuilder<Transfer, Long> updateBuilder = transferDao.updateBuilder();

        for (FailureResult failureTransfer : failureTransfers) {
            updateBuilder.reset();

            updateBuilder.where().eq("id", failureTransfer.getTempId());
            // Only failReason is written and dataType and state stay as they were, so a bill with
            // dataType 0 and a state other than 2 is still returned by findUnsynced.
            updateBuilder.updateColumnValue("failReason", failureTransfer.getReason());

            updateBuilder.update();
        }
    }

    @Override
    public String[] getLatestSyncInfo() {
        // Takes the dataType 1 bill with the newest modifyRemoteTime, breaking ties by the larger
        // fid.
        GenericRawResults<String[]> rawResults = transferDao.queryRaw(
                "select" +
                        " modifyRemoteTime,fid from transfer" +
                        " where  dataType=1" +
                        " order by modifyRemoteTime desc,fid desc limit 1"
        );
        // Index 0 holds the time, which defaults to "0" when there is no row or the time is null.
        // Index 1 holds the fid, which may be null.
        String[] result = new String[2];
        try {
            Iterator<String[]> iterator = rawResults.iterator();
            if (iterator.hasNext()) {
                String[] timeAndVersion = iterator.next();
                result[0] = timeAndVersion[0] == null ? String.valueOf(0) : timeAndVersion[0];
                result[1] = timeAndVersion[1];
            } else {
                result[0] = String.valueOf(0);
                result[1] = null;
            }
        } finally {
            try {
                // The raw results are closed even if reading fails.
                rawResults.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;

    }

    @Override
    public String[] getKeys() {
        return PreferencesUtil.getLastModifyRemoteTimes(BizType.TRANSFER);
    }

    @Override
    public void cleanUp() {
        // Stores the values from getLatestSyncInfo as the last sync marker; a null fid is stored
        // as 0.
        String[] timeAndVersion = getLatestSyncInfo();
        PreferencesUtil.updateLastmodifyRemoteTimeDL(BizType.TRANSFER,
                Long.valueOf(timeAndVersion[0]),
                timeAndVersion[1] != null ? Long.valueOf(timeAndVersion[1]) : 0);
    }

    // 判断是否有未审核的单据
    public boolean hasUncheckedBills() {
        boolean hasUncheckedBills = false;
        try {
            // Any bill with isCheck 0 counts, whatever its state. A query error is logged and
            // reported as false.
            if (getDao().queryBuilder().where().eq("isCheck",
                    0).queryForFirst() != null) {
                hasUncheckedBills = true;
            }
        } catch (SQLException e) {
            Logger.warn(TAG, e.toString());
        }
        return hasUncheckedBills;
    }

    public void saveAll(final SoftReference<? extends List<? extends BaseModel>> models) {
        // A null reference, a cleared reference or an empty list saves nothing.
        if (models == null || models.get() == null || models.get().isEmpty()) {
            return;
        }
        try {
            // All bills and their entries are saved in one transaction, so one failure rolls back
            // the whole batch. The SQLException is rethrown unchecked.
            TransactionManager.callInTransaction(getDao().getConnectionSource(), new Callable<Void>
                    () {

                @Override
                public Void call() {
                    // Each save inside saveEach also replaces that bill's entries, so entry writes
                    // share the same transaction.
                    saveEach(models);
                    return null;
                }

            });
        } catch (SQLException e) {
            e.printStackTrace();
            throw new YSException(e);
        }
    }

    private boolean saveEach(final SoftReference<? extends List<? extends BaseModel>> models) {
        if (models != null && models.get() != null) {
            for (BaseModel model : models.get()) {
                // Every model must be a Transfer; otherwise the cast throws and the transaction is
                // rolled back.
                save((Transfer) model);
            }
        }
        return true;
    }

    /**
     * 根据FID将本地的对应的数据删除，标志为删除状态
     */
    public void invalidateByFid(DeleteRecord deleteRecord) {
        UpdateBuilder<Transfer, Long> updateBuilder = transferDao.updateBuilder();
        updateBuilder.reset();
        try {
            // Every local bill with this fid is set to state 5; its entries are not touched here.
            updateBuilder.where().eq("fid", deleteRecord.getFid());
            updateBuilder.updateColumnValue("state", 5);
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
            throw new YSException(e);
        }

    }

    @Override
    public int process(RemoteResponse data) {
        // A missing or empty parse result still refreshes the stored sync marker and falls back to
        // the base processing. Otherwise the bills are saved before the marker is computed, so the
        // marker includes them.
        SoftReference<List<Transfer>> models = TransferMapper.parseTransfers
                (data.getDataAsObject());

        int resultSize = 0;
        if (models == null || models.get().size() == 0) {
            cleanUp();
            resultSize = super.process(data);
        } else {
            saveAll(models);
            cleanUp();
            // The count returned is the number of parsed bills.
            resultSize = models.get().size();
        }
        return resultSize;
    }
}
