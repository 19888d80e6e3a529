/*
 * Shows toast messages from any thread by posting to the main looper. One static Toast is reused
 * for the whole process, so each new message updates that same toast. The string-resource
 * overloads resolve the text on the caller's thread and then take the same path. Every overload
 * returns early for a null context, and the two-argument ones use LENGTH_SHORT.
 */
package com.dornemex.youshang.android.scm.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.dornemex.youshang.android.scm.YSApplication;

public class ToastUtil {
	
	/**
	 * Bound to the main looper, so posted work runs on the UI thread whichever thread called.
	 */
	private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Toast toast = null;
    
    

    public static void showToast(final Context context, String message) {
    	showToast(context, message, Toast.LENGTH_SHORT);
    }

    /**
     * 在主线程显示提示，复用同一个Toast，位置在屏幕上方五分之一处
     */
    public static void showToast(final Context context, final String message, final int duration) {
		
		if(context == null)
			return;
		
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
				synchronized (this) {
					try{
						// The Toast is built once, with the application context. Later calls
						// only change its text and duration. The offset is a fifth of the screen
						// height, so 1920 px puts it 384 px from the top.
						if (toast == null) {
	                        toast = Toast.makeText(context.getApplicationContext(), message, duration);
							DisplayMetrics dm = new DisplayMetrics();  
	  			            WindowManager wm = (WindowManager)YSApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE); 
	  			            wm.getDefaultDisplay().getMetrics(dm);
	  			            toast.setGravity(Gravity.TOP, 0, (dm.heightPixels) / 5);
	                    }
	  			        toast.setText(message);
	                    toast.setDuration(duration);
						// Any exception from building or showing the toast is swallowed, so a
						// failure shows nothing and never reaches the caller.
						toast.show();
					}catch(Exception e){
					}
				}
            }
        });
    }

    
    public static void showToast(Context context, int resId) {
    	showToast(context, resId, Toast.LENGTH_SHORT);
    }
    
    public static void showToast(final Context context, final int resId, final int duration) {
		
		if(context == null)
			return;
		
		// getString runs on the caller's thread, so an unknown resId throws here before anything
		// is posted.
		String message = context.getString(resId);
		showToast(context, message, duration);
    }
    
    
}
