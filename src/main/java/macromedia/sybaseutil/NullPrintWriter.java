package macromedia.sybaseutil;

import java.io.PrintWriter;

public class NullPrintWriter extends PrintWriter {

    static private String footprint = "$Revision$";

	public NullPrintWriter() {
		super(System.out);		
	}
	
	/**
	 * @see java.io.PrintWriter#checkError()
	 */
	public boolean checkError() {
		return false;
	}

	/**
	 * @see java.io.PrintWriter#close()
	 */
	public void close() {
	}

	/**
	 * @see java.io.PrintWriter#flush()
	 */
	public void flush() {
	}

	/**
	 * @see java.io.PrintWriter#print(float)
	 */
	public void print(float f) {
	}

	/**
	 * @see java.io.PrintWriter#print(long)
	 */
	public void print(long l) {
	}

	/**
	 * @see java.io.PrintWriter#print(int)
	 */
	public void print(int i) {
	}

	/**
	 * @see java.io.PrintWriter#print(double)
	 */
	public void print(double d) {
	}

	/**
	 * @see java.io.PrintWriter#print(Object)
	 */
	public void print(Object obj) {
	}

	/**
	 * @see java.io.PrintWriter#print(String)
	 */
	public void print(String s) {
	}

	/**
	 * @see java.io.PrintWriter#print(char[])
	 */
	public void print(char[] c) {
	}

	/**
	 * @see java.io.PrintWriter#print(boolean)
	 */
	public void print(boolean b) {
	}

	/**
	 * @see java.io.PrintWriter#print(char)
	 */
	public void print(char c) {
	}

	/**
	 * @see java.io.PrintWriter#println(float)
	 */
	public void println(float x) {
	}

	/**
	 * @see java.io.PrintWriter#println(long)
	 */
	public void println(long x) {
	}

	/**
	 * @see java.io.PrintWriter#println(int)
	 */
	public void println(int x) {
	}

	/**
	 * @see java.io.PrintWriter#println(double)
	 */
	public void println(double x) {
	}

	/**
	 * @see java.io.PrintWriter#println(Object)
	 */
	public void println(Object x) {
	}

	/**
	 * @see java.io.PrintWriter#println(String)
	 */
	public void println(String x) {
	}

	/**
	 * @see java.io.PrintWriter#println(char[])
	 */
	public void println(char[] x) {
	}

	/**
	 * @see java.io.PrintWriter#println(char)
	 */
	public void println(char x) {
	}

	/**
	 * @see java.io.PrintWriter#println()
	 */
	public void println() {
	}

	/**
	 * @see java.io.PrintWriter#println(boolean)
	 */
	public void println(boolean x) {
	}

	/**
	 * @see java.io.PrintWriter#write(String, int, int)
	 */
	public void write(String s, int off, int len) {
	}

	/**
	 * @see java.io.PrintWriter#write(String)
	 */
	public void write(String s) {
	}

	/**
	 * @see java.io.PrintWriter#write(char[])
	 */
	public void write(char[] buf) {
	}

	/**
	 * @see java.io.PrintWriter#write(int)
	 */
	public void write(int c) {
	}

	/**
	 * @see java.io.PrintWriter#write(char[], int, int)
	 */
	public void write(char[] buf, int off, int len) {
	}
}
