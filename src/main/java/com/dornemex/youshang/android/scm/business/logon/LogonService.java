package com.dornemex.youshang.android.scm.business.logon;

import com.dornemex.youshang.android.scm.business.account.LocalUserManager;

/**
 * Looks up the logon name (the account the user types at login) of a locally saved user.
 */
public class LogonService {

	/**
	 * The logon name saved for this user name, or null when the user is not saved here.
	 */
	public String getLogonName(String userName) {
		return new LocalUserManager().getLogonNameByUserName(userName);
	}
}
