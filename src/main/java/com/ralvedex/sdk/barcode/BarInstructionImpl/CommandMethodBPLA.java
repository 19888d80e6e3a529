/*
 * Builds the command streams for a label printer and writes them through one DeviceConnect, split
 * into six inner classes for settings, job control, drawing, stored formats, image and font
 * download, and status queries. The inner classes are non-static, so they are made from an
 * instance returned by builder and share its connection and fields. setColumn and setLabelSize
 * fill mColumn, mGap and mLabelWidth, which each record-writing drawing method reads to repeat its
 * record once per column. That means setColumn comes before setLabelSize, setLabelSize before any
 * drawing, and print writes the quantity last. getPrinterStatus refreshes pHSPara, which each
 * is-query reads right after calling it, and several interface methods only throw
 * BarFunctionNoSupportException.
 */
package com.ralvedex.sdk.barcode.BarInstructionImpl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ralvedex.sdk.barcode.IBarInstruction.ILabelConfig;
import com.ralvedex.sdk.barcode.IBarInstruction.ILabelControl;
import com.ralvedex.sdk.barcode.IBarInstruction.ILabelEdit;
import com.ralvedex.sdk.barcode.IBarInstruction.ILabelFormat;
import com.ralvedex.sdk.barcode.IBarInstruction.ILabelImageAndFont;
import com.ralvedex.sdk.barcode.IBarInstruction.ILabelQuery;
import com.ralvedex.sdk.barcode.enumeration.BarCodeType;
import com.ralvedex.sdk.barcode.enumeration.CommandErrorCode;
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

public class CommandMethodBPLA {
	/**
	 * In this class only FileCmdExplain reads this, dividing it by 18, so its reply window is
	 * 90000 / 18 = 5000 ms.
	 */
	public static final int READTIMEOUT = 90 * 1000;

	/**
	 * ASCII control codes used to frame commands. STX (2) starts commands such as KrEEP, N, L and
	 * F. SOH (1) starts the status query H, the second reboot step # and the D that opens an image
	 * download. CR LF ends each record.
	 */
	private static char STX = 2; // 开始符
	private static char CR = 13; // 回车符
	private static char LF = 10; // 换行符
	private static char SOH = 1; // 单字节标志

	/**
	 * Single-bit masks that getPrinterStatus tests against the first two characters of the status
	 * reply.
	 */
	private static byte BIT0 = 0x01;
	private static byte BIT1 = 0x02;
	private static byte BIT2 = 0x04;
	private static byte BIT3 = 0x08;
	private static byte BIT4 = 0x10;
	private static byte BIT5 = 0x20;
	private static byte BIT6 = (byte) 0x40;
	private static byte BIT7 = (byte) 0x80;
	
	/**
	 * The one connection through which every inner class writes commands and reads replies.
	 */
	private DeviceConnect mConnect = null;
	private int mDPI = 203;
	private PrnUnit mUnit = PrnUnit.Dot;
	/**
	 * setColumn and setLabelSize set these three fields. Every record-writing drawing method
	 * repeats its record mColumn times, moving x by mGap + mLabelWidth for each column after the
	 * first.
	 */
	private int mColumn = 1;
	private int mGap = 0;
	private int mLabelWidth = 0;
	/**
	 * getPrinterStatus replaces this only when a read returns data. When the read yields nothing
	 * the old object stays, so the is-queries then report the last status that was read.
	 */
	private BarPrintQuery pHSPara =new BarPrintQuery();//保存ILabelQueryBPLA中查询到的打印机状态 以在其他接口方法中调用
	int gOutPaperPos;
	/**
	 * Set by the three-argument setPrintMode before its command is written; it starts as TearOff.
	 */
	PrintMode gPrintMode = PrintMode.TearOff;
	/**
	 * 构造CommandMethodBPLA实例
	 *
	 * @param connect 设备连接实例
	 */
	private CommandMethodBPLA(DeviceConnect connect) {
		// Stored as given; the inner classes have no connection of their own and all use this one.
		mConnect = connect;
	}

	// 类返回值
	@Override
	public String toString() {
		// Matches the InstructionType.BPLA that getPrinterLanguage reports.
		return new String("BPLA");
	}

	// 创建类
	public static CommandMethodBPLA builder(DeviceConnect connect) {
		// The constructor is private, so this is the only way to create an instance from outside.
		// Inner-class objects are then made as instance.new LabelEditBPLA() and share that
		// instance's connection and layout fields.
		return new CommandMethodBPLA(connect);
	}

	/**
	 * Sends cmd with CR LF, reads a reply up to CR LF, and parses four of its characters as
	 * hexadecimal. A non-positive read throws IllegalArgumentException, and non-hex characters
	 * make Integer.valueOf throw NumberFormatException.
	 */
	protected int getEEPValue(String cmd) throws IOException, InterruptedException {
		mConnect.write(cmd);
		mConnect.write("\r\n");
		byte[] buffer = new byte[1024];
		int ret = mConnect.readDataToString(buffer, "\r\n");
		if (ret <= 0)
			throw new IllegalArgumentException();
		// 取回复中的4位十六进制值
		byte[] value = new byte[4];
		// For replies longer than six bytes, the four characters start six before the returned
		// count: ret 10 copies bytes 4 to 7, so the last two counted bytes are skipped. Shorter
		// replies use bytes 0 to 3; for example "00FF" parses to 255.
		if (ret > 6) {
			ret -= 6;
			System.arraycopy(buffer, ret, value, 0, 4);
		} else {
			System.arraycopy(buffer, 0, value, 0, 4);
		}
		return Integer.valueOf(new String(value), 16);
	}

	/**
	 * Writes printer settings, each as soon as it is called. setClock, setLabelOffset and the
	 * two-argument setPrintMode only throw BarFunctionNoSupportException.
	 */
	public class LabelConfigBPLA implements ILabelConfig {
		@Override
		public void restoreDefaults() throws IOException {
			mConnect.write(String.format(STX + "KrEEP\r\n"));
		}

		@Override
		public void deleteFile(String fileName) throws IOException {
			if (fileName == null)// 文件名为null
				throw new IllegalArgumentException();
			// Each kind is deleted under both the A and B letters. These are the letters
			// downloadBMP and downloadPCX pick from the first character of the save name ('R'
			// gives A), so the name is removed whichever one it was stored under.
			mConnect.write(String.format(STX + "xAG%s\r\n" + STX + "xBG%s\r\n", fileName, fileName)); // 删除图片
			mConnect.write(String.format(STX + "xAL%s\r\n" + STX + "xBL%s\r\n", fileName, fileName)); // 删除标签
			mConnect.write(String.format(STX + "xAF%s\r\n" + STX + "xBF%s\r\n", fileName, fileName)); // 删除字体
		}

		@Override
		public void formatFlash() throws IOException {
			mConnect.write(String.format(STX + "qB\r\n"));
		}

		@Override
		public void setClock(Calendar calendar) throws BarFunctionNoSupportException {// BPLA中无
			throw new BarFunctionNoSupportException("Not Supported");
		}

