/*
 * Turns label-printing calls into BPLC text commands written over one shared DeviceConnect, and
 * parses the printer's text replies for the status and settings queries. The outer class holds the
 * connection, the column count, the column gap and the last label width; its inner classes for
 * configuration, control, editing, stored formats, image and font download, and queries use that
 * shared state. setLabelSize records the label width and setColumn the column layout; most drawing
 * methods then repeat each element once per column, moving x right by gap plus width, so both
 * should be called before drawing. Query methods write a request and then read the reply on the
 * same connection, and the status checks refill one shared BarPrintQuery before testing one of its
 * flags.
 */
package com.ralvedex.sdk.barcode.BarInstructionImpl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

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
 * An implement for BPLC barcode printerlanguage.
 *
 */
class CommondMethedBPLC {

	/**
	 * Connection that commands from the inner classes are written to and that replies are read
	 * from; set only by the constructor.
	 */
	private DeviceConnect mConnect = null;
	private int mDPI = 203;
	private PrnUnit mUnit = PrnUnit.Dot;
	/**
	 * Labels across the media, set by setColumn; the drawing loops in LabelEditBPLC run this many
	 * times, so the default 1 draws each element once.
	 */
	private int mColumn = 1;
	/**
	 * Dots between neighbouring columns; setLabelSize adds it once per gap to the total width, and
	 * the drawing loops add it with mLabelWidth to x for each column after the first.
	 */
	private int mGap = 0;
    /**
     * Single-label width stored by setLabelSize; it stays 0 until then, so a column shift before
     * setLabelSize moves x by the gap alone.
     */
    private int mLabelWidth;
	/**
	 * Status snapshot that getPrinterStatus overwrites field by field and the is... checks of
	 * LabelQueryBPLC read straight afterwards.
	 */
	private BarPrintQuery pHSPara = new BarPrintQuery();

	/**
	 * Private, so builder is the way to get an instance.
	 */
	private CommondMethedBPLC(DeviceConnect connect) {
		mConnect = connect;
	}
	
	public String toString()
	{
		// Name of the instruction set this class emits.
		return new String("BPLC");
	}

	/**
	 * Create instance of {@link CommondMethedBPLC} class.
	 * @param connect  Connection object used by this Instruction implementation.
	 * @return Instance of CommondMethedBPLC
	 */
	public static CommondMethedBPLC builder(DeviceConnect connect)
	{
		return new CommondMethedBPLC(connect);
	}

	/**
	 * Writes a query, then CRLF, reads the reply up to CRLF into a 1024-byte buffer and parses
	 * four hex characters from it as an int; the getters in LabelQueryBPLC use it to read
	 * settings. Characters that are not hex make Integer.valueOf throw NumberFormatException.
	 */
	protected int getEEPValue(String the_string) throws IOException, InterruptedException {
		int nl = 0;
		mConnect.write(the_string);
		mConnect.write("\r\n");
		byte[] src = new byte[1024];

		// A returned count of zero or less counts as no reply and raises IllegalArgumentException.
		if((nl = mConnect.readDataToString(src, "\r\n")) <= 0)
			throw new IllegalArgumentException();
		// the value is four hex digits, taken from the end of a longer reply
		byte[] b = new byte[4];
		// Longer replies take the four bytes that start six before the count; if the count is 10
		// and bytes 4 to 7 are 1A2F, the result is 0x1A2F = 6703.
		if (nl > 6) {
			nl -= 6;
			System.arraycopy(src, nl, b, 0, 4);
		} else {
			// Replies of six bytes or fewer take their first four bytes.
			System.arraycopy(src, 0, b, 0, 4);
		}
		String tmp = new String(b);
		return Integer.valueOf(tmp, 16);
	}


/**
 * Printer-wide settings, each sent as one command line, most of them prefixed with "! U1", without
 * reading any reply; label offset, reference point and the speed form of print mode raise
 * BarFunctionNoSupportException instead.
 */
public class LabelConfigBPLC implements ILabelConfig {
	
	@Override
	public void restoreDefaults() throws IOException {		
		String str = new String("RECOVER-FACTORY\r\n");
		mConnect.write(str);	
	}
	@Override
	public void deleteFile(String filename) throws IOException {
		// A null name is rejected before anything is written.
		if(filename == null) throw new IllegalArgumentException();
		String str = String.format("! U1 DEL %s\r\n", filename);
		mConnect.write(str);	
	}
	@Override
	public void formatFlash() throws IOException {
		String str = String.format("! U1 DEL *.*\r\n");
		mConnect.write(str);	
	}
	@Override
	public void setClock(Calendar cal) throws IOException {
		// The date goes out month-day-year, and the month is raised by 1 because Calendar.MONTH
		// counts from 0, so index 2 is written as 3; no field is zero-padded, so minute 7 becomes
		// 7, not 07.
		String str = String.format("! U1\r\nSET-DATE %d-%d-%d\r\n" +
				"! U1\r\nSET-TIME %d:%d:%d\r\n",
				cal.get(Calendar.MONTH) + 1,
				cal.get(Calendar.DAY_OF_MONTH),
				cal.get(Calendar.YEAR),
				cal.get(Calendar.HOUR_OF_DAY),
				cal.get(Calendar.MINUTE),
				cal.get(Calendar.SECOND)
				);
		mConnect.write(str);		
	}
	@Override
	public void setPrintSpeed(int speed) throws IOException {
		// Speeds below 1 are raised to 1; there is no upper limit.
		if(speed < 1) speed = 1;
		
		String str = String.format("! U1 SPEED %d\r\n", speed);
		mConnect.write(str);	
	}
	@Override
	public void setPrintDensity(int density) throws IOException {
		// Densities 1 to 29 map linearly to density*10 - 100, e.g. 15 becomes 50 and 29 becomes
		// 190; 30 or more is sent as 200, and 0 or less as -99.
		if(density >= 30) density = 200;
		else if(density <= 0) density = -99;
		else density = density*10 - 100;
		String cmd = String.format("! U1 TONE %d\r\n", density);
		mConnect.write(cmd);		
	}
	@Override
	public void setPaperMode(PaperMode type) throws IOException {
		String cmd = null;
		// WebSensing sends W and Continue sends N; any other value, null included, falls through
		// to M.
		if(type == PaperMode.WebSensing)
			cmd = new String("! U1 MN W 0\r\n");
		else if(type == PaperMode.Continue)
			cmd = new String("! U1 MN N 0\r\n");
		else
			cmd = new String("! U1 MN M 0\r\n");
		mConnect.write(cmd);		
	}
	@Override
	public void setLabelOffset(int offset, int dir)
			throws BarFunctionNoSupportException {
		throw new BarFunctionNoSupportException("No Support");	
	}
	@Override
	public void setPrintMode(PrintMode mode, PrintMethod type)
			throws IOException {
		String cmd = null;
		// Only the mode chooses the letter: TearOff T, PeelOff P, Rewind R, and any other value C.
		if(mode == PrintMode.TearOff)
			cmd = new String("! U1 PRINT-MODE T N\r\n");
		else if(mode == PrintMode.PeelOff)
			cmd = new String("! U1 PRINT-MODE P N\r\n");
		else if(mode == PrintMode.Rewind)
			cmd = new String("! U1 PRINT-MODE R N\r\n");
		else
			cmd = new String("! U1 PRINT-MODE C N\r\n");	
		
		mConnect.write(cmd);		
	}
	@Override
	public void setPrintDirection(PrinterDirection direction)
			throws IOException {
		String cmd = null;		
		// Normal sends N; any other direction, null included, sends I.
		if(direction == PrinterDirection.Normal)
			cmd = new String("! U1 PRINT-ORIENT N\r\n");
		else
			cmd = new String("! U1 PRINT-ORIENT I\r\n");
		
		mConnect.write(cmd);		
	}
	@Override
	public void setReference(int xpos, int ypos)
			throws BarFunctionNoSupportException {
		throw new BarFunctionNoSupportException("No Support");
	}
	@Override
	public void setPrintMode(PrintMode mode, PrintMethod method, int speed)
			throws BarFunctionNoSupportException {
		throw new BarFunctionNoSupportException("No Support");
	}
}

public class LabelContolBPLC implements ILabelControl {
	
