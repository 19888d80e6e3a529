package com.ralvedex.sdk.barcode.BarInstructionImpl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralvedex.sdk.barcode.IBarInstruction.ILabelConfig;
import com.ralvedex.sdk.barcode.IBarInstruction.ILabelControl;
import com.ralvedex.sdk.barcode.IBarInstruction.ILabelEdit;
import com.ralvedex.sdk.barcode.IBarInstruction.ILabelFormat;
import com.ralvedex.sdk.barcode.IBarInstruction.ILabelImageAndFont;
import com.ralvedex.sdk.barcode.IBarInstruction.ILabelQuery;
import com.ralvedex.sdk.barcode.enumeration.BarCodeType;
import com.ralvedex.sdk.barcode.enumeration.HRIPosition;
import com.ralvedex.sdk.barcode.enumeration.InstructionType;
import com.ralvedex.sdk.barcode.enumeration.PaperMode;
import com.ralvedex.sdk.barcode.enumeration.PrintMethod;
import com.ralvedex.sdk.barcode.enumeration.PrintMode;
import com.ralvedex.sdk.barcode.enumeration.PrinterDirection;
import com.ralvedex.sdk.barcode.enumeration.Rotation;
import com.ralvedex.sdk.barcode.enumeration.SensorMode;
import com.ralvedex.sdk.connect.IConnect.DeviceConnect;
import com.ralvedex.sdk.exception.BarFunctionNoSupportException;
import com.ralvedex.sdk.imageproc.DataProcess;
import com.ralvedex.sdk.imageproc.GRFCompress;
import com.ralvedex.sdk.unit.PrnUnit;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Command builder for BPLT printers. The inner classes are not static and share this object's
 * connection, column settings and last status. Column settings made through LabelEditBPLT
 * therefore affect every later drawing call, and the query methods read flags from the most recent
 * getPrinterStatus. Nothing here is synchronized.
 */
class CommondMethedBPLT {
	
	private DeviceConnect mConnect = null;	// 传入的打印机的连接
	private int mDPI =203;					// 固件定义的点密度，DPI，默认值为203
	private PrnUnit mUnit = PrnUnit.Dot;	// 传入命令中数值的单位，默认值为点
	private int mColumn = 1;				// 标签列数，默认值为1
	private int mGap = 0;					// 多列打印时列间隙，默认值为0
	private int mLabelWidth;				// 一列标签的宽度，点
	private boolean isReadyFlag = false;	// 准备打印状态标识
	private BarPrintQuery pHSPara = new BarPrintQuery();
	// 点阵与数据流转换对象
	private DataProcess data_proc = new DataProcess();
	
	private CommondMethedBPLT(DeviceConnect connect){
		this.mConnect = connect;
	}
	
	/**
	 *	返回语言类型
	 */
	public String toString() {
		return new String("BPLT");
	}
	
	/**
	 *	CommondMethedBPLT的建造者
	 *	
	 *	@param connect  连接通道
	 *	@return 构建的CommondMethedBPLT对象
	 */
	public static CommondMethedBPLT builder(DeviceConnect connect) {
		return new CommondMethedBPLT(connect);
	}
	
	/**
	 * Sends a query, reads one CR LF terminated reply and parses four hex digits from it. A reply
	 * longer than six bytes is taken to end in four digits plus CR LF, so bytes ret-6 to ret-3 are
	 * used. For "xx1A2F\r\n" (ret 8) this reads "1A2F", which is 6703. A shorter reply is read
	 * from its start. No reply throws IllegalArgumentException, and text that is not hex makes
	 * Integer.valueOf throw NumberFormatException.
	 */
	protected int getEEPValue(String command) throws IOException, InterruptedException{
		int value = 0;
		mConnect.write(command);
		mConnect.write("\r\n");
		byte[] buff = new byte[1024];
		byte[] content = new byte[4];
		int ret = mConnect.readDataToString(buff, "\r\n"); // 读取数据直到遇到"\r\n"返回
		if (ret <= 0) {
			throw new IllegalArgumentException();
		}
		if (ret > 6) {
			System.arraycopy(buff, ret - 6, content, 0, 4);
		} else {
			System.arraycopy(buff, 0, content, 0, 4);
		}
		value = Integer.valueOf(new String(content), 16);
		return value;
	}

	/**
	 *	标签打印配置实现类
	 *	用于实现标签打印配置功能
	 */
	public class LabelConfigBPLT implements ILabelConfig {
		/**
		 *	设置打印状态
		 *
		 *	<p>恢复打印机的默认状态，默认状态与打印机具体型号无关</p>
		 *
		 *	@throws IOException 写数据异常
		 */
		public void restoreDefaults() throws IOException{
			mConnect.write(String.format("INITIALPRINTER\r\n"));
		}

		/**
		 *	删除打印文件
		 *	
		 *	@param fileName  文件名字符串
		 *	@throws IllegalArgumentException 参数错误
		 *	@throws IOException 写数据异常
		 */
		public void deleteFile(String fileName) throws IOException {
			if (fileName == null) {
				throw new IllegalArgumentException();
			}
			// The file name goes inside quotes unchanged; null throws before anything is sent.
			mConnect.write(String.format("KILL \"%s\"\r\n", fileName));
		}
		
		/**
		 *	清除打印机在Flash中存储内容
		 *
		 *	@throws IOException 写数据异常
		 */
		public void formatFlash() throws IOException {
			// Both KILL lines, one plain and one with the F prefix, are sent in a single write.
			mConnect.write(String.format("KILL \"*\"\r\nKILL F,\"*\"\r\n"));
		}

		/**
		 *	设置打印机时钟
		 *
		 *	@param calendar  Calendar对象
		 *	@throws IOException 写数据异常
		 */
		public void setClock(Calendar calendar) throws IOException {
			// Calendar.MONTH counts from 0, hence the +1. Calendar.HOUR_OF_DAY is the 24-hour
			// field, 0–23.
			mConnect.write(String.format(
					"@YEAR = \"%d\"\r\n"
							+ "@MONTH = \"%d\"\r\n"
							+ "@DATE = \"%d\"\r\n"
							+ "@HOUR = \"%d\"\r\n"
							+ "@MINUTE = \"%d\"\r\n"
							+ "@SECOND = \"%d\"\r\n",
							calendar.get(Calendar.YEAR),
							calendar.get(Calendar.MONTH) + 1,
							calendar.get(Calendar.DATE),
							calendar.get(Calendar.HOUR_OF_DAY),
							calendar.get(Calendar.MINUTE),
							calendar.get(Calendar.SECOND)));
		}

		/**
		 *	设置打印速度
		 *
		 *	<p>小于1的速度按1处理</p>
		 *
		 *	@param speed  速度，单位：寸／秒
		 *	@throws IOException 写数据异常
		 */
		public void setPrintSpeed(int speed) throws IOException  {
			// Speeds below 1 become 1; there is no upper limit here.
			if (speed < 1) {
				speed = 1;
			}
			mConnect.write(String.format("SPEED %d\r\n", speed));
		}

		/**
		 *	设置打印浓度
		 *
		 *	<p>SDK接口使用0－30的范围，按对照表转换为BPLT指令的浓度等级</p>
		 *
		 *	@param density  标签浓度，范围：0 - 30
		 *	@throws IOException 写数据异常
		 */
		public void setPrintDensity(int density) throws IOException {
			// Maps the 0–30 SDK range onto an index into this table. The code finds the bracket
			// table[i]..table[i+1] that holds the density and sends the index of the nearer end,
			// with ties going to the lower index. For density 10 the bracket is 8..12 (indices 7
			// and 8). Both distances are 2, so level 7 is sent. For 24 the bracket is 20..26, and
			// 4 is more than 2, so level 14 is sent. A density of 30 gives 15.
			byte[]density_table = new byte[]{0,1,2,3,4,5,6,8,12,14,15,16,18,20,26,30};
			// This value is sent only when no bracket matches: a density above 30 sends 30, and a
			// negative one sends 6.
			int level = density > 30 ? 30 : 6;
			// The bound is length - 1 so that table[i+1] stays inside the array.
			for(int i= 0;i < density_table.length - 1; i++){
				if(density >= density_table[i] && density <= density_table[i+1]){
					level = (density - density_table[i])>(density_table[i+1]-density) ? i + 1 : i;
					break;
				}
			}
			mConnect.write(String.format("DENSITY %d\r\n", level));
		}

