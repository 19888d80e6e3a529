package com.ralvedex.sdk.barcode.IBarInstruction;

import android.graphics.Bitmap;

import com.ralvedex.sdk.barcode.enumeration.BarCodeType;
import com.ralvedex.sdk.barcode.enumeration.HRIPosition;
import com.ralvedex.sdk.barcode.enumeration.Rotation;
import com.ralvedex.sdk.exception.BarFunctionNoSupportException;
import com.ralvedex.sdk.unit.PrnUnit;

import java.io.IOException;

/**
 * 标签编辑； 该接口类中封装了CPCL打印机关于打印绘图相关的命令； 您可以直接通过 SDKUtilityFactory 来调用相关函数；
 **/
public interface ILabelEdit {

    /**
     *  绘制一维条形码函数
     * @param x 条形码打印位置的水平坐标点（点数）（0-9999）
     * @param y 条形码打印位置的垂直坐标点（点数）（0-9999）
     * @param codetype 条码类型 (parameter is invalid respectively POS/Review:{ })
     * @param rotation 条码的排列方式 0为水平排列 1为旋转270度排列(垂直排列)
     * @param narrowRatio 窄比率 （0-9）
     * @param wideRatio 宽比率 （0-9）
     * @param hriType 条码底部第二行数字的印象控制 (POS:{0:不显示 1:上方 2:下方 3:条码底部加空格打印 4：条码上下均打印}
     *                Review:{0:不显示 1：条码底部，打印该数字}
     * @param barcodeHight 条码高度（可选项） 12到999 点数，为最近的raster切片的倍数
     * @param dataContent 数据内容
     * @throws BarFunctionNoSupportException pos 不支持
     * @throws IOException
     */
    void printBarcode1D(int x, int y, BarCodeType codetype,
                               Rotation rotation, byte[] dataContent, int narrowRatio,
                               HRIPosition hriType, int barcodeHight, int wideRatio)
            throws BarFunctionNoSupportException, IOException;


    /**
     * 绘制QR二维条形码
     * @param x 条形码打印位置的水平坐标点（点数）
     * @param y 同上，垂直坐标点（点数）
     * @param rotation 同上，条码的排列方式
     * @param content 打印的的数据内容
     * @param qct 纠错等级( 'H'-->High;'L'-->Low ; 'Q'-->  'M'--> Middle）
     * @param cellSize 条码元素的宽度( 数点)：2－10
     * @param charNum 编码类型：1-->6.29模式;2-->7.26模式
     * @throws IOException
     */
    void printBarcodeQR(int x, int y, Rotation rotation, String content,
                               String qct, int cellSize, int charNum) throws IOException;

    /**
     * ECC200矩阵二维条码
     * @param x 条码打印位置的水平坐标点（点数）
     * @param y 条码打印位置的垂直坐标点（点数）
     * @param rotation 同上，条码的排列方式 ,1,2,3具体看所用打印机PP1200PP4000是两个不同的管控
     * @param printData 打印的的数据内容
     * @param width  条码宽度（此为可选项）
     * @param height 条码高度（此为可选项）
     * @param cellWidth  形成条码的数据的范围（此为可选项）
     * @throws IOException
     */
    void printBarcodeDataMatrix(int x, int y, Rotation rotation, String printData,
                                       int width, int height, int cellWidth) throws BarFunctionNoSupportException, IOException;


    /**
     * 绘制PDF417二维条形码
     * @param x 条码打印位置的水平坐标点（点数）
     * @param y 条码打印位置的垂直坐标点（点数）
     * @param rotation 条码的排列方式
     * @param dataStr 打印的的数据内容
     * @param securityLevel 指定安全纠错等级（此为可选项）
     * @param columns 指定符号的数据列的数目（此为可选项）
     * @param rows 指定符号的数据行的数目（此为可选项）
     * @param truncateTempData 指定条码的数据范围（压缩模式，此为可选项）
     * @param wideRatio 指定条码的窄宽比（此为可选项）
     * @throws IOException
     */
    void printBarcodePDF417(int x, int y, Rotation rotation,
                                   String dataStr,int securityLevel, int columns, int rows,
                                   int truncateTempData,int wideRatio) throws IOException;


    /**
     * 绘制41200 二维码
     * @param x 条形码打印位置的水平坐标点（点数）
     * @param y 条码打印位置的垂直坐标点（点数）
     * @param data 打印的的数据内容
     * @param modle 指定MaxiCode条码的模式；1-5 只支持2,3
     * @throws BarFunctionNoSupportException 该打印机不支持CPCL
     * @throws IOException
     */
    void printBarcodeMaxiCode(int x, int y, String data, int modle)
            throws BarFunctionNoSupportException, IOException;


    /**
     * 打印一行文本
     * @param x 要打印的文本位置的的水平坐标点（点数）
     * @param y 要打印的文本位置的的垂直坐标点（点数）
     * @param fontName  字体名称
     * @param textData   打印的文本内容
     * @param rotation     文本旋转的角度
     * @param xMulti 文本X 方向的放大因子
     * @param yMulti 文本Y 方向的放大因子
     * @param reverse  文本内容是否反向打印
     */
    public abstract void printText(int x, int y, String fontName,
                                   String textData, Rotation rotation, int xMulti, int yMulti, int reverse) throws IOException;



    /**
     * 打印直线
     * @param x1 直线一端点的X 坐标
     * @param y1 直线一端点的Y 坐标
     * @param x2 直线另一端点的X 坐标
     * @param y2 直线另一端点的Y 坐标
     * @param width 直线线条的宽度
     */
    public void printLine(int x1, int y1, int x2, int y2, int width) throws IOException;