	@Override
	public void print(int n, int m) throws IOException {
		String str = new String("PRINT\r\n");
		mConnect.write(str);				
	}
	@Override
	public void feedLabel() throws IOException {
		// Form-feed byte written raw rather than as a text command line.
		byte[] buffer = {0x0c};
		mConnect.write(buffer);				
	}
	@Override
	public void cut() {
		// The no-support exception is caught and its stack trace printed here, so callers of cut
		// go on without an error.
		try {
			throw new BarFunctionNoSupportException("No Support");
		} catch (BarFunctionNoSupportException e) {
			e.printStackTrace();
		}	
	}
	@Override
	public void calibrate() throws IOException {
      String str = new String("! U1 MEDIA-CALIBRATE\r\n");
      mConnect.write(str);		
	}
	@Override
	public void reboot() throws IOException {
		String str = new String("! U1 do \"device.reset\" \"\"\r\n");
		mConnect.write(str);			
	}
	
	@Override
	public void printSelfCheckingPaper() throws IOException {
		// Same command as PrintConfiguration below.
		String str = new String("! U1 PRN-CONFIG-LIST\r\n");
		mConnect.write(str);		
	}
	@Override
	public void PrintConfiguration() throws IOException {
		String str = new String("! U1 PRN-CONFIG-LIST\r\n");
		mConnect.write(str);		
	}
	@Override
	public void selfCheck() throws BarFunctionNoSupportException {
		throw new BarFunctionNoSupportException("No Support");
	}
}

/**
 * Builds the content of the current label: a header and size from setLabelSize, then text,
 * barcodes, images and shapes. Most drawing methods repeat their command once per column, adding
 * mGap + mLabelWidth to x each time, and printText draws once.
 */
public class LabelEditBPLC implements ILabelEdit {
	/**
	 * Writes the header "! x y width height head" with the five values exactly as given.
	 */
	public void bplclabelstart(int xpos, int ypos, int width, int height, int head) throws IOException {
		String cmd = String.format("! %d %d %d %d %d\r\n",xpos, ypos, width, height, head);		
		mConnect.write(cmd);
	}

	@Override
	public void setLabelSize(int width, int height) throws IOException {
		// Total print width across all columns, e.g. 3 columns of 400 dots with a gap of 16 give
		// 2*16 + 3*400 = 1232.
		int tmpWidth = (mColumn-1)*mGap + mColumn*width;
		// The header always takes 0, 200, 200 and head 1; only the height comes from the caller.
		bplclabelstart(0,200,200,height, 1);
		String cmd = String.format("IN-DOTS\r\nPW %d\r\n", tmpWidth);
		mConnect.write(cmd);
		cmd = String.format("PH %d\r\n", height);	
		mConnect.write(cmd);
        // The single-label width, not tmpWidth, is kept, because the column loops step x by one
        // label plus one gap.
        mLabelWidth = width;
	}

	@Override
	public void printText(int xpos, int ypos, String fonttype, String content,
			Rotation rotate, int xscale, int yscale, int direction)
			throws IOException {
		String cmd = null;
       if(fonttype == null) throw new IllegalArgumentException();
       if(content == null) throw  new IllegalArgumentException();

		// Font names containing .TTF or .CSF get scaled-text commands carrying both scales; any
		// other name gets a TEXT command, where only yscale is passed.
		if(fonttype.contains(".TTF") || fonttype.contains(".CSF"))
		{
			// Scalable fonts use SCALE-TEXT at 0 and VSCALE-TEXT at 90; 180 and every other value
			// put a ROTATE line (180 or 270) before SCALE-TEXT.
			if(rotate == Rotation.Rotation0)
			{
				cmd = String.format("SCALE-TEXT %s %d %d %d %d ", 
	            		fonttype, xscale, yscale, xpos, ypos);
			}
			else if(rotate == Rotation.Rotation90)
			{
				cmd = String.format("VSCALE-TEXT %s %d %d %d %d ", 
	            		fonttype, xscale, yscale, xpos, ypos);
			}
			else if(rotate == Rotation.Rotation180)
			{
				cmd = String.format("ROTATE 180\r\nSCALE-TEXT %s %d %d %d %d ", 
	            		fonttype, xscale, yscale, xpos, ypos);
			}
			else
			{
				cmd = String.format("ROTATE 270\r\nSCALE-TEXT %s %d %d %d %d ", 
	            		fonttype, xscale, yscale, xpos, ypos);				
			}
		}
        else
        {
    		// Bitmap fonts pick TEXT, TEXT90 or TEXT180 by rotation, and every other value gives
    		// TEXT270.
    		if(rotate == Rotation.Rotation0)
    		{
    			cmd = String.format("TEXT %s %d %d %d ", 
    	            		fonttype, yscale, xpos, ypos);
    		}
    		else if(rotate == Rotation.Rotation90)
    		{
    			cmd = String.format("TEXT90 %s %d %d %d ", 
    	            		fonttype, yscale, xpos, ypos);
    		}
    		else if(rotate == Rotation.Rotation180)
    		{
    			cmd = String.format("TEXT180 %s %d %d %d ", 
    	            		fonttype, yscale, xpos, ypos);
    		}
    		else
    		{
    			cmd = String.format("TEXT270 %s %d %d %d ", 
    	            		fonttype, yscale, xpos, ypos);			
    		}        	
        }
		// Each command ends in a space, so the content is written on the same line and then closed
		// by CRLF.
		mConnect.write(cmd);
		mConnect.write(content);
		mConnect.write(new String("\r\n"));
	}

