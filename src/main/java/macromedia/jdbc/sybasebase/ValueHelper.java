package macromedia.jdbc.sybasebase;

/**
 * Gives access to one row of bound parameters.
 */
public class ValueHelper {
    private static String footprint = "$Revision$";

    private ParameterList request;

    public ValueHelper() {
    }

    public ValueHelper(ParameterList request) {
        initialize(request);
    }

    public void initialize(ParameterList request) {
        this.request = request;
    }
}
