/**
 * One task of a test. Renderer.runTasks() calls prepare(), run() and release() in turn, and each
 * returns true on success.
 */
public interface Job {

	/**
	 * Returning false fails the task; Renderer then skips run() but still calls release().
	 */
	boolean prepare();

	boolean run();

	boolean release();

	// Every test's tasks are made to run side by side, each on a thread of its own.
	default boolean isConcurrent() {
		return true;
	}

	default boolean isSplittable() {
		return false;
	}
}