		@Override
		public void setPrintSpeed(int speed) throws IOException {
			// Speeds below 1 become 1. The speed then maps to every second letter from B: 1 gives
			// 0x42 'B', 2 gives 'D', 3 gives 'F', written as P followed by that letter.
			if (speed < 1)
				speed = 1;
			int iSpeed = 0x41 + (speed * 2) - 1;
			mConnect.write(String.format("P%c\r\n", (char) iSpeed));
		}

		@Override
		public void setPrintDensity(int density) throws IOException {
			// Values above 30 are capped at 30 and sent as two digits, so 8 is written as H08.
			if (density > 30)
				density = 30;
			mConnect.write(String.format("H%02d\r\n", density));
		}

		@Override
		public void setPaperMode(PaperMode pageType) throws IOException {
			// Only Continue changes the value byte: it sends 0x40 and any other mode sends 0x00.
			// Both are written in lowercase hex after j2 and the 40 field, so Continue writes STX
			// j24040.
			int iMode = 0x00;
			if (pageType == PaperMode.Continue) {
				iMode = 0x40;
			}
			mConnect.write(String.format("%cj2%02x%02x%c%c", STX, 0x40, iMode, CR, LF));
		}

		@Override
		public void setLabelOffset(int horizontalOffset, int verticalOffset) throws BarFunctionNoSupportException {
			throw new BarFunctionNoSupportException("Not Supported");
		}

		@Override
		public void setPrintMode(PrintMode mode, PrintMethod method) throws BarFunctionNoSupportException {
			throw new BarFunctionNoSupportException("Not Supported");
		}

		@Override
		public void setPrintDirection(PrinterDirection direction) throws IOException {
			// Only Normal (u0) and Rotation180 (u1) are accepted; any other value, null included,
			// throws IllegalArgumentException before anything is written.
			if (direction == PrinterDirection.Normal) {
				mConnect.write(String.format(STX + "u0\r\n"));
			} else if (direction == PrinterDirection.Rotation180) {
				mConnect.write(String.format(STX + "u1\r\n"));
			} else {
				throw new IllegalArgumentException();// 所设参数错误
			}
		}

		@Override
		public void setReference(int x, int y) throws IOException {
			// Column and row offsets are four-digit fields on separate lines, so x 12 and y 5 send
			// C0012 and R0005.
			mConnect.write(String.format("C%04d\r\nR%04d\r\n", x, y));
		}

		@Override
		public void setPrintMode(PrintMode mode, PrintMethod method, int distance_mm) throws IOException {
			// PeelOff gives 0x10, TearOff and Rewind give 0x30, and Cutter or any other mode gives
			// 0. ThermalTransfer then sets bit 0x80. TearOff with ThermalTransfer gives 0xB0,
			// written in lowercase hex after the b0 field as STX j2b0b0.
			int pAttribute = 0x30;// 模式
			if (mode == PrintMode.PeelOff) {// 剥离模式
				pAttribute = 0x10;
			} else if (mode == PrintMode.TearOff) {// 撕纸模式
				pAttribute = 0x30;
			}else if (mode == PrintMode.Rewind) {// 倒带模式
				pAttribute = 0x30;
			}else if (mode == PrintMode.Cutter) {// 切刀模式
				pAttribute = 0;
			} else {
				pAttribute = 0;
			}
			// Recorded before the write, so gPrintMode changes even if writing the command fails.
			gPrintMode = mode;
			if (method == PrintMethod.ThermalTransfer)// 控温热转印
				pAttribute = pAttribute | 0x80;
			mConnect.write(String.format("%cj2%02x%02x%c%c", STX, 0xB0, pAttribute, CR, LF));
		}
	}

	/**
	 * Job-level commands that each write one fixed command, except print, which also carries the
	 * quantity.
	 */
	public class LabelControlBPLA implements ILabelControl {
		@Override
		public void print(int total, int copies) throws IOException {
			String temp;
			if (total < 0)// 标签数量错误
				throw new IllegalArgumentException();
			// The label count, total times copies, is sent as at least four digits; 0 is accepted.
			// A copies count below 2 prints each label once.
			temp = String.format("Q%04d\r\nE\r\n", copies > 1 ? total * copies : total);
			// Example: total 3 with copies 2 writes Q0006 and then E, while total 3 with copies 1
			// writes Q0003. Counts above 9999 are written with more than four digits.
			mConnect.write(temp);
		}

		@Override
		public void feedLabel() throws IOException {
			char[] feedLabel = { STX, 'F' };
			mConnect.write(new String(feedLabel) + (char) CR + (char) LF);
		}

		@Override
		public void cut() throws IOException {
			mConnect.write(new String(STX + "o" + CR + LF));
		}

		@Override
		public void calibrate() throws IOException {
			mConnect.write(new String(STX + "JC" + CR + LF));
		}

		@Override
		public void reboot() throws IOException, InterruptedException {
			// If the 20 ms sleep is interrupted, InterruptedException propagates and the second
			// command, SOH #, is not sent.
			mConnect.write(new String(STX + "H" + CR + LF));
			Thread.sleep(20);
			mConnect.write(new String(SOH + "#" + CR + LF));
		}

		@Override
		public void printSelfCheckingPaper() throws IOException {
			// printSelfCheckingPaper and PrintConfiguration send the same STX Z command.
			mConnect.write(new String(STX + "Z" + CR + LF));
		}

		@Override
		public void PrintConfiguration() throws IOException {
			mConnect.write(new String(STX + "Z" + CR + LF));
		}

		@Override
		public void selfCheck() throws BarFunctionNoSupportException {
			throw new BarFunctionNoSupportException("Not Supported");
		}
	}

	/**
	 * Drawing commands. Each one checks its arguments, builds one record string with y before x in
	 * four-digit fields, and writes that record once per column.
	 */
	public class LabelEditBPLA implements ILabelEdit {
		/**
		 * Maps Rotation0, 90, 180 and 270 to the digits 1 to 4; null or any other value falls back
		 * to 1, the same as Rotation0.
		 */
		private int changneToBplaRotate(Rotation rotation) {
			int iRotate = 1;
			if (rotation == Rotation.Rotation0)
				iRotate = 1;
			else if (rotation == Rotation.Rotation90)
				iRotate = 2;
			else if (rotation == Rotation.Rotation180)
				iRotate = 3;
			else if (rotation == Rotation.Rotation270)
				iRotate = 4;
			return iRotate;
		}

		@Override
		public void setLabelSize(int width, int height) throws IOException {
			String temp;
			// Sends STX N, then the total width after Kw, the height after c, STX L and A2, all in
			// a second write.
			mConnect.write(new String(STX + "N" + CR + LF));
			int aWidth = width;
			// Example: 2 columns of width 400 with a 16-dot gap give (2 - 1) * 16 + 2 * 400 = 816.
			// The single width goes into mLabelWidth for the per-column x shift, so setColumn must
			// be called before this, and this before drawing.
			width = (mColumn - 1) * mGap + (mColumn * width);// 计算多列标签总宽度
			temp = String.format(STX + "Kw%04d\r\n" + STX + "c" + "%04d\r\n" + STX + "L\r\nA2\r\n", width, height - 0);
			mConnect.write(temp);
			mLabelWidth = aWidth;
		}

