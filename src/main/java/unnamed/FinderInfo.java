package unnamed;

/**
 * The three finder pattern centres of a QR code, by corner.
 */
final class FinderInfo {

  private final CenterPattern topLeft;
  private final CenterPattern topRight;
  private final CenterPattern bottomLeft;

  FinderInfo(CenterPattern topLeft, CenterPattern topRight, CenterPattern bottomLeft) {
    this.topLeft = topLeft;
    this.topRight = topRight;
    this.bottomLeft = bottomLeft;
  }

  CenterPattern getTopLeft() {
    return topLeft;
  }

  CenterPattern getTopRight() {
    return topRight;
  }

  CenterPattern getBottomLeft() {
    return bottomLeft;
  }
}
