package norlavio;

import GalroTec.GalroTec_2;
import GalroTec.USBPort;

import android.graphics.Bitmap;

import java.util.ArrayList;

import org.apache.http.util.ByteArrayBuffer;

/**
 * 此类用于操作ACLAS POS 机器的纸张打印机
 * */
public class AclasReceiptPrinter
{
	// labelstatus, 状态信息
	public static class LabelStatus
	{
		//打印机类型
		public static final int LABELPRINTER_RECEIPT_LABEL =0;
		public static final int LABELPRINTER_RECEIPT_SERIES=1;
		public static final int LABELPRINTER_RECEIPT_NO_CALLBACK=2;
		public static final int LABELPRINTER_RECEIPT_SERIES_LABEL=3;
		public static final int LABELPRINTER_RECEIPT_NO_BASE_SERIES=4;
		public static final int LABELPRINTER_RECEIPT_NONE=0xff;
		public static final int LABELPRINTER_RECEIPT_UNKOWN=0xfe;
				
		//剪切机类型
		public static final int LABELPRINTER_CLIP_LABEL=0;
		public static final int LABELPRINTER_CLIP_SERIES=1;
		public static final int LABELPRINTER_CLIP_NO_BASE=2;	
		public static final int LABELPRINTER_CLIP_NONE=0xff;
		public static final int LABELPRINTER_CLIP_UNKNOWN=0xfe;
		/**
	 	*  错误标志
	 	*/
		public int  PrnErrno;
		public int  iGapSensorAD; /**< gap sensor AD */
		public int  iPaperSensorAD; /**< paper sensor AD value */
		public int  iStatusLen;
		public boolean isBusy; /**< printer busy flag */ 
		public boolean isPaperNotTaken;
		public boolean isCapOut;
		public boolean isWeightOverflow;
		public boolean isOpboxErr;
		public boolean isSdcardErr;
 		public boolean isPaperOut; /**< paper out */ 
		public boolean isBatteryLow;
		public boolean isOk;
		public boolean isPaperError;
		public boolean isAclasPrinter;
		public boolean isCheckPaperType;
		
		public int RecpType; /**< receipt type */
		public int ClipType; /**< clip type */
		
		public int iClipSensor1;
		public int iClipSensor2;
		public int iClipSensor3;
		
		/**
		 * Sensor values, iStatusLen and the clip sensors are not compared. A change in those alone
		 * does not count as a status change and fires no listener event.
		 */
		public boolean equal(LabelStatus status){
			if (this == status) return true;
			if (status == null) return false;
			
			if (status.isBusy != this.isBusy||
				status.isPaperNotTaken != this.isPaperNotTaken ||
				status.isCapOut != this.isCapOut ||
				status.isWeightOverflow != this.isWeightOverflow ||
				status.isOpboxErr != this.isOpboxErr ||
				status.isSdcardErr != this.isSdcardErr ||
				status.isPaperOut != this.isPaperOut ||
				status.isBatteryLow != this.isBatteryLow ||
				status.isOk != this.isOk)	return false;
			
			if (status.PrnErrno != this.PrnErrno ||
				status.RecpType != this.RecpType ||
				status.ClipType != this.ClipType )	return false;
			if(status.isPaperError !=this.isPaperError ||
					status.isAclasPrinter != this.isAclasPrinter ||
					status.isCheckPaperType != this.isCheckPaperType)
				return false;
			
			return true;
		}
	}
	
	public static class SensorAD
	{
		int[] ADs = new int[4];
		int[] flags = new int[4];
	}
	
	public interface StatusChangedListener
	{
		public void onStatusChanged(LabelStatus status);
	}

	
	private volatile boolean mOpen = false;
	private StatusChangedListener mStatusChangedListener = null;
	private LabelStatus mLastStatus;
	
	static
	{
		AclasArmPos.load();
	}
	
