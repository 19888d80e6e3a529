/*
 * Receives progress events and informational text from POS tasks, and defines the numeric codes
 * involved. The error codes are all negative and double as Cmd types that Cmd.getException
 * recognizes. The event codes are zero or above and arrive through onEvent together with an
 * argument array.
 */
package com.jalrarix.poscore;

import java.io.IOException;

/**
 * 事件回调接口
 * 
 */
public interface IPosCallBack {

	/**
	 * ERR_Info (-12), ERR_NotImpl (-8) and ERR_BridgeERR (-5) are the codes Cmd.getException maps
	 * to their own exception types; any other negative code becomes a PosTaskException.
	 */
	public final static int ERR_Unknow = -1;// 程序未预计到的错误
	public final static int ERR_NotInit = -2;// 未初始化
	public final static int ERR_InTask = -3;// 交易中
	public final static int ERR_NotInTask = -4;// 未在交易中
	public final static int ERR_BridgeERR = -5;// 指令桥时出现异常
	/**
	 * 网络通信问题
	 */
	public final static int ERR_NetTimeout = -6;// 交易超时
	/**
	 * 应答码(银行返回码)
	 */
	public final static int ERR_RsposeCode = -7;// 错误信息
	/**
	 * 交易未实现
	 */
	public final static int ERR_NotImpl = -8;// 未实现
	/**
	 * 任务交易错误信息
	 */
	public static final int ERR_Info = -12;

	/**
	 * May throw IOException, so code that dispatches events must handle it.
	 */
	public void onEvent(int event, Object args[]) throws IOException;

	public static final int EVENT_NULL = 0x0000;// 无

	public static final int EVENT_Task_start = 0x0001;// 任务编号
	public static final int EVENT_Task_end = 0x0002;// 任务结束

	public static final int EVENT_CardID_start = 0x0003;// 带回CardID
	public static final int EVENT_CardID_end = 0x0004;// 带回CardID

	public static final int EVENT_Comm_start = 0x0005;// 通信开始
	public static final int EVENT_Comm_end = 0x0006;// 通信结束

	public static final int EVENT_Info = 0x0007; // 提示信息

	public static final int EVENT_Setting = 0x0008; // 设置相关
	
	public static final int EVENT_DownloadPlugin_start = 0x0064;// 开始下载插件
	public static final int EVENT_DownloadPlugin_end = 0x0065;// 下载插件完成
	public static final int EVENT_InstallPlugin_start = 0x0066;//开始安装插件
	public static final int EVENT_InstallPlugin_end = 0x0067; // 安装插件完成
	public static final int EVENT_RunPlugin_start = 0x0068; // 启动插件
	public static final int EVENT_RunPlugin_end = 0x0069; // 运行插件结束
	
	public static final int EVENT_AutoPrint_start = 0x006A; //打印开始
	public static final int EVENT_AutoPrint_end = 0x006B; //打印结束
	public static final int EVENT_ShowQR = 0x006c; //显示二维码
	public static final int EVENT_Print_NO_Paper = 0x006d; //打印缺纸

	public static final int EVENT_Print_Body_End = 0x006e; //打印体某块等待结束

	/**
	 * Event values are not declared in numeric order: 0x00C9 follows 0x00CA, and 0x0070 comes
	 * after 0x0072, so check for clashes by value before adding one.
	 */
	public static final int EVENT_ChongZheng_error = 0x00C8; // 冲正失败
	
	public static final int EVENT_Init_Finish = 0x00CA; // 初始化完成

	public static final int EVENT_Transaction_success = 0x00C9; // 交易成功

	public static final int EVENT_Electronic_Signature = 0x006f; //上报电子签名二维码
	public static final int EVENT_UploadElecSignature_Start = 0x0071; //开始 上传电子签名
	public static final int EVENT_UploadElecSignature_End = 0x0072; //结束 上传电子签名

	public static final int EVENT_TradeSDK_PiJieSuanSuccess = 0x0070;//批结算成功
	
	
	
	/**
	 * Kept apart from onEvent; it carries a plain string and declares no checked exception.
	 */
	public void onInfo(String info);
}
