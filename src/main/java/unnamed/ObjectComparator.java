/*
 * Declares a single comparison taking two untyped Objects and returning an int.
 */
package unnamed;

public interface ObjectComparator {

	int compare(Object a, Object b);
}
