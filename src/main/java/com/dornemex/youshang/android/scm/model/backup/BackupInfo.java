/*
 * Maps one backup record to the backupinfo table through ORMLite as a plain holder with accessors
 * and no logic. It extends no base model, so it has no fid and none of the BaseModel accessors.
 */
package com.dornemex.youshang.android.scm.model.backup;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * A backup file of an account-set database, kept in the system database: file name and path, size,
 * the database version it holds (column "type"), how it was made (a BackupMode name) and when, and of
 * which account set.
 */
@DatabaseTable(tableName = "backupinfo")
public class BackupInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Generated on insert without allowGeneratedIdInsert, so the database picks the key even if
	 * one was set.
	 */
	@DatabaseField(generatedId = true)
	private Long id;

	@DatabaseField
	private String filename;

	@DatabaseField
	private String path;

	/**
	 * Primitive long, so a record not yet filled in reports size 0.
	 */
	@DatabaseField
	private long size;

	/**
	 * Java name version, column name type: raw queries and where clauses must use "type".
	 */
	@DatabaseField(columnName = "type")
	private int version;

	/**
	 * Kept as text, so matching it back to a BackupMode means comparing names.
	 */
	@DatabaseField
	private String backupMode;

	@DatabaseField
	private String description;

	@DatabaseField
	private String createBy;

	@DatabaseField
	private Date createDate;

	@DatabaseField
	private Long fdbId;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	/**
	 * A primitive int, so an unset version reads 0.
	 */
	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getBackupMode() {
		return backupMode;
	}

	public void setBackupMode(String backupMode) {
		this.backupMode = backupMode;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCreateBy() {
		return createBy;
	}

	public void setCreateBy(String createBy) {
		this.createBy = createBy;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Long getFdbId() {
		return fdbId;
	}

	public void setFdbId(Long fdbId) {
		this.fdbId = fdbId;
	}
}