		@Override
		public void printText(int x, int y, String fontCode, String content, Rotation rotation, int multWidth, int multHeight,
				int density) throws IOException {
			// Font codes are one character, sent as a font digit, or three characters, sent after
			// the font digit 9. Coordinates must be 0 to 9999 and each magnification 1 to 8.
			if (fontCode == null || (fontCode.length() != 1 && fontCode.length() != 3)) // 字体代码错误
				throw new IllegalArgumentException();
			if (content == null) // 内容为NULL
				throw new IllegalArgumentException();
			if ((x < 0) || (x > 9999)) // 超出坐标范围
				throw new IllegalArgumentException();
			if ((y < 0) || (y > 9999)) // 超出坐标范围
				throw new IllegalArgumentException();
			if ((multWidth < 1)||(multWidth > 8)) // 横向放大范围（1~8）
				throw new IllegalArgumentException();
			if ((multHeight < 1)||(multHeight > 8)) // 纵向放大范围（1~8）
				throw new IllegalArgumentException();

			int iRotate = changneToBplaRotate(rotation);
			// x grows in place, so column i starts at x + i * (mGap + mLabelWidth): with x 10, gap
			// 16 and width 400, three columns print at 10, 426 and 842. Only the starting x is
			// range-checked.
			for (int i = 0; i < mColumn; i++) {
				// 实现多列
				if (i > 0)
					x += (mGap + mLabelWidth);
				StringBuffer bf=new StringBuffer();
				if (fontCode.length() == 1) {
					// The character minus '0' gives the font number. Example: rotation 0, font
					// "2", 1 by 1, x 10, y 20 and content AB produce 121100000200010AB followed by
					// CR LF.
					int iType = (int) (fontCode.charAt(0) -'0');
					bf.append(String.format("%d%d%d%d000%04d%04d%s%c%c",iRotate,iType,multWidth,
							multHeight, y, x, content, CR, LF));
					mConnect.write(bf.toString());
				} else {// 字体名称为三位
					// The three-character code takes the place of the 000 field used by
					// one-character fonts, with 9 as the font digit.
					bf.append(String.format("%d9%d%d%s%04d%04d%s%c%c",iRotate,multWidth,
							multHeight, fontCode, y, x, content, CR, LF));
					mConnect.write(bf.toString());
				}
			}
		}

		@Override
		public void printBarcode1D(int x, int y, BarCodeType barcodeType, Rotation rotation, byte[] data, int height,
				HRIPosition hriPos, int wideNarrowRatio, int barcodeWidth) throws IOException {
			// data must be non-empty, coordinates 0 to 9999, height 0 to 999, and both the
			// narrow-bar width and the wide-to-narrow ratio 1 to 22.
			if (data == null || data.length == 0) // 内容为null
				throw new IllegalArgumentException();
			if ((x < 0) || (x > 9999)) // 超出坐标范围
				throw new IllegalArgumentException();
			if ((y < 0) || (y > 9999)) // 超出坐标范围
				throw new IllegalArgumentException();
			if ((height < 0) || (height > 999)) // 条码高度
				throw new IllegalArgumentException();
			if ((barcodeWidth < 1) || (barcodeWidth > 22)) // 窄条宽度
				throw new IllegalArgumentException();
			if ((wideNarrowRatio < 1) || (wideNarrowRatio > 22)) // 宽窄比例
				throw new IllegalArgumentException();

			String temp = null;
			int iCodeType = 'C';
			char cBarWidth;
			char cWideNarrowRatio;
			int iRotate = changneToBplaRotate(rotation);
			// Types without a case keep the default 'C', the same letter as UPCE. A null
			// barcodeType makes the enum switch throw NullPointerException.
			switch (barcodeType) {
			case UPCA:
				iCodeType = 'B';
				break;
			case UPCE:
				iCodeType = 'C';
				break;
			case CodeEAN13:
				iCodeType = 'F';
				break;
			case CodeEAN8:
				iCodeType = 'G';
				break;
			case Code39:
				iCodeType = 'A';
				break;
			case ITF25:
				iCodeType = 'D';
				break;
			case CODABAR:
				iCodeType = 'I';
				break;
			case Code93:
				iCodeType = 'O';
				break;
			case Code128:
				iCodeType = 'E';
				break;
			}
			// Values 1 to 9 become the digits '1' to '9'. Larger values become 'A' + value - 9, so
			// 10 gives 'B' and 22 gives 'N'. The ratio uses the same mapping.
			if (barcodeWidth > 9) // 窄条宽度转为字符
				cBarWidth = (char) ('A' + barcodeWidth - 9);
			else
				cBarWidth = (char) ('1' + barcodeWidth - 1);

			if (wideNarrowRatio > 9)// 宽窄比例转为字符
				cWideNarrowRatio = (char) ('A' + wideNarrowRatio - 9);
			else
				cWideNarrowRatio = (char) ('1' + wideNarrowRatio - 1);

			for (int i = 0; i < mColumn; i++) {
				// 实现多列
				if (i > 0)
					x += (mGap + mLabelWidth);

				// Example: Code128, rotation 0, width 2, ratio 3, height 100, x 50 and y 30 give
				// 1E2310000300050, then the data bytes decoded with the platform default charset,
				// then CR LF.
				temp = String.format("%d%c%c%c%03d%04d%04d%s%s%s", iRotate, iCodeType, cBarWidth, cWideNarrowRatio, height, y, x,
						new String(data), new String(new char[] { CR }), new String(new char[] { LF }));
				mConnect.write(temp);
			}
		}

		@Override
		public void printBarcodeQR(int x, int y, Rotation rotation, String align, String data, int version, int errorCorrection)
				throws IOException {
			if (align == null || align.length() < 1) // QR码对齐方式
				throw new IllegalArgumentException();
			if ((x < 0) || (x > 9999)) // 超出坐标范围
				throw new IllegalArgumentException();
			if ((y < 0) || (y > 9999)) // 超出坐标范围
				throw new IllegalArgumentException();
			if ((version < 1) || (version > 10)) // 版本（1~10）
				throw new IllegalArgumentException();

			String temp = null;
			for (int i = 0; i < mColumn; i++) {
				// 实现多列
				if (i > 0)
					x += (mGap + mLabelWidth);
				// Fields in order: 1v00000, y, x, the two-digit version, the fixed digits 2 and 0,
				// a four-digit count equal to align's length plus 3, data, the characters A and
				// comma, then align. With y 20, x 10, version 3, align M and data X this gives
				// 1v000000020001003200004XA,M.
				temp = String.format("1v00000%04d%04d%02d%d%d%04d%sA,%s%s%s", y, x, version, 2, 0, (align.length() + 3), data, align, new String(new char[] { CR }), new String(new char[] { LF }));
				mConnect.write(temp);
			}
		}

