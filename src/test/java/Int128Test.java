/*
 * Checks that Int128.multiply returns the exact 128-bit product, split into high and low longs.
 * The cases cover mixed signs, a product past 64 bits and low halves whose product sets the top
 * bit.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class Int128Test {

	@Test
	void productsAreExact() {
		// -9 in two's complement has all ones in the high half (-1) and -9 in the low half.
		assertProduct(-1L, -9L, new Int128(-3).multiply(new Int128(3)));
		assertProduct(-1L, -9L, new Int128(3).multiply(new Int128(-3)));
		// 2^48 is 1.0 in LongMandelbrot's fixed point.
		assertProduct(0x100000000L, 0L, new Int128(1L << 48).multiply(new Int128(1L << 48)));
		assertProduct(0xFFFFFFFF00000000L, 0L, new Int128(-(1L << 48)).multiply(new Int128(1L << 48)));
		// The product of the low halves has its top bit set, so its carry must be shifted unsigned.
		assertProduct(0L, 0xFFFFFFFE00000001L, new Int128(0).multiply(0xFFFFFFFFL, 0xFFFFFFFFL));
	}

	private static void assertProduct(long high, long low, Int128 product) {
		assertEquals(high, product.high);
		assertEquals(low, product.low);
	}
}
