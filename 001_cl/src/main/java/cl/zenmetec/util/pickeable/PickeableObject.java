/*
 * Declares an empty interface with no methods, usable as a type marker.
 */
package cl.zenmetec.util.pickeable;

public interface PickeableObject {

}
