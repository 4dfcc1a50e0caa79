/*
 * Supplies an int count; ZeroCounter is one implementation here.
 */
package macromedia.jdbc.sybasebase;

public interface Counter {
  int count();
}
