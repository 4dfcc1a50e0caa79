package macromedia.jdbc.sybasebase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.SQLException;
import java.util.Date;
import java.util.Properties;

/**
 * Reads the license properties and the dat properties. Depending on CPU count and the version
 * decoded from the license, it adds warnings, prints them, or throws.
 */
public class LicenseChecker
{
	private static String footprint = "$Revision$";

	/**
	 * The encoding factor used to decode values of the '.lic' file.
	 */
	long encodeFactor = 270815413524L;

	/**
	 * The encoding modulus used to decode values of the '.lic' file.
	 */
	long encodeModulus = 2708154135240077L;

	/**
	 * Number of CPU detected on the system.
	 */
	int cpuCount = 0;
	/**
	 * Number of CPU licensed in the License File.
	 */
	long cpuCountLicensed = 0;

	/**
	 * Number of milliseconds in a day.
	 */
	long dayMillis = 86400000;

	/**
	 * Number of milliseconds in an hour.
	 */
	long hourMillis = 3600000;


	/**
	 * The file path of the ddjdbc.lic file.
	 */
	public String licFilePath = null;

	/**
	 * The file path of the ddjdbc.dat file.
	 */
	public String datFilePath = null;

	/**
	 * The current date.
	 */
	Date currentDate = null;

	/**
	 * the connection associated with the process.
	 */
	BaseConnection connection = null;

	/**
	 * Driver Name, used to identify the driver being used
	 */
	String driverName = null;

	/**
	 * Date on which whining will be over.
	 */
	Date whineEndDate = null;

	/**
	 * Props object which holds the contents of the license file.
	 */
	protected Properties licProps = null;

	/**
	 * Props object which holds the contents of the dat file.
	 */
	protected Properties datProps = null;

	/**
	 * Whether or not we will output debug information.
	 */
	boolean debug = false;

	/**
	 * Bool that identifies whether or not the license file resource was found.
	 * If set to true we load the resource, otherwise read in the file normally.
	 */
	boolean licResourceFound = true;

	/**
	 * Contains all debug messages if debugging is on.
	 */
	StringBuilder debugLog = new StringBuilder();

