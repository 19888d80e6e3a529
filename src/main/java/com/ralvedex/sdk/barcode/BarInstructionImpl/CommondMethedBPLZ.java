/*
 * Turns the label SDK's printer interfaces into caret and tilde command strings of a text printer
 * language and sends them through a DeviceConnect. One outer object holds the connection, the
 * multi-column layout state and a cached status record, and six non-static inner classes (config,
 * format, control, edit, image and font, query) all write through that same connection and share
 * those fields. A label is built in order: setColumn sets the column layout, setLabelSize opens a
 * format with ^XA and the total page width, each drawing method adds its field once per column
 * with x shifted right, and print closes the format with ^PQ and ^XZ. Query methods send a
 * request, read the reply through mConnect and parse it: ~HS status lines go into pHSPara, and
 * @eep reads go through getEEPValue, which returns one hex field as an int.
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
import com.ralvedex.sdk.imageproc.DataProcess;
import com.ralvedex.sdk.imageproc.GRFCompress;
import com.ralvedex.sdk.unit.PrnUnit;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Package-private, and the constructor is private, so instances come only from builder. Because
 * the inner classes are non-static, each one must be created from an instance (for example
 * outer.new LabelEditBPLZ()), so every interface object made from one instance shares its
 * connection, layout fields and status cache.
 */
class CommondMethedBPLZ {
    /**
     * Every command in the class is written through this connection. It is set once in the
     * constructor and never checked for null.
     */
    private DeviceConnect mConnect = null;
    private int mDPI = 203;
    private PrnUnit mUnit = PrnUnit.Dot;
    /**
     * Number of side-by-side labels across the page. Every drawing method loops this many times,
     * so a value of 0 makes them write nothing at all.
     */
    private int mColumn = 1;
    /**
     * Space between columns, in the same units as the coordinates. It is added together with
     * mLabelWidth to shift x for each further column.
     */
    private int mGap = 0;
    /**
     * Width of one column's label. Only setLabelSize sets it, so it stays 0 until then, and before
     * that call the later columns shift by mGap alone.
     */
    private int mLabelWidth = 0;
    /**
     * Cache of the last parsed ~HS reply. getPrinterStatus overwrites it and the is* queries read
     * it, so every query made on one outer instance sees the values left by the most recent status
     * read.
     */
    private BarPrintQuery pHSPara = new BarPrintQuery();

    private CommondMethedBPLZ(DeviceConnect mcon) {
        this.mConnect = mcon;
    }

    /**
     * Returns the same language tag as LabelQueryBPLZ.getPrinterLanguage reports through
     * InstructionType.
     */
    @Override
    public String toString() {
        return new String("BPLZ");
    }

    /**
     * Each call creates a separate instance with its own layout state and status cache, even when
     * the same connection is passed in.
     */
    public static CommondMethedBPLZ builder(DeviceConnect mcon) {
        return new CommondMethedBPLZ(mcon);
    }

    /**
     * Printer settings. Each method sends a complete ^XA...^XZ format or a single tilde command at
     * once, and none of them reads or changes the column layout.
     */
    public class LabelConfigBPLZ implements ILabelConfig {

        @Override
        public void restoreDefaults() throws IOException {
            String bplz = String.format("^XA^JUF^XZ\r\n");
            mConnect.write(bplz);
        }

        @Override
        public void deleteFile(String name) throws IOException {
            // The name goes into ^ID unchanged, so any device prefix or extension must already be
            // part of it.
            if (name == null) {
                throw new IllegalArgumentException();
            }
            String bplz = String.format("^XA^ID%s^XZ\r\n", name);
            mConnect.write(bplz);
        }

        @Override
        public void formatFlash() throws IOException {
            String bplz = String.format("^XA^JBE^XZ\r\n");
            mConnect.write(bplz);
        }

        @Override
        public void setClock(Calendar c) throws IOException {
            // Calendar.MONTH is zero-based, so 1 is added. Calendar.HOUR_OF_DAY is the 24-hour
            // field, running 0 to 23.
            String bplz = String.format("^XA^ST%d,%d,%d,%d,%d,%d^XZ\r\n", c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.YEAR), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
            mConnect.write(bplz);
        }

        @Override
        public void setPrintSpeed(int nValue) throws IOException {
            // Only the lower bound is clamped. For example 0 becomes "^XA^PR1^XZ", while large
            // values pass unchanged. Unlike most commands here, no CRLF is appended.
            if (nValue < 1) {
                nValue = 1;
            }

            String bplz = String.format("^XA^PR%d^XZ", nValue);
            mConnect.write(bplz);
        }

        @Override
        public void setPrintDensity(int nValue) throws IOException {
            // Only the upper bound is clamped. For example 45 is sent as "~SD30\r\n", while zero
            // and negative values pass through unchanged.
            if (nValue > 30) {
                nValue = 30;
            }

            String bplz = String.format("~SD%d\r\n", nValue);
            mConnect.write(bplz);
        }

        @Override
        public void setPaperMode(PaperMode paperMode) throws IOException {
            // 'M' is the fallback for every mode other than WebSensing and Continue, null
            // included, so this method never rejects its argument.
            int nMode = 'M';
            if (paperMode == PaperMode.WebSensing) {
                nMode = 'W';
            } else if (paperMode == PaperMode.Continue) {
                nMode = 'N';
            }

            // ^JSA is placed ahead of ^MN inside the same format, so both settings are sent
            // together in one write.
            String bplz = String.format("^XA^JSA^MN%c^XZ\r\n", (char) nMode);
            mConnect.write(bplz);
        }

        @Override
        public void setLabelOffset(int nValue, int nColor) throws IOException {
            // The offset is negated before it is sent. For example nValue 12 with nColor 3 gives
            // "^XA^LS-12^LT3^XZ\r\n".
            String strCmd = String.format("^XA^LS%d^LT%d^XZ\r\n", -nValue, nColor);
            mConnect.write(strCmd);
        }

        @Override
        public void setReference(int nRefX, int nRefY) throws IOException {
            String strCmd = String.format("^XA^LH%d,%d^XZ\r\n", nRefX, nRefY);
            mConnect.write(strCmd);
        }

        /**
         * This three-argument overload always throws and sends nothing. Only the two-argument
         * overload below writes commands.
         */
        @Override
        public void setPrintMode(PrintMode outMode, PrintMethod method, int BlackMarkLength) throws BarFunctionNoSupportException {
            throw new BarFunctionNoSupportException("No Support");
        }

        @Override
        public void setPrintMode(PrintMode outMode, PrintMethod method) throws IOException {
            String strCmdOutMode = null;
            String strCmdPrintMethod = null;
            if (outMode == PrintMode.TearOff) {
                strCmdOutMode = new String("T");
            } else if (outMode == PrintMode.PeelOff) {
                strCmdOutMode = new String("P");
            } else if (outMode == PrintMode.Rewind) {
                strCmdOutMode = new String("R");
            } else if (outMode == PrintMode.Cutter) {
                strCmdOutMode = new String("C");
            }

            // This first write opens a format and leaves it unclosed, and the second write adds
            // ^MT and the closing ^XZ. The two writes must therefore stay in this order, with no
            // other write from this connection between them.
            String strCmd = String.format("^XA^MM%s", strCmdOutMode);
            mConnect.write(strCmd);

            if (method == PrintMethod.DirectThermal) {
                strCmdPrintMethod = new String("D");
            } else if (method == PrintMethod.ThermalTransfer) {
                strCmdPrintMethod = new String("T");
            }

            strCmd = String.format("^MT%s^XZ\r\n", strCmdPrintMethod);
            mConnect.write(strCmd);
        }

        @Override
        public void setPrintDirection(PrinterDirection direction) throws IOException {
            String strCmdDirection;
            // Only Normal and Rotation180 are accepted. Null or any other direction throws
            // IllegalArgumentException before anything is sent.
            if (direction == PrinterDirection.Normal) {
                strCmdDirection = String.format("^XA^PON^XZ\r\n");
                mConnect.write(strCmdDirection);
            } else if (direction == PrinterDirection.Rotation180) {
                strCmdDirection = String.format("^XA^POI^XZ\r\n");
                mConnect.write(strCmdDirection);
            } else {
                throw new IllegalArgumentException();
            }
        }

    }

