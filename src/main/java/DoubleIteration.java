/**
 * Runs a fixed series of double-precision loops whose trip counts come from inherited fields such
 * as simpleLoops and mathLoops, and folds selected results into a checksum. prepare must run
 * before run, because it allocates the four-slot values array and sets the constants t, t1 and t2
 * that the loops read. release drops the array, so calling run after release fails with a
 * NullPointerException. The fields j, k, l, x, y and z are shared by several loops and by
 * swapSlots, so each loop that uses them sets them first. runTest builds one instance per renderer
 * thread and hands them to the renderer.
 */
public class DoubleIteration extends Kernel {

	DoubleIteration(int depth) {
		super(depth);
	}
	private double x1, x2, x3, x4;
	private double x, y, z, t, t1, t2;
	private double[] values;
	private int j, k, l;
	
	@Override
	public boolean prepare() {
		this.values = new double[4];
		this.t = 0.499975;
		this.t1 = 0.50025;
		this.t2 = 2.0;
		return true;
	}

	@Override
	public boolean release() {
		this.values = null;
		return true;
	}

	@Override
	public boolean run() {
		double checksum = 0.0;
		this.x1 = 1.0;
		this.x4 = -1.0;
		this.x3 = -1.0;
		this.x2 = -1.0;
		// Each line reads the values updated just above it, so the four updates cannot be
		// reordered or computed from a snapshot.
		for (int i = 1; i <= this.simpleLoops; ++i) {
			this.x1 = (this.x1 + this.x2 + this.x3 - this.x4) * this.t;
			this.x2 = (this.x1 + this.x2 - this.x3 + this.x4) * this.t;
			this.x3 = (this.x1 - this.x2 + this.x3 + this.x4) * this.t;
			this.x4 = (-this.x1 + this.x2 + this.x3 + this.x4) * this.t;
		}

		checksum += this.x4;
		this.values[0] = 1.0;
		this.values[3] = this.values[2] = this.values[1] = -1.0;
		for (int i = 1; i <= this.arrayLoops; ++i) {
			this.values[0] = (this.values[0] + this.values[1] + this.values[2] - this.values[3]) * this.t;
			this.values[1] = (this.values[0] + this.values[1] - this.values[2] + this.values[3]) * this.t;
			this.values[2] = (this.values[0] - this.values[1] + this.values[2] + this.values[3]) * this.t;
			this.values[3] = (-this.values[0] + this.values[1] + this.values[2] + this.values[3]) * this.t;
		}

		checksum += this.values[3];
		for (int i = 1; i <= this.paramLoops; ++i) {
			iterate(values);
		}

		// j cycles between 1 and 0: from 1 the three steps give 2, 1, 0, and from 0 they give 3,
		// 0, 1. So j is 0 after an odd count and 1 after an even count, including zero.
		j = 1;
		for (int i = 1; i <= this.branchLoops; ++i) {
			j = (j == 1) ? 2 : 3;
			j = (j > 2) ? 0 : 1;
			j = (j < 1) ? 1 : 0;
		}

		checksum += j;
		for (int i = 1; i <= this.emptyLoops; ++i) {

		}

		j = 1;
		k = 2;
		l = 3;
		// From j=1, k=2, l=3, the first pass gives j=1, k=6-4=2 and l=1*3=3, which is a fixed
		// point. The indices l-2 and k-2 therefore stay at 1 and 0, and both slots get 6.
		for (int i = 1; i <= this.integerLoops; ++i) {
			j = j * (k - j) * (l - k);
			k = l * k - (l - j) * k;
			l = (l - k) * (k + j);
			this.values[l - 2] = j + k + l;
			this.values[k - 2] = j * k * l;
		}

		y = 0.5;
		x = 0.5;
		z = 1.0;
		for (int i = 1; i <= this.trigLoops; ++i) {
			x = this.t * Math.atan(this.t2 * Math.sin(x) * Math.cos(x) / (Math.cos(x + y) + Math.cos(x - y) - z));
			y = this.t * Math.atan(this.t2 * Math.sin(y) * Math.cos(y) / (Math.cos(x + y) + Math.cos(x - y) - z));

		}

		checksum = checksum + x + y;
		z = 1.0;
		y = 1.0;
		x = 1.0;
		for (int i = 1; i <= this.callLoops; ++i) {
			z = mix(x, y);

		}

		checksum += z;
		j = 0;
		k = 1;
		l = 2;
		this.values[j] = 1.0;
		this.values[k] = 2.0;
		this.values[l] = 3.0;
		for (int i = 1; i <= this.swapLoops; ++i) {
			swapSlots();
		}

		j = 2;
		k = 3;
		for (int i = 1; i <= this.arithmeticLoops; ++i) {
			j = j + k;
			k = j + k;
			j = k - j;
			k = (k - j) - j;
		}

		checksum += k;
		x = 0.750;
		for (int i = 1; i <= this.mathLoops; ++i) {
			x = Math.sqrt(Math.exp(Math.log(x) / t1));
		}
		checksum += x;
		return 0.0 != checksum;
	}

	public static boolean runTest(Renderer renderer) {
		int count = renderer.getThreadCount();
		renderer.tasks = new DoubleIteration[count];
		for (int i = 0; i < count; ++i) {
			renderer.tasks[i] = new DoubleIteration(640);
		}

		boolean result = renderer.runTasks();
		renderer.setHeight(640);
		renderer.setDepth(640L);
		return result;
	}

	protected void iterate(double[] array) {
		for (int pass = 0; pass < 6; ++pass) {
			array[0] = (array[0] + array[1] + array[2] - array[3]) * this.t;
			array[1] = (array[0] + array[1] - array[2] + array[3]) * this.t;
			array[2] = (array[0] - array[1] + array[2] + array[3]) * this.t;
			array[3] = (-array[0] + array[1] + array[2] + array[3]) / this.t2;
		}

	}

	protected double mix(double first, double second) {
		double value = this.t * (first + second);
		value = value + this.t * (value + second);
		value /= this.t2;
		return value;
	}

	protected void swapSlots() {
		values[j] = values[k];
		values[k] = values[l];
		values[l] = values[j];
	}
}
