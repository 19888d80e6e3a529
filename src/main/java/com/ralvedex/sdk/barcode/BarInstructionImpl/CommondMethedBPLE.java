/*
 * Builds printer command lines and writes them directly to one DeviceConnect. Five inner classes
 * divide the work: label setup, drawing, print control, stored formats, image download and status
 * queries. The inner classes are non-static, so a caller first gets an outer instance from builder
 * and then creates each helper from it. All helpers write through the same mConnect and share the
 * column layout (mColumn, mGap, mLabelWidth) and the last parsed status (pHSPara, isReadyFlag).
 * Query methods write a request and parse the reply that mConnect reads back, mostly through
 * getEEPValue and FileCmdExplain.
 */
package com.ralvedex.sdk.barcode.BarInstructionImpl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;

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
 * bpl二进制指令实现
 */
class CommondMethedBPLE {

    /**
     * Connection that every command is written to and every reply is read from. Only the private
     * constructor sets it.
     */
    private DeviceConnect mConnect = null;
    private int mDPI = 203;    //打印机的分辨率
    private PrnUnit mUnit = PrnUnit.Dot;
    /**
     * Column layout read by the LabelEditBPLE drawing methods. They send mColumn copies of each
     * element, and copy i is shifted right by i * (mGap + mLabelWidth). setColumn sets mColumn and
     * mGap, and setLabelSize sets mLabelWidth.
     */
    private int mColumn = 1;
    private int mGap = 0;
    private int mLabelWidth;

    /**
     * Result of the last reply parsed by getPrinterStatus, which the is* query methods read after
     * calling it. When no reply arrives, both keep the values from the previous successful parse.
     */
    private boolean isReadyFlag = false;
    private BarPrintQuery pHSPara = new BarPrintQuery();


    private CommondMethedBPLE(DeviceConnect mconnect) {
        this.mConnect = mconnect;
    }

    /**
     * Used for its rotation-to-angle conversion in printText and printBarcodePDF417.
     */
    private DataProcess data_proc = new DataProcess();

    //标签设置相关接口
    public class LabelConfigBPLE implements ILabelConfig {

        /**
         * LabelConfigBPLE formats each supported setting as one or more lines ending in \r\n and
         * writes them without reading any reply. restoreDefaults sends a single ^default line.
         */
        @Override
        public void restoreDefaults() throws IOException {
            String command = String.format("^default\r\n");
            mConnect.write(command);
        }

        /**
         * Sends nothing and always throws BarFunctionNoSupportException.
         */
        @Override
        public void setLabelOffset(int horizontalshift, int verticalshift) throws BarFunctionNoSupportException {
            throw new BarFunctionNoSupportException("No Support");
        }

        /**
         * Sends the same quoted name to the FK, EK and GK commands in that order, as three
         * separate writes. An IOException on one write stops the remaining ones.
         */
        @Override
        public void deleteFile(String imageFileName) throws IOException {
            String command = String.format("FK\"%s\"\r\n", imageFileName);
            mConnect.write(command);
            command = String.format("EK\"%s\"\r\n", imageFileName);
            mConnect.write(command);
            command = String.format("GK\"%s\"\r\n", imageFileName);
            mConnect.write(command);
        }

        /**
         * Sends the same three commands as deleteFile with the name "*", joined into a single
         * write.
         */
        @Override
        public void formatFlash() throws IOException {
            String command = String.format("EK\"*\"\r\nFK\"*\"\r\nGK\"*\"\r\n");
            mConnect.write(command);
        }

        /**
         * TS takes month, day, year, hour of day (0 to 23), minute and second, in that order.
         */
        @Override
        public void setClock(Calendar c) throws IOException {

            if (c == null) {
                throw new IllegalArgumentException();
            }
            // Calendar months are 0-based
            String command = String.format("TS%d,%d,%d,%d,%d,%d\r\n", c.get(Calendar.MONTH) + 1,
                    c.get(Calendar.DATE), c.get(Calendar.YEAR),
                    c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
            mConnect.write(command);
        }

        /**
         * Values below 1, zero and negatives included, are raised to 1. There is no upper limit,
         * so larger values pass through unchanged.
         */
        @Override
        public void setPrintSpeed(int speed) throws IOException {
            if (speed < 1) {
                speed = 1;
            }
            String command = String.format("S%d\r\n", speed);
            mConnect.write(command);
        }

        /**
         * Sends an index into srbDensityTab with D, not the requested value itself.
         */
        @Override
        public void setPrintDensity(int density) throws IOException {

            byte srbDensityTab[] = new byte[16];
            srbDensityTab[0] = 0;
            srbDensityTab[1] = 1;
            srbDensityTab[2] = 2;
            srbDensityTab[3] = 3;
            srbDensityTab[4] = 4;
            srbDensityTab[5] = 5;
            srbDensityTab[6] = 6;
            srbDensityTab[7] = 8;
            srbDensityTab[8] = 12;
            srbDensityTab[9] = 14;
            srbDensityTab[10] = 15;
            srbDensityTab[11] = 16;
            srbDensityTab[12] = 18;
            srbDensityTab[13] = 20;
            srbDensityTab[14] = 26;
            srbDensityTab[15] = 30;

            // Clamping to the last entry means any value from 0 up falls between some pair of
            // neighbours. Negative values match no pair and are sent unchanged.
            if (density > 30) {
                density = 30;
            }

            // map the requested density to the nearest table index
            for (int i = 0; i < 15; i++) {
                // Picks the closer of the two neighbouring entries, and the lower index on a tie.
                // For 10, entries 7 (8) and 8 (12) are both 2 away, so index 7 is sent. For 30, i
                // = 14 matches, and 30 - 26 > 30 - 30 gives index 15.
                if (density >= srbDensityTab[i] && density <= srbDensityTab[i + 1]) {
                    if ((density - srbDensityTab[i]) > (srbDensityTab[i + 1] - density)) {
                        density = i + 1;
                    } else {
                        density = i;
                    }
                    break;
                }

            }

            String command = String.format("D%d\r\n", density);
            mConnect.write(command);
        }

        /**
         * WebSensing sends Q1,16 and Continue sends Q1,0. Every other value, null included, sends
         * Q1,B16.
         */
        @Override
        public void setPaperMode(PaperMode mode) throws IOException {

            String command = null;

            if (mode == PaperMode.WebSensing) {
                command = String.format("Q1,16\r\n");
            } else if (mode == PaperMode.Continue) {
                command = String.format("Q1,0\r\n");
            } else {
                command = String.format("Q1,B16\r\n");
            }
            mConnect.write(command);
        }

        /**
         * Writes up to three lines in a fixed order. First O when the method is ThermalTransfer,
         * then the line for the mode, then OD when the method is DirectThermal. A mode not listed,
         * or null, adds no mode line.
         */
        @Override
        public void setPrintMode(PrintMode mode, PrintMethod method) throws IOException {
            String command = null;
            if (method == PrintMethod.ThermalTransfer) {
                command = new String("O\r\n");
                mConnect.write(command);
            }
            if (mode == PrintMode.TearOff) {
                command = new String("JF\r\n");
                mConnect.write(command);
            } else if (mode == PrintMode.PeelOff) {
                command = new String("OP\r\n");
                mConnect.write(command);
            } else if (mode == PrintMode.Rewind) {
                command = new String("JB\r\n");
                mConnect.write(command);
            } else if (mode == PrintMode.Cutter) {
                command = new String("OC\r\n");
                mConnect.write(command);
            }

            if (method == PrintMethod.DirectThermal) {
                command = new String("OD\r\n");
                mConnect.write(command);
            }
        }

        @Override
        public void setPrintMode(PrintMode mode, PrintMethod method, int energy)
                throws BarFunctionNoSupportException {
            throw new BarFunctionNoSupportException("No Support");
        }

        /**
         * Only Normal sends ZT; every other value, null included, sends ZB.
         */
        @Override
        public void setPrintDirection(PrinterDirection direction) throws IOException {
            String command = null;
            if (direction == PrinterDirection.Normal) {
                command = String.format("ZT\r\n");
            } else {
                command = String.format("ZB\r\n");
            }
            mConnect.write(command);
        }

        /**
         * x and y go into R as given, with no unit conversion.
         */
        @Override
        public void setReference(int x, int y) throws IOException {
            String command;
            command = String.format("R%d,%d\r\n", x, y);
            mConnect.write(command);
        }
    }