    /**
     * Sends stored-format files to the printer and recalls them by name, filling their numbered
     * fields with values.
     */
    public class LabelFormatBPLZ implements ILabelFormat {

        @Override
        public void downloadFormat(String strPath) throws IOException {
            FileInputStream input;

            // The file's bytes are written unchanged, with no ^XA or ^XZ added, so the file must
            // already hold complete commands. A missing file throws FileNotFoundException here.
            input = new FileInputStream(strPath);
            byte[] buffer;
            try {
                // The buffer is sized from available(). An empty file gives a zero-length array,
                // the loop is skipped, and an empty write follows.
                buffer = new byte[input.available()];
                while (buffer.length > 0 && input.read(buffer) != -1) {
                }
            } finally {
                // The finally block closes the stream even when read throws, and the write below
                // only runs after reading has succeeded.
                input.close();
            }

            mConnect.write(buffer);
        }

        @Override
        public void printStoredFormat(String FormatName, Map<String, String> map) throws IOException {
            if (null == FormatName) {
                throw new IllegalArgumentException();
            }
            StringBuffer lpCmdBuf = new StringBuffer();

            // ".ZPL" is always appended, so FormatName must be given without its extension. For
            // example "E:SHIP" gives "^XA^XFE:SHIP.ZPL^FS".
            lpCmdBuf.append(String.format("^XA^XF%s%s^FS", FormatName, ".ZPL"));

            // A null map throws NullPointerException here, after the name check has passed. An
            // empty map recalls the format with no field data.
            Set<String> keys = map.keySet();

            String key = null;
            // Each entry becomes "^FN key ^FD value ^FS". For example {"1": "ABC"} adds
            // "^FN1^FDABC^FS". Entries follow the map's own iteration order, and a null value is
            // appended as the text "null".
            for (Iterator<String> ite = keys.iterator(); ite.hasNext(); ) {
                key = ite.next();
                lpCmdBuf.append(String.format("^FN%s^FD", key));
                lpCmdBuf.append(map.get(key));
                lpCmdBuf.append(new String("^FS"));
            }

            // No ^XZ is written, so the format stays open until print() appends ^PQ and ^XZ.
            mConnect.write(lpCmdBuf.toString());
        }

        @Override
        public void downloadFormat(byte[] pData) throws IOException {
            // Null data is rejected. Otherwise the bytes are sent unchanged, like the file
            // overload above.
            if (null == pData) {
                throw new IllegalArgumentException();
            }
            mConnect.write(pData);
        }

    } //End LabelFormat


    /**
     * Print and device actions. print ends a label, and the others send single commands that do
     * not touch the layout state.
     */
    public class LabelControlBPLZ implements ILabelControl {


        @Override
        public void print(int nLabelSets, int nCopies) throws IOException {
            // Negative counts are rejected, and zero passes. For example (2, 3) sends
            // "^PQ2,,3^XZ\r\n". This ^XZ closes the format that setLabelSize opened, so print must
            // be the last call for a label.
            if (nLabelSets < 0) {
                throw new IllegalArgumentException();
            }
            if (nCopies < 0) {
                throw new IllegalArgumentException();
            }
            String strCmd = String.format("^PQ%d,,%d^XZ\r\n", nLabelSets, nCopies);
            mConnect.write(strCmd);
        }

        @Override
        public void feedLabel() throws IOException {
            // Written on its own, with no ^XA/^XZ framing and no CRLF. calibrate, reboot and the
            // two report methods below follow the same pattern.
            String strCmd = new String("~PH");
            mConnect.write(strCmd);
        }

        @Override
        public void cut() throws IOException {
            // Unlike the tilde commands around it, this one is a complete ^XA...^XZ format with a
            // CRLF.
            String strCmd = new String("^XA^CN0^XZ\r\n");
            mConnect.write(strCmd);
        }

        @Override
        public void calibrate() throws IOException {
            String strCmd = new String("~JC");
            mConnect.write(strCmd);
        }

        @Override
        public void reboot() throws IOException {
            String strCmd = new String("~JR");
            mConnect.write(strCmd);
        }

        @Override
        public void printSelfCheckingPaper() throws IOException {
            // printSelfCheckingPaper and PrintConfiguration send the identical "~WC" string.
            String strCmd = new String("~WC");
            mConnect.write(strCmd);
        }

        @Override
        public void PrintConfiguration() throws IOException {
            String strCmd = new String("~WC");
            mConnect.write(strCmd);
        }


        @Override
        public void selfCheck() throws BarFunctionNoSupportException {
            // Always throws and sends nothing.
            throw new BarFunctionNoSupportException("No Support");
        }

    }


    /**
     * Builds label content. Every drawing method repeats its field once per column, reading
     * mColumn, mGap and mLabelWidth from the outer instance, so setColumn and then setLabelSize
     * must come before any drawing.
     */
    public class LabelEditBPLZ implements ILabelEdit {

        @Override
        public void setLabelSize(int nWidth, int nHeight) throws IOException {

            String strCmd;
            // Total page width across all columns. For example 3 columns, gap 16 and width 400
            // give 2*16 + 3*400 = 1232, and a single column gives just nWidth because the gap term
            // becomes 0. This reads mColumn and mGap, so setColumn must be called first.
            int pSize = ((mColumn - 1) * mGap + mColumn * nWidth);

            // Opens the format with ^XA but does not close it. Later drawing calls add their
            // fields to this same format, and print() closes it.
            strCmd = String.format("^XA^PW%d^LL%d\r\n", pSize, nHeight);
            mConnect.write(strCmd);
            // Stored after the write and read by every column shift, so later columns are placed
            // one label width plus one gap apart.
            mLabelWidth = nWidth;

        }

        @Override
        public void printText(int nStartX, int nStartY, String pTextName, String pString, Rotation ro, int width, int height, int alignment) throws IOException {

            // Only the two strings are checked. Rotation, size and alignment are not validated,
            // and alignment is never written.
            if (null == pTextName) {
                throw new IllegalArgumentException();
            }
            if (null == pString) {
                throw new IllegalArgumentException();
            }

            // The x position moves right once for each extra column. For example x 20, gap 16 and
            // label width 400 give 20, 436 and 852 for three columns. nStartX is a local copy, so
            // the caller's value is unchanged.
            for (int nCount = 0; nCount < mColumn; nCount++) {
                if (nCount > 0) {
                    nStartX += mGap + mLabelWidth;
                }
                String strRotation = null;
                // Null or any unlisted rotation falls back to "N" here, whereas the barcode
                // methods below map those same cases to "B".
                if (ro == Rotation.Rotation0) {
                    strRotation = new String("N");//0
                } else if (ro == Rotation.Rotation90) {
                    strRotation = new String("R");//90
                } else if (ro == Rotation.Rotation180) {
                    strRotation = new String("I");//180
                } else if (ro == Rotation.Rotation270) {
                    strRotation = new String("B");//270
                } else {
                    strRotation = new String("N");//0
                }
                StringBuffer buffer = new StringBuffer();
                // Height is written before width in ^A@. The CRLF follows ^FD, so it sits between
                // the field start and the text itself.
                buffer.append(String.format("^A@%s,%d,%d,%s^FO%d,%d^FH_^FD\r\n", strRotation, height, width, pTextName, nStartX, nStartY));
                buffer.append(pString);
                buffer.append(new String("^FS\r\n"));
                // Each column gets its own buffer and its own write.
                mConnect.write(buffer.toString());
            }
        }