	@Override
	public void printBarcode1D(int xpos, int ypos, BarCodeType barcodetype,
			Rotation rotate, byte[] content, int height, HRIPosition pos,
			int nwsize, int wwsize) throws BarFunctionNoSupportException, IOException {
		String cmd = null;
        String barcode = null;
		if(content == null) throw new IllegalArgumentException();
		
		// Maps the barcode type to the name written after BARCODE; the default label sits in the
		// middle of the switch but only matches types that no case lists.
		switch(barcodetype)
		{

		case Code39:
			barcode = new String("39");
			break;
		case Code93:
			barcode = new String("93");
			break;
            default:
                break;
		case Code128:
			barcode = new String("128");
			break;
		case CODABAR:
			barcode = new String("CODABAR");
			break;
		case UPCA:
			barcode = new String("UPCA");
			break;
		case UPCE:
			barcode = new String("UPCE");
			break;
		case CodeEAN8:
			barcode = new String("EAN8");
			break;
		case CodeEAN13:
			barcode = new String("EAN13");
			break;
		case ITF25:
			barcode = new String("I2OF5C");
			break;
		}
		
		// wide-to-narrow ratio, in tenths
		int rate = (wwsize*10)/nwsize;
		if(rate == 15 || rate == 20 || rate == 25 || rate == 30 || rate == 35)
			rate = (rate/5)-3;
		else if(rate >= 20 && rate <= 30)
			;
		else
			rate = 0;

		// One barcode per column; an exception in a later pass leaves the commands of earlier
		// columns already written.
		for(int j = 0; j < mColumn; j++)
		{
			if(j > 0)
			{
				xpos += mGap + mLabelWidth;
			}
			
			// None turns the human-readable line off, AlignCenter sends BT 7 0 5, and any other
			// position throws.
			if(pos == HRIPosition.None)
			{
				mConnect.write(new String("BT OFF\r\n"));
			}
			else if(pos == HRIPosition.AlignCenter)
			{
				mConnect.write(new String("BT 7 0 5\r\n"));			
			}
			else
				throw new BarFunctionNoSupportException("No Support"); 
			
			
			// Only 0 and 90 degrees are supported, as BARCODE and VBARCODE.
			if(rotate == Rotation.Rotation0)
			{
				cmd = String.format("BARCODE %s %d %d %d %d %d ", 
	            		barcode, nwsize, rate, height, xpos, ypos);
				mConnect.write(cmd);
			}
			else if(rotate == Rotation.Rotation90)
			{
	            cmd = String.format("VBARCODE %s %d %d %d %d %d ", 
	            		barcode, nwsize, rate, height, xpos, ypos);
	            mConnect.write(cmd);
			}	
			else
				throw new BarFunctionNoSupportException("No Support");
			// The raw content bytes follow the command on the same line.
			mConnect.write(content);
			mConnect.write(new String("\r\n"));
		}					
	}

	@Override
	public void printBarcodeQR(int xpos, int ypos, Rotation rotate,
			String content, String ecclevel, int magnification, int model)
			throws IOException {
        String cmd = null;
        if(content == null) throw new IllegalArgumentException();
		// Each column writes a header line, then ecclevel followed by A, and the content, then
		// ENDQR; e.g. ecclevel M at (10, 20) with model 2 and magnification 4 gives "B QR 10 20 M
		// 2 U 4", then "MA," before the data.
		for(int j = 0; j < mColumn; j++)
		{
			if(j > 0)
			{
				xpos += mGap + mLabelWidth;
			}
			if(rotate == Rotation.Rotation0)
			{
				cmd = String.format("B QR %d %d M %d U %d\r\n%sA,", 
	            		xpos, ypos, model, magnification, ecclevel);
	            mConnect.write(cmd);
	            mConnect.write(content);
	            mConnect.write(new String("\r\nENDQR\r\n"));
			}
			else if(rotate == Rotation.Rotation90)
			{
	            cmd = String.format("VB QR %d %d M %d U %d\r\n%sA,", 
	            		xpos, ypos, model, magnification, ecclevel);
	            mConnect.write(cmd);
	            mConnect.write(content);
	            mConnect.write(new String("\r\nENDQR\r\n"));				
			}
			else
				throw new IllegalArgumentException();
		}

	}

	@Override
	public void printBarcodePDF417(int xpos, int ypos, Rotation rotate,
			String content, int maxlength, int wlength, int llength, int rows,
			int columns) throws IOException {
        String cmd = null;
        if(content == null) throw new IllegalArgumentException();
		for(int j = 0; j < mColumn; j++)
		{
			if(j > 0)
			{
				xpos += mGap + mLabelWidth;
			}
			// Rotations other than 0 and 90 write nothing for that column and throw nothing.
			if(rotate == Rotation.Rotation0)
			{
				cmd = String.format("B PDF-417 %d %d XD %d YD %d C %d S %d\r\n", 
	            		xpos, ypos, wlength, llength, columns, maxlength);
	            mConnect.write(cmd);
	            mConnect.write(content);
	            mConnect.write(new String("\r\nENDPDF\r\n"));
			}
			else if(rotate == Rotation.Rotation90)
			{
	            cmd = String.format("VB PDF-417 %d %d XD %d YD %d C %d S %d\r\n", 
	            		xpos, ypos, wlength, llength, columns, maxlength);
	            mConnect.write(cmd);
	            mConnect.write(content);
	            mConnect.write(new String("\r\nENDPDF\r\n"));				
			}			
		}
	}

	@Override
	public void printBarcodeMaxiCode(int xpos, int ypos, String content,
			int magnification) throws BarFunctionNoSupportException {
		throw new BarFunctionNoSupportException("No Support");		
	}

	@Override
	public void printBarcodeDataMatrix(int xpos, int ypos, Rotation rotate,
			String content, int matrixlen, int widthdimension,
			int heightdimension) throws BarFunctionNoSupportException {
		throw new BarFunctionNoSupportException("No Support");
	}