		/**
		 *	设置纸张类型
		 *
		 *	@param mode  纸张类型参数
		 *	@throws IOException 写数据异常
		 */
		public void setPaperMode(PaperMode mode) throws IOException {
			String str = null;
			if (mode == PaperMode.WebSensing) {
				str = String.format("GAP 2 mm,0\r\n");
			} else if (mode == PaperMode.Continue) {
				str = String.format("GAP 0,0\r\n");
			} else {
				str = String.format("BLINE 2 mm,0\r\n");
			}
			mConnect.write(str);
		}

		/**
		 *	设置标签位移
		 *
		 *	<p>由于BPLT不支持此功能，所以直接抛出不支持异常</p>
		 *
		 *	@param xPos  x轴的位移
		 *	@param yPos  y轴的位移
		 *	@throws BarFunctionNoSupportException 函数异常
		 */
		public void setLabelOffset(int xPos, int yPos) throws BarFunctionNoSupportException {
			throw new BarFunctionNoSupportException("No Support");
		}

		/**
		 *	设置打印出纸模式与打印方式
		 *
		 *	@param dispenser	 取纸方式
		 *	@param method 打印方法
		 *	@throws IOException 写数据异常
		 */
		public void setPrintMode(PrintMode dispenser, PrintMethod method)
				throws IOException {
			// Each of the two settings is sent only for a matched value. Null or an unlisted value
			// sends nothing for that setting. Rewind sends TEAR OFF.
			if(dispenser == PrintMode.TearOff){
				mConnect.write(new String("SET TEAR ON\r\n"));
			}else if(dispenser == PrintMode.PeelOff){
				mConnect.write(new String("SET PEEL ON\r\n"));
			}else if(dispenser == PrintMode.Rewind){
				mConnect.write(new String("SET TEAR OFF\r\n"));
			}else if(dispenser == PrintMode.Cutter){
				mConnect.write(new String("SET CUTTER BATCH\r\n"));
			}

			if(method == PrintMethod.DirectThermal){
				mConnect.write(new String("SET RIBBON OFF\r\n"));
			}else if(method == PrintMethod.ThermalTransfer){
				mConnect.write(new String("SET RIBBON ON\r\n"));
			}
		}
		
		/**
		 *	设置打印方向
		 *
		 *	@param direction	 打印方向，Normal为正常方向，其它为反向
		 *	@throws IOException 写数据异常
		 */
		public void setPrintDirection(PrinterDirection direction)throws IOException {
			String command = null;
			if (direction == PrinterDirection.Normal) {
				command = String.format("DIRECTION 0,0\r\n");
			} else {
				command = String.format("DIRECTION 1,0\r\n");
			}
			mConnect.write(command);
		}

		/**
		 *	设置参考点
		 *	
		 *	<p>单位为点，默认值为(0,0)</p>
		 *	
		 *	@param xPos	 x轴上的偏移
		 *	@param yPos	 y轴上的偏移
		 *	@throws IOException 写数据异常
		 */
		public void setReference(int xPos, int yPos) throws IOException {
			mConnect.write(String.format("REFERENCE %d,%d\r\n", xPos, yPos));
		}

		/**
		 *	设置打印出纸模式与打印方式
		 *
		 *	<p>不支持的函数，直接抛出错误</p>
		 *
		 *	@throws BarFunctionNoSupportException 函数不支持异常
		 */
		@Override
		public void setPrintMode(PrintMode dispenser, PrintMethod method, int dotsinch) 
				throws BarFunctionNoSupportException {
			throw new BarFunctionNoSupportException("No Support"); // 未实现的函数
		}

	}
	
	/**
	 *	标签操作指令的实现类
	 *	用于定义走纸等周边指令
	 */
	public class LabelControlBPLT implements ILabelControl {

		/**
		 *	打印标签函数
		 *
		 *	@param set  设置打印的标签数目
		 *	@param copy 拷贝的份数
		 *	@throws IllegalArgumentException 参数错误
		 *	@throws IOException 写数据异常
		 */
		public void print(int set, int copy) throws IOException {
			if (set < 0) {
				throw new IllegalArgumentException();
			}
			if (copy < 0) {
				throw new IllegalArgumentException();
			}
			// A copy count of 0 leaves out the second parameter, so only the set count is sent.
			// Negative values of either throw.
			if (copy == 0) {
				mConnect.write(String.format("PRINT %d\r\n", set));
			} else {
				mConnect.write(String.format("PRINT %d,%d\r\n", set, copy));
			}
		}

		/**
		 *	进纸函数
		 *
		 *	<p>打印机多进一张标签纸</p>
		 *
		 *	@throws IOException 写数据异常
		 */
		public void feedLabel() throws IOException {
			// The ESC byte and the "!F" text are written separately but form one ESC ! F sequence,
			// so ESC must go first.
			byte[] buffer = { 0x1B };
			mConnect.write(buffer);
			mConnect.write(String.format("!F\r\n"));
		}
		
		/**
		 *	切纸函数
		 *
		 *	@throws IOException 写数据异常
		 */
		public void cut() throws IOException {
			mConnect.write(String.format("CUT\r\n"));
		}

		/**
		 *	打印机校正
		 *
		 *	@throws IOException 写数据异常
		 */
		public void calibrate() throws IOException {
			mConnect.write(String.format("AUTODETECT\r\n"));
		}

		/**
		 *	打印机重启函数
		 *
		 *	@throws IOException 写数据异常
		 */
		public void reboot() throws IOException {
			// Same ESC-first order, here for ESC ! C.
			byte[] buffer = { 0x1B };
			mConnect.write(buffer);
			mConnect.write(String.format("!C\r\n"));
		}

		/**
		 *	打印机自检
		 *
		 *	@throws IOException 写数据异常
		 */
		public void printSelfCheckingPaper() throws IOException {
			mConnect.write(String.format("SELFTEST\r\n"));
		}

		/**
		 *	打印机设置页
		 *
		 *	@throws IOException 写数据异常
		 */
		public void PrintConfiguration()throws IOException {
			mConnect.write(String.format("SELFTEST\r\n"));
		}
		
		/**
		 *	打印机的高级自检
		 *
		 *	<p>不支持的函数，直接抛出异常</p>
		 *
		 *	@throws BarFunctionNoSupportException 函数不支持异常
		 */
		public void selfCheck()throws BarFunctionNoSupportException {
			throw new BarFunctionNoSupportException("No Support"); // 未实现的函数
		}
	}
	
	/**
	 *	标签打印编辑实现类
	 *	用于实现标签打印编辑
	 */
	public class LabelEditBPLT implements ILabelEdit {

		/**
		 *	设置标签大小
		 *
		 *	@param width  标签纸宽度
		 *	@param height  标签纸高度
		 *	@throws IOException 写数据异常
		 */
		public void setLabelSize(int width, int height) throws IOException {
			// The SIZE command covers all columns and their gaps: three 300-dot columns with a
			// 20-dot gap give 300 * 3 + 2 * 20 = 940 dots. mColumn and mGap are read here, so
			// setColumn must come first. mLabelWidth is set only here, so this must be called
			// before any drawing when more than one column is used.
			int totalWidth = width * mColumn + (mColumn - 1) * mGap;
			mConnect.write(String.format("SIZE %d dot,%d dot\r\n",totalWidth, height));
			mLabelWidth = width;
		}

