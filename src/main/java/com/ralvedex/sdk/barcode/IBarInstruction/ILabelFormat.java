package com.ralvedex.sdk.barcode.IBarInstruction;

import com.ralvedex.sdk.exception.BarFunctionNoSupportException;

import java.io.IOException;
import java.util.Map;

/**
 *	CPCL 格式。
 */
public interface ILabelFormat {
    /**
     * 从打印机取出指定存储格式，并打印;
     * @param fileName 参考和保存格式 例如:fileName ="FORM"
     * @param parameters
     * 			使用 nl 代表行终结符， 
     *        %1 -- %99 代表插入参数, 
     *        接下来的数字，参数将代替其价值
     * K181 (位置水平, 位置竖直, 执行宽度，字体， 字体大小，字体宽度，字体高度，"字体名称")
     * 'Modified BarCode Field' 用 'P' 和动态参数%n
     * @throws BarFunctionNoSupportException pos打印机不支持
     * @throws IOException
     */
    void printStoredFormat(String fileName, Map<String,String> parameters) throws BarFunctionNoSupportException, IOException;
    /**
     * 从手机储存卡中下载一个保存的格式
     * @param fileName 文件名(additional validate 验证). 执行语句见 printStoredFormat
     * @throws BarFunctionNoSupportException pos打印机不支持
     * @throws IOException
     */
    void downloadFormat(String fileName) throws BarFunctionNoSupportException, IOException;

    /**
     * 从手机储存卡中下载一个保存的格式
     * @param formatData 文件内容byte数组.
     * @throws BarFunctionNoSupportException pos打印机不支持
     * @throws IOException
     */
    void downloadFormat(byte[] formatData) throws BarFunctionNoSupportException, IOException;
}
