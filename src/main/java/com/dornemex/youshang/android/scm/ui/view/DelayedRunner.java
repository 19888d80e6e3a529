/*
 * Queues a Runnable to run 16 milliseconds later through one shared Handler, which takes the
 * Runnable out of the message and calls run() on that Handler's thread; a null Runnable is
 * dropped.
 */
package com.dornemex.youshang.android.scm.ui.view;

import android.os.Handler;
import android.os.Message;

/**
 * 延迟运行器，用于延迟某项操作
 */
public class DelayedRunner {
	/**
	 * Created once when the class initializes, so it binds to the Looper of that thread, and every
	 * posted task runs there.
	 */
	private static final Handler handler = new DelayedHandler();
	
	public static void postDelayed(Runnable r) {
		Message msg = new Message();
		msg.what = DelayedHandler.EVENT_RUN;
		msg.obj = r;
		handler.sendMessageDelayed(msg, 16);
	}
	
	private static class DelayedHandler extends Handler {
		private static final int EVENT_RUN = 1000;


		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case EVENT_RUN:
				if (msg.obj != null) {
					Runnable r = (Runnable)msg.obj;
					r.run();
				}
				break;
			}
		}
	}
}
