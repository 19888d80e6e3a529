package norlavio;

import GalroTec.GalroTec_2;

public class OpScale {

	/**
	 * 构造方法
	 */
	public OpScale() {
	}
	
	/**
	 * 加载磅重库
	 */
	static {
		// Every native method below needs this library, so it is loaded once when the class is
		// initialised, before any instance exists.
		AclasArmPos.load();
	}
	
	/**
	 * 磅重信息监听器
	 */
	public interface WeightChangedListener {
		/**
		 * 磅重变化响应方法
		 * @param weightInfo        磅重信息
		 */
		void onWeightChanged(WeightInfo weightInfo);
	}
	
	/**
	 * 磅重信息
	 */
	public static class WeightInfo {
		
		/**
		 * 减重
		 */
		public boolean isTare;
		
		/**
		 * 预减重
		 */
		public boolean isPreTare;
		
		/**
		 * 稳定
		 */
		public boolean isStable;
		
		/**
		 * 负重
		 */
		public boolean isUnderWeight;
		
		/**
		 * 零点
		 */
		public boolean isZero;
		
		/**
		 * 超重
		 */
		public boolean isOverWeight;
		
		/**
		 * 净重
		 */
		public float netWeight;
		
		/**
		 * 皮重
		 */
		public float tareWeight;
		
		/**
		 * 毛重
		 */
		public float grossWeight;
		
		/**
		 * 单位
		 */
		public String unit;
		
		/**
		 * 原始AD值
		 */
		public int originAD;
		
		/**
		 * 滤波后AD值
		 */
		public int filterAD;
		
		/**
		 * 零点AD值
		 */
		public int zeroAD;
		
		/**
		 * 重量AD值
		 */
		public int weightAD;
		
		/**
		 * 是否可售卖
		 */
		public boolean canSale;
		
		@Override
		public String toString() {
			// For example, a net weight of 1.25 with unit "kg" gives "1.25kg".
			return String.valueOf(netWeight) + unit;
		}
		
		/**
		 * 是否相同
		 * @param weightInfo   其它磅重信息
		 * @return             如果相同返回true 否则返回false
		 */
		public boolean equal(WeightInfo weightInfo) {
			if (this == weightInfo) {
				return true;
			}
			
			if (weightInfo == null) {
				return false;
			}
			
			// Readings count as the same only if every flag, every AD value and the unit match.
			// Weights match when they differ by less than 0.000001.
			if (weightInfo.isStable == this.isStable
					&& weightInfo.isTare == this.isTare
					&& weightInfo.isPreTare == this.isPreTare 
					&& weightInfo.isZero == this.isZero
					&& weightInfo.isOverWeight == this.isOverWeight
					&& weightInfo.isUnderWeight == this.isUnderWeight
					&& weightInfo.canSale == this.canSale
					&& Math.abs(weightInfo.netWeight - this.netWeight) < 0.000001
					&& Math.abs(weightInfo.tareWeight - this.tareWeight) < 0.000001
					&& Math.abs(weightInfo.grossWeight - this.grossWeight) < 0.000001
					&& weightInfo.unit.equals(this.unit)
					&& weightInfo.originAD == this.originAD
					&& weightInfo.filterAD == this.filterAD
					&& weightInfo.zeroAD == this.zeroAD
					&& weightInfo.weightAD == this.weightAD) {
				return true;
			}
			
			return false;
		}
	}

	/**
	 * M3设备信息
	 */
	public static class M3DeviceInfo {
		public String ip;	
		public int classtype;
		public String type;
		public String id;		//SN
		public String version;
		public int KeyType;
		public int LcdType;
		public int PrinterNo;
		public String CPUType;
		public int country;
		public int flag;
		public String ecrID;	//ECR ID
		
		public int pluDlen;
		public int msgDlen;
		public int LabelPage;
		public String TraceType;
		public int PrinterDot;
		public int AmtDot;
		public int UnitPriceDot;
		public int NumDot;
		public int DisConDot;
		public int LcdMode;
		public String PrnStartDate;
		public int SdCard;
	}
	
	/**
	 * 温度校正单元
	 */
	public static class TemperatureExpiationPot{
		public int Z_Ad;
		public int TempR;
		public double AdRange;
	}
	
