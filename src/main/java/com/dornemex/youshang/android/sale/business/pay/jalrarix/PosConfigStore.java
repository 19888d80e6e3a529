/*
 * Persists one AllinpayPosConfig with Java serialization to a fixed file, allinpay.txt, under
 * StoragePaths' config directory, and only while external storage is mounted. save overwrites the
 * file with the object and reports success as a boolean. load reads the object back and returns
 * null on any failure. Both methods create the directory and an empty file when they are missing.
 * So on the first load the stream header cannot be read, the resulting IOException is caught, and
 * null is returned.
 */
package com.dornemex.youshang.android.sale.business.pay.jalrarix;

import com.dornemex.sdk.common.log.Logger;
import com.dornemex.youshang.android.scm.common.config.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

public class PosConfigStore {
	private static final String TAG = PosConfigStore.class.getSimpleName();

	public static boolean save(AllinpayPosConfig config) {
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		boolean result = false;
		// A null config or unmounted storage returns false without touching the file.
		if (config == null || !StoragePaths.isExternalStorageMounted()) {
			return result;
		}
		try {
			String path = StoragePaths.getConfigPath() + File.separator
					+ "allinpay.txt";
			File file = new File(path);
			if (!file.exists()) {
				File dir = file.getParentFile();
				if (!dir.exists()) {
					dir.mkdirs();
				}
				file.createNewFile();
			}
			Logger.log(TAG, "config file length = " + file.length());
			// The stream opens without append, which truncates the file, so it only ever holds the
			// latest config.
			fos = new FileOutputStream(file);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(config);
			oos.flush();
			System.out.println("write object success!");
			result = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// Closing oos also closes fos. The separate fos close covers the case where the
				// ObjectOutputStream constructor threw after fos was opened.
				if (oos != null) {
					oos.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static AllinpayPosConfig load() {
		AllinpayPosConfig config = null;
		// Unmounted storage returns null before any file is created.
		if (!StoragePaths.isExternalStorageMounted()) {
			return config;
		}
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			String path = StoragePaths.getConfigPath() + File.separator
					+ "allinpay.txt";
			File file = new File(path);
			if (!file.exists()) {
				File dir = file.getParentFile();
				if (!dir.exists()) {
					dir.mkdirs();
				}
				file.createNewFile();
			}
			Logger.log(TAG, "config file length = " + file.length());
			fis = new FileInputStream(file);
			// the file holds only an AllinpayPosConfig: its Long dbId (a Number) and Strings
			ois = new ObjectInputStream(fis) {
				// Restricts deserialization to the three classes a config needs. Strings need no
				// entry because serialization writes them directly, not through a class
				// descriptor. Any other class throws InvalidClassException, which is an
				// IOException, so it lands in the catch below and load returns null.
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc)
						throws IOException, ClassNotFoundException {
					String name = desc.getName();
					if (!name.equals(AllinpayPosConfig.class.getName())
							&& !name.equals(Long.class.getName())
							&& !name.equals(Number.class.getName())) {
						throw new InvalidClassException(name, "not a POS config class");
					}
					return super.resolveClass(desc);
				}
			};
			config = (AllinpayPosConfig) ois.readObject();
			System.out.println("read object success!");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				if (ois != null) {
					ois.close();
				}
				if (fis != null) {
					fis.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return config;
	}
}
