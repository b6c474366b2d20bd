/**
 * Renders the same interleaved Mandelbrot strips in 32-bit fixed point with 24 fractional bits, so
 * 1.0 is 16777216. createTasks converts the start points and steps with toFixed24, and run does
 * all iteration with int additions and mulShift24. The check on the average count allows a wider
 * tolerance of 16.0.
 */
public class IntMandelbrot extends FractalBase {

	StripState strip;

	IntMandelbrot(StripState strip) {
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
		int real = (Integer) strip.realStart;

		for (int column = this.strip.firstColumn; column >= 0; column -= this.strip.columnStep) {
			int imag = (Integer) this.strip.imagStart;

			for (int row = this.strip.firstRow; row >= 0; --row) {
				int zReal = real;
				int zImag = imag;
				int iterations = 0;

				do {
					int product = mulShift24(zReal, zImag, 23);
					int realSquared = mulShift24(zReal, zReal, 24);
					int imagSquared = mulShift24(zImag, zImag, 24);
					// 67108864 is 4.0 in this format, which is the squared escape radius.
					if (realSquared + imagSquared > 67108864) {
						break;
					}

					zReal = realSquared - imagSquared + real;
					zImag = product + imag;
				} while (++iterations < 255);

				this.strip.grid.setPixel(column, row, iterations);
				imag += (Integer) this.strip.imagStep;
			}

			real += (Integer) this.strip.realStep;
		}

		return true;
	}

	// Fixed point with 24 fractional bits
	private static int toFixed24(double value) {
		// The cast truncates toward zero: -1.25 becomes -20971520.
		return (int) (1.6777216E7 * value);
	}

	private static int mulShift24(int left, int right, int shift) {
		// Widening to long keeps the 32x32-bit product exact before the shift. For example, 0.5
		// (8388608) squared is 2^46, and shifting right by 24 gives 4194304, which is 0.25. A
		// shift of 23 doubles the result, which is how run gets 2*zReal*zImag.
		return (int) ((long) left * right >> shift);
	}

	public static boolean createTasks(Renderer renderer) {
		int count = renderer.getThreadCount();
		renderer.tasks = new IntMandelbrot[count];
		PixelGrid grid = createCanvas(count);
		double stepX = 3.0 / grid.width;
		double stepY = 2.5 / grid.height;

		for (int i = 0; i < count; ++i) {
			StripState strip = new StripState();
			strip.imagStart = toFixed24(-1.25);
			strip.realStart = toFixed24(-2.25 + stepX * i);
			strip.imagStep = toFixed24(stepY);
			strip.realStep = toFixed24(stepX * count);
			strip.firstColumn = grid.width - i - 1;
			strip.firstRow = grid.height - 1;
			strip.columnStep = count;
			strip.grid = grid;
			renderer.tasks[i] = new IntMandelbrot(strip);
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
