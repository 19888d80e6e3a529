/*
 * Connects to an electronic scale over a serial port through the AclasScale base class and sends
 * raw command bytes to the scale.
 */
package com.dornemex.youshang.android.sale.common.scale;

import norlavio.AclasScale;

import java.io.File;
import java.io.IOException;

/**
 * 创建电子称连接
 * 
 * 
 */
public class ScaleConnection extends AclasScale {

	public ScaleConnection(File port, int baudrate, int databits,
			ACLAS_SCALE_PROTOCOL_TYPE protocol) throws IOException {
		super(port, baudrate, databits, protocol);
		return;
	}

	/**
	 * Writes and flushes the bytes in one step; any exception is printed and swallowed, so the
	 * caller gets no failure signal.
	 */
	public void writeCommand(byte[] cmd) {
		try {
			scale_OutputStream.write(cmd);
			scale_OutputStream.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
