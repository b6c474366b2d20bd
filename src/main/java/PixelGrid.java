/*
 * Holds one byte per pixel in a column-major array, computes the mean stored value and writes the
 * grid to a file.
 */
import java.io.FileOutputStream;

public class PixelGrid {
	byte[][] pixels;
	int width;
	int height;
	
	public PixelGrid(int width, int height) {
		this.width = width;
		this.height = height;
		pixels = new byte[width][height];
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
	
	public void setPixel(int x, int y, int value) {
		if ((x < 0) || (y < 0)) {
			return;
		}
		// Only negative coordinates are ignored; an x or y past the edge of the grid still throws.
		pixels[x][y] = (byte) value;
	}
	
	public double averageValue() {
		double total = 0;
		for (int y = 0; y < height; ++y) {
			for (int x = 0; x < width; ++x) {
				// Masking with 0xFF reads bytes back as 0 to 255, so a count of 255, which is
				// stored as the byte -1, is averaged as 255.
				total += (pixels[x][y] & 0xFF);
			}
		}
		return total / (((double) width) * ((double) height));
	}
	
	protected static final byte[] intToBytes(int value) {
		return new byte[] {
			(byte)(value),
			(byte)(value >>> 8),
			(byte)(value >>> 16),
			(byte)(value >>> 24)
		};
	}
	
	// Writes height and width as little-endian ints, then each column of pixels
	public boolean writeToFile(String path) {
		boolean result = true;
		// A null path writes nothing and still returns true; any exception while writing returns
		// false.
		if (null != path) {
			try (FileOutputStream output = new FileOutputStream(path)) {
			    output.write(intToBytes(height));
			    output.write(intToBytes(width));
			    for (int x = 0; x < width; ++x) {
			    	output.write(pixels[x]);
			    }
			} catch (Exception e) {
				result = false;
			}			
		}
		return result;
	}	
}
