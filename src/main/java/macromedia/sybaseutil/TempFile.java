/*
 * Wraps a temporary file opened for random read and write access. createTempFile picks the file
 * either through File.createTempFile in a privileged block, marked for deletion at exit, or by
 * probing the prefix plus a counter for a name that does not yet exist; open stores that file and
 * opens it in "rw" mode. writeAt, readAt and setLength work on the open RandomAccessFile and
 * report I/O failures as CodecException codes, so open must come first. closeAndDelete, also
 * called by the finalizer, closes the file and deletes it.
 */
package macromedia.sybaseutil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

/**
* Class that provides convenient wrapper for a temporary
* RandomAccessFile.
* For example:
* File f = createTempFile("foo.");
*/
public final class TempFile {

    private static String footprint = "$Revision$";

    // the temporary file
    private File file;
    private RandomAccessFile randomAccessFile;
    
    /**
     * A NullPointerException from either strategy surfaces as an IOException with no message.
     */
    public static File createTempFile(String prefix)
    throws IOException {
        File temp = null;
        try {
            if ( JavaVersion.usesPrivilegedTempFiles() ) {
                temp = createPrivilegedTempFile(prefix);
            } else {
                temp = createUniqueFile(prefix);
            }
            return temp;
        } catch (NullPointerException npe1) {
            throw new IOException();
        }
    }
    
    private static File createPrivilegedTempFile(final String tempPrefix) throws IOException {
        try {
            return (File)AccessController.doPrivileged(
                new PrivilegedExceptionAction() {
                    public Object run() throws IOException {
                        // The java.io.tmpdir directory is created first if absent, since
                        // File.createTempFile with a null directory places the file there; failing
                        // to create it reports error 1047.
                        File tmp = FileUtil.openFile(System.getProperty("java.io.tmpdir"));
                        if ( ! tmp.exists() ) {
                            if ( ! tmp.mkdirs() ) {
                                throw (new CodecException(1047)).toIOException();
                            }
                        }
                        // A null suffix gives the ".tmp" suffix, and deleteOnExit removes the file
                        // at JVM exit if closeAndDelete never ran.
                        File tmpFile = File.createTempFile(tempPrefix, null, null);
                        tmpFile.deleteOnExit();
                        return tmpFile;
                    }
                }
            );
        } catch ( PrivilegedActionException pae ) {
            throw (IOException)pae.getException();
        }
    }
    
    /**
     * Only picks a name, relative to the working directory unless the prefix has a path; with
     * "foo.0" present, prefix "foo." gives "foo.1", and the file itself is created when open uses
     * "rw" mode.
     */
    private static File createUniqueFile(String prefix) throws IOException {
        File temp = null;
        int attempt = 0;
        do {
            temp = new File(prefix + Integer.toString(attempt++));
        } while ( temp.exists() );
        return temp;
    }

    public void open(String tempPrefix) throws CodecException {

        try {
            this.file = createTempFile(tempPrefix);
            try {
                // Opening in "rw" mode creates the file if it does not exist; any IOException here
                // or from createTempFile becomes error 1012.
                this.randomAccessFile = (RandomAccessFile)AccessController.doPrivileged(
                        new PrivilegedExceptionAction() {
                            public Object run() throws IOException {
                                return new RandomAccessFile(file,"rw");
                            }
                        }
                    );
            } catch (PrivilegedActionException pae) {
                throw (IOException)pae.getException();
            }
        } catch (IOException ioe) {
            throw new CodecException(1012,
                ioe.getMessage());
        }
    }

    public void closeAndDelete() throws IOException {
        try {
            // The file is closed before deletion is attempted, and the result of delete is not
            // checked; if close throws, the exception is swallowed, the file is not deleted and
            // both fields keep their values.
            randomAccessFile.close();
            randomAccessFile = null;
            // delete the temp file now
            AccessController.doPrivileged(
                    new PrivilegedAction() {
                        public Object run() {
                            file.delete();
                            return null;
                        }
                    }
                );
            file = null;
		} catch (IOException ioe) {
			// ignore
        }
    }
    
    public void writeAt(long offset, byte[] buffer) throws CodecException {
        try {
            // A seek beyond the current end followed by a write grows the file.
            randomAccessFile.seek(offset);
            randomAccessFile.write(buffer);
        } catch (IOException ioe) {
            throw new CodecException(1013,
                ioe.getMessage());
        }
    }
    
    public void readAt(long offset, byte[] buffer) throws CodecException {
        try {
            randomAccessFile.seek(offset);
            randomAccessFile.read(buffer);
        } catch (IOException ioe) {
            throw new CodecException(1014,
                ioe.getMessage());
        }
    }
    
    public void setLength(long newLength) throws CodecException {
        try {
            randomAccessFile.setLength(newLength);
        } catch (IOException ioe) {
            throw new CodecException(1015,
                ioe.getMessage());
        }
    }
    
    /**
     * Garbage collection of an instance closes and deletes its file.
     */
    protected void finalize() throws java.lang.Throwable {
        closeAndDelete();
    }
}