		@Override
		public void printBarcodePDF417(int x, int y, Rotation rotation, String data, int columns, int moduleWidth, int rowHeight,
				int errorCorrection, int rows) throws IOException {
			// errorCorrection must be 0 or 3 to 90, rows 0 to 30 and columns 1 to 8. Module width
			// and row height must be 1 to 22 and become characters the same way as in
			// printBarcode1D.
			if (data == null || data.length() <= 0) // PDF417内容为空
				throw new IllegalArgumentException();
			if ((x < 0) || (x > 9999)) // 超出坐标范围
				throw new IllegalArgumentException();
			if ((y < 0) || (y > 9999)) // 超出坐标范围
				throw new IllegalArgumentException();
			if ((moduleWidth < 1) || (moduleWidth > 22)) // 模块宽度
				throw new IllegalArgumentException();
			if ((rowHeight < 1) || (rowHeight > 22)) // 行高
				throw new IllegalArgumentException();
			if ((rows < 0) || (rows > 30)) // 行数
				throw new IllegalArgumentException();
			if ((columns < 1) || (columns > 8)) // 列数
				throw new IllegalArgumentException();
			if (((errorCorrection < 3)||(errorCorrection > 90))&&(errorCorrection != 0))// 容差级别
				throw new IllegalArgumentException();

			String temp = null;
			int iRotate = changneToBplaRotate(rotation);
			char cModuleWidth;
			char cRowHeight;
			if (moduleWidth > 9) // 模块宽度转为字符
				cModuleWidth = (char) ('A' + moduleWidth - 9);
			else
				cModuleWidth = (char) ('1' + moduleWidth - 1);
			if (rowHeight > 9)// 行高转为字符
				cRowHeight = (char) ('A' + rowHeight - 9);
			else
				cRowHeight = (char) ('1' + rowHeight - 1);

			for (int i = 0; i < mColumn; i++) {
				// 实现多列
				if (i > 0)
					x += (mGap + mLabelWidth);
				// Columns are sent as the single digit columns - 1 (1 gives 0, 8 gives 7), then
				// the fixed 0 and 0, then two-digit errorCorrection and rows. For example, 3
				// columns, correction 5 and 10 rows give F2000510.
				temp = String.format("%dz%c%c000%04d%04dF%d%d%d%02d%02d%s\r\n",iRotate,cModuleWidth,cRowHeight,y,x,(columns - 1),0,0,errorCorrection,rows,data);
				mConnect.write(temp);
			}
		}

		@Override
		public void printBarcodeMaxiCode(int x, int y, String data, int code) throws IOException {
			// A null data throws NullPointerException at length(); otherwise the data must be 1 to
			// 84 characters long.
			if (data.length() <= 0 || data.length() > 84)// 内容长度错误
				throw new IllegalArgumentException();
			if ((x < 0) || (x > 9999)) // 超出坐标范围
				throw new IllegalArgumentException();
			if ((y < 0) || (y > 9999)) // 超出坐标范围
				throw new IllegalArgumentException();

			String temp = null;
			for (int i = 0; i < mColumn; i++) {
				// 实现多列
				if (i > 0)
					x += (mGap + mLabelWidth);
				// The record is 1u00000, y, x and then the data, with no length field.
				temp = String.format("1u00000%04d%04d%s%c%c", y, x, data, CR,LF);
				mConnect.write(temp);
			}
		}

		@Override
		public void printBarcodeDataMatrix(int x, int y, Rotation rotation, String data, int lightDarkRatio, int point, int dxDy)
				throws IOException {
			// A null data throws NullPointerException. dxDy must be 1 to 10 and is sent as two
			// digits, followed by the fixed 1 and 0 and the four-digit data.length(), counted in
			// Java chars.
			if (data.length() < 1) // 内容为空
				throw new IllegalArgumentException();
			if ((x < 0) || (x > 9999)) // 超出坐标范围
				throw new IllegalArgumentException();
			if ((y < 0) || (y > 9999)) // 超出坐标范围
				throw new IllegalArgumentException();
			if ((dxDy < 1) || (dxDy > 10)) // 模块尺寸（1~10）
				throw new IllegalArgumentException();

			String temp = null;
			for (int i = 0; i < mColumn; i++) {
				// 实现多列
				if (i > 0)
					x += (mGap + mLabelWidth);
				temp = String.format("1w00000%04d%04d%02d%d%d%04d%s%c%c", y, x, dxDy, 1, 0, data.length(),data, CR,LF);
				mConnect.write(temp);
			}
		}

		@Override
		public void printStoredImage(int x, int y, String filePath) throws IOException {
			// Draws an image already stored on the printer. The name is sent as given, while
			// downloadBMP and downloadPCX store only the part after the last backslash, so this
			// needs that stored name.
			if (filePath == null || filePath.length() == 0) // 图片文件名称长度为0
				throw new IllegalArgumentException();
			if ((x < 0) || (x > 9999)) // 超出坐标范围
				throw new IllegalArgumentException();
			if ((y < 0) || (y > 9999)) // 超出坐标范围
				throw new IllegalArgumentException();

			String temp = null;
			for (int i = 0; i < mColumn; i++) {
				// 实现多列
				if (i > 0)
					x += (mGap + mLabelWidth);
				temp = String.format("1Y%d%d000%04d%04d%s%c%c", 1, 1, y, x, filePath, CR, LF);
				mConnect.write(temp);
			}
		}

		@Override
		public void printImage(int x, int y, String filePath) throws IOException, InterruptedException {
			// A missing file makes the FileInputStream constructor throw FileNotFoundException. A
			// file that cannot be decoded gives a null Bitmap and IllegalArgumentException. The
			// stream is closed before the Bitmap is sent.
			FileInputStream fisImage = new FileInputStream(filePath);
			if (fisImage == null)
				throw new IllegalArgumentException();

			Bitmap bmpImage = BitmapFactory.decodeStream(fisImage);
			fisImage.close();
			if (bmpImage == null)
				throw new IllegalArgumentException();

			printImage(x, y, bmpImage);
		}

