package com.ralvedex.sdk.barcode.IBarInstruction;

import com.ralvedex.sdk.exception.BarFunctionNoSupportException;

import java.io.IOException;

/**
 *	MST 图片/ 字体 指令
 */
public interface ILabelImageAndFont {
    /**
     * 下载到字符串表中的一个字库文件; 
     * @param fileName 文件名 (additional validate 验证).
     * @param fontName 字体文件名
     * @throws  IOException
     *         如果文件存在io异常
     */
    void downloadTTF(String fileName, String fontName) throws BarFunctionNoSupportException, IOException;

    /**
     * 下载到字符串表中的一个字库文件; 
     * @param fontData TTF字库数据.
     * @param fontName 字体文件名
     * @throws  IOException
     *         如果文件存在io异常
     */
    void downloadTTF(byte[] fontData, String fontName) throws BarFunctionNoSupportException, IOException;

    /**
     * 下载到字符串表中一个BMP百面图; 
     * @param fileName 文件名 (additional validate验证).
     * @param fontName 字体文件名
     * @throws  IOException
     *         如果文件存在io异常
     */
    void downloadBMP(String fileName, String fontName) throws BarFunctionNoSupportException, IOException;
    /**
     * 下载固定的BMP图片到指定分支机构目录; 
     * @param imageData 图片数据.
     * @param imagePath 所下载图形的名称
     * @throws  IOException
     *         如果文件存在io异常
     */
    void downloadBMP(byte[] imageData, String imagePath)throws BarFunctionNoSupportException, IOException;

    /**
     * 下载一个指定文件到pcx图像文件; 
     * @param fileName 文件名 (additional validate 验证).
     * @param imagePath 图形文件的名字
     * @throws  IOException
     *         如果文件存在io异常
     */
    void downloadPCX(String fileName, String imagePath) throws IOException;
    /**
     * 下载一个指定文件到pcx图像文件; 
     * @param imageData 图形设计数据
     * @param imagePath 图形文件的名字
     * @throws  IOException
     *         如果文件存在io异常
     */
    void downloadPCX(byte[] imageData, String imagePath) throws IOException;
}
