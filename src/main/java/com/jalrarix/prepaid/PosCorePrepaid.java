/*
 * Drives a remote POS service through an ICmdBridge: each public operation sends one Cmd and turns
 * the reply into a result map or an exception. doWork is the shared path: init_ opens the bridge
 * lazily with a random session ID, checkInWork admits one operation at a time, and the task ID is
 * raised before each send. While a command is pending, the service calls into ServerBinder, which
 * checks the session and task IDs and forwards events to the current callback. Settings commands
 * go through doSettingCmd, which either sends directly during an operation or opens the settings
 * screen and sends from its event callback.
 */
package com.jalrarix.prepaid;

import android.content.Context;
import android.nfc.Tag;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.jalrarix.poscore.Cmd;
import com.jalrarix.poscore.ICmdBridge;
import com.jalrarix.poscore.IPosCallBack;
import com.jalrarix.poscore.PosCommException;
import com.jalrarix.poscore.PosCore;
import com.jalrarix.poscore.PosTaskException;
import com.jalrarix.poscore.e.PosInTaskException;
import com.jalrarix.poscore.e.PosTaskInfoException;
import com.jalrarix.poscore.util.RAN;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class PosCorePrepaid{ 
	private final static String TAG = "PosCorePrepaid";
	private final static int TYPE = 1;
	
	private final ICmdBridge cmdBridge;
	private final HashMap<String, String> initParams;
	
	private ServerBinder binder;
	/**
	 * A new random value on each bridge opening; it is registered with the bridge, and every
	 * incoming transaction must carry it.
	 */
	private int sessionID;
	/**
	 * On opening, the high byte is set to TYPE and the low 24 bits are kept; the value then rises
	 * once per opening and once per operation, and incoming transactions must match it.
	 */
	private int taskID;
	/**
	 * Set and cleared only through the synchronized checkInWork and clearWorkFlag; doSettingCmd
	 * reads it to pick its path.
	 */
	private boolean inWork;
	/**
	 * Receives ServerBinder events; init_ and doWork set it, and doWork clears it when it ends.
	 */
	private volatile IPosCallBack callback;
	
	/**
	 * Handoff for doSettingCmd: the command to send, and the reply stored by DefSettingCallback
	 * when event 8 arrives during the settings operation.
	 */
	private volatile Cmd cmdInSetting;
	private volatile Cmd r_cmdInSetting;
	
	private final IPosCallBack DefSettingCallback = new IPosCallBack() {
		@Override
		public void onInfo(String info) {}
		@Override
		public void onEvent(int eventType, Object[] params) throws IOException {
			switch (eventType) {
			case 8:
				if(cmdInSetting != null)
					r_cmdInSetting = cmdBridge.sendCmd(10002, cmdInSetting);
				break;
			}
		}
	};
	
	public PosCorePrepaid(ICmdBridge cmdBridge, HashMap<String, String> initParams) {
		this.cmdBridge = cmdBridge;
		this.initParams = initParams; 
	}
	
	/**必须在非主线程中调用*/
	private void init_(IPosCallBack cb) throws Exception
	{
		// An open bridge needs no setup, but calls from the main looper are refused.
		if(!cmdBridge.isClosed()){
			if(Looper.myLooper() == Looper.getMainLooper()){
				throw new PosTaskInfoException("不能在主线程中调用");
			}else{
				return;
			}
		}
		
		if(cmdBridge.isClosed())
		{
			try{
				Log.i(TAG, "init_ start");
				// Example: a taskID of 0x00000005 becomes 0x01000005, and the increment below
				// makes it 0x01000006.
				taskID = ((TYPE << 24) & 0xff000000) | (taskID & 0xffffff);
				callback = cb;
				sessionID = RAN.nextInt();
				taskID ++;
				cmdBridge.setSessionID(sessionID);
				cmdBridge.setTaskID(taskID);
				cmdBridge.open();
				// The binder is registered before command 1 is sent, so callbacks made during
				// initialisation pass the session check.
				binder = new ServerBinder(null);
				cmdBridge.initBinder(sessionID, binder);
				Cmd rcmd = cmdBridge.sendCmd(new Cmd(1,initParams));
				// Any reply other than type 2 throws, and the catch closes the bridge so the next
				// call reopens it.
				waitEnd(rcmd);
				Log.i(TAG, "init_ end");
			}catch(Exception e){
				close();
				throw e;
			}
		}

	}
	
	//成功时返回结果参数,失败时抛出异常
	private HashMap<String, String> waitEnd(Cmd rcmd) throws Exception {
		// Type 2 means success; its first param is returned only if it is a HashMap, otherwise
		// null. Negative types carry an exception.
		if(rcmd.cmdType == 2){
			return rcmd.params.length > 0 ? (rcmd.params[0] instanceof HashMap ? (HashMap<String, String>)rcmd.params[0]
					:null) : null;
		}else if(rcmd.cmdType < 0){
			throw rcmd.getException();
		}else{
			throw new PosCommException("通信格式异常:类型错误" + Integer.toHexString(rcmd.cmdType));
		}
	}
	
	private void close(){
		try{
			cmdBridge.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	//统一异常处理,通信异常时关闭连接
	private HashMap<String, String> doWork(Cmd cmd,IPosCallBack cb){
		try{
			// init_ runs before checkInWork, so a failed opening never sets the busy flag.
			init_(cb);
			// When another operation holds the flag, this throws outside the inner try and leaves
			// that operation's flag set.
			checkInWork();
			try{
				this.callback = cb;
				taskID ++;
				cmdBridge.setTaskID(taskID);
				Cmd rcmd = cmdBridge.sendCmd(cmd);
				return waitEnd(rcmd);
			}catch(PosTaskException e){
				throw e;
			}catch(PosCommException e){
				close();
				throw e;
			}catch(IOException e){
				close();
				throw new PosCommException("POS服务通信失败,请重试.");
			}finally{
				clearWorkFlag();
				callback = null;
			}
		}catch(Throwable t){
			// Checked exceptions are rethrown unchecked, so the public operations need no throws
			// clause.
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * 初始化操作
	 * @param cb
	 * @throws Exception
	 */
	public void init(IPosCallBack cb) throws Exception{
		checkInWork();
		try{
			init_(cb);
		}finally{
			clearWorkFlag();
		}
		
	}
	
	private synchronized void checkInWork() throws PosInTaskException{
		if(inWork){
			throw new PosInTaskException();
		}else{
			inWork = true;
		}
	}
	
	private synchronized void clearWorkFlag(){
		inWork = false;
	}
	
	
	/**
	 * 签到操作
	 * @param signInData 签到数据
	 * @param cb 可能为null
	 */
	public void qianDao(String signInData, IPosCallBack cb)
	{
		doWork(new Cmd(2, signInData), cb);
	}
	
	/**
	 * 余额查询操作
	 * @param cb 可能为null
	 * @return
	 */
	public PosCore.RChaXunYuE chaXunYuE(IPosCallBack cb)
	{
		HashMap<String, String> rMap = doWork(new Cmd(3, new Object[0]), cb);
		PosCore.RChaXunYuE rs = new PosCore.RChaXunYuE();
		rs.init(rMap);
		return rs;
	}
	
	/**
	 * 消费操作
	 * @param amount 金额,不能为负数
	 * @param cb 可能为null
	 * @exception PosCommException POS服务与终端通信时发生的异常
	 * @return
	 */
	public PosCore.RXiaoFei xiaoFei(String amount, IPosCallBack cb)
	{
		// Runs before any communication, so a bad amount never opens the bridge.
		checkAmount(amount);
		HashMap<String, String> rMap = doWork(new Cmd(4, amount), cb);
		PosCore.RXiaoFei rs = new PosCore.RXiaoFei();
		rs.init(rMap);
		return rs;
	}
	
	/**
	 * 消费撤销操作
	 * @param cancelData
	 *            撤销数据
	 * @param cb
	 *            可能为null
	 * 
	 * @return
	 */
	public PosCore.RXiaoFeiCheXiao xiaoFeiCheXiao(String cancelData, IPosCallBack cb) 
	{
		HashMap<String, String> rMap = doWork(new Cmd(5, cancelData), cb);
		PosCore.RXiaoFeiCheXiao rs = new PosCore.RXiaoFeiCheXiao();
		rs.init(rMap);
		return rs;
	}
	
	/**
	 * 消费撤销操作
	 * @param cancelData
	 *            撤销数据
	 * @param exParams 扩展参数
	 * @param cb
	 *            可能为null
	 *@return
	 */
	public PosCore.RXiaoFeiCheXiao xiaoFeiCheXiao(String cancelData, HashMap<String, String> exParams, IPosCallBack cb)
	{
		HashMap<String, String> rMap = doWork(new Cmd(5, cancelData, exParams), cb);
		PosCore.RXiaoFeiCheXiao rs = new PosCore.RXiaoFeiCheXiao();
		rs.init(rMap);
		return rs;
	}
	
	/**
	 * 退货操作
	 * @param refundData
	 *            退货数据
	 * @param cb
	 *            可能为null
	 * 
	 * @return
	 */
	public PosCore.RTuiHuo tuiHuo(String refundData, IPosCallBack cb) 
	{
		HashMap<String, String> rMap = doWork(new Cmd(6, refundData), cb);
		PosCore.RTuiHuo rs = new PosCore.RTuiHuo();
		rs.init(rMap);
		return rs;
	}
	
	/**
	 * 批结算操作
	 * 
	 * @return
	 */
	public PosCore.RPiJieSua piJieSuan()
	{
		// Passes the stored callback field instead of one supplied by the caller.
		HashMap<String, String> rMap = doWork(new Cmd(13, new Object[0]), callback);
		PosCore.RPiJieSua rs = new PosCore.RPiJieSua();
		rs.init(rMap);
		return rs;
	}
	
	/**批结算操作,附带批结算数据*/
	public PosCore.RPiJieSua piJieSuan(String piJieSuanData) {
		HashMap<String, String> rMap = doWork(new Cmd(13, piJieSuanData),
				callback);
		PosCore.RPiJieSua r = new PosCore.RPiJieSua();
		r.init(rMap);
		return r;
	}
	
	private static void checkAmount(String amount){
		// Non-numeric, null and negative input all leave l negative: "100" passes, while "-5" and
		// "1.50" throw.
		long l = -1;
		try{
			l = Long.parseLong(amount);
		}catch(Exception e){
			
		}
		if(l < 0){
			throw new RuntimeException("金额格式错误:"+amount);
		}
	}
	
	public void readCard(Tag tag, byte[] readData) {	
		
	}
	
	public HashMap<String, String> custom(String key, HashMap<String, String> exParams, IPosCallBack cb){
		return doWork(new Cmd(98, key, new Object[]{exParams}), cb);
	}
	
	public HashMap<String, String> custom(String key,Object[] params, IPosCallBack cb){
		return doWork(new Cmd(98, key, params), cb);
	}
	
	/**
	 * 获取POS机配置的参数
	 * 
	 * @param names
	 *            参数名称
	 * @return HashMap对象代表的是name,value名称值对<br/>
	 * 			获取失败会抛出异常
	 */
	public HashMap<String, String> getParam(String... names) throws Exception {
		ArrayList<String> params = new ArrayList<String>();
		// instanceof is false for null, so null names are dropped: ("a", null) sends ["a"].
		for (String v : names) {
			if (v instanceof String)
				params.add(v);
		}
		Cmd rCmd = doSettingCmd(new Cmd(3001,
				params.toArray(new String[0]), ""));
		// The first reply param is cast to a map without a check.
		return (HashMap<String, String>) rCmd.params[0];
	}

	/**
	 * 配置POS机参数界面的接口
	 */
	public void setting(IPosCallBack cb){
		doWork(new Cmd(99, new Object[0]), cb);
	}
	
	private Cmd doSettingCmd(Cmd nCmd) throws Exception{
		Cmd cmd = null;
		// During an operation the command goes straight out via 10002. Otherwise the settings
		// screen is opened and its event 8 sends the command; a screen that ends without it fails.
		if(inWork)
		{
			cmd = cmdBridge.sendCmd(10002, nCmd);
		}
		else
		{
			//未在操作中时先进入设置界面,由回调发送设置命令
			try{
				cmdInSetting = nCmd;
				// Returns when the settings operation ends; if event 8 arrives during it,
				// r_cmdInSetting holds the reply.
				setting(DefSettingCallback);
				cmd = r_cmdInSetting;
				if(cmd == null)
					throw new PosTaskInfoException("设置界面已结束,命令未发送");
			}finally{
				// Cleared even on failure, so a later event 8 finds no command to send.
				cmdInSetting = null;
				r_cmdInSetting = null;
			}
		}
		// A negative reply type becomes the thrown exception.
		if(cmd.cmdType < 0)
			throw cmd.getException();
		return cmd;
	}
	
	public void setParam(HashMap<String,String> param) throws Exception {
		doSettingCmd(new Cmd(3002, param, ""));
	}
	public void reprint(String printStr) throws Exception {
		doSettingCmd(new Cmd(3004, printStr));
	}
	public HashMap<String, String> search(HashMap<String, String> params) throws Exception {
		Cmd rCmd = doSettingCmd(new Cmd(3050, params));
		return (HashMap<String, String>) rCmd.params[0];
	}
	public boolean needChongZheng() throws Exception{
		Cmd rCmd = doSettingCmd(new Cmd(3006, new Object[0]));
		if(rCmd.cmdType < 0){
			throw rCmd.getException();
		}
		// Only a Boolean TRUE first param yields true; any other value yields false.
		return Boolean.TRUE.equals(rCmd.params[0]);
	}
	public boolean chongZheng() throws Exception{
		Cmd rCmd = doSettingCmd(new Cmd(3005, new Object[0]));
		if(rCmd.cmdType < 0){
			throw rCmd.getException();
		}
		return Boolean.TRUE.equals(rCmd.params[0]);
	}
	public void print(HashMap<String, String> params)
			throws Exception {
		Cmd rCmd = doSettingCmd(new Cmd(3051, params));
		if(rCmd.cmdType < 0){
			throw rCmd.getException();
		}
	}
	
	//抛出受检异常而无需声明
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
	
	/**
	 * Receives calls from the POS service while a command is pending and passes each one to the
	 * callback field.
	 */
	class ServerBinder extends Binder{

		public ServerBinder(Context context) {
			
		}
		
		
		/**
		 * Type 7 delivers params[0] as info text, and every other type goes to onEvent. With no
		 * callback the event is dropped, but onTransact still acknowledges it.
		 */
		protected void doEvent(int code, Cmd cmd) throws IOException{
			if(callback != null){
				if(cmd.cmdType == 7){
					callback.onInfo((String) cmd.params[0]);
				}else{
					callback.onEvent(cmd.cmdType, cmd.params);
				}
			}
		}
		
		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {

			// The header is read in a fixed order: flag, session ID, task ID, then the Cmd body. A
			// mismatch throws RemoteException before the body is read.
			int flag = data.readInt();
			if (flag != 0x12345679) {
				throw new RemoteException("flag error:" + flag);
			}
			
			int sid = data.readInt();
			int tid = data.readInt();
			System.out.println(this.getClass()+".onTransact sid="+sid+" tid="+tid);
			// Rejects transactions that belong to an earlier opening or an earlier operation.
			if(!(sid == sessionID && tid == taskID)){
				throw new RemoteException("session err:" + sid + ":" + tid + " need:" + sessionID + ":" + taskID);
			}
			
			if(code != 10000){
				throw new RemoteException("code err:"+code);
			}
			Cmd replyCmd = null;
			try {
				Cmd cmd = new Cmd(data);
				doEvent(code, cmd);
				replyCmd = new Cmd(0, new Object[0]);
			} catch (Exception e) {
				e.printStackTrace();
				replyCmd = new Cmd(e);
			}
			// The reply repeats the header flag before the Cmd body.
			reply.writeInt(0x12345679);
			replyCmd.toParcel(reply);
			return true;
		}
		
		
	}
	
}
