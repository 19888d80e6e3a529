package com.dornemex.youshang.android.scm.business.update;

import com.dornemex.youshang.android.scm.business.sysprofile.AppUpdateRemote;

/**
 * The app update check (portal action appUpdate), under the name the update screens use.
 */
public class RemoteUpdate extends AppUpdateRemote {
}
