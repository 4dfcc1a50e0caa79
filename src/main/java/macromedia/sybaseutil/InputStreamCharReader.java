package macromedia.sybaseutil;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * Each source byte becomes one char of the same value, 0 to 255, with no charset decoding.
 */
public class InputStreamCharReader extends Reader
{
  private static String footprint = "$Revision$";

  InputStream source;

  /**
   *  Constructs a reader around a java.io.InputStream, mapping each byte to one character.
   */
  public InputStreamCharReader(InputStream in)
  {
    super();
    this.source = in;
  }

  public int read() throws IOException
  {
    return source.read();
  }

  public int read(char cbuf[], int off, int len) throws IOException
  {
    int result = -1; // EOF

    // A non-positive length returns 0 without touching the source.
    if (len <= 0)
      return 0;

    int bytesRead = 0;
    boolean complete = false;
    int cout; // char out
    while (!complete)
    {
      // Every char costs one single-byte read on the source, and a -1 from the source ends the
      // loop.
      cout = read();
      if (cout != -1)
      {
        cbuf[off + bytesRead] = (char) cout;
        bytesRead++;
        complete = (bytesRead == len);
      }
      else
        complete = true;
    }

    if (bytesRead == 0) // EOF
      result = -1;
    else
    {
      // a short count means the source reached EOF, so the next call returns -1.
      result = bytesRead;
    }

    return result;
  }

  public void close() throws IOException
  {
    source.close();
  }
}
