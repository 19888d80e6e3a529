/*
 * Connects the app to a device system service over Binder through a lazily created singleton, and
 * reports the result to an OnInitListener. init first looks the service up by name through
 * reflection on ServiceManager; if a binder is found it is wrapped, linked to a death recipient
 * and reported ready, otherwise an older action-based service is bound, with retries at growing
 * delays. A volatile state field (disconnected, connecting, connected) stops repeated init calls
 * from starting a second connection. Success and error callbacks are posted through a main-looper
 * Handler, so they run on the UI thread. Service calls such as notify go through
 * checkWeiposService, which re-runs init when the binder is no longer alive.
 */
package com.jalrarix.poscore.install;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.jalrarix.poscore.cmdbridge.TIWeiposService;

import java.io.File;
import java.lang.reflect.Method;

public class TWeiposImpl implements Handler.Callback{
	public  static final String tag="Weipos_SDK";
	public static final String ERR_NOT_SUPPORT="不支持 %s能力！";
	public static final String ERR_NO_SERVICE="旺UI服务未完成初始化，请稍后重试！";
	private static final String ERR_CONNECT_SERVICE_FAILD="连接旺UI服务失败，请重启设备后重试，如果还不行则请联系技术支持！";
	/**
	 * Created lazily by as(); all connection state and the listener live on this one shared
	 * object.
	 */
	private static TWeiposImpl instance=null;
	/**重试最多5次*/
	private static final int MAX_RETRY_COUNT=5;
	private Context mContext;
	private String pkgName;
	private Handler mHandler=null;
	private OnInitListener mOnFinishedInitListener;
	static final int STATE_DISCONNECTED=0;
	static final int STATE_CONNECTTING=1;
	static final int STATE_CONNECTED=2;
	/**
	 * Written inside synchronized blocks but read without a lock in several places, so volatile
	 * makes each write visible to other threads.
	 */
	private volatile int state=0;
	private TIWeiposService mIWeiposService;
	
