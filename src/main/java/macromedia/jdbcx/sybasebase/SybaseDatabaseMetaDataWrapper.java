/*
 * Wraps a driver BaseDatabaseMetaData behind the standard DatabaseMetaData and the
 * ExtDatabaseMetaData extension, forwarding each call to the delegate field and pairing it with a
 * BaseConnectionWrapper. Almost every method uses the same guard. A NullPointerException from the
 * call, which is what a cleared delegate produces, becomes the SQLException built by
 * makeSqlException. A driver SQLException is first passed to connectionWrapper.handleException and
 * then rethrown. Most catalog queries that return a ResultSet are re-wrapped through
 * ClassCreatorFactory.classCreator with the same connection wrapper, and getConnection returns
 * that wrapper rather than a driver connection. initialize must set both fields before use, and
 * clearDelegate detaches the wrapper so later guarded calls fail through makeSqlException.
 */
package macromedia.jdbcx.sybasebase;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;

import macromedia.jdbc.extensions.ExtDatabaseMetaData;
import macromedia.jdbc.sybasebase.BaseDatabaseMetaData;
import macromedia.jdbc.sybasebase.ClassCreatorFactory;

/**
 * SybaseDatabaseMetaDataWrapper is a wrapper for a driver's DatabaseMetaData object.
 * It isolates the driver from the associated Connection closing and garbage collection.
 * It delegates all functional calls to the wrapped DatabaseMetaData object.
 * We also wrap select return types as their associated wrapper instead of the bare
 * driver object so that they are isolated from the wrapped driver Connection as well.
 */
public class SybaseDatabaseMetaDataWrapper implements DatabaseMetaData, BaseDependent, ExtDatabaseMetaData
{
	//------------------------------- Fields -------------------------------

	private static String footprint = "$Revision$";
    	
	/**
	 * wrapped driver DatabaseMetaData object
	 */
	private BaseDatabaseMetaData delegate;

	/**
	 * associated BaseConnectionWrapper object
	 */
	private BaseConnectionWrapper connectionWrapper;
	
	//--------------- methods for BaseDependent interface ---------------

    protected void releaseResources() throws Throwable
	{
		// Notifies connectionWrapper before the finalize step, so the notice is given even if that
		// step throws. connectionWrapper must be non-null here. Otherwise the call itself raises a
		// NullPointerException and finalize is never reached. The method declares Throwable
		// because it calls Object.finalize, whose signature declares it.
		connectionWrapper.dependentReleased();
		
		// The class extends nothing, so super is Object here, and Object.finalize has an empty
		// body in the standard library.
		super.finalize();
	}
	
	/**
	 * Drops only the driver object and leaves connectionWrapper set. makeSqlException needs
	 * connectionWrapper to build the exception that every guarded method throws once delegate is
	 * null. For example, isReadOnly after this call hits a NullPointerException on delegate and
	 * rethrows it as the coded SQLException instead.
	 */
	public void clearDelegate()
	{
		this.delegate = null;
	}
	
	/**
	 * Returns the driver object typed as Object, or null after clearDelegate, so callers that need
	 * the BaseDatabaseMetaData type must cast the result themselves.
	 */
	public Object getDelegate()
	{
		return delegate;
	}
	
	//--------------- Constructors ---------------

	SybaseDatabaseMetaDataWrapper()
	{
	}

	/** creates a SybaseDatabaseMetaDataWrapper from a driver DatabaseMetaData */
	public SybaseDatabaseMetaDataWrapper(DatabaseMetaData delegate,
							   BaseConnectionWrapper connectionWrapper)
	{
		// Routing through initialize keeps the cast and field setup in one place, shared by this
		// constructor and by instances built with the no-argument constructor.
		initialize(delegate, connectionWrapper);
	}

	/**
	 * Precondition: delegate must be a BaseDatabaseMetaData, because the cast below throws
	 * ClassCastException otherwise. connectionWrapper must be non-null, because every catch block
	 * and makeSqlException dereference it. An instance made with the no-argument constructor has
	 * both fields null until this runs. Being public, this method can also re-point an existing
	 * instance at a new pair of objects.
	 */
	public void initialize(DatabaseMetaData delegate, BaseConnectionWrapper connectionWrapper)
	{
		// Casting at setup means a driver object of the wrong type fails here, once, rather than
		// inside each forwarding call.
		this.delegate = (BaseDatabaseMetaData)delegate;
		
		this.connectionWrapper = connectionWrapper;
	}		
	
	//---------------- BEGIN wrapped DatabaseMetaData methods ----------------

