/*
 * A GIF is decoded in one pass from read, which resets all state and parses the header, then every
 * block in order. Each image block is LZW-decoded into colour indexes and drawn onto one shared
 * canvas of the logical screen size. The disposal of the previous image is applied first, and the
 * canvas is then copied into a new bitmap for that frame. Graphic control values are held in
 * fields until the next image uses them, then cleared. Afterwards the frame list and delay list
 * run in step, index for index, for getImage, getDelay and nextBitmap.
 */
package com.ixvitro.bqpublic.custom.gifview;

import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * GIF decoder: read() decodes every frame of a GIF (87a/89a, LZW, interlace, transparency and the
 * disposal methods) into full-size bitmaps; isGif() tells a GIF by its "GIF8" header.
 */
public class GifImgHelperUtil
{
	/**
	 * Codes returned by read.
	 */
	private static final int STATUS_OK = 0;
	private static final int STATUS_FORMAT_ERROR = 1;
	private static final int STATUS_OPEN_ERROR = 2;
	/** LZW codes are at most 12 bits. */
	private static final int MAX_CODES = 4096;
	/** Browsers show frames with a delay under 20 ms for 100 ms; so does this decoder. */
	private static final int MIN_DELAY = 20;
	private static final int DEFAULT_DELAY = 100;

	private InputStream in;
	private int status;

	/** Logical screen size. */
	private int width;
	private int height;
	private int[] globalColorTable;
	/** The image composed so far, width * height ARGB pixels. */
	private int[] canvas;
	/** Canvas saved before a frame whose disposal is "restore to previous". */
	private int[] savedCanvas;

	/** Graphic control of the next image. */
	private int dispose;
	private boolean transparency;
	private int transIndex;
	private int delay;

	/** Disposal and area of the last image drawn. */
	private int lastDispose;
	private int lastX, lastY, lastW, lastH;

	/**
	 * Holds one data sub-block; a sub-block's length is one byte, so 255 bytes at most.
	 */
	private byte[] block = new byte[256];

	private List<Bitmap> frames = new ArrayList<Bitmap>();
	/**
	 * One entry per frame, in milliseconds, same index as frames.
	 */
	private List<Integer> delays = new ArrayList<Integer>();
	/** Frame that nextBitmap() last returned. */
	private int frameIndex;

	/**
	 * Decodes all frames from the stream and closes it.
	 *
	 * @return 0 when the GIF was read whole, 1 on a format error (frames decoded before the error
	 *         stay available), 2 when the stream is null
	 */
	public int read(InputStream is)
	{
		status = STATUS_OK;
		frames.clear();
		delays.clear();
		frameIndex = 0;
		globalColorTable = null;
		savedCanvas = null;
		dispose = 0;
		lastDispose = 0;
		transparency = false;
		delay = 0;
		if (is == null)
		{
			status = STATUS_OPEN_ERROR;
			return status;
		}
		in = (is instanceof BufferedInputStream) ? is : new BufferedInputStream(is);
		try
		{
			readHeader();
			if (status == STATUS_OK)
			{
				readContents();
			}
		}
		catch (IOException e)
		{
			// EOFException from read or readFully, that is a truncated file, ends up here too, so
			// a cut-off GIF keeps its decoded frames but reports 1.
			status = STATUS_FORMAT_ERROR;
		}
		finally
		{
			try
			{
				// The caller's stream is closed, not only the wrapper.
				is.close();
			}
			catch (IOException e)
			{
			}
		}
		// A header with no image block at all counts as a format error.
		if (status == STATUS_OK && frames.isEmpty())
		{
			status = STATUS_FORMAT_ERROR;
		}
		return status;
	}

	/** First frame, or null when nothing was decoded. */
	public Bitmap getImage()
	{
		return frames.isEmpty() ? null : frames.get(0);
	}

	/** Display time of frame n in ms, or 0 when there is no such frame. */
	public int getDelay(int n)
	{
		return (n >= 0 && n < delays.size()) ? delays.get(n) : 0;
	}