	/**
	 * 温度校正
	 */
	public static class TemperatureExpiation{
		public int LearnNum;
		public TemperatureExpiationPot[] pots;
		public int tmFunFlag;
		public TemperatureExpiation(){
			// The table always holds 15 entries, each created up front so none is null.
			pots = new TemperatureExpiationPot[15];
			for(int i=0;i<pots.length;i++){
				pots[i] = new TemperatureExpiationPot(); 
			}
		}
	}
	
	/**
	 * OPBox信息
	 */
	public static class OPBoxInfo{
		/**
		 * The meaning of each value is set by the device; these fields are only filled in from
		 * native code.
		 */
		public int gravity;	//重力加速度
		public int precisionF;//精度
		public int rangF;		//重量范围
		public int forceFlag;	//是否要求校准
		public int hardSwFlag;//硬件开关设置
		public int opRealUnit;//重量单位
	}
	
	/**
	 * 净重单位 
	 */
	// kilograms
	public static int OpScale_Unit_KG = 0;
		
	// grams
	public static int OpScale_Unit_G = 1;
		
	// carats
	public static int OpScale_Unit_CT = 2;
		
	/**
	 * These codes are passed to SetUnit and run from 0 to 7.
	 */
	public static int OpScale_Unit_CL = 3;
		
	public static int OpScale_Unit_TT = 4;
		
	public static int OpScale_Unit_TL = 5;
		
	public static int OpScale_Unit_LP = 6;
		
	// ounces
	public static int OpScale_Unit_OZ = 7;
	
	/**
	 * 称精度
	 */
	public static int OpScale_Precision_M2 = 0;

	/**
	 * These codes are passed to SetPrecision and run from 0 to 5.
	 */
	public static int OpScale_Precision_L1 = 1;

	public static int OpScale_Precision_3 = 2;

	public static int OpScale_Precision_H2 = 3;

	public static int OpScale_Precision_H1 = 4;

	public static int OpScale_Precision_M1 = 5;
	
	/**
	 * 打开称
	 * @param galroTec        通讯设备
	 * @return                  0 成功 其它 失败
	 */
	public int Open(GalroTec_2 galroTec) {
		// The open flag and the polling thread are set up only when the native open returns 0; on
		// failure the caller gets the code and nothing keeps running.
		int result = native_open(galroTec);
		if (result == 0) {
			mOpen = true;
			// 每100毫秒轮询一次重量，变化时通知监听器
			new Thread() {
				public void run() {
					// The loop checks this volatile flag, so Close stops it after the current poll
					// and sleep.
					while(mOpen) {
						// With no listener no reading is taken and the last reading is kept, so
						// the next listener's first notice depends on what was seen before.
						WeightChangedListener listener = mWeightChangedListener;
						if (listener != null) {
							WeightInfo weightInfo = GetLastWeight();
							// The stored reading starts as null and equal returns false for null,
							// so the first reading after opening is always delivered.
							if (!weightInfo.equal(mLastWeightInfo)) {
								mLastWeightInfo = weightInfo;
								// The listener runs on the polling thread, not the caller's
								// thread.
								listener.onWeightChanged(weightInfo);
							}
						}
						
						try {
							sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
							// Interruption ends polling, but the open flag stays true.
							break;
						}
					}
				}
			}.start();
		}
		
		return result;
	}
	
	/**
	 * 关闭称
	 */
	public void Close() {
		native_close();
		// The flag is cleared after the native close, so the polling thread can still make one
		// more poll after it.
		mOpen = false;
	}
	
	/**
	 * 设置磅重信息监听器
	 * @param weightChangedListener      磅重信息监听器
	 */
	public void SetWeightChangedListener(WeightChangedListener weightChangedListener) {
		// This can be set before or after Open; the polling thread picks it up on its next pass.
		mWeightChangedListener = weightChangedListener;
	}
	
	
	private volatile boolean mOpen = false;
	
	private WeightInfo mLastWeightInfo;
	
	private WeightChangedListener mWeightChangedListener;
	
