/*
 * Stores and reads login accounts in the local system database, keeping user name, logon name and
 * password only in encrypted Base64 form. Writers clone the caller's User, encrypt the copy's
 * fields and set the rememberPwd and recentlyLogin flags to 1 or 0 before createOrUpdate. Readers
 * find rows by encrypting the searched name and matching the stored ciphertext, then decrypt the
 * fields in place. The password column holds the encryption of name plus password, so every reader
 * cuts the decrypted name's length off the front. logout ties this table to the app's global
 * session, sync task and login record.
 */
package com.dornemex.youshang.android.scm.business.account;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao.CreateOrUpdateStatus;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.dornemex.sdk.common.log.Logger;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.base.SystemDatabaseHelper;
import com.dornemex.youshang.android.scm.business.global.sync.SynchManager;
import com.dornemex.youshang.android.scm.business.login.LoginRecordManager;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.util.DesCipher;
import com.dornemex.youshang.android.scm.model.fdb.FDB;
import com.dornemex.youshang.android.scm.model.user.User;

import java.sql.SQLException;
import java.util.List;

public class LocalUserManager {
    private final String logTag = LocalUserManager.class.getSimpleName();

    /**
     * The runtime DAO variant turns SQL failures in its own calls, such as createOrUpdate, into
     * unchecked exceptions; the query and update builders still throw SQLException.
     */
    private RuntimeExceptionDao<User, Long> userDao;
    /**
     * Keyed with the application class's simple name; methods that build their own DesCipher pass
     * the same string, so text written by one decodes with the other.
     */
    private DesCipher crypter;

    public LocalUserManager() {
        userDao = new SystemDatabaseHelper(YSApplication.getAppContext()).getUserDao();
        crypter = new DesCipher(YSApplication.class.getSimpleName());
    }

    /**
     * Saves with both flags 0, so the row is neither remembered nor marked as the recent login.
     */
    public boolean saveUser(User user) {
        return saveUser(user, false, false);
    }

    /**
     * Only the clone is encrypted, so the caller's User keeps its plain fields; returns true when
     * at least one row changed and false when cloning fails.
     */
    public boolean saveUser(User user, boolean rememberPwd, boolean recentlyLogin) {
        User u;
        try {
            u = (User) user.clone();
        } catch (CloneNotSupportedException e) {
            Logger.error(logTag, e.getMessage());
            return false;
        }
        // The stored password is encrypted with the user name as prefix
        u.setPassword(crypter.encryptToBase64(user.getUserName() + user.getPassword()));
        u.setUserName(crypter.encryptToBase64(user.getUserName()));
        u.setLogonName(crypter.encryptToBase64(user.getLogonName()));
        if (rememberPwd) {
            u.setRememberPwd(1);
        } else {
            u.setRememberPwd(0);
        }
        if (recentlyLogin) {
            u.setRecentlyLogin(1);
        } else {
            u.setRecentlyLogin(0);
        }
        // createOrUpdate inserts when the clone has no id or its id is not yet stored, and updates
        // that row otherwise.
        CreateOrUpdateStatus update = userDao.createOrUpdate(u);
        return update.getNumLinesChanged() > 0;
    }

    /**
     * Returns null for a null or empty name or when no row matches; SQL failures are rethrown as
     * YSException built from the SQLException's cause.
     */
    public User loadUserByName(String username) throws YSException {
        User loginUser = null;
        if (!TextUtils.isEmpty(username)) {
            DesCipher cipher = new DesCipher(YSApplication.class.getSimpleName());
            loginUser = new User();
            String encryptUsername = cipher.encryptToBase64(username);
            loginUser.setUserName(encryptUsername);
            try {
                loginUser = userDao.queryBuilder().where().eq("userName", loginUser.getUserName()).queryForFirst();
                if (null == loginUser) {
                    // The second attempt compares against the encoded name with surrounding
                    // whitespace removed.
                    loginUser = userDao.queryBuilder().where().eq("userName", encryptUsername.trim()).queryForFirst();
                }
            } catch (SQLException e) {
                e.printStackTrace();
                throw new YSException(e.getCause());
            }
            if (null == loginUser) {
                return null;
            } else {
                loginUser.setUserName(username);
                // The decrypted text is name plus password: name "amy" and password "pw1" decrypt
                // to "amypw1", and substring(3) gives "pw1".
                loginUser.setPassword(cipher.decryptFromBase64(loginUser.getPassword()).substring(username.length()));
                loginUser.setLogonName(cipher.decryptFromBase64(loginUser.getLogonName()));
            }
        }
        return loginUser;
    }