	public int getFrameCount()
	{
		return frames.size();
	}

	/**
	 * Returns the frame after the one returned last, starting with frame 1 and wrapping round.
	 */
	public Bitmap nextBitmap()
	{
		if (frames.isEmpty())
		{
			return null;
		}
		// frameIndex starts at 0 after read, and frame 0 is the one getImage shows, so the first
		// call returns frame 1; with a single frame it always returns frame 0.
		frameIndex = (frameIndex + 1) % frames.size();
		return frames.get(frameIndex);
	}

	/**
	 * Reads the first four bytes of the stream and tells whether they are the GIF signature.
	 */
	public boolean isGif(InputStream is) throws IOException
	{
		byte[] head = new byte[4];
		int n = 0;
		while (n < head.length)
		{
			// Loops because read may deliver fewer bytes than asked; an end of stream before 4
			// bytes means not a GIF. The 4 bytes are consumed from the stream.
			int r = is.read(head, n, head.length - n);
			if (r < 0)
			{
				return false;
			}
			n += r;
		}
		return head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8';
	}

	public static boolean isGif(String path) throws IOException
	{
		// Opens a new decoder only to reuse the instance check; the file is closed even when
		// reading throws.
		FileInputStream fis = new FileInputStream(path);
		try
		{
			return new GifImgHelperUtil().isGif(fis);
		}
		finally
		{
			fis.close();
		}
	}

	private void readHeader() throws IOException
	{
		StringBuilder id = new StringBuilder();
		// Six bytes: the signature plus the version, such as 87a or 89a; only the first three are
		// checked.
		for (int i = 0; i < 6; i++)
		{
			id.append((char) read());
		}
		if (!id.toString().startsWith("GIF"))
		{
			status = STATUS_FORMAT_ERROR;
			return;
		}
		width = readShort();
		height = readShort();
		int packed = read();
		read(); // background colour index: disposed areas become transparent instead
		read(); // pixel aspect ratio
		if (width <= 0 || height <= 0)
		{
			status = STATUS_FORMAT_ERROR;
			return;
		}
		// One int per screen pixel; a 0 left in it is transparent black.
		canvas = new int[width * height];
		if ((packed & 0x80) != 0)
		{
			// The low three bits give the table size as 2 << n: 0 gives 2 entries, 7 gives 256.
			globalColorTable = readColorTable(2 << (packed & 7));
		}
	}

	private void readContents() throws IOException
	{
		while (status == STATUS_OK)
		{
			// 0x2C starts an image, 0x21 an extension and 0x3B ends the file; zero bytes between
			// blocks are skipped.
			int code = read();
			if (code == 0x2C)
			{
				readImage();
			}
			else if (code == 0x21)
			{
				if (read() == 0xF9)
				{
					readGraphicControl();
				}
				else
				{
					skipBlocks(); // application, comment and plain text extensions
				}
			}
			else if (code == 0x3B)
			{
				return;
			}
			else if (code != 0x00)
			{
				status = STATUS_FORMAT_ERROR;
			}
		}
	}

	private void readGraphicControl() throws IOException
	{
		read(); // block size, always 4
		int packed = read();
		// Bits 2 to 4 of the packed byte: 2 clears the image's area afterwards, 3 restores the
		// canvas as it was before it.
		dispose = (packed & 0x1C) >> 2;
		transparency = (packed & 1) != 0;
		// Stored in hundredths of a second: 5 becomes 50 ms.
		delay = readShort() * 10;
		transIndex = read();
		read(); // block terminator
	}

