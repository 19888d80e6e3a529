/*
 * Represents one command or result exchanged over a command bridge: an integer code plus an Object
 * array of arguments. Encoding writes the code and then the array, to a byte array or to a Parcel,
 * and decoding reads them back in the same order, so each writer must stay paired with its reader.
 * Error results travel as negative IPosCallBack codes. getException turns such a Cmd into an
 * exception, and the Exception constructor does the reverse, folding any other exception into an
 * ERR_Info command that carries a message.
 */
package com.jalrarix.poscore;

import android.os.Parcel;

import com.jalrarix.poscore.e.PosTaskInfoException;
import com.jalrarix.poscore.e.PosTaskNotImplementedException;
import com.jalrarix.poscore.util.LEDataInputStream2;
import com.jalrarix.poscore.util.LEDataInputStreamParcel;
import com.jalrarix.poscore.util.LEDataOutputStream;
import com.jalrarix.poscore.util.LEDataOutputStreamParcel;

/**
 * 命令结构类
 * 
 */
public class Cmd {
	/**
	 * 命令码
	 */
	public int cmdType;
	/**
	 * 命令参数
	 */
	public Object[] params;

	/**
	 * 获取事件
	 */
	public static final int CMD_GetEvent = 1000;
	
	public static final int CMD_SetCmdResult = 1001;
	/**
	 * param</br>
	 * Boolean:Result
	 */
	public static final int CMD_Continue = 1002;

	/**
	 * param</br>
	 * String:txnAmount
	 * @deprecated
	 */
	@Deprecated
	public static final int CMD_C_SetAmount = 2001;

	/**
	 * 配置交易金额参数
	 */
	public static final int CMD_SetAmount = 2001;
	
    public static final int CMD_VasSelectOSE = 3210;
    public static final int CMD_VasGetData = 3211;

	/**
	 * 获取参数
	 */
	public static final int CMD_GetParam = 3001;

	/**
	 * 配置相关参数
	 */
	public static final int CMD_SetParam = 3002;
	/**
	 * ESC/POS指令打印
	 */
	public static final int CMD_PrintEscPos = 3003;
	/**
	 * 补打
	 */
	public static final int CMD_RePrint = 3004;
	/**
	 * 冲正
	 */
	public static final int CMD_ChongZheng = 3005;
	/**
	 * 需要冲正
	 */
	public static final int CMD_NeedChongZheng = 3006;
	/**
	 * 设置交易参数
	 */
	public static final int CMD_SetTradingParams = 3007;
	/**
	 * 获取当前设置通道信息
	 */
	public static final int CMD_GetChanel = 3008;
	/**
	 * 删除主密钥
	 */
	public static final int CMD_DeleteMasterKey = 3009;
	/**
	 * 上传电子签名
	 */
	public static final int CMD_UploadElecSinature = 3010;

	/**
	 * 查询批结算数据
	 */
	public static final int CMD_SearchBatchSettleData = 3061;

	/**
	 * 查询相关消息
	 */
	public static final int CMD_Search = 3050;
	/**
	 * 创建打印
	 */
	public static final int CMD_print = 3051;

	/**
	 * 写主密钥
	 */
	public static final int CMD_WriteTMK = 3060;
    
	/**
	 * 继续打印
	 */
	public static final int CMD_PrintContinue = 3014;
	/**
	 * 设置电子签名
	 */
	public static final int CMD_SetElectronicSignature = 3071;
	/**
	 * 设置交易卡
	 */
	public static final int CMD_SetTradingCard = 3070;
	/**
	 * 功能
	 */
	public static final int CODE_Function = 10000;

	/**
	 * 交易功能
	 */
	public static final int CODE_Task = 100;
	/**
	 * 初始化
	 */
	public static final int CODE_Init = 10001;
	
	/**
	 * 交易功能
	 */
	public static final int CODE_TaskFunction = 10002;
	
	/**
	 * API功能
	 */
	public static final int CODE_ApiFunction = 10003;
	public static final int FLAG = 0x12345678;
	public static final int FLAG2 = 0x12345679;
	

