/**
 * Renders the interleaved Mandelbrot strips in 64-bit fixed point with 48 fractional bits, so 1.0
 * is 2^48. Each product needs 128 bits before it is rescaled, so multiplyFixed goes through
 * Int128, with shift 48 for squares and 47 for the doubled cross term. Unlike the other renderers,
 * createTasks sizes the canvas from count / 16, which is 0 for fewer than 16 threads.
 */
public class LongMandelbrot extends FractalBase {

	StripState strip;

	LongMandelbrot(StripState strip) {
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
		long real = (Long) strip.realStart;

		for (int column = this.strip.firstColumn; column >= 0; column -= this.strip.columnStep) {
			long imag = (Long) this.strip.imagStart;

			for (int row = this.strip.firstRow; row >= 0; --row) {
				long zReal = real;
				long zImag = imag;
				int iterations = 0;

				do {
					long product = multiplyFixed(zReal, zImag, 47);
					long realSquared = multiplyFixed(zReal, zReal, 48);
					long imagSquared = multiplyFixed(zImag, zImag, 48);
					// 1125899906842624 is 4 << 48, the squared escape radius in this format.
					if (realSquared + imagSquared > 1125899906842624L) {
						break;
					}

					zReal = realSquared - imagSquared + real;
					zImag = product + imag;
				} while (++iterations < 255);

				this.strip.grid.setPixel(column, row, iterations);
				imag += (Long) this.strip.imagStep;
			}

			real += (Long) this.strip.realStep;
		}

		return true;
	}

	// Fixed point with 48 fractional bits
	private static long toFixed48(double value) {
		return (long) (2.81474976710656E14 * value);
	}

	private static long multiplyFixed(long left, long right, int shift) {
		// Int128(long) sign-extends each operand, so the low-word product is the full signed
		// result. shiftRight then needs a shift between 1 and 63, because it shifts the high word
		// left by 64 - shift.
		return (new Int128(left)).multiply(new Int128(right)).shiftRight(shift).getLow();
	}

	public static boolean createTasks(Renderer renderer) {
		int count = renderer.getThreadCount();
		renderer.tasks = new LongMandelbrot[count];
		PixelGrid grid = createCanvas(count / 16);
		double stepX = 3.0 / grid.width;
		double stepY = 2.5 / grid.height;

		for (int i = 0; i < count; ++i) {
			StripState strip = new StripState();
			strip.imagStart = toFixed48(-1.25);
			strip.realStart = toFixed48(-2.25 + stepX * i);
			strip.imagStep = toFixed48(stepY);
			strip.realStep = toFixed48(stepX * count);
			strip.firstColumn = grid.width - i - 1;
			strip.firstRow = grid.height - 1;
			strip.columnStep = count;
			strip.grid = grid;
			renderer.tasks[i] = new LongMandelbrot(strip);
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
