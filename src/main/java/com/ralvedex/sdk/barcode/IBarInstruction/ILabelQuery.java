package com.ralvedex.sdk.barcode.IBarInstruction;

import com.ralvedex.sdk.barcode.enumeration.InstructionType;
import com.ralvedex.sdk.barcode.enumeration.PaperMode;
import com.ralvedex.sdk.barcode.enumeration.PrintMethod;
import com.ralvedex.sdk.barcode.enumeration.PrintMode;
import com.ralvedex.sdk.barcode.enumeration.PrinterDirection;
import com.ralvedex.sdk.barcode.enumeration.SensorMode;
import com.ralvedex.sdk.exception.BarFunctionNoSupportException;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

/**
 *	打印机查询。该接口类中封装了CPCL打印机属性查询相关的命令；您可以直接通过 POSodeUtilityFactory 来调用相关函数；
 */
public interface ILabelQuery {

    /**
     * 获得SDK版本号
     * @return 返回版本号
     */
    String getSDKVersion();
    /**
     * //CPCL指令无该功能
     * @return 具体就参照api
     */
    Boolean isReceiveBufferFull() throws IOException, InterruptedException;

    /**
     * 打印们壳体是否开启 返回true表示开启
     */
    Boolean isHeadOpened() throws IOException, InterruptedException;

    /**
     * 打印机没有纸 返回true表示无纸
     */

    Boolean isPaperOut() throws IOException, InterruptedException;

    /**
     * 打印机切刀包含报错
     * @return true表示错误存在
     */
    Boolean isCutterError() throws IOException, InterruptedException;
    /**
     * 打印机缺少色带,打印质量差 相对上面的项目来说是可以正常打印的
     * @return 是否打印机色带缺少
     */

    Boolean isRibbonNearOut();


    /**
     * 打印机使用的是色带
     * @return 是否打印机色带耗尽
     */
    Boolean isRibbonOut() throws IOException, InterruptedException;


    /**
     * 打印机打印头超温
     * @return 是否打印机头耗温过高
     */
    Boolean isHeadTooHot() throws IOException, InterruptedException;

    /**
     * 打印机缺纸 打印质量差 但是可以正常打印
     * @return 是否打印机纸张缺少
     */
    Boolean isPaperNearOut();


    /**
     * 打印机忙碌，不接受新的命令
     * @return 是否打印机处于忙碌状态
     */
    Boolean isPrinterBusy() throws IOException, InterruptedException;

    /**
     * 打印机处于暂停状态(pause) 并且无可用打印数据
     * @return 是否打印机处于暂停状态
     */
    Boolean isPaused() throws IOException, InterruptedException;
    /**
     * 打印机返回其他错误状态
     * @return 是否其他错误(remainder1)
     */
    Boolean hasOtherError() throws IOException, InterruptedException;


    /**
     * 打印机可以接受打印指令
     * @return Ture 为准备打印
     */
    Boolean isReadyToPrint() throws IOException, InterruptedException;


    /**
     * 获得打印机状态
     * @return 状态最后产生代码 返回int 上述对应函数查询位 为其对应bit值
     */
    int getPrinterStatus() throws IOException, InterruptedException;

    /**
     * 获得打印机的打印机语言：PrinterLanguage.LANGUAGE_CPCL;
     * @return 返回指令类型
     * @see InstructionType
     */
    public abstract InstructionType getPrinterLanguage();
    /**
     * 获得打印机的序列号
     * @return 返回打印机序列号
     */
    String getSerialNumber() throws BarFunctionNoSupportException, IOException, InterruptedException;
    /**
     * 获得打印机名称
     * @return 返回打印机型号名字
     */
    String getPrinterName() throws IOException, InterruptedException;

    /**
     * 获得打印机标签传感器模式
     * @return 返回传感器模式
     * @see SensorMode
     */
    SensorMode getSensorMode() throws BarFunctionNoSupportException, IOException, InterruptedException;

    /**
     * 获得打印机上标签的长度(需要发送获取指令)
     * @return 返回标签长度
     */
    int getLabellength() throws BarFunctionNoSupportException, IOException, InterruptedException; //点数

    /**
     * Declares BarFunctionNoSupportException where the query is unsupported.
     * ILabelConfig.setPrintSpeed documents 2 to 14 as its setting range.
     */
    int getPrintSpeed() throws BarFunctionNoSupportException, IOException, InterruptedException;

    /**
     * Same contract as getPrintSpeed. ILabelConfig.setPrintDensity documents 0 to 15 as its
     * setting range.
     */
    int getPrintDensity() throws BarFunctionNoSupportException, IOException, InterruptedException;
    /**
     * 获得打印机上的打印方向
     * @return 返回打印方向
     * @see PrinterDirection
     */
    PrinterDirection getPrintDirection() throws BarFunctionNoSupportException, IOException, InterruptedException;
    /**
     * 获得打印机用纸的模式
     * @see PaperMode
     */
    PaperMode getPaperMode() throws BarFunctionNoSupportException, IOException, InterruptedException;

    /**
     * 以从打印机上获得打印机打印模式类型 和 打印机打印方式
     * @return 返回打印模式
     * @see PrintMode
     * @see PrintMethod
     */
    PrintMode getPrintMode() throws BarFunctionNoSupportException, IOException, InterruptedException;
    /**
     * Companion to getPrintMode; the javadoc above covers both, and setPrintMode writes the two
     * together.
     */
    PrintMethod getPrintMethod() throws BarFunctionNoSupportException, IOException, InterruptedException;

    /**
     * 获得打印机里面各文件属性
     * @return 返回文件名, 以及字库各文件名是常驻字库 或者 临时字库（可删除）
     */
    Map<String, Integer> getRemainingMemory() throws IOException, InterruptedException;
    /**
     * 获取固件版本
     * @return 具体就参照api
     */
    String getFirmwareVersion() throws IOException, InterruptedException;

    /**
     * 获得打印机分辨率
     * @return 具体就参照api
     */
    int getResolution() throws BarFunctionNoSupportException, IOException, InterruptedException;
    /**
     * 获取打印机剥离位置的偏差的终点
     * @return 具体就参照api
     */
    int getTearOffset() throws BarFunctionNoSupportException, IOException, InterruptedException;

    /**
     * Vertical counterpart of getprintHorizontalOffset below. Both declare
     * BarFunctionNoSupportException and InterruptedException, so callers must handle an
     * unsupported command and interruption.
     */
    int getPrintVerticalOffset() throws BarFunctionNoSupportException, IOException, InterruptedException;
    /**
     * 获得打印机打印头水平位置调节和剥离调节偏差
     * @return 具体就参照api(pos only)
     */
    int getprintHorizontalOffset() throws BarFunctionNoSupportException, IOException, InterruptedException;
    /**
     * 获得打印机Quick Set命令设定
     * @return 文件名 出错时返回null
     */
    String getFormatFileContent(String formatFileName) throws BarFunctionNoSupportException, IOException, InterruptedException;
    /**
     * 获得打印机Quick Set命令设定
     * @return 返回文件名组 具体就参照api 出错时返回null
     */
    Set<String> getFormatFileName() throws BarFunctionNoSupportException, IOException, InterruptedException;
    /**
     * 获得当前打印机上的所有PCX文件
     * @return 图片文件名Set 出错时返回null
     */
    Set<String> getImageFileName() throws IOException, InterruptedException;
    /**
     * 获得当前打印机上的所有CreateFont/下载字体文件
     * @return 字库文件名Set
     */
    Set<String> getFontFileName() throws IOException, InterruptedException;
}
