/**
 * Float version of the strip-interleaved Mandelbrot renderer: each task owns columns width-1-i,
 * width-1-i-count and so on of a shared grid, and fills every row of them with escape counts from
 * 0 to 255. createTasks computes the steps in double, narrows them to float and stores them boxed,
 * which is why run unboxes them with Float casts. A value stored as another boxed type would make
 * those casts throw.
 */
public class FloatMandelbrot extends FractalBase {

	StripState strip;

	FloatMandelbrot(StripState strip) {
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
		float real = (Float) strip.realStart;

		for (int column = this.strip.firstColumn; column >= 0; column -= this.strip.columnStep) {
			float imag = (Float) this.strip.imagStart;

			for (int row = this.strip.firstRow; row >= 0; --row) {
				float zReal = real;
				float zImag = imag;

				int iterations;
				for (iterations = 0; iterations < 255; ++iterations) {
					float product = zReal * zImag;
					float realSquared = zReal * zReal;
					float imagSquared = zImag * zImag;
					if (realSquared + imagSquared > 4.0F) {
						break;
					}

					zReal = realSquared - imagSquared + real;
					zImag = product + product + imag;
				}

				this.strip.grid.setPixel(column, row, iterations);
				imag += (Float) this.strip.imagStep;
			}

			real += (Float) this.strip.realStep;
		}

		return true;
	}

	public static boolean createTasks(Renderer renderer) {
		int count = renderer.getThreadCount();
		renderer.tasks = new FloatMandelbrot[count];
		PixelGrid grid = createCanvas(count);
		float stepX = (float) (3.0 / grid.width);
		float stepY = (float) (2.5 / grid.height);

		for (int i = 0; i < count; ++i) {
			StripState strip = new StripState();
			strip.imagStart = -1.25F;
			strip.realStart = (float) (-2.25 + i * stepX);
			strip.imagStep = stepY;
			strip.realStep = stepX * count;
			strip.firstColumn = grid.width - i - 1;
			strip.firstRow = grid.height - 1;
			strip.columnStep = count;
			strip.grid = grid;
			renderer.tasks[i] = new FloatMandelbrot(strip);
		}

		renderer.setWidth(grid.getWidth());
		renderer.setHeight(grid.getHeight());
		boolean result = renderer.runTasks();
		if (result) {
			// Only a run whose average count lies within 2.0 of 55.55 writes the grid; otherwise
			// false is returned and no file is written.
			result = Math.abs(grid.averageValue() - 55.55) <= 2.0;
			if (result) {
				result = grid.writeToFile(renderer.getOutputPath());
			}
		}

		return result;
	}
}
