/*
 * Declares a channel that carries Cmd objects, with an open, isClosed and close lifecycle, task
 * and session IDs, and send calls (optionally tagged with a CODE) that each return a Cmd;
 * initBinder passes a Binder the same way.
 */
package com.jalrarix.poscore;

import android.os.Binder;

import java.io.IOException;

/**
 * 指令桥
 */
public interface ICmdBridge {
	public void open() throws IOException;
	public boolean isClosed();
	public void close();
	/**
	 * 设置Task值
	 * @param taskID
	 */
	public void setTaskID(int taskID);
	public void setSessionID(int sessionID);
	public Cmd sendCmd(int CODE, Cmd cmd) throws IOException;
	/**
	 * 初始化Binder
	 * @param binder
	 */
	public Cmd initBinder(int CODE, Binder binder) throws IOException;

	public Cmd sendCmd(Cmd cmd) throws IOException;
}
