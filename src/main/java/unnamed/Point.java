/*
 * Immutable integer coordinate pair; the two-argument constructor delegates to a private one that
 * ignores its byte argument.
 */
package unnamed;

class Point {
    private final int x;
    private final int y;


    final int getX() {
        return x;
    }


    final int getY() {
        return y;
    }

    private Point(int x, int y, byte dummy) {
        this.x = x;
        this.y = y;
    }

    Point(int x, int y) {
        this(x, y, (byte) 0
        );
    }
}
