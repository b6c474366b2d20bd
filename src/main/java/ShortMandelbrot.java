/**
 * Renders the interleaved Mandelbrot strips in 16-bit fixed point with 12 fractional bits, so 1.0
 * is 4096 and representable values lie between -8 and just under 8. createTasks converts float
 * coordinates with toFixed12, and run casts every sum back to short, so overflowing values wrap
 * instead of failing.
 */
public class ShortMandelbrot extends FractalBase {

	StripState strip;

	ShortMandelbrot(StripState strip) {
		this.strip = strip;
	}

	@Override
	public boolean prepare() {
		return true;
	}

	@Override
	public boolean release() {
		return true;
	}

	@Override
	public boolean run() {
		short real = (Short) strip.realStart;

		for (int column = this.strip.firstColumn; column >= 0; column -= this.strip.columnStep) {
			short imag = (Short) this.strip.imagStart;

			for (int row = this.strip.firstRow; row >= 0; --row) {
				short zReal = real;
				short zImag = imag;
				short iterations = 0;

				do {
					short product = mulShift12(zReal, zImag, (short) 11);
					short realSquared = mulShift12(zReal, zReal, (short) 12);
					short imagSquared = mulShift12(zImag, zImag, (short) 12);
					// 16384 is 4.0 in this format. The sum is compared as an int, so it cannot
					// wrap before the test.
					if (realSquared + imagSquared > 16384) {
						break;
					}

					zReal = (short) (realSquared - imagSquared + real);
					zImag = (short) (product + imag);
				} while (++iterations < 255);

				this.strip.grid.setPixel(column, row, iterations);
				imag = (short) (imag + (Short) this.strip.imagStep);
			}

			real = (short) (real + (Short) this.strip.realStep);
		}

		return true;
	}

	// Fixed point with 12 fractional bits
	private static short toFixed12(float value) {
		// The cast truncates toward zero: -1.25F becomes -5120.
		return (short) (value * 4096.0F);
	}

	private static short mulShift12(short left, short right, short shift) {
		// Both shorts are promoted to int, so the product is exact before the shift and only the
		// cast back to short can lose bits. A shift of 11 doubles the result for the cross term.
		return (short) (left * right >> shift);
	}

	public static boolean createTasks(Renderer renderer) {	
		int count = renderer.getThreadCount();
		renderer.tasks = new ShortMandelbrot[count];
		PixelGrid grid = createCanvas(count);
		float stepX = (float) (3.0 / grid.width);
		float stepY = (float) (2.5 / grid.height);

		for (int i = 0; i < count; ++i) {
			StripState strip = new StripState();
			strip.imagStart = toFixed12(-1.25F);
			strip.realStart = toFixed12((float) (-2.25 + i * stepX));
			strip.imagStep = toFixed12(stepY);
			strip.realStep = toFixed12(stepX * count);
			strip.firstColumn = grid.width - i - 1;
			strip.firstRow = grid.height - 1;
			strip.columnStep = count;
			strip.grid = grid;
			renderer.tasks[i] = new ShortMandelbrot(strip);
		}

		renderer.setWidth(grid.getWidth());
		renderer.setHeight(grid.getHeight());
		boolean result = renderer.runTasks();
		if (result) {
			result = Math.abs(grid.averageValue() - 55.55) <= 16.0;
			if (result) {
				result = grid.writeToFile(renderer.getOutputPath());
			}
		}

		return result;
	}
}
