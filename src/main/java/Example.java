/*
 * Reads the thread count and output folder from the arguments, then runs eight test predicates in
 * a fixed order. Each predicate gets a fresh Renderer that points at "<folder>/<test name>.raw".
 * After each run, main prints the test's name, whether it passed, and the width, height and depth
 * the test recorded on that renderer.
 */
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Runs the eight tests in turn and prints one line for each.
 * Arguments: the thread count (default: the available processors) and the output folder
 * (default: the current one).
 */
public class Example {

	public static void main(String[] args) {
		// A first argument that is not a number makes Integer.parseInt throw
		// NumberFormatException, which ends main before any test runs.
		final int threads = args.length > 0
				? Integer.parseInt(args[0])
				: Runtime.getRuntime().availableProcessors();
		final String folder = args.length > 1 ? args[1] : ".";

		// LinkedHashMap keeps insertion order, so the tests run and print in the order they are
		// put.
		final Map<String, Predicate<Renderer>> tests = new LinkedHashMap<>();
		tests.put("DoubleIteration", DoubleIteration::runTest);
		tests.put("FloatIteration", FloatIteration::runTest);
		tests.put("DoubleMandelbrot", DoubleMandelbrot::createTasks);
		tests.put("FloatMandelbrot", FloatMandelbrot::createTasks);
		tests.put("IntMandelbrot", IntMandelbrot::createTasks);
		tests.put("LongMandelbrot", LongMandelbrot::createTasks);
		tests.put("ShortMandelbrot", ShortMandelbrot::createTasks);
		tests.put("MandelbrotStrip", MandelbrotStrip::verify);

		for (Map.Entry<String, Predicate<Renderer>> test : tests.entrySet()) {
			// Each test gets a fresh Renderer, so sizes set by one test never show on the next
			// one's line; with the default folder the path is "./DoubleIteration.raw".
			final Renderer renderer = new Renderer(threads, folder + "/" + test.getKey() + ".raw");
			final boolean passed = test.getValue().test(renderer);
			// The name is padded to 16 characters to line up the columns; a size the test never
			// set prints as 0.
			System.out.printf("%-16s %s  width %d, height %d, depth %d%n", test.getKey(),
					passed ? "passed" : "failed", renderer.getWidth(), renderer.getHeight(),
					renderer.getDepth());
		}
	}
}
