public class Int128 {

	protected long high;
	protected long low;

	public Int128(long low) {
		// Sign-extends: a negative low gives high = -1 (all ones), otherwise 0.
		high = (low < 0) ? -1 : 0;
		this.low = low;
	}
	
	public Int128(long low, long high) {
		this.high = high;
		this.low = low;
	}
	
	// Signed 64x64-bit product built from 32-bit halves
	protected Int128 multiply(long x, long y) {
		// The low halves are taken unsigned, and the high halves keep their sign through the
		// arithmetic shift.
		long x0 = x & 0xFFFFFFFFL;
		long x1 = x >> 32;
		long y0 = y & 0xFFFFFFFFL;
		long y1 = y >> 32;
		long z0 = x0 * y0;
		long z1 = x0 * y1;
		long z2 = x1 * y0;
		return new Int128(z0 + (z1 << 32) + (z2 << 32),
				x1 * y1 + (z1 >> 32) + (z2 >> 32)
						+ ((z0 >>> 32) + (z1 & 0xFFFFFFFFL) + (z2 & 0xFFFFFFFFL) >> 32));
	}
	
	/**
	 * Overwrites this with the product of this and val, and returns this. Only the low words are
	 * multiplied, which gives the whole signed product for values sign-extended from one long.
	 */
	public Int128 multiply(Int128 val) {
		Int128 product = multiply(low, val.low);
		low = product.low;
		high = product.high;
		return this;
	}
	
	public Int128 shiftRight(int shift) {
		// shift is expected in 1..63. At 0 the distance 64 - shift masks to 0 and high is ORed
		// into low.
		low = (high << (64 - shift)) | (low >>> shift);
		high = high >> shift;
		return this;
	}
	
	public long getLow() {
		return low;
	}
}
