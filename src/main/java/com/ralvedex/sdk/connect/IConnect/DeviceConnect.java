package com.ralvedex.sdk.connect.IConnect;

import java.io.IOException;

/**
 * 设备连接接口函数类
 **/
public interface DeviceConnect {
	/**
	 * 具体连接函数
	 */
	void connect() throws IOException;

	/**
	 * 具体断开连接函数
	 */
	void disconnect() throws IOException;
	/**
	 * 具体posting函数
	 */
	void write(byte[] bytedata) throws IOException;

	/**
	 * 具体postring函数
	 */
	void write(String stringdata) throws IOException;
	/**
	 * 具体read函数
	 */
	int read(byte[] readData) throws IOException, InterruptedException;

	/**
	 * 读取数据直到出现关键字
	 * @param readData 盛放读取数据的数组
	 * @param keyword 结束关键字
	 * @return 读取的字节数，未找到关键字时返回0
	 * @throws IOException
	 * @throws InterruptedException
     */
	int readDataToString(byte[] readData, String keyword) throws IOException, InterruptedException;

	/**
	 * 读取超时时间
	 * @param mTimeout
	 */
	void setTimeout(int mTimeout);

	/**
	 * 读取之后等待的时间
	 * @param time
     */
	void setWaitTimeAfterRead(int time);
	/**
	 * 写入之后等待的时间
	 * @param time
     */
	void setWaitTimeAfterWrite(int time);
	/**
	 * 设置编码类型
	 * @param mDecodeType
	 */
	void DecodeType(String mDecodeType);
}
