package unnamed;

/**
 * Corrects errors in a Reed-Solomon codeword over GF(256) whose generator has the roots
 * a^0 .. a^(numEC-1), as QR codes use. The error locator comes from the key equation solved with
 * the extended Euclidean algorithm, the error positions from its roots (Chien search) and the
 * error values from Forney's formula.
 */
final class ReedSolomonDecoder {

  private final GaloisField field;

  ReedSolomonDecoder(GaloisField field) {
    this.field = field;
  }

  /**
   * Corrects received in place. received[0] is the coefficient of the highest power.
   *
   * @param numEC number of error correction codewords; up to numEC / 2 errors are corrected
   * @throws ChecksumException if the errors cannot be corrected
   */
  void decode(int[] received, int numEC) throws ChecksumException {
    GF256Poly poly = new GF256Poly(field, received);
    int[] syndromeCoefficients = new int[numEC];
    boolean noError = true;
    for (int i = 0; i < numEC; i++) {
      int syndrome = poly.evaluateAt(field.exp(i));
      syndromeCoefficients[numEC - 1 - i] = syndrome;
      if (syndrome != 0) {
        noError = false;
      }
    }
    if (noError) {
      return;
    }
    GF256Poly syndromes = new GF256Poly(field, syndromeCoefficients);
    GF256Poly[] sigmaOmega = solveKeyEquation(field.buildMonomial(numEC, 1), syndromes, numEC);
    GF256Poly sigma = sigmaOmega[0];
    GF256Poly omega = sigmaOmega[1];
    int[] errorLocations = findErrorLocations(sigma);
    for (int i = 0; i < errorLocations.length; i++) {
      int xi = errorLocations[i];
      int xiInverse = field.inverse(xi);
      int position = received.length - 1 - field.log(xi);
      if (position < 0) {
        throw ChecksumException.getInstance();
      }
      // Forney: e = X * omega(1/X) / sigma'(1/X); sigma' keeps the odd-power terms of sigma
      int derivative = 0;
      for (int degree = 1; degree <= sigma.getDegree(); degree += 2) {
        derivative ^= field.multiply(sigma.getCoefficient(degree), power(xiInverse, degree - 1));
      }
      if (derivative == 0) {
        throw ChecksumException.getInstance();
      }
      int errorValue = field.multiply(xi, field.multiply(omega.evaluateAt(xiInverse), field.inverse(derivative)));
      received[position] = GaloisField.addOrSubtract(received[position], errorValue);
    }
  }

  private int power(int a, int n) {
    int result = 1;
    for (int i = 0; i < n; i++) {
      result = field.multiply(result, a);
    }
    return result;
  }

  /**
   * Runs the Euclidean algorithm on x^numEC and the syndrome polynomial until the remainder's
   * degree drops below numEC / 2.
   *
   * @return the error locator sigma, scaled so that sigma(0) = 1, and the error evaluator omega
   */
  private GF256Poly[] solveKeyEquation(GF256Poly a, GF256Poly b, int numEC) throws ChecksumException {
    GF256Poly rLast = a;
    GF256Poly r = b;
    GF256Poly tLast = field.getZero();
    GF256Poly t = field.getOne();
    while (r.getDegree() >= numEC / 2) {
      GF256Poly rLastLast = rLast;
      GF256Poly tLastLast = tLast;
      rLast = r;
      tLast = t;
      if (rLast.isZero()) {
        throw ChecksumException.getInstance();
      }
      r = rLastLast;
      GF256Poly q = field.getZero();
      int dltInverse = field.inverse(rLast.getCoefficient(rLast.getDegree()));
      while (r.getDegree() >= rLast.getDegree() && !r.isZero()) {
        int degreeDiff = r.getDegree() - rLast.getDegree();
        int scale = field.multiply(r.getCoefficient(r.getDegree()), dltInverse);
        q = q.addOrSubtract(field.buildMonomial(degreeDiff, scale));
        r = r.addOrSubtract(rLast.multiplyByMonomial(degreeDiff, scale));
      }
      t = q.multiply(tLast).addOrSubtract(tLastLast);
    }
    int sigmaAtZero = t.getCoefficient(0);
    if (sigmaAtZero == 0) {
      throw ChecksumException.getInstance();
    }
    int inverse = field.inverse(sigmaAtZero);
    return new GF256Poly[] { t.multiply(inverse), r.multiply(inverse) };
  }

  /**
   * @return X for each root 1/X of sigma; there must be as many roots as sigma's degree
   */
  private int[] findErrorLocations(GF256Poly sigma) throws ChecksumException {
    int numErrors = sigma.getDegree();
    int[] result = new int[numErrors];
    int e = 0;
    for (int i = 1; i < 256 && e < numErrors; i++) {
      if (sigma.evaluateAt(i) == 0) {
        result[e++] = field.inverse(i);
      }
    }
    if (e != numErrors) {
      throw ChecksumException.getInstance();
    }
    return result;
  }
}