	@Override
	public void printStoredImage(int xpos, int ypos, String filename)
			throws IOException {
        String cmd = null;
        if(filename == null) throw new IllegalArgumentException();
        // ".PCX" must appear after the first character and in capitals, so LOGO.PCX passes while
        // .PCX alone or logo.pcx are rejected.
        if(filename.indexOf(".PCX") <= 0) throw new IllegalArgumentException();
		for(int j = 0; j < mColumn; j++)
		{
			if(j > 0) xpos += mGap + mLabelWidth;
			// The filename is written after "!<" on a PCX line, once per column.
			cmd = String.format("PCX %d %d !<%s\r\n", xpos, ypos, filename);
	    	mConnect.write(cmd);				
		}
	}

	@Override
	public void printImage(int xpos, int ypos, String filename)
			throws IOException {
        FileInputStream fileInputStream = null;
        // A missing file throws from this constructor.
        fileInputStream = new FileInputStream(filename);
        if(fileInputStream == null) throw new IllegalArgumentException();
		Bitmap bitmap;
		try {
			// The stream is closed in the finally block even if decoding throws; a file that
			// decodes to no bitmap is rejected, and the result is drawn through the Bitmap
			// overload.
			bitmap = BitmapFactory.decodeStream(fileInputStream);
		} finally {
			fileInputStream.close();
		}
        if(bitmap == null) throw new IllegalArgumentException();  
		printImage(xpos, ypos, bitmap);		
	}

	@Override
	public void printRectangle(int xpos, int ypos, int width, int height,
			int thickness) throws IOException {
		// The far corner is worked out once from width and height; in each later column both x
		// ends move by the same step, so every box keeps its size.
		int xend = xpos + width;
		int yend = ypos + height;
		for(int j = 0; j < mColumn; j++)
		{
			if(j > 0)
			{
				xpos += mGap + mLabelWidth;
				xend += mGap + mLabelWidth;
			}
		
		
			String str = String.format("BOX %d %d %d %d %d\r\n", xpos,ypos,xend,yend,thickness);
			mConnect.write(str);
			
		}
	}

	@Override
	public void printEllipse(int xpos, int ypos, int width, int height,
			int thickness) throws BarFunctionNoSupportException {
		throw new BarFunctionNoSupportException("No Surport");
	}

	@Override
	public void printLine(int xpos, int ypos, int xend, int yend, int thickness)
			throws IOException {
		// Both x ends move by the column step while y stays the same.
		for(int j = 0; j < mColumn; j++)
		{
			if(j > 0)
			{
				xpos += mGap + mLabelWidth;
				xend += mGap + mLabelWidth;
			}
			String cmd = String.format("LINE %d %d %d %d %d\r\n",xpos,ypos,xend,yend,thickness);
			mConnect.write(cmd);
		}		
	}

	@Override
	public void printTriangle(int xpos1, int ypos1, int xpos2, int ypos2,
			int xpos3, int ypos3, int thickness) throws IOException {	
		// Each edge goes through printLine, which repeats it per column, so a triangle needs no
		// loop of its own.
		printLine(xpos1, ypos1, xpos2, ypos2, thickness);
		printLine(xpos1, ypos1, xpos3, ypos3, thickness);
		printLine(xpos2, ypos2, xpos3, ypos3, thickness);
	}

	@Override
	public void setColumn(int column, int pitch) {
		mColumn = column;
		mGap = pitch;
	}
	
	@Override
	public void setMeasuringUnit(PrnUnit unit) {
		mUnit = unit;
	}
	@Override
	public void clearPrintBuffer() throws BarFunctionNoSupportException {
		throw new BarFunctionNoSupportException("No Support");	
	}

	/**
	 * Converts the bitmap to one-bit rows padded to 32 bits, inverts them, clears the pad bits,
	 * reverses the row order and writes each byte as two hex characters, then sends one EG command
	 * per column with the bytes per row and the row count.
	 */
	@Override
	public void printImage(int xpos, int ypos, Bitmap bm) throws IOException {
    	int width,height;
    	int real_row;
    	int buf_size,size;

        String erg_string = null;
        byte outright_buffer[];
        byte []encbuf;
		
		if(bm == null) throw new IllegalArgumentException();
		
		width = bm.getWidth();
		height = bm.getHeight();
		
		// For a width of 100, (100+31)/32 = 4 words, times 32 is 128 bits, divided by 8 gives 16
		// bytes per row.
		real_row = (width+31)/32*32/8;  //每行字节数，按32位对齐
		buf_size = real_row*height;
		outright_buffer = new byte[buf_size];
		Arrays.fill(outright_buffer, (byte)0x00);
		
		// Two characters per byte, so the encoded buffer is twice buf_size.
		size = buf_size*2;
        encbuf = new byte[size];
        // Lookup table indexed by a nibble from 0 to 15, giving the character written for it.
        byte value[] = {0x30,0x31,0x32,0x33,0x34,0x35,0x36,0x37,0x38,0x39,0x41,0x42,0x43,0x44,0x45,0x46};
        
        GRFCompress grfobj = new GRFCompress();		
        // The converter fills outright_buffer; a negative result is rejected before anything is
        // written.
        if(grfobj.ImageFormatConvert(bm, outright_buffer) < 0)
        	throw new IllegalArgumentException();
        
        for(int i = 0; i<outright_buffer.length;i++)//取反实现黑白位图
        	outright_buffer[i] = (byte)~outright_buffer[i];
        
        byte b[] = {(byte)0x80,(byte)0x40,0x20,0x10,0x08,0x04,0x02,0x01};
        // Each entry clears one bit, highest bit first, so b1[j%8] clears bit j%8 counted from the
        // left.
        byte b1[] = {0x7f,(byte)0xbf,(byte)0xdf,(byte)0xef,(byte)0xf7,(byte)0xfb,(byte)0xfd,(byte)0xfe};
        
  
        
        // This pass must follow the inversion, since inverting would set the pad bits; for width
        // 100 and 16-byte rows, j runs from 100 to 127, clearing the low four bits of byte 12 and
        // all of bytes 13 to 15 in each row.
        for(int i = 0;i < height; i++)//打点0补齐
        {
        	for(int j = width;j < real_row*8;j ++ )
        	outright_buffer[i*real_row+j/8] &= b1[j%8]; 
        }
        
        //按行上下交换
        for(int i = 0; i < height/2; i++)
        {
        	// Swaps row i with row height-i-1 through a temporary row; stopping at height/2 leaves
        	// the middle row of an odd height in place.
        	byte []ret = new byte[real_row];
        	System.arraycopy(outright_buffer, (height-i-1)*real_row, ret, 0,real_row);
        	System.arraycopy(outright_buffer, i*real_row, outright_buffer, (height-i-1)*real_row, real_row);
        	System.arraycopy(ret, 0, outright_buffer, i*real_row, real_row);
        }
        
        for(int i = 0; i < outright_buffer.length;i++)
        {
        	// High nibble first, then low; masking keeps both indices within 0 to 15, so a byte
        	// 0xA5 takes value[10] and then value[5].
        	encbuf[i*2] = value[(byte)((outright_buffer[i]&0xf0) >> 4)];
        	encbuf[i*2+1] = value[(byte)( outright_buffer[i]&0xf)]; 	
        }
        
		for(int j = 0; j < mColumn; j++)
		{
			
			if(j > 0)
			{
				xpos += mGap + mLabelWidth;
			}
			// The width field is the byte count per row, not the pixel count, and every column
			// gets the same encoded data at a shifted x.
			erg_string = String.format("EG %d %d %d %d ", real_row, height, xpos, ypos);
			mConnect.write(erg_string);
			mConnect.write(encbuf);				
			mConnect.write(new String("\r\n"));
			Log.i("write", String.format("Data Length is %d", encbuf.length));
		}
		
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
	public void selectPrinterCodepage(int index)
			throws BarFunctionNoSupportException {
		throw new BarFunctionNoSupportException("No Support");	
	}

	@Override
	public int setEnglishFont(String fonttype, int multiple)
			throws BarFunctionNoSupportException {
		throw new BarFunctionNoSupportException("No Support");	
	}

	@Override
    public int getLabelWidth()
    {
		return mLabelWidth;
    }
  

}

/**
 * Recalls formats stored on the printer, filling their variables, and sends format files or bytes
 * to the printer unchanged.
 */
public class LabelFormatBPLC implements ILabelFormat {

