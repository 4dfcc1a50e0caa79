/*
 * Empty abstract base class whose constructor only calls the superclass constructor.
 */
package macromedia.sybaseutil;

public abstract class AbstractUtilHandler {

	public AbstractUtilHandler() {
		super();
	}
}
