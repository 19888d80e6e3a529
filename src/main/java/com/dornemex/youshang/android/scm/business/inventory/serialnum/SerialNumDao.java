/*
 * Keeps serial numbers of stock entries in the serialnum table, keyed by entryId, invId and a
 * numeric type. Rows with type -1 form a separate marked set: markSerialNumsDeleted rebuilds it,
 * queryDeletedSerialNums searches it, and findSerialNum and isSerialNumAvailable skip it.
 * replaceSerialNums swaps one entry's numbers through deleteSerialNums. The raw queries in
 * isSerialNumAvailable and querySerialNumsToReturn weigh rows of types 0 to 3 against each other.
 * The write methods print and swallow database errors, while findSerialNum and querySerialNums
 * wrap them in YSException.
 */
package com.dornemex.youshang.android.scm.business.inventory.serialnum;

import android.text.TextUtils;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.dornemex.sdk.common.log.Logger;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.business.global.database.BaseDao;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.model.inventory.serialnum.SerialNum;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

public class SerialNumDao extends BaseDao<SerialNum> {
	/**
	 * Field initializers run after super(dbHelper) returns, so getDbHelper() is called once the
	 * superclass constructor has finished.
	 */
	private RuntimeExceptionDao<SerialNum, Long> serialNumDao = getDbHelper().getSerialNumDao();

	public SerialNumDao(DatabaseHelper dbHelper) {
		super(dbHelper);
	}

	@Override
	public RuntimeExceptionDao<SerialNum, Long> getDao() {
		return serialNumDao;
	}

	// 查询一个 
	public SerialNum findSerialNum(String key, Object value) throws YSException {
		SerialNum serialNum = null;
		Where<SerialNum, Long> where = null;
		QueryBuilder<SerialNum, Long> queryBuilder = serialNumDao.queryBuilder();
		try {
			where = queryBuilder.where().eq(key, value);
			where = where.and().ne("type", -1);
			serialNum = where.queryForFirst();
			 if (serialNum == null) {
					return null;
				}
		} catch (SQLException e) {
			throw new YSException(e.getMessage(), e.getCause());
		} finally {
			queryBuilder = null;
			where = null;
		}
		return serialNum;
	}
	
	 /** 
     * 批量添加 
     */  
    public void replaceSerialNums(final List<SerialNum> serialNums){  
    	if (serialNums == null) {
			return;
		}
        try{  
        	// The callable's work runs through callBatchTasks, so the delete and the inserts go
        	// out as one batch.
        	Callable<Integer> callable = new Callable<Integer>() {
        		@Override
        		public Integer call() {
        			// The first element's entryId, invId and type decide which existing rows are
        			// cleared. Every item is then inserted as given, so the list is expected to
        			// share those three keys.
        			SerialNum sn = serialNums.get(0);
        			deleteSerialNums(sn.getEntryId(), sn.getInvId(),sn.getType());
        			for (SerialNum item : serialNums) {
        				serialNumDao.create(item);
        			}
        			return null;
        		}
        	};

        	serialNumDao.callBatchTasks(callable);
        }catch(Exception e){  
            // Any failure, including one thrown inside the callable, is printed and not passed to
            // the caller.
            e.printStackTrace();  
        }  
    }
     
	/**
	 * 查询已选择的序列号
	 */
	public List<SerialNum> querySerialNums(long entryId, long invId, int type) throws YSException {
		QueryBuilder<SerialNum, Long> queryBuilder = serialNumDao.queryBuilder();
		try {
			// All three keys must match, so rows marked with type -1 come back only when type is
			// -1.
			return queryBuilder.where().eq("invId", invId).and().eq("entryId", entryId).and().eq("type", type).query();
		} catch (SQLException e) {
			throw new YSException(e.getCause());
		}
	}