		/**
		 *	打印文本
		 *
		 *	@param x  打印参考点x坐标
		 *	@param y  打印参考点y坐标
		 *	@param font 字体名
		 *	@param text 打印内容
		 *	@param rotation	 旋转角度
		 *	@param widthScale 字符宽度缩放比例
		 *	@param heightScale 字符高度缩放比例
		 *	@param characterTypeVersion 字体模式
		 *	@throws IllegalArgumentException 参数错误
		 *	@throws IOException 写数据异常
		 */
		public void printText(int x, int y, String font, String text,
				Rotation rotation, int widthScale, int heightScale,
				int characterTypeVersion) throws IOException {
			if (font == null) {
				throw new IllegalArgumentException();
			}
			if (text == null) {
				throw new IllegalArgumentException();
			}

			// Each extra column draws the same item shifted right by mGap + mLabelWidth. With x
			// 10, width 300 and gap 20, the copies land at 10, 330 and 650. x is the parameter
			// itself, so the shift accumulates.
			for (int i = 0; i < mColumn; i++) {
				if (i > 0) {
					x = x + mGap + mLabelWidth;
				}
				int rotate = 0;	// 默认旋转角度为0
				if (rotation == Rotation.Rotation0) {
					rotate = 0;
				} else if (rotation == Rotation.Rotation90) {
					rotate = 90;
				} else if (rotation == Rotation.Rotation180) {
					rotate = 180;
				} else if (rotation == Rotation.Rotation270) {
					rotate = 270;
				}
				// Any rotation other than the four listed, including null, stays at 0. The text is
				// written unmodified between the quotes around it.
				mConnect.write(String.format("TEXT %d,%d,\"%s\",%d,%d,%d,0,", x, y, font, rotate, widthScale, heightScale));
				mConnect.write(new String("\""));
				mConnect.write(text);
				mConnect.write(new String("\"\r\n"));
			}
		}
		
