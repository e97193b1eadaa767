/*
 * Reads back what Output writes: length-prefixed UTF-8 strings, plus whole-stream text.
 */
package com.ixrivan.io;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 输入流: 读取 Output 写入的数据
 */
public class Input extends DataInputStream
{
	public Input(InputStream in)
	{
		super(in);
	}

	/** 读取 writeUTF8 写入的字符串: 长度(int) + UTF-8 字节 */
	public String readUTF8() throws IOException
	{
		// The 4-byte length comes first, then readFully waits for exactly that many bytes or
		// throws EOFException.
		byte[] data = new byte[readInt()];
		readFully(data);
		return new String(data, "UTF-8");
	}

	/** 读取剩余的全部内容 */
	public String readAllToString(String encoding) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		// read returns -1 at end of stream, and the loop also stops on 0, which here could only
		// come from an empty buffer.
		while ((len = read(buf)) > 0)
		{
			out.write(buf, 0, len);
		}
		return out.toString(encoding);
	}
}
