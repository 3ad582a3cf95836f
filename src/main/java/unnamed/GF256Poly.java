/*
 * Polynomial arithmetic over the field held in field, with coefficients stored highest power
 * first. The constructor drops leading zeros, and most operations build a new coefficient array
 * and pass it back through that constructor, so results stay normalised. Degree and zero tests
 * read the normalised array directly and depend on that step.
 */
package unnamed;

/**
 * A polynomial with coefficients in a GaloisField. coefficients[0] is the coefficient of the
 * highest power; leading zero coefficients are dropped, so the zero polynomial is { 0 }.
 */
final class GF256Poly {

  private final GaloisField field;
  private final int[] coefficients;

  /**
   * An empty array is rejected because the zero polynomial must keep one element. Stripping stops
   * at the last element, so { 0, 0 } becomes { 0 }. With no leading zero, the caller's array is
   * stored itself, not copied.
   */
  GF256Poly(GaloisField field, int[] coefficients) {
    if (coefficients.length == 0) {
      throw new IllegalArgumentException();
    }
    this.field = field;
    int firstNonZero = 0;
    while (firstNonZero < coefficients.length - 1 && coefficients[firstNonZero] == 0) {
      firstNonZero++;
    }
    if (firstNonZero == 0) {
      this.coefficients = coefficients;
    } else {
      this.coefficients = new int[coefficients.length - firstNonZero];
      System.arraycopy(coefficients, firstNonZero, this.coefficients, 0, this.coefficients.length);
    }
  }

  int getDegree() {
    return coefficients.length - 1;
  }

  /**
   * Correct only because the constructor leaves a leading zero solely in the one-element zero
   * polynomial.
   */
  boolean isZero() {
    return coefficients[0] == 0;
  }

  /**
   * @return the coefficient of x^degree
   */
  int getCoefficient(int degree) {
    // Indexes from the end: for { 3, 0, 5 }, meaning 3x^2 + 5, degree 0 reads index 2 and gives 5.
    return coefficients[coefficients.length - 1 - degree];
  }

  /**
   * Horner's rule.
   */
  int evaluateAt(int a) {
    int result = 0;
    // For { 3, 0, 5 } the result runs 3, then 3a + 0, then (3a)a + 5, using field multiplication
    // and field addition.
    for (int i = 0; i < coefficients.length; i++) {
      result = GaloisField.addOrSubtract(field.multiply(a, result), coefficients[i]);
    }
    return result;
  }

  GF256Poly addOrSubtract(GF256Poly other) {
    if (isZero()) {
      return other;
    }
    if (other.isZero()) {
      return this;
    }
    // The shorter array is aligned to the low-order end, and the longer one's extra high-order
    // coefficients are copied unchanged.
    int[] larger = coefficients;
    int[] smaller = other.coefficients;
    if (smaller.length > larger.length) {
      larger = other.coefficients;
      smaller = coefficients;
    }
    int[] sum = new int[larger.length];
    int lengthDiff = larger.length - smaller.length;
    System.arraycopy(larger, 0, sum, 0, lengthDiff);
    for (int i = lengthDiff; i < larger.length; i++) {
      sum[i] = GaloisField.addOrSubtract(smaller[i - lengthDiff], larger[i]);
    }
    return new GF256Poly(field, sum);
  }

  GF256Poly multiply(GF256Poly other) {
    if (isZero() || other.isZero()) {
      return field.getZero();
    }
    // Lengths m and n give m + n - 1 coefficients, and product[i + j] collects every pair whose
    // powers add up to the same total.
    int[] product = new int[coefficients.length + other.coefficients.length - 1];
    for (int i = 0; i < coefficients.length; i++) {
      for (int j = 0; j < other.coefficients.length; j++) {
        product[i + j] = GaloisField.addOrSubtract(product[i + j], field.multiply(coefficients[i], other.coefficients[j]));
      }
    }
    return new GF256Poly(field, product);
  }

  GF256Poly multiply(int scalar) {
    if (scalar == 0) {
      return field.getZero();
    }
    if (scalar == 1) {
      return this;
    }
    int[] product = new int[coefficients.length];
    for (int i = 0; i < coefficients.length; i++) {
      product[i] = field.multiply(coefficients[i], scalar);
    }
    return new GF256Poly(field, product);
  }

  /**
   * @return this times coefficient * x^degree
   */
  GF256Poly multiplyByMonomial(int degree, int coefficient) {
    if (degree < 0) {
      throw new IllegalArgumentException();
    }
    if (coefficient == 0) {
      return field.getZero();
    }
    // The degree extra slots at the end stay 0, which raises every power by degree: { a, b } with
    // degree 2 becomes { a*c, b*c, 0, 0 }.
    int[] product = new int[coefficients.length + degree];
    for (int i = 0; i < coefficients.length; i++) {
      product[i] = field.multiply(coefficients[i], coefficient);
    }
    return new GF256Poly(field, product);
  }
}
