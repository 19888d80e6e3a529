/*
 * Thrown when starting a task while an earlier task is still running.
 */
package com.jalrarix.poscore.e;

public class PosInTaskException extends PosTaskInfoException {
	private static final long serialVersionUID = -5098087743092490629L;

	public PosInTaskException() {
		super("(内部错误)已经启动任务,需等待上一个任务结束,才能开始新的任务.");
	}
}
