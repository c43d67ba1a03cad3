package sv.util;

import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.awt.image.MemoryImageSource;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Produces an image from a binary PPM (P6) stream with 8-bit samples, top row first. The stream
 * is read and closed at once; the pixels are kept, so the image can be produced again. A stream
 * that is not such a file gives consumers IMAGEERROR.
 */
public class PPMImgProducer implements ImageProducer {

	private MemoryImageSource source;

	public PPMImgProducer(InputStream in) {
		try {
			DataInputStream din = new DataInputStream(in);
			if (!readToken(din).equals("P6")) throw new IOException("not P6");
			int width = Integer.parseInt(readToken(din));
			int height = Integer.parseInt(readToken(din));
			readToken(din); // maximum value, 255
			byte[] rgb = new byte[width * height * 3];
			din.readFully(rgb);
			int[] pixels = new int[width * height];
			for (int i = 0; i < pixels.length; i++) {
				pixels[i] = 0xff000000 | (rgb[3 * i] & 0xff) << 16 | (rgb[3 * i + 1] & 0xff) << 8
						| (rgb[3 * i + 2] & 0xff);
			}
			source = new MemoryImageSource(width, height, pixels, 0, width);
		} catch (Exception e) {
			System.out.println("PPM image reading error.");
		}
		try {
			in.close();
		} catch (IOException e) {
		}
	}

	// Reads a header field; the single whitespace byte after it is consumed.
	private String readToken(DataInputStream in) throws IOException {
		StringBuffer sb = new StringBuffer();
		int c = in.readUnsignedByte();
		while (Character.isWhitespace((char) c)) {
			c = in.readUnsignedByte();
		}
		while (!Character.isWhitespace((char) c)) {
			sb.append((char) c);
			c = in.readUnsignedByte();
		}
		return sb.toString();
	}

	public void addConsumer(ImageConsumer ic) {
		if (source != null) source.addConsumer(ic);
	}

	public boolean isConsumer(ImageConsumer ic) {
		return source != null && source.isConsumer(ic);
	}

	public void removeConsumer(ImageConsumer ic) {
		if (source != null) source.removeConsumer(ic);
	}

	public void startProduction(ImageConsumer ic) {
		if (source != null) source.startProduction(ic);
		else ic.imageComplete(ImageConsumer.IMAGEERROR);
	}

	public void requestTopDownLeftRightResend(ImageConsumer ic) {
		if (source != null) source.requestTopDownLeftRightResend(ic);
	}

}