	/**
	 * 打开称通讯口
	 * 
	 * @param 	galroTec  通讯设备
	 * @return 	Success of the operation if 0, Otherwise something went wrong: failed 
	 */
	private native int native_open(GalroTec_2 galroTec);
	
	/**
	 * 关闭称通讯口
	 * 
	 */
	private native void native_close();
	
	/**
	 * 校零
	 * 
	 * @return Success of the operation if 0, Otherwise something went wrong.
	 */
	public native int Zero();
	
	/**
	 * @return Success of the operation if 0, Otherwise something went wrong.
	 */
	public native int ResetZero();
	
	/**
	 * @return weight information
	 */
	public native WeightInfo ReadWeight();
	
	/**
	 * 获取上次取得的重量信息
	 * @return weight information
	 */
	private native WeightInfo GetLastWeight();
	
	/**
	 * 去皮重
	 * @return Success of the operation if 0, Otherwise something went wrong.
	 */
	public native int Tare();
	
	/**
	 * 预去皮重
	 * @param weight 重量
	 * @return Success of the operation if 0, Otherwise something went wrong.
	 */
	public native int Pretare(int weight);
	
	/**
	 * 快速校准
	 * @return Success of the operation if 0, Otherwise something went wrong.
	 */
	public native int Rehab();
	
	/**
	 * 设置重量单位
	 * @param unit 重量单位 利用OpScale_Unit_KG等常量
	 * @return Success of the operation if 0, Otherwise something went wrong.
	 */
	public native int SetUnit(int unit);
		
	/**
	 * 设置重力加速度
	 * @return Success of the operation if 0, Otherwise something went wrong.
	 */
	public native int AdjustGravity(long gravity);
	
	/**
	 * 打开钱箱
	 * @return Success of the operation if 0, Otherwise something went wrong.
	 */
	public native int OpenDrawer();
	
	/**
	 * 控制灯的开关
	 * @param On  true 开启   false  关闭
	 * @return Success of the operation if 0, Otherwise something went wrong.
	 */
	public native int OpenLight(boolean On);
	
	/**
	 * 称同步日期时间
	 * @return Success of the operation if 0, Otherwise something went wrong.
	 */
	public native int SyncDateTime();
	
	/**
	 * 从OPBox中取得版本信息
	 * @return 版本号
	 */
	public native String GetOPBoxVersion();
	
	/**
	 * 设置频率参数
	 * @return Success of the operation if 0, Otherwise something went wrong.
	 */
	public native int SetFrequency(int frequency);
	
	/**
	 * 保存全量程
	 * @return Success of the operation if 0, Otherwise something went wrong.
	 */
	public native int SetFullWeight(int weight);
	
	/**
	 * 保存精度模式
	 * @param precisionMode  OpScale.OpScale_Precision_M2表示M2精度模式
	 * @return Success of the operation if 0, Otherwise something went wrong.
	 */
	public native int SetPrecision(int precisionMode);
	
	public native int Study25Weight();
	
	/**
	 * 完全标定 
	 * 
	 * */ 
	public native int FullStudy();

	/**
	 * 进入工厂模式
	 * */
	public native int LoginFactoryMode();
	
	/**
	 * 退出工厂模式
	 * */
	public native int LogoutFactoryMode();
	
	/**
	 * 升级固件
	 * @param file 固件文件路径
	 * @return Success of the operation if 0, Otherwise something went wrong.
	 */
	public native int UpdateFirmware(String file);
	
	
	/**
	 * 获取升级进度
	 */
	public native int GetUpdateProgress();
	
	/**
	 * 	零点标定
	 * 
	 * */
	public native int ZeroStudy();
	
	public native int LinearityStudy();
	
	public native int SetLinearityStatus(boolean en);
	
	public native int ClearLinearity();
	
	public native int ClearParameter();
	
	/**温度校正*/
	public native int SetTemperatureExpiation(boolean en);
	/**获取温度校正数据*/
	public native TemperatureExpiation GetTemperatureExpiation();
	/**清除温度校正数据*/
	public native int ClearTemperatureExpiation();
	/**获取OPBox状态数据*/
	public native OPBoxInfo GetOPBoxStatus();
	/**获取M3的info信息*/
	public native M3DeviceInfo GetM3DeviceInfo();
	
}
