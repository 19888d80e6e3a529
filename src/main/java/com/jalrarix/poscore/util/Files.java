/*
 * Static helpers that read and write whole files or byte ranges, and convert between bytes and
 * text in a given charset. Text reads and writes go through the byte methods. Failures are not
 * thrown: reads return null, and writes print the error or do nothing.
 */
package com.jalrarix.poscore.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;

public final class Files {

	private Files() {
	}

	public static byte[] readFile(File srcFile) {
		byte[] b;
		try {
			FileInputStream fis = new FileInputStream(srcFile);
			try {
				// The buffer is sized from the file length before reading; if fewer bytes arrive,
				// the unread tail stays zero.
				int len = (int) srcFile.length();
				b = new byte[len];
				// The loop stops when the buffer is full or read returns no more bytes.
				for (int pos = 0, readCount; (pos < len)
						&& ((readCount = fis.read(b, pos, len - pos)) > 0);) {
					pos += readCount;
				}
			} finally {
				fis.close();
			}
		} catch (Exception ex) {
			// Any failure, including a missing file, gives null instead of an exception.
			b = null;
		}
		return b;
	}

	public static byte[] readFile(String fileName) {
		return readFile(new File(fileName));
	}

	public static String readFile(File srcFile, String charsetName) {
		return getString(readFile(srcFile), charsetName);
	}

	public static String readFile(String fileName, String charsetName) {
		return getString(readFile(new File(fileName)), charsetName);
	}

	private static String getString(byte[] b, String charsetName) {
		String str = null;
		try {
			// A null byte array stays null; a null charset decodes with the platform default. An
			// unsupported charset name also leaves the result null.
			str = (b == null) ? null : ((charsetName == null) ? new String(b)
					: new String(b, charsetName));
		} catch (UnsupportedEncodingException ex) {
		}
		return str;
	}

	public static void writeFile(File file, byte[] bytesToWrite) {
		writeFile(file, bytesToWrite, 0, bytesToWrite.length);
	}

	public static void writeFile(String fileName, byte[] bytesToWrite) {
		writeFile(new File(fileName), bytesToWrite);
	}

	/**
	 * Replaces the file's contents with len bytes starting at offset. Missing parent directories
	 * are created first. A file with no parent path is printed to standard error and still
	 * written.
	 */
	public static void writeFile(File file, byte[] bytesToWrite, int offset,
			int len) {
		FileOutputStream fos = null;
		try {
			File dirFile = file.getParentFile();
			if (dirFile == null) {
				System.err.println(file);
			}
			if (dirFile != null && dirFile.exists() == false) {
				System.out.println("create dir:" + dirFile);
				dirFile.mkdirs();
			}
			fos = new FileOutputStream(file);
			fos.write(bytesToWrite, offset, len);
		} catch (Exception ex) {
			// Errors are printed, not passed to the caller, so the caller cannot tell that a write
			// failed.
			ex.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * An unsupported charset name skips the write with no message.
	 */
	public static void writeFile(File file, String text, String charsetName) {
		try {

			byte[] bytes = (charsetName == null) ? text.getBytes() : text
					.getBytes(charsetName);

			writeFile(file, bytes);
		} catch (UnsupportedEncodingException ex) {
		}
	}

	public static void writeFile(String fileName, String text,
			String charsetName) {
		writeFile(new File(fileName), text, charsetName);
	}

	public static void writeFile(String fileName, String text,
			String charsetName, boolean forceModify) {

		File file = new File(fileName);
		// Without forceModify, an existing file is left unchanged.
		if (forceModify || !file.exists()) {
			writeFile(file, text, charsetName);
		}
	}

	public static byte[] readFile(File myFile, long startPos, int len) {
		byte[] b;
		try {
			RandomAccessFile raFile = new RandomAccessFile(myFile, "r");
			try {
				raFile.seek(startPos);
				b = new byte[len];
				// readFully needs exactly len bytes from startPos; if the file ends first, the
				// exception makes the method return null.
				raFile.readFully(b);
			} finally {
				raFile.close();
			}
		} catch (Exception ex) {
			b = null;
		}
		return b;
	}

	public static byte[] readFile(String fileName, long startPos, int len) {
		return readFile(new File(fileName), startPos, len);
	}
}
