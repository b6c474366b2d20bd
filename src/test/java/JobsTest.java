/*
 * Runs each test predicate on a two-thread Renderer inside a JUnit temporary folder. It checks
 * that the test passes and records the expected sizes, and that the raw file has the expected
 * header and length. It also checks createCanvas's width and height for several counts.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Predicate;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each of the eight tests run as Example runs it, then the rules that their output rests on.
 */
class JobsTest {

	@TempDir
	Path folder;

	@Test
	void doubleIterationPasses() {
		// A null output path is enough for the iteration tests, which still record a depth of 640.
		final Renderer renderer = new Renderer(2, null);
		assertTrue(DoubleIteration.runTest(renderer));
		assertEquals(640, renderer.getDepth());
	}

	@Test
	void floatIterationPasses() {
		final Renderer renderer = new Renderer(2, null);
		assertTrue(FloatIteration.runTest(renderer));
		assertEquals(640, renderer.getDepth());
	}

	@Test
	void doubleMandelbrotWritesItsImage() throws IOException {
		assertRenderWritesImage(DoubleMandelbrot::createTasks);
	}

	@Test
	void floatMandelbrotWritesItsImage() throws IOException {
		assertRenderWritesImage(FloatMandelbrot::createTasks);
	}

	@Test
	void intMandelbrotWritesItsImage() throws IOException {
		assertRenderWritesImage(IntMandelbrot::createTasks);
	}

	@Test
	void longMandelbrotWritesItsImage() throws IOException {
		assertRenderWritesImage(LongMandelbrot::createTasks);
	}

	@Test
	void shortMandelbrotWritesItsImage() throws IOException {
		assertRenderWritesImage(ShortMandelbrot::createTasks);
	}

	@Test
	void mandelbrotStripWritesItsImage() throws IOException {
		assertRenderWritesImage(MandelbrotStrip::verify);
	}

	@Test
	void renderPassesOnlyWhenItsPathCanBeWrittenOrIsNull() {
		// The "missing" parent folder is never created, so writing the image fails and the render
		// returns false; with a null path no file is written and it passes.
		final String missing = this.folder.resolve("missing").resolve("image.raw").toString();
		assertFalse(DoubleMandelbrot.createTasks(new Renderer(2, missing)));
		assertTrue(DoubleMandelbrot.createTasks(new Renderer(2, null)));
	}

	@Test
	void canvasGrowsWithTheTruncatedRootOfTheCount() {
		// LongMandelbrot and MandelbrotStrip pass the thread count divided by 16.
		assertEquals(512, FractalBase.createCanvas(2 / 16).getWidth());
		assertEquals(288, FractalBase.createCanvas(2 / 16).getHeight());
		// 64/16 is 4 and 128/16 is 8; both have a truncated root of 2, so both give a width of
		// 1024, while 2/16 is 0 and gives 512.
		assertEquals(1024, FractalBase.createCanvas(64 / 16).getWidth());
		assertEquals(1024, FractalBase.createCanvas(128 / 16).getWidth());
		assertEquals(576, FractalBase.createCanvas(128 / 16).getHeight());
	}

	// Two threads give a 512x288 image: height and width as little-endian ints, then the pixels.
	private void assertRenderWritesImage(Predicate<Renderer> test) throws IOException {
		final Path file = this.folder.resolve("image.raw");
		final Renderer renderer = new Renderer(2, file.toString());
		assertTrue(test.test(renderer));
		assertEquals(512, renderer.getWidth());
		final ByteBuffer image = ByteBuffer.wrap(Files.readAllBytes(file)).order(ByteOrder.LITTLE_ENDIAN);
		// Height comes before width in the header.
		assertEquals(288, image.getInt());
		assertEquals(512, image.getInt());
		// 8 header bytes plus one byte per pixel is 8 + 147456 = 147464 bytes.
		assertEquals(8 + 512 * 288, image.capacity());
	}
}