    //标签编辑相关接口
    public class LabelEditBPLE implements ILabelEdit {

        /**
         * Sends q with the total width of all columns, (mColumn - 1) * mGap + mColumn * width, so
         * setColumn must be called first. With 2 columns, a gap of 16 and width 400 this is 16 +
         * 800 = 816. The width of one label is kept in mLabelWidth for the column shift used by
         * the drawing methods.
         */
        @Override
        public void setLabelSize(int width, int height) throws IOException {
            int tmp = ((mColumn - 1) * mGap + mColumn * width);
            String command = String.format("q%d\r\n", tmp);
            mConnect.write(command);
            mLabelWidth = width;
        }

        /**
         * Each column gets three writes: the A prefix, the text as it stands, and the closing
         * quote with a line end. An attribute of 0 selects N and any other value selects R. A null
         * font name or text throws before anything is sent.
         */
        @Override
        public void printText(int x, int y, String fontName, String text,
                              Rotation rotation, int xScale, int yScale, int atrribute) throws IOException {

            if (fontName == null) {
                throw new IllegalArgumentException();
            }
            if (text == null) {
                throw new IllegalArgumentException();
            }
            // x is updated in place, so each further column adds the step again. With mColumn 2,
            // mGap 16, mLabelWidth 400 and x 10, the second copy lands at x 426.
            for (int i = 0; i < mColumn; i++) {
                if (i > 0) {
                    x = x + mGap + mLabelWidth;
                }

                String strAttribute = null;
                if (atrribute == 0) {
                    strAttribute = String.format("N");
                } else {
                    strAttribute = String.format("R");
                }

                int angle = data_proc.getAnglePara(rotation);

                String command = String.format("A%d,%d,%d,%s,%d,%d,%s,\"",
                        x, y, angle, fontName, xScale, yScale, strAttribute);
                mConnect.write(command);
                mConnect.write(text);

                command = new String("\"\r\n");
                mConnect.write(command);
            }
        }

        /**
         * Only None and AlignCenter are accepted for hri. Any other value throws
         * BarFunctionNoSupportException on the first pass, before anything is written.
         */
        @Override
        public void printBarcode1D(int x, int y, BarCodeType codeType,
                                   Rotation rotation, byte[] text, int height, HRIPosition hri
                , int thinWidth, int thickWidth) throws BarFunctionNoSupportException, IOException {
            if (text == null) {
                throw new IllegalArgumentException();
            }
            String command = null;
            String state = null;
            for (int i = 0; i < mColumn; i++) {
                if (i > 0) {
                    x = x + mGap + mLabelWidth;
                }
                if (hri == HRIPosition.None) {
                    state = new String("N");
                } else if (hri == HRIPosition.AlignCenter) {
                    state = new String("B");
                } else {
                    throw new BarFunctionNoSupportException("No Support");
                }

                // The supported types differ only in the symbology field placed after the
                // rotation. Here the rotation comes from rotation.getRotation(), not from the
                // angle conversion used by printText.
                switch (codeType) {
                    case Code39:
                        command = String.format("B%d,%d,%d,3,%d,%d,%d,%s,\"", x, y, rotation.getRotation(),
                                thinWidth, thickWidth, height, state);
                        break;
                    case Code128:
                        command = String.format("B%d,%d,%d,1,%d,%d,%d,%s,\"", x, y, rotation.getRotation(),
                                thinWidth, thickWidth, height, state);
                        break;
                    case CodeEAN8:
                        command = String.format("B%d,%d,%d,E80,%d,%d,%d,%s,\"", x, y, rotation.getRotation(),
                                thinWidth, thickWidth, height, state);
                        break;
                    case CodeEAN13:
                        command = String.format("B%d,%d,%d,E30,%d,%d,%d,%s,\"", x, y, rotation.getRotation(),
                                thinWidth, thickWidth, height, state);
                        break;
                    case ITF25:
                        command = String.format("B%d,%d,%d,2,%d,%d,%d,%s,\"", x, y, rotation.getRotation(),
                                thinWidth, thickWidth, height, state);
                        break;
                    case CODABAR:
                        command = String.format("B%d,%d,%d,K,%d,%d,%d,%s,\"", x, y, rotation.getRotation(),
                                thinWidth, thickWidth, height, state);
                        break;
                    case Code93:
                        command = String.format("B%d,%d,%d,9,%d,%d,%d,%s,\"", x, y, rotation.getRotation(),
                                thinWidth, thickWidth, height, state);
                        break;
                    case UPCE:
                        command = String.format("B%d,%d,%d,UE0,%d,%d,%d,%s,\"", x, y, rotation.getRotation(),
                                thinWidth, thickWidth, height, state);
                        break;
                    case UPCA:
                        command = String.format("B%d,%d,%d,UA0,%d,%d,%d,%s,\"", x, y, rotation.getRotation(),
                                thinWidth, thickWidth, height, state);
                        break;
                    default:
                        command = null;
                        break;
                }

                mConnect.write(command);

                // A failure while writing the data is only printed. The closing quote and line end
                // are still sent, and the loop moves on to the next column.
                try {
                    mConnect.write(text);
                } catch (Exception e) {

                    e.printStackTrace();
                }

                command = new String("\"\r\n");
                mConnect.write(command);
            }

        }