	private void readImage() throws IOException
	{
		int ix = readShort();
		int iy = readShort();
		int iw = readShort();
		int ih = readShort();
		int packed = read();
		boolean interlace = (packed & 0x40) != 0;
		// A local table read below replaces the global one for this image only.
		int[] colorTable = globalColorTable;
		if ((packed & 0x80) != 0)
		{
			colorTable = readColorTable(2 << (packed & 7));
		}
		// Decoded before disposal so that a bad code size ends the read before the canvas is
		// touched.
		byte[] pixels = decodeImageData(iw * ih);
		if (colorTable == null || pixels == null)
		{
			status = STATUS_FORMAT_ERROR;
			return;
		}

		// Dispose of the previous image before this one is drawn.
		if (lastDispose == 2)
		{
			// Bounds are clamped to the screen because the image's own rectangle may reach past
			// it.
			for (int y = lastY; y < Math.min(lastY + lastH, height); y++)
			{
				for (int x = lastX; x < Math.min(lastX + lastW, width); x++)
				{
					canvas[y * width + x] = 0;
				}
			}
		}
		else if (lastDispose == 3 && savedCanvas != null)
		{
			System.arraycopy(savedCanvas, 0, canvas, 0, canvas.length);
		}
		if (dispose == 3)
		{
			// Taken after the previous disposal but before drawing, so restoring later brings back
			// the canvas as it was under this image.
			savedCanvas = canvas.clone();
		}

		// Interlaced rows come in four passes: every 8th row from 0, every 8th from 4, every 4th
		// from 2 and every 2nd from 1.
		int pass = 1;
		int step = 8;
		int nextRow = 0;
		for (int i = 0; i < ih; i++)
		{
			int row = i;
			if (interlace)
			{
				// With ih = 10 the rows come as 0, 8, then 4, then 2, 6, then 1, 3, 5, 7, 9. A
				// pass whose first row is already past ih is skipped by looping again.
				while (nextRow >= ih)
				{
					pass++;
					nextRow = pass == 2 ? 4 : pass == 3 ? 2 : 1;
					step = pass == 2 ? 8 : pass == 3 ? 4 : 2;
				}
				row = nextRow;
				nextRow += step;
			}
			int y = iy + row;
			if (y >= height)
			{
				continue;
			}
			int src = i * iw; // rows come in stream order
			for (int x = 0; x < iw && ix + x < width; x++)
			{
				int index = pixels[src + x] & 0xFF;
				// Transparent pixels leave the canvas as it was, so earlier frames show through.
				if (!(transparency && index == transIndex))
				{
					canvas[y * width + ix + x] = colorTable[index];
				}
			}
		}

		// The bitmap takes the canvas as it stands now, so later drawing does not change this
		// frame.
		frames.add(Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888));
		// A delay of 0 or 10 ms is shown as DEFAULT_DELAY.
		delays.add(delay < MIN_DELAY ? DEFAULT_DELAY : delay);