    /**
     * There is no where clause, so every row gets recentlyLogin 0; an SQL failure surfaces as an
     * unchecked RuntimeException.
     */
    public void clearRecentLogin() {
        UpdateBuilder<User, Long> updateBuilder = userDao.updateBuilder();
        try {
            updateBuilder.updateColumnValue("recentlyLogin", 0);
            updateBuilder.update();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the first row with recentlyLogin 1, decrypted, or null when none exists or the query
     * fails.
     */
    public User getRecentLoginUser() {
        QueryBuilder<User, Long> builder = userDao.queryBuilder();
        User user = null;
        try {
            builder.where().eq("recentlyLogin", 1);
            user = builder.queryForFirst();
            if (null == user) {
                return null;
            } else {
                DesCipher cipher = new DesCipher(YSApplication.class.getSimpleName());
                // The name has to be decrypted first, because the next line cuts the plain name's
                // length, not the ciphertext's, off the password.
                user.setUserName(cipher.decryptFromBase64(user.getUserName()));
                user.setPassword(cipher.decryptFromBase64(user.getPassword()).substring(user.getUserName().length()));
                user.setLogonName(cipher.decryptFromBase64(user.getLogonName()));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return user;
    }

    /**
     * Returns every row with rememberPwd 1, each decrypted in place, or null if the query throws.
     */
    public List<User> getRememberedUsers() {
        QueryBuilder<User, Long> builder = userDao.queryBuilder();
        List<User> list = null;
        try {
            builder.where().eq("rememberPwd", 1);
            list = builder.query();
            if (null == list) {
                return null;
            } else {
                for (int i = 0; i < list.size(); i++) {
                    User user = list.get(i);
                    DesCipher cipher = new DesCipher(YSApplication.class.getSimpleName());
                    user.setUserName(cipher.decryptFromBase64(user.getUserName()));
                    user.setPassword(cipher.decryptFromBase64(user.getPassword()).substring(user.getUserName().length()));
                    user.setLogonName(cipher.decryptFromBase64(user.getLogonName()));
                }
                return list;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Encodes the fields as saveUser does and stores the user with both flags set to 0.
     */
    public boolean clearUserLogin(User user) {
        User u;
        try {
            u = (User) user.clone();
        } catch (CloneNotSupportedException e) {
            Logger.error(logTag, e.getMessage());
            return false;
        }
        DesCipher cipher = new DesCipher(YSApplication.class.getSimpleName());
        u.setPassword(cipher.encryptToBase64(user.getUserName() + user.getPassword()));
        u.setUserName(cipher.encryptToBase64(user.getUserName()));
        u.setLogonName(cipher.encryptToBase64(user.getLogonName()));
        u.setRememberPwd(0);
        u.setRecentlyLogin(0);
        CreateOrUpdateStatus update = userDao.createOrUpdate(u);
        return update.getNumLinesChanged() > 0;
    }

    /**
     * Clears the session in this order: stop the automatic sync task, clear the last-login record,
     * drop the current FDB and user, then reset every recentlyLogin flag.
     */
    public boolean logout(User user) throws SQLException {
        SynchManager.cancelAutoTask();
        new LoginRecordManager(new SystemDatabaseHelper(YSApplication.getAppContext())).clearLastLogin();
        YSApplication.setCurrentFdb((FDB) null);
        YSApplication.setCurrentUser((User) null);
        clearRecentLogin();
        // A user who had both flags set is saved again with both flags, so getRecentLoginUser
        // still finds them; the return value reflects only this save and is false otherwise.
        if (user.getRememberPwd() == 1 && user.getRecentlyLogin() == 1) {
            return saveUser(user, true, true);
        }
        return false;
    }

    /**
     * Unlike loadUserByName this uses the shared cipher, makes no trimmed second lookup, and logs
     * SQL errors instead of rethrowing them, returning null in that case.
     */
    public User getUserByName(String name) {
        QueryBuilder<User, Long> builder = userDao.queryBuilder();
        User user = null;
        try {
            builder.where().eq("userName", crypter.encryptToBase64(name));
            user = builder.queryForFirst();
            if (null == user) {
                return null;
            } else {
                user.setUserName(name);
                user.setPassword(crypter.decryptFromBase64(user.getPassword()).substring(name.length()));
                user.setLogonName(crypter.decryptFromBase64(user.getLogonName()));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return user;
    }

    /**
     * Decrypts only the logon name of the matching row; returns null when no row matches or the
     * query fails.
     */
    public String getLogonNameByUserName(String username) {
        QueryBuilder<User, Long> builder = userDao.queryBuilder();
        String logonName = null;
        try {
            builder.where().eq("userName", crypter.encryptToBase64(username));
            User user = builder.queryForFirst();
            logonName = (null == user) ? null : crypter.decryptFromBase64(user.getLogonName());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return logonName;
    }
}
