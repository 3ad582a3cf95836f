/*
 * Data box that adds nothing to DataBox beyond its type.
 */
package unnamed;

public final class OpaqueBox extends DataBox {

  public OpaqueBox(byte[] theType) {
    super(theType);
  }

}