	@Override
	public void printStoredFormat(String filename, Map<String, String> variable)
			throws IOException {
		if(filename == null) throw new IllegalArgumentException();
		StringBuffer buff = new StringBuffer();
		// Only the map's values are sent, one per line after "! UF name", in the map's own
		// iteration order, so a caller whose format needs a fixed order should pass an ordered map
		// such as LinkedHashMap; a null map throws NullPointerException.
		buff.append(String.format("! UF %s\r\n", filename));
		for (String key: variable.keySet() ) {
			buff.append(variable.get(key));
			buff.append(new String("\r\n"));
		}	
	    mConnect.write(buff.toString());
	}

	@Override
	public void downloadFormat(String filename) throws IOException {
		FileInputStream fin = null;  
		// The whole file is read into a buffer sized by available(); file errors propagate as
		// IOException, while a write failure is caught and only its stack trace printed.
		fin = new FileInputStream(filename);  
        byte[] buffer = new byte[fin.available()];  
        while(fin.read(buffer) > 0);  
        fin.close();          
        try {
        mConnect.write(buffer);
        } catch (Exception e) {
        e.printStackTrace();
}
		
	}

	@Override
	public void downloadFormat(byte[] content) throws IOException {
		if(content == null) throw new IllegalArgumentException();
		mConnect.write(content);		
	}

}

/**
 * Sends TrueType fonts and PCX images to the printer for storage, each behind a CISDF header that
 * holds the target name, the byte length and a 16-bit checksum; BMP downloads raise
 * BarFunctionNoSupportException.
 */
public class LabelImageAndFontBPLC implements ILabelImageAndFont {
	@Override
	public void downloadTTF(String filename, String memlocation)
			throws IOException {
		if(memlocation == null) throw new IllegalArgumentException();
        // The file is read whole and closed in finally before being passed to the byte overload,
        // which validates and sends it.
        FileInputStream in = new FileInputStream(filename);
        byte[] input;
        try {
            input = new byte[in.available()];
            while(in.read(input) > 0);
        } finally {
            in.close();
        }
        downloadTTF(input, memlocation);
	}

	@Override
	public void downloadBMP(String filename, String memlocation)
			throws BarFunctionNoSupportException {
		throw new BarFunctionNoSupportException("No Support");
	}

	@Override
	public void downloadPCX(String filename, String memlocation)
			throws IOException {
		if(memlocation == null) throw new IllegalArgumentException();
		FileInputStream fin = null;  
		fin = new FileInputStream(filename);  
        byte[] buffer;
        try {
            buffer = new byte[fin.available()];
            while(fin.read(buffer) > 0);
        } finally {
            fin.close();
        }
		downloadPCX(buffer, memlocation);	
	}

	@Override
	public void downloadTTF(byte[] content, String memlocation)
			throws IOException {
		if(content == null) throw new IllegalArgumentException();
		if(memlocation == null) throw new IllegalArgumentException();
		byte[] buffer = content;
		
		// 16-bit two's complement checksum of the file bytes
        int i = 0;  
        int sum = 0;  
        for (i = 0; i < buffer.length; i++) {  
            int data = 0;  
            // Java bytes are signed, so adding 256 brings negative bytes into 0 to 255.
            if (buffer[i] < 0) {  
                data = buffer[i] + 256;  
            } else  
                data = buffer[i];  
  
            // Keeps the running sum within 16 bits by subtracting 65536 once it passes 0xFFFF.
            if (sum + data > 0xffff) {  
                sum = sum + data - 65536;  
            } else {  
                sum = sum + data;  
            }  
        }         
        // Bytes 0x01, 0x02, 0xFF sum to 258 = 0x0102; inverting gives 0xFEFD and adding 1 gives
        // 0xFEFE.
        sum = (sum & 0xffff) ^ 0xffff;  
        sum = sum + 1; 
		
		// Only empty content reaches 0x10000 here (0 inverts to 0xFFFF, plus 1), and this folds it
		// back to 0.
		sum = (sum)%65536;
		// Length as 8 uppercase hex digits and checksum as 4 lowercase ones, so a 1000-byte font
		// is announced as 000003E8; the raw bytes follow the header directly.
		String cmd = String.format("! CISDF\r\n%s.TTF\r\n%08X\r\n%04x\r\n", memlocation, content.length, sum);
		mConnect.write(cmd);
		mConnect.write(content);
	}

	@Override
	public void downloadBMP(byte[] content, String memlocation)
			throws BarFunctionNoSupportException {
		throw new BarFunctionNoSupportException("No Support");
	}

