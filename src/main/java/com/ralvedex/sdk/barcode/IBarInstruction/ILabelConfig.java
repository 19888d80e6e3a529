package com.ralvedex.sdk.barcode.IBarInstruction;

import com.ralvedex.sdk.barcode.enumeration.PaperMode;
import com.ralvedex.sdk.barcode.enumeration.PrintMethod;
import com.ralvedex.sdk.barcode.enumeration.PrintMode;
import com.ralvedex.sdk.barcode.enumeration.PrinterDirection;
import com.ralvedex.sdk.exception.BarFunctionNoSupportException;

import java.io.IOException;
import java.util.Calendar;

/**
 *	设置打印机状态。
 */
public interface ILabelConfig {
    /**
     * 设置打印机的打印速度;
     * @param printspeed 设置打印机的打印速度 (2~14)
     * @throws IOException
     */
    void setPrintSpeed(int printspeed) throws IOException;

    /**
     * 设置打印机的打印浓度;
     * @param printdensity 设置打印机的打印浓度(0~15)
     * @throws IOException
     */
    void setPrintDensity(int printdensity) throws IOException;

    /**
     * 设置打印机的打印方向;
     * @param direction 设置打印机的打印方向: PrinterDirection.P_NORMAL正向或 PrinterDirection.P_INVERTED反向
     * @throws IOException
     */
    void setPrintDirection(PrinterDirection direction) throws IOException;

    /**
     * 设置打印机纸张模式;
     * @param paperMode 设置打印机纸张模式
     * @throws IOException
     */
    void setPaperMode(PaperMode paperMode) throws IOException;

    /**
     * 设置打印机的打印模式;
     * @param printMode 打印机打印模式
     * @param printMethod 打印机打印方式
     * @param h_OffsetinDot 设置打印机的水平打印偏移量 （点数） (-9999到9999)
     * @throws BarFunctionNoSupportException 该函数不支持CPCL指令
     * @throws IOException
     */
    void setPrintMode(PrintMode printMode,PrintMethod printMethod, int h_OffsetinDot) throws BarFunctionNoSupportException, IOException;

    /**
     * Same as the three-argument form but without the horizontal dot offset. It also declares
     * BarFunctionNoSupportException, which the form above documents for CPCL, so callers must
     * handle an unsupported printer.
     */
    void setPrintMode(PrintMode printMode,PrintMethod printMethod) throws BarFunctionNoSupportException, IOException;

    /**
     * 设置打印机标签热敏感应器参数与间隙大小
     * @param d1 热敏感应器的参考标准点。 0 是当前PRG有效值（无默认设置）
     * @param d2 定义间隙大小在条或间隙备案中。 0 是当前PRG有效值（无默认设置）
     * @throws BarFunctionNoSupportException 该函数不支持CPCL指令
     * @throws IOException
     */
    void setReference(int d1, int d2) throws BarFunctionNoSupportException, IOException;

    /**
     * 偏移标签设定
     * @param label_Offset_d1 第一个数值用来定义在一个标签上最大打印长度的偏移量 （0 是当前设置的有效值）
     * @param label_Offset_d2 第二个数值用来定义在一个标签上最大打印宽度的偏移量 （0 是当前设置的有效值）
     * @throws BarFunctionNoSupportException pos打印机
     * @throws IOException
     */
    void setLabelOffset(int label_Offset_d1,int label_Offset_d2) throws BarFunctionNoSupportException, IOException;

    /**
     * 设置打印机的时钟;
     * @param calendar 要设置的时钟时间
     * @throws BarFunctionNoSupportException
     * @throws IOException
     */
    void setClock(Calendar calendar) throws BarFunctionNoSupportException, IOException;

    /**
     * 恢复打印机默认设置值;
     * @throws IOException
     */
    void restoreDefaults() throws IOException;

    /**
     * 格式化打印机闪存;
     * @throws IOException
     */
    void formatFlash() throws IOException;

    /**
     * 删除指定文件的打印机;
     * @param path 路径必须以标记开头“/”，就像在:“/asd”或者子目录像在:“/zxc/qwa”
     * @throws IOException
     */
    void deleteFile(String path) throws IOException;
}
