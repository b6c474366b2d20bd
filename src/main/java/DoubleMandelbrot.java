/**
 * Renders Mandelbrot iteration counts into a shared PixelGrid using doubles, with one task per
 * renderer thread. createTasks gives task i every count-th column starting at width-1-i, with its
 * own starting real part, so the tasks write disjoint columns of the same grid. run then walks
 * those columns and every row, storing how many steps each point takes to escape, capped at 255.
 */
public class DoubleMandelbrot extends FractalBase {

	StripState strip;

	DoubleMandelbrot(StripState strip) {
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
		double real = (Double) strip.realStart;

		for (int column = this.strip.firstColumn; column >= 0; column -= this.strip.columnStep) {
			double imag = (Double) this.strip.imagStart;

			for (int row = this.strip.firstRow; row >= 0; --row) {
				double zReal = real;
				double zImag = imag;

				int iterations;
				for (iterations = 0; iterations < 255; ++iterations) {
					double product = zReal * zImag;
					double realSquared = zReal * zReal;
					double imagSquared = zImag * zImag;
					// Escape is tested before the update, so a point that already lies outside
					// radius 2 gets a count of 0.
					if (realSquared + imagSquared > 4.0) {
						break;
					}

					zReal = realSquared - imagSquared + real;
					zImag = product + product + imag;
				}

				this.strip.grid.setPixel(column, row, iterations);
				imag += (Double) this.strip.imagStep;
			}

			real += (Double) this.strip.realStep;
		}

		return true;
	}

	public static boolean createTasks(Renderer renderer) {
		int count = renderer.getThreadCount();
		renderer.tasks = new DoubleMandelbrot[count];
		PixelGrid grid = createCanvas(count);
		// Column width-1-i gets real part -2.25 + i*stepX, so the real axis runs right to left
		// across the grid, and row height-1 gets imaginary part -1.25.
		double stepX = 3.0 / grid.width;
		double stepY = 2.5 / grid.height;

		for (int i = 0; i < count; ++i) {
			StripState strip = new StripState();
			strip.imagStart = -1.25;
			strip.realStart = -2.25 + i * stepX;
			strip.imagStep = stepY;
			strip.realStep = stepX * count;
			strip.firstColumn = grid.width - i - 1;
			strip.firstRow = grid.height - 1;
			strip.columnStep = count;
			strip.grid = grid;
			renderer.tasks[i] = new DoubleMandelbrot(strip);
		}

		renderer.setWidth(grid.getWidth());
		renderer.setHeight(grid.getHeight());
		boolean result = renderer.runTasks();
		if (result) {
			result = Math.abs(grid.averageValue() - 55.55) <= 2.0;
			if (result) {
				result = grid.writeToFile(renderer.getOutputPath());
			}
		}

		return result;
	}
}
