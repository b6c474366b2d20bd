/**
 * This class is able to calculate a strip of a fractal called the Mandelbrot set.
 * It can run completely independent of another.
 */
public class MandelbrotStrip extends FractalBase {

    StripState state;

    MandelbrotStrip( final StripState state ) {
        this.state = state;
    }

    @Override
    public boolean isConcurrent() { return true; }

    @Override
    public boolean isSplittable() { return true; }

    @Override
    public boolean prepare() { return true; }

    @Override
    public boolean release() { return true; }

    /**
     * Perform the actual rendering of the fractal.
     */
    @Override
    public boolean run() {
        Complex real = (Complex) state.realStart;
        // Strip i starts at width-i-1 and steps down by the job count, so strips write disjoint
        // interleaved lines; with 4 jobs, strip 0 takes 511, 507, ..., 3.
        for(int column=state.firstColumn; column>=0; column-=state.columnStep) {
            Complex imag = (Complex) state.imagStart;
            for(int row=state.firstRow; row>=0; row--) {
                // z starts at c itself, so the first check already tests the point.
                Complex zReal = real;
                Complex zImag = imag;
                int iter = 0;
                while( true ) {
                    Complex product = zReal.multiply(zImag);
                    Complex realSquared = zReal.square();
                    Complex imagSquared = zImag.square();
                    // Escape once the squared magnitude exceeds 4.
                    if ( realSquared.add(imagSquared).getReal() > 4 ) {
                        break;
                    }
                    zReal = realSquared.subtract(imagSquared).add(real);
                    zImag = product.add(product).add(imag);
                    iter++;
                    // The cap keeps pixel values within 0..255.
                    if (iter >= 255) {
                        break;
                    }
                }

                state.grid.setPixel(column,row,iter);
                imag = imag.add((Complex) state.imagStep);
            }
            real = real.add((Complex) state.realStep);
        }
        return true;
    }

    /**
     * This method can be used to render the fractal of several sections,
     * and get the expected result back.
     *
     * @param renderer The renderer that will do the actual calculations.
     * @return true when it succeeded.
     */
    public static boolean verify(final Renderer renderer ) {
        final int jobCount = renderer.getThreadCount();
        renderer.tasks = new MandelbrotStrip[jobCount];

        // 64 jobs give 4, factor 2, so a 1024x576 canvas.
        final PixelGrid img = createCanvas(jobCount/16);

        // The coordinates span -2.25 to 0.75 across the width and -1.25 to 1.25 across the height.
        final double stepX = 3d / img.width;
        final double stepY = 2.5d / img.height;
        for(int i=0; i<jobCount; i++) {
            final StripState state = new StripState();
            state.imagStart = new Complex(-1.25);
            state.realStart = new Complex(-2.25 + (i*stepX));
            state.imagStep = new Complex(stepY);
            // Scaled by jobCount because each strip skips jobCount lines per step.
            state.realStep = new Complex(stepX*jobCount);
            state.firstColumn = img.width-i-1;
            state.firstRow = img.height-1;
            state.columnStep = jobCount;
            state.grid = img;
            renderer.tasks[i] = new MandelbrotStrip(state);
        }

        renderer.setWidth(img.getWidth());
        renderer.setHeight(img.getHeight());
        boolean success = renderer.runTasks();
        if ( success ) {
            // Only a mean within 2 of 55.55 counts as success, and only then is the file written.
            success = Math.abs(img.averageValue()-55.55) <= 2;
            if ( success ) {
                success = img.writeToFile(renderer.getOutputPath());
            }
        }
        return success;
    }
}