        /**
         * Copies mode, unitSize and level as given into the m, s and e fields, then writes the
         * text between quotes for each column.
         */
        @Override
        public void printBarcodeQR(int x, int y, Rotation rotation, String text, String level,
                                   int unitSize, int mode) throws IOException {
            if (text == null) {
                throw new IllegalArgumentException();
            }
            String command = null;

            for (int i = 0; i < mColumn; i++) {
                if (i > 0) {
                    x = x + mGap + mLabelWidth;
                }
                command = String.format("b%d,%d,Q,m%d,s%d,e%s,iA,\"", x, y
                        , mode, unitSize, level);
                mConnect.write(command);
                mConnect.write(text);

                command = new String("\"\r\n");
                mConnect.write(command);
            }

        }

        /**
         * The two fields after P are always 9999. unitWidth, unitHigh, rowNumber, columnNumber and
         * the converted angle fill x, y, r, l and o.
         */
        @Override
        public void printBarcodePDF417(int x, int y, Rotation rotation, String text,
                                       int unitWidth, int unitHigh, int securityLevel, int rowNumber,
                                       int columnNumber) throws IOException {
            if (text == null) {
                throw new IllegalArgumentException();
            }
            String command = null;
            int angle = data_proc.getAnglePara(rotation);

            for (int i = 0; i < mColumn; i++) {
                if (i > 0) {
                    x = x + mGap + mLabelWidth;
                }
                command = String.format("b%d,%d,P,%d,%d,x%d,y%d,r%d,l%d,o%d,\"",
                        x, y, 9999, 9999, unitWidth, unitHigh,
                        rowNumber, columnNumber, angle);
                mConnect.write(command);

                mConnect.write(text);

                command = new String("\"\r\n");
                mConnect.write(command);
            }
        }

        /**
         * Accepts only modes 2, 3, 4 and 6. Null text or any other mode throws
         * IllegalArgumentException before anything is sent.
         */
        @Override
        public void printBarcodeMaxiCode(int x, int y, String text, int mode) throws IOException {
            if (text == null || mode < 2 || mode > 6 || mode == 5) {
                throw new IllegalArgumentException();
            }
            String command = null;

            for (int i = 0; i < mColumn; i++) {
                if (i > 0) {
                    x = x + mGap + mLabelWidth;
                }
                command = String.format("b%d,%d,M,m%d,\"",
                        x, y, mode);
                mConnect.write(command);

                mConnect.write(text);

                command = new String("\"\r\n");

                mConnect.write(command);
            }

        }

        /**
         * Both the mode range (1 to 40) and ValidRowsColumnsDM are checked before any write, so a
         * rejected call sends nothing.
         */
        @Override
        public void printBarcodeDataMatrix(int x, int y, Rotation rotation, String text, int row,
                                           int column, int mode) throws IOException {

            if (text == null) {
                throw new IllegalArgumentException();
            }

            DataProcess DMProcess = new DataProcess();

            if (mode < 1 || mode > 40) {
                throw new IllegalArgumentException();
            }
            if (!DMProcess.ValidRowsColumnsDM(row, column)) {
                throw new IllegalArgumentException();
            }
            String command = null;
            for (int i = 0; i < mColumn; i++) {
                if (i > 0) {
                    x = x + mGap + mLabelWidth;
                }
                command = String.format("b%d,%d,D", x, y);
                mConnect.write(command);
                // The r and c fields are left out when row or column is zero or less. The h field
                // is always written, because mode has already been checked to be at least 1.
                if (row > 0) {
                    command = String.format(",r%d", row);
                    mConnect.write(command);
                }

                if (column > 0) {
                    command = String.format(",c%d", column);
                    mConnect.write(command);
                }
                if (mode > 0) {
                    command = String.format(",h%d", mode);
                    mConnect.write(command);
                }
                command = new String(",\"");
                mConnect.write(command);
                mConnect.write(text);
                command = "\"\r\n";
                mConnect.write(command);
            }

        }

        /**
         * Writes one GG line per column with the stored name in quotes. A null name throws before
         * anything is sent.
         */
        @Override
        public void printStoredImage(int x, int y, String fileName) throws IOException {
            if (fileName == null) {
                throw new IllegalArgumentException();
            }
            String command = null;

            for (int i = 0; i < mColumn; i++) {
                if (i > 0) {
                    x = x + mGap + mLabelWidth;
                }
                command = String.format("GG%d,%d,\"%s\"\r\n", x, y, fileName);
                mConnect.write(command);
            }
        }

