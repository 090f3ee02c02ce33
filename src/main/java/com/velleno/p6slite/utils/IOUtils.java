/*
 * Copies stream or byte-array data, in 1024-byte chunks where it loops, either into memory or into
 * a file. is2byte passes IOException to its caller, while is2File and byte2File print exceptions
 * and return normally.
 */
package com.velleno.p6slite.utils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOUtils {

	/**
	 * Reads until read returns -1. The finally block closes the input even when reading throws, so
	 * the caller must not use the stream afterwards.
	 */
	public static byte[] is2byte(InputStream input) throws IOException
	{
		try
		{
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n = 0;
			n = input.read(buffer);
			while (-1 != n)
			{
				output.write(buffer, 0, n);
				n = input.read(buffer);
			}
			output.flush();
			return output.toByteArray();

		}
		finally
		{
			if (input != null)
			{
				input.close();
			}
		}

	}

	@SuppressWarnings("resource")
	public static void is2File(File file, InputStream iS)
	{
		if (file == null || iS == null)
		{
			return;
		}
		try
		{
			DataInputStream dis = new DataInputStream(iS);
			FileOutputStream fos = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int length;
			// The loop stops when read returns 0 or -1; both streams are closed after the last
			// write.
			while ((length = dis.read(buffer)) > 0)
			{
				fos.write(buffer, 0, length);
			}
			dis.close();
			fos.close();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Creates or truncates the file. The buffered stream is closed first, which flushes data into
	 * fos, and then fos is closed again.
	 */
	public static void byte2File(File file, byte[] data)
	{
		FileOutputStream fos = null;
		BufferedOutputStream output = null;
		try
		{
			fos = new FileOutputStream(file);
			output = new BufferedOutputStream(fos);
			output.write(data);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (null != output)
			{
				try
				{
					output.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if (null != fos)
			{
				try
				{
					fos.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

}
