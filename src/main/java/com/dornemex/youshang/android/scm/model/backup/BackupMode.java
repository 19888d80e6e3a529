/*
 * Three backup modes named ZD, SD and SJ; no values or behavior are attached to them.
 */
package com.dornemex.youshang.android.scm.model.backup;

public enum BackupMode {
	ZD,
	SD,
	SJ
}
