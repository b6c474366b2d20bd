/**
 * Base of the synthetic workloads: holds how many times each of their loops runs.
 */
public abstract class Kernel implements Job {

	protected int simpleLoops;
	protected int arrayLoops;
	protected int paramLoops;
	protected int branchLoops;
	protected int emptyLoops;
	protected int integerLoops;
	protected int trigLoops;
	protected int callLoops;
	protected int swapLoops;
	protected int arithmeticLoops;
	protected int mathLoops;

	/**
	 * Every loop count starts at the same depth; subclasses may change single counts afterwards
	 * through the protected fields.
	 */
	Kernel(int depth) {
		this.simpleLoops = depth;
		this.arrayLoops = depth;
		this.paramLoops = depth;
		this.branchLoops = depth;
		this.emptyLoops = depth;
		this.integerLoops = depth;
		this.trigLoops = depth;
		this.callLoops = depth;
		this.swapLoops = depth;
		this.arithmeticLoops = depth;
		this.mathLoops = depth;
	}
}