	/**
	 * Opens the device and starts a thread that reports status changes to the listener.
	 * */	
	public int Open(GalroTec_2 device)
	{
		int ret = native_open(device);
		if (ret == 0)
		{
			mOpen = true;
			
			// Polls every 200 ms while open. mLastStatus starts null and equal returns false for
			// null, so the first poll always reports. The listener runs on this thread, not the
			// caller's.
			Thread status_check_thread= new Thread(){
				public void run() {
				while (mOpen==true){
					//check if should produce status event
					StatusChangedListener listener = mStatusChangedListener;
					if (listener != null){
						LabelStatus status = AclasReceiptPrinter.this.GetLastStatus();							
						if (!status.equal(mLastStatus)){
							mLastStatus = status;
							listener.onStatusChanged(status);
						}
					}
					
					//sleep for a while at the end of run
					try {
						sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				}
			};
			};
			status_check_thread.start();		
		};
			
		return ret;
	}
	
	/**
	 *  Closes the device opened by Open and stops the status thread.
	 * */
	public void Close()
	{
		native_close();
		// The thread notices this only at its next check, so one more poll can run up to about 200
		// ms after native_close.
		mOpen = false;
	}
	
	
	public void SetStatusChangedListener(StatusChangedListener listener)
	{
		mStatusChangedListener = listener;
	}
	
	public native int SetReceiptType(int type);
	public native int SetCheckClipType(boolean flag);
	public native LabelStatus GetStatus();
	public native SensorAD PrintSensorAD();
	public int PrintReceipt(Bitmap bitmap)
	{		
		// 先用接口拿到纸的宽度
		// 纸的宽度
		int dotWidth = GetReceiptDotWidth();
		
		Bitmap bmpToPrint = null;
		
		// 位图比纸宽时缩放到纸的宽度
		if (bitmap.getWidth() > dotWidth)
		{
			// Only the width is scaled; the height is kept, so a wider image is squeezed
			// horizontally and never enlarged.
			bmpToPrint = Bitmap.createScaledBitmap(bitmap, dotWidth, bitmap.getHeight(), true);		
		}
		else 
			bmpToPrint = bitmap;	
		
		// The bitmap is no wider than dotWidth here, so every x below fits in the row buffer.
		byte[] dots = getDotsOfBitmap(bmpToPrint, dotWidth);		
		return native_printReceipt(dots);
	}
	
	/**
	 * 将位图转成点阵数据
	 * */
	private static byte[] getDotsOfBitmap(Bitmap bm, int width)
	{
		// Each row takes (width + 7) / 8 bytes. For example, a width of 380 gives 48 bytes, with
		// the last 4 bits left as padding.
		ByteArrayBuffer dotsBuffer = new ByteArrayBuffer(0);
		
		int height = bm.getHeight();
		int bmWidth = bm.getWidth();
		
		// 每8个点为一个byte，多出不到8个点的也转成一个byte
		byte[] dotbits = new byte[(width + 7) / 8];
		
		for (int y = 0; y < height; y++)
		{
			// The row buffer is reused, so it is cleared here to keep the previous row's dots out.
			for (int i = 0; i < dotbits.length; i++)
			{
				dotbits[i] = 0;
			}
			
			// 将一行点转成byte数据
			for (int x = 0; x < bmWidth; x++)
			{
				// 黑点对应1
				if (bm.getPixel(x, y) != 0 && bm.getPixel(x, y) != -1)
				{
					// The leftmost pixel goes in the high bit. For x = 10 this sets byte 1 with
					// mask 0x20.
					dotbits[x / 8] |= 0x80 >> (x % 8);
				} else
				{
					dotbits[x / 8] &= ~(0x80 >> (x % 8));
				}
			}
			
			dotsBuffer.append(dotbits, 0, dotbits.length);
		}
		
		return dotsBuffer.toByteArray();
	}
	
	public native int EnableEpsonMode(boolean en);
	
	private native int WriteEpsonData(byte[] data);
	
	public native  int Reprint();
	public native int SetPrintSpeed(int value);
	public native int SetPrintChroma(int value);
	
	public native int Feed();
	
	public native int Reset();
	
	//---------------------------------------------
	
	
	/**
	 * 获取热敏打印机点阵宽
	 * */
	private native  int GetReceiptDotWidth(); 
	
	/**
	 * 直接打印位图数据
	 * */
	private native int native_printReceipt(byte[] data);
	
	private native int native_open(GalroTec_2 device);	
	private native void native_close();
	
	private native LabelStatus GetLastStatus();
	
	//---------------------------------------------
	
	/**
	 * 获取打印机列表
	 * */
	public static ArrayList<String> getPrinterList()
	{
		// Returns the same serial-number list that USBPort.getDeviceName filters.
		return USBPort.getSerialNumList();
	}
}