	@Override
	public void downloadPCX(byte[] content, String memlocation)
			throws IOException {
		if(memlocation == null) throw new IllegalArgumentException();
		if(content == null) throw new IllegalArgumentException();
		byte[] buffer = content;
         
		// 16-bit two's complement checksum of the file bytes
        int i = 0;  
        int sum = 0;  
        for (i = 0; i < buffer.length; i++) {  
            int data = 0;  
            if (buffer[i] < 0) {  
                data = buffer[i] + 256;  
            } else  
                data = buffer[i];  
  
            if (sum + data > 0xffff) {  
                sum = sum + data - 65536;  
            } else {  
                sum = sum + data;  
            }  
        }         
        sum = (sum & 0xffff) ^ 0xffff;  
        sum = sum + 1;  
		
		sum = (sum)%65536;
		// Same header as downloadTTF but with the .PCX suffix and a lowercase length, so 1000
		// bytes appear as 000003e8.
		String cmd = String.format("! CISDF\r\n%s.PCX\r\n%08x\r\n%04x\r\n", memlocation, content.length, sum);
		mConnect.write(cmd);
		mConnect.write(buffer);		
	}
}

/**
 * Asks the printer for its settings and status: each method writes a request and then reads the
 * reply on the same connection, raw settings come through getEEPValue, and the is... checks
 * refresh the shared status snapshot first. Values this class does not read, such as near-out
 * paper or ribbon, return false.
 */
public class LabelQueryBPLC implements ILabelQuery {

	@Override
	public InstructionType getPrinterLanguage() {		
		return InstructionType.BPLC;
	}

	@Override
	public String getFirmwareVersion() throws IOException, InterruptedException {
      // The reply is read up to CRLF into 64 bytes and the final two counted bytes are cut off;
      // when nothing is read the result is null.
      String cmd = new String("~WN01@version~\r\n");
      mConnect.write(cmd);
      byte[] buff = new byte[64];
      int ret;
      String str = null;
      ret = mConnect.readDataToString(buff, "\r\n");
      if(ret > 0)
      {
    	  str = new String(buff);
    	  str = str.substring(0, ret-2);
      }		
      return str;		
	}

	@Override
	public int getPrinterStatus() throws IOException, InterruptedException {
      // The reply is taken from one read of up to 256 bytes and must hold two comma-separated
      // lines of 12 and 11 fields; fewer lines or fields throw ArrayIndexOutOfBoundsException, and
      // non-numeric text throws NumberFormatException. It returns 0 after parsing and 1 when
      // nothing was read.
      mConnect.write(new String("! U1 HOST-STATUS\r\n"));
      byte[] buff = new byte[256];
      int ret = mConnect.read(buff);
      if(ret > 0)
      {
    	  String[] srcs = new String(buff).split("\r\n");
          String[] firstLineFields = srcs[0].split(",");
          String[] secondLineFields = srcs[1].split(",");

          // The first field of each line skips its first character, so a field written as x030
          // parses as 30.
          pHSPara.InterfaceSettings = Integer.valueOf(new String(firstLineFields[0].trim()).substring(1, firstLineFields[0].trim().length())).intValue();
          pHSPara.PaperOutFlag = Integer.valueOf(firstLineFields[1].trim()).intValue();
          pHSPara.PauseFlag = Integer.valueOf(firstLineFields[2].trim()).intValue();
          pHSPara.LabelLength = Integer.valueOf(firstLineFields[3].trim()).intValue();
          pHSPara.NumberOfFormats = Integer.valueOf(firstLineFields[4].trim()).intValue();
          pHSPara.BufferFull = Integer.valueOf(firstLineFields[5].trim()).intValue();
          pHSPara.ComDiagnosticModeFlag = Integer.valueOf(firstLineFields[6].trim()).intValue();
          pHSPara.PartialFormatFlag = Integer.valueOf(firstLineFields[7].trim()).intValue();
          pHSPara.Unused = Integer.valueOf(firstLineFields[8].trim()).intValue();
          pHSPara.CorruptRAMFlag = Integer.valueOf(firstLineFields[9].trim()).intValue();
          pHSPara.UnderTemperatureRange = Integer.valueOf(firstLineFields[10].trim()).intValue();
          // substring from 0 to the full length keeps the whole last field.
          pHSPara.OverTemperatureRange = Integer.valueOf(new String(firstLineFields[11].trim()).substring(0, firstLineFields[11].trim().length())).intValue();

          pHSPara.FunctionSetting = Integer.valueOf(new String(secondLineFields[0].trim()).substring(1, secondLineFields[0].trim().length())).intValue();
          pHSPara.Unused1 = Integer.valueOf(secondLineFields[1].trim()).intValue();
          pHSPara.PrintHeadPutUp = Integer.valueOf(secondLineFields[2].trim()).intValue();
          pHSPara.RibbonFlag = Integer.valueOf(secondLineFields[3].trim()).intValue();
          pHSPara.PrintModeFlag = Integer.valueOf(secondLineFields[4].trim()).intValue();
          pHSPara.PrintMode = Integer.valueOf(secondLineFields[5].trim()).intValue();
          pHSPara.PrintWidth = Integer.valueOf(secondLineFields[6].trim()).intValue();
          pHSPara.LabelWaitFlag = Integer.valueOf(secondLineFields[7].trim()).intValue();
          pHSPara.AvailableLabelLength = Integer.valueOf(secondLineFields[8].trim()).intValue();
          pHSPara.PrintWhilePrinting = Integer.valueOf(secondLineFields[9].trim()).intValue();
          pHSPara.NumOfRAMImage = Integer.valueOf(new String(secondLineFields[10].trim()).substring(0, secondLineFields[10].trim().length())).intValue();
   	  
    	  return 0;
      }
      return 1;
	}

	@Override
	public Boolean isReadyToPrint() throws IOException, InterruptedException{
     getPrinterStatus(); //更新打印机状态

     // Ready only when none of the six flags equals 1.
     if((pHSPara.PauseFlag == 1) ||
        (pHSPara.PaperOutFlag == 1) ||
        (pHSPara.OverTemperatureRange == 1) ||
         (pHSPara.PrintHeadPutUp == 1) ||
         (pHSPara.BufferFull == 1) ||
         (pHSPara.RibbonFlag == 1) )
    	 return false;
     
     return true;
	}

	@Override
	public Boolean isPaused() throws IOException, InterruptedException {
		getPrinterStatus();
		if(pHSPara.PauseFlag == 1)
			return true;
		else
			return false;
	}

