/*
 * Wraps a JDBC DatabaseMetaData so that every standard metadata call runs inside a Scope opened
 * just before the call and closed as soon as it returns or throws. The constructor captures the
 * real metadata object once, and each JDBC method forwards its arguments to that object unchanged,
 * returning its result as is. Any ResultSet, Connection or RowIdLifetime the delegate returns is
 * handed back directly, so later reads of rows happen after the Scope has closed. The two
 * ProxyWrapper methods expose the wrapped object without opening a Scope, while unwrap and
 * isWrapperFor go through a Scope like the other calls.
 */
package MiraRio;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;

/**
 * Implements both interfaces on one object, so callers can use it wherever a DatabaseMetaData is
 * expected and a ProxyWrapper-aware caller can still reach the underlying driver object. The class
 * holds no state besides the delegate, so the same instance can be shared as freely as the
 * delegate it wraps; the only work it adds around each call is the Scope.
 */
public class TracedDatabaseMetaData implements ProxyWrapper, DatabaseMetaData {

    /**
     * The metadata object every call is forwarded to; it is set once in the constructor and never
     * replaced, so all results come from the same underlying object for the wrapper's lifetime.
     */
    private final DatabaseMetaData delegate;

    /**
     * Takes the object to wrap without checking it: a null delegate is accepted here, after which
     * each delegating method fails with a NullPointerException after opening its Scope, and
     * isProxyFor returns false for every class because Class.isInstance(null) is false.
     */
    public TracedDatabaseMetaData(DatabaseMetaData delegate) {
        this.delegate = delegate;
    }


    // Unwrap

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getImpl() {
        // The cast is unchecked because of type erasure, so nothing is verified here; if the
        // caller assigns the result to a type the delegate does not implement, the
        // ClassCastException appears at the caller's assignment, not inside this method. No Scope
        // is opened, unlike the JDBC methods below.
        return (T) delegate;
    }

    /**
     * Answers whether the wrapped object itself is an instance of iface, testing only the delegate
     * and never this wrapper. For example, isProxyFor(DatabaseMetaData.class) is true for any
     * non-null delegate, since the field's declared type guarantees it; a null iface throws
     * NullPointerException on the isInstance call.
     */
    @Override
    public boolean isProxyFor(Class<?> iface) {
        // Class.isInstance also accepts subclasses and implemented interfaces, so a superinterface
        // of the delegate's class matches, and no call reaches the driver, so this cannot throw
        // SQLException.
        return iface.isInstance(delegate);
    }


    // Delegates

    @Override
    public boolean allProceduresAreCallable() throws SQLException {
        // Every delegating method below follows this pattern: Scope.begin() is evaluated first,
        // then the delegate call runs, and the try-with-resources closes the Scope on the way out
        // whether the call returned or threw. If the delegate throws a SQLException and closing
        // the Scope also throws, the close exception is attached to the SQLException as
        // suppressed, so the driver's error is the one the caller sees. The variable is never
        // read; it exists only so the resource statement closes the Scope.
        try (Scope ignored = Scope.begin()) {
            return delegate.allProceduresAreCallable();
        }
    }

    @Override
    public boolean allTablesAreSelectable() throws SQLException {
        // Whether the database reports all tables as selectable by the current user; the boolean
        // is passed back unchanged, and a false value does not stop callers from trying a query.
        try (Scope ignored = Scope.begin()) {
            return delegate.allTablesAreSelectable();
        }
    }

    @Override
    public String getURL() throws SQLException {
        // JDBC allows this value to be null when the driver cannot produce a URL, and the wrapper
        // returns that null as is rather than substituting anything.
        try (Scope ignored = Scope.begin()) {
            return delegate.getURL();
        }
    }

    @Override
    public String getUserName() throws SQLException {
        // The name comes from the delegate at call time, so it reflects whatever the driver
        // reports for its connection, with no caching here.
        try (Scope ignored = Scope.begin()) {
            return delegate.getUserName();
        }
    }