	/**
	 * Constructor which takes in a BaseConnection.
	 */
	public LicenseChecker(BaseConnection con) throws SQLException
	{
		// Check to see if we should debug.
		if (System.getProperty("diagnose_lic") != null)
		{
			debug = true;
		}

		URL url = null;
		try
		{
			url = (URL)AccessController.doPrivileged(new PrivilegedExceptionAction()
			{
				public Object run()
				{
					// Looked up relative to this class's package. A null result means the license
					// is read from a file instead.
					return getClass().getResource("ddjdbc.lic");
				}
			});
		}
		catch (PrivilegedActionException e)
		{
			throw con.exceptionFactory.translateException(e.getException());
		}

		// If we didn't find the license file resource set the flag to false.
		// Otherwise, leave it as true.
		if (url == null)
		{
			licResourceFound = false;
		}

		// Construct a URL to the base.properties file.
		URL basePropLoc = null;
		try
		{
			basePropLoc = (URL)AccessController
					.doPrivileged(new PrivilegedExceptionAction()
					{
						public Object run()
						{
							return getClass().getResource("base.properties");
						}
					});
		}
		catch (PrivilegedActionException e)
		{
			throw con.exceptionFactory.translateException(e.getException());
		}

		if (this.debug)
		{
			debugLog.append("location URL: " + url + "\n");
			debugLog.append("basePropLoc URL: " + basePropLoc + "\n");
		}

		// Determine what the licence and data file paths are.
		if (basePropLoc != null)
		{
			// A "!" in the path means base.properties is inside a jar. The license and dat files
			// are then expected in the directory holding the jar.
			int endJarIndex = basePropLoc.getPath().indexOf("!");
			// Determine if we are running in a jar.
			if (endJarIndex != -1)
			{
				// Get the name of the jar file.
				String jarName = basePropLoc.getPath()
						.substring(0,endJarIndex);
				// Falls back to a backslash separator when no forward slash is present.
				int index = jarName.lastIndexOf('/');

				if (index == -1)
				{
					index = jarName.lastIndexOf('\\');
				}

				// Strip off the path to get the jar name.
				jarName = jarName.substring(index + 1);

				// Finally construct the file path of the license and data
				// files.
				if (getOsName().indexOf("windows") != -1)
				{
					// Offset by 6 to remove the 'file:/'.
					licFilePath = basePropLoc.getPath().substring(6,
							basePropLoc.getPath().lastIndexOf(jarName))
							+ "ddjdbc.lic";
					datFilePath = basePropLoc.getPath().substring(6,
							basePropLoc.getPath().lastIndexOf(jarName))
							+ "ddjdbc.dat";
				}
				else
				{
					// Offset by 5 to remove the 'file:'.
					licFilePath = basePropLoc.getPath().substring(5,
							basePropLoc.getPath().lastIndexOf(jarName))
							+ "ddjdbc.lic";
					datFilePath = basePropLoc.getPath().substring(5,
							basePropLoc.getPath().lastIndexOf(jarName))
							+ "ddjdbc.dat";
				}
			}
			else
			{
				// Outside a jar, the files sit in the same directory as base.properties.
				if (getOsName().indexOf("windows") != -1)
				{
					// Offset by 1 to remove the starting slash.
					licFilePath = basePropLoc.getPath().substring(1,
							basePropLoc.getPath().lastIndexOf("/") + 1)
							+ "ddjdbc.lic";
					datFilePath = basePropLoc.getPath().substring(1,
							basePropLoc.getPath().lastIndexOf("/") + 1)
							+ "ddjdbc.dat";

				}
				else
				{
					licFilePath = basePropLoc.getPath().substring(0,
							basePropLoc.getPath().lastIndexOf("/") + 1)
							+ "ddjdbc.lic";
					datFilePath = basePropLoc.getPath().substring(0,
							basePropLoc.getPath().lastIndexOf("/") + 1)
							+ "ddjdbc.dat";

				}

			}
			if (this.debug)
			{
				debugLog.append("licFileLoc: " + licFilePath + "\n");
				debugLog.append("datFileLoc: " + datFilePath + "\n");
			}
		}
		else
		{
			if (this.debug)
			{
				// If we couldn't find it, let's get out of here.
				String[] args = { debugLog.toString() };
				// In debug mode, the failure carries the debug log as error 6136. Otherwise a
				// connection-state error 08000 naming ddjdbc.lic is thrown.
				throw con.exceptionFactory.createWithArgsDefault(6136, args);
			}
			else
			{
				throw con.exceptionFactory.translateExceptionWithState(
						new macromedia.sybaseutil.CodecException(1028,
								"ddjdbc.lic"), "08000");
			}
		}

		// Set the date to be the current date.
		currentDate = new Date();
		// Set the connection.
		this.connection = con;
		// Empty until loaded, because the loaders fill these same objects in place.
		licProps = new Properties();
		datProps = new Properties();
	}

	/**
	 * Lowercased so callers can test for "windows" with a plain substring search.
	 */
	private final String getOsName() throws SQLException
	{
		String osName = "";
		try
		{
			osName = (String)AccessController
					.doPrivileged(new PrivilegedExceptionAction()
					{
						public Object run()
						{
							// Get the operating system.
							return System.getProperty("os.name").toLowerCase();
						}
					});
		}
		catch (PrivilegedActionException e)
		{
			throw connection.exceptionFactory.translateException(e.getException());
		}

		return osName;
	}