	@Override
	public Boolean isPaperOut() throws IOException, InterruptedException {
		getPrinterStatus();
		if(pHSPara.PaperOutFlag == 1)
			return true;
		else
			return false;
	}

	@Override
	public Boolean isPaperNearOut() {
		return false;
	}

	@Override
	public Boolean isHeadTooHot() throws IOException, InterruptedException {
		getPrinterStatus();
		if(pHSPara.OverTemperatureRange == 1)
			return true;
		else
			return false;
	}

	@Override
	public Boolean isHeadOpened() throws IOException, InterruptedException {
		getPrinterStatus();
		if(pHSPara.PrintHeadPutUp == 1)
			return true;
		else
			return false;
	}

	@Override
	public Boolean isReceiveBufferFull() throws IOException, InterruptedException {
		getPrinterStatus();
		if(pHSPara.BufferFull == 1)
			return true;
		else
			return false;
	}

	@Override
	public Boolean isRibbonOut() throws IOException, InterruptedException {
		getPrinterStatus();
		if(pHSPara.RibbonFlag == 1)
			return true;
		else
			return false;
	}

	@Override
	public Boolean isRibbonNearOut() {
		return false;
	}

	@Override
	public Boolean isCutterError() {
		return false;
	}

	@Override
	public Boolean isPrinterBusy() throws IOException, InterruptedException {
		getPrinterStatus();
		// Busy whenever the format count in the status reply is non-zero.
		if(pHSPara.NumberOfFormats != 0)
			return true;
		else
			return false;
	}

	@Override
	public Boolean hasOtherError() {
		return false;
	}

	@Override
	public Set<String> getFormatFileName() throws IOException, InterruptedException {
        Set<String> set = new HashSet<String>();  
		// Lists the directory, pausing 200 ms before and after reading up to the " Free" line; the
		// first line is skipped and the others are split on single spaces.
		mConnect.write(new String("! U1\r\nDIR\r\n"));
		StringBuffer sb = new StringBuffer();
		byte buff[] = new byte[1024];
		Thread.sleep(200);
		int ret = mConnect.readDataToString(buff, " Free\r\n");
		Thread.sleep(200);
		sb.append(new String(buff).substring(0, ret));
		String[] srcs = sb.toString().split("\r\n");
		String[] filename;
		for(int i = 1; i < srcs.length; i++)
		{
			filename = srcs[i].split(" ");
			for(int j = 0; j < filename.length; j++)
			{
				Log.i("file", filename[j]);
				// A token counts when .FMT appears after its first character; the set drops
				// duplicate names.
				if(filename[j].indexOf(".FMT", 0) > 0)
					set.add(filename[j]);
			}
		}
		return set;
	}

	@Override
	public String getFormatFileContent(String filename)
			throws BarFunctionNoSupportException {
		throw new BarFunctionNoSupportException("No Support");
	}

	@Override
	public Set<String> getImageFileName() throws IOException, InterruptedException {
        Set<String> set = new HashSet<String>();   
	     mConnect.write(new String("! U1\r\nDIR\r\n"));
	     StringBuffer sb = new StringBuffer();
	     byte buff[] = new byte[1024];
	     Thread.sleep(200);
	     int ret = mConnect.readDataToString(buff, " Free\r\n");
	     Thread.sleep(200);
	     sb.append(new String(buff).substring(0, ret));
	     String[] srcs = sb.toString().split("\r\n");
		String[] filename;
		for(int i = 1; i < srcs.length; i++)
		{
			filename = srcs[i].split(" ");
			for(int j = 0; j < filename.length; j++)
			{
				Log.i("file", filename[j]);
				// A name matching several of these tests is still stored once, because set ignores
				// repeats.
				if(filename[j].indexOf(".BMP", 0) > 0)
					set.add(filename[j]);
				if(filename[j].indexOf(".PCX", 0) > 0)
					set.add(filename[j]);
				if(filename[j].indexOf(".GRF", 0) > 0)
					set.add(filename[j]);
				if(filename[j].indexOf("PNG", 0) > 0)
					set.add(filename[j]);
			}
		}
		return set;

	}

	@Override
	public Set<String> getFontFileName() throws IOException, InterruptedException {
        Set<String> set = new HashSet<String>(); 		 		  
	     mConnect.write(new String("! U1\r\nDIR\r\n"));
	     StringBuffer sb = new StringBuffer();
	     byte buff[] = new byte[1024];
	     // Same directory read as the format listing but with 300 ms pauses, and names are trimmed
	     // before they are stored.
	     Thread.sleep(300);
	     int ret = mConnect.readDataToString(buff, " Free\r\n");
	     Thread.sleep(300);
	     sb.append(new String(buff).substring(0, ret));
	     String[] srcs = sb.toString().split("\r\n");
		String[] filename;
		for(int i = 1; i < srcs.length; i++)
		{
			filename = srcs[i].split(" ");
			for(int j = 0; j < filename.length; j++)
			{
				Log.i("file", filename[j]);
				if(filename[j].indexOf(".TTF", 0) > 0)
					set.add(filename[j].trim());
				if(filename[j].indexOf(".TTE", 0) > 0)
					set.add(filename[j].trim());
				if(filename[j].indexOf(".FNT", 0) > 0)
					set.add(filename[j].trim());
				if(filename[j].indexOf(".CSF", 0) > 0)
					set.add(filename[j].trim());
				if(filename[j].indexOf(".CPF", 0) > 0)
					set.add(filename[j].trim());
				if(filename[j].indexOf(".OTF", 0) > 0)
					set.add(filename[j].trim());
			}
		}
		return set;
	}