	/** see the java.sql.DatabaseMetaData interface for details on method functionality */
	public boolean allProceduresAreCallable() throws SQLException
	{
		// The pattern for nearly every forwarding method below starts here. The single delegate
		// call sits in try, so the two catch blocks can tell a detached wrapper apart from a
		// genuine driver failure.
		try
		{
			return delegate.allProceduresAreCallable();
		}
		catch (NullPointerException np)
		{
			// A NullPointerException here normally means clearDelegate has run and delegate is
			// null. It is replaced by the SQLException from makeSqlException, so JDBC callers only
			// ever see SQLException. Any NullPointerException thrown from inside the driver call
			// is mapped the same way, because the catch does not check where it came from.
			throw makeSqlException();
		}
		catch (SQLException sqe)
		{
			// connectionWrapper sees each driver SQLException before the caller does. The same
			// exception object is then rethrown rather than a new one, so the caller's catch
			// receives exactly what the driver raised.
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Forwarded with the same two-way mapping. The wrapper keeps no answer of its own, so each
	 * call reaches whatever object delegate currently holds.
	 */
	public boolean allTablesAreSelectable() throws SQLException
	{
		try
		{
			return delegate.allTablesAreSelectable();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * The URL String comes straight from the driver. The wrapper neither caches nor substitutes a
	 * value, so a null from the driver reaches the caller as null.
	 */
	public String getURL() throws SQLException
	{
		try
		{
			return delegate.getURL();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Nothing is cached in the wrapper. Even after this question has been answered once, a call
	 * made after clearDelegate fails with the coded SQLException.
	 */
	public String getUserName() throws SQLException
	{
		try
		{
			return delegate.getUserName();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * The wrapper keeps no read-only flag of its own. The answer reflects only the driver object
	 * currently held in delegate.
	 */
	public boolean isReadOnly() throws SQLException
	{
		try
		{
			return delegate.isReadOnly();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * This method and the next three each ask one null-ordering question separately. The wrapper
	 * does not compare the driver's four answers with each other.
	 */
	public boolean nullsAreSortedHigh() throws SQLException
	{
		try
		{
			return delegate.nullsAreSortedHigh();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Forwarded on its own. The result is independent of nullsAreSortedHigh as far as this wrapper
	 * is concerned.
	 */
	public boolean nullsAreSortedLow() throws SQLException
	{
		try
		{
			return delegate.nullsAreSortedLow();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Same guard. A driver SQLException raised here reaches handleException before the caller sees
	 * it.
	 */
	public boolean nullsAreSortedAtStart() throws SQLException
	{
		try
		{
			return delegate.nullsAreSortedAtStart();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Last of the null-ordering queries. After clearDelegate it fails with the coded SQLException
	 * like the others.
	 */
	public boolean nullsAreSortedAtEnd() throws SQLException
	{
		try
		{
			return delegate.nullsAreSortedAtEnd();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * The product name is fetched from the driver on every call. No method in this class builds
	 * its own descriptive text.
	 */
	public String getDatabaseProductName() throws SQLException
	{
		try
		{
			return delegate.getDatabaseProductName();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * The version String is forwarded unparsed. Numeric forms come separately from
	 * getDatabaseMajorVersion and getDatabaseMinorVersion further down.
	 */
	public String getDatabaseProductVersion() throws SQLException
	{
		try
		{
			return delegate.getDatabaseProductVersion();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Driver identity strings pass through untouched, so they describe the delegate, not this
	 * wrapper.
	 */
	public String getDriverName() throws SQLException
	{
		try
		{
			return delegate.getDriverName();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Forwarded with the standard guard. The String form is independent of the two int accessors
	 * that follow.
	 */
	public String getDriverVersion() throws SQLException
	{
		try
		{
			return delegate.getDriverVersion();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * DatabaseMetaData declares this method without throws SQLException. The checked exception
	 * from makeSqlException therefore cannot be thrown, and the call goes straight to the delegate
	 * with no try block. With delegate null, the caller receives the NullPointerException itself.
	 */
	public int getDriverMajorVersion()
	{
		return delegate.getDriverMajorVersion();
	}

	/**
	 * Same shape as getDriverMajorVersion and for the same reason: no checked exception is
	 * permitted by the interface signature, so nothing is caught.
	 */
	public int getDriverMinorVersion()
	{
		return delegate.getDriverMinorVersion();
	}

	/**
	 * Guarded forward. A NullPointerException and an SQLException are the only two exception types
	 * treated specially.
	 */
	public boolean usesLocalFiles() throws SQLException
	{
		try
		{
			return delegate.usesLocalFiles();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Forwarded. The answer comes from the delegate alone, with no default supplied by the
	 * wrapper.
	 */
	public boolean usesLocalFilePerTable() throws SQLException
	{
		try
		{
			return delegate.usesLocalFilePerTable();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * This group of eight identifier-case queries, unquoted and quoted, all forward one-to-one.
	 * The wrapper does not derive any of them from the others.
	 */
	public boolean supportsMixedCaseIdentifiers() throws SQLException
	{
		try
		{
			return delegate.supportsMixedCaseIdentifiers();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Forwarded with the same two-way exception mapping as the preceding methods.
	 */
	public boolean storesUpperCaseIdentifiers() throws SQLException
	{
		try
		{
			return delegate.storesUpperCaseIdentifiers();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * The delegate's answer is returned as is. A failure still passes through handleException
	 * first.
	 */
	public boolean storesLowerCaseIdentifiers() throws SQLException
	{
		try
		{
			return delegate.storesLowerCaseIdentifiers();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Forwarded. After clearDelegate this yields the coded SQLException rather than a
	 * NullPointerException.
	 */
	public boolean storesMixedCaseIdentifiers() throws SQLException
	{
		try
		{
			return delegate.storesMixedCaseIdentifiers();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Start of the quoted-identifier variants. Each is a separate driver call through the same
	 * guard.
	 */
	public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException
	{
		try
		{
			return delegate.supportsMixedCaseQuotedIdentifiers();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Forwarded unchanged. The boolean is not combined with storesUpperCaseIdentifiers.
	 */
	public boolean storesUpperCaseQuotedIdentifiers() throws SQLException
	{
		try
		{
			return delegate.storesUpperCaseQuotedIdentifiers();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Guarded forward of the driver's answer.
	 */
	public boolean storesLowerCaseQuotedIdentifiers() throws SQLException
	{
		try
		{
			return delegate.storesLowerCaseQuotedIdentifiers();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Last of the identifier-case group. Same mapping of a cleared delegate to the coded
	 * exception.
	 */
	public boolean storesMixedCaseQuotedIdentifiers() throws SQLException
	{
		try
		{
			return delegate.storesMixedCaseQuotedIdentifiers();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * The quote String is forwarded unchanged. Whatever the driver returns, including an empty or
	 * blank value, reaches the caller as given.
	 */
	public String getIdentifierQuoteString() throws SQLException
	{
		try
		{
			return delegate.getIdentifierQuoteString();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * The keyword list String is passed through without being split or checked.
	 */
	public String getSQLKeywords() throws SQLException
	{
		try
		{
			return delegate.getSQLKeywords();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Like getSQLKeywords, the list text is not parsed here. Its format is entirely the driver's.
	 */
	public String getNumericFunctions() throws SQLException
	{
		try
		{
			return delegate.getNumericFunctions();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Forwarded unparsed through the standard guard.
	 */
	public String getStringFunctions() throws SQLException
	{
		try
		{
			return delegate.getStringFunctions();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Forwarded unparsed. A driver SQLException is reported to connectionWrapper before being
	 * rethrown.
	 */
	public String getSystemFunctions() throws SQLException
	{
		try
		{
			return delegate.getSystemFunctions();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Forwarded unparsed. Each of these list accessors makes its own driver call.
	 */
	public String getTimeDateFunctions() throws SQLException
	{
		try
		{
			return delegate.getTimeDateFunctions();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * The escape String is forwarded unchanged. Callers building patterns for getTables,
	 * getColumns and the other pattern methods below must use the driver's value.
	 */
	public String getSearchStringEscape() throws SQLException
	{
		try
		{
			return delegate.getSearchStringEscape();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Forwarded unchanged, so any extra name characters the driver reports reach the caller as one
	 * String.
	 */
	public String getExtraNameCharacters() throws SQLException
	{
		try
		{
			return delegate.getExtraNameCharacters();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Guarded forward of a capability flag.
	 */
	public boolean supportsAlterTableWithAddColumn() throws SQLException
	{
		try
		{
			return delegate.supportsAlterTableWithAddColumn();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Guarded forward. The wrapper adds no capability logic of its own.
	 */
	public boolean supportsAlterTableWithDropColumn() throws SQLException
	{
		try
		{
			return delegate.supportsAlterTableWithDropColumn();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Forwarded with the usual exception mapping.
	 */
	public boolean supportsColumnAliasing() throws SQLException
	{
		try
		{
			return delegate.supportsColumnAliasing();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Forwarded. The boolean comes straight from the delegate.
	 */
	public boolean nullPlusNonNullIsNull() throws SQLException
	{
		try
		{
			return delegate.nullPlusNonNullIsNull();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * The no-argument overload asks the driver only the general question. The two-argument
	 * overload below forwards a specific type pair.
	 */
	public boolean supportsConvert() throws SQLException
	{
		try
		{
			return delegate.supportsConvert();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Both type codes go to the driver without range checks. An unknown code is the driver's to
	 * accept or reject, and an SQLException it raises still goes through handleException.
	 */
	public boolean supportsConvert(int fromType, int toType) throws SQLException
	{
		try
		{
			return delegate.supportsConvert(fromType, toType);
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Forwarded with the same guard.
	 */
	public boolean supportsTableCorrelationNames() throws SQLException
	{
		try
		{
			return delegate.supportsTableCorrelationNames();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Forwarded. It is independent of supportsTableCorrelationNames as far as this wrapper is
	 * concerned.
	 */
	public boolean supportsDifferentTableCorrelationNames() throws SQLException
	{
		try
		{
			return delegate.supportsDifferentTableCorrelationNames();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Guarded forward of the driver's answer.
	 */
	public boolean supportsExpressionsInOrderBy() throws SQLException
	{
		try
		{
			return delegate.supportsExpressionsInOrderBy();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Guarded forward.
	 */
	public boolean supportsOrderByUnrelated() throws SQLException
	{
		try
		{
			return delegate.supportsOrderByUnrelated();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * The three group-by queries here and after are separate driver calls through the same guard.
	 */
	public boolean supportsGroupBy() throws SQLException
	{
		try
		{
			return delegate.supportsGroupBy();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Forwarded unchanged.
	 */
	public boolean supportsGroupByUnrelated() throws SQLException
	{
		try
		{
			return delegate.supportsGroupByUnrelated();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Forwarded unchanged, with the same two-way mapping.
	 */
	public boolean supportsGroupByBeyondSelect() throws SQLException
	{
		try
		{
			return delegate.supportsGroupByBeyondSelect();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Guarded forward of the driver's answer.
	 */
	public boolean supportsLikeEscapeClause() throws SQLException
	{
		try
		{
			return delegate.supportsLikeEscapeClause();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Guarded forward. The wrapper does not limit multiple results itself.
	 */
	public boolean supportsMultipleResultSets() throws SQLException
	{
		try
		{
			return delegate.supportsMultipleResultSets();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Forwarded. Any transaction-related behaviour comes from the driver alone.
	 */
	public boolean supportsMultipleTransactions() throws SQLException
	{
		try
		{
			return delegate.supportsMultipleTransactions();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Guarded forward.
	 */
	public boolean supportsNonNullableColumns() throws SQLException
	{
		try
		{
			return delegate.supportsNonNullableColumns();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * The grammar-level queries forward one-to-one. Each returns only what the delegate reports.
	 */
	public boolean supportsMinimumSQLGrammar() throws SQLException
	{
		try
		{
			return delegate.supportsMinimumSQLGrammar();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Forwarded with the usual mapping.
	 */
	public boolean supportsCoreSQLGrammar() throws SQLException
	{
		try
		{
			return delegate.supportsCoreSQLGrammar();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Forwarded with the usual mapping.
	 */
	public boolean supportsExtendedSQLGrammar() throws SQLException
	{
		try
		{
			return delegate.supportsExtendedSQLGrammar();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * The ANSI92 level queries, this one and the next two, are independent driver calls.
	 */
	public boolean supportsANSI92EntryLevelSQL() throws SQLException
	{
		try
		{
			return delegate.supportsANSI92EntryLevelSQL();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Forwarded unchanged.
	 */
	public boolean supportsANSI92IntermediateSQL() throws SQLException
	{
		try
		{
			return delegate.supportsANSI92IntermediateSQL();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Forwarded unchanged.
	 */
	public boolean supportsANSI92FullSQL() throws SQLException
	{
		try
		{
			return delegate.supportsANSI92FullSQL();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Guarded forward.
	 */
	public boolean supportsIntegrityEnhancementFacility() throws SQLException
	{
		try
		{
			return delegate.supportsIntegrityEnhancementFacility();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * The outer-join queries, this one and the next two, are forwarded separately and never
	 * combined.
	 */
	public boolean supportsOuterJoins() throws SQLException
	{
		try
		{
			return delegate.supportsOuterJoins();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Forwarded unchanged.
	 */
	public boolean supportsFullOuterJoins() throws SQLException
	{
		try
		{
			return delegate.supportsFullOuterJoins();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Forwarded unchanged.
	 */
	public boolean supportsLimitedOuterJoins() throws SQLException
	{
		try
		{
			return delegate.supportsLimitedOuterJoins();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * The vendor term String is passed through as the driver gives it.
	 */
	public String getSchemaTerm() throws SQLException
	{
		try
		{
			return delegate.getSchemaTerm();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Forwarded String through the same guard.
	 */
	public String getProcedureTerm() throws SQLException
	{
		try
		{
			return delegate.getProcedureTerm();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Forwarded String through the same guard.
	 */
	public String getCatalogTerm() throws SQLException
	{
		try
		{
			return delegate.getCatalogTerm();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Guarded forward of the driver's answer.
	 */
	public boolean isCatalogAtStart() throws SQLException
	{
		try
		{
			return delegate.isCatalogAtStart();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * The separator String is forwarded unchanged. Callers composing qualified names must use this
	 * value rather than assume one.
	 */
	public String getCatalogSeparator() throws SQLException
	{
		try
		{
			return delegate.getCatalogSeparator();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Start of the five schema-placement queries. Each makes its own driver call.
	 */
	public boolean supportsSchemasInDataManipulation() throws SQLException
	{
		try
		{
			return delegate.supportsSchemasInDataManipulation();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Forwarded unchanged.
	 */
	public boolean supportsSchemasInProcedureCalls() throws SQLException
	{
		try
		{
			return delegate.supportsSchemasInProcedureCalls();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Forwarded unchanged.
	 */
	public boolean supportsSchemasInTableDefinitions() throws SQLException
	{
		try
		{
			return delegate.supportsSchemasInTableDefinitions();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Forwarded unchanged.
	 */
	public boolean supportsSchemasInIndexDefinitions() throws SQLException
	{
		try
		{
			return delegate.supportsSchemasInIndexDefinitions();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Last schema-placement query, with the same guard.
	 */
	public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException
	{
		try
		{
			return delegate.supportsSchemasInPrivilegeDefinitions();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Start of the five catalog-placement queries, which mirror the schema group above.
	 */
	public boolean supportsCatalogsInDataManipulation() throws SQLException
	{
		try
		{
			return delegate.supportsCatalogsInDataManipulation();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Forwarded unchanged.
	 */
	public boolean supportsCatalogsInProcedureCalls() throws SQLException
	{
		try
		{
			return delegate.supportsCatalogsInProcedureCalls();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Forwarded unchanged.
	 */
	public boolean supportsCatalogsInTableDefinitions() throws SQLException
	{
		try
		{
			return delegate.supportsCatalogsInTableDefinitions();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Forwarded unchanged.
	 */
	public boolean supportsCatalogsInIndexDefinitions() throws SQLException
	{
		try
		{
			return delegate.supportsCatalogsInIndexDefinitions();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Last catalog-placement query, with the same guard.
	 */
	public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException
	{
		try
		{
			return delegate.supportsCatalogsInPrivilegeDefinitions();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Guarded forward of a cursor capability flag.
	 */
	public boolean supportsPositionedDelete() throws SQLException
	{
		try
		{
			return delegate.supportsPositionedDelete();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Guarded forward of a cursor capability flag.
	 */
	public boolean supportsPositionedUpdate() throws SQLException
	{
		try
		{
			return delegate.supportsPositionedUpdate();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Forwarded. The wrapper does not alter locking behaviour.
	 */
	public boolean supportsSelectForUpdate() throws SQLException
	{
		try
		{
			return delegate.supportsSelectForUpdate();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Guarded forward.
	 */
	public boolean supportsStoredProcedures() throws SQLException
	{
		try
		{
			return delegate.supportsStoredProcedures();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Start of the subquery queries. Each forwards on its own.
	 */
	public boolean supportsSubqueriesInComparisons() throws SQLException
	{
		try
		{
			return delegate.supportsSubqueriesInComparisons();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Forwarded unchanged.
	 */
	public boolean supportsSubqueriesInExists() throws SQLException
	{
		try
		{
			return delegate.supportsSubqueriesInExists();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Forwarded unchanged.
	 */
	public boolean supportsSubqueriesInIns() throws SQLException
	{
		try
		{
			return delegate.supportsSubqueriesInIns();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Forwarded unchanged.
	 */
	public boolean supportsSubqueriesInQuantifieds() throws SQLException
	{
		try
		{
			return delegate.supportsSubqueriesInQuantifieds();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Forwarded unchanged.
	 */
	public boolean supportsCorrelatedSubqueries() throws SQLException
	{
		try
		{
			return delegate.supportsCorrelatedSubqueries();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Forwarded. It is independent of supportsUnionAll.
	 */
	public boolean supportsUnion() throws SQLException
	{
		try
		{
			return delegate.supportsUnion();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Forwarded with the standard guard.
	 */
	public boolean supportsUnionAll() throws SQLException
	{
		try
		{
			return delegate.supportsUnionAll();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * The four open-cursor and open-statement queries here and after each make a separate driver
	 * call.
	 */
	public boolean supportsOpenCursorsAcrossCommit() throws SQLException
	{
		try
		{
			return delegate.supportsOpenCursorsAcrossCommit();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Forwarded unchanged.
	 */
	public boolean supportsOpenCursorsAcrossRollback() throws SQLException
	{
		try
		{
			return delegate.supportsOpenCursorsAcrossRollback();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Forwarded unchanged.
	 */
	public boolean supportsOpenStatementsAcrossCommit() throws SQLException
	{
		try
		{
			return delegate.supportsOpenStatementsAcrossCommit();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Forwarded unchanged.
	 */
	public boolean supportsOpenStatementsAcrossRollback() throws SQLException
	{
		try
		{
			return delegate.supportsOpenStatementsAcrossRollback();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Start of the getMax limit queries. Each int is returned exactly as the driver gives it, with
	 * no clamping or substitution, so a zero from the driver arrives as zero.
	 */
	public int getMaxBinaryLiteralLength() throws SQLException
	{
		try
		{
			return delegate.getMaxBinaryLiteralLength();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Forwarded int limit.
	 */
	public int getMaxCharLiteralLength() throws SQLException
	{
		try
		{
			return delegate.getMaxCharLiteralLength();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Forwarded int limit.
	 */
	public int getMaxColumnNameLength() throws SQLException
	{
		try
		{
			return delegate.getMaxColumnNameLength();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Forwarded int limit through the standard guard.
	 */
	public int getMaxColumnsInGroupBy() throws SQLException
	{
		try
		{
			return delegate.getMaxColumnsInGroupBy();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Forwarded int limit through the standard guard.
	 */
	public int getMaxColumnsInIndex() throws SQLException
	{
		try
		{
			return delegate.getMaxColumnsInIndex();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Forwarded int limit.
	 */
	public int getMaxColumnsInOrderBy() throws SQLException
	{
		try
		{
			return delegate.getMaxColumnsInOrderBy();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Forwarded int limit.
	 */
	public int getMaxColumnsInSelect() throws SQLException
	{
		try
		{
			return delegate.getMaxColumnsInSelect();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Forwarded int limit.
	 */
	public int getMaxColumnsInTable() throws SQLException
	{
		try
		{
			return delegate.getMaxColumnsInTable();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * The wrapper does not enforce this limit. It only reports the driver's figure.
	 */
	public int getMaxConnections() throws SQLException
	{
		try
		{
			return delegate.getMaxConnections();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Forwarded int limit.
	 */
	public int getMaxCursorNameLength() throws SQLException
	{
		try
		{
			return delegate.getMaxCursorNameLength();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Forwarded int limit.
	 */
	public int getMaxIndexLength() throws SQLException
	{
		try
		{
			return delegate.getMaxIndexLength();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Forwarded int limit.
	 */
	public int getMaxSchemaNameLength() throws SQLException
	{
		try
		{
			return delegate.getMaxSchemaNameLength();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Forwarded int limit.
	 */
	public int getMaxProcedureNameLength() throws SQLException
	{
		try
		{
			return delegate.getMaxProcedureNameLength();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Forwarded int limit.
	 */
	public int getMaxCatalogNameLength() throws SQLException
	{
		try
		{
			return delegate.getMaxCatalogNameLength();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Forwarded. Whether blobs count toward this figure is asked separately in
	 * doesMaxRowSizeIncludeBlobs.
	 */
	public int getMaxRowSize() throws SQLException
	{
		try
		{
			return delegate.getMaxRowSize();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Guarded forward of the companion flag for getMaxRowSize.
	 */
	public boolean doesMaxRowSizeIncludeBlobs() throws SQLException
	{
		try
		{
			return delegate.doesMaxRowSizeIncludeBlobs();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Forwarded int limit.
	 */
	public int getMaxStatementLength() throws SQLException
	{
		try
		{
			return delegate.getMaxStatementLength();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Forwarded int limit. Nothing in this wrapper counts open statements.
	 */
	public int getMaxStatements() throws SQLException
	{
		try
		{
			return delegate.getMaxStatements();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Forwarded int limit.
	 */
	public int getMaxTableNameLength() throws SQLException
	{
		try
		{
			return delegate.getMaxTableNameLength();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Forwarded int limit.
	 */
	public int getMaxTablesInSelect() throws SQLException
	{
		try
		{
			return delegate.getMaxTablesInSelect();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Last of the getMax limit queries, with the same guard.
	 */
	public int getMaxUserNameLength() throws SQLException
	{
		try
		{
			return delegate.getMaxUserNameLength();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * The isolation-level int is the driver's own constant, returned without translation.
	 */
	public int getDefaultTransactionIsolation() throws SQLException
	{
		try
		{
			return delegate.getDefaultTransactionIsolation();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Guarded forward.
	 */
	public boolean supportsTransactions() throws SQLException
	{
		try
		{
			return delegate.supportsTransactions();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * The level argument is passed unchecked, so an unrecognised value is handled, or rejected
	 * with SQLException, by the driver.
	 */
	public boolean supportsTransactionIsolationLevel(int level) throws SQLException
	{
		try
		{
			return delegate.supportsTransactionIsolationLevel(level);
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Forwarded unchanged.
	 */
	public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException
	{
		try
		{
			return delegate.supportsDataDefinitionAndDataManipulationTransactions();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Forwarded unchanged.
	 */
	public boolean supportsDataManipulationTransactionsOnly() throws SQLException
	{
		try
		{
			return delegate.supportsDataManipulationTransactionsOnly();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Forwarded unchanged.
	 */
	public boolean dataDefinitionCausesTransactionCommit() throws SQLException
	{
		try
		{
			return delegate.dataDefinitionCausesTransactionCommit();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Forwarded unchanged, with the same guard.
	 */
	public boolean dataDefinitionIgnoredInTransactions() throws SQLException
	{
		try
		{
			return delegate.dataDefinitionIgnoredInTransactions();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}
	
	/**
	 * First of the ResultSet-returning catalog queries. The driver's ResultSet is wrapped before
	 * being returned, so the caller never holds the bare driver object.
	 */
	public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException
	{
		try
		{
			// All three arguments, including null catalog or pattern values, reach the driver
			// unchanged. The wrapper does no pattern checking.
			ResultSet inner = delegate.getProcedures(catalog, schemaPattern, procedureNamePattern);
			
			// The new ResultSet wrapper receives the same connectionWrapper as this object. If the
			// driver call throws, no wrapper is created. Both lines sit in the try, so an
			// SQLException raised while wrapping is handled exactly like one from the driver.
			return ClassCreatorFactory.classCreator.createResultSetWrapper(inner, connectionWrapper);
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}
	
	/**
	 * Same two-step flow as getProcedures: query the driver, then wrap the result with
	 * connectionWrapper.
	 */
	public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern,
										 String columnNamePattern) throws SQLException
	{
		try
		{
			ResultSet inner = delegate.getProcedureColumns(catalog, schemaPattern, procedureNamePattern,
														   columnNamePattern);

			return ClassCreatorFactory.classCreator.createResultSetWrapper(inner, connectionWrapper);
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * The types array is passed as the same reference, not copied, and a null array goes through
	 * as null.
	 */
	public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException
	{
		try
		{
			ResultSet inner = delegate.getTables(catalog, schemaPattern, tableNamePattern, types);

			return ClassCreatorFactory.classCreator.createResultSetWrapper(inner, connectionWrapper);
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * This no-argument form wraps its result. The two-argument overload near the end returns the
	 * driver's ResultSet directly.
	 */
	public ResultSet getSchemas() throws SQLException
	{
		try
		{
			ResultSet inner = delegate.getSchemas();

			return ClassCreatorFactory.classCreator.createResultSetWrapper(inner, connectionWrapper);
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}	

	/**
	 * Query then wrap, with the same exception mapping on either step.
	 */
	public ResultSet getCatalogs() throws SQLException
	{
		try
		{
			ResultSet inner = delegate.getCatalogs();

			return ClassCreatorFactory.classCreator.createResultSetWrapper(inner, connectionWrapper);
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}
	
	/**
	 * Query then wrap through ClassCreatorFactory.classCreator.
	 */
	public ResultSet getTableTypes() throws SQLException
	{
		try
		{
			ResultSet inner = delegate.getTableTypes();

			return ClassCreatorFactory.classCreator.createResultSetWrapper(inner, connectionWrapper);
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}
	
	/**
	 * Four pattern arguments forwarded unchanged, then the result is wrapped.
	 */
	public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException
	{
		try
		{
			ResultSet inner = delegate.getColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern);

			return ClassCreatorFactory.classCreator.createResultSetWrapper(inner, connectionWrapper);
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}	
		
	/**
	 * Query then wrap. Only columnNamePattern is a pattern here, and it is forwarded as given.
	 */
	public ResultSet getColumnPrivileges(String catalog, String schema, String table,
										 String columnNamePattern) throws SQLException
	{
		try
		{
			ResultSet inner = delegate.getColumnPrivileges(catalog, schema, table, columnNamePattern);

			return ClassCreatorFactory.classCreator.createResultSetWrapper(inner, connectionWrapper);
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}	
	
	/**
	 * Query then wrap with connectionWrapper.
	 */
	public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException
	{
		try
		{
			ResultSet inner = delegate.getTablePrivileges(catalog, schemaPattern, tableNamePattern);

			return ClassCreatorFactory.classCreator.createResultSetWrapper(inner, connectionWrapper);
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}
			
	/**
	 * The scope int and nullable flag go to the driver unvalidated, and the resulting ResultSet is
	 * wrapped.
	 */
	public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException
	{
		try
		{
			ResultSet inner = delegate.getBestRowIdentifier(catalog, schema, table, scope, nullable);

			return ClassCreatorFactory.classCreator.createResultSetWrapper(inner, connectionWrapper);
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Query then wrap.
	 */
	public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException
	{
		try
		{
			ResultSet inner = delegate.getVersionColumns(catalog, schema, table);

			return ClassCreatorFactory.classCreator.createResultSetWrapper(inner, connectionWrapper);
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}
	
	/**
	 * Query then wrap. A null table name reaches the driver as null.
	 */
	public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException
	{
		try
		{
			ResultSet inner = delegate.getPrimaryKeys(catalog, schema, table);

			return ClassCreatorFactory.classCreator.createResultSetWrapper(inner, connectionWrapper);
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}
	
	/**
	 * Query then wrap.
	 */
	public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException
	{
		try
		{
			ResultSet inner = delegate.getImportedKeys(catalog, schema, table);

			return ClassCreatorFactory.classCreator.createResultSetWrapper(inner, connectionWrapper);
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}
	
	/**
	 * Query then wrap.
	 */
	public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException
	{
		try
		{
			ResultSet inner = delegate.getExportedKeys(catalog, schema, table);

			return ClassCreatorFactory.classCreator.createResultSetWrapper(inner, connectionWrapper);
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}
	
	/**
	 * All six parent and foreign arguments are forwarded in the same order they were received,
	 * then the result is wrapped.
	 */
	public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable,
									   String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException
	{
		try
		{
			ResultSet inner = delegate.getCrossReference(parentCatalog, parentSchema, parentTable, foreignCatalog,
														 foreignSchema, foreignTable);

			return ClassCreatorFactory.classCreator.createResultSetWrapper(inner, connectionWrapper);
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}
	
	/**
	 * Query then wrap.
	 */
	public ResultSet getTypeInfo() throws SQLException
	{
		try
		{
			ResultSet inner = delegate.getTypeInfo();

			return ClassCreatorFactory.classCreator.createResultSetWrapper(inner, connectionWrapper);
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}
	
	/**
	 * Both boolean flags reach the driver unchanged, and the result is wrapped like the other
	 * catalog queries.
	 */
	public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException
	{
		try
		{
			ResultSet inner = delegate.getIndexInfo(catalog, schema, table, unique, approximate);

			return ClassCreatorFactory.classCreator.createResultSetWrapper(inner, connectionWrapper);
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}
	
	/**
	 * Start of the int-argument ResultSet capability queries. The type code is forwarded without
	 * checking.
	 */
	public boolean supportsResultSetType(int type) throws SQLException
	{
		try
		{
			return delegate.supportsResultSetType(type);
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}
	
	/**
	 * Both codes are forwarded unchecked to the driver.
	 */
	public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException
	{
		try
		{
			return delegate.supportsResultSetConcurrency(type, concurrency);
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}
	
	/**
	 * Start of the six visibility queries. Each forwards its type argument on its own.
	 */
	public boolean ownUpdatesAreVisible(int type) throws SQLException
	{
		try
		{
			return delegate.ownUpdatesAreVisible(type);
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}
	
	/**
	 * Forwarded unchanged.
	 */
	public boolean ownDeletesAreVisible(int type) throws SQLException
	{
		try
		{
			return delegate.ownDeletesAreVisible(type);
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}
	
	/**
	 * Forwarded unchanged.
	 */
	public boolean ownInsertsAreVisible(int type) throws SQLException
	{
		try
		{
			return delegate.ownInsertsAreVisible(type);
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}
	
	/**
	 * Forwarded unchanged.
	 */
	public boolean othersUpdatesAreVisible(int type) throws SQLException
	{
		try
		{
			return delegate.othersUpdatesAreVisible(type);
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}
	
	/**
	 * Forwarded unchanged.
	 */
	public boolean othersDeletesAreVisible(int type) throws SQLException
	{
		try
		{
			return delegate.othersDeletesAreVisible(type);
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}
	
	/**
	 * Forwarded unchanged.
	 */
	public boolean othersInsertsAreVisible(int type) throws SQLException
	{
		try
		{
			return delegate.othersInsertsAreVisible(type);
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}
	
	/**
	 * Start of the three detection queries. Each forwards the type argument directly.
	 */
	public boolean updatesAreDetected(int type) throws SQLException
	{
		try
		{
			return delegate.updatesAreDetected(type);
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}
	
	/**
	 * Forwarded unchanged.
	 */
	public boolean deletesAreDetected(int type) throws SQLException
	{
		try
		{
			return delegate.deletesAreDetected(type);
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}
	
	/**
	 * Forwarded unchanged.
	 */
	public boolean insertsAreDetected(int type) throws SQLException
	{
		try
		{
			return delegate.insertsAreDetected(type);
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}
	
	/**
	 * Guarded forward.
	 */
	public boolean supportsBatchUpdates() throws SQLException
	{
		try
		{
			return delegate.supportsBatchUpdates();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}
	
	/**
	 * The int types array is passed by reference. The result is wrapped like the other catalog
	 * queries.
	 */
	public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException
	{
		try
		{
			ResultSet inner = delegate.getUDTs(catalog, schemaPattern, typeNamePattern, types);

			return ClassCreatorFactory.classCreator.createResultSetWrapper(inner, connectionWrapper);
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}
	
	/** returns the associated Connection */
	public Connection getConnection() throws SQLException
	{
		// This method never calls delegate, so no NullPointerException would reveal a cleared
		// wrapper. The explicit check keeps the failure consistent with the other methods.
		if (this.delegate == null)
			throw makeSqlException();

		// The connection wrapper itself is returned, never the driver's connection, so callers
		// stay on the wrapper side.
		return connectionWrapper;
	}

	/**
	 * Returns rather than throws, so each catch block can write throw makeSqlException() and the
	 * compiler sees that branch end. The exception comes from connectionWrapper's exceptionFactory
	 * with the fixed code 6009, so every detached-call failure in this class carries that code.
	 * Being final, the mapping cannot be overridden by a subclass.
	 */
	final SQLException makeSqlException()
	{
		return connectionWrapper.exceptionFactory.createWithCode(6009);
	}


	/**
	 * Guarded forward.
	 */
	public boolean supportsSavepoints() throws SQLException
	{
		try
		{
			return delegate.supportsSavepoints();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}
	
	/** see the java.sql.DatabaseMetaData interface for details on method functionality */
	public boolean supportsNamedParameters() throws SQLException
	{
		// Forwarded unchanged.
		try
		{
			return delegate.supportsNamedParameters();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Forwarded unchanged.
	 */
	public boolean supportsMultipleOpenResults() throws SQLException
	{
		try
		{
			return delegate.supportsMultipleOpenResults();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Forwarded unchanged.
	 */
	public boolean supportsGetGeneratedKeys() throws SQLException
	{
		try
		{
			return delegate.supportsGetGeneratedKeys();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Query then wrap with connectionWrapper.
	 */
	public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException
	{
		try
		{
			ResultSet inner = delegate.getSuperTypes(catalog, schemaPattern, typeNamePattern);

			return ClassCreatorFactory.classCreator.createResultSetWrapper(inner, connectionWrapper);
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Query then wrap with connectionWrapper.
	 */
	public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException
	{
		try
		{
			ResultSet inner = delegate.getSuperTables(catalog, schemaPattern, tableNamePattern);

			return ClassCreatorFactory.classCreator.createResultSetWrapper(inner, connectionWrapper);
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Four arguments forwarded unchanged, then the result is wrapped.
	 */
	public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern,
								   String attributeNamePattern) throws SQLException
	{
		try
		{
			ResultSet inner = delegate.getAttributes(catalog, schemaPattern, typeNamePattern, attributeNamePattern);

			return ClassCreatorFactory.classCreator.createResultSetWrapper(inner, connectionWrapper);
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * The holdability code is forwarded without checking.
	 */
	public boolean supportsResultSetHoldability(int holdability) throws SQLException
	{
		try
		{
			return delegate.supportsResultSetHoldability(holdability);
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * The driver's holdability int is returned without translation.
	 */
	public int getResultSetHoldability()  throws SQLException
	{
		try
		{
			return delegate.getResultSetHoldability();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Numeric form of the server version. Unlike getDriverMajorVersion, it may throw SQLException,
	 * so it keeps the full guard.
	 */
	public int getDatabaseMajorVersion() throws SQLException
	{
		try
		{
			return delegate.getDatabaseMajorVersion();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Forwarded with the full guard.
	 */
	public int getDatabaseMinorVersion()  throws SQLException
	{
		try
		{
			return delegate.getDatabaseMinorVersion();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * The JDBC version pair reports what the delegate supports, not anything decided in this
	 * wrapper.
	 */
	public int getJDBCMajorVersion() throws SQLException
	{
		try
		{
			return delegate.getJDBCMajorVersion();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	/**
	 * Forwarded with the full guard.
	 */
	public int getJDBCMinorVersion() throws SQLException
	{
		try
		{
			return delegate.getJDBCMinorVersion();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}
	

	/**
	 * Returns true if inserts, updates, and deletes to blob/clob locators affect only
	 * the copy
	 */
        public boolean locatorsUpdateCopy() throws SQLException
        {
                // The false default is never returned on its own. The try either assigns the
                // driver's answer or one of the catch blocks throws.
                boolean result = false; 
                try
                {
                        result = delegate.locatorsUpdateCopy();
                }
                catch( NullPointerException npe )
                {
                        throw makeSqlException();
                }
                catch(SQLException sqe)
                {
                        connectionWrapper.handleException(sqe);
                        throw sqe;
                }
                return result;
        }



        /**
         * Returns the type of SQLSTATE returned by SQLException.getSQLState.
         */
        public int getSQLStateType() throws SQLException
        {
                // Left unassigned. Java's definite-assignment rule accepts the later return only
                // because both catch blocks end in throw.
                int result;
                try
                {
                        result = delegate.getSQLStateType();
                }
                catch( NullPointerException npe )
                {
                        throw makeSqlException();
                }
                catch(SQLException sqe)
                {
                        connectionWrapper.handleException(sqe);
                        throw sqe;
                }
                return result;
        }


	/**
	 * Does this DatabaseMetaData support statement pooling.
	 * @return true if statement pooling is supported; false otherwise
	 * @see java.sql.DatabaseMetaData#supportsStatementPooling()
	 */
	public boolean supportsStatementPooling() throws SQLException
	{
		try
		{
			return delegate.supportsStatementPooling();
		}
		catch (NullPointerException np)
		{
			throw makeSqlException();
		}
		catch(SQLException sqe)
		{
			connectionWrapper.handleException(sqe);
			throw sqe;
		}
	}

	///////////////////////////////////////////////////////////////////////////
	//	ExtDatabaseMetaData extension methods.
	///////////////////////////////////////////////////////////////////////////

    public int getClientApplicationNameLength() throws SQLException
    {
        try
        {
            // delegate is cast to ExtDatabaseMetaData on each call. With delegate null the cast
            // succeeds and the call raises the NullPointerException mapped below. A delegate that
            // does not implement the interface would raise ClassCastException, which neither catch
            // handles.
            return ((ExtDatabaseMetaData) delegate).getClientApplicationNameLength();
        }
        catch (NullPointerException np)
        {
            throw makeSqlException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleException(sqe);
            throw sqe;
        }
    }

    public int getClientHostNameLength() throws SQLException
    {
        try
        {
            // Same cast-then-call shape. A null delegate still maps to the coded SQLException.
            return ((ExtDatabaseMetaData) delegate).getClientHostNameLength();
        }
        catch (NullPointerException np)
        {
            throw makeSqlException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleException(sqe);
            throw sqe;
        }
    }

    public int getClientUserLength() throws SQLException
    {
        try
        {
            // Same cast-then-call shape. The int is returned as the driver gives it.
            return ((ExtDatabaseMetaData) delegate).getClientUserLength();
        }
        catch (NullPointerException np)
        {
            throw makeSqlException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleException(sqe);
            throw sqe;
        }
    }

    public int getClientActionLength() throws SQLException
    {
        try
        {
            // Same cast-then-call shape and exception mapping.
            return ((ExtDatabaseMetaData) delegate).getClientActionLength();
        }
        catch (NullPointerException np)
        {
            throw makeSqlException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleException(sqe);
            throw sqe;
        }
    }

    public int getClientIDLength() throws SQLException
    {
        try
        {
            // Same cast-then-call shape and exception mapping.
            return ((ExtDatabaseMetaData) delegate).getClientIDLength();
        }
        catch (NullPointerException np)
        {
            throw makeSqlException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleException(sqe);
            throw sqe;
        }
    }

    public int getClientModuleLength() throws SQLException
    {
        try
        {
            // Same cast-then-call shape and exception mapping.
            return ((ExtDatabaseMetaData) delegate).getClientModuleLength();
        }
        catch (NullPointerException np)
        {
            throw makeSqlException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleException(sqe);
            throw sqe;
        }
    }

    public int getClientProgramIDLength() throws SQLException
    {
        try
        {
            // Same cast-then-call shape and exception mapping.
            return ((ExtDatabaseMetaData) delegate).getClientProgramIDLength();
        }
        catch (NullPointerException np)
        {
            throw makeSqlException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleException(sqe);
            throw sqe;
        }
    }

    public int getClientAccountingInfoLength() throws SQLException
    {
        try
        {
            // Last of the ExtDatabaseMetaData length queries, using the same cast and guard.
            return ((ExtDatabaseMetaData) delegate).getClientAccountingInfoLength();
        }
        catch (NullPointerException np)
        {
            throw makeSqlException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleException(sqe);
            throw sqe;
        }
    }

    public ResultSet getClientInfoProperties() throws SQLException
    {
        try
        {
            // This ResultSet is returned as the driver produced it, without going through
            // createResultSetWrapper.
            return delegate.getClientInfoProperties();
        }
        catch (NullPointerException np)
        {
            throw makeSqlException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleException(sqe);
            throw sqe;
        }
    }

    public boolean autoCommitFailureClosesAllResultSets()
        throws SQLException
    {
        try
        {
            // Called on the field without a cast, because this method belongs to the driver type
            // declared for delegate.
            return delegate.autoCommitFailureClosesAllResultSets();
        }
        catch (NullPointerException np)
        {
            throw makeSqlException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleException(sqe);
            throw sqe;
        }
    }

    public ResultSet getFunctions
        ( String catalog, String schemaPattern, String functionNamePattern )
        throws SQLException
    {
        try
        {
            // This ResultSet is returned as the driver produced it, without going through
            // createResultSetWrapper.
            return delegate.getFunctions( catalog, schemaPattern, functionNamePattern );
        }
        catch (NullPointerException np)
        {
            throw makeSqlException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleException(sqe);
            throw sqe;
        }
    }

    public ResultSet getFunctionColumns
        ( String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern )
        throws SQLException
    {
        try
        {
            // This ResultSet is returned as the driver produced it, without going through
            // createResultSetWrapper.
            return delegate.getFunctionColumns( catalog, schemaPattern, functionNamePattern, columnNamePattern );
        }
        catch (NullPointerException np)
        {
            throw makeSqlException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleException(sqe);
            throw sqe;
        }
    }

    /**
     * Unlike the no-argument getSchemas, which wraps its result with createResultSetWrapper, this
     * overload hands back the driver's ResultSet directly.
     */
    public ResultSet getSchemas( String catalog, String schemaPattern )
        throws SQLException
    {
        try
        {
            return delegate.getSchemas( catalog, schemaPattern );
        }
        catch (NullPointerException np)
        {
            throw makeSqlException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleException(sqe);
            throw sqe;
        }
    }

    public RowIdLifetime getRowIdLifetime()
        throws SQLException
    {
        try
        {
            // The driver's enum value is returned as is. RowIdLifetime constants hold no
            // connection reference, so there is nothing to wrap.
            return delegate.getRowIdLifetime();
        }
        catch (NullPointerException np)
        {
            throw makeSqlException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleException(sqe);
            throw sqe;
        }
    }

    public ResultSet getPseudoColumns
        ( String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern )
        throws SQLException
    {
        try
        {
            // The driver's ResultSet is returned directly here too, without
            // createResultSetWrapper, while exceptions still follow the standard mapping.
            return delegate.getPseudoColumns( catalog, schemaPattern, tableNamePattern, columnNamePattern );
        }
        catch (NullPointerException np)
        {
            throw makeSqlException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleException(sqe);
            throw sqe;
        }
    }

    public boolean generatedKeyAlwaysReturned()
        throws SQLException
    {
        try
        {
            // Guarded forward of the driver's answer.
            return delegate.generatedKeyAlwaysReturned();
        }
        catch (NullPointerException np)
        {
            throw makeSqlException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleException(sqe);
            throw sqe;
        }
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        // Answers for the driver object, not for this wrapper. Asking about
        // SybaseDatabaseMetaDataWrapper itself depends entirely on the delegate. There is no try
        // block, so a cleared delegate gives a NullPointerException and a driver SQLException
        // skips handleException.
        return delegate.isWrapperFor(iface);
    }

    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        // Returns whatever the delegate yields for iface, which is a driver-level object rather
        // than this wrapper. Calls made on it bypass the exception mapping above.
        return delegate.unwrap(iface);
    }

    public boolean supportsStoredFunctionsUsingCallSyntax()
        throws SQLException
    {
        try
        {
            // Last forwarding method, with the standard two-way exception mapping.
            return delegate.supportsStoredFunctionsUsingCallSyntax();
        }
        catch (NullPointerException np)
        {
            throw makeSqlException();
        }
        catch(SQLException sqe)
        {
            connectionWrapper.handleException(sqe);
            throw sqe;
        }
    }
}