		/**
		 * Converts the bitmap into a one-bit buffer with rows padded to 32 pixels, inverts it,
		 * clears the padding bits and reverses the row order. It then writes the buffer between
		 * SOH D and STX H as one 1Y record per column.
		 */
		@Override
		public void printImage(int x, int y, Bitmap bitmap) throws IOException, InterruptedException {
			if (bitmap == null)
				throw new IllegalArgumentException();

			byte pixColor;
			byte pixByte;
			GRFCompress grfCompress;

			int pixisX;
			int pixisY;

			pixisX = bitmap.getWidth();
			pixisY = bitmap.getHeight();

			// Row length in bytes, rounded up to a multiple of 32 pixels: a width of 100 gives
			// (100 + 31) / 32 = 4, times 32 is 128 pixels, or 16 bytes per row.
			int pixisTC = (pixisX + 31) / 32 * 32 / 8;
			byte[] bmpData = new byte[pixisY * pixisTC];
			Arrays.fill(bmpData, (byte) 0x00);
			grfCompress = new GRFCompress();
			// GRFCompress fills bmpData from the bitmap; a negative result throws
			// IllegalArgumentException before anything is written.
			int ret = grfCompress.ImageFormatConvert(bitmap, bmpData);

			if (ret < 0) {
				throw new IllegalArgumentException();
			}

			// 数据取反
			for (int lopWh = 0; lopWh < (bmpData.length); lopWh++) {
				pixByte = bmpData[lopWh];
				pixColor = (byte) (pixByte & 0xFF);
				pixColor = (byte) (~pixColor);
				bmpData[lopWh] = pixColor;
			}

			byte[] pHLmask = { (byte) 0x80, (byte) 0x40, (byte) 0x20, (byte) 0x10, (byte) 0x08, (byte) 0x04, (byte) 0x02, (byte) 0x01 };
			byte[] pHmask = { (byte) 0x7F, (byte) 0xBF, (byte) 0xDF, (byte) 0xEF, (byte) 0xF7, (byte) 0xFB, (byte) 0xFD, (byte) 0xFE };

			// 处理每行超出图片宽度的补齐位
			for (int Wh = 0; Wh < pixisY; Wh++) {
				for (int pixWh = pixisX; pixWh < (pixisTC * 8); pixWh++) {
					// pHmask clears one bit, counted from the most significant. For width 100 in a
					// 16-byte row, bits 100 to 103 clear the low four bits of byte 12 (masks 0xF7,
					// 0xFB, 0xFD, 0xFE), and bits 104 to 127 zero bytes 13 to 15. Running after
					// the inversion makes the padding end as 0 bits.
					pixByte = bmpData[Wh * pixisTC + (pixWh / 8)];
					pixByte &= pHmask[((pixWh) & 0x07)];
					bmpData[Wh * pixisTC + (pixWh / 8)] = pixByte;
				}
			}

			// 将各行数据上下倒置
			int tempLen = pixisTC;
			byte[] temp = new byte[tempLen];
			// Row i is swapped with row height - 1 - i through temp. Height 5 swaps 0 with 4 and 1
			// with 3, and the middle row stays in place.
			for (int i = 0; i < pixisY / 2; i++) {

				System.arraycopy(bmpData, (pixisY - i - 1) * tempLen, temp, 0, tempLen);
				System.arraycopy(bmpData, (i) * tempLen, bmpData, (pixisY - i - 1) * tempLen, tempLen);
				System.arraycopy(temp, 0, bmpData, (i) * tempLen, tempLen);
			}

			Thread.sleep(50);

			// %c of 0x44 writes D, giving the same SOH D opening that downloadBMP writes before
			// its data; 0x48 at the end likewise gives the closing STX H.
			mConnect.write(String.format("%s%c\r\n", SOH, 0x44));
			for (int i = 0; i < mColumn; i++) {
				// 实现多列
				if (i > 0)
					x += (mGap + mLabelWidth);
				// Each column writes 1Y11001, y, x and a CR, then width and height as
				// little-endian 16-bit values: padded width 128 and height 300 give the bytes 128,
				// 0, 44, 1. The width sent is pixisTC * 8, so it includes the padding.
				mConnect.write(String.format("1Y11001%04d%04d%s", y, x, CR));
				mConnect.write(new byte[] { (byte) ((pixisTC * 8) % 256), (byte) ((pixisTC * 8) / 256), (byte) (pixisY % 256),
						(byte) (pixisY / 256) });
				mConnect.write(bmpData);
				mConnect.write("\r\n");
			}

			mConnect.write(String.format("%s%c\r\n", STX, 0x48));
		}

		@Override
		public void printRectangle(int x, int y, int width, int height, int lineWidth) throws IOException {
			// Every value must be 0 to 9999; lineWidth is written twice, after width and height.
			if ((x < 0) || (x > 9999)) // 超出坐标范围
				throw new IllegalArgumentException();
			if ((y < 0) || (y > 9999)) // 超出坐标范围
				throw new IllegalArgumentException();
			if ((width < 0) || (width > 9999)) // 超出坐标范围
				throw new IllegalArgumentException();
			if ((height < 0) || (height > 9999)) // 超出坐标范围
				throw new IllegalArgumentException();
			if ((lineWidth < 0) || (lineWidth > 9999)) // 超出坐标范围
				throw new IllegalArgumentException();

			String temp = null;
			for (int i = 0; i < mColumn; i++) {
				// 实现多列
				if (i > 0)
					x += (mGap + mLabelWidth);
				temp = String.format("1X11000%04d%04db%04d%04d%04d%04d%c%c", y, x, width, height, lineWidth, lineWidth, CR, LF);
				mConnect.write(temp);
			}
		}

		@Override
		public void printEllipse(int x, int y, int radiusX, int radiusY, int width) throws BarFunctionNoSupportException {
			throw new BarFunctionNoSupportException("Not Supported");
		}

		@Override
		public void printLine(int x1, int y1, int x2, int y2, int width) throws IOException {
			// The XOR steps swap the two endpoints whenever x1 <= x2, equal x included, so
			// afterwards x1 is never smaller than x2. Example: (10,20)-(50,60) with width 2
			// becomes x1 50, y1 60, x2 10, y2 20, and writes 1X11002, 0020, 0010, P0010001, 0060,
			// 0050, 0020, 0010 joined together.
			if (x1 <= x2) {
				y1 ^= y2;
				y2 ^= y1;
				y1 ^= y2;
				x1 ^= x2;
				x2 ^= x1;
				x1 ^= x2;
			}
			for (int i = 0; i < mColumn; i++) {
				// 实现多列
				if (i > 0) {
					// Both endpoints move by mGap + mLabelWidth per column, so the line keeps its
					// length and slope.
					x1 += (mGap + mLabelWidth);
					x2 += (mGap + mLabelWidth);
				}
				String temp = String.format("1X11%03d%04d%04dP0010001%04d%04d%04d%04d%c%c", width, y2, x2, y1, x1, y2, x2, CR, LF);
				mConnect.write(temp);
			}
		}

		@Override
		public void printTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int width) throws IOException {
			// Three printLine calls, each already repeated across all columns, so the triangle
			// appears in every column.
			printLine(x1, y1, x2, y2, width);
			printLine(x1, y1, x3, y3, width);
			printLine(x2, y2, x3, y3, width);
		}

		@Override
		public void setColumn(int column, int columnSpacing) {
			// Stored without checks. setLabelSize reads both values, and a column count of 0 or
			// less makes every per-column loop run zero times, so drawing methods then write
			// nothing.
			mColumn = column;
			mGap = columnSpacing;
		}

		@Override
		public void setMeasuringUnit(PrnUnit unit) {
			mUnit = unit;
		}

		@Override
		public void clearPrintBuffer() throws BarFunctionNoSupportException {
			throw new BarFunctionNoSupportException("Not Supported");
		}

		@Override
		public int getColumn() {
			return mColumn;
		}

		@Override
		public int getGap() {
			return mGap;
		}

		@Override
		public int getLabelWidth() {
			return mLabelWidth;
		}

