package macromedia.sybaseutil;

/**
 * Holds the name of a transform and declares the transform method.
 */
public abstract class NamedTransform {
    private static String footprint = "$Revision$";
    protected String name;

    public NamedTransform(String name) throws CodecException {
        this.name = name;
    }

    /**
     * Subclass must redefine this.
     */
    public abstract byte[] transform(byte[] tdspkt) throws CodecException;
}
