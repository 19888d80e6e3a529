/*
 * Maps a deprecated purchase line table with ORMLite. Its only column is a generated id, and clone
 * returns a copy typed as InvEntryPu.
 */
package com.dornemex.youshang.android.scm.model.invpu;

import com.dornemex.youshang.android.scm.model.base.BaseModel;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A line of the old purchase bill model (InvPu), kept for its table.
 */
@DatabaseTable
@Deprecated
public class InvEntryPu extends BaseModel implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	@DatabaseField(generatedId = true)
	private Long id;

	@Override
	public Long getId() {
		return id;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

	@Override
	public InvEntryPu clone() {
		try {
			return (InvEntryPu) super.clone();
		} catch (CloneNotSupportedException e) {
			// The class is Cloneable, so this checked exception is treated as impossible.
			// Rethrowing it unchecked lets clone drop its throws clause.
			throw new AssertionError(e);
		}
	}
}