    @Override
    public boolean isReadOnly() throws SQLException {
        // A read-only answer here does not change how this wrapper forwards later calls; every
        // method below still delegates the same way.
        try (Scope ignored = Scope.begin()) {
            return delegate.isReadOnly();
        }
    }

    /**
     * The four null-ordering flags are forwarded separately and not reconciled with each other
     * here, so a caller deciding where NULLs sort should combine the answers itself, for example
     * checking nullsAreSortedAtEnd before nullsAreSortedHigh.
     */
    @Override
    public boolean nullsAreSortedHigh() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.nullsAreSortedHigh();
        }
    }

    @Override
    public boolean nullsAreSortedLow() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.nullsAreSortedLow();
        }
    }

    @Override
    public boolean nullsAreSortedAtStart() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.nullsAreSortedAtStart();
        }
    }

    @Override
    public boolean nullsAreSortedAtEnd() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.nullsAreSortedAtEnd();
        }
    }

    @Override
    public String getDatabaseProductName() throws SQLException {
        // Product name and version are two independent calls, each with its own Scope, so reading
        // both costs two Scope openings and two driver calls; nothing here stores them between
        // calls.
        try (Scope ignored = Scope.begin()) {
            return delegate.getDatabaseProductName();
        }
    }

    @Override
    public String getDatabaseProductVersion() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.getDatabaseProductVersion();
        }
    }

    @Override
    public String getDriverName() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.getDriverName();
        }
    }

    @Override
    public String getDriverVersion() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.getDriverVersion();
        }
    }

    /**
     * Unlike most methods here, this override and getDriverMinorVersion declare no SQLException,
     * matching the interface; the try-with-resources still compiles only because Scope.close()
     * declares no checked exception, which every method in the class relies on.
     */
    @Override
    public int getDriverMajorVersion() {
        try (Scope ignored = Scope.begin()) {
            return delegate.getDriverMajorVersion();
        }
    }

    @Override
    public int getDriverMinorVersion() {
        // The minor version is fetched in a separate call from the major one, so a caller building
        // a version string such as 4.2 from both makes two delegate calls inside two separate
        // Scopes.
        try (Scope ignored = Scope.begin()) {
            return delegate.getDriverMinorVersion();
        }
    }

    @Override
    public boolean usesLocalFiles() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            // Passed through unchanged; the answer refers to the database's storage, not to
            // anything this wrapper keeps.
            return delegate.usesLocalFiles();
        }
    }

    @Override
    public boolean usesLocalFilePerTable() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.usesLocalFilePerTable();
        }
    }

    /**
     * The identifier-case group that starts here tells a caller how the database folds unquoted
     * names; a caller looking up a table created as orders would use storesUpperCaseIdentifiers to
     * decide whether to search for ORDERS instead.
     */
    @Override
    public boolean supportsMixedCaseIdentifiers() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.supportsMixedCaseIdentifiers();
        }
    }

    @Override
    public boolean storesUpperCaseIdentifiers() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.storesUpperCaseIdentifiers();
        }
    }

    @Override
    public boolean storesLowerCaseIdentifiers() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.storesLowerCaseIdentifiers();
        }
    }

    @Override
    public boolean storesMixedCaseIdentifiers() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.storesMixedCaseIdentifiers();
        }
    }

    /**
     * The quoted-identifier variants are separate calls from the unquoted ones above, since a
     * database can preserve case inside quotes while folding it outside.
     */
    @Override
    public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.supportsMixedCaseQuotedIdentifiers();
        }
    }

    @Override
    public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.storesUpperCaseQuotedIdentifiers();
        }
    }

    @Override
    public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.storesLowerCaseQuotedIdentifiers();
        }
    }

    @Override
    public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.storesMixedCaseQuotedIdentifiers();
        }
    }

    /**
     * Under JDBC a single space is returned when quoting is unsupported; the wrapper forwards that
     * string without trimming it, so callers must not treat it as empty.
     */
    @Override
    public String getIdentifierQuoteString() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.getIdentifierQuoteString();
        }
    }

    /**
     * This and the four function-list getters below return comma-separated names as one string;
     * the wrapper does not split or normalise them, so callers must do their own splitting.
     */
    @Override
    public String getSQLKeywords() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.getSQLKeywords();
        }
    }

    @Override
    public String getNumericFunctions() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.getNumericFunctions();
        }
    }

    @Override
    public String getStringFunctions() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.getStringFunctions();
        }
    }

    @Override
    public String getSystemFunctions() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.getSystemFunctions();
        }
    }

    @Override
    public String getTimeDateFunctions() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.getTimeDateFunctions();
        }
    }

    /**
     * The escape string is what callers insert before % or _ in a name passed to the pattern
     * arguments of getTables, getColumns and similar methods; it is returned exactly as the driver
     * gives it.
     */
    @Override
    public String getSearchStringEscape() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.getSearchStringEscape();
        }
    }

    @Override
    public String getExtraNameCharacters() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.getExtraNameCharacters();
        }
    }

    /**
     * The capability flags from here on carry no arguments and are forwarded one to one; none of
     * them is cached, so each call reaches the delegate again inside a fresh Scope.
     */
    @Override
    public boolean supportsAlterTableWithAddColumn() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.supportsAlterTableWithAddColumn();
        }
    }

    @Override
    public boolean supportsAlterTableWithDropColumn() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.supportsAlterTableWithDropColumn();
        }
    }

    @Override
    public boolean supportsColumnAliasing() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.supportsColumnAliasing();
        }
    }

    @Override
    public boolean nullPlusNonNullIsNull() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.nullPlusNonNullIsNull();
        }
    }

    @Override
    public boolean supportsConvert() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.supportsConvert();
        }
    }

    /**
     * The two-argument overload forwards both type codes unchanged; for example
     * supportsConvert(Types.INTEGER, Types.VARCHAR) asks about converting integers to strings, and
     * the codes are not validated here, so an unknown code is left for the delegate to judge.
     */
    @Override
    public boolean supportsConvert(int fromType, int toType) throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.supportsConvert(fromType, toType);
        }
    }

    @Override
    public boolean supportsTableCorrelationNames() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.supportsTableCorrelationNames();
        }
    }

    @Override
    public boolean supportsDifferentTableCorrelationNames() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.supportsDifferentTableCorrelationNames();
        }
    }

    @Override
    public boolean supportsExpressionsInOrderBy() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.supportsExpressionsInOrderBy();
        }
    }

    @Override
    public boolean supportsOrderByUnrelated() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.supportsOrderByUnrelated();
        }
    }

    @Override
    public boolean supportsGroupBy() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.supportsGroupBy();
        }
    }

    @Override
    public boolean supportsGroupByUnrelated() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.supportsGroupByUnrelated();
        }
    }

    @Override
    public boolean supportsGroupByBeyondSelect() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.supportsGroupByBeyondSelect();
        }
    }

    @Override
    public boolean supportsLikeEscapeClause() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.supportsLikeEscapeClause();
        }
    }

    @Override
    public boolean supportsMultipleResultSets() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.supportsMultipleResultSets();
        }
    }

    @Override
    public boolean supportsMultipleTransactions() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.supportsMultipleTransactions();
        }
    }

    @Override
    public boolean supportsNonNullableColumns() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.supportsNonNullableColumns();
        }
    }

    /**
     * The three grammar levels and the three ANSI92 levels below are queried independently; this
     * wrapper does not derive one answer from another, so a driver's answers are passed on even if
     * they are inconsistent.
     */
    @Override
    public boolean supportsMinimumSQLGrammar() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.supportsMinimumSQLGrammar();
        }
    }

    @Override
    public boolean supportsCoreSQLGrammar() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.supportsCoreSQLGrammar();
        }
    }

    @Override
    public boolean supportsExtendedSQLGrammar() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.supportsExtendedSQLGrammar();
        }
    }

    @Override
    public boolean supportsANSI92EntryLevelSQL() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.supportsANSI92EntryLevelSQL();
        }
    }

    @Override
    public boolean supportsANSI92IntermediateSQL() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.supportsANSI92IntermediateSQL();
        }
    }

    @Override
    public boolean supportsANSI92FullSQL() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.supportsANSI92FullSQL();
        }
    }

    @Override
    public boolean supportsIntegrityEnhancementFacility() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.supportsIntegrityEnhancementFacility();
        }
    }

    /**
     * The three outer-join flags are separate calls, so a caller testing full support and limited
     * support makes two delegate calls with two Scopes.
     */
    @Override
    public boolean supportsOuterJoins() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.supportsOuterJoins();
        }
    }

    @Override
    public boolean supportsFullOuterJoins() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.supportsFullOuterJoins();
        }
    }

    @Override
    public boolean supportsLimitedOuterJoins() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.supportsLimitedOuterJoins();
        }
    }

    /**
     * The term getters return the database's own vocabulary for schema, procedure and catalog, and
     * the strings are returned unmodified, including null or empty values.
     */
    @Override
    public String getSchemaTerm() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.getSchemaTerm();
        }
    }

    @Override
    public String getProcedureTerm() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.getProcedureTerm();
        }
    }

    @Override
    public String getCatalogTerm() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.getCatalogTerm();
        }
    }

    /**
     * Together with getCatalogSeparator this tells a caller how to build a qualified name; for
     * example, with a separator of "." and the catalog at the start, catalog sales and table
     * orders join as sales.orders.
     */
    @Override
    public boolean isCatalogAtStart() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.isCatalogAtStart();
        }
    }

    @Override
    public String getCatalogSeparator() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.getCatalogSeparator();
        }
    }

    /**
     * The schema and catalog usage flags from here through supportsCatalogsInPrivilegeDefinitions
     * each ask about one statement kind; they are forwarded individually and never combined here.
     */
    @Override
    public boolean supportsSchemasInDataManipulation() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.supportsSchemasInDataManipulation();
        }
    }

    @Override
    public boolean supportsSchemasInProcedureCalls() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.supportsSchemasInProcedureCalls();
        }
    }

    @Override
    public boolean supportsSchemasInTableDefinitions() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.supportsSchemasInTableDefinitions();
        }
    }

    @Override
    public boolean supportsSchemasInIndexDefinitions() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.supportsSchemasInIndexDefinitions();
        }
    }

    @Override
    public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.supportsSchemasInPrivilegeDefinitions();
        }
    }

    @Override
    public boolean supportsCatalogsInDataManipulation() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.supportsCatalogsInDataManipulation();
        }
    }

    @Override
    public boolean supportsCatalogsInProcedureCalls() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.supportsCatalogsInProcedureCalls();
        }
    }

    @Override
    public boolean supportsCatalogsInTableDefinitions() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.supportsCatalogsInTableDefinitions();
        }
    }

    @Override
    public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.supportsCatalogsInIndexDefinitions();
        }
    }

    @Override
    public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.supportsCatalogsInPrivilegeDefinitions();
        }
    }

    /**
     * Positioned delete and update are separate answers from supportsSelectForUpdate below, each
     * reaching the delegate on its own call.
     */
    @Override
    public boolean supportsPositionedDelete() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.supportsPositionedDelete();
        }
    }

    @Override
    public boolean supportsPositionedUpdate() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.supportsPositionedUpdate();
        }
    }

    @Override
    public boolean supportsSelectForUpdate() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.supportsSelectForUpdate();
        }
    }

    @Override
    public boolean supportsStoredProcedures() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.supportsStoredProcedures();
        }
    }

    /**
     * The subquery flags cover different SQL positions, comparisons, EXISTS, IN and quantified
     * predicates, and each is forwarded without inference from the others.
     */
    @Override
    public boolean supportsSubqueriesInComparisons() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.supportsSubqueriesInComparisons();
        }
    }

    @Override
    public boolean supportsSubqueriesInExists() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.supportsSubqueriesInExists();
        }
    }

    @Override
    public boolean supportsSubqueriesInIns() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.supportsSubqueriesInIns();
        }
    }

    @Override
    public boolean supportsSubqueriesInQuantifieds() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.supportsSubqueriesInQuantifieds();
        }
    }

    @Override
    public boolean supportsCorrelatedSubqueries() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.supportsCorrelatedSubqueries();
        }
    }

    @Override
    public boolean supportsUnion() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.supportsUnion();
        }
    }

    @Override
    public boolean supportsUnionAll() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.supportsUnionAll();
        }
    }

    /**
     * The cursor and statement retention flags across commit and rollback are four distinct calls;
     * the wrapper adds nothing to how results or statements actually behave at commit time.
     */
    @Override
    public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.supportsOpenCursorsAcrossCommit();
        }
    }

    @Override
    public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.supportsOpenCursorsAcrossRollback();
        }
    }

    @Override
    public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.supportsOpenStatementsAcrossCommit();
        }
    }

    @Override
    public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.supportsOpenStatementsAcrossRollback();
        }
    }

    /**
     * The numeric limits from here through getMaxUserNameLength use 0 under JDBC to mean no limit
     * or unknown; the wrapper forwards that 0 unchanged, so a caller comparing a name length
     * against the limit must treat 0 specially or every name would look too long.
     */
    @Override
    public int getMaxBinaryLiteralLength() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.getMaxBinaryLiteralLength();
        }
    }

    @Override
    public int getMaxCharLiteralLength() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.getMaxCharLiteralLength();
        }
    }

    @Override
    public int getMaxColumnNameLength() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.getMaxColumnNameLength();
        }
    }

    @Override
    public int getMaxColumnsInGroupBy() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.getMaxColumnsInGroupBy();
        }
    }

    @Override
    public int getMaxColumnsInIndex() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.getMaxColumnsInIndex();
        }
    }

    @Override
    public int getMaxColumnsInOrderBy() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.getMaxColumnsInOrderBy();
        }
    }

    @Override
    public int getMaxColumnsInSelect() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.getMaxColumnsInSelect();
        }
    }

    @Override
    public int getMaxColumnsInTable() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.getMaxColumnsInTable();
        }
    }

    @Override
    public int getMaxConnections() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.getMaxConnections();
        }
    }

    @Override
    public int getMaxCursorNameLength() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.getMaxCursorNameLength();
        }
    }

    @Override
    public int getMaxIndexLength() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.getMaxIndexLength();
        }
    }

    @Override
    public int getMaxSchemaNameLength() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.getMaxSchemaNameLength();
        }
    }

    @Override
    public int getMaxProcedureNameLength() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.getMaxProcedureNameLength();
        }
    }

    @Override
    public int getMaxCatalogNameLength() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.getMaxCatalogNameLength();
        }
    }

    @Override
    public int getMaxRowSize() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.getMaxRowSize();
        }
    }

    /**
     * Pairs with getMaxRowSize above: a caller checking a row against the limit needs both
     * answers, which come from two separate delegate calls.
     */
    @Override
    public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.doesMaxRowSizeIncludeBlobs();
        }
    }

    @Override
    public int getMaxStatementLength() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.getMaxStatementLength();
        }
    }

    @Override
    public int getMaxStatements() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.getMaxStatements();
        }
    }

    @Override
    public int getMaxTableNameLength() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.getMaxTableNameLength();
        }
    }

    @Override
    public int getMaxTablesInSelect() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.getMaxTablesInSelect();
        }
    }

    @Override
    public int getMaxUserNameLength() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.getMaxUserNameLength();
        }
    }

    /**
     * Returns one of the Connection isolation constants, for example
     * Connection.TRANSACTION_READ_COMMITTED, which is 2; the int is passed back without mapping or
     * range checking.
     */
    @Override
    public int getDefaultTransactionIsolation() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.getDefaultTransactionIsolation();
        }
    }

    @Override
    public boolean supportsTransactions() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.supportsTransactions();
        }
    }

    /**
     * The level argument is forwarded unchanged, so an int that matches no Connection isolation
     * constant is passed to the delegate and its response, a false or an exception, reaches the
     * caller.
     */
    @Override
    public boolean supportsTransactionIsolationLevel(int level) throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.supportsTransactionIsolationLevel(level);
        }
    }

    /**
     * This and the next three methods describe how data definition statements interact with
     * transactions; each is forwarded separately.
     */
    @Override
    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.supportsDataDefinitionAndDataManipulationTransactions();
        }
    }

    @Override
    public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.supportsDataManipulationTransactionsOnly();
        }
    }

    @Override
    public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.dataDefinitionCausesTransactionCommit();
        }
    }

    @Override
    public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.dataDefinitionIgnoredInTransactions();
        }
    }

    /**
     * From here on the methods returning ResultSet hand back the delegate's own result object. The
     * Scope closes when this method returns, so calls to next() on that ResultSet are not covered
     * by it, and closing the ResultSet remains the caller's responsibility. Pattern arguments keep
     * their JDBC meaning and are passed untouched: % matches any run of characters, _ one
     * character, and a null catalog or schema leaves that criterion out.
     */
    @Override
    public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.getProcedures(catalog, schemaPattern, procedureNamePattern);
        }
    }

    @Override
    public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern,
                                         String columnNamePattern) throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.getProcedureColumns(catalog, schemaPattern, procedureNamePattern, columnNamePattern);
        }
    }

    /**
     * The types array is passed to the delegate as the same reference, not copied here; under JDBC
     * a null array asks for every table type, while an array such as {"TABLE"} restricts the
     * result to ordinary tables.
     */
    @Override
    public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern,
                               String[] types) throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.getTables(catalog, schemaPattern, tableNamePattern, types);
        }
    }

    /**
     * The no-argument form returns all schemas; the two-argument overload near the end narrows by
     * catalog and pattern, and both go to the delegate in separate Scopes.
     */
    @Override
    public ResultSet getSchemas() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.getSchemas();
        }
    }

    @Override
    public ResultSet getCatalogs() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.getCatalogs();
        }
    }

    @Override
    public ResultSet getTableTypes() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.getTableTypes();
        }
    }

    @Override
    public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern,
                                String columnNamePattern) throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.getColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern);
        }
    }

    /**
     * Unlike getColumns, the schema and table arguments here are plain names rather than patterns
     * under JDBC, while only columnNamePattern accepts wildcards; the wrapper passes all four
     * without changing them.
     */
    @Override
    public ResultSet getColumnPrivileges(String catalog, String schema, String table,
                                         String columnNamePattern) throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.getColumnPrivileges(catalog, schema, table, columnNamePattern);
        }
    }

    @Override
    public ResultSet getTablePrivileges(String catalog, String schemaPattern,
                                        String tableNamePattern) throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.getTablePrivileges(catalog, schemaPattern, tableNamePattern);
        }
    }

    /**
     * The int parameter named scope is the JDBC best-row scope constant, such as
     * DatabaseMetaData.bestRowSession, and has no relation to the Scope resource opened on the
     * next line; both it and nullable go to the delegate unchanged.
     */
    @Override
    public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope,
                                          boolean nullable) throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.getBestRowIdentifier(catalog, schema, table, scope, nullable);
        }
    }

    @Override
    public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.getVersionColumns(catalog, schema, table);
        }
    }

    @Override
    public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.getPrimaryKeys(catalog, schema, table);
        }
    }

    @Override
    public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.getImportedKeys(catalog, schema, table);
        }
    }

    @Override
    public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.getExportedKeys(catalog, schema, table);
        }
    }

    /**
     * The six arguments go to the delegate in the same order, parent table first and foreign table
     * second; swapping the two triples would ask about the reverse relationship.
     */
    @Override
    public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable,
                                       String foreignCatalog, String foreignSchema,
                                       String foreignTable) throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.getCrossReference(parentCatalog, parentSchema, parentTable, foreignCatalog, foreignSchema, foreignTable);
        }
    }

    @Override
    public ResultSet getTypeInfo() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.getTypeInfo();
        }
    }

    /**
     * When unique is true only unique indexes are requested, and approximate allows the driver to
     * report cached or estimated statistics; both flags pass straight through.
     */
    @Override
    public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique,
                                  boolean approximate) throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.getIndexInfo(catalog, schema, table, unique, approximate);
        }
    }

    /**
     * The result-set methods from here through insertsAreDetected take a ResultSet type constant
     * such as ResultSet.TYPE_SCROLL_INSENSITIVE, and the int is forwarded without validation.
     */
    @Override
    public boolean supportsResultSetType(int type) throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.supportsResultSetType(type);
        }
    }

    /**
     * Both ints are forwarded in order; for example,
     * supportsResultSetConcurrency(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY) asks
     * about the most basic combination a driver can offer.
     */
    @Override
    public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.supportsResultSetConcurrency(type, concurrency);
        }
    }

    /**
     * The visibility methods through othersInsertsAreVisible each cover one change kind and one
     * source, own or others', so six calls are needed to learn the full picture for one result set
     * type.
     */
    @Override
    public boolean ownUpdatesAreVisible(int type) throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.ownUpdatesAreVisible(type);
        }
    }

    @Override
    public boolean ownDeletesAreVisible(int type) throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.ownDeletesAreVisible(type);
        }
    }

    @Override
    public boolean ownInsertsAreVisible(int type) throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.ownInsertsAreVisible(type);
        }
    }

    @Override
    public boolean othersUpdatesAreVisible(int type) throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.othersUpdatesAreVisible(type);
        }
    }

    @Override
    public boolean othersDeletesAreVisible(int type) throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.othersDeletesAreVisible(type);
        }
    }

    @Override
    public boolean othersInsertsAreVisible(int type) throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.othersInsertsAreVisible(type);
        }
    }

    @Override
    public boolean updatesAreDetected(int type) throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.updatesAreDetected(type);
        }
    }

    @Override
    public boolean deletesAreDetected(int type) throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.deletesAreDetected(type);
        }
    }

    @Override
    public boolean insertsAreDetected(int type) throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.insertsAreDetected(type);
        }
    }

    @Override
    public boolean supportsBatchUpdates() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.supportsBatchUpdates();
        }
    }

    /**
     * As with getTables, the int array is passed by the same reference; a null array requests all
     * user-defined type kinds under JDBC.
     */
    @Override
    public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern,
                             int[] types) throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.getUDTs(catalog, schemaPattern, typeNamePattern, types);
        }
    }

    /**
     * Returns whatever Connection the delegate reports, directly, without wrapping it; calls a
     * caller makes on that Connection afterwards therefore do not run through this class's Scope.
     */
    @Override
    public Connection getConnection() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.getConnection();
        }
    }

    @Override
    public boolean supportsSavepoints() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.supportsSavepoints();
        }
    }

    @Override
    public boolean supportsNamedParameters() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.supportsNamedParameters();
        }
    }

    @Override
    public boolean supportsMultipleOpenResults() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.supportsMultipleOpenResults();
        }
    }

    @Override
    public boolean supportsGetGeneratedKeys() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.supportsGetGeneratedKeys();
        }
    }

    /**
     * The super-type and super-table queries forward three arguments each, with the same pattern
     * rules as the earlier ResultSet methods.
     */
    @Override
    public ResultSet getSuperTypes(String catalog, String schemaPattern,
                                   String typeNamePattern) throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.getSuperTypes(catalog, schemaPattern, typeNamePattern);
        }
    }

    @Override
    public ResultSet getSuperTables(String catalog, String schemaPattern,
                                    String tableNamePattern) throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.getSuperTables(catalog, schemaPattern, tableNamePattern);
        }
    }

    @Override
    public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern,
                                   String attributeNamePattern) throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.getAttributes(catalog, schemaPattern, typeNamePattern, attributeNamePattern);
        }
    }

    /**
     * The holdability argument is forwarded as given, for example
     * ResultSet.HOLD_CURSORS_OVER_COMMIT; getResultSetHoldability below returns the default as one
     * of those same constants.
     */
    @Override
    public boolean supportsResultSetHoldability(int holdability) throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.supportsResultSetHoldability(holdability);
        }
    }

    @Override
    public int getResultSetHoldability() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.getResultSetHoldability();
        }
    }

    /**
     * The database version pair here is distinct from the driver version pair above; each of the
     * four ints comes from its own delegate call inside its own Scope.
     */
    @Override
    public int getDatabaseMajorVersion() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.getDatabaseMajorVersion();
        }
    }

    @Override
    public int getDatabaseMinorVersion() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.getDatabaseMinorVersion();
        }
    }

    @Override
    public int getJDBCMajorVersion() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.getJDBCMajorVersion();
        }
    }

    @Override
    public int getJDBCMinorVersion() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.getJDBCMinorVersion();
        }
    }

    /**
     * The returned int identifies which SQLSTATE convention the delegate uses, and it is passed
     * back as is without translation.
     */
    @Override
    public int getSQLStateType() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.getSQLStateType();
        }
    }

    @Override
    public boolean locatorsUpdateCopy() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.locatorsUpdateCopy();
        }
    }

    @Override
    public boolean supportsStatementPooling() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.supportsStatementPooling();
        }
    }

    /**
     * The enum value comes straight from the delegate, so a caller comparing it with RowIdLifetime
     * constants sees exactly the driver's answer.
     */
    @Override
    public RowIdLifetime getRowIdLifetime() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.getRowIdLifetime();
        }
    }

    @Override
    public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.getSchemas(catalog, schemaPattern);
        }
    }

    @Override
    public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.supportsStoredFunctionsUsingCallSyntax();
        }
    }

    /**
     * Passed through unchanged; the answer describes the driver's behaviour on a failed
     * auto-commit and does not alter how this wrapper handles exceptions, which still just
     * propagate after the Scope closes.
     */
    @Override
    public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.autoCommitFailureClosesAllResultSets();
        }
    }

    @Override
    public ResultSet getClientInfoProperties() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.getClientInfoProperties();
        }
    }

    /**
     * The function and function-column queries follow the same pattern rules as the procedure
     * queries above and return the delegate's ResultSet directly.
     */
    @Override
    public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.getFunctions(catalog, schemaPattern, functionNamePattern);
        }
    }

    @Override
    public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern,
                                        String columnNamePattern) throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.getFunctionColumns(catalog, schemaPattern, functionNamePattern, columnNamePattern);
        }
    }

    /**
     * Pseudo-columns are reported separately from getColumns; the four arguments keep their order
     * and pattern meaning.
     */
    @Override
    public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern,
                                      String columnNamePattern) throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.getPseudoColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern);
        }
    }

    @Override
    public boolean generatedKeyAlwaysReturned() throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.generatedKeyAlwaysReturned();
        }
    }

    /**
     * Goes straight to the delegate, so it answers only for the wrapped object and its own wrapper
     * chain; it does not check whether this wrapper itself implements iface, which differs from
     * isProxyFor above, which tests the delegate with Class.isInstance and opens no Scope.
     */
    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.unwrap(iface);
        }
    }

    /**
     * Also answered only by the delegate and inside a Scope, so a SQLException from the driver
     * reaches the caller here, whereas isProxyFor can never throw one.
     */
    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        try (Scope ignored = Scope.begin()) {
            return delegate.isWrapperFor(iface);
        }
    }
}
