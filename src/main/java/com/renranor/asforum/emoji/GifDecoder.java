package com.renranor.asforum.emoji;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes every frame of a GIF (87a/89a: global and local colour tables, transparency,
 * interlacing, the frame disposal methods) into full-size bitmaps with their delays.
 */
public class GifDecoder {
	public static final int STATUS_OK = 0;
	public static final int STATUS_FORMAT_ERROR = 1;
	public static final int STATUS_OPEN_ERROR = 2;

	/** A frame whose delay is 0 is shown this long (ms), as browsers do. */
	private static final int DEFAULT_DELAY = 100;
	private static final int MAX_CODES = 4096;

	private byte[] data;
	private int pos;
	private int status;

	private int width;
	private int height;
	private int[] globalColorTable;
	private int backgroundIndex;

	// graphic control extension of the next frame
	private int disposal;
	private boolean transparency;
	private int transparentIndex;
	private int delay;

	private int[] canvas;
	private final List<Bitmap> frames = new ArrayList<Bitmap>();
	private final List<Integer> delays = new ArrayList<Integer>();

	/** Reads and decodes the whole stream; returns STATUS_OK or an error status. */
	public int readStream(InputStream is) {
		frames.clear();
		delays.clear();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = is.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			data = out.toByteArray();
		} catch (IOException e) {
			status = STATUS_OPEN_ERROR;
			return status;
		}
		pos = 0;
		status = STATUS_OK;
		try {
			readHeader();
			readContents();
		} catch (ArrayIndexOutOfBoundsException e) {
			// truncated file: the frames read so far are kept
			if (frames.isEmpty()) {
				status = STATUS_FORMAT_ERROR;
			}
		}
		data = null;
		canvas = null;
		return status;
	}

	public int getFrameCount() {
		return frames.size();
	}

	public Bitmap getFrame(int index) {
		return frames.get(index);
	}

	/** Delay of the frame in milliseconds. */
	public int getDelay(int index) {
		return delays.get(index);
	}

	private int read() {
		return data[pos++] & 0xff;
	}

	private int readShort() {
		return read() | (read() << 8);
	}

	private void readHeader() {
		String id = "";
		for (int i = 0; i < 6; i++) {
			id += (char) read();
		}
		if (!id.startsWith("GIF")) {
			status = STATUS_FORMAT_ERROR;
			return;
		}
		width = readShort();
		height = readShort();
		int packed = read();
		backgroundIndex = read();
		read(); // pixel aspect ratio
		if ((packed & 0x80) != 0) {
			globalColorTable = readColorTable(2 << (packed & 7));
		}
		canvas = new int[width * height];
	}

	private int[] readColorTable(int count) {
		int[] table = new int[256];
		for (int i = 0; i < count; i++) {
			int r = read();
			int g = read();
			int b = read();
			table[i] = 0xff000000 | (r << 16) | (g << 8) | b;
		}
		return table;
	}

	private void readContents() {
		while (status == STATUS_OK) {
			int code = read();
			if (code == 0x2C) {
				readImage();
			} else if (code == 0x21) {
				int label = read();
				if (label == 0xF9) {
					readGraphicControl();
				} else {
					skipBlocks();
				}
			} else if (code == 0x3B) {
				return;
			} else {
				status = STATUS_FORMAT_ERROR;
			}
		}
	}

	private void readGraphicControl() {
		read(); // block size (4)
		int packed = read();
		disposal = (packed >> 2) & 7;
		transparency = (packed & 1) != 0;
		delay = readShort() * 10;
		transparentIndex = read();
		read(); // block terminator
	}

	private void skipBlocks() {
		int size;
		while ((size = read()) > 0) {
			pos += size;
		}
	}

	private void readImage() {
		int ix = readShort();
		int iy = readShort();
		int iw = readShort();
		int ih = readShort();
		int packed = read();
		boolean interlaced = (packed & 0x40) != 0;
		int[] colorTable = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : globalColorTable;
		if (colorTable == null) {
			status = STATUS_FORMAT_ERROR;
			return;
		}
		byte[] pixels = decodeImageData(iw * ih);

		int[] previous = disposal == 3 ? canvas.clone() : null;
		for (int i = 0; i < ih; i++) {
			int line = interlaced ? interlacedLine(i, ih) : i;
			int y = iy + line;
			if (y >= height) {
				continue;
			}
			for (int j = 0; j < iw; j++) {
				int x = ix + j;
				if (x >= width) {
					break;
				}
				int index = pixels[i * iw + j] & 0xff;
				if (transparency && index == transparentIndex) {
					continue;
				}
				canvas[y * width + x] = colorTable[index];
			}
		}
		frames.add(Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888));
		delays.add(delay > 0 ? delay : DEFAULT_DELAY);

		// prepare the canvas for the next frame
		if (disposal == 2) {
			int background = transparency ? 0 : colorTable[backgroundIndex];
			for (int i = iy; i < Math.min(iy + ih, height); i++) {
				for (int j = ix; j < Math.min(ix + iw, width); j++) {
					canvas[i * width + j] = background;
				}
			}
		} else if (disposal == 3) {
			canvas = previous;
		}
		disposal = 0;
		transparency = false;
		delay = 0;
	}

	/** Row of the image that the i-th stored row of an interlaced image belongs to. */
	private static int interlacedLine(int i, int ih) {
		int pass1 = (ih + 7) / 8;
		if (i < pass1) {
			return i * 8;
		}
		i -= pass1;
		int pass2 = (ih + 3) / 8;
		if (i < pass2) {
			return i * 8 + 4;
		}
		i -= pass2;
		int pass3 = (ih + 1) / 4;
		if (i < pass3) {
			return i * 4 + 2;
		}
		i -= pass3;
		return i * 2 + 1;
	}

	/** LZW-decodes the image's data sub-blocks into npix colour indexes. */
	private byte[] decodeImageData(int npix) {
		byte[] pixels = new byte[npix];
		int minCodeSize = read();
		int clear = 1 << minCodeSize;
		int endOfInfo = clear + 1;
		int codeSize = minCodeSize + 1;
		int codeMask = (1 << codeSize) - 1;
		int available = clear + 2;
		int oldCode = -1;
		int first = 0;

		short[] prefix = new short[MAX_CODES];
		byte[] suffix = new byte[MAX_CODES];
		byte[] stack = new byte[MAX_CODES + 1];
		for (int code = 0; code < clear; code++) {
			suffix[code] = (byte) code;
		}

		int datum = 0;
		int bits = 0;
		int blockSize = 0;
		int out = 0;
		boolean blocksDone = false;
		while (out < npix) {
			while (bits < codeSize && !blocksDone) {
				if (blockSize == 0) {
					blockSize = read();
					if (blockSize == 0) {
						blocksDone = true;
						break;
					}
				}
				datum |= read() << bits;
				bits += 8;
				blockSize--;
			}
			if (bits < codeSize) {
				break;
			}
			int code = datum & codeMask;
			datum >>= codeSize;
			bits -= codeSize;

			if (code == clear) {
				codeSize = minCodeSize + 1;
				codeMask = (1 << codeSize) - 1;
				available = clear + 2;
				oldCode = -1;
				continue;
			}
			if (code == endOfInfo || code > available) {
				break;
			}
			if (oldCode == -1) {
				pixels[out++] = suffix[code];
				oldCode = code;
				first = code;
				continue;
			}
			int inCode = code;
			int top = 0;
			if (code == available) {
				stack[top++] = (byte) first;
				code = oldCode;
			}
			while (code >= clear) {
				stack[top++] = suffix[code];
				code = prefix[code];
			}
			first = suffix[code] & 0xff;
			stack[top++] = (byte) first;
			if (available < MAX_CODES) {
				prefix[available] = (short) oldCode;
				suffix[available] = (byte) first;
				available++;
				if ((available & codeMask) == 0 && available < MAX_CODES) {
					codeSize++;
					codeMask += available;
				}
			}
			oldCode = inCode;
			while (top > 0 && out < npix) {
				pixels[out++] = stack[--top];
			}
		}
		// skip what is left of the data sub-blocks
		if (!blocksDone) {
			pos += blockSize;
			skipBlocks();
		}
		return pixels;
	}
}