		/**
		 *	打印条形码
		 *
		 *	@param x  打印参考点x坐标
		 *	@param y  打印参考点y坐标
		 *	@param codeType 条形码类型
		 *	@param rotation	 旋转角度
		 *	@param content 打印内容
		 *	@param height 条形码高度
		 *	@param hri	  条形码文字的位置
		 *	@param narrow	 窄条的宽度
		 *	@param width	 宽条的宽度
		 *	@throws IllegalArgumentException 参数错误
		 *	@throws IOException 写数据异常
		 */
		public void printBarcode1D(int x, int y, BarCodeType codeType,
				Rotation rotation, byte[] content, int height, HRIPosition hri,
				int narrow, int width) throws IOException {
			if (content == null) {
				throw new IllegalArgumentException();
			}

			int rotate = 0;	// 默认旋转角度为0
			if (rotation == Rotation.Rotation0) {
				rotate = 0;
			} else if (rotation == Rotation.Rotation90) {
				rotate = 90;
			} else if (rotation == Rotation.Rotation180) {
				rotate = 180;
			} else if (rotation == Rotation.Rotation270) {
				rotate = 270;
			}

			for (int i = 0; i < mColumn; i++) {
				if (i > 0) {
					x = x + mGap + mLabelWidth;
				}

				String temp = null;
				switch (codeType) {
				case Code128: temp = "128"; break;
				case ITF25: temp = "25C"; break;
				case Code39: temp = "39"; break;
				case CODABAR: temp = "CODA"; break;
				case Code93: temp = "93"; break;
				case UPCA: temp = "UPCA"; break;
				case UPCE: temp = "UPCE"; break;
				case CodeEAN13: temp = "EAN13"; break;
				case CodeEAN8: temp = "EAN8"; break;
				default:break;
				}
				// 不支持的条码类型不生成命令
				if (temp == null) {
					continue;
				}
				String str = String.format("BARCODE %d,%d,\"%s\",%d,%d,%d,%d,%d,",x, y,temp, height, hri.getType(), rotate, narrow, width);
				mConnect.write(str);
				mConnect.write(new String("\""));
				// A failure writing the content is printed, not thrown, so the closing quote and
				// CR LF are still sent.
				try {
					mConnect.write(content);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mConnect.write(new String("\"\r\n"));
			}
		}

		/**
		 *	打印二维码
		 *
		 *	@param x  打印参考点x坐标
		 *	@param y  打印参考点y坐标
		 *	@param rotation	 旋转角度
		 *	@param content 打印内容
		 *	@param model 编码模式
		 *	@param size	 二维码尺寸
		 *	@param errectionLevel 二维码纠错等级
		 *	@throws IllegalArgumentException 参数错误
		 *	@throws IOException 写数据异常
		 */
		public void printBarcodeQR(int x, int y, Rotation rotation,
				String content, String model, int size, int errectionLevel)
						throws IOException {
			if (content == null) {
				throw new IllegalArgumentException();
			}
			for (int i = 0; i < mColumn; i++) {
				if (i > 0) {
					x = x + mGap + mLabelWidth;
				}
				// The angle is getRotation() times 90, so 1 becomes 90. The character 'A' is
				// formatted as the string "A", and the error level follows the letter M.
				String str = String.format("QRCODE %d,%d,%s,%d,%s,%d,M%d,",
						x,y,model,size,'A',rotation.getRotation() * 90,errectionLevel);
				mConnect.write(str);
				mConnect.write(new String("\""));
				mConnect.write(content);
				mConnect.write(new String("\"\r\n"));
			}
		}

		/**
		 *	打印PDF417二维码
		 *
		 *	@param x  打印参考点x坐标
		 *	@param y  打印参考点y坐标
		 *	@param rotation	 旋转角度
		 *	@param content 打印内容
		 *	@param Ratio	  宽高比
		 *	@param columns 编码模式
		 *	@param highlight 二维码尺寸
		 *	@param level	 安全等级
		 *	@param rows	 行列数
		 *	@throws IllegalArgumentException 参数错误
		 *	@throws IOException 写数据异常
		 */
		public void printBarcodePDF417(int x, int y, Rotation rotation,
				String content, int Ratio, int columns, int highlight,
				int level, int rows) throws IOException {
			if (content == null) {
				throw new IllegalArgumentException();
			}
			int rotate = 0;
			if (rotation == Rotation.Rotation0) {
				rotate = 0;
			} else if (rotation == Rotation.Rotation90) {
				rotate = 90;
			} else if (rotation == Rotation.Rotation180) {
				rotate = 180;
			} else if (rotation == Rotation.Rotation270) {
				rotate = 270;
			}

			for (int i = 0; i < mColumn; i++) {
				if (i > 0) {
					x = x + mGap + mLabelWidth;
				}
				String str = String.format("PDF417 %d,%d,%d,%d,%d,E%d,W%d,H%d,R%d,C%d,", x, y, 9999, 9999, 
						rotate, Ratio, columns, highlight, level, rows);
				mConnect.write(str);
				mConnect.write(new String("\""));
				mConnect.write(content);
				mConnect.write(new String("\"\r\n"));
			}

		}
		
		/**
		 *	打印MAXI二维码
		 *
		 *	<p>不支持的函数，直接抛出异常</p>
		 *
		 *	@throws BarFunctionNoSupportException 函数不支持异常
		 */
		public void printBarcodeMaxiCode(int x, int y, String content, int mode)
				throws BarFunctionNoSupportException {
			throw new BarFunctionNoSupportException("No Support"); // 未实现的函数
			
		}

		/**
		 *	打印DataMatrix码
		 *
		 *	@param x  打印参考点x坐标
		 *	@param y  打印参考点y坐标
		 *	@param rotation	 旋转角度
		 *	@param content 打印内容
		 *	@param rows 行数
		 *	@param columns 列数
		 *	@param size	 模块尺寸，不小于1
		 *	@throws IllegalArgumentException 参数错误
		 *	@throws IOException 写数据异常
		 */
		public void printBarcodeDataMatrix(int x, int y, Rotation rotation,String content, int rows, 
				int columns,int size) throws IOException {
			if (content == null || size < 1) {
				throw new IllegalArgumentException();
			}
			DataProcess dataobjects = new DataProcess();
			// Rows and columns are checked before anything is written, so a bad pair throws
			// without sending a partial command.
			if (!dataobjects.ValidRowsColumnsDM(rows, columns)) {
				throw new IllegalArgumentException();
			}
			for (int i = 0; i < mColumn; i++) {
				if (i > 0) {
					x = x + mGap + mLabelWidth;
				}
				String str = String.format("DMATRIX %d,%d,%d,%d,X%d,R%d,%d,%d,", x,y, 0,0,size, 
						rotation.getRotation() * 90,rows,columns);
				mConnect.write(str);
				mConnect.write(new String("\""));
				mConnect.write(content);
				mConnect.write(new String("\"\r\n"));
			}
		}
		
		/**
		 *	打印图片
		 *
		 *	<p>打印打印机存储的PCX格式或BMP格式图片文件</p>
		 *
		 *	@param x  打印参考点x坐标
		 *	@param y  打印参考点y坐标
		 *	@param filePath 图片文件路径
		 *	@throws IllegalArgumentException 参数错误
		 *	@throws IOException 写数据异常
		 */
		public void printStoredImage(int x, int y, String filePath) throws IOException {
			if (filePath == null) {
				throw new IllegalArgumentException();
			}
			for (int i = 0; i < mColumn; i++) {
				if (i > 0) {
					x = x + mGap + mLabelWidth;
				}
				int len = filePath.length();
				// The last four characters select the command, compared without case, so
				// "LOGO.pcx" sends PUTPCX. A path shorter than four characters makes substring
				// throw. The suffix is the same in every column, so an unknown suffix throws on
				// the first pass, before anything is written.
				String suffix = filePath.substring(len - 4, len);
				if (suffix.toUpperCase().equals(".PCX")) {
					mConnect.write(String.format("PUTPCX %d,%d,\"%s\"\r\n", x, y, filePath));
				} else if (suffix.toUpperCase().equals(".BMP")) {
					mConnect.write(String.format("PUTBMP %d,%d,\"%s\"\r\n", x, y, filePath));
				} else {
					throw new IllegalArgumentException();
				}
			}

		}

		/**
		 *	打印图片
		 *
		 *	@param x  打印参考点x坐标
		 *	@param y  打印参考点y坐标
		 *	@param imgPath 图片文件路径
		 *	@throws IllegalArgumentException 参数错误
		 *	@throws IOException 写数据异常
		 */
		public void printImage(int x, int y, String imgPath) throws IOException {
			FileInputStream fisimage = new FileInputStream(imgPath);
			if (fisimage == null) {
				throw new IllegalArgumentException();
			}
			// decodeStream returns null for data it cannot decode, and this is turned into
			// IllegalArgumentException.
			Bitmap bitmap_source = BitmapFactory.decodeStream(fisimage);
			fisimage.close();

			if (null == bitmap_source) {
				throw new IllegalArgumentException();
			}

			printImage(x, y, bitmap_source);
		}

		/**
		 *	打印矩形
		 *
		 *	@param x  打印参考点x坐标
		 *	@param y  打印参考点y坐标
		 *	@param wide	 矩形宽度
		 *	@param high	 矩形高度
		 *	@param thickness 线条宽度
		 *	@throws IOException 写数据异常
		 */
		public void printRectangle(int x, int y, int wide, int high,
				int thickness) throws IOException {
			// BOX takes two corners. The right edge is recomputed from the shifted x for each
			// column, while the bottom edge stays y + high.
			int x_temp = x + wide;
			int y_temp = y + high;

			for (int i = 0; i < mColumn; i++) {
				if (i > 0) {
					x = x + mGap + mLabelWidth;
				}
				x_temp = x + wide;
				mConnect.write(String.format("BOX %d,%d,%d,%d,%d\r\n", x, y,x_temp, y_temp, thickness));
			}
		}

		/**
		 *	打印椭圆
		 *
		 *	@param x  打印参考点x坐标
		 *	@param y  打印参考点y坐标
		 *	@param wide	 椭圆宽度
		 *	@param high	 椭圆高度
		 *	@param thickness 线条宽度
		 *	@throws IOException 写数据异常
		 */
		public void printEllipse(int x, int y, int wide, int high,
				int thickness) throws IOException {
			for (int i = 0; i < mColumn; i++) {
				if (i > 0) {
					x = x + mGap + mLabelWidth;
				}
				mConnect.write(String.format("ELLIPSE %d,%d,%d,%d,%d\r\n", x, y, wide, high, thickness));
			}

		}

		/**
		 *	打印两点间直线
		 *
		 *	@param x  起点x坐标
		 *	@param y  起点y坐标
		 *	@param x1  终点x坐标
		 *	@param y1  终点y坐标
		 *	@param thickness 线条宽度
		 *	@throws IOException 写数据异常
		 */
		public void printLine(int x, int y, int x1, int y1, int thickness)
				throws IOException {
			// The horizontal length is kept so that each copy ends the same distance from its
			// start. With the numbers above, x 10 and x1 110 become 330 and 430 in the second
			// column. y and y1 do not change.
			int temp = x1 - x;
			for (int i = 0; i < mColumn; i++) {
				if (i > 0) {
					x = x + mGap + mLabelWidth;
					x1 = x + temp;
				}
				mConnect.write(String.format("DIAGONAL %d,%d,%d,%d,%d\r\n", x, y, x1, y1, thickness));
			}
		}

		/**
		 *	打印三角形
		 *
		 *	@param x1  打印参考点1x坐标
		 *	@param y1  打印参考点1y坐标
		 *	@param x2  打印参考点2x坐标
		 *	@param y2  打印参考点2y坐标
		 *	@param x3  打印参考点3x坐标
		 *	@param y3  打印参考点3y坐标
		 *	@param thickness 线条宽度
		 *	@throws IOException 写数据异常
		 */
		public void printTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int thickness) 
				throws IOException {
			printLine(x1, y1, x2, y2, thickness);
			printLine(x1, y1, x3, y3, thickness);
			printLine(x2, y2, x3, y3, thickness);
		}

		/**
		 *	设置打印的列数
		 *
		 *	@param column  列数
		 *	@param interval  列间间隙，单位：点
		 */
		public void setColumn(int column, int interval) {
			mColumn = column;
			mGap = interval;
		}

		/**
		 *	设置打印的度量单位
		 *
		 *	@param unit  度量单位
		 */
		public void setMeasuringUnit(PrnUnit unit) {
			mUnit = unit;
		}

		/**
		 *	清除打印缓存区
		 *
		 *	@throws IOException 写数据异常
		 */
		public void clearPrintBuffer() throws IOException {
			mConnect.write(new String("CLS\r\n"));			// 清理当前的打印缓存
		}