	/**
	 * Loads the license properties, from the class path resource if it was
	 * found, otherwise from the license file.
	 * 
	 * @return the license properties
	 */
	public Properties loadLicProps() throws SQLException
	{
		// If we find the resource then lets load it.
		if (licResourceFound)
		{
			try
			{
				licProps = new macromedia.sybaseutil.PropertiesLoader(getClass(),
						"ddjdbc.lic").load();
			}
			catch (macromedia.sybaseutil.CodecException e)
			{
				throw connection.exceptionFactory.translateException(e);
			}
		}
		else
		{
			try
			{
				licProps = (Properties)AccessController
						.doPrivileged(new PrivilegedExceptionAction()
						{
							public Object run()
							{
								try
								{
									// A missing or unreadable file is ignored, leaving the
									// properties empty instead of failing.
									licProps.load(new FileInputStream(
											licFilePath));
								}
								catch (IOException ioe2)
								{ /* Do nothing */
								}

								return licProps;
							}
						});
			}
			catch (PrivilegedActionException pae)
			{
				throw connection.exceptionFactory.translateException(pae.getException());
			}
		}
		return licProps;
	}

	/**
	 * Loads the dat file into the dat properties.
	 * 
	 * @return the dat properties
	 */
	public Properties loadDatProps() throws SQLException
	{
		try
		{
			datProps = (Properties)AccessController
					.doPrivileged(new PrivilegedExceptionAction()
					{
						public Object run()
						{
							try
							{
								// A missing dat file is ignored, which leaves datProps empty.
								// Missing keys then restart the warning period.
								datProps
										.load(new FileInputStream(datFilePath));
							}
							catch (IOException ioe2)
							{ /* Do nothing */
							}
							return datProps;
						}
					});
		}
		catch (PrivilegedActionException pae)
		{
			throw connection.exceptionFactory.translateException(pae.getException());
		}
		return datProps;
	}

	/**
	 * Writes the dat properties to the dat file.
	 */
	public void storeDatProps() throws SQLException
	{
		try
		{
			datProps = (Properties)AccessController
					.doPrivileged(new PrivilegedExceptionAction()
					{
						public Object run()
						{
							try
							{
								// Write failures are ignored, so the recorded warning time may not
								// persist.
								datProps
										.store(
												new FileOutputStream(
														datFilePath), null);
							}
							catch (IOException ioe2)
							{ /* Do nothing */
							}

							return datProps;
						}
					});
		}
		catch (PrivilegedActionException pae)
		{
			throw connection.exceptionFactory.translateException(pae.getException());
		}
		return;
	}

	/**
	 * getter method used to return the path and name of the lic file
	 */
	public String getLicFilePath()
	{
		return this.licFilePath;
	}

	/**
	 * getter method used to return the path and name of the dat file
	 */
	public String getDatFilePath()
	{
		return this.datFilePath;
	}

	/**
	 * createFile creates the dat and/or lic file if it doesn't already exist
	 */
	public boolean createFile(String filePath)
	{
		File file = new File(filePath);
		boolean flag = false;
		try
		{
			// Returns false both when the file already exists and when creation fails.
			flag = file.createNewFile();
		}
		catch (Exception e)
		{
			//Could not create a new file or one already exists. We assume 
			//it is because one already exists. Either way, should return false.
		}
		return flag;
	}

