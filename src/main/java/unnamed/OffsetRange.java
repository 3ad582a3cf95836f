/*
 * Contract for a range given by start and end offsets.
 */
package unnamed;

public interface OffsetRange {

  public long getStart();

  public long getEnd();

}
