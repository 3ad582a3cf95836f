package unnamed;

/**
 *  this class wraps a TaggedValue which may not be present
 */
final class OptionalValue {

  private final TaggedValue value;
  private final boolean present;

  OptionalValue() {
    present = true;
    value = null;
  }

  /**
   * Always absent, whatever present holds.
   */
  OptionalValue(boolean present) {
    this.present = false;
    value = null;
  }

  /**
   * Always present, even when value is null.
   */
  OptionalValue(TaggedValue value, boolean present) {
    this.present = true;
    this.value = value;
  }

  TaggedValue getValue() {
    return value;
  }

  boolean isPresent() {
    return present;
  }

}