	/**
	 * checkLicense checks the ddjdbc.lic file for the correct information. Then
	 * using the information in the lic and dat file makes a determination to
	 * whine or not to whine.
	 */
	public void checkLicense() throws SQLException
	{

		// On runtimes older than 1.4, the CPU count is taken as 1.
		if (macromedia.sybaseutil.JavaVersion.getVersion() >= 1.4f)
		{
			cpuCount = Runtime.getRuntime().availableProcessors();
		}
		else
		{
			cpuCount = 1;
		}
		String encryptedCPUCountString = null;
		String encryptedVersionString = null;

		// Set driverName to be the lower case of passed in driver name.
		driverName = connection.driverName.toLowerCase();

		// Stores key value pairs from lic file
		licProps = loadLicProps();

		// Attempt to get string of encrypted values. These
		// values are in the form key by value.
		encryptedCPUCountString = licProps.getProperty(driverName);
		encryptedVersionString = licProps.getProperty("ProductVersion");

		if (this.debug)
		{
			debugLog.append("detectedCPUs: " + cpuCount + "\n");
			debugLog.append("driverName: " + driverName + "\n");
			debugLog.append("encryptedCPUCountString: "
					+ encryptedCPUCountString + "\n");
			debugLog.append("encryptedVersionString: "
					+ encryptedVersionString + "\n");
		}

		// If anything is null then we need to fix the situation.
		if (licProps == null || encryptedCPUCountString == null
				|| encryptedVersionString == null)
		{
			try
			{
				// Falls back to LicenseKeyReader when the properties lack the driver key or the
				// version.
				encryptedCPUCountString = (new LicenseKeyReader())
						.readKey("ddjdbc.lic", driverName);
			}
			catch (Exception e)
			{
				// Do nothing.
			}

			// Check if we have encrypted values.
			if (encryptedCPUCountString == null)
			{
				// unable to find the lic file
				if (!createFile(licFilePath)
						&& !((new File(licFilePath)).exists()))
				{
					String[] args = { getLicFilePath() };
					connection.warnings.addWarning(6116, args);
					System.out.println(connection.warnings.getLastWarning().getMessage());
					System.err.println(connection.warnings.getLastWarning().getMessage());
					return;
				}
				licProps = loadLicProps();
			}
		}

		cpuCountLicensed = 0;

		long decodedVersion = 0;

		long trysome = 0;

		// If we have non-null values then decode them.
		if (encryptedCPUCountString != null)
		{
			trysome = new Long(encryptedCPUCountString);
			// A value decodes only if, after reduction by encodeModulus, it is an exact multiple
			// of encodeFactor. Any other value counts as 0.
			cpuCountLicensed = (trysome % encodeModulus) / encodeFactor;
			if (trysome % encodeModulus % encodeFactor != 0)
				cpuCountLicensed = 0;
		}
		else
		{
			cpuCountLicensed = 0;
		}

		if (encryptedVersionString != null)
		{
			trysome = new Long(encryptedVersionString);
			decodedVersion = (trysome % encodeModulus) / encodeFactor;
			if (trysome % encodeModulus % encodeFactor != 0)
				decodedVersion = 0;
		}

		if (this.debug)
		{
			debugLog.append("cpuCountLic: " + cpuCountLicensed + "\n");
			debugLog.append("productVersion: " + decodedVersion + "\n");
			debugLog.append("PRODUCTVERSION: 510\n");
		}

		/*
		 * Only if more CPUs are in use than licensed, or the licensed version
		 * differs from the driver version, do we need to read in the dat file.
		 */
		if ((cpuCount > cpuCountLicensed)
				|| (decodedVersion != 510L))
		{
			datProps = loadDatProps();

			if (datProps == null)
			{
				if (!createFile(datFilePath))
				{
					String[] args = { getDatFilePath() };
					connection.warnings.addWarning(6116, args);
					System.out.println(connection.warnings.getLastWarning().getMessage());
					System.err.println(connection.warnings.getLastWarning().getMessage());
					return;
				}
				datProps = loadLicProps();
			}

			String whineBeginKey = driverName.toLowerCase() + ".wdbgn";
			String datOfLastWhineKey = driverName.toLowerCase() + ".dlw";
			String whineDurationKey = driverName.toLowerCase() + ".wdur";

			String whineBeginDateString = datProps.getProperty(whineBeginKey);
			String dateOfLastWhineString = datProps.getProperty(datOfLastWhineKey);
			String whineDurationString = datProps.getProperty(whineDurationKey);

			// Defaults to 15 days. A value in the dat file is read as milliseconds.
			long whineDuration = dayMillis * 15;

			if (whineDurationString != null)
			{
				whineDuration = Long.parseLong(whineDurationString);
			}

			// Whole days, truncated. For example, 1,296,000,000 ms gives 15.
			String whineDurationDays = String.valueOf(whineDuration / 1000 / 60
					/ 60 / 24);

			if (this.debug)
			{
				debugLog.append("whineDateBeginString: " + whineBeginDateString
						+ "\n");
				debugLog.append("dateOfLastWhineString: "
						+ dateOfLastWhineString + "\n");
				debugLog.append("whineDurationString: " + whineDurationString
						+ "\n");
				debugLog.append("whineDuration: " + whineDuration + "\n");
				debugLog.append("whineDurationDays: " + whineDurationDays
						+ "\n");
				debugLog.append("currentDate: " + currentDate.toString() + "\n");
			}

			// On a first run, or when either key is missing, the warning period starts now and a
			// warning is recorded.
			if ((null == whineBeginDateString)
					|| (null == dateOfLastWhineString))
			{
				datProps.setProperty(driverName + ".wdbgn", String
						.valueOf(currentDate.getTime()));

				// do this as a standard procedure
				whineEndDate = new Date(currentDate.getTime() + whineDuration);
				recordWhineDate();
			}
			else
			{
				whineEndDate = new Date(Long.parseLong(whineBeginDateString)
						+ whineDuration);

				if (this.debug)
				{
					debugLog.append("endWhineDate: " + whineEndDate.toString()
							+ "\n");
				}

				// if it's time to stop whining throw exception
				if (currentDate.after(whineEndDate))
				{
					if (this.debug)
					{
						String[] args = { debugLog.toString() };
						throw connection.exceptionFactory.createWithArgsDefault(6136, args);
					}
					else
					{
						if (decodedVersion != 510L)
						{
							String[] args = {
									String.valueOf(decodedVersion),
									"DriverVer:"
											+ String
													.valueOf(510L) };
							throw connection.exceptionFactory.createWithArgsDefault(6135, args);
						}
						else
						{
							// too many CPUs
							String[] args = {
									String.valueOf(cpuCountLicensed),
									String.valueOf(cpuCount),
									whineDurationDays };
							throw connection.exceptionFactory.createWithArgsDefault(6114, args);
						}
					}
				}

				// In the last 5 days of the period, warnings repeat hourly instead of daily.
				Date hourlyWhineDate = new Date(whineEndDate.getTime() - dayMillis * 5);

				if (this.debug)
				{
					debugLog.append("hourlyWhineDate: " + hourlyWhineDate + "\n");
				}

				// Hourly warnings also apply whenever no CPUs are licensed. In every other case at
				// most one warning is given per day.
				if ((currentDate.after(hourlyWhineDate) || cpuCountLicensed == 0)
						&& currentDate.after(new Date(Long.parseLong(dateOfLastWhineString) + hourMillis)))
				{
					recordWhineDate();
				}
				else if (currentDate.after(new Date(Long.parseLong(dateOfLastWhineString) + dayMillis)))
				{
					recordWhineDate();
				}
			}
		}
		else
			ConnectionLimits.setLicensed();
	}

	/**
	 * Stores the time of this warning and persists the dat file before adding warning 6115. In
	 * debug mode it then always throws 6136 with the log.
	 */
	private final void recordWhineDate() throws SQLException
	{
		datProps.setProperty(driverName + ".dlw", String.valueOf(currentDate
				.getTime()));

		// do this as a standard procedure
		storeDatProps();
		
		// Whole days left, truncated. For example, 36 hours remaining gives 1.
		String daysLeftOnWhine = String.valueOf((whineEndDate.getTime() - currentDate.getTime()) / 1000 / 60 / 60 / 24);
		String[] args = { String.valueOf(cpuCountLicensed), String.valueOf(cpuCount), daysLeftOnWhine};
		connection.warnings.addWarning(6115, args);
		System.out.println(connection.warnings.getLastWarning().getMessage());
		System.err.println(connection.warnings.getLastWarning().getMessage());
		
		if(this.debug) {
			String[] args1 = { debugLog.toString() };
			throw connection.exceptionFactory
					.createWithArgsDefault(6136,
							args1);
		}
	}
}