		/**
		 *	打印图片
		 *
		 *	@param x  打印参考点x坐标
		 *	@param y  打印参考点y坐标
		 *	@param bitmap_source 图片
		 *	@throws IllegalArgumentException 参数错误
		 *	@throws IOException 写数据异常
		 */
		public void printImage(int x, int y, Bitmap bitmap_source)
				throws IOException {
			if (bitmap_source == null) {
				throw new IllegalArgumentException();
			}
			int w = bitmap_source.getWidth();
			int h = bitmap_source.getHeight();

			// Row length in bytes, rounded up to a multiple of 32 dots. A 100-dot wide bitmap
			// gives (131 / 32) * 32 / 8 = 16 bytes, which is 128 dots per row.
			int w_new = (w + 31) / 32 * 32 / 8;
			byte img[] = new byte[w_new * h];
			Arrays.fill(img, (byte) 0);
			GRFCompress GRF_image_process = new GRFCompress();
			// The buffer of w_new * h bytes is filled by ImageFormatConvert. A negative return
			// means the bitmap could not be converted, and nothing is sent.
			if (GRF_image_process.ImageFormatConvert(bitmap_source, img) < 0) {
				throw new IllegalArgumentException();
			}
			byte temp = 0x0;
			byte[] dot_temp = { (byte) 0x80, 0x40, 0x20, 0x10, 0x08, 0x04,
					0x02, 0x01 };
			byte[] mask_temp = { 0x7f, (byte) 0xbf, (byte) 0xdf, (byte) 0xef, 
					(byte) 0xf7, (byte) 0xfb, (byte) 0xfd, (byte) 0xfe };
			/* 填充每行末尾多出的点 */
			for (int i = 0; i < h; i++) {
				// Only touches dots from w to the end of the padded row, so this loop does nothing
				// when the width is already a multiple of 32.
				for (int j = w; j < w_new * 8; j++) {
					temp = img[i * w_new + j / 8];
					temp |= dot_temp[j & 0x7];
					img[i * w_new + j / 8] = temp;

				}
			}

			/* 交换图像数据的行顺序 */
			byte bt_temp[] = new byte[w_new];
			for (int i = 0; i < h / 2; i++) {
				System.arraycopy(img, w_new * (h - i - 1), bt_temp, 0, w_new);
				System.arraycopy(img, w_new * i, img, w_new * (h - i - 1), w_new);
				System.arraycopy(bt_temp, 0, img, i * w_new, w_new);
			}
			
			for (int i = 0; i < mColumn; i++) {
				if (i > 0) {
					x = x + mGap + mLabelWidth;
				}
				// w_new is sent as the row width in bytes and h as the row count. The raw image
				// bytes follow the header directly, with no closing quote or CR LF.
				mConnect.write(String.format("BITMAP %d,%d,%d,%d,%d,", x, y,w_new, h, 1));
				// A failure writing the image is printed and then thrown to the caller.
				try {
					mConnect.write(img);
				} catch (Exception e) {
					img = null;
					e.printStackTrace();
					throw e;
				}
			}
		}

		/**
		 *	获取标签打印的列数
		 *
		 *	@return 标签打印的列数
		 */
		public int getColumn() {
			return mColumn;
		}

		/**
		 *	获取列间隙
		 *
		 *	@return 获取列间隙，单位：点
		 */
		public int getGap() {
			return mGap;
		}

		/**
		 *	获取label宽度
		 *
		 *	@return 获取label宽度，单位：点
		 */
		public int getLabelWidth() {
			return mLabelWidth;
		}

		/**
		 *	设置打印机页码表
		 *
		 *	<p>设置打印机的页码表</p>
		 *
		 *	@param codePage 页码
		 *	@throws IOException 写数据异常
		 */
		public void selectPrinterCodepage(int codePage)
				throws BarFunctionNoSupportException, IOException {
			// 65281 and -65285 both send CODEPAGE 850. -65292, -65284, -65283 and any unlisted
			// value throw.
			switch (codePage) {
			case -65287: 
				mConnect.write("CODEPAGE 1251\r\n");
				break;
			case -65289:
				mConnect.write("CODEPAGE 1253\r\n");
				break;
			case -65290:
				mConnect.write("CODEPAGE 1254\r\n");
				break;
			case -65291:
				mConnect.write("CODEPAGE 1255\r\n");
				break;

			case -65286:
				mConnect.write("CODEPAGE 1250\r\n");
				break;
			case -65288:
				mConnect.write("CODEPAGE 1252\r\n");
				break;
			case -65285:
				mConnect.write("CODEPAGE 850\r\n");
				break;
			case 65281:
				mConnect.write("CODEPAGE 850\r\n");
				break;

			case -65292:
				throw new BarFunctionNoSupportException("No Support");

			case -65284:
				throw new BarFunctionNoSupportException("No Support");

			case -65283:
				throw new BarFunctionNoSupportException("No Support");

			case -65282:
				mConnect.write("CODEPAGE UTF-8\r\n");
				break;
			default:
				throw new BarFunctionNoSupportException("No Support"); // 不支持

			}

		}

		/**
		 *	设置英文字体
		 *
		 *	@param fontname 字体名称
		 *	@param type 字体模式
		 *	@throws BarFunctionNoSupportException 函数不支持异常
		 */
		public int setEnglishFont(String fontname, int type)
				throws BarFunctionNoSupportException {
			throw new BarFunctionNoSupportException("No Support"); // not supported
		}
	}
	
	/**
	 *	标签格式打印实现类
	 *	用于实现标签格式打印
	 */
	public class LabelFormatBPLT implements ILabelFormat {

		/**
		 *	下载模板
		 *
		 *	@param content 模板的内容
		 *	@throws BarFunctionNoSupportException 函数异常
		 */
		@Override
		public void downloadFormat(byte[] content)
				throws BarFunctionNoSupportException {
			throw new BarFunctionNoSupportException("No Support");
		}
		
		/**
		 *	下载模板
		 *
		 *	@param path 模板的路径
		 *	@throws BarFunctionNoSupportException 函数异常
		 */
		public void downloadFormat(String path)
				throws BarFunctionNoSupportException {
			throw new BarFunctionNoSupportException("No Support"); 
		}
		
		/**
		 *	打印存储的模板
		 *
		 *	@param name 模板的名字
		 *	@param map 模板中填充的数据
		 *	@throws BarFunctionNoSupportException 函数异常
		 */
		public void printStoredFormat(String name, Map<String, String> map)
				throws BarFunctionNoSupportException {
			throw new BarFunctionNoSupportException("No Support"); 
		}
	}
	
	/**
	 *	下载图片和字体的实现类
	 *
	 */
	public class LabelImageAndFontBPLT implements ILabelImageAndFont{

		/**
		 *	下载TTF字体文件
		 *
		 *	@param path  文件路径
		 *	@param name 需要保存的名字
		 *	@throws IllegalArgumentException 参数错误
		 *	@throws IOException 写数据异常
		 */
		@Override
		public void downloadTTF(String path, String name) throws IOException {
			if (name == null) {
				throw new IllegalArgumentException();
			}
			FileInputStream fis = new FileInputStream(path);
			// The buffer is sized from available(). The loop keeps reading until the buffer is
			// full or the stream ends, so a short read is continued rather than cut off.
			byte[] bytes = new byte[fis.available()]; //建立一个字节数组
			int offset = 0;
			int length;
			//按字节把文件内容写入字节数组中
			while (offset < bytes.length && (length = fis.read(bytes, offset, bytes.length - offset)) != -1) {
				offset += length;
			}
			fis.close();
			downloadTTF(bytes, name);
		}

		/**
		 *	下载BMP图片
		 *
		 *	@param path  文件路径
		 *	@param name 需要保存的名字
		 *	@throws IllegalArgumentException 参数错误
		 *	@throws IOException 写数据异常
		 */
		@Override
		public void downloadBMP(String path, String name) throws IOException {
			if(name == null)
				throw new IllegalArgumentException();
			FileInputStream fis = new FileInputStream(path);
			byte[] bytes = new byte[fis.available()]; //建立一个字节数组
			int offset = 0;
			int length;
			//按字节把文件内容写入字节数组中
			while (offset < bytes.length && (length = fis.read(bytes, offset, bytes.length - offset)) != -1) {
				offset += length;
			}
			fis.close();
			downloadBMP(bytes, name);
		}

