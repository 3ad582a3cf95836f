/*
 * Implements arithmetic in a 256-element field through exponent and logarithm tables, with two
 * shared instances built from different primitive values. Addition is XOR, while multiplication,
 * inverse and log all read the tables the constructor fills.
 */
package unnamed;

public final class GaloisField {
	public static final GaloisField QR_FIELD;
	public static final GaloisField DATA_MATRIX_FIELD;
	private final int[] expTable = new int[256];

	private final int[] logTable = new int[256];
	private final GF256Poly zero;
	private final GF256Poly one;

	private GaloisField(int primitive) {

		// Build the exponent table, then the logarithm table as its inverse
		int power = 0;
		int x = 1;
		// Each step doubles x and, once it reaches 256, XORs in the primitive to bring it back
		// below 256.
		while (power < 256) {
			this.expTable[power] = x;
			x <<= 1;

			if (x >= 256) {
				x ^= primitive;
			}

			power++;
		}
		for (int i = 0; i < 255; i++) {
			this.logTable[this.expTable[i]] = i;
		}

		this.zero = new GF256Poly(this, new int[] { 0 });
		this.one = new GF256Poly(this, new int[] { 1 });
	}

	final GF256Poly getZero() {
		return this.zero;
	}

	final GF256Poly getOne() {
		return this.one;
	}

	final GF256Poly buildMonomial(int degree, int coefficient) {
		if (degree < 0) {
			throw new IllegalArgumentException();
		}
		if (coefficient == 0) {
			return this.zero;
		}
		// coefficients[0] is the highest-degree term, so degree 2 with coefficient 5 gives {5, 0,
		// 0}.
		int[] coefficients = new int[degree + 1];
		coefficients[0] = coefficient;
		return new GF256Poly(this, coefficients);
	}

	static int addOrSubtract(int a, int b) {
		return a ^ b;
	}

	final int exp(int v) {
		return this.expTable[v];
	}

	final int log(int f) {
		if (f == 0) {
			throw new IllegalArgumentException();
		}
		return this.logTable[f];
	}

	final int inverse(int x) {
		if (x == 0) {
			throw new ArithmeticException();
		}
		return this.expTable[(255 - this.logTable[x])];
	}

	final int multiply(int a, int b) {
		if ((a == 0) || (b == 0)) {
			return 0;
		}
		// The log sum can reach 508; adding the high byte to the low byte subtracts 255 once, so
		// 300 becomes 44 + 1 = 45.
		int logSum = this.logTable[a] + this.logTable[b];
		return this.expTable[((logSum & 0xFF) + (logSum >>> 8))];
	}

	static {
		QR_FIELD = new GaloisField(285);

		DATA_MATRIX_FIELD = new GaloisField(301);
	}
}