        /**
         * Draws the frame as four filled LO bars per column. For x 10, y 20, width 100, height 50
         * and lineWidth 2 they are LO10,20,100,2, LO10,68,100,2, LO10,20,2,50 and LO108,20,2,50.
         */
        @Override
        public void printRectangle(int x, int y, int width, int height, int lineWidth) throws IOException {
            // 画矩形框
            int tempX = 0;
            int tempY = 0;
            String command = null;

            for (int i = 0; i < mColumn; i++) {
                if (i > 0) {
                    x = x + mGap + mLabelWidth;
                }
                tempX = x;
                tempY = y;
                // 画上横线
                command = String.format("LO%d,%d,%d,%d\r\n", tempX, tempY, width, lineWidth);
                mConnect.write(command);

                // 画下横线
                tempX = x;
                // When the frame is no taller than the line, the bottom bar sits on the top bar
                // instead of above it. The right bar follows the same rule for width.
                if (height > lineWidth) {
                    tempY = y + (height - lineWidth);
                } else {
                    tempY = y;
                }

                command = String.format("LO%d,%d,%d,%d\r\n", tempX, tempY, width, lineWidth);
                mConnect.write(command);

                // 画左边竖线
                tempX = x;
                tempY = y;
                command = String.format("LO%d,%d,%d,%d\r\n", tempX, tempY, lineWidth, height);
                mConnect.write(command);

                // 画右边竖线
                if (width > lineWidth) {
                    tempX = x + (width - lineWidth);
                } else {
                    tempX = x;
                }

                tempY = y;
                command = String.format("LO%d,%d,%d,%d\r\n", tempX, tempY, lineWidth, height);
                mConnect.write(command);
            }
        }

        @Override
        public void printEllipse(int x, int y, int width, int height, int lineWidth)
                throws BarFunctionNoSupportException {
            throw new BarFunctionNoSupportException("No Support");
        }

        @Override
        public void printLine(int startX, int startY, int endX, int endY, int lineWidth)
                throws IOException {

            // swap the end points so that the line starts at the left point
            if (startX <= endX) {
                int tempY = endY;
                endY = startY;
                startY = tempY;
                int tempX = endX;
                endX = startX;
                startX = tempX;
            }

            // After the swap endX is never greater than startX, and LS takes (endX, endY) first,
            // so the command always opens with the point of smaller x. Both x values move by the
            // same step for each column.
            String command = null;
            for (int i = 0; i < mColumn; i++) {
                if (i > 0) {
                    startX += mGap + mLabelWidth;
                    endX += mGap + mLabelWidth;
                }

                command = String.format("LS%d,%d,%d,%d,%d\r\n", endX, endY, lineWidth, startX, startY);
                mConnect.write(command);
            }
        }

        /**
         * Each printLine call repeats its edge for every column, so the commands arrive grouped by
         * edge rather than by column.
         */
        @Override
        public void printTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int lineWidth)
                throws IOException {
            printLine(x1, y1, x2, y2, lineWidth);
            printLine(x1, y1, x3, y3, lineWidth);
            printLine(x2, y2, x3, y3, lineWidth);
        }

        /**
         * Stores both values without checks. They are used by the next setLabelSize and drawing
         * calls. A column count of zero or less makes the drawing loops send nothing.
         */
        @Override
        public void setColumn(int column, int gap) {
            mColumn = column;
            mGap = gap;

        }

        /**
         * Decodes the file with BitmapFactory and passes the result to the Bitmap overload. A
         * missing file throws the FileNotFoundException from FileInputStream. An undecodable file
         * throws IllegalArgumentException after the stream is closed.
         */
        @Override
        public void printImage(int x, int y, String fname) throws IOException {
            FileInputStream fis = new FileInputStream(fname);

            if (fis == null) {
                throw new IllegalArgumentException();
            }

            Bitmap bitmap = BitmapFactory.decodeStream(fis);
            fis.close();

            if (bitmap == null) {
                throw new IllegalArgumentException();
            }

            this.printImage(x, y, bitmap);
        }

        @Override
        public void setMeasuringUnit(PrnUnit unit) {
            mUnit = unit;
        }

        /**
         * Sends N.
         */
        @Override
        public void clearPrintBuffer() throws IOException {
            String command = new String("N\r\n");
            mConnect.write(command);
        }

        /**
         * Converts the bitmap into a packed one-bit buffer, fills the padding bits, reverses the
         * row order and sends it with GW once per column.
         */
        @Override
        public void printImage(int x, int y, Bitmap bitmap) throws IOException {
            if (bitmap == null) {
                throw new IllegalArgumentException();
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Each row is padded to a whole multiple of 32 bits. For width 100: (100 + 31) / 32 =
            // 4, and 4 * 32 / 8 = 16 bytes per row.
            int rowBytes = (width + 31) / 32 * 32 / 8;

            byte[] bitmapData = new byte[rowBytes * height];
            Arrays.fill(bitmapData, (byte) 0);
            GRFCompress grf_class = new GRFCompress();
            // A negative result from ImageFormatConvert throws IllegalArgumentException before
            // anything is sent.
            int ret = grf_class.ImageFormatConvert(bitmap, bitmapData);

            if (ret < 0) {
                throw new IllegalArgumentException();
            }

            // Single-bit masks starting at the high bit, so content[j % 8] selects pixel j within
            // its byte.
            byte content[] = new byte[8];
            content[0] = -128;
            content[1] = 64;
            content[2] = 32;
            content[3] = 16;
            content[4] = 8;
            content[5] = 4;
            content[6] = 2;
            content[7] = 1;

            byte zc[] = new byte[8];
            zc[0] = 127;
            zc[1] = (byte) 191;
            zc[2] = (byte) 223;
            zc[3] = (byte) 239;
            zc[4] = (byte) 247;
            zc[5] = (byte) 251;
            zc[6] = (byte) 253;
            zc[7] = (byte) 254;

            // set the padding bits past the image width in each row
            for (int i = 0; i < height; i++) {
                // For width 100 and 16 bytes per row, this sets bits 100 to 127: the low four bits
                // of byte 12 and all of bytes 13 to 15.
                for (int j = width; j < rowBytes * 8; j++) {
                    bitmapData[i * rowBytes + j / 8] |= content[j % 8];
                }

            }

            // swap rows top to bottom
            for (int i = 0; i < height / 2; i++) {
                // After this loop the buffer's first row is the bitmap's last row. With an odd
                // height, the middle row stays in place.
                byte[] tempData = new byte[rowBytes];
                System.arraycopy(bitmapData, (height - i - 1) * rowBytes, tempData, 0, rowBytes);
                System.arraycopy(bitmapData, i * rowBytes, bitmapData, (height - i - 1) * rowBytes, rowBytes);
                System.arraycopy(tempData, 0, bitmapData, i * rowBytes, rowBytes);
            }

            for (int i = 0; i < mColumn; i++) {
                if (i > 0) {
                    x = x + mGap + mLabelWidth;
                }
                // 发送打印命令
                String command = String.format("GW%d,%d,%d,%d,", x, y, rowBytes, height);
                mConnect.write(command);

                // A failure while writing the image bytes is printed and then thrown, so no
                // closing line end is sent and no further column proceeds.
                try {
                    mConnect.write(bitmapData);
                } catch (Exception e) {

                    e.printStackTrace();
                    throw e;
                }

                command = "\r\n";
                mConnect.write(command);
            }
        }

        /**
         * Returns the layout last stored by setColumn and setLabelSize. mLabelWidth is 0 until
         * setLabelSize runs.
         */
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
         * Each listed value either maps to a fixed I8 line or throws
         * BarFunctionNoSupportException. Any other value is written as its decimal number, so 5
         * gives I8,5,001.
         */
        @Override
        public void selectPrinterCodepage(int codepage) throws BarFunctionNoSupportException, IOException {
            switch (codepage) {
                case -65292:
                    throw new BarFunctionNoSupportException("Not Supported");
                case -65291:
                    mConnect.write("I8,F,001\r\n");
                    break;
                case -65290:
                    mConnect.write("I8,E,001\r\n");
                    break;
                case -65289:
                    mConnect.write("I8,D,001\r\n");
                    break;
                case -65288:
                    mConnect.write("I8,A,001\r\n");
                    break;
                case -65287:
                    mConnect.write("I8,C,001\r\n");
                    break;
                case -65286:
                    mConnect.write("I8,B,001\r\n");
                    break;
                case -65285:
                    mConnect.write("I8,1,001\r\n");
                    break;
                case -65284:
                case -65283:
                case -65282:
                    throw new BarFunctionNoSupportException("Not Supported");
                case 65281:
                    mConnect.write("I8,0,001\r\n");
                    break;
                default:
                    String command = String.format("I8,%d,001\r\n", codepage);
                    mConnect.write(command);
            }
        }

        @Override
        public int setEnglishFont(String name, int height) throws BarFunctionNoSupportException {
            throw new BarFunctionNoSupportException("Not Supported");
        }
    }

