/*
 * Looks up the contact row behind a Uri and reads its id and display name. When the contact has a
 * phone number, it queries the phone table for that id and takes the first number. It removes
 * spaces and a leading "+86" from that number and returns a two-element array of name and number.
 */
package com.dornemex.youshang.android.scm.common.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * 联系人有关的工具类
 */
public class ContactUtils {
	/**
	 * 通过Uri，查询某个联系人的姓名和手机号码
	 */
	public static String[] queryContactNameAndPhone(Context ctx, Uri uri) {

		String contactId, name, phoneNum = null;
		// If the Uri yields no rows, this array of two nulls is returned as is.
		String[] arr = new String[2];
		// 得到ContentResolver对象
		ContentResolver cr = ctx.getContentResolver();

		// 取得电话本中开始一项的光标
		Cursor cursor = cr.query(uri, null, null, null, null);
		if (cursor.moveToFirst()) {
			// 取得联系人ID
			contactId = cursor.getString(cursor
					.getColumnIndex(ContactsContract.Contacts._ID));
			// 取得联系人姓名
			name = cursor.getString(cursor
					.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			// 查找电话联系人
			Cursor phone = null;
			
			// Only a HAS_PHONE_NUMBER value of exactly "1" counts. It is mapped to the string
			// "true" or "false" and parsed back to a boolean.
			boolean hasPhoneNum = Boolean
					.parseBoolean(cursor
							.getString(
									cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))
							.equalsIgnoreCase("1") ? "true" : "false");

			if (hasPhoneNum) {
				phone = cr.query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						null,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID
								+ " = " + contactId, null, null);

				if (phone.moveToFirst()) {
					phoneNum = phone
							.getString(phone
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				}
				phone.close();
			}

			if (phoneNum != null) {
				// Example: "+86 12 345" becomes "+8612345" and then "12345".
				phoneNum = phoneNum.replace(" ", "");
				if (phoneNum.startsWith("+86")) {
					phoneNum = phoneNum.substring(3);
				}
			}
			arr = new String[] { name, phoneNum };
		}
		cursor.close();
		return arr;
	}
}