		/**
		 *	下载PCX图片
		 *
		 *	@param path  文件路径
		 *	@param name 需要保存的名字
		 *	@throws IllegalArgumentException 参数错误
		 *	@throws IOException 写数据异常
		 */
		@Override
		public void downloadPCX(String path, String name) throws IOException {
			if(name == null)
				throw new IllegalArgumentException();
			FileInputStream fis = new FileInputStream(path);
			byte[] bytes = new byte[fis.available()]; //建立一个字节数组
			int offset = 0;
			int length;
			//按字节把文件内容写入字节数组中
			while (offset < bytes.length && (length = fis.read(bytes, offset, bytes.length - offset)) != -1) {
				offset += length;
			}
			fis.close();
			downloadPCX(bytes, name);
		}
		
		/**
		 *	下载BMP图片
		 *
		 *	@param content  图片内容
		 *	@param name  保存的名字
		 *	@throws IllegalArgumentException 参数错误
		 *	@throws IOException 写数据异常
		 */
		@Override
		public void downloadBMP(byte[] content, String name) throws IOException {
			if(name == null)
				throw new IllegalArgumentException();
			if(content == null)
				throw new IllegalArgumentException();
			// The name is split around its second character. "E:LOGO.BMP" sends E as the first
			// field and LOGO.BMP as the second, and the character at index 1 is dropped. A name
			// shorter than two characters makes substring throw. The header carries
			// content.length, and the raw bytes follow it directly.
			mConnect.write(String.format("~DY%s:%s,B,B,%d,,",name.substring(0, 1),name.substring(2,name.length()), content.length));
			mConnect.write(content);
		}

		/**
		 *	下载PCX图片
		 *
		 *	@param content  图片内容
		 *	@param name  保存的名字
		 *	@throws IllegalArgumentException 参数错误
		 *	@throws IOException 写数据异常
		 */
		@Override
		public void downloadPCX(byte[] content, String name) throws IOException {
			if(name == null)
				throw new IllegalArgumentException();
			if(content == null)
				throw new IllegalArgumentException();
			// Same name split and length header as downloadBMP.
			mConnect.write(String.format("~DY%s:%s,B,X,%d,,",name.substring(0, 1),name.substring(2,name.length()), content.length));
			mConnect.write(content);
		}
		