    //打印控制相关接口
    public class LabelControlBPLE implements ILabelControl {

        /**
         * Negative counts throw IllegalArgumentException before sending; zero is passed through in
         * P.
         */
        @Override
        public void print(int n, int m) throws IOException {
            if (n < 0) {
                throw new IllegalArgumentException();
            }

            if (m < 0) {
                throw new IllegalArgumentException();
            }

            String command = String.format("P%d,%d\r\n", n, m);
            mConnect.write(command);
        }

        /**
         * Unlike the other lines in this class, ~PH is written without a trailing line end.
         */
        @Override
        public void feedLabel() throws IOException {
            String command = String.format("~PH");
            mConnect.write(command);
        }

        @Override
        public void cut() throws IOException {
            String command = String.format("C\r\n");
            mConnect.write(command);
        }

        /**
         * Sends xa.
         */
        @Override
        public void calibrate() throws IOException {
            String command = String.format("xa\r\n");
            mConnect.write(command);

        }

        @Override
        public void reboot() throws IOException {
            String command = String.format("^@\r\n");
            mConnect.write(command);
        }

        @Override
        public void selfCheck() throws BarFunctionNoSupportException {
            throw new BarFunctionNoSupportException("No Support");
        }

        /**
         * This and PrintConfiguration send the same U line.
         */
        @Override
        public void printSelfCheckingPaper() throws IOException {
            String command = String.format("U\r\n");
            mConnect.write(command);
        }

        @Override
        public void PrintConfiguration() throws IOException {
            String command = String.format("U\r\n");
            mConnect.write(command);
        }

    }

    //格式文件相关接口
    public class LabelFormatBPLE implements ILabelFormat {

