/*
 * Ends a user session in two separate steps. showReloginDialog starts ReloginDialogActivity with
 * the given times value under "RE_LOGIN_TIME", and clearCurrentUser clears HTTP cookies and logs
 * out the local user stored under the last user name.
 */
package com.dornemex.youshang.android.scm.ui.global;

import android.content.Context;
import android.content.Intent;

import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.account.LocalUserManager;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.util.HttpUtils;
import com.dornemex.youshang.android.scm.model.user.User;

import java.sql.SQLException;

public class LogoutHelper {

	private Context context;

	public LogoutHelper(Context context) {
		this.context = context;
	}

	public void showReloginDialog(long times) {
		Intent intent = new Intent(context, ReloginDialogActivity.class);
		intent.putExtra("RE_LOGIN_TIME", times);
		context.startActivity(intent);
	}

	public void clearCurrentUser() {
		HttpUtils.clearCookies();
		try {
			// With no database only the cookies are cleared; SQL and YSException failures are
			// printed and swallowed, so callers never see them.
			if (YSApplication.getFdb() != null) {
				LocalUserManager localUserManager = new LocalUserManager();
				User localUser = localUserManager.loadUserByName(YSApplication
						.getFdbLastUserName());
				if (localUser != null) {
					localUserManager.logout(localUser);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (YSException e) {
			e.printStackTrace();
		}
	}
}