        @Override
        public void printBarcode1D(int nLeft, int nTop, BarCodeType nType, Rotation ro, byte[] content, int height, HRIPosition hriPosition, int barWidth, int barRatio) throws BarFunctionNoSupportException, IOException {

            String strRotation = null;
            String strHRI = null;
            String strCmd = null;
            if (null == content) {
                throw new IllegalArgumentException();
            }
            // Float division gives the bar ratio that ^BY receives, printed with one decimal. For
            // example barRatio 6 with barWidth 2 gives "3.0", and 5 with 2 gives "2.5".
            float ratio = barRatio / (barWidth * 1.0f);

            for (int nCount = 0; nCount < mColumn; nCount++) {
                if (nCount > 0) {
                    nLeft += mGap + mLabelWidth;
                }
                // Rotation is recomputed on every pass. Null or any rotation not listed maps to
                // "B".
                if (ro == Rotation.Rotation0) {
                    strRotation = new String("N");//0
                } else if (ro == Rotation.Rotation90) {
                    strRotation = new String("R");//90
                } else if (ro == Rotation.Rotation180) {
                    strRotation = new String("I");//180
                } else {
                    strRotation = new String("B");//270
                }

                // Only None and AlignCenter are accepted. Any other position throws on the first
                // pass, before anything is written for this barcode, and with mColumn 0 nothing is
                // checked.
                if (hriPosition == HRIPosition.None) {
                    strHRI = new String("N");
                } else if (hriPosition == HRIPosition.AlignCenter) {
                    strHRI = new String("Y");
                } else {
                    throw new BarFunctionNoSupportException("No Support");
                }

                // A null nType makes the enum switch throw NullPointerException. Every case shares
                // the ^FO origin and the ^BY module width and ratio, and they differ only in the
                // symbology command and its trailing flags.
                switch (nType) {
                    case Code128:
                        strCmd = String.format("^FO%d,%d^BY%d,%.1f^BC%s,%d,%s,N,N,N^FH_^FD", nLeft, nTop, barWidth, ratio, strRotation, height, strHRI);
                        break;
                    case CODABAR:
                        // CODABAR and Code39 put an N flag before the height, so their height is
                        // the third argument rather than the second.
                        strCmd = String.format("^FO%d,%d^BY%d,%.1f^BK%s,N,%d,%s,N,A,A^FH_^FD", nLeft, nTop, barWidth, ratio, strRotation, height, strHRI);
                        break;
                    case Code93:
                        strCmd = String.format("^FO%d,%d^BY%d,%.1f^BA%s,%d,%s,N,N^FH_^FD", nLeft, nTop, barWidth, ratio, strRotation, height, strHRI);
                        break;
                    case Code39:
                        strCmd = String.format("^FO%d,%d^BY%d,%.1f^B3%s,N,%d,%s,N^FH_^FD", nLeft, nTop, barWidth, ratio, strRotation, height, strHRI);
                        break;
                    case ITF25:
                        strCmd = String.format("^FO%d,%d^BY%d,%.1f^B2%s,%d,%s,N,N^FH_^FD", nLeft, nTop, barWidth, ratio, strRotation, height, strHRI);
                        break;
                    case UPCA:
                        strCmd = String.format("^FO%d,%d^BY%d,%.1f^BU%s,%d,%s,N,Y^FH_^FD", nLeft, nTop, barWidth, ratio, strRotation, height, strHRI);
                        break;
                    case CodeEAN8:
                        strCmd = String.format("^FO%d,%d^BY%d,%.1f^B8%s,%d,%s,N^FH_^FD", nLeft, nTop, barWidth, ratio, strRotation, height, strHRI);
                        break;
                    case CodeEAN13:
                        strCmd = String.format("^FO%d,%d^BY%d,%.1f^BE%s,%d,%s,N^FH_^FD", nLeft, nTop, barWidth, ratio, strRotation, height, strHRI);
                        break;
                    case UPCE:
                        strCmd = String.format("^FO%d,%d^BY%d,%.1f^B9%s,%d,%s,N,Y^FH_^FD", nLeft, nTop, barWidth, ratio, strRotation, height, strHRI);
                        break;

                    default:
                        strCmd = null;
                        break;
                }

                // Each column is sent as three writes: the header ending in ^FD, the content as
                // raw bytes with no conversion, and then ^FS.
                mConnect.write(strCmd);
                mConnect.write(content);
                strCmd = new String("^FS");
                mConnect.write(strCmd);
            }
        }

        /**
         * strECC is inserted verbatim, and nModel is written before nWideBarWidth. Only a null
         * string is rejected.
         */
        @Override
        public void printBarcodeQR(int nStartX, int nStartY, Rotation rotation, String pString, String strECC, int nWideBarWidth, int nModel) throws IOException {
            String strCmd = null;
            if (null == pString) {
                throw new IllegalArgumentException();
            }
            String strRotation = null;
            if (rotation == Rotation.Rotation0) {
                strRotation = new String("N");//0
            } else if (rotation == Rotation.Rotation90) {
                strRotation = new String("R");//90
            } else if (rotation == Rotation.Rotation180) {
                strRotation = new String("I");//180
            } else {
                strRotation = new String("B");//270
            }
            for (int nCount = 0; nCount < mColumn; nCount++) {
                if (nCount > 0) {
                    nStartX += mGap + mLabelWidth;
                }

                // For example (10, 20) with Rotation0, model 2, width 5 and ECC "Q" gives
                // "^FO10,20^BQN,2,5,Q^FH_^FD", followed by the data and ^FS.
                strCmd = String.format("^FO%d,%d^BQ%s,%d,%d,%s^FH_^FD", nStartX, nStartY, strRotation, nModel, nWideBarWidth, strECC);
                mConnect.write(strCmd);
                mConnect.write(pString);
                strCmd = new String("^FS");
                mConnect.write(strCmd);
            }
        }

        @Override
        public void printBarcodePDF417(int nStartX, int nStartY, Rotation rotation, String pString, int nErrorCorrect, int nWideBarWidth, int nHeight, int nColumnCount, int nRowCount) throws IOException {
            String strCmd = null;
            if (null == pString) {
                throw new IllegalArgumentException();
            }
            String strRotation = null;
            if (rotation == Rotation.Rotation0) {
                strRotation = new String("N");//0
            } else if (rotation == Rotation.Rotation90) {
                strRotation = new String("R");//90
            } else if (rotation == Rotation.Rotation180) {
                strRotation = new String("I");//180
            } else {
                strRotation = new String("B");//270
            }
            for (int nCount = 0; nCount < mColumn; nCount++) {
                if (nCount > 0) {
                    nStartX += mGap + mLabelWidth;
                }

                // The module width goes into ^BY, and the ^B7 arguments follow in the order
                // height, error correction, rows, columns. This is rows before columns, even
                // though the parameters list columns first.
                strCmd = String.format("^FO%d,%d^BY%d^B7%s,%d,%d,%d,%d,N^FH_^FD", nStartX, nStartY, nWideBarWidth, strRotation, nHeight, nErrorCorrect, nRowCount, nColumnCount);
                mConnect.write(strCmd);
                mConnect.write(pString);
                strCmd = new String("^FS");
                mConnect.write(strCmd);
            }
        }

        @Override
        public void printBarcodeMaxiCode(int nStartX, int nStartY, String pString, int nModel) throws IOException {
            // Only modes 2 through 6 are accepted, so for example 1 or 7 throws before anything is
            // sent.
            if (null == pString || nModel < 2 || nModel > 6) {
                throw new IllegalArgumentException();
            }

            for (int nCount = 0; nCount < mColumn; nCount++) {
                if (nCount > 0) {
                    nStartX += mGap + mLabelWidth;
                }

                // The mode is followed by fixed 1,1 values, and the data is written separately.
                mConnect.write(String.format("^FO%d,%d^BD%d,1,1^FH_^FD", nStartX, nStartY, nModel));
                mConnect.write(pString);
                mConnect.write(String.format("^FS"));
            }
        }

