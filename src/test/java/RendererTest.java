/*
 * Drives Renderer.runTasks with hand-built Jobs from task(). It checks that concurrent tasks
 * overlap and that a non-concurrent task runs on the calling thread. It also checks that a false
 * or throwing run() makes the whole call false while release() still runs for every task.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;

class RendererTest {

	@Test
	void concurrentTasksRunSideBySideAndOthersOnTheCallingThread() {
		// Each concurrent task waits for the other, which only works when both run at once.
		final CyclicBarrier barrier = new CyclicBarrier(2);
		final BooleanSupplier meet = () -> {
			try {
				// The 10-second timeout makes a sequential run fail instead of hanging, because
				// await then throws and meet returns false.
				barrier.await(10, TimeUnit.SECONDS);
				return true;
			} catch (Exception e) {
				return false;
			}
		};
		final Thread caller = Thread.currentThread();
		// An array, so the lambda can store the thread while the captured variable stays
		// effectively final.
		final Thread[] ranOn = new Thread[1];
		final Renderer renderer = new Renderer(3, null);
		renderer.tasks = new Job[] {
			task(true, meet, null),
			task(false, () -> (ranOn[0] = Thread.currentThread()) != null, null),
			task(true, meet, null)
		};
		assertTrue(renderer.runTasks());
		assertSame(caller, ranOn[0]);
	}

	@Test
	void runTasksFailsWhenATaskFailsOrThrows() {
		final AtomicInteger released = new AtomicInteger();
		final Renderer renderer = new Renderer(2, null);
		renderer.tasks = new Job[] { task(true, () -> true, released), task(true, () -> false, released) };
		assertFalse(renderer.runTasks());
		// Both tasks were released, even the one whose run() returned false.
		assertEquals(2, released.get());

		// These tasks are not concurrent, so the exception is thrown on the calling thread, and
		// perform catches it and reports failure.
		renderer.tasks = new Job[] { task(false, () -> true, null), task(false, () -> {
			throw new IllegalStateException("broken task");
		}, null) };
		assertFalse(renderer.runTasks());
	}

	/**
	 * A null released counter makes release() count nothing; prepare() and release() always
	 * succeed, so only run decides the outcome.
	 */
	private static Job task(boolean concurrent, BooleanSupplier run, AtomicInteger released) {
		return new Job() {
			@Override
			public boolean prepare() {
				return true;
			}

			@Override
			public boolean run() {
				return run.getAsBoolean();
			}

			@Override
			public boolean release() {
				if (null != released) {
					released.incrementAndGet();
				}
				return true;
			}

			@Override
			public boolean isConcurrent() {
				return concurrent;
			}
		};
	}
}