    /**
     * 打印填充一个矩形
     * @param x1 矩形对角线一端点的X 坐标
     * @param y1 矩形对角线一端点的Y 坐标
     * @param x2 矩形对角线另一端点的X 坐标
     * @param y2 矩形对角线另一端点的Y 坐标
     * @param width 矩形边框线条的宽度
     */
    void printRectangle(int x1, int y1, int x2, int y2, int width) throws IOException;

    /**
     * 打印椭圆
     * @param Left 矩形左上角的X 坐标
     * @param Top 矩形左上角的Y 坐标
     * @param Right 矩形右下角的X 坐标
     * @param Bottom 矩形右下角的Y 坐标
     * @param width 椭圆线条的宽度
     * @throws BarFunctionNoSupportException pos 不支持
     * @throws IOException
     */
    void printEllipse(int Left, int Top, int Right, int Bottom,
                             int width) throws BarFunctionNoSupportException, IOException;

    /**
     * 打印三角形
     * @param x0 三角形中任一点的X 坐标
     * @param y0 三角形中任一点的y 坐标
     * @param x1 三角形中另一点的X 坐标
     * @param y1 三角形中另一点的y 坐标
     * @param x2 三角形中剩余点的X 坐标
     * @param y2 三角形中剩余点的y 坐标
     * @param width 边框线条的宽度
     */
    void printTriangle(int x0, int y0, int x1, int y1, int x2, int y2, int width) throws IOException;

    /**
     * 打印存储图像（branches）
     * @param x 图片打印位置的的水平坐标点（点数）
     * @param y 图片打印位置的垂直坐标点（点数）
     * @param bitmapName 所下载图形的名称
     * @throws IOException
     */
    void printStoredImage(int x, int y, String bitmapName) throws IOException;

    /**
     * 打印图片并设置图片位置
     * @param x 图片打印位置的的水平坐标点（点数）
     * @param y 图片打印位置的垂直坐标点（点数）
     * @param bitmapfilename 所下载图片的路径
     * @throws IOException
     * @throws InterruptedException
     */
    void printImage(int x, int y, String bitmapfilename) throws IOException, InterruptedException;
    /**
     * 打印图片并设置图片位置
     * @param x 图片打印位置的的水平坐标点（点数）
     * @param y 图片打印位置的垂直坐标点（点数）
     * @param bitmap 所下载图片的BitMap
     * @throws IOException
     * @throws InterruptedException
     */
    void printImage(int x, int y, Bitmap bitmap) throws IOException, InterruptedException;


    /**
     * 设置打印机代号页
     * @param codePage 打印机代号页
     * <p> 0 Code Page 850    7 Code Page 1250    14 Code page 1253
     * <p> 1 Code Page 852    8 Code Page 1251    15 Code page 1255 p15 to p21 POS only
     * <p> 2 Code Page 860    9 Code Page 1252    16 Code page 1256
     * <p> 3 Code Page 863    10 Code Page 1254   17 Code page 1257
     * <p> 4 Code Page 865    11 Code Page 1257   18 Code Page 737 (Greek)
     * <p> 5 Code Page 857    12 Code page 1258   19 Code Page 868 (Urdu)
     * <p> 6 Code Page 737    13 Code page 1256   20 Code Page 1251 Legacy
     * <p> 21 Code Page 866
     * @throws BarFunctionNoSupportException
     * @throws IOException
     */
    public abstract void selectPrinterCodepage(int codePage)
            throws BarFunctionNoSupportException, IOException;

    /**
     * 设置标签的尺寸大小
     * @param width 标签宽，单位：点數 POS:(p11以上m1>0 w1>0)(40到8*203 = 1624).:(144到2384).
     * @param height 标签高，单位：点數 POS:(p11,以上 m1>0 w1>0)(0 或者.到32000):(16到2384)
     * @throws IOException
     */
    void setLabelSize(int width, int height) throws IOException;


    /**
     * 设置标签间隙大小（CPCL）
     * @param pageHeight  标签间隙高度 值大于0：标签间隙默认为水平黑线标记 值等于0为定义黑标记标签 值等于-1为去掉纸张
     * @param gapHright 打印纸张中的垂直间隙，常与增强HGap的护罩配合
     */
    void setColumn(int pageHeight,int gapHright) ;


    /**
     * 设置测量单位
     * @param mu 测量单位
     */
    void setMeasuringUnit(PrnUnit mu);
    /**
     * 选择一个英文字库;(打印机存储)
     * @param fontName  字体文件名;
     * @return 该函数返回图片与字符周围留出空白的边界，单位：点数，打印字符前X轴方向的坐标起点应该加上β
     * @throws BarFunctionNoSupportException pos打印机不支持
     * @throws IOException
     */
    int setEnglishFont(String fontName,int fontSize) throws BarFunctionNoSupportException,IOException;


    /**
     * May throw BarFunctionNoSupportException when the printer's instruction set lacks this
     * command, so callers must be ready for that as well as for IOException.
     */
    void clearPrintBuffer() throws BarFunctionNoSupportException, IOException;

    /**
     * 打印机缝隙大小
     */
    int getGap();

    /**
     * 打印机横向纸张最大像素
     */
    int getLabelWidth();

    /**
     * Unlike the setters, this declares no checked exceptions, so it cannot report a failed
     * exchange with the printer.
     */
    int getColumn();
}