        @Override
        public void printBarcodeDataMatrix(int x, int y, Rotation rotation, String content, int row, int col, int width) throws IOException {
            // Starts at 2 and becomes 1 only for square symbols, as decided below.
            int type = 2;
            if (null == content || width < 1) {
                throw new IllegalArgumentException();
            }
            // DataProcess.ValidRowsColumnsDM decides which row and column pairs are allowed. A
            // rejected pair throws before any write.
            DataProcess dp = new DataProcess();
            boolean bValid = dp.ValidRowsColumnsDM(row, col);
            if (bValid == false) {
                throw new IllegalArgumentException();
            }

            String strRotation = null;
            if (rotation == Rotation.Rotation0) {
                strRotation = new String("N");//0
            } else if (rotation == Rotation.Rotation90) {
                strRotation = new String("R");//90
            } else if (rotation == Rotation.Rotation180) {
                strRotation = new String("I");//180
            } else {
                strRotation = new String("B");//270
            }
            // For example 16x16 gives type 1, and 12x36 keeps type 2.
            if (row == col) {
                type = 1;
            }
            for (int nCount = 0; nCount < mColumn; nCount++) {
                if (nCount > 0) {
                    x += mGap + mLabelWidth;
                }

                // Columns are written before rows. For example (10, 10), Rotation0, width 4 and
                // 16x16 give "^FO10,10^BXN,4,,16,16,,,1^FH_^FD".
                mConnect.write(String.format("^FO%d,%d^BX%s,%d,,%d,%d,,,%d^FH_^FD", x, y, strRotation, width, col, row, type));
                mConnect.write(content);
                mConnect.write(String.format("^FS\r\n"));
            }
            return;
        }

        /**
         * Recalls an image already stored on the printer by name, once per column. Nothing is
         * downloaded here.
         */
        @Override
        public void printStoredImage(int nStartX, int nStartY, String pImageName) throws IOException {
            if (null == pImageName) {
                throw new IllegalArgumentException();
            }

            for (int nCount = 0; nCount < mColumn; nCount++) {
                if (nCount > 0) {
                    nStartX += mGap + mLabelWidth;
                }
                mConnect.write(String.format("^FO%d,%d^IM%s^FS", nStartX, nStartY, pImageName));
            }
        }

        @Override
        public void printImage(int nStartX, int nStartY, String pImagePath) throws IOException {
            FileInputStream input;

            // A missing file throws FileNotFoundException from this constructor.
            input = new FileInputStream(pImagePath);
            if (input == null) {
                throw new IllegalArgumentException();
            }

            Bitmap bitmap;
            try {
                // The stream is closed in finally whether or not decoding works. Data that cannot
                // be decoded yields null, which is rejected just below.
                bitmap = BitmapFactory.decodeStream(input);
            } finally {
                input.close();
            }
            if (bitmap == null) {
                throw new IllegalArgumentException();
            }

            // Delegates to the Bitmap overload, which does the conversion, download and per-column
            // placement.
            this.printImage(nStartX, nStartY, bitmap);
        }

        @Override
        public void printImage(int nStartX, int nStartY, Bitmap pBitmap) throws IOException {
            if (null == pBitmap) {
                throw new IllegalArgumentException();
            }
            int nWidth = pBitmap.getWidth();
            int nHeight = pBitmap.getHeight();
            // Bytes per row, with each row padded to a multiple of 32 pixels. For example width
            // 100 gives (131/32)=4, then 4*32/8 = 16 bytes; width 32 gives 4 bytes, and width 33
            // gives 8.
            int nRowBytes = (nWidth + 31) / 32 * 32 / 8;
            // Size of the one-bit image data. For example 16-byte rows with 50 rows give 800.
            int nGRFBufLen = nRowBytes * nHeight;
            int nTmpBufLen = (nGRFBufLen + 62);
            // The conversion buffer has 62 bytes beyond the image data. compressBuf is twice that
            // total size, which leaves room for the compressor's output.
            byte[] RGBBuf = new byte[nGRFBufLen + 62];
            Arrays.fill(RGBBuf, (byte) 0);
            byte[] compressBuf = new byte[nTmpBufLen * 2];
            GRFCompress GrfCom = new GRFCompress();

            // A negative result from ImageFormatConvert means the conversion failed; it throws
            // here, before anything is sent.
            int nRet = GrfCom.ImageFormatConvert(pBitmap, RGBBuf);
            if (nRet < 0) {
                throw new IllegalArgumentException();
            }
            // XOR with 255 flips every bit of the whole buffer, including the 62 extra bytes. Only
            // the first nGRFBufLen bytes are compressed later.
            for (int i = 0; i < RGBBuf.length; i++) {
                RGBBuf[i] = (byte) (RGBBuf[i] ^ 255);
            }

            byte[] bit = {-128, 64, 32, 16, 8, 4, 2, 1};
            byte[] bit1 = {127, -65, -33, -17, -9, -5, -3, -2};
            // clear the padding bits past the image width in every row
            for (int i = 0; i < nHeight; i++) {
                // j covers the bit positions from the image width up to the padded row width. For
                // width 100 and 16-byte rows, that is bits 100 to 127 of each row: j/8 picks the
                // byte and j&7 picks the bit within it.
                for (int j = nWidth; j < nRowBytes * 8; j++) {
                    RGBBuf[i * nRowBytes + j / 8] &= bit1[j & 7];
                }
            }
            // Reverses the row order by swapping row i with row nHeight-1-i. For example height 5
            // swaps rows 0 and 4, then 1 and 3, and leaves row 2 in place. Each swap uses a
            // temporary row buffer.
            for (int i = 0; i < nHeight / 2; i++) {
                byte[] buf = new byte[nRowBytes];
                System.arraycopy(RGBBuf, (nHeight - i - 1) * nRowBytes, buf, 0, nRowBytes);
                System.arraycopy(RGBBuf, i * nRowBytes, RGBBuf, (nHeight - i - 1) * nRowBytes, nRowBytes);
                System.arraycopy(buf, 0, RGBBuf, i * nRowBytes, nRowBytes);
            }
            // GRFDataCompress returns the compressed length, and exactly that many bytes are
            // copied into compressBuf1. A negative length would make the array allocation throw
            // NegativeArraySizeException.
            nRet = GrfCom.GRFDataCompress(RGBBuf, nGRFBufLen, nRowBytes, compressBuf);
            byte[] compressBuf1 = new byte[nRet];
            System.arraycopy(compressBuf, 0, compressBuf1, 0, nRet);

            // The header declares the uncompressed total and the row width, followed by the
            // compressed bytes. For example 16-byte rows with 50 rows give
            // "~DGR:PRNBUF.GRF,800,16,". Every call downloads under this same name, once, before
            // the per-column recalls.
            String strCmd = String.format("~DGR:PRNBUF.GRF,%d,%d,", nGRFBufLen, nRowBytes);
            mConnect.write(strCmd);
            mConnect.write(compressBuf1);

            for (int nCount = 0; nCount < mColumn; nCount++) {
                if (nCount > 0) {
                    nStartX += mGap + mLabelWidth;
                }

                // Each column recalls the downloaded graphic at scale 1,1.
                strCmd = String.format("^FO%d,%d^XGR:PRNBUF.GRF,1,1^FS", nStartX, nStartY);
                mConnect.write(strCmd);
            }
        }

        @Override
        public void clearPrintBuffer() throws BarFunctionNoSupportException {
            // Always throws and sends nothing.
            throw new BarFunctionNoSupportException("No Support");
        }

        @Override
        public void printRectangle(int nStartX, int nStartY, int nEndX, int nEndY, int nLineWidth) throws IOException {
            String strCmd;

            for (int nCount = 0; nCount < mColumn; nCount++) {
                if (nCount > 0) {
                    nStartX += mGap + mLabelWidth;
                }
                // nEndX and nEndY go into ^GB as given, with no subtraction of the start point.
                strCmd = String.format("^FO%d,%d^GB%d,%d,%d^FS\r\n", nStartX, nStartY, nEndX, nEndY, nLineWidth);
                mConnect.write(strCmd);
            }
        }