		/**
		 *	下载TTF字体文件内容
		 *
		 *	@param content  字体文件内容
		 *	@param name 需要保存的名字
		 *	@throws IllegalArgumentException 参数错误
		 *	@throws IOException 写数据异常
		 */
		public void downloadTTF(byte[] content,String name) throws IOException {
			if(name == null)
				throw new IllegalArgumentException();
			if(content == null)
				throw new IllegalArgumentException();
			// Same name split and length header. Unlike the BMP and PCX versions, a failure
			// writing the font data is printed rather than thrown.
			mConnect.write(String.format("~DY%s:%s,b,T,%d,,",name.substring(0, 1),name.substring(2,name.length()),content.length));
			try {
				mConnect.write(content);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 *	QueryBPLT实现函数
	 *
	 */
	public class LabelQueryBPLT implements ILabelQuery {

		/**
		 *	查询打印机的编程语言
		 *
		 *	@return 打印机的编程语言
		 */
		@Override
		public InstructionType getPrinterLanguage() {
			return InstructionType.BPLT;
		}

		@Override
		public String getFirmwareVersion() throws IOException, InterruptedException{
			mConnect.write(new String("~WN01@version~\r\n"));
			byte[] buff = new byte[64];
			String str = null;
			int ret = mConnect.readDataToString(buff, "\r\n");
			if (ret <= 0) {
				return null;
			}
			str = new String(buff);
			// ret counts the CR LF terminator, so ret - 2 drops it. No reply returns null.
			String version = str.substring(0, ret - 2);
			return version;
		}

		/**
		 *	查询打印机状态
		 *
		 *	<p>获取到的打印机状态保存在BarPrintQuery类中。
		 *	从实现类中取打印机各种状态，返回对应的字符串</p>
		 *
		 *	@return 0-成功，其它数值-失败
		 *	@throws IOException 写数据异常
		 * 	@throws InterruptedException 线程中断
		 */
		@Override
		public int getPrinterStatus() throws IOException, InterruptedException{
			int result = 1;
			// \033 is ESC, so the query is ESC ! S.
			mConnect.write(new String("\033!S\r\n"));
			byte[] response = new byte[128];
			int ret = mConnect.readDataToString(response, "\r\n");
			// Bytes 1 to 4 of the reply each carry one status field; byte 0 is not examined. The
			// flags and isReadyFlag are cleared only when a reply arrives. With no reply, 1 is
			// returned and the flags from the previous call stay. A short reply leaves the rest of
			// the zeroed buffer, which matches no case.
			if (ret > 0) {
				result = 0;
				pHSPara.init();	//	初始化状态
				isReadyFlag = false;
				// 联机状态
				switch(response[1]) {
					case '@':				// 准备就绪
						isReadyFlag = true;
						break;
					case 'P':				// 信息还在打印
						pHSPara.NumberOfFormats = 1;
						break;
					case '`':				// 打印暂停
						pHSPara.PauseFlag = 1;
						break;
					default:
						break;
				}
				// 缓存满
				switch(response[2]) {
					case 'H':				// 缓存满
						pHSPara.BufferFull = 1;
						break;
					default:
						break;
				}
				// 温度与标签等待状态
				switch(response[3]) {
				case 'A':				  // 温度超出范围
					pHSPara.OverTemperatureRange = 1;
					break;
				case 'H': // 标签等待
					pHSPara.LabelWaitFlag = 1;
					break;
				default:
					break;
				}
				switch(response[4]) {
				case 'A': 				// 脱离耗材
					pHSPara.PaperOutFlag = 1;
					break;
				case 'H':			    // 碳带报警
					pHSPara.RibbonFlag = 1;
					break;
				case '`': // 打印头翘起
					pHSPara.PrintHeadPutUp = 1;
					break;
				default:
					break;
				}
			}
			return result;
		}
		
		/**
		 *	判断打印机是否可用
		 *
		 *	@return 可用返回true，不可用返回false
		 *	@throws IOException 写数据异常
		 * 	@throws InterruptedException 线程中断
		 */
		@Override
		public Boolean isReadyToPrint() throws IOException, InterruptedException{
			// Each of these checks sends its own status query, so every call costs a round trip.
			// The return value of getPrinterStatus is not checked.
			getPrinterStatus();
			if(isReadyFlag){
				return true;
			} else {
				return false;
			}
		}
		
		/**
		 *	判断打印机是否暂停打印
		 *
		 *	@return 是返回true，否返回false
		 *	@throws IOException 写数据异常
		 * 	@throws InterruptedException 线程中断
		 */
		@Override
		public Boolean isPaused() throws IOException, InterruptedException{
			getPrinterStatus();
			if(pHSPara.PauseFlag == 1){
				return true;
			} else {
				return false;
			}
		}
		
		/**
		 *	判断打印机是否缺纸
		 *
		 *	@return 是返回true，否返回false
		 *	@throws IOException 写数据异常
		 * 	@throws InterruptedException 线程中断
		 */
		@Override
		public Boolean isPaperOut() throws IOException, InterruptedException{
			getPrinterStatus();
			if(pHSPara.PaperOutFlag == 1){
				return true;
			} else {
				return false;
			}
		}
		
		/**
		 *	判断打印机是否将要缺纸
		 *
		 *	不支持的函数，直接返回false
		 *
		 *	@return false
		 */
		@Override
		public Boolean isPaperNearOut() {
			return false;
		}
		
		/**
		 *	判断打印机是否超过温度限制
		 *
		 *	@return 是返回true，否返回false
		 *	@throws IOException 写数据异常
		 * 	@throws InterruptedException 线程中断
		 */
		@Override
		public Boolean isHeadTooHot() throws IOException, InterruptedException{
			getPrinterStatus();
			if(pHSPara.OverTemperatureRange == 1){
				return true;
			} else {
				return false;
			}
		}

		/**
		 *	判断打印机的打印头是否打开
		 *
		 *	@return 是返回true，否返回false
		 *	@throws IOException 写数据异常
		 * 	@throws InterruptedException 线程中断
		 */
		@Override
		public Boolean isHeadOpened() throws IOException, InterruptedException{
			getPrinterStatus();
			if(pHSPara.PrintHeadPutUp == 1){
				return true;
			} else {
				return false;
			}
		}
		
		/**
		 *	判断打印机缓存是否已满
		 *
		 *	@return 已满返回true，非满返回false
		 *	@throws IOException 写数据异常
		 * 	@throws InterruptedException 线程中断
		 */
		@Override
		public Boolean isReceiveBufferFull() throws IOException, InterruptedException{
			getPrinterStatus();
			if(pHSPara.BufferFull == 1){
				return true;
			} else {
				return false;
			}
		}

		/**
		 *	判断打印机的碳带是否有问题
		 *
		 *	@return 是返回true，否返回false
		 *	@throws IOException 写数据异常
		 * 	@throws InterruptedException 线程中断
		 */
		@Override
		public Boolean isRibbonOut() throws IOException, InterruptedException{
			getPrinterStatus();
			if(pHSPara.RibbonFlag == 1){
				return true;
			} else {
				return false;
			}
		}
		
		/**
		 *	判断打印机的碳带是否快用完
		 *
		 *	不支持的函数，直接返回false
		 *
		 *	@return false
		 */
		@Override
		public Boolean isRibbonNearOut() {
			return  false;
		}
		
		/**
		 *	判断打印机的切刀是否有问题
		 *
		 *	@return 是返回true，否返回false
		 *	@throws IOException 写数据异常
		 * 	@throws InterruptedException 线程中断
		 */
		@Override
		public Boolean isCutterError() throws IOException, InterruptedException{
			getPrinterStatus();
			// Reads LabelWaitFlag, which getPrinterStatus sets from an 'H' in byte 3.
			if(pHSPara.LabelWaitFlag == 1){
				return true;
			} else {
				return false;
			}
		}
		
		/**
		 *	判断打印机是否在忙
		 *
		 *	@return 忙返回true，不忙返回false
		 *	@throws IOException 写数据异常
		 * 	@throws InterruptedException 线程中断
		 */
		@Override
		public Boolean isPrinterBusy() throws IOException, InterruptedException{
			getPrinterStatus();
			// NumberOfFormats is set, to 1, only by a 'P' in byte 1 of the status reply.
			if(pHSPara.NumberOfFormats != 0){
				return true;
			} else {
				return false;
			}
		}
		
		/**
		 *	判断打印机出现错误
		 *
		 *	@return 打印机出现错误返回true，否则返回false
		 *	@throws IOException 写数据异常
		 * 	@throws InterruptedException 线程中断
		 */
		@Override
		public Boolean hasOtherError() throws IOException, InterruptedException{
			getPrinterStatus();
			if(pHSPara.Unused == 1){
				return true;
			} else {
				return false;
			}
		}
		
		/**
		 *	获取已下载的模版的文件名
		 *
		 *	不支持，直接抛出异常
		 *
		 *	@return 模版的文件名
		 *	@throws BarFunctionNoSupportException 函数不支持异常
		 */
		public Set<String> getFormatFileName() throws BarFunctionNoSupportException{
			throw new BarFunctionNoSupportException("No Support"); // not supported
		}
		
		/**
		 *	获取模版的内容
		 *
		 *	不支持，直接抛出异常
		 *
		 *	@param fileName 获取内容的模版文件名
		 *	@return 模版的内容
		 *	@throws BarFunctionNoSupportException 函数不支持异常
		 */
		public String getFormatFileContent(String fileName)throws BarFunctionNoSupportException {
			throw new BarFunctionNoSupportException("No Support"); // not supported
		}


		@Override
		public Set<String> getImageFileName() throws IOException, InterruptedException {
			int index = 0;
			// 获取文件名
			Set<String> images = new HashSet<String>();
			mConnect.write(new String("~!F\r\n"));   //查询文件命令
			StringBuffer sb = new StringBuffer();
			byte[] buff = new byte[1024];						// 接收数据的缓存
			byte[] endFlag = new byte[1];
			endFlag[0] = 0x1A;
			String readStr = new String(endFlag);
			// Reads until the 0x1A byte that ends the list, then splits the list on CR. ret is
			// used as a character count into the decoded buffer, which holds for single-byte text.
			// A line is kept if the extension appears after its first character. The match is
			// case-sensitive, so ".bmp" is not listed. Entries are added as they are, without
			// trim.
			int ret = mConnect.readDataToString(buff, readStr);	// 读取数据直到读到0x1A结束
			Thread.sleep(300);
			sb.append(new String(buff).substring(0, ret));
			String str = sb.toString();
			String[] temImages = str.split("\r");
			for(index = 0; index < temImages.length; index++){
				if(temImages[index].indexOf(".BMP") > 0){
					images.add(temImages[index]);
				}
				if(temImages[index].indexOf(".PCX") > 0){
					images.add(temImages[index]);
				}
				if(temImages[index].indexOf(".GRF") > 0){
					images.add(temImages[index]);
				}
				if(temImages[index].indexOf(".PNG") > 0){
					images.add(temImages[index]);
				}
			}
			return images;
		}

		@Override
		public Set<String> getFontFileName() throws IOException, InterruptedException {
			int index = 0;
			// 获取文件名
			Set<String> images = new HashSet<String>();
			mConnect.write(new String("~!F\r\n"));   //查询文件命令
			StringBuffer sb = new StringBuffer();
			byte[] buff = new byte[1024];						// 接收数据的缓存
			byte[] endFlag = new byte[1];
			endFlag[0] = 0x1A;
			String readStr = new String(endFlag);
			// Same query and parse as getImageFileName, but entries are trimmed before they are
			// added.
			int ret = mConnect.readDataToString(buff, readStr);	// 读取数据直到读到0x1A结束
			Thread.sleep(300);
			sb.append(new String(buff).substring(0, ret));
			String str = sb.toString();
			String[] temImages = str.split("\r");
			for(index = 0; index < temImages.length; index++){
				if(temImages[index].indexOf(".TTF") > 0){
					images.add(temImages[index].trim());
				}
				if(temImages[index].indexOf(".TTE") > 0){
					images.add(temImages[index].trim());
				}
				if(temImages[index].indexOf(".FNT") > 0){
					images.add(temImages[index].trim());
				}
				if(temImages[index].indexOf(".OTF") > 0){
					images.add(temImages[index].trim());
				}
			}
			return images;
		}

		/**
		 *	获得内存映射表，以字典的方式返回
		 *
		 *	@return 内存映射表
		 *	@throws IOException 写数据异常
		 *	@throws InterruptedException 线程中断
		 */
		@Override
		public Map<String, Integer> getRemainingMemory() throws IOException, InterruptedException{
			// map
			Map<String, Integer> map = new HashMap<String, Integer>();
			mConnect.write(new String("~!A\r\n"));   //查询内存空间命令
			byte[] buffer = new byte[64];
			// A single read of up to 64 bytes. The reply is split on CR, and the last piece, the
			// tail after the final CR, is skipped. Every other piece is "name:value" with the
			// value in KB, so "F:512" maps F to 524288. Fewer than two pieces returns null. A
			// piece without ':' or with a non-numeric value throws.
			mConnect.read(buffer);
			String buffString = new String(buffer);
			String temp[] = buffString.split("\r");
			if(temp.length>=2){
				for(int i=0;i<temp.length-1;i++){
					String m[] = temp[i].split(":");
					String n = m[0];
					int t = new Integer(m[1]).intValue();
					t = 1024*t;        // KB转换为字节
					map.put(n,t);
				}
	    		return map;
			}else{
				return null;
			}
		}

		/**
		 *	获取打印机名称
		 *
		 *	@return 打印机名称
	 	 *	@throws InterruptedException 线程中断
		 *	@throws IOException 写数据异常
		 */
		public String getPrinterName() throws IOException, InterruptedException{
			mConnect.write(new String("~~WN00@ini,r,PrinterName~\r\n"));
			byte[] temp = new byte[64];
			String str = null;
			int ret = mConnect.readDataToString(temp, "\r\n"); // 读取数据直到遇到"\r\n"返回
			if (ret <= 0) {
				return null;
			}
			str = new String(temp);
			// Drops the CR LF the same way as getFirmwareVersion.
			String printername = str.substring(0, ret - 2);
			return printername;
		}

		/**
		 *	获取打印速度
		 *
		 *	@return 打印速度：单位 寸/秒
		 *	@throws IOException 写数据异常
		 * 	@throws InterruptedException 线程中断
		 */
		@Override
		public int getPrintSpeed() throws IOException, InterruptedException{
			int speed = getEEPValue(new String("~~WN00@eep,r,0f,0,15~"));		//获取打印速度mm/s
			// The stored speed is in mm/s and is rounded to inches per second: 152 gives 152 /
			// 25.4 + 0.5 = 6.48, which truncates to 6.
			speed = (int)((double)speed / 25.4 + 0.5);
			return speed;
		}

		/**
		 *	获取打印黑度
		 *
		 *	@return 打印黑度
		 *	@throws IOException 写数据异常
		 * 	@throws InterruptedException 线程中断
		 */
		@Override
		public int getPrintDensity() throws IOException, InterruptedException {
			int density = getEEPValue(new String("~~WN00@eep,r,12,0,7~"));		//获取打印黑度值
			return density;
		}

		/**
		 *	获取纸张模式
		 *
		 *	@return 纸张模式
		 *	@throws IOException 写数据异常
		 * 	@throws InterruptedException 线程中断
		 */
		@Override
		public PaperMode getPaperMode() throws IOException, InterruptedException{
			int mode = getEEPValue(new String("~~WN00@eep,r,1C,0,2~"));			//获取纸张类型
			// The stored number indexes PaperMode.values() directly, so a value past the last
			// constant throws ArrayIndexOutOfBoundsException.
			return PaperMode.values()[mode];
		}

		/**
		 *	获取分辨率
		 *
		 *	@return 打印分辨率
		 *	@throws IOException 写数据异常
		 * 	@throws InterruptedException 线程中断
		 */
		@Override
		public int getResolution() throws IOException, InterruptedException{
			int dpi = getEEPValue(new String("~~WN00@eep,r,18,0,7~"));			//获取打印头的点密度
			// The stored value is multiplied by 25.4 and truncated: 8 gives 203.2, returned as
			// 203, and 12 gives 304.
			dpi = (int)(dpi * 25.4f);
			return  dpi;
		}

		/**
		 *	获取感应器模式
		 *	@return 感应器模式
		 *	@throws IOException 写数据异常
		 * 	@throws InterruptedException 线程中断
		 */
		@Override
		public SensorMode getSensorMode() throws IOException, InterruptedException {
			int sensor = getEEPValue(new String("~~WN00@eep,r,2B,0,2~"));		//获取标签纸检测传感器类型
			// Zero selects the second SensorMode constant, and any other value the third.
			SensorMode sensorMode = 0 == sensor ? SensorMode.values()[1] : 
				SensorMode.values()[2];
			return  sensorMode;
		}

		/**
		 *	获取标签长度
		 *	@return 标签长度
		 * 	@throws InterruptedException 线程中断
		 *	@throws IOException 写数据异常
		 */
		@Override
		public int getLabellength() throws IOException, InterruptedException{
			int type = getEEPValue(new String("~~WN00@eep,r,1C,0,2~"));		//取介质类型
			// Media type 0 reads the length from one address, and any other type reads it from a
			// different one.
			int length = 0 == type ? getEEPValue(new String("~~WN00@eep,r,1E,0,15~")) 		//获取定长时的标签长度
					: getEEPValue(new String("~~WN00@eep,r,1B,0,15~"));  	//获取黑标和缝隙时的标签长度
			return length;
		}

		/**
		 *	打印机序列号查询
		 *	@return 序列号
		 *	@throws IOException 写数据异常
		 * 	@throws InterruptedException 线程中断
		 */
		@Override
		public String getSerialNumber() throws IOException, InterruptedException{
			mConnect.write(new String("~~WN00@ini,r,Serial0~"));
			byte[] temp = new byte[64];
			String str = null;
			int ret = mConnect.readDataToString(temp, "\r\n");
			if (ret <= 0) {
				return null;
			}
			str = new String(temp);
			// Drops the CR LF the same way as getFirmwareVersion.
			String serialnum = str.substring(0, ret - 2);
			return serialnum;
		}

		/**
		 *	获取SDK的版本号
		 *
		 *	@return SDK的版本号
		 */
		@Override
		public String getSDKVersion(){
			return new String("V1.0");
		};

		/**
		 *	查询撕纸偏移
		 *	@return 撕纸偏移
		 *	@throws IOException 写数据异常
		 * 	@throws InterruptedException 线程中断
		 */
		@Override
		public int getTearOffset() throws IOException, InterruptedException{
			int offset = getEEPValue(new String("~WN00@eep,r,01,0,7~"));
			// Bit 7 is the sign and bits 0–6 the magnitude; bits above 7 are dropped. 0x85 gives
			// -5 and 0x05 gives 5.
			if ((offset & 0x80) != 0){
				offset = offset & 0x7F;
				offset = -offset;
			}else
			{
				offset = offset & 0x7F;
				offset = +offset;
			}
			return offset;
		}

		/**
		 *	查询打印方式
		 *	@return 打印方式
		 *	@throws IOException 写数据异常
		 * 	@throws InterruptedException 线程中断
		 */
		@Override
		public PrintMode getPrintMode() throws IOException, InterruptedException{
			int index = getEEPValue(new String("~~WN00@eep,r,1C,4,7~"));
			// Same direct index into PrintMode.values(); an out-of-range value throws.
			return PrintMode.values()[index];
		}

		/**
		 *	查询打印模式
		 *	@return 打印模式
		 *	@throws IOException 写数据异常
		 * 	@throws InterruptedException 线程中断
		 */
		@Override
		public PrintMethod getPrintMethod() throws IOException, InterruptedException{
			int index = getEEPValue(new String("~~WN00@eep,r,0D,0,1~"));
			// Same direct index into PrintMethod.values(); an out-of-range value throws.
			return PrintMethod.values()[index];
		}

		/**
		 *	查询打印纵向偏移
		 *
		 *	@return 纵向偏移，最高位为符号位
		 *	@throws IOException 写数据异常
		 * 	@throws InterruptedException 线程中断
		 */
		@Override
		public int getPrintVerticalOffset() throws IOException, InterruptedException{
			// Same sign rule as getTearOffset: 0x8A gives -10.
			int offset = getEEPValue(new String("~~WN00@eep,r,01,8,15~"));
			if ((offset & 0x80) != 0){
				offset = offset & 0x7F;
				offset = -offset;
			}else {
				offset = offset & 0x7F;
				offset = +offset;
			}
			return offset;
		}

		@Override
		public int getprintHorizontalOffset() throws IOException, InterruptedException {
			int offset = getEEPValue(new String("~~WN00@eep,r,0C,0,15~"));
			// The 16-bit value is read as two's complement and then negated. 0xFFFB is -5 and
			// returns 5, and 0x000A returns -10.
			offset = (short)offset;
			offset = -offset;
			return offset;
		}
		@Override
		public PrinterDirection getPrintDirection() throws IOException, InterruptedException {
			int index = getEEPValue(new String("~~WN00@eep,r,48,0,1~"));
			// Same direct index into PrinterDirection.values(); an out-of-range value throws.
			return PrinterDirection.values()[index];
		}

	}
}
