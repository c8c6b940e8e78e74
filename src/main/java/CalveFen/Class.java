/*
 * Declares an empty public class with no fields or methods.
 */
package CalveFen;

public class Class {
}