	/**
	 * 初始交易
	 */
	public static final int CMD_Task_Init = 1;
	/**
	 * 签到交易
	 */
	public static final int CMD_Task_QianDao = 2;
	/**
	 * 查余额
	 */
	public static final int CMD_Task_ChaXunYuE = 3;
	/**
	 * 消费
	 */
	public static final int CMD_Task_XiaoFei = 4;
	/**
	 * 消费撤销
	 */
	public static final int CMD_Task_XiaoFeiCheXiao = 5;
	/**
	 * 退货
	 */
	public static final int CMD_Task_TuiHuo = 6;
	/**
	 * 预授权
	 */
	public static final int CMD_Task_YuShouQuan = 7;
	/**
	 * 预授权撤消
	 */
	public static final int CMD_Task_YuShouQuanCheXiao = 8;
	/**
	 * 预授权完成
	 */
	public static final int CMD_Task_YuShouQuanWanCheng = 9;
	/**
	 * 签退交易
	 */
	public static final int CMD_Task_QianTui = 10;
	/**
	 * 预授权完成撤销
	 */
	public static final int CMD_Task_YuShouQuanWanChengCheXiao = 11;
	/**
	 * 微信支付宝交易
	 */
	public static final int CMD_Task_XiaoFei_WX_ZFB = 12;
	/**
	 * 批结算交易
	 */
	public static final int CMD_Task_PiJieSuan = 13;
	/**
	 * 微信支付宝退款交易
	 */
	public static final int CMD_Task_TuiHuo_WX_ZFB = 14;
	/**
	 * 查询微信支付宝交易结果
	 */
	public static final int CMD_Task_ChaXun_WX_ZFB = 15;
	/**
	 * 电子现金查询余额
	 */
	public static final int CMD_Task_ChaXunYuE_EC = 16;

	/**
	 * 电子现金消费
	 */
	public static final int CMD_Task_XiaoFei_EC = 17;
	/**
	 * 脱机消费
	 */
	public static final int CMD_Task_XiaoFei_Offline = 18;
	/**
	 * 脱机余额查询
	 */
	public static final int CMD_Task_ChaXunYuE_Offline = 19;
	/**
	 * 返现消费
	 */
	public static final int CMD_Task_XiaoFei_Cash = 20;
	/**
	 * 返现消费撤销
	 */
	public static final int CMD_Task_XiaoFeiCheXiao_Cash = 21;
	/**
	 * 充值
	 */
	public static final int CMD_Task_ChongZhi = 22;
	/**
	 * 银联钱包消费
	 */
	public static final int CMD_Task_XiaoFei_UnionWallet = 23;
	/**
	 * 银联钱包消费撤销
	 */
	public static final int CMD_Task_XiaoFeiCheXiao_UnionWallet = 24;
	/**
	 * 交易插件路由
	 */
	public static final int CMD_Task_Trade_Route = 25;
	/**
	 * 获取交易插件配置
	 */
	public static final int CMD_Task_Get_Plugin_Configs = 26;
	
	/**
	 * 自定义交易
	 */
	public static final int CMD_Task_Custom = 98;
	
	/**
	 * 设置交易
	 */
	public static final int CMD_Task_Setting = 99;
	
	/**
	 * 获取第一个参数的String
	 * @param defaultString
	 * @return
	 */
	private String getFirstParamString(String defaultString){
		// Checks both the length and a null slot, so a shorter array or a null entry yields the
		// default; params itself must be non-null. For params {"card", null}, the first helper
		// returns "card" and the second returns its default.
		return (params.length > 0 && params[0] != null)?params[0].toString():defaultString;
	}
	private String getSecondParamString(String defaultString){
		return (params.length > 1 && params[1] != null)?params[1].toString():defaultString;
	}
	/**
	 * 获取本Cmd对应的Exception
	 * @return
	 */
	public Exception getException(){
		// Only the three codes below get their own exception types; any other cmdType, error code
		// or not, falls to PosTaskException, which keeps the code and the raw params.
		Exception e = null;
		switch(cmdType){
		case IPosCallBack.ERR_Info:
			// A missing message becomes "" while a missing second argument stays null.
			e = new PosTaskInfoException(getFirstParamString(""), getSecondParamString(null));
			break;
		case IPosCallBack.ERR_NotImpl:
			e = new PosTaskNotImplementedException(getFirstParamString(""));
			break;
		case IPosCallBack.ERR_BridgeERR:
			e = new PosCommException(getFirstParamString(""));
			break;
		default:
			e = new PosTaskException(cmdType, params);
			break;
		}
		return e;
	}

	
	