        @Override
        public void printEllipse(int nStartX, int nStartY, int nEndX, int nEndY, int nLineWidth) throws IOException {
            String strCmd = null;

            for (int nCount = 0; nCount < mColumn; nCount++) {
                if (nCount > 0) {
                    nStartX += mGap + mLabelWidth;
                }
                // As in printRectangle, the end values go into ^GE unchanged, followed by a fixed
                // B.
                strCmd = String.format("^FO%d,%d^GE%d,%d,%d,B^FS\r\n", nStartX, nStartY, nEndX, nEndY, nLineWidth);
                mConnect.write(strCmd);
            }
        }

        @Override
        public void printLine(int nStartX, int nStartY, int nEndX, int nEndY, int nLineWidth) throws IOException {
            String strCmd = null;
            int pStartXAX = 0;
            int pStartYAY = 0;
            int pStartXBX = 0;
            int pStartYBY = 0;

            // A becomes the point with the larger x, and the end point is used on a tie; B is the
            // other point.
            if (nStartX > nEndX) {
                pStartXAX = nStartX;
                pStartYAY = nStartY;
                pStartXBX = nEndX;
                pStartYBY = nEndY;
            } else {
                pStartXAX = nEndX;
                pStartYAY = nEndY;
                pStartXBX = nStartX;
                pStartYBY = nStartY;
            }

            // Worked example: (10,50) to (110,20) gives A=(110,20) and B=(10,50), so XStart 10,
            // YStart 20, nXSize 100 and nYSize 30. Because B's y (50) is greater than A's (20),
            // the type is 'R'.
            int YStart = (pStartYBY < pStartYAY) ? pStartYBY : pStartYAY;
            int XStart = (pStartXBX < pStartXAX) ? pStartXBX : pStartXAX;
            int nXSize = pStartXBX - pStartXAX;
            int nYSize = pStartYBY - pStartYAY;
            int nlineType;
            if (nXSize < 0) {
                nXSize = -nXSize;
            }
            if (nYSize < 0) {
                nYSize = -nYSize;
            }
            // 'R' when the left point B lies lower (larger y) than A. Otherwise 'L', which
            // includes horizontal lines.
            if (pStartYBY > pStartYAY) {
                nlineType = 'R';
            } else {
                nlineType = 'L';
            }

            for (int nCount = 0; nCount < mColumn; nCount++) {
                if (nCount > 0) {
                    // Only XStart shifts between columns. YStart, the sizes and the type stay the
                    // same.
                    XStart = XStart + mGap + mLabelWidth;
                }

                strCmd = String.format("^FO%d,%d^GD%d,%d,%d,B,%c^FS", XStart, YStart, nXSize, nYSize, nLineWidth, (char) nlineType);
                mConnect.write(strCmd);
            }
        }

        @Override
        public void printTriangle(int nX1, int nY1, int nX2, int nY2, int nX3, int nY3, int nLineWidth) throws IOException {
            // Draws three separate lines. Each line is repeated per column, so a triangle writes
            // 3*mColumn fields.
            printLine(nX1, nY1, nX2, nY2, nLineWidth);
            printLine(nX1, nY1, nX3, nY3, nLineWidth);
            printLine(nX2, nY2, nX3, nY3, nLineWidth);
        }


        /**
         * Only stores the values, with no validation and nothing sent. Calling it after
         * setLabelSize leaves the page width already sent unchanged.
         */
        @Override
        public void setColumn(int nColumns, int nSpaceLength) {
            mColumn = nColumns;
            mGap = nSpaceLength;
        }

        /**
         * Only stores the unit, and nothing is sent.
         */
        @Override
        public void setMeasuringUnit(PrnUnit unit) {
            mUnit = unit;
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


        /**
         * Always throws and sends nothing.
         */
        @Override
        public int setEnglishFont(String fontName, int fontSize) throws BarFunctionNoSupportException {
            throw new BarFunctionNoSupportException("No Support");
        }


        @Override
        public void selectPrinterCodepage(int nCodePage) throws BarFunctionNoSupportException, IOException {
            // The listed keys map to fixed ^CI numbers, and the first key throws instead. 65281
            // sends ^CI0, and any other value is sent as its own number, for example 28 gives
            // "^CI28". No framing or CRLF is added.
            switch (nCodePage) {
                case -65292:
                    throw new BarFunctionNoSupportException("No Support");
                case -65291:
                    mConnect.write("^CI36");
                    break;
                case -65290:
                    mConnect.write("^CI35");
                    break;
                case -65289:
                    mConnect.write("^CI34");
                    break;
                case -65288:
                    mConnect.write("^CI27");
                    break;
                case -65287:
                    mConnect.write("^CI33");
                    break;
                case -65286:
                    mConnect.write("^CI31");
                    break;
                case -65285:
                    mConnect.write("^CI13");
                    break;
                case -65284:
                    mConnect.write("^CI30");
                    break;
                case -65283:
                    mConnect.write("^CI29");
                    break;
                case -65282:
                    mConnect.write("^CI28");
                    break;
                case 65281:
                    mConnect.write("^CI0");
                    break;
                default:
                    mConnect.write(String.format("^CI%d", nCodePage));
                    break;
            }
        }

    }

    /**
     * Sends font and bitmap files to printer storage, each as a ~DY header followed by the raw
     * bytes.
     */
    public class LabelImageAndFontBPLZ implements ILabelImageAndFont {

        @Override
        public void downloadTTF(byte[] pTTFData, String pDownloadName) throws IOException {
            if (null == pDownloadName) {
                throw new IllegalArgumentException();
            }
            if (null == pTTFData) {
                throw new IllegalArgumentException();
            }

            StringBuffer sb = new StringBuffer();
            // The first character becomes the device and the second character is skipped whatever
            // it is. For example "E:ARIAL.TTF" gives "~DYE:ARIAL.TTF,b,t,". A name shorter than
            // two characters throws StringIndexOutOfBoundsException.
            sb.append("~DY").append(pDownloadName.charAt(0)).append(":").append(pDownloadName.substring(2, pDownloadName.length())).append(",b,t,");
            // The declared size is the full data length, for example 40000 bytes gives "40000,,".
            // The header and the data then go out in two separate writes.
            sb.append(String.format("%d,,", pTTFData.length));
            mConnect.write(sb.toString());
            mConnect.write(pTTFData);
        }

        @Override
        public void downloadBMP(byte[] pBMPData, String pDownloadName) throws IOException {
            if (null == pDownloadName) {
                throw new IllegalArgumentException();
            }
            if (null == pBMPData) {
                throw new IllegalArgumentException();
            }
            StringBuffer sb = new StringBuffer();
            // Same name split as downloadTTF, but with ",B,B," as the type fields.
            sb.append("~DY").append(pDownloadName.charAt(0)).append(":").append(pDownloadName.substring(2, pDownloadName.length())).append(",B,B,");
            sb.append(String.format("%d,,", pBMPData.length));
            mConnect.write(sb.toString());
            mConnect.write(pBMPData);
        }

