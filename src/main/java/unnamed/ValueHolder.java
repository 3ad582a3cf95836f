package unnamed;

/**
 * A <code>ValueHolder</code> represents immutable objects
 * that hold an int value.
 * 
 */
public abstract class ValueHolder {
  //the value of the holder
  private final int value;

  /**
   * Protected constructor to be invoked only by subclasses.
   *
   * @param value the value this instance should hold
   */
  ValueHolder(int value) {
    // The value is fixed at construction. The package-private constructor limits subclasses to
    // this package.
    this.value = value;
  }

  /**
   * Returns the int value held by this instance.
   *
   * @return the value of instance
   */
  public final int getValue() {
    return value;
  }

}
