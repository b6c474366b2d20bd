/**
 * Runs the tasks of one test and keeps its thread count, output path and the size of its work.
 */
public class Renderer {

	private final int threadCount;
	private final String outputPath;
	private long width;
	private long height;
	private long depth;
	// Filled by each test, one task per thread.
	Job[] tasks;

	public Renderer(int threadCount, String outputPath) {
		this.threadCount = threadCount;
		this.outputPath = outputPath;
	}

	public int getThreadCount() {
		return this.threadCount;
	}

	public String getOutputPath() {
		return this.outputPath;
	}

	/**
	 * Runs every concurrent task on a thread of its own and every other one on this thread.
	 * @return true only when every prepare(), run() and release() returned true
	 */
	public boolean runTasks() {
		// Both arrays are indexed like tasks; a null slot in threads marks a task run on the
		// calling thread.
		final boolean[] results = new boolean[this.tasks.length];
		final Thread[] threads = new Thread[this.tasks.length];
		for (int i = 0; i < this.tasks.length; ++i) {
			if (this.tasks[i].isConcurrent()) {
				final int index = i;
				// Each thread writes only its own slot, and the join below makes that write
				// visible before it is read.
				threads[i] = new Thread(() -> results[index] = perform(this.tasks[index]));
				threads[i].start();
			}
		}
		// Non-concurrent tasks start only after every thread is started, so they overlap with the
		// concurrent ones.
		for (int i = 0; i < this.tasks.length; ++i) {
			if (null == threads[i]) {
				results[i] = perform(this.tasks[i]);
			}
		}
		boolean result = true;
		for (int i = 0; i < this.tasks.length; ++i) {
			if (null != threads[i]) {
				try {
					threads[i].join();
				} catch (InterruptedException e) {
					// Restores the interrupt flag and gives up without joining the remaining
					// threads.
					Thread.currentThread().interrupt();
					return false;
				}
			}
			// Uses &= rather than returning early, so every thread is joined before the result is
			// returned.
			result &= results[i];
		}
		return result;
	}

	// A task that throws counts as failed. release() runs even when prepare() or run() returned false.
	private static boolean perform(Job task) {
		try {
			// && skips run() when prepare() returns false.
			final boolean result = task.prepare() && task.run();
			// release() is evaluated first, so a false result never short-circuits it away.
			return task.release() && result;
		} catch (RuntimeException e) {
			return false;
		}
	}

	public long getWidth() {
		return this.width;
	}

	public void setWidth(long width) {
		this.width = width;
	}

	public long getHeight() {
		return this.height;
	}

	public void setHeight(long height) {
		this.height = height;
	}

	public long getDepth() {
		return this.depth;
	}

	public void setDepth(long depth) {
		this.depth = depth;
	}
}