	@Override
	public Map<String, Integer> getRemainingMemory() throws IOException, InterruptedException {
 
		int i;
		int nStart;
		int nEnd;
		Map<String, Integer> map = new HashMap<String, Integer>();

		// Reads free flash and then free RAM, each with a getvar query whose reply is split at "
		// Free"; each number is parsed from the text before it and stored under Flash or RAM.
		mConnect.write(new String("! U1 getvar \"memory.flash_free\"\r\n"));

		byte[] buffer = new byte[64];
		mConnect.readDataToString(buffer," Free");

		String[] srcs = new String(buffer).split(" Free");
		if(srcs[0] == null) return null;
		
		// number starts after leading spaces and ends at a space, 'B' or 'b'
		byte[] buf = srcs[0].getBytes();
		// Scanning starts at index 1, so the first character is always skipped; for text "x  5120
		// bytes" the number starts at 3 and ends at the space at 7, giving 5120.
		for (i = 1; buf[i] == 0x20; i++);
		nStart = i;
		for (i = nStart; (buf[i] != 0x20) && buf[i] != 0x42 && buf[i] != 0x62; i++);
		nEnd = i;
		int nRemCount = Integer.valueOf(new String(srcs[0]).substring(nStart, nEnd));
		map.put(new String("Flash"), Integer.valueOf(nRemCount));

		mConnect.write(new String("! U1 getvar \"memory.ram_free\"\r\n"));

		byte[] buffer1 = new byte[64];
		mConnect.readDataToString(buffer1," Free");
		String[] srcs1 = new String(buffer1).split(" Free");	
        if(srcs1[0] == null) return null;
		
		byte[] buf1 = srcs1[0].getBytes();
		for (i = 1; buf1[i] == 0x20; i++);
		nStart = i;
		for (i = nStart; (buf1[i] != 0x20) && buf1[i] != 0x42 && buf1[i] != 0x62; i++);
		nEnd = i;
		int nRemCount1 = Integer.valueOf(new String(srcs1[0]).substring(nStart, nEnd));
		map.put(new String("RAM"), Integer.valueOf(nRemCount1));
		return map;
	}

	@Override
	public String getPrinterName() throws IOException, InterruptedException {
	      String cmd = new String("~~WN00@ini,r,PrinterName~\r\n");
	      mConnect.write(cmd);
	      byte[] buff = new byte[64];
	      int ret;
	      String str = null;
	      ret = mConnect.readDataToString(buff, "\r\n");
	      if(ret > 0)
	      {
	    	  str = new String(buff);
	    	  str = str.substring(0, ret-2);
	      }		
	      return str;		
	}

	@Override
	public int getPrintSpeed() throws IOException, InterruptedException {	
      int nSpeed = getEEPValue(new String("~~WN00@eep,r,0x0f,0,15"));
      // Divides by 25.4 and rounds half up: 127 gives exactly 5, and 152 gives 5.98 + 0.5,
      // truncated to 6.
      nSpeed = (int)(nSpeed / 25.4 + 0.5) ;
	  return nSpeed;
	}

	@Override
	public int getPrintDensity() {
		try {
			throw new BarFunctionNoSupportException("No Support");
		} catch (BarFunctionNoSupportException e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public PaperMode getPaperMode() throws IOException, InterruptedException {
		int n = getEEPValue(new String("~~WN00@eep,r,1C,0,2~"));
		// The raw value is used as the enum ordinal, so a value past the last constant throws
		// ArrayIndexOutOfBoundsException.
		return PaperMode.values()[n];
	}

	@Override
	public int getResolution() throws IOException, InterruptedException {
		int dpi = getEEPValue(new String("~~WN00@eep,r,18,0,7~"));
		// Multiplies by 25.4 and truncates, so 8 gives 203.2 and then 203.
		return (int)(dpi*25.4f);
	}

	@Override
	public SensorMode getSensorMode() throws IOException, InterruptedException {
		int sm = getEEPValue(new String("~~WN00@eep,r,2B,0,2~\r\n"));
		// 0 selects SensorMode.values()[1] and any other value values()[2].
		if(0 == sm)
		{
			return SensorMode.values()[1];
		}else
		{
			return SensorMode.values()[2];
		}
	}

	@Override
	public int getLabellength() throws IOException, InterruptedException {
		int returnValue = 0;
		// Reads the same field as getPaperMode; 0 selects one length field and any other value the
		// other.
		int pm = getEEPValue(new String("~~WN00@eep,r,1C,0,2~\r\n"));
		if(0 == pm)
		{
			returnValue = getEEPValue(new String("~~WN00@eep,r,1E,0,15~\r\n"));
		}else
		{
			returnValue = getEEPValue(new String("~~WN00@eep,r,1B,0,15~\r\n"));
		}
		return returnValue;
	}

	@Override
	public String getSerialNumber() throws IOException, InterruptedException {
	      String cmd = new String("~~WN00@ini,r,Serial0~");
	      mConnect.write(cmd);
	      byte[] buff = new byte[64];
	      int ret;
	      String str = null;
	      ret = mConnect.readDataToString(buff, "\r\n");
	      if(ret > 0)
	      {
	    	  str = new String(buff);
	    	  str = str.substring(0, ret-2);
	      }		
	      return str;		
	}

	@Override
	public String getSDKVersion() {
		return new String("1.0");
	}

	@Override
	public int getTearOffset() throws IOException, InterruptedException {
		int nNval = 0;
		nNval = getEEPValue(new String("~~WN00@eep,r,01,0,7~\r\n"));
		// bit 7 is the sign, bits 0-6 the magnitude
		if((nNval & 0x80) > 0)
		{
			nNval = -(nNval & 0x7f) ;
		}else{
			// Only the low byte matters: 0x85 gives -5, 0x05 gives 5, and 0x0185 also gives -5.
			nNval = nNval & 0x7f;
		}
		return nNval;
	}

	@Override
	public PrintMode getPrintMode() throws IOException, InterruptedException {
		int nPm = getEEPValue(new String("~~WN00@eep,r,1C,4,7~"));
		return PrintMode.values()[nPm];
	}

	@Override
	public PrintMethod getPrintMethod() throws IOException, InterruptedException {
		int nPm = getEEPValue(new String("~~WN00@eep,r,0D,0,1~"));
		return PrintMethod.values()[nPm];
	}

	@Override
	public int getPrintVerticalOffset() throws IOException, InterruptedException {
		int nNval = 0;
		nNval = getEEPValue(new String("~~WN00@eep,r,01,8,15~\r\n"));
		// Same sign-and-magnitude rule as getTearOffset, applied to the bits read from this field.
		if((nNval & 0x80) != 0)
		{
			nNval = -(nNval & 0x7f);
		}else
		{
			nNval = nNval & 0x7f;
		}
		return nNval;
	}

	@Override
	public int getprintHorizontalOffset() throws IOException, InterruptedException {
		int n = getEEPValue(new String("~~WN00@eep,r,0C,0,15~"));
		// The cast reads the 16 bits as signed before negating, so 0xFFF6 (-10) becomes 10 and
		// 0x000A becomes -10.
		n = -(short)n;
		return n;
	}

	@Override
	public PrinterDirection getPrintDirection() throws IOException, InterruptedException {
		int p = getEEPValue(new String("~~WN00@eep,r,48,0,1~\r\n"));
		// The raw value is used as the PrinterDirection ordinal.
		return PrinterDirection.values()[p];
	}
	}
	
}
