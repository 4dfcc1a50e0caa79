/*
 * Declares an empty package-private class with no fields, constructors or methods.
 */
package macromedia.jdbc.sybasebase;

class DdatClosure {
}
