package com.ralvedex.sdk.barcode.IBarInstruction;

import com.ralvedex.sdk.exception.BarFunctionNoSupportException;

import java.io.IOException;

/**
 * 基础命令； 该接口类中封装了CPCL打印机关于打印控制相关的命令； 您可以直接通过 SDKUtilityFactory 来调用相关函数；
 **/
public interface ILabelControl {
    /**
     * PrintConfiguration 配置页面打印，实际上是打印出打印机的配置信息;
     */
    void PrintConfiguration() throws IOException;

    /**
     * 切刀校准打印;
     * @throws IOException
     */
    void calibrate() throws IOException;

    /**
     * 切刀单独切割功能;
     * @throws IOException
     */
    void cut() throws IOException;

    /**
     * 重设打印机;
     * @throws IOException
     * @throws InterruptedException
     */
    void reboot() throws IOException, InterruptedException;

    /**
     * 进纸一张标签值。
     * @throws IOException
     */
    void feedLabel() throws IOException;

    /**
     * 打印当前记忆的图片
     * @throws IOException
     * @param copye_nums 打印页数
     * @param label_inteval  设置标签之间的距离（CPCL）
     */
    void print(int copye_nums,int label_inteval) throws IOException;

    /**
     *自检打印
     * @throws BarFunctionNoSupportException  该打印机不支持CPCL
     */
    void selfCheck() throws BarFunctionNoSupportException;

    /**
     * 自检，打印出打印机当前状态
     * @throws IOException
     */
    void printSelfCheckingPaper() throws IOException;

}
