/**
 * Runs the same fixed series of loops in single precision, with trip counts from inherited fields
 * such as trigLoops and swapLoops, and sums selected results into a float checksum. prepare has to
 * come before run, because it creates the four-slot values array and the constants t, t1 and t2;
 * after release the array is null. The fields j, k, l, x, y and z are shared by several loops and
 * by swapSlots, so each loop that uses them sets them first. runTest creates one instance per
 * renderer thread.
 */
public class FloatIteration extends Kernel {

	FloatIteration(int depth) {
		super(depth);
	}
	private float x1, x2, x3, x4;
	private float x, y, z, t, t1, t2;
	private float[] values;
	private int j, k, l;
	
	@Override
	public boolean prepare() {
		this.values = new float[4];
		this.t = 0.499975F;
		this.t1 = 0.50025F;
		this.t2 = 2.0F;
		return true;
	}

	@Override
	public boolean release() {
		this.values = null;
		return true;
	}

	@Override
	public boolean run() {
		float checksum = 0.0F;
		this.x1 = 1.0F;
		this.x4 = -1.0F;
		this.x3 = -1.0F;
		this.x2 = -1.0F;
		for (int i = 1; i <= this.simpleLoops; ++i) {
			this.x1 = (this.x1 + this.x2 + this.x3 - this.x4) * this.t;
			this.x2 = (this.x1 + this.x2 - this.x3 + this.x4) * this.t;
			this.x3 = (this.x1 - this.x2 + this.x3 + this.x4) * this.t;
			this.x4 = (-this.x1 + this.x2 + this.x3 + this.x4) * this.t;
		}

		checksum += this.x4;
		this.values[0] = 1.0F;
		this.values[3] = this.values[2] = this.values[1] = -1.0F;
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
		for (int i = 1; i <= this.integerLoops; ++i) {
			j = j * (k - j) * (l - k);
			k = l * k - (l - j) * k;
			l = (l - k) * (k + j);
			this.values[l - 2] = j + k + l;
			this.values[k - 2] = j * k * l;
		}

		y = 0.5F;
		x = 0.5F;
		z = 1.0F;
		// The y update uses the x computed earlier in the same pass. Math.sin, Math.cos and
		// Math.atan work in double, so only the atan result is narrowed back to float.
		for (int i = 1; i <= this.trigLoops; ++i) {
			x = this.t * (float)Math.atan(this.t2 * Math.sin(x) * Math.cos(x) / (Math.cos(x + y) + Math.cos(x - y) - z));
			y = this.t * (float)Math.atan(this.t2 * Math.sin(y) * Math.cos(y) / (Math.cos(x + y) + Math.cos(x - y) - z));
		}

		checksum = checksum + x + y;
		z = 1.0F;
		y = 1.0F;
		x = 1.0F;
		// x and y never change here, so z after the loop equals a single mix(1, 1) call, or stays
		// 1.0 when callLoops is zero.
		for (int i = 1; i <= this.callLoops; ++i) {
			z = mix(x, y);
		}

		checksum += z;
		j = 0;
		k = 1;
		l = 2;
		this.values[j] = 1.0F;
		this.values[k] = 2.0F;
		this.values[l] = 3.0F;
		// swapSlots reads values[j] after overwriting it, so one call turns 1, 2, 3 into 2, 3, 2.
		// Later calls alternate between 3, 2, 3 and 2, 3, 2.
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
		x = 0.750F;
		// Each pass raises x to the power 1/(2*t1), which is about 0.9995. Starting from 0.75, x
		// therefore creeps upward toward 1.
		for (int i = 1; i <= this.mathLoops; ++i) {
			x = (float)Math.sqrt(Math.exp(Math.log(x) / t1));
		}
		checksum += x;
		return 0.0F != checksum;
	}

	public static boolean runTest(Renderer renderer) {
		int count = renderer.getThreadCount();
		renderer.tasks = new FloatIteration[count];
		for (int i = 0; i < count; ++i) {
			renderer.tasks[i] = new FloatIteration(640);
		}

		boolean result = renderer.runTasks();
		renderer.setHeight(640);
		renderer.setDepth(640L);
		return result;
	}

	protected void iterate(float[] array) {
		for (int pass = 0; pass < 6; ++pass) {
			array[0] = (array[0] + array[1] + array[2] - array[3]) * this.t;
			array[1] = (array[0] + array[1] - array[2] + array[3]) * this.t;
			array[2] = (array[0] - array[1] + array[2] + array[3]) * this.t;
			array[3] = (-array[0] + array[1] + array[2] + array[3]) / this.t2;
		}

	}

	protected float mix(float first, float second) {
		float value = this.t * (first + second);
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