        /**
         * The buffer is sized from available() when the file is opened, and the contents are then
         * sent with a closing line end. A write failure here is only printed, while the byte[]
         * overload lets it propagate.
         */
        @Override
        public void downloadFormat(String fileName) throws IOException {
            FileInputStream fis = new FileInputStream(fileName);
            byte[] formatData = new byte[fis.available()];
            while ((fis.read(formatData)) > 0) ;
            fis.close();
            try {
                mConnect.write(formatData);
                String command = new String("\r\n");
                mConnect.write(command);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * A null array throws before anything is sent; otherwise the bytes go out unchanged,
         * followed by a line end.
         */
        @Override
        public void downloadFormat(byte[] content) throws IOException {
            if (content == null) {
                throw new IllegalArgumentException();
            }
            mConnect.write(content);
            String command = new String("\r\n");
            mConnect.write(command);
        }


        /**
         * Sends FR with the quoted name, then ?, then each map value on its own line in data's
         * iteration order. Keys themselves are never sent, so the map type chosen by the caller
         * decides field order. A null map throws NullPointerException once the first two lines
         * have been built but before any write.
         */
        @Override
        public void printStoredFormat(String fileName, Map<String, String> data)
                throws IOException {

            if (fileName == null) {
                throw new IllegalArgumentException();
            }

            StringBuffer formatData = new StringBuffer();
            formatData.append(String.format("FR\"%s\"\r\n", fileName));
            formatData.append(String.format("?\r\n"));

            Set<String> keys = data.keySet();
            for (String key : keys) {
                formatData.append(data.get(key));
                String inter = new String("\r\n");
                formatData.append(inter);
            }

            String command = formatData.toString();
            mConnect.write(command);

        }
    }

    //图片和字库下载及查询相关接口
    public class LabelImageAndFontBPLE implements ILabelImageAndFont {


        /**
         * Reads the whole file and hands the bytes to the byte[] overload.
         */
        @Override
        public void downloadPCX(String imageFileName, String strfname) throws IOException {
            if (strfname == null) {
                throw new IllegalArgumentException();
            }
            FileInputStream fis = new FileInputStream(imageFileName);
            byte[] pcxData = new byte[fis.available()];
            while ((fis.read(pcxData)) > 0) ;
            fis.close();

            this.downloadPCX(pcxData, strfname);
        }

        @Override
        public void downloadTTF(String imageFileName, String strfname)
                throws BarFunctionNoSupportException {
            throw new BarFunctionNoSupportException("No Support");
        }

        @Override
        public void downloadBMP(String imageFileName, String strfname)
                throws BarFunctionNoSupportException {
            throw new BarFunctionNoSupportException("No Support");
        }

        /**
         * Both arguments are checked before any write. GK with the name goes first, then GM with
         * the name and the decimal byte count, then the raw content with no line end after it.
         */
        @Override
        public void downloadPCX(byte[] content, String strfname) throws IOException {
            if (strfname == null) {
                throw new IllegalArgumentException();
            }

            if (content == null) {
                throw new IllegalArgumentException();
            }

            String command = String.format("GK\"%s\"\r\n", strfname);
            mConnect.write(command);

            command = String.format("GM\"%s\"%d\r\n", strfname, content.length);
            mConnect.write(command);

            mConnect.write(content);
        }

        @Override
        public void downloadTTF(byte[] content, String strfname) throws BarFunctionNoSupportException {
            throw new BarFunctionNoSupportException("No Support");
        }

        @Override
        public void downloadBMP(byte[] content, String fileName)
                throws BarFunctionNoSupportException {
            throw new BarFunctionNoSupportException("No Support");
        }
    }

    //打印机信息获取相关接口
    public class LabelQueryBPLE implements ILabelQuery {
        /**
         * LabelQueryBPLE queries each write a request and then block on a read through mConnect.
         * Every status getter does its own fresh round trip.
         */
        @Override
        public InstructionType getPrinterLanguage() {
            return InstructionType.BPLE;
        }

        /**
         * Reads at most 64 bytes up to \r\n, then drops the last two counted characters, the
         * length of that terminator. Returns null when nothing is read. Bytes are decoded with the
         * platform default charset.
         */
        @Override
        public String getFirmwareVersion() throws IOException, InterruptedException {
            String cmd = new String("~WN01@version~\r\n");
            mConnect.write(cmd);

            byte[] Data = new byte[64];
            int iRet = mConnect.readDataToString(Data, "\r\n");
            String stringVersion;
            if (iRet <= 0) {
                stringVersion = null;
            } else {
                String tmp = new String(Data);
                stringVersion = tmp.substring(0, iRet - 2);
            }

            return stringVersion;
        }

        /**
         * Returns 1 when no reply is read, leaving pHSPara and isReadyFlag as they were. Returns 0
         * once a reply is parsed.
         */
        @Override
        public int getPrinterStatus() throws IOException, InterruptedException {

            // 发送直接指令"^ee"到打印机查询状态
            String string = new String("^ee\r\n");
            mConnect.write(string);

            // 读取打印机返回状态 之后进行状态解析
            byte[] statusData = new byte[256];
            int iRet = mConnect.readDataToString(statusData, "\r\n");
            if (iRet <= 0) {
                return 1;
            } else {
                String tmp = new String(statusData);
                // The status code is the two characters just before the terminator, so a reply
                // ending in 12\r\n gives 12 and sets PauseFlag. Non-digit characters there throw
                // NumberFormatException.
                int Status = Integer.valueOf(tmp.substring(iRet - 4, iRet - 2));
                // Resetting before the switch leaves only the flag for this code set. isReadyFlag
                // becomes true only for code 0.
                pHSPara.init();
                isReadyFlag = false;
                switch (Status) {
                    case 0:
                        isReadyFlag = true;
                        break;
                    case 7:
                        pHSPara.PaperOutFlag = 1;
                        pHSPara.RibbonFlag = 1;
                        break;
                    case 11:
                        pHSPara.PrintHeadPutUp = 1;
                        break;
                    case 12:
                        pHSPara.PauseFlag = 1;
                        break;
                    case 50:
                        pHSPara.NumberOfFormats = 1;
                        break;
                    case 81:
                        pHSPara.LabelWaitFlag = 1;
                        break;
                    default:
                        pHSPara.Unused = 1;
                        break;
                }

            }
            return 0;
        }

        /**
         * True only when the last parsed code was 0.
         */
        @Override
        public Boolean isReadyToPrint() throws IOException, InterruptedException {
            getPrinterStatus();
            return isReadyFlag ? true : false;
        }

        @Override
        public Boolean isPaused() throws IOException, InterruptedException {
            getPrinterStatus();
            return pHSPara.PauseFlag == 1 ? true : false;
        }

        /**
         * Code 7 sets both PaperOutFlag and RibbonFlag, so this and isRibbonOut report true
         * together.
         */
        @Override
        public Boolean isPaperOut() throws IOException, InterruptedException {
            getPrinterStatus();
            return pHSPara.PaperOutFlag == 1 ? true : false;
        }

        /**
         * Constant false, with no request sent.
         */
        @Override
        public Boolean isPaperNearOut() {

            return false;
        }

        @Override
        public Boolean isHeadTooHot() throws IOException, InterruptedException {
            getPrinterStatus();
            return pHSPara.OverTemperatureRange == 1 ? true : false;
        }

        /**
         * True when the last parsed code was 11.
         */
        @Override
        public Boolean isHeadOpened() throws IOException, InterruptedException {
            getPrinterStatus();
            return pHSPara.PrintHeadPutUp == 1 ? true : false;
        }

        @Override
        public Boolean isReceiveBufferFull() throws IOException, InterruptedException {
            getPrinterStatus();
            return pHSPara.BufferFull == 1 ? true : false;
        }

        @Override
        public Boolean isRibbonOut() throws IOException, InterruptedException {
            getPrinterStatus();
            return pHSPara.RibbonFlag == 1 ? true : false;
        }

        /**
         * Constant false, with no request sent.
         */
        @Override
        public Boolean isRibbonNearOut() {

            return false;
        }

        /**
         * True when the last parsed code was 81.
         */
        @Override
        public Boolean isCutterError() throws IOException, InterruptedException {
            getPrinterStatus();
            return pHSPara.LabelWaitFlag == 1 ? true : false;
        }

        /**
         * True when the last parsed code was 50.
         */
        @Override
        public Boolean isPrinterBusy() throws IOException, InterruptedException {
            getPrinterStatus();
            return pHSPara.NumberOfFormats != 0 ? true : false;
        }

        /**
         * True when the last parsed code was none of those the switch lists.
         */
        @Override
        public Boolean hasOtherError() throws IOException, InterruptedException {
            getPrinterStatus();
            return pHSPara.Unused == 1 ? true : false;
        }

        /**
         * Sends UF through FileCmdExplain. The first reply line is the count and the following
         * lines are the names. Returns an empty set when FileCmdExplain returns null; duplicate
         * names collapse into one entry.
         */
        @Override
        public Set<String> getFormatFileName() throws IOException, InterruptedException {
            // 设置空的set容器
            Set<String> FormatSet = new HashSet<String>();
            String cmd = "UF\r\n";
            String Data = FileCmdExplain(cmd);
            if (Data != null) {
                String[] formatPara = Data.split("\r\n");
                int formatNames = Integer.valueOf(formatPara[0]);
                for (int i = 1; i <= formatNames; i++) {
                    FormatSet.add(formatPara[i]);
                }
            }

            return FormatSet;
        }

        @Override
        public String getFormatFileContent(String strFormatName) throws BarFunctionNoSupportException {
            throw new BarFunctionNoSupportException("No Support");
        }

        /**
         * Same parsing as getFormatFileName, using UG.
         */
        @Override
        public Set<String> getImageFileName() throws IOException, InterruptedException {
            Set<String> ImageSet = new HashSet<String>();
            String cmd = "UG\r\n";
            String Data = FileCmdExplain(cmd);
            if (Data != null) {
                String[] imagePara = Data.split("\r\n");
                int imageNames = Integer.valueOf(imagePara[0]);
                for (int i = 1; i <= imageNames; i++) {
                    ImageSet.add((imagePara[i]));
                }

            }
            return ImageSet;
        }

        /**
         * Same parsing using UE, except that each name is trimmed.
         */
        @Override
        public Set<String> getFontFileName() throws IOException, InterruptedException {
            Set<String> FontsSet = new HashSet<String>();
            String cmd = "UE\r\n";
            String Data = FileCmdExplain(cmd);
            if (Data != null) {
                String[] imagePara = Data.split("\r\n");
                int fontNames = Integer.valueOf(imagePara[0]);
                for (int i = 1; i <= fontNames; i++) {
                    FontsSet.add((imagePara[i].trim()));
                }

            }
            return FontsSet;
        }

        /**
         * Full-width commas are turned into plain commas first, so either separator splits. The
         * third field times 1024 is stored under Flash: a field of 512 gives 524288. trim removes
         * the trailing \r\n and the zero bytes left in the buffer. Returns null when no reply is
         * read.
         */
        @Override
        public Map<String, Integer> getRemainingMemory() throws IOException, InterruptedException {
            Map<String, Integer> map = new HashMap<String, Integer>();
            String cmd = new String("UM\r\n");
            mConnect.write(cmd);
            byte[] DATA = new byte[64];
            int iRet = mConnect.readDataToString(DATA, "\r\n");
            if (iRet <= 0) {
                map = null;
            } else {
                String tmp = new String(DATA);
                tmp = tmp.replaceAll("，", ",");
                String[] value = tmp.split(",");
                int Flash = Integer.valueOf(value[2].trim());
                Flash = Flash * 1024;
                map.put(new String("Flash"), Flash);
            }
            return map;
        }

        /**
         * Same read and strip pattern as getFirmwareVersion, with a different request.
         */
        @Override
        public String getPrinterName() throws IOException, InterruptedException {
            String cmd = new String("~~WN00@ini,r,PrinterName~\r\n");
            mConnect.write(cmd);
            byte[] DATA = new byte[64];
            int iRet = mConnect.readDataToString(DATA, "\r\n");

            String name;
            if (iRet <= 0) {
                name = null;
            } else {
                String tempStr = new String(DATA);
                name = tempStr.substring(0, iRet - 2);
            }

            return name;
        }

        /**
         * Divides by 25.4 and rounds half up. 127 gives 5.0 + 0.5, so 5; 140 gives about 5.51 +
         * 0.5, so 6.
         */
        @Override
        public int getPrintSpeed() throws IOException, InterruptedException {
            double speed = (double) getEEPValue(new String("~~WN00@eep,r,0f,0,15~")) / 25.4;
            speed += 0.5;
            return (int) speed;
        }

        /**
         * Returned exactly as read, with no conversion.
         */
        @Override
        public int getPrintDensity() throws IOException, InterruptedException {
            int density = getEEPValue(new String("~~WN00@eep,r,12,0,7~"));
            return density;
        }

        /**
         * The value is used as an ordinal of PaperMode. A value outside the enum's range throws
         * ArrayIndexOutOfBoundsException.
         */
        @Override
        public PaperMode getPaperMode() throws IOException, InterruptedException {
            int mode = getEEPValue(new String("~~WN00@eep,r,1C,0,2~"));
            return PaperMode.values()[mode];
        }

        /**
         * Multiplies by 25.4 and truncates: 8 gives 203.2, so 203; 12 gives 304.8, so 304.
         */
        @Override
        public int getResolution() throws IOException, InterruptedException {
            int dpmm = getEEPValue(new String("~WN00@eep,r,18,0,7~"));
            return (int) (dpmm * 25.4f);
        }

        /**
         * 0 returns the second SensorMode constant and any other value the third, so the first is
         * never returned.
         */
        @Override
        public SensorMode getSensorMode() throws IOException, InterruptedException {
            int type = getEEPValue(new String("~~WN00@eep,r,2B,0,2~"));
            if (type == 0) {
                return SensorMode.values()[1];
            } else {
                return SensorMode.values()[2];
            }
        }

        /**
         * Reads the same field as getPaperMode. When it is 0, a second request reads 1E; otherwise
         * it reads 1B.
         */
        @Override
        public int getLabellength() throws IOException, InterruptedException {

            if (getEEPValue(new String("~~WN00@eep,r,1C,0,2~")) == 0) {
                return getEEPValue(new String("~~WN00@eep,r,1E,0,15~"));
            } else {
                return getEEPValue(new String("~~WN00@eep,r,1B,0,15~"));
            }
        }

        /**
         * The value is used as an ordinal of PrintMode, with the same range rule as getPaperMode.
         */
        @Override
        public PrintMode getPrintMode() throws IOException, InterruptedException {
            int pt = getEEPValue(new String("~~WN00@eep,r,1C,4,7~"));
            return PrintMode.values()[pt];
        }

        /**
         * The request is written without a trailing line end. The reply is stripped like in
         * getFirmwareVersion.
         */
        @Override
        public String getSerialNumber() throws IOException, InterruptedException {
            String cmd = new String("~~WN00@ini,r,Serial0~");
            mConnect.write(cmd);
            byte[] DATA = new byte[64];
            int iRet = mConnect.readDataToString(DATA, "\r\n");
            String serialNumber;
            if (iRet <= 0) {
                serialNumber = null;
            } else {
                String tempStr = new String(DATA);
                serialNumber = tempStr.substring(0, iRet - 2);
            }

            return serialNumber;
        }

        /**
         * Constant, with no request sent.
         */
        @Override
        public String getSDKVersion() {
            return new String("1.0");
        }

        /**
         * Treats bit 7 as a sign and the low seven bits as the size: 0x85 gives -5 and 0x05 gives
         * 5. Bits above the low byte are dropped.
         */
        @Override
        public int getTearOffset() throws IOException, InterruptedException {
            int data = getEEPValue(new String("~~WN00@eep,r,01,0,7~"));
            int TearOff;
            if ((data & 0x80) > 0) {
                data = data & 0x7F;
                TearOff = -data;
            } else {
                TearOff = data & 0x7F;
            }
            return TearOff;
        }

        @Override
        public PrintMethod getPrintMethod() throws IOException, InterruptedException {
            int mode = getEEPValue(new String("~~WN00@eep,r,0D,0,1~"));
            return PrintMethod.values()[mode];
        }

        /**
         * Same sign-and-size decoding as getTearOffset: 0x83 gives -3.
         */
        @Override
        public int getPrintVerticalOffset() throws IOException, InterruptedException {
            int value = getEEPValue(new String("~~WN00@eep,r,01,8,15~"));
            int offset;
            if ((value & 0x80) != 0) {
                value = value & 0x7F;
                offset = -value;
            } else {
                offset = value & 0x7F;
            }
            return offset;
        }

        /**
         * The cast to short reads the low 16 bits as two's complement, and the result is then
         * negated. 0xFFFB becomes -5 and returns 5; 0x0003 returns -3.
         */
        @Override
        public int getprintHorizontalOffset() throws IOException, InterruptedException {
            int offset = getEEPValue(new String("~~WN00@eep,r,0C,0,15~"));
            short offset_ = (short) offset;
            return -offset_;
        }

        @Override
        public PrinterDirection getPrintDirection() throws IOException, InterruptedException {
            // The value is used as an ordinal of PrinterDirection.
            int value = getEEPValue(new String("~~WN00@eep,r,48,0,1~"));
            return PrinterDirection.values()[value];
        }
    }

    /**
     * Milliseconds that FileCmdExplain keeps reading after its first chunk before giving up.
     */
    public static final int READTIMEOUT = 90000;


    /**
     * Returns BPLE as a fixed label for this command set.
     */
    public String toString() {
        return new String("BPLE");
    }


    /**
     * The only way to create an instance, since the constructor is private. The inner helper
     * classes need this instance to be created.
     */
    public static CommondMethedBPLE builder(DeviceConnect mconnect) {
        return new CommondMethedBPLE(mconnect);
    }


    /**
     * Writes the request, then a separate line end, and reads up to 1024 bytes ending in \r\n. No
     * reply throws IllegalArgumentException. A reply whose counted bytes end in 00FA\r\n gives
     * 250.
     */
    protected int getEEPValue(String command) throws IOException, InterruptedException {
        int value = 0;
        mConnect.write(command);
        command = "\r\n";
        mConnect.write(command);

        byte[] data = new byte[1024];
        int iRet = mConnect.readDataToString(data, "\r\n");
        if (iRet <= 0) {
            throw new IllegalArgumentException();
        } else {
            // the value is four hex digits near the end of the reply
            byte[] tmp = new byte[4];
            // Starting at iRet - 6 takes the four characters just before the two-byte terminator.
            // When six or fewer bytes are counted, the first four are used instead. Non-hex
            // characters throw NumberFormatException.
            if (iRet > 6) {
                System.arraycopy(data, iRet - 6, tmp, 0, 4);
            } else {
                System.arraycopy(data, 0, tmp, 0, 4);
            }

            value = Integer.valueOf(new String(tmp), 16);
        }
        return value;
    }


    /**
     * Sends cmd, then collects the reply text. The reply's first line holds a count and the
     * following lines hold one entry each. Returns the collected text, or null when nothing was
     * read or the count is zero or less.
     */
    public String FileCmdExplain(String cmd) throws IOException, InterruptedException {
        mConnect.write(cmd);
        StringBuffer result = new StringBuffer();
        String Data = null;
        byte[] BUFFER = new byte[2048];
        // The first read takes up to 2048 bytes; only the bytes actually read are turned into
        // text.
        int iRet = mConnect.read(BUFFER);
        if (iRet > 0) {
            byte[] tmp = new byte[iRet];
            System.arraycopy(BUFFER, 0, tmp, 0, iRet);
            Data = new String(tmp);
            result.append(Data);
            String[] formatNames = Data.split("\r\n");
            int temp = 0;
            if (formatNames.length > 0) {
                // the first line holds the number of entries that follow
                temp = Integer.valueOf(formatNames[0]);
                if (temp > 0) {
                    if (formatNames.length < temp + 1) {
                        // Keeps reading, with a 100 ms pause between attempts, until the collected
                        // text splits into at least count + 1 lines or READTIMEOUT passes. The
                        // text collected so far is returned in either case.
                        long startTime = System.currentTimeMillis() + READTIMEOUT;
                        while (true) {
                            Arrays.fill(BUFFER, (byte) 0);
                            iRet = mConnect.read(BUFFER);
                            if (iRet > 0) {
                                String tmpData = new String(BUFFER, 0, iRet);
                                result.append(tmpData);
                                String[] formatNames1 = result.toString().split("\r\n");

                                if (formatNames1.length >= temp + 1) {
                                    break;
                                }
                            }
                            SystemClock.sleep(100);

                            if (startTime < System.currentTimeMillis()) {
                                break;
                            }
                        }
                    }
                    return result.toString();
                } else {
                    // A count of zero or less yields null, which makes the callers return an empty
                    // set.
                    return null;
                }
            }
        }

        // Reached when the first read returns no bytes.
        return null;

    }
}
