package macromedia.jdbc.sybase;

import macromedia.jdbc.sybasebase.BaseDriver;

public class SybaseDriver extends BaseDriver
{
  private static String footprint = "$Revision$";

  // Register the driver when the class is loaded.
  static
  {
    // Runs once, when the class is first loaded, so loading the class is enough to register this
    // driver.
    register(new SybaseDriver());
  }

  public static void main(String[] args)
  {
    try 
    {
      // Prints this driver's version. Any failure is reported on standard error instead of
      // being thrown.
      printVersion(new SybaseDriver());
    }
    catch (Exception e) 
    {
      System.err.println(e.getMessage());
    }
  }

}
