/*
 * Defines a checked exception whose text is looked up by numeric code in a resource bundle loaded
 * once at class initialization, with optional inserts filled in by MessageFormat. Each constructor
 * builds its message through formatMessage and stores the code; some also attach a cause or an
 * I/O-failure flag, which toIOException uses when converting for callers limited to IOException.
 */
package macromedia.sybaseutil;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Exception carrying a localized utility error message
 * identified by a numeric error code.
 */
public class CodecException extends java.lang.Exception
{
  private static String footprint = "$Revision$";

  private static UtilLocalMessages messages;

  static
  {
    ResourceBundle bundle;

    // If the bundle cannot be found, getBundle throws, so the class fails to initialize.
    bundle = ResourceBundle.getBundle ("macromedia.sybaseutil.UtilLocal");

    messages = new UtilLocalMessages ();
    messages.setBundle (bundle);
  }

  private int errorCode;
  private boolean ioFailure;

  public CodecException (int errorCode)
  {
    super (formatMessage (errorCode, (String[])null));

    this.errorCode = errorCode;
  }

  public CodecException (int errorCode, String message)
  {
    super (formatMessage (errorCode, message));

    this.errorCode = errorCode;
  }

  public CodecException (int errorCode, String[] messages)
  {
    super (formatMessage (errorCode, messages));

    this.errorCode = errorCode;
  }

  public CodecException (Exception e, int errorCode, String message)
  {
    super (formatMessage (errorCode, message));

    this.errorCode = errorCode;
    this.initCause (e);
  }

  public static String formatMessage (final int errorCode, final String[] inserts)
  {
    String message = null;

    try
    {
      message = messages.getMessage (errorCode, inserts);
    }
    catch (Exception ex)
    {
      // Falls back to a fixed template whose single placeholder receives the error code.
      message = "Utility Internal Error - Could not load localized message for key: {0}";

      // With no inserts the code fills the placeholder directly, e.g. 1009 gives "...for key:
      // 1009".
      if (inserts == null)
        return MessageFormat.format (message, Integer.toString (errorCode));

      // Overwrites the caller's first insert with the code, so the fallback shows the key rather
      // than the original insert.
      inserts [0] = new String ();
      inserts [0] = Integer.toString (errorCode);
    }

    // A looked-up message with null inserts is returned as is, without MessageFormat processing.
    if (inserts != null)
      message = MessageFormat.format (message, inserts);

    return message;
  }

  public static String formatMessage (final int errorCode, final String insert)
  {
    // A null insert still becomes a one-element array, so the message is always formatted.
    return formatMessage (errorCode, new String[] {insert});
  }

  public CodecException (int errorCode, boolean ioFailure)
  {
    super (formatMessage (errorCode, (String[])null));

    this.errorCode = errorCode;
    this.ioFailure = ioFailure;
  }

  /**
   * Returns the exception rather than throwing it; a null method name becomes "unknown".
   */
  static CodecException unknownFailure (String sourceMethod) throws CodecException
  {
    if (sourceMethod == null)
      sourceMethod = "unknown";

    return new CodecException (1009, sourceMethod);
  }

  public int getErrorCode ()
  {
    return errorCode;
  }

  public boolean isIoFailure ()
  {
    return ioFailure;
  }

  public IOException toIOException ()
  {
    // An I/O failure reports message 1046 instead of this exception's own text.
    if (ioFailure)
      return new IOException (messages.getMessage (1046, null));
    else
      return new IOException (getMessage ());
  }
}