	/**
	 * Set by init when the named lookup returns null; startOldService does nothing unless it is
	 * true.
	 */
	private boolean isOldVersion=false;
	/**重试次数*/
	private int retryCount=0;
	/**Service Name*/
	private static final String SERVICE_NAME="WeiposService";
	//旧服务
	private static final String OLD_SERVICE_NAME="cn.weipass.action.bizservice";
	private static final String SERVICE_PACKAGE_NAME="cn.weipass.service";
	private TWeiposImpl(){
		// The handler is bound to the main looper, so onInitOk and onError run on the UI thread
		// even when init is called from another thread.
		mHandler=new Handler(Looper.getMainLooper(), this);
	}
	/**
	 * <pre>
	 * 获取TWeiposImpl实例
	 * 注意，任何操作都需要在初始化完成后才能调用，否则会报服务未初始化异常！
	 * 
	 * 例子：
	 * //将代码写到Activity的onCreate方法中
	 * {@literal @}Override
	 * protected void onCreate(Bundle savedInstanceState) {
	 *     TWeiposImpl.as().init(getApplicationContext(), new OnInitListener() {
	 *          {@literal @}Override
	 *           public void onDestroy() {
	 *                //后台服务连接断开，需要重新init
	 *           }
	 *           {@literal @}Override
	 *           public void onInitOk() {
	 *                //初始化成功，可以进行后续操作，onInitOk()运行在UI线程之中
	 *           }
	 *           {@literal @}Override
	 *           public void onError(String message) {
	 *                //出现异常，服务未初始化
	 *            }
	 *      });
	 * }
	 *</pre>
	 * @return TWeiposImpl实例
	 */
	public static final TWeiposImpl as(){
		if(instance==null){
			instance=new TWeiposImpl();
		}
		return instance;
	}
	/**
	 * <pre>
	 * 异步初始化TWeiposImpl
	 * 任何操作都需要在初始化完成后才能调用，否则会报服务未初始化异常！
	 * 注意，这是一个异步初始化，结果通过传入的OnInitListener在UI线程回调
	 *</pre>
     * @param context 通常为ApplicationContext
     * @param initListener SDK初始化后的回调
	 */	
	public void init(Context context,OnInitListener  initListener){
		Log.d(tag, "init:"+context);
		// The listener is stored before the context check so that even the null-context error can
		// be delivered to it.
		mOnFinishedInitListener=initListener;
		if(context==null){
			sendInitErr("Context 不能为空，请传入正确的参数！");
			return ;
		}
		// Only the application context is kept, so the long-lived singleton does not hold on to
		// the context object that was passed in.
		mContext=context.getApplicationContext();
		Log.d(tag, "current state:"+state);
		// When already connected or connecting, init returns without posting onInitOk; the
		// listener passed in is only stored.
		if(state==STATE_CONNECTED){
			Log.w(tag, "旺UI服务已经启动！");
			return ;
		}
		if(state==STATE_CONNECTTING){
			Log.w(tag,"正在连接旺UI服务，请等待！");
			return ;
		}
		pkgName = mContext.getPackageName();
		final IBinder binder=getServiceByName(SERVICE_NAME);
		Log.d(tag, "find WUI service:"+binder);
		isOldVersion=(binder==null);
		if(binder!=null){
			connectedWeiposService(binder);
		} else{
			startOldService();
		}
	}
	private void connectedWeiposService(IBinder binder){
		// The connected check is repeated under the lock so the death recipient is not linked and
		// onInitOk is not posted twice for one connection.
		synchronized(this){
			Log.d(tag, "connectedWeiposService:"+state);
			if(state==STATE_CONNECTED){
				return ;
			}
			try{
				// A failed link is only logged; the connection is still marked connected.
				binder.linkToDeath(mDeathRecipient, 0);
			}catch(Exception e){
				e.printStackTrace();
			}
			mIWeiposService=TIWeiposService.Stub.asInterface(binder);
			synchronized (this){
				state=(mIWeiposService!=null?STATE_CONNECTED:STATE_DISCONNECTED);
			}
			// Message 1 makes handleMessage call onInitOk on the main thread.
			mHandler.sendEmptyMessage(1);
		}
	}
	/** 
	 * 通过android.os.ServiceManager反射按名称获取系统服务
	 */
	private IBinder getServiceByName(String name){
		IBinder service=null;
		try {
			// Any reflection failure leaves service null, which init treats as the older service
			// being needed.
			Class<?> clazz=Class.forName("android.os.ServiceManager");
			Method method=clazz.getMethod("getService", String.class);
			service=(IBinder)method.invoke(null, name);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return service;
	}
	/**绑定旧版本服务*/
	private void startOldService(){
		if(!isOldVersion){
			return ;
		}
		// Binding is only started from the disconnected state, so a bind that is already pending
		// is not started a second time.
		if(state==STATE_DISCONNECTED){
			try {
				boolean willBind=false;
				Intent serviceIntent = new Intent(OLD_SERVICE_NAME);
				serviceIntent.setPackage(SERVICE_PACKAGE_NAME);
				willBind=mContext.bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
				Log.d(tag, "willBind:"+willBind);
				// A true result only means the bind was accepted, so the state moves to
				// connecting; false schedules a retry instead.
				if(willBind){
					synchronized(TWeiposImpl.this){
						state=STATE_CONNECTTING;
					}
				} else {
					retryConnectService();
				}
			} catch(Throwable e){
				e.printStackTrace();
				sendInitErr(e.getMessage());
			}
		}
	}
	/**尝试重新连接服务*/
	private void retryConnectService(){
		if(retryCount<MAX_RETRY_COUNT){
			retryCount++;
			// Delays grow by 30 s per attempt: 30, 60, 90, 120 and 150 s. Once five retries have
			// been scheduled, the next failure reports ERR_CONNECT_SERVICE_FAILD.
			mHandler.postDelayed(retryRunnable, retryCount*30000);
		} else {
			sendInitErr(ERR_CONNECT_SERVICE_FAILD);
		}
	}
	private Runnable retryRunnable=new Runnable() {
		@Override
		public void run() {
			// A retry only re-runs init if no other path has connected in the meantime.
			if(state==STATE_DISCONNECTED){
				init(mContext, mOnFinishedInitListener);
			}
		}
	};
	void sendInitErr(String msg){
		// Message 0 carries the text in obj; handleMessage passes it to onError.
		mHandler.sendMessage(mHandler.obtainMessage(0, msg));
	}
	/*******
	 * 实现自Service 连接监听
	 */
	private final ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.d(tag,"onServiceConnected:"+service);
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.d(tag,"onServiceDisconnected:"+name);
			innerDestroy();
		}
	};
	private IBinder.DeathRecipient mDeathRecipient=new IBinder.DeathRecipient() {
		@Override
		public void binderDied() {
			Log.e(tag, "binderDied!restart bind Service!");
			// The listener is read before innerDestroy clears it, so the re-init that follows can
			// still report to it.
			OnInitListener listener=mOnFinishedInitListener;
			innerDestroy();
			//重新init
			init(mContext, listener);
		}
	};
	/**
	 * Service断开通知
	 * 回调onDestroy，置空服务与监听并重置连接状态
	 */
	private void innerDestroy(){
		// onDestroy is called directly on the calling thread, which for binderDied is a binder
		// thread, not the UI thread. Clearing the listener afterwards means later handler messages
		// are dropped.
		mIWeiposService=null;
		if(mOnFinishedInitListener!=null){
			mOnFinishedInitListener.onDestroy();
		}
		mOnFinishedInitListener=null;
		synchronized(this){
			state=STATE_DISCONNECTED;
		}
	}
	
	/**
	 * 获取TIWeiposService实例
	 * 请在初始化完成后调用本方法
	 * @return TIWeiposService实例
	 */
	public TIWeiposService getWeiposService(){
		return mIWeiposService;
	}
	/**
	 * 判断服务是否已经连接上
	 * @return true/false，如果true则可以进行后续操作
	 */
	public boolean isInit(){
		// Requires a proxy whose binder is alive and answers a ping; pingBinder makes a blocking
		// call to the remote process.
		return mIWeiposService!=null&&mIWeiposService.asBinder()!=null
				&&mIWeiposService.asBinder().isBinderAlive()
				&&mIWeiposService.asBinder().pingBinder();
	}
	
	/**
	 * 判断服务是否完成初始化
	 * 如果没有完成初始化，则进行初始化操作
	 * 失败时会通过mOnFinishedInitListener返回错误
	 * @return 服务可用则返回true
	 */
	public boolean checkWeiposService(){
		if(!isInit()){
			// While a bind is pending, it reports not ready without posting any error.
			if(state==STATE_CONNECTTING){
				Log.d(tag,"SDK CONNECTTING");
				return false;
			}
			synchronized (this) {//猜测是连接断开，所以这里重置连接状态
				// Resetting to disconnected stops init from returning early on a stale connected
				// state.
				state=STATE_DISCONNECTED;
			}
			init(mContext, mOnFinishedInitListener);
			// On the named-service path init sets the proxy before returning, so this check sees
			// it at once. On the bind path the proxy is still null here, so false is returned and
			// ERR_NO_SERVICE is posted.
			boolean result=isInit();
			if(!result){
				Log.e(tag,"can not found wui service!");
				sendInitErr(ERR_NO_SERVICE);
			}
			return result;
		}
		return true;
	}
	/**
	 * 获取包名
	 * @return 返回包名
	 */
	public String getPkgName(){
		return pkgName;
	}
	/**
	 * 获取指定SubService的状态
	 * @param index 指定SubService
	 * @return 始终返回0
	 */
	public int getWeiposStatus(int index){
		return 0;
	}
	@Override
	public boolean handleMessage(Message msg) {
		// Messages that arrive when no listener is set are dropped.
		if(mOnFinishedInitListener!=null){
			switch (msg.what) {
			case 0:
				mOnFinishedInitListener.onError((String)msg.obj);
				break;
			case 1:
				mOnFinishedInitListener.onInitOk();
				break;
			}
		}
		return false;
	}
	public static interface OnInitListener{
		/**连接销毁回调*/
		void onDestroy();
		/**初始化完成回调
		 * 在初始化完成后，会在UI线程回调本方法
		 * */
		void onInitOk();
		/**
		 *初始化失败回调
		 *在初始化失败时，会在UI线程回调本方法 
		 *
		 *@param msg 错误原因
		 */
		void onError(String msg);
	}
	/**
	 * 注册OnInitListener监听回调
	 * @param initListener 初始化结果回调
	 */
	public void setOnInitListener(OnInitListener initListener){
		mOnFinishedInitListener=initListener;
	}
	/**
	 * <pre>
	 * 是否是微POS设备
	 * </pre>
	 * @return true/false,如果为微POS设备，则为true
	 */
	public static final boolean IsWeiposDevice(){
		return isPos2()||isPos3();
	}
	private static String wpos3="WPOS-3";
	private static final String formatCanNotFoundSubService = "can not found %s Service!";
	private static String SystemProperty_Product_Name="ro.product.name";
	/**
	 * Cached after the first successful reflective lookup and reused on later calls.
	 */
	private static Method systemProperties_get=null;
	/**
	 *  <pre>
	 *  获取android.os.SystemProperties 中指定属性的值
	 *  例如 "ro.product.name" 能获取产品名
	 *  </pre>
	 *   
	 * */
	private static final String getAndroidOsSystemProperties(String propName){
		String ret=null;
		try {
			if(systemProperties_get==null){
				Class<?> SystemPropertiesProxy = Class.forName("android.os.SystemProperties");
				systemProperties_get = SystemPropertiesProxy.getMethod("get", String.class);
			}
			// Returns null on any failure; isPos3 calls equals on its constant, so a null result
			// gives false.
			ret=(String)systemProperties_get.invoke(null, propName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	/**
	 * <pre>
	 * 是否是POS2机型
	 * </pre>
	 * @return true/false,如果是POS2机型，则返回true
	 */
	public static final boolean isPos2(){
		File serialFile=new File("/dev/ttyS3");
		File weiposctrl=new File("/dev/isp_mcu");
		// Both device nodes must exist for the device to count as this model.
		return serialFile.exists()&&weiposctrl.exists();
	}
	/**
	 * <pre>
	 * 是否是POS3设备
	 * </pre>
	 * @return true/false,如果是POS3设备，则返回true
	 */
	public static final boolean isPos3(){
		return wpos3.equals(getAndroidOsSystemProperties(SystemProperty_Product_Name));
	}
	/**
	 * 通过旺UI服务发送通知
     * @param id notification显示的标识符
     * @param notification 通知内容，一个Notification
	 */
	public void notify(int id, Notification notification){
		if(notification==null){
			// A null notification is reported through onError instead of being thrown.
			sendInitErr("通知不能为null！");
			return ;
		}
		// checkWeiposService has already posted any error, so this only returns.
		if(!checkWeiposService()){
			return ;
		}
		try {
			mIWeiposService.notify(id, notification);
		} catch (RemoteException e) {
			e.printStackTrace();
			sendInitErr(e.getMessage());
		}
	}
	/**
	 * <pre>
	 * Log SubService service Name
	 * @param name log SubService
	 * </pre>
	 */
	void logCanNotFoundSubService(String name){
		Log.e(tag,String.format(formatCanNotFoundSubService, name));
	}
	
}
