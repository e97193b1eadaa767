/*
 * Writes length-prefixed UTF-8 strings and copies whole input streams, in the format Input reads.
 */
package com.ixrivan.io;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 输出流: 写入 Input 可以读回的数据
 */
public class Output extends DataOutputStream
{
	public Output(OutputStream out)
	{
		super(out);
	}

	/** 写入字符串: 长度(int) + UTF-8 字节 */
	public void writeUTF8(String str) throws IOException
	{
		// Unlike writeUTF, this uses a 4-byte length and standard UTF-8, so "ab" becomes 00 00 00
		// 02 61 62 and strings over 65535 bytes are allowed.
		byte[] data = str.getBytes("UTF-8");
		writeInt(data.length);
		write(data);
	}

	/** 写入输入流的全部内容 */
	public void writeInputStream(InputStream in) throws IOException
	{
		byte[] buf = new byte[4096];
		int len;
		while ((len = in.read(buf)) > 0)
		{
			write(buf, 0, len);
		}
	}
}