	/**
	 * 删除制定序列号
	 */
	public void deleteSerialNums(long entryId, long invId, int type) {
		DeleteBuilder<SerialNum, Long> deleteBuilder = serialNumDao.deleteBuilder();
		try {
			deleteBuilder.where().eq("invId", invId).and().eq("entryId", entryId).and().eq("type", type);
		} catch (Exception e) {
			e.printStackTrace();
			// If building the condition fails, the method returns before delete(), so no row is
			// removed.
			return;
		}
		try {
			deleteBuilder.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 判断序列号是否可用<br>
	 * 可用情况：<br>
	 * 1.出入库都可以用<br>
	 * 2.入库重复可以用，但是出库不可以<br>
	 */
	public boolean isSerialNumAvailable(String sernum) {
		boolean subtotal = false;
		if(TextUtils.isEmpty(sernum)){
			return subtotal;
		}
		
		try {
			// A sernum with no row other than type -1 has not been used, so it counts as available
			// without the totals below.
			SerialNum existSn = serialNumDao.queryBuilder().where().eq("sernum", sernum).and().not().eq("type", -1).queryForFirst();
			if(existSn == null){
				return true;
			}
		} catch (SQLException e1) {
			// A failed existence query does not return here; it falls through to the totals below.
			e1.printStackTrace();
		}
		
		//出库总数
		long saleCount = 0;
		//出库可重复数
		long saleRepeatCount = 0;
		//入库总数
		long purchaseCount = 0;
		//入库可重复数
		long purchaseRepeatCount = 0;

		StringBuilder sb = new StringBuilder();
		sb.append("select count(1) as total");
		// Each CASE turns one type into +1 or -1 per row, so the sums are signed counts. Type 2
		// rows lower saleSum, type 3 rows raise saleReSum, type 0 rows raise purchaseSum and type
		// 1 rows lower purchaseReSum. Rows of other types, including -1, add 0.
		sb.append(",sum(case when type=").append(2).append(" then -1 else 0 end) as saleSum");
		sb.append(",sum(case when type=").append(3).append(" then 1 else 0 end) as saleReSum");
		sb.append(",sum(case when type=").append(0).append(" then 1 else 0 end) as purchaseSum");
		sb.append(",sum(case when type=").append(1).append(" then -1 else 0 end) as purchaseReSum");
		sb.append(" from serialnum where sernum=");
		sb.append("?");
		// The serial number is trimmed and bound as a parameter.
		GenericRawResults<String[]> results = serialNumDao.queryRaw(sb.toString(), sernum.trim());

		Iterator<String[]> iterator = results.iterator();
		while (iterator.hasNext()) {
			String[] sql = iterator.next();
			//这里返回之后处理成了负数，所以后面对应的负数也取负数了
			saleCount      = sql[1] == null ? 0 : Long.parseLong(sql[1]);
			saleRepeatCount = sql[2] == null ? 0 : Long.parseLong(sql[2]);
			purchaseCount      = sql[3] == null ? 0 : Long.parseLong(sql[3]);
			purchaseRepeatCount = sql[4] == null ? 0 : Long.parseLong(sql[4]);
			// The number is available when type 0 rows outnumber type 1 rows and type 3 rows are
			// at least as many as type 2 rows. Example: one type 0 row alone gives 1 + 0 > 0 and 0
			// + 0 >= 0, so true; adding one type 2 row makes the sale side -1, so false.
			if((purchaseCount + purchaseRepeatCount) > 0 && (saleCount + saleRepeatCount) >= 0){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 序列号信息更新前记录，原来的被标记为删除
	 */
	public void markSerialNumsDeleted(final List<SerialNum> sn){
		if(sn == null){
			return; 
		}
		try{
			Callable<Integer> callable = new Callable<Integer>() {
				@Override
				public Integer call() {
					// Clearing all type -1 rows first means the marked set holds only this call's
					// items afterwards.
					deleteMarkedSerialNums();
					for(SerialNum item : sn){
						// The passed objects themselves are set to type -1 before being inserted
						// as new rows.
						item.setType(-1);
						serialNumDao.create(item);
					}
					return null;
				}
			};
			serialNumDao.callBatchTasks(callable);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void deleteMarkedSerialNums() {
		try {
			DeleteBuilder<SerialNum, Long> deleteBuilder = serialNumDao.deleteBuilder();
			deleteBuilder.where().eq("type", -1);
			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public List<SerialNum> queryDeletedSerialNums(String key){
        List<SerialNum> serialNums = null;
		try {
			Where<SerialNum, Long> where = serialNumDao.queryBuilder().where();
			if(!TextUtils.isEmpty(key)){
				where.or(where.like("desc", "%" + key + "%"),where.like("sernum", "%" + key + "%"));
				serialNums = where.and().eq("type", -1).query();
			}else{
				serialNums = where.eq("type", -1).query();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
        return serialNums;
    }

	// 查询应该退的序列号
	public List<SerialNum> querySerialNumsToReturn(Long invId, Long entryID, String entrys) {
		StringBuilder sb = new StringBuilder();
		// The column order here fixes the indexes read below, from column[0] for desc to
		// column[12] for type. desc is quoted because it is an SQL keyword.
		sb.append(" SELECT \"desc\", fbillId , fdbId ,fid ,id , invId , locationName , sernum , ");
		sb.append(" skuName ,entryId , locationId , skuId ,  type FROM serialnum WHERE ");
		sb.append(" invId = ");
		sb.append(invId);
		sb.append(" AND entryId = ");
		sb.append(entryID);
		sb.append(" AND type = 2 ");
		// The result keeps type 2 rows of this invId and entryId whose sernum does not appear as a
		// type 3 row for the same invId under any of the listed entries.
		sb.append(" AND sernum NOT IN ( SELECT sernum FROM serialnum WHERE ");
		sb.append(" invId = ");
		sb.append(invId);
		sb.append(" AND entryId IN ( ");
		List<String> entryArgs = new ArrayList<String>();
		if (entrys != null) {
			// entrys is a comma-separated list. Blank parts are skipped and each remaining part
			// becomes a bound parameter; for example, "5, ,7" adds "?,?" with the arguments "5"
			// and "7".
			for (String entry : entrys.split(",")) {
				String trimmed = entry.trim();
				if (trimmed.length() == 0) {
					continue;
				}
				if (!entryArgs.isEmpty()) {
					sb.append(",");
				}
				sb.append("?");
				entryArgs.add(trimmed);
			}
		}
		sb.append(" ) AND type = 3) ");
		Logger.log("tag", sb.toString() + "  ");
		GenericRawResults<String[]> sms = serialNumDao.queryRaw(sb.toString(), entryArgs.toArray(new String[entryArgs.size()]));
		Iterator<String[]> iter = sms.iterator();
		List<SerialNum> lists = new ArrayList<SerialNum>();
		while (iter.hasNext()) {
			final String[] column = iter.next();
			SerialNum item = new SerialNum();
			item.setDesc(column[0]);
			item.setFbillId(column[1]);
			// Null numeric columns become 0, and a null type falls back to 2, the type this query
			// selects.
			item.setFdbId(column[2] == null ? 0L : Long.valueOf(column[2]));
			item.setFid(column[3] == null ? 0L : Long.valueOf(column[3]));
			item.setId(column[4] == null ? 0L : Long.valueOf(column[4]) );
			item.setInvId(column[5] == null ? 0 : Long.valueOf(column[5]));
			item.setLocationName(column[6]);
			item.setSernum(column[7]);
			item.setSkuName(column[8]);
			item.setEntryId(column[9] == null ? 0 : Long.valueOf(column[9]));
			item.setLocationId(column[10] == null ? 0 : Long.valueOf(column[10]));
			item.setSkuId(column[11] == null ? 0 : Long.valueOf(column[11]));
			item.setType(column[12] == null ? 2 : Integer.valueOf(column[12]));
			lists.add(item);
		}
		
		return lists;
	}
}
