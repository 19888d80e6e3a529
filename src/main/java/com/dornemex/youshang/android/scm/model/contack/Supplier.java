package com.dornemex.youshang.android.scm.model.contack;

import com.j256.ormlite.table.DatabaseTable;

/**
 * A supplier: a contact row read through its own DAO.
 */
@DatabaseTable(tableName = "contack")
public class Supplier extends Contack {
}
