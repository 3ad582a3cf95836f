package unnamed;

/**
 * The three finder pattern centres of a QR code, by corner.
 */
final class FinderInfo {

  private final FinderPattern topLeft;
  private final FinderPattern topRight;
  private final FinderPattern bottomLeft;

  FinderInfo(FinderPattern topLeft, FinderPattern topRight, FinderPattern bottomLeft) {
    this.topLeft = topLeft;
    this.topRight = topRight;
    this.bottomLeft = bottomLeft;
  }

  FinderPattern getTopLeft() {
    return topLeft;
  }

  FinderPattern getTopRight() {
    return topRight;
  }

  FinderPattern getBottomLeft() {
    return bottomLeft;
  }
}