		@Override
		public void selectPrinterCodepage(int codepage) throws BarFunctionNoSupportException {
			throw new BarFunctionNoSupportException("Not Supported");
		}

		/**
		 * Reports errors as a CommandErrorCode value instead of throwing. A null or empty
		 * fontCode, an offset outside -999 to 999, or a length other than 1 or 3 returns
		 * CEC_INVALID_PARAMETER without writing. A valid call writes the font line #A, then the
		 * offset line #B, and returns CEC_SUCCESS.
		 */
		@Override
		public int setEnglishFont(String fontCode, int verticalOffset) throws IOException {
			CommandErrorCode cec = CommandErrorCode.CEC_SUCCESS;
			String temp = null;
			int ret = 0;
			int iType = 0;
			int fLen = fontCode == null ? 0 : fontCode.length();

			if (TextUtils.isEmpty(fontCode) || (verticalOffset < -999 || verticalOffset > 999)) {
				cec = CommandErrorCode.CEC_INVALID_PARAMETER;
				ret = cec.getCommandErrorCode();
			} else if (fLen == 1 || fLen == 3) {
				// 设置字体
				if (fLen == 1) {
					// Example: font "3" with offset -12 writes #A0003 and #B-012; a
					// three-character code F01 with offset 5 writes #A9F01 and #B+005.
					iType = (int) (fontCode.charAt(0) -'0');
					temp = String.format("#A000%01d%c%c", iType, CR, LF);
				} else {
					temp = String.format("#A9%s%c%c", fontCode, CR, LF);
				}
				mConnect.write(temp);

				// 设置垂直偏移量
				if (verticalOffset < 0) {
					temp = String.format("#B-%03d%c%c", -verticalOffset, CR, LF);
				} else {
					temp = String.format("#B+%03d%c%c", verticalOffset, CR, LF);
				}
				mConnect.write(temp);
				ret = cec.getCommandErrorCode();
			} else {
				ret = CommandErrorCode.CEC_INVALID_PARAMETER.getCommandErrorCode();
			}
			return ret;
		}
	}

	/**
	 * All three format methods only throw BarFunctionNoSupportException.
	 */
	public class LabelFormatBPLA implements ILabelFormat {
		@Override
		public void downloadFormat(String filePath) throws BarFunctionNoSupportException {
			throw new BarFunctionNoSupportException("Not Supported");
		}

		@Override
		public void downloadFormat(byte[] bytes) throws BarFunctionNoSupportException {
			throw new BarFunctionNoSupportException("Not Supported");
		}

		@Override
		public void printStoredFormat(String formatSaveName, Map<String, String> values) throws BarFunctionNoSupportException {
			throw new BarFunctionNoSupportException("Not Supported");
		}
	}

	public class LabelImageAndFontBPLA implements ILabelImageAndFont {
		@Override
		public void downloadTTF(String filePath, String saveName) throws BarFunctionNoSupportException {
			throw new BarFunctionNoSupportException("Not Supported");
		}

		/**
		 * Reads the file into a buffer sized by available() and passes it to the byte-array
		 * overload; a null saveName is rejected before the file is opened.
		 */
		@Override
		public void downloadBMP(String filePath, String saveName) throws IOException {
			if (saveName == null)
				throw new IllegalArgumentException();
			FileInputStream fins = new FileInputStream(filePath);
			int length = fins.available();
			byte[] bytes = new byte[length];
			while (fins.read(bytes) > 0) {
			}
			fins.close();
			try {
				downloadBMP(bytes, saveName);
			} catch (BarFunctionNoSupportException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Reads the file the same way as downloadBMP(path) and hands it to the PCX overload, which
		 * also checks the name and the header.
		 */
		@Override
		public void downloadPCX(String filePath, String saveName) throws IOException {
			if (saveName == null)
				throw new IllegalArgumentException();
			FileInputStream fins = new FileInputStream(filePath);
			int length = fins.available();
			byte[] bytes = new byte[length];
			while (fins.read(bytes) > 0) {
			}
			fins.close();
			try {
				downloadPCX(bytes, saveName);
			} catch (BarFunctionNoSupportException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void downloadTTF(byte[] bytes, String saveName) throws BarFunctionNoSupportException {
			throw new BarFunctionNoSupportException("Not Supported");
		}

		/**
		 * A saveName starting with R selects A and any other first character selects B. The test
		 * looks at the full name, so dir\Rlogo starts with d, gets B and is stored as Rlogo. An
		 * empty saveName makes charAt throw StringIndexOutOfBoundsException.
		 */
		@Override
		public void downloadBMP(byte[] bytes, String saveName) throws IOException {
			if (saveName == null || bytes == null)
				throw new IllegalArgumentException();

			int iType = 'B';
			if (saveName.charAt(0) == 'R') {
				iType = 'A';
			} else {
				iType = 'B';
			}
			int pos = saveName.lastIndexOf("\\");
			int fLength = saveName.length();

			StringBuffer bf = new StringBuffer();
			// The stream is SOH D with CR LF, then STX I, the letter A or B, B for this format,
			// and the name after the last backslash (the whole name if there is none) with a CR.
			// Then come the raw bytes and STX H with CR LF.
			bf.append(String.format("%sD%s%s%sI%cB%s%s", SOH, CR, LF, STX, (char) iType, saveName.substring(pos + 1, fLength), CR));
			mConnect.write(bf.toString());
			mConnect.write(bytes);
			mConnect.write(String.format("%sH%s%s", STX, CR, LF));
		}

		@Override
		public void downloadPCX(byte[] bytes, String saveName) throws IOException {
			if (saveName == null || bytes == null) {
				throw new IllegalArgumentException();
			}
			// Unlike downloadBMP, the name must start with R or E or it throws
			// IllegalArgumentException; R then selects A and E selects B, and the type letter
			// written is P.
			if (saveName.charAt(0) != 'R' && saveName.charAt(0) != 'E') {
				throw new IllegalArgumentException();
			}

			if (!isBlackWhitePCX(bytes)) {
				throw new IllegalArgumentException();
			}

			int iType = 'B';
			if (saveName.charAt(0) == 'R') {
				iType = 'A';
			} else {
				iType = 'B';
			}
			int pos = saveName.lastIndexOf("\\");
			int fLength = saveName.length();

			StringBuffer bf = new StringBuffer();
			bf.append(String.format("%sD%s%s%sI%cP%s%s", SOH, CR, LF, STX, (char) iType, saveName.substring(pos + 1, fLength), CR));
			mConnect.write(bf.toString());
			mConnect.write(bytes);
			mConnect.write(String.format("%sH%s%s", STX, CR, LF));
		}

		/**
		 * Follows the PCX header layout: byte 0 must be the 0x0A marker, byte 3 holds bits per
		 * pixel and byte 65 the plane count. Only one bit per pixel in a single plane passes.
		 * Arrays shorter than 66 bytes throw ArrayIndexOutOfBoundsException.
		 */
		private boolean isBlackWhitePCX(byte[] bytes) {
			if (bytes[0] != 0x0A) {
				return false;
			}
			char pNPlanes = (char) bytes[3];
			char pColorMap = (char) bytes[65];
			if (pNPlanes != 0x01 || pColorMap != 0x01) {
				return false;
			}
			return true;
		}
	}

	/**
	 * Status and information queries. Most write a command and read the reply through mConnect,
	 * and many getters only throw BarFunctionNoSupportException.
	 */
	public class LabelQueryBPLA implements ILabelQuery {
		@Override
		public InstructionType getPrinterLanguage() {
			return InstructionType.BPLA;
		}

		@Override
		public String getFirmwareVersion() throws IOException, InterruptedException {
			// Returns the reply without its last two counted characters, so ret 12 gives the first
			// 10, or null when nothing is read. A one-byte reply makes ret - 2 negative and
			// substring throws.
			String temp = new String(STX + "v" + CR + LF);
			mConnect.write(temp);

			byte[] buffer = new byte[64];
			int ret = mConnect.readDataToString(buffer, "\r\n");
			if (ret <= 0)
				return null;
			else
				return new String(buffer).substring(0, ret - 2);
		}

		/**
		 * Sends SOH H and decodes the first two reply characters into a fresh BarPrintQuery,
		 * returning 0. It returns 1 and leaves pHSPara unchanged when the read gives nothing.
		 */
		@Override
		public int getPrinterStatus() throws IOException, InterruptedException {
			int ret = 1;
			mConnect.write(new String(SOH + "H" + CR + LF));
			byte[] buffer = new byte[256];

			if (mConnect.read(buffer) > 0) {
				// 错误信息保存在回复的前2个字节中
				char header0 = new String(buffer).charAt(0);
				char header1 = new String(buffer).charAt(1);
				pHSPara = new BarPrintQuery();
				// Character 0: bit 6 sets PaperOutFlag, bit 5 RibbonFlag, bit 3 NumberOfFormats,
				// bit 2 PauseFlag. Character 1: bit 5 sets OverTemperatureRange, bit 3
				// PrintHeadPutUp, bit 2 CutterError. For example, 0x44 in character 0 sets
				// PaperOutFlag and PauseFlag. BufferFull is not set here.
				if ((header0 & BIT6)!=0)
					pHSPara.PaperOutFlag =1;
				if ((header0 & BIT5)!=0)
					pHSPara.RibbonFlag = 1;
				if ((header0 & BIT3)!=0)
					pHSPara.NumberOfFormats = 1;
				if ((header0 & BIT2)!=0)
					pHSPara.PauseFlag =1;
				if ((header1 & BIT5)!=0)
					pHSPara.OverTemperatureRange = 1;
				if ((header1 & BIT3)!=0)
					pHSPara.PrintHeadPutUp = 1;
				if ((header1 & BIT2)!=0)
					pHSPara.CutterError = 1;
				ret = 0;
			}
			return ret;
		}
		
		@Override
		public Boolean isReadyToPrint() throws IOException, InterruptedException {
			Boolean bRet=false;
			getPrinterStatus();
			// True only when none of PauseFlag, PaperOutFlag, OverTemperatureRange,
			// PrintHeadPutUp, BufferFull and RibbonFlag equals 1; CutterError and NumberOfFormats
			// are not part of the test.
			if(pHSPara.PauseFlag !=1 && pHSPara.PaperOutFlag !=1 && pHSPara.OverTemperatureRange !=1
					&& pHSPara.PrintHeadPutUp !=1 && pHSPara.BufferFull!=1 && pHSPara.RibbonFlag !=1)
				bRet =true;
			return bRet;
		}

		@Override
		public Boolean isPaused() throws IOException, InterruptedException {
			// Like the other is-queries that read pHSPara, this sends its own status request, so
			// checking several conditions costs one round trip each.
			Boolean bRet=false;
			getPrinterStatus();
			if(pHSPara.PauseFlag ==1)
				bRet =true;			
			return bRet;
		}

		@Override
		public Boolean isPaperOut() throws IOException, InterruptedException {
			Boolean bRet=false;
			getPrinterStatus();
			if(pHSPara.PaperOutFlag ==1)
				bRet =true;			
			return bRet;
		}

		@Override
		public Boolean isPaperNearOut() {
			return false;
		}

		@Override
		public Boolean isHeadTooHot() throws IOException, InterruptedException {
			Boolean bRet=false;
			getPrinterStatus();
			if(pHSPara.OverTemperatureRange ==1)
				bRet =true;			
			return bRet;
		}

		@Override
		public Boolean isHeadOpened() throws IOException, InterruptedException {
			Boolean bRet=false;
			getPrinterStatus();
			if(pHSPara.PrintHeadPutUp ==1)
				bRet =true;			
			return bRet;
		}

		@Override
		public Boolean isReceiveBufferFull() throws IOException, InterruptedException {
			Boolean bRet=false;
			getPrinterStatus();
			if(pHSPara.BufferFull ==1)
				bRet =true;			
			return bRet;
		}

		@Override
		public Boolean isRibbonOut() throws IOException, InterruptedException {
			Boolean bRet=false;
			getPrinterStatus();
			if(pHSPara.RibbonFlag ==1)
				bRet =true;			
			return bRet;
		}

		@Override
		public Boolean isRibbonNearOut() {
			return false;
		}

		@Override
		public Boolean isCutterError() throws IOException, InterruptedException {
			Boolean bRet=false;
			getPrinterStatus();
			if(pHSPara.CutterError ==1)
				bRet =true;			
			return bRet;
		}

		@Override
		public Boolean isPrinterBusy() throws IOException, InterruptedException {
			Boolean bRet=false;
			getPrinterStatus();
			// Tests NumberOfFormats against 0 rather than 1; getPrinterStatus stores 1 there when
			// bit 3 of the first status character is set.
			if(pHSPara.NumberOfFormats !=0)
				bRet =true;			
			return bRet;
		}

		@Override
		public Boolean hasOtherError() {
			return false;
		}

		@Override
		public Set<String> getFormatFileName() throws BarFunctionNoSupportException {
			throw new BarFunctionNoSupportException("Not Supported");
		}

		@Override
		public String getFormatFileContent(String formatFileName) throws BarFunctionNoSupportException {
			throw new BarFunctionNoSupportException("Not Supported");
		}

		@Override
		public Set<String> getImageFileName() throws IOException, InterruptedException {
			Set<String> list = new HashSet<String>();
			String filelist = null;
			// FileCmdExplain returns text that begins with CR LF, so split yields an empty first
			// element, which the loop skips by starting at 1. String.split drops trailing empty
			// elements.
			filelist = FileCmdExplain(STX + "WG" + CR + LF);
			if (filelist == null)
				return list;
			String splitList[] = filelist.split(CR + "" + LF);
			for (int i = 1; i < splitList.length; i++) {
				list.add(splitList[i]);
			}
			return list;
		}

		@Override
		public Set<String> getFontFileName() throws IOException, InterruptedException {
			Set<String> list = new HashSet<String>();
			String filelist = null;
			// Parsed like getImageFileName but with WF, and each name is trimmed; equal names
			// collapse into one set entry.
			filelist = FileCmdExplain(new String(new char[] { STX }) + "WF" + CR + LF);

			if (filelist == null) {
				return list;
			}
			String splitList[] = filelist.split(CR + "" + LF);
			for (int i = 1; i < splitList.length; i++) {
				String s = splitList[i].trim();
				list.add(s);
			}
			return list;
		}

		@Override
		public Map<String, Integer> getRemainingMemory() throws IOException, InterruptedException {
			String filelist = null;
			Map<String, Integer> map = new HashMap<String, Integer>();
			mConnect.write(new String(new char[] { STX }) + "WF" + CR + LF);
			StringBuffer bf = new StringBuffer();
			int len = 300;
			byte[] data = new byte[len];
			// Reads one reply up to CR LF into 300 bytes and returns null when nothing is read.
			// Each line containing RAM or FLASH yields the text between index 1 and the character
			// before "bytes": " 2048 bytes RAM" gives 2048 under key RAM. A matching line with no
			// "bytes" or a non-number there throws.
			int ret = mConnect.readDataToString(data, "\r\n");
			if (ret <= 0) {
				return null;
			} else {
				Thread.sleep(300);
				bf.append(new String(data).substring(0, ret));
				String[] target = {"RAM", "FLASH" };
				filelist = bf.toString();
				String[] temp = filelist.split(CR + "" + LF);
				for (int count = 0; count < temp.length; count++) {
					for (int i = 0; i < target.length; i++) {
						if (temp[count].indexOf(target[i]) >= 0) {
							int begin = temp[count].indexOf("bytes");
							String value = temp[count].substring(1, begin - 1).trim();
							map.put(target[i], new Integer(value));
						}
					}
				}
			}
			return map;
		}

		/**
		 * Writes cmd, then polls mConnect.read for up to 5000 ms. The split test passes unless the
		 * text holds only CR LF separators, so the loop normally ends after the first read that
		 * returns data.
		 */
		private String FileCmdExplain(String cmd) throws IOException, InterruptedException {
			mConnect.write(cmd);
			String strSource = new String();
			String strData = CR + "" + LF;
			byte[] tmp = new byte[1024 * 2];
			long ts = System.currentTimeMillis() + READTIMEOUT / 18;
			while (ts >= System.currentTimeMillis()) {
				int length = mConnect.read(tmp);
				if (length > 0) {
					strSource += new String(tmp);
					String[] arrString = strSource.split(CR + "" + LF);
					if (arrString.length > 0) {
						break;
					} else {
						SystemClock.sleep(100);
					}
				}
			}
			boolean bGetData = false;
			int nModule = 0;
			int nCount = 0;
			// Each line after a '\n' is examined. A MODULE: RAM or MODULE: FLASH line starts
			// collecting, each later line is appended to strData with CR LF, and a line starting
			// AVAILABLE BYTES IN MODULE: stops collecting. Example: CR LF, MODULE: RAM, LOGO,
			// AVAILABLE BYTES IN MODULE: 100, each line ended by CR LF, gives CR LF LOGO CR LF,
			// which getImageFileName turns into {LOGO}.
			for (int i = 0; i < strSource.length(); i++) {
				if (strSource.charAt(i) == '\n') {
					if (!bGetData) {
						int nOffset = i + 1;
						if (strSource.startsWith(("MODULE: RAM" + CR + LF), nOffset)) {
							nModule = 0;
							bGetData = true;
						} else if (strSource.startsWith(("MODULE: FLASH" + CR + LF), nOffset)) {
							nModule = 1;
							bGetData = true;
						}

					} else {
						if (strSource.startsWith("AVAILABLE BYTES IN MODULE: ", i + 1)) {
							int iOffset = i + 1 + "AVAILABLE BYTES IN MODULE: ".length();
							char cFlag = strSource.charAt(iOffset);
							bGetData = false;
						} else {
							String[] arrString = strSource.substring(i + 1).split(CR + "" + LF);
							strData += arrString[0] + CR + LF;
							nCount += 1;
						}
					}
				}
			}
			if (strSource.startsWith((CR + "" + LF))) {
				int nOffset = (CR + "" + LF).length() - 1;
				strSource = strSource.substring(nOffset);
			}
			if (strSource.endsWith((CR + "" + LF))) {
				int nOffset = (CR + "" + LF).length() + 1;
				strSource.substring(0, strSource.length() - nOffset);
			}
			return strData;
		}

		@Override
		public String getPrinterName() throws IOException, InterruptedException {
			String temp = new String(new char[] { (char) 0x1d, 'I', (char) 0x99 });
			mConnect.write(String.format("%s%c%c", temp, CR, LF));
			byte[] buffer = new byte[64];
			int ret = mConnect.readDataToString(buffer, "\r\n");
			if (ret <= 0)
				return null;
			String model = new String(buffer);
			return model.substring(0, model.lastIndexOf(")"));
		}

		/**
		 * This and every getter after it, except getSDKVersion, which returns the fixed "1.0",
		 * only throws BarFunctionNoSupportException.
		 */
		@Override
		public int getPrintSpeed() throws BarFunctionNoSupportException {
			throw new BarFunctionNoSupportException("Not Supported");
		}

		@Override
		public int getPrintDensity() throws BarFunctionNoSupportException {
			throw new BarFunctionNoSupportException("Not Supported");
		}

		@Override
		public PaperMode getPaperMode() throws BarFunctionNoSupportException {
			throw new BarFunctionNoSupportException("Not Supported");
		}

		@Override
		public int getResolution() throws BarFunctionNoSupportException {
			throw new BarFunctionNoSupportException("Not Supported");
		}

		@Override
		public SensorMode getSensorMode() throws BarFunctionNoSupportException {
			throw new BarFunctionNoSupportException("Not Supported");
		}

		@Override
		public int getLabellength() throws BarFunctionNoSupportException {
			throw new BarFunctionNoSupportException("Not Supported");
		}

		@Override
		public String getSerialNumber() throws BarFunctionNoSupportException {
			throw new BarFunctionNoSupportException("Not Supported");
		}

		@Override
		public String getSDKVersion() {
			return new String("1.0");
		}

		@Override
		public int getTearOffset() throws BarFunctionNoSupportException {
			throw new BarFunctionNoSupportException("Not Supported");
		}

		@Override
		public PrintMode getPrintMode() throws BarFunctionNoSupportException {
			throw new BarFunctionNoSupportException("Not Supported");
		}

		@Override
		public PrintMethod getPrintMethod() throws BarFunctionNoSupportException {
			throw new BarFunctionNoSupportException("Not Supported");
		}

		@Override
		public int getPrintVerticalOffset() throws BarFunctionNoSupportException {
			throw new BarFunctionNoSupportException("Not Supported");
		}

		@Override
		public int getprintHorizontalOffset() throws BarFunctionNoSupportException {
			throw new BarFunctionNoSupportException("Not Supported");
		}

		@Override
		public PrinterDirection getPrintDirection() throws BarFunctionNoSupportException {
			throw new BarFunctionNoSupportException("Not Supported");
		}
	}
}