		lastDispose = dispose;
		lastX = ix;
		lastY = iy;
		lastW = iw;
		lastH = ih;
		// A graphic control block applies to the one image that follows it.
		dispose = 0;
		transparency = false;
		delay = 0;
	}

	/**
	 * Decodes the LZW data of one image into colour indexes. Missing pixels of a short stream stay
	 * 0. Returns null when the minimum code size is invalid.
	 */
	private byte[] decodeImageData(int count) throws IOException
	{
		byte[] pixels = new byte[count];
		int minCodeSize = read();
		if (minCodeSize < 1 || minCodeSize > 11)
		{
			skipBlocks();
			return null;
		}
		// With minCodeSize 2, codes 0 to 3 are colours, 4 clears, 5 ends, new strings start at 6,
		// and codes begin 3 bits wide.
		int clearCode = 1 << minCodeSize;
		int endCode = clearCode + 1;
		int[] prefix = new int[MAX_CODES];
		byte[] suffix = new byte[MAX_CODES];
		// Each code stands for a string kept as a prefix chain: prefix points to the code for all
		// but the last byte, suffix holds the last byte, and length the string's size.
		int[] length = new int[MAX_CODES];
		for (int c = 0; c < clearCode; c++)
		{
			prefix[c] = -1;
			suffix[c] = (byte) c;
			length[c] = 1;
		}
		int next = clearCode + 2;
		int codeSize = minCodeSize + 1;
		int prev = -1;
		int bitBuffer = 0;
		int bitCount = 0;
		int blockLen = 0;
		int blockPos = 0;
		int out = 0;

		while (out < count)
		{
			while (bitCount < codeSize)
			{
				if (blockPos == blockLen)
				{
					blockLen = read();
					blockPos = 0;
					if (blockLen == 0)
					{
						return pixels; // data ended early; the terminator is read
					}
					readFully(block, blockLen);
				}
				// Bits are taken least significant first across sub-block boundaries; the buffer
				// holds at most 19 bits, since a code is at most 12.
				bitBuffer |= (block[blockPos++] & 0xFF) << bitCount;
				bitCount += 8;
			}
			int code = bitBuffer & ((1 << codeSize) - 1);
			bitBuffer >>>= codeSize;
			bitCount -= codeSize;

			if (code == clearCode)
			{
				next = clearCode + 2;
				codeSize = minCodeSize + 1;
				prev = -1;
				continue;
			}
			if (code == endCode)
			{
				break;
			}
			if (prev == -1)
			{
				if (code >= clearCode)
				{
					// Covers a clear code or end code right after a clear, and new codes that are
					// not defined yet.
					break; // corrupt: the first code after a clear must be a colour
				}
				pixels[out++] = suffix[code];
				prev = code;
				continue;
			}
			if (code > next)
			{
				break; // corrupt: code not yet defined
			}
			// A code not yet in the table (code == next) stands for the previous string plus its
			// own first colour.
			int c = code < next ? code : prev;
			int len = length[c];
			byte first = 0;
			// Walks the prefix chain from the last byte back to the first, so the string is
			// written from its end; the last suffix seen is the string's first byte. Bytes past
			// count are dropped.
			for (int p = out + len - 1; p >= out; p--)
			{
				first = suffix[c];
				if (p < count)
				{
					pixels[p] = first;
				}
				c = prefix[c];
			}
			out += len;
			if (code == next)
			{
				if (out < count)
				{
					pixels[out] = first;
				}
				out++;
			}
			// At 4096 entries the table stops growing, and codes keep their meaning until the next
			// clear code.
			if (next < MAX_CODES)
			{
				prefix[next] = prev;
				suffix[next] = first;
				length[next] = length[prev] + 1;
				next++;
				// Widths grow when the next free code needs one more bit: with 3-bit codes,
				// reaching 8 switches to 4 bits.
				if (next == (1 << codeSize) && codeSize < 12)
				{
					codeSize++;
				}
			}
			prev = code;
		}
		skipBlocks(); // rest of the data sub-blocks up to the terminator
		return pixels;
	}

	private int[] readColorTable(int size) throws IOException
	{
		// Three bytes per entry, red, green, blue; every entry gets full alpha.
		byte[] rgb = new byte[size * 3];
		readFully(rgb, rgb.length);
		// 256 entries, so an index past a small table gives transparent black.
		int[] table = new int[256];
		for (int i = 0; i < size; i++)
		{
			table[i] = 0xFF000000 | ((rgb[i * 3] & 0xFF) << 16) | ((rgb[i * 3 + 1] & 0xFF) << 8) | (rgb[i * 3 + 2] & 0xFF);
		}
		return table;
	}

	/** Skips data sub-blocks up to and including the zero-length terminator. */
	private void skipBlocks() throws IOException
	{
		int n;
		// Stops at the zero-length terminator; an end of stream throws instead.
		while ((n = read()) > 0)
		{
			readFully(block, n);
		}
	}

	private void readFully(byte[] buf, int n) throws IOException
	{
		int off = 0;
		while (off < n)
		{
			int r = in.read(buf, off, n - off);
			if (r < 0)
			{
				throw new EOFException();
			}
			off += r;
		}
	}

	private int read() throws IOException
	{
		int b = in.read();
		if (b < 0)
		{
			throw new EOFException();
		}
		return b;
	}

	private int readShort() throws IOException
	{
		// Little endian: the bytes 0x40 0x01 give 0x0140 = 320.
		return read() | (read() << 8);
	}
}
