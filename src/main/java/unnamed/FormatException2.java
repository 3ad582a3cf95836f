/*
 * Hands out one shared exception instance through getInstance rather than building a new one.
 */
package unnamed;

public final class FormatException2 extends FormatException {

  private static final FormatException2 INSTANCE = new FormatException2();

  private FormatException2() {
    // do nothing
  }

  public static FormatException2 getInstance() {
    return INSTANCE;
  }

}