	/**
	 * 从byte[]生成Cmd
	 * @param data
	 */
	public void set(byte[] data){
		// Reads the code first and then one object, mirroring toByteArray; the object must decode
		// as an Object array, or the cast throws ClassCastException.
		LEDataInputStream2 ledis = new LEDataInputStream2(data);
		cmdType = ledis.readInt();
		params = (Object[]) ledis.readObject();
	}
	/**
	 * 从Parcel中获取Cmd
	 * @param p
	 */
	public void set(Parcel p){
		// Uses the same layout as the byte form, read through the Parcel wrapper, and pairs with
		// toParcel.
		LEDataInputStreamParcel ledis = new LEDataInputStreamParcel(p);
		cmdType = ledis.readInt();
		params = (Object[]) ledis.readObject();
	}

	/**
	 * 从命令码和参数生成Cmd
	 * @param cmdType
	 * @param params
	 */
	public Cmd(int cmdType,Object... params) {
		// A varargs call with no arguments stores an empty array, not null, so the parameter
		// helpers still work.
		super();
		this.cmdType = cmdType;
		this.params = params;
	}
	/**
	 * 获取Cmd的byte表现
	 * @return
	 */
	public byte[] toByteArray(){
		// The order matters because set(byte[]) reads the int before the object.
		LEDataOutputStream ledos = new LEDataOutputStream();
		ledos.writeInt(cmdType);
    	ledos.writeObject(params);
    	return ledos.toByteArray();
	}
	/**
	 * 生成Cmd对应Parcel
	 * @param p
	 */
	public void toParcel(Parcel p){
		// Writes into the caller's Parcel and returns nothing; the matching reader is Cmd(Parcel).
		LEDataOutputStreamParcel ledos = new LEDataOutputStreamParcel(p);
		ledos.writeInt(cmdType);
    	ledos.writeObject(params);
	}

	/**
	 * 从byte[]生成Cmd
	 * @param data
	 */
	public Cmd(byte[] data){
		set(data);
	}
	/**
	 * 从Parcel中获取Cmd
	 * @param p
	 */
	public Cmd(Parcel p){
		set(p);
	}
	/**
	 * Leaves cmdType at 0 and params null. Call set or assign params before getException, whose
	 * first three cases read params.length.
	 */
	public Cmd() {
	}
	/**
	 * 从Exception生成Cmd
	 * @param e
	 */
	public Cmd(Exception e){
		// Logs the stack trace before converting the exception.
		e.printStackTrace();
		if(e instanceof PosTaskException){
			PosTaskException pe = (PosTaskException) e;
			// A PosTaskException round-trips, since its ID and params become this command
			// unchanged.
			cmdType = pe.exceptionID;
			params = pe.params;
		}else{
			// The message comes from the exception itself, else from its cause, else from a fixed
			// text. For an IOException with no message whose cause says "timeout", this builds
			// ERR_Info with {"timeout"}, and getException later creates a PosTaskInfoException
			// with "timeout" and null.
			String msg = e.getMessage();
			if(msg == null){
				Throwable cause = e.getCause();
				if(cause != null){
 					msg = cause.getMessage();
				}
				if(msg == null)
					msg = "未知POS异常";
			}
			cmdType = IPosCallBack.ERR_Info;
			params = new Object[]{msg};
		}
	}
}