        @Override
        public void downloadPCX(byte[] pBMPData, String pDownloadName) {
            // The exception is caught and printed right here, so callers see a normal return and
            // nothing is sent.
            try {
                throw new BarFunctionNoSupportException("No Support");
            } catch (BarFunctionNoSupportException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void downloadTTF(String strPath, String pDownloadName) throws IOException {
            FileInputStream input;
            // The name is checked before the file is opened. A missing file throws
            // FileNotFoundException.
            if (null == pDownloadName) {
                throw new IllegalArgumentException();
            }

            input = new FileInputStream(strPath);
            // The buffer is sized from available(), and an empty file produces a zero-length
            // download.
            byte[] buffer = new byte[input.available()];
            while (buffer.length > 0 && input.read(buffer) != -1) {
            }
            input.close();

            // Delegates to the byte overload, so its null checks, name split and header apply.
            downloadTTF(buffer, pDownloadName);
        }

        @Override
        public void downloadBMP(String strPath, String pDownloadName) throws IOException {
            if (null == pDownloadName) {
                throw new IllegalArgumentException();
            }

            FileInputStream input = new FileInputStream(strPath);
            byte[] buffer = new byte[input.available()];
            while (buffer.length > 0 && input.read(buffer) != -1) {
            }
            input.close();
            downloadBMP(buffer, pDownloadName);
        }

        @Override
        public void downloadPCX(String strPath, String pDownloadName) {
            try {
                throw new BarFunctionNoSupportException("No Support");
            } catch (BarFunctionNoSupportException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Reads printer state. Each query writes a request, reads the reply through mConnect and
     * parses it; the is* methods read the fields that getPrinterStatus stores in pHSPara.
     */
    public class LabelQueryBPLZ implements ILabelQuery {


        @Override
        public InstructionType getPrinterLanguage() {
            // Constant answer, with no I/O.
            return InstructionType.BPLZ;
        }

        @Override
        public int getPrinterStatus() throws IOException, InterruptedException {
            // The reply is read with a single read call into at most 256 bytes.
            String strCmd = new String("~HS\r\n");
            mConnect.write(strCmd);
            byte[] buf = new byte[256];
            if (mConnect.read(buf) > 0) {
                // The reply is split at CRLF and only the first two lines are used: the first
                // needs 12 comma fields and the second 11. Fewer fields throw
                // ArrayIndexOutOfBoundsException, and non-numeric text throws
                // NumberFormatException.
                String[] p = new String(buf).split("\r\n");
                String[] firstLineFields = p[0].split(",");
                String strTemp = new String(firstLineFields[0]);
                // The first field loses its leading character before parsing. For example a marker
                // character followed by "030" parses as 30.
                pHSPara.InterfaceSettings = Integer.valueOf(strTemp.substring(1, firstLineFields[0].length()));
                pHSPara.PaperOutFlag = Integer.valueOf(firstLineFields[1]);
                pHSPara.PauseFlag = Integer.valueOf(firstLineFields[2]);
                pHSPara.LabelLength = Integer.valueOf(firstLineFields[3]);
                pHSPara.NumberOfFormats = Integer.valueOf(firstLineFields[4]);
                pHSPara.BufferFull = Integer.valueOf(firstLineFields[5]);
                pHSPara.ComDiagnosticModeFlag = Integer.valueOf(firstLineFields[6]);
                pHSPara.PartialFormatFlag = Integer.valueOf(firstLineFields[7]);
                pHSPara.Unused = Integer.valueOf(firstLineFields[8]);
                pHSPara.CorruptRAMFlag = Integer.valueOf(firstLineFields[9]);
                pHSPara.UnderTemperatureRange = Integer.valueOf(firstLineFields[10]);
                strTemp = new String(firstLineFields[11]);
                // The last field on this line loses its final character before parsing.
                pHSPara.OverTemperatureRange = Integer.valueOf(strTemp.substring(0, firstLineFields[11].length() - 1));


                String[] secondLineFields = p[1].split(",");
                strTemp = new String(secondLineFields[0]);
                // The second line is trimmed the same way: the first character of its first field
                // and the last character of its last field are dropped.
                pHSPara.FunctionSetting = Integer.valueOf(strTemp.substring(1, secondLineFields[0].length()));
                pHSPara.Unused1 = Integer.valueOf(secondLineFields[1]);
                pHSPara.PrintHeadPutUp = Integer.valueOf(secondLineFields[2]);
                pHSPara.RibbonFlag = Integer.valueOf(secondLineFields[3]);
                pHSPara.PrintModeFlag = Integer.valueOf(secondLineFields[4]);
                pHSPara.PrintMode = Integer.valueOf(secondLineFields[5]);
                pHSPara.PrintWidth = Integer.valueOf(secondLineFields[6]);
                pHSPara.LabelWaitFlag = Integer.valueOf(secondLineFields[7]);
                pHSPara.AvailableLabelLength = Integer.valueOf(secondLineFields[8]);
                pHSPara.PrintWhilePrinting = Integer.valueOf(secondLineFields[9]);
                strTemp = new String(secondLineFields[10]);
                pHSPara.NumOfRAMImage = Integer.valueOf(strTemp.substring(0, secondLineFields[10].length() - 1));
                // Returns 0 once both lines are parsed. It returns 1 when read gives 0 or less,
                // which leaves pHSPara holding its earlier values.
                return 0;
            } else {
                return 1;
            }

        }

        @Override
        public Boolean isReadyToPrint() throws IOException, InterruptedException {
            // Reads status up to twice, and reports ready only if both reads show none of the six
            // flags equal to 1. The return value of getPrinterStatus is not checked, so a failed
            // read reuses the cached values.
            Boolean bPrinterReady = false;
            getPrinterStatus();
            if ((pHSPara.PauseFlag == 1) || (pHSPara.PaperOutFlag == 1) || (pHSPara.OverTemperatureRange == 1) ||
                    (pHSPara.PrintHeadPutUp == 1) || (pHSPara.BufferFull == 1) || (pHSPara.RibbonFlag == 1)) {
                bPrinterReady = false;
            } else {
                getPrinterStatus();

                if ((pHSPara.PauseFlag == 1) || (pHSPara.PaperOutFlag == 1) || (pHSPara.OverTemperatureRange == 1) ||
                        (pHSPara.PrintHeadPutUp == 1) || (pHSPara.BufferFull == 1) || (pHSPara.RibbonFlag == 1)) {
                    bPrinterReady = false;
                } else {
                    bPrinterReady = true;
                }
            }

            return bPrinterReady;
        }

        @Override
        public Boolean isPaused() throws IOException, InterruptedException {
            // True if either of up to two reads shows the flag at 1. The second read happens only
            // when the first shows it clear. isPaperOut, isHeadTooHot, isHeadOpened and
            // isRibbonOut follow the same pattern.
            Boolean bPrinterPause = false;
            getPrinterStatus();

            if (pHSPara.PauseFlag == 1) {
                bPrinterPause = true;
            } else {
                getPrinterStatus();

                if (pHSPara.PauseFlag == 1) {
                    bPrinterPause = true;
                } else {
                    bPrinterPause = false;
                }
            }
            return bPrinterPause;
        }

        @Override
        public Boolean isPaperOut() throws IOException, InterruptedException {
            Boolean bPrinterPaper = false;
            getPrinterStatus();

            if (pHSPara.PaperOutFlag == 1) {
                bPrinterPaper = true;
            } else {
                getPrinterStatus();
                if (pHSPara.PaperOutFlag == 1) {
                    bPrinterPaper = true;
                } else {
                    bPrinterPaper = false;
                }
            }
            return bPrinterPaper;
        }

        @Override
        public Boolean isPaperNearOut() {
            // Constant false with no query. isRibbonNearOut, isCutterError and hasOtherError
            // behave the same way.
            return false;
        }

        @Override
        public Boolean isHeadTooHot() throws IOException, InterruptedException {
            Boolean bPrinterHot = false;
            getPrinterStatus();

            if (pHSPara.OverTemperatureRange == 1) {
                bPrinterHot = true;
            } else {
                getPrinterStatus();

                if (pHSPara.OverTemperatureRange == 1) {
                    bPrinterHot = true;
                } else {
                    bPrinterHot = false;
                }
            }
            return bPrinterHot;
        }

        @Override
        public Boolean isHeadOpened() throws IOException, InterruptedException {
            Boolean bPrinterOpen = false;
            getPrinterStatus();

            if (pHSPara.PrintHeadPutUp == 1) {
                bPrinterOpen = true;
            } else {
                getPrinterStatus();

                if (pHSPara.PrintHeadPutUp == 1) {
                    bPrinterOpen = true;
                } else {
                    bPrinterOpen = false;
                }
            }
            return bPrinterOpen;
        }

        @Override
        public Boolean isReceiveBufferFull() throws IOException, InterruptedException {
            Boolean bPrinterBufferFull = false;

            // Only one read here, with no second try, unlike the other flag checks.
            getPrinterStatus();

            if (pHSPara.BufferFull == 1) {
                bPrinterBufferFull = true;
            } else {
                bPrinterBufferFull = false;
            }

            return bPrinterBufferFull;
        }

        @Override
        public Boolean isRibbonOut() throws IOException, InterruptedException {
            Boolean bPrinterRibbonOut = false;
            getPrinterStatus();

            if (pHSPara.RibbonFlag == 1) {
                bPrinterRibbonOut = true;
            } else {
                getPrinterStatus();

                if (pHSPara.RibbonFlag == 1) {
                    bPrinterRibbonOut = true;
                } else {
                    bPrinterRibbonOut = false;
                }
            }
            return bPrinterRibbonOut;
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

            Boolean bPrinterBusy = false;

            getPrinterStatus();

            // Busy means the ~HS format count is nonzero. This is judged from a single read.
            if (pHSPara.NumberOfFormats != 0) {
                bPrinterBusy = true;
            } else {
                bPrinterBusy = false;
            }

            return bPrinterBusy;
        }

        @Override
        public Boolean hasOtherError() {
            return false;
        }

        @Override
        public String getFirmwareVersion() throws IOException, InterruptedException {
            String strCmd = new String("~WN01@version\r\n");
            String Version = null;
            mConnect.write(strCmd);
            byte[] buf = new byte[64];
            // Reads into 64 bytes up to the CRLF marker. A length of 0 or less returns null.
            // Otherwise the last two characters counted by nUsedLen, matching the marker's length,
            // are dropped.
            int nUsedLen = mConnect.readDataToString(buf, "\r\n");
            if (nUsedLen <= 0) {
                Version = null;
            } else {
                String strInfo = new String(buf);
                Version = strInfo.substring(0, nUsedLen - 2);
            }
            return Version;
        }

        @Override
        public Set<String> getFormatFileName() throws IOException, InterruptedException {
            Set<String> strFormatFileNames = new HashSet<String>();
            // Asks for a listing of stored format files. The reply is read up to the character
            // with code 3 into a 10 KiB buffer, then the method pauses 300 ms.
            StringBuffer CMD = new StringBuffer().append("^XA\r\n").append("^HW*:*.ZPL\r\n").append("^XZ\r\n");
            mConnect.write(CMD.toString());

            StringBuffer strList = new StringBuffer();
            byte[] buf = new byte[1024 * 10];
            int nUsedLen = mConnect.readDataToString(buf, new String(new char[]{3}));
            Thread.sleep(300);
            strList.append(new String(buf).substring(0, nUsedLen));
            String[] FileName = new String[1];
            FileName[0] = new String(".ZPL");
            int nFlag = -1;
            String[] TempString = strList.toString().split("\r\n");
            for (int i = 0; i < TempString.length; i++) {
                for (int k = 0; k < FileName.length; k++) {
                    // Any line containing ".ZPL" is a candidate; nFlag is the index where the
                    // extension starts.
                    nFlag = TempString[i].indexOf(FileName[k]);
                    if (nFlag >= 0) {
                        // skip the listing's own "*.ZPL" pattern line
                        if (TempString[i].indexOf("*.ZPL") == -1) {
                            // For example the line "-E:LABEL.ZPL 512" has nFlag 7, so substring(1,
                            // 11) gives "E:LABEL.ZPL" and removing the extension leaves "E:LABEL".
                            // The set drops duplicates.
                            strFormatFileNames.add(TempString[i].substring(1, nFlag + 4).replaceAll(".ZPL", ""));
                        }
                    }
                }
            }
            return strFormatFileNames;
        }

        @Override
        public String getFormatFileContent(String strFileName) throws IOException, InterruptedException {
            StringBuffer StrList = new StringBuffer();
            // ".ZPL" is appended, so the name is given without an extension. The method waits 300
            // ms before reading and again after.
            String CMD = "^XA" + String.format("^HF%s%s", strFileName, ".ZPL") + "^XZ\r\n";
            mConnect.write(CMD.toString());
            byte[] bufStr = new byte[1024];
            Thread.sleep(300);
            // Reads into 1 KiB up to the "^XZ" marker, and the first Length characters are
            // returned.
            int Length = mConnect.readDataToString(bufStr, "^XZ");
            Thread.sleep(300);
            StrList.append(new String(bufStr).substring(0, Length));

            return StrList.toString();
        }

        @Override
        public Set<String> getImageFileName() throws IOException, InterruptedException {
            Set<String> strFileNames = new HashSet<String>();
            // Lists every stored file, and any line containing one of the four extensions below is
            // kept. A line with two of them adds two entries.
            StringBuffer CMD = new StringBuffer().append("^XA\r\n").append("^HW*:*.*\r\n").append("^XZ\r\n");
            mConnect.write(CMD.toString());

            Thread.sleep(300);

            StringBuffer strList = new StringBuffer();
            byte[] buf = new byte[1024 * 10];
            int nUsedLen = mConnect.readDataToString(buf, new String(new char[]{3}));
            Thread.sleep(300);
            strList.append(new String(buf).substring(0, nUsedLen));
            String[] FileName = new String[4];
            FileName[0] = new String(".GRF");
            FileName[1] = new String(".PNG");
            FileName[2] = new String(".BMP");
            FileName[3] = new String(".PCX");
            int nFlag = -1;
            String[] TempString = strList.toString().split("\r\n");
            for (int i = 0; i < TempString.length; i++) {
                for (int k = 0; k < FileName.length; k++) {
                    nFlag = TempString[i].indexOf(FileName[k]);
                    if (nFlag >= 0) {
                        // The extension is kept. For example "-R:LOGO.GRF 2048" gives
                        // "R:LOGO.GRF".
                        strFileNames.add(TempString[i].substring(1, nFlag + 4));
                    }
                }
            }
            return strFileNames;
        }

        @Override
        public Set<String> getFontFileName() throws IOException, InterruptedException {
            Set<String> strFontFileNames = new HashSet<String>();
            // Sends the same listing request as getImageFileName, but matches font extensions and
            // trims each name.
            StringBuffer CMD = new StringBuffer().append("^XA\r\n").append("^HW*:*.*\r\n").append("^XZ\r\n");
            mConnect.write(CMD.toString());
            StringBuffer strList = new StringBuffer();
            byte[] buf = new byte[1024 * 10];
            Thread.sleep(300);
            int nUsedLen = mConnect.readDataToString(buf, new String(new char[]{3}));
            Thread.sleep(300);
            strList.append(new String(buf).substring(0, nUsedLen));
            String[] FileName = new String[4];
            // Logs the raw listing under the tag "Font" before parsing it.
            Log.i("Font", "after all Read :" + strList.toString());
            FileName[0] = new String(".TTF");
            FileName[1] = new String(".TTE");
            FileName[2] = new String(".FNT");
            FileName[3] = new String(".OTF");
            int nFlag = -1;
            String[] TempString = strList.toString().split("\r\n");
            for (int i = 0; i < TempString.length; i++) {
                for (int k = 0; k < FileName.length; k++) {
                    nFlag = TempString[i].indexOf(FileName[k]);
                    if (nFlag >= 0) {
                        strFontFileNames.add(TempString[i].substring(1, nFlag + 4).trim());
                    }
                }
            }
            return strFontFileNames;
        }


        @Override
        public Map<String, Integer> getRemainingMemory() throws IOException, InterruptedException {
            Map<String, Integer> storage = new HashMap<String, Integer>();
            // Lists one named file so that the reply's memory summary lines can be read. A line
            // containing "RAM" or "FLASH" is parsed as a byte count stored under that key.
            StringBuffer CMD = new StringBuffer().append("^XA\r\n").append("^HW*:A.FNT\r\n").append("^XZ\r\n");
            mConnect.write(CMD.toString());
            StringBuffer strList = new StringBuffer();
            byte[] buf = new byte[1024];
            int nUsedLen = mConnect.readDataToString(buf, new String(new char[]{3}));
            Thread.sleep(300);
            strList.append(new String(buf).substring(0, nUsedLen));
            String[] FileName = new String[2];
            FileName[0] = new String("RAM");
            FileName[1] = new String("FLASH");
            int nFlag = -1;
            String[] TempString = strList.toString().split("\r\n");
            for (int i = 0; i < TempString.length; i++) {
                for (int k = 0; k < FileName.length; k++) {
                    int Temp = TempString[i].indexOf(FileName[k]);
                    if (Temp >= 0) {
                        nFlag = TempString[i].indexOf("bytes");
                        // The number is taken from the second character up to one character before
                        // "bytes". For example "x 524288 bytes free FLASH" stores 524288 under
                        // "FLASH".
                        String ss = TempString[i].substring(1, nFlag - 1).trim();
                        // A later matching line replaces the earlier value for the same key. A
                        // matching line without "bytes" throws StringIndexOutOfBoundsException.
                        storage.put(FileName[k], new Integer(ss));
                    }
                }
            }
            return storage;
        }


        @Override
        public String getPrinterName() throws IOException, InterruptedException {
            String strCmd = new String("~~WN00@ini,r,PrinterName~\r\n");
            mConnect.write(strCmd);
            byte[] buf = new byte[64];
            int nUsedLen = mConnect.readDataToString(buf, "\r\n");
            String PrinterName = null;
            if (nUsedLen <= 0) {
                PrinterName = null;
            } else {
                String strInfo = new String(buf);
                // Trimmed the same way as getFirmwareVersion: null for an empty read, otherwise
                // the last two counted characters are dropped.
                PrinterName = strInfo.substring(0, nUsedLen - 2);
            }
            return PrinterName;
        }


        @Override
        public int getPrintSpeed() throws IOException, InterruptedException {
            // Rounds half up. For example a raw 127 gives 5.0+0.5, so 5, and 152 gives 5.98+0.5,
            // so 6.
            int ret = CommondMethedBPLZ.this.getEEPValue(new String("~~WN00@eep,r,0f,0,15~"));
            return (int) ((ret / 25.4) + 0.5);
        }

        @Override
        public int getPrintDensity() throws IOException, InterruptedException {
            // The raw value is returned with no scaling.
            return CommondMethedBPLZ.this.getEEPValue(new String("~~WN00@eep,r,12,0,7~"));
        }

        @Override
        public PaperMode getPaperMode() throws IOException, InterruptedException {
            // The value is used as a PaperMode ordinal. An out-of-range value throws
            // ArrayIndexOutOfBoundsException.
            int ret = CommondMethedBPLZ.this.getEEPValue(new String("~~WN00@eep,r,1C,0,2~\r\n"));
            return PaperMode.values()[ret];
        }


        @Override
        public int getResolution() throws IOException, InterruptedException {
            // The fraction is truncated. For example 8 gives 203.2, so 203, and 12 gives 304.8, so
            // 304.
            int ret = CommondMethedBPLZ.this.getEEPValue(new String("~~WN00@eep,r,18,0,7~"));
            return (int) (ret * 25.4f);
        }

        @Override
        public SensorMode getSensorMode() throws IOException, InterruptedException {
            int ret = CommondMethedBPLZ.this.getEEPValue(new String("~~WN00@eep,r, 2B,0,2\r\n"));
            // 0 maps to ordinal 1 and any other value to ordinal 2, so ordinal 0 is never
            // returned.
            return ret == 0 ? SensorMode.values()[1] : SensorMode.values()[2];
        }

        @Override
        public int getLabellength() throws IOException, InterruptedException {
            // The first read picks which location holds the length, and the second read fetches
            // it.
            int ret = CommondMethedBPLZ.this.getEEPValue(new String("~~WN00@eep,r,1C,0,2~"));
            return ret == 0 ? CommondMethedBPLZ.this.getEEPValue(new String("~~WN00@eep,r,1E,0,15~")) : CommondMethedBPLZ.this.getEEPValue(new String("~~WN00@eep,r,1B,0,15~"));
        }

        @Override
        public String getSerialNumber() throws IOException, InterruptedException {
            // Unlike getPrinterName, this request carries no CRLF. The reply is trimmed the same
            // way.
            String strCmd = new String("~~WN00@ini,r,Serial0~");
            mConnect.write(strCmd);
            byte[] buf = new byte[64];
            int nUsedLen = mConnect.readDataToString(buf, "\r\n");
            String serialNumber = null;
            if (nUsedLen <= 0) {
                serialNumber = null;
            } else {
                String strInfo = new String(buf);
                serialNumber = strInfo.substring(0, nUsedLen - 2);
            }
            return serialNumber;
        }

        @Override
        public String getSDKVersion() {
            // Constant, with no I/O.
            String Version = new String("1.0");
            return Version;
        }

        @Override
        public int getTearOffset() throws IOException, InterruptedException {
            // Decoded as sign and magnitude in the low byte. For example 0x85 gives -5, 0x05 gives
            // 5, and 0x185 also gives -5 because bits above 7 are ignored.
            int ret = CommondMethedBPLZ.this.getEEPValue(new String("~~WN00@eep,r,01,0,7~"));
            return (ret & 0x80) > 0 ? -(ret & 0x7F) : (ret & 0x7F);
        }

        @Override
        public PrintMode getPrintMode() throws IOException, InterruptedException {
            int ret = CommondMethedBPLZ.this.getEEPValue(new String("~~WN00@eep,r,1C,4,7~"));
            return PrintMode.values()[ret];
        }


        @Override
        public PrintMethod getPrintMethod() throws IOException, InterruptedException {
            int ret = CommondMethedBPLZ.this.getEEPValue(new String("~~WN00@eep,r,0D,0,1~"));
            return PrintMethod.values()[ret];
        }

        @Override
        public int getPrintVerticalOffset() throws IOException, InterruptedException {
            // Same sign-and-magnitude decoding as getTearOffset.
            int ret = CommondMethedBPLZ.this.getEEPValue(new String("~~WN00@eep,r,01,8,15~"));
            return (ret & 0x80) != 0 ? -(ret & 0x7F) : (ret & 0x7F);
        }

        @Override
        public int getprintHorizontalOffset() throws IOException, InterruptedException {
            // The short cast keeps the low 16 bits as a signed value, which is then negated. For
            // example 0xFFF6 is -10 and returns 10, while 0x000A returns -10.
            int ret = CommondMethedBPLZ.this.getEEPValue(new String("~~WN00@eep,r,0C,0,15~"));
            short horizontalOffsets = (short) ret;
            return -horizontalOffsets;
        }

        @Override
        public PrinterDirection getPrintDirection() throws IOException, InterruptedException {
            // The value is used as a PrinterDirection ordinal. An out-of-range value throws
            // ArrayIndexOutOfBoundsException.
            int ret = CommondMethedBPLZ.this.getEEPValue(new String("~~WN00@eep,r,48,0,1~"));
            return PrinterDirection.values()[ret];
        }

    }//END LabelQuery

    protected int getEEPValue(String strCmd) throws IOException, InterruptedException {
        mConnect.write(strCmd);
        mConnect.write("\r\n");
        byte[] buf = new byte[1024];
        byte[] tmp = new byte[4];
        int nUsedLen = mConnect.readDataToString(buf, "\r\n");
        if (nUsedLen <= 0) {
            throw new IllegalArgumentException();
        } else {
            // the value is four hex digits located six bytes before the end of the reply
            if (nUsedLen > 6) {
                // For example a 10-byte reply ending "00CB\r\n" copies bytes 4 to 7, "00CB", which
                // parses to 203.
                System.arraycopy(buf, nUsedLen - 6, tmp, 0, 4);
            } else {
                // Replies of six bytes or fewer use the first four bytes. If the reply is shorter
                // than four bytes, leftover zero bytes get into the text and parsing throws
                // NumberFormatException.
                System.arraycopy(buf, 0, tmp, 0, 4);
            }
            String strInfo = new String(tmp);
            // Parsed as base 16, so four hex digits give a value from 0 to 65535.
            return Integer.valueOf(strInfo, 16);
        }
    }


}
