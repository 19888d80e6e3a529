/*
 * Maps one auxiliary item to the assist table through ORMLite, with typeNumber telling the kinds
 * apart and parentId plus level placing product categories in a tree. id is the generated local
 * key and fid the cloud id, both served through overrides of the BaseModel accessors. id, name and
 * parentId carry the TreeId, TreeName and TreeParentId markers for the tree view, selected is
 * display state only, and compareTo orders items by sortIndex.
 */
package com.dornemex.youshang.android.scm.model.assist;

import com.dornemex.youshang.android.scm.model.base.XModel;
import com.dornemex.youshang.android.scm.ui.view.tree.TreeId;
import com.dornemex.youshang.android.scm.ui.view.tree.TreeName;
import com.dornemex.youshang.android.scm.ui.view.tree.TreeParentId;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * An auxiliary data item of the account set, told apart by typeNumber: a product category ("trade", in a
 * tree by parentId and level), a customer or supplier category, a payment method, an income or expense type.
 */
@DatabaseTable(tableName = "assist")
public class Assist extends XModel implements Serializable, Comparable<Assist> {

	private static final long serialVersionUID = 1L;

	/**
	 * Generated on insert; allowGeneratedIdInsert keeps an id that is already set when a row is
	 * created.
	 */
	@TreeId
	@DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
	private Long id;

	@DatabaseField
	private Long fid;

	@DatabaseField
	private Long coId;

	@DatabaseField
	private Long esbId;

	@TreeName
	@DatabaseField
	private String name;

	@DatabaseField
	private String typeNumber;

	@TreeParentId
	@DatabaseField
	private Long parentId;

	@DatabaseField
	private Integer level;

	/**
	 * Order key for compareTo; boxed, so it may be null.
	 */
	@DatabaseField
	private Integer sortIndex;

	@DatabaseField
	private String detail;

	@DatabaseField
	private String remark;

	@DatabaseField
	private String userName;

	@DatabaseField
	private String modifyName;

	@DatabaseField
	private Date createDate;

	@DatabaseField
	private Date remoteModifyTime;

	@DatabaseField
	private Date syncTime;

	/** picked in a selection list, not stored */
	private boolean selected;

	/**
	 * Overriding makes BaseModel callers see this row's id instead of null; getFid below does the
	 * same for fid.
	 */
	@Override
	public Long getId() {
		return id;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

	@Override
	public Long getFid() {
		return fid;
	}

	@Override
	public void setFid(Long fid) {
		this.fid = fid;
	}

	public Long getCoId() {
		return coId;
	}

	public void setCoId(Long coId) {
		this.coId = coId;
	}

	public Long getEsbId() {
		return esbId;
	}

	public void setEsbId(Long esbId) {
		this.esbId = esbId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTypeNumber() {
		return typeNumber;
	}

	public void setTypeNumber(String typeNumber) {
		this.typeNumber = typeNumber;
	}

	public Long getParentId() {
		return parentId;
	}

	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	public Integer getSortIndex() {
		return sortIndex;
	}

	public void setSortIndex(Integer sortIndex) {
		this.sortIndex = sortIndex;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getModifyName() {
		return modifyName;
	}

	public void setModifyName(String modifyName) {
		this.modifyName = modifyName;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Date getRemoteModifyTime() {
		return remoteModifyTime;
	}

	public void setRemoteModifyTime(Date remoteModifyTime) {
		this.remoteModifyTime = remoteModifyTime;
	}

	public Date getSyncTime() {
		return syncTime;
	}

	public void setSyncTime(Date syncTime) {
		this.syncTime = syncTime;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/** Categories and types show in their sortIndex order; one without an index comes last. */
	@Override
	public int compareTo(Assist another) {
		// another must not be null, since its sortIndex is read directly. Null counts as
		// Integer.MAX_VALUE, so with indexes 3 and null the first sorts before the second, and two
		// nulls compare equal, as do null and an explicit MAX_VALUE.
		int a = sortIndex == null ? Integer.MAX_VALUE : sortIndex;
		int b = another.sortIndex == null ? Integer.MAX_VALUE : another.sortIndex;
		// Compares instead of subtracting, which could overflow: a = -5 and b = MAX_VALUE give a
		// difference that wraps to a positive number and would put -5 last.
		return a < b ? -1 : (a == b ? 0 : 1);
	}
}
