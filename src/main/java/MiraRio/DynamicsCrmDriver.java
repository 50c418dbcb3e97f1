/*
 * Supplies the connection behaviour for a driver chosen for URLs that name DynamicsCRM: a product
 * name, a strict dialect and the table of SQL types it advertises. initialize runs the base setup,
 * then creates the dialect. getTypeInfo builds a fixed list of type descriptors in a set order. It
 * then reads the type names from the underlying connection's metadata and appends a UUID
 * descriptor only when that list contains UUID. If the metadata call throws, the fixed list is
 * returned without UUID.
 */
package MiraRio;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class DynamicsCrmDriver extends BaseDriver {

  public DynamicsCrmDriver(JdbcConnection connection) {
  	super(connection);
  }

  @Override
  public String getProductName() {
    return "DynamicsCRM";
  }

  @Override
  protected void initialize(boolean connecting) throws Exception {
  	// The base setup runs before the dialect is built, and the dialect is replaced on every call,
  	// whether or not connecting is true.
  	super.initialize(connecting);
    initDialect();
  }

  /**
   * A null or empty URL is rejected before either substring test runs. Otherwise, either marker
   * anywhere in the URL is enough to accept it.
   */
  public static boolean acceptsUrl(String url) {
		return !ConfigUtil.isNullOrEmpty(url) && (ConfigUtil.contains(url, "DynamicsCRM", true) || ConfigUtil.contains(url, "cdata.jdbc.dynamicscrm.DynamicsCRMDriver", true));
  }

  private void initDialect() {
    dialect = createDialect();
    // Strict mode is set on the newly created dialect, so a dialect left from an earlier
    // initialize call is dropped.
    dialect.strict = true;
  }

  @Override
  protected Vector getTypeInfo() throws SQLException {
  	// Descriptors are appended in a fixed order, and callers see them in that order, with UUID
  	// last when it is present.
  	Vector vector = new Vector();

    TypeInfo typeInfo = new TypeInfo();
    typeInfo.typeName = "VARCHAR";
    typeInfo.dataType = Types.VARCHAR;
    typeInfo.precision = Integer.MAX_VALUE;  // Max Length for all varchars
	// The length argument fills placeholder {0} in createFormat, and Integer.MAX_VALUE as
	// precision leaves the length with no fixed upper bound.
	typeInfo.createFormat = "VARCHAR({0})";
	typeInfo.createParams = "length";
    typeInfo.localTypeName = "VARCHAR";
    typeInfo.fixedLength = false;
    typeInfo.nullable = true;
    typeInfo.defaultPrecision = null;
    typeInfo.defaultScale = null;
    vector.add(typeInfo);

    typeInfo = new TypeInfo();
    typeInfo.typeName = "CHAR";
    typeInfo.dataType = Types.CHAR;
    typeInfo.precision = Integer.MAX_VALUE;  // Max Length for all varchars
    typeInfo.createFormat = "CHAR({0})";
	typeInfo.createParams = "length";
    typeInfo.localTypeName = "CHAR";
    // CHAR is marked variable length, like VARCHAR, and has the same unbounded precision.
    typeInfo.fixedLength = false;
    typeInfo.nullable = true;
    typeInfo.defaultPrecision = null;
    typeInfo.defaultScale = null;
    vector.add(typeInfo);

    typeInfo = new TypeInfo();
    typeInfo.typeName = "BIT";
    // BIT is reported with the JDBC BOOLEAN code and precision 1, and it takes no create
    // parameters.
    typeInfo.dataType = Types.BOOLEAN;
    typeInfo.precision = 1;
    typeInfo.createFormat = "BIT";
	typeInfo.createParams = null;
    typeInfo.localTypeName = "BIT";
    typeInfo.fixedLength = true;
    typeInfo.nullable = true;
    typeInfo.defaultPrecision = null;
    typeInfo.defaultScale = null;
    vector.add(typeInfo);

    typeInfo = new TypeInfo();
    typeInfo.typeName = "BINARY";
    typeInfo.dataType = Types.BINARY;
    // BINARY and VARBINARY differ only in their names and codes; both take a length and are marked
    // variable length.
    typeInfo.precision = Integer.MAX_VALUE;  // Max Length for binary
    typeInfo.createFormat = "BINARY({0})";
	typeInfo.createParams = "length";
    typeInfo.localTypeName = "BINARY";
    typeInfo.fixedLength = false;
    typeInfo.nullable = true;
    typeInfo.defaultPrecision = null;
    typeInfo.defaultScale = null;
    vector.add(typeInfo);

    typeInfo = new TypeInfo();
    typeInfo.typeName = "VARBINARY";
    typeInfo.dataType = Types.VARBINARY;
    typeInfo.precision = Integer.MAX_VALUE;  // Max Length for binary
    typeInfo.createFormat = "VARBINARY({0})";
	typeInfo.createParams = "length";
    typeInfo.localTypeName = "VARBINARY";
    typeInfo.fixedLength = false;
    typeInfo.nullable = true;
    typeInfo.defaultPrecision = null;
    typeInfo.defaultScale = null;
    vector.add(typeInfo);

    typeInfo = new TypeInfo();
    typeInfo.typeName = "BIGINT";
    typeInfo.dataType = Types.BIGINT;
    // The integer precisions are decimal digit counts: 19 for BIGINT, 10 for INTEGER and 5 for
    // SMALLINT.
    typeInfo.precision = 19;  // Max Length for bigints
    typeInfo.createFormat = "BIGINT";
	typeInfo.createParams = null;
    typeInfo.localTypeName = "BIGINT";
    typeInfo.fixedLength = true;
    typeInfo.nullable = true;
    typeInfo.defaultPrecision = null;
    typeInfo.defaultScale = null;
    vector.add(typeInfo);

    typeInfo = new TypeInfo();
    typeInfo.typeName = "INTEGER";
    typeInfo.dataType = Types.INTEGER;
    typeInfo.precision = 10;  // Max Length for integers
    typeInfo.createFormat = "INTEGER";
	typeInfo.createParams = null;
    typeInfo.localTypeName = "INTEGER";
    typeInfo.fixedLength = true;
    typeInfo.nullable = true;
    typeInfo.defaultPrecision = null;
    typeInfo.defaultScale = null;
    vector.add(typeInfo);

    typeInfo = new TypeInfo();
    typeInfo.typeName = "SMALLINT";
    typeInfo.dataType = Types.SMALLINT;
    typeInfo.precision = 5;  // Max Length for integers
    typeInfo.createFormat = "SMALLINT";
	typeInfo.createParams = null;
    typeInfo.localTypeName = "SMALLINT";
    typeInfo.fixedLength = true;
    typeInfo.nullable = true;
    typeInfo.defaultPrecision = null;
    typeInfo.defaultScale = null;
    vector.add(typeInfo);

    typeInfo = new TypeInfo();
    typeInfo.typeName = "FLOAT";
    typeInfo.dataType = Types.FLOAT;
    typeInfo.precision = 24;  // Max Length for floats
    typeInfo.createFormat = "FLOAT";
	typeInfo.createParams = null;
    typeInfo.localTypeName = "FLOAT";
    typeInfo.fixedLength = true;
    typeInfo.nullable = true;
    typeInfo.defaultPrecision = null;
    typeInfo.defaultScale = null;
    vector.add(typeInfo);

    typeInfo = new TypeInfo();
    typeInfo.typeName = "DOUBLE";
    typeInfo.dataType = Types.DOUBLE;
    typeInfo.precision = 53;  // 53 digits
    typeInfo.createFormat = "DOUBLE";
	typeInfo.createParams = null;
    typeInfo.localTypeName = "DOUBLE";
    typeInfo.fixedLength = true;
    typeInfo.nullable = true;
    typeInfo.defaultPrecision = null;
    typeInfo.defaultScale = null;
    vector.add(typeInfo);

    typeInfo = new TypeInfo();
    typeInfo.typeName = "DECIMAL";
    typeInfo.dataType = Types.DECIMAL;
    typeInfo.precision = 38;  // Max Length for decimals
    // DECIMAL is the only descriptor with two create parameters, filling {0} and {1} in that
    // order, and with default precision 38 and scale 0. It is also the only fixed entry marked not
    // nullable.
    typeInfo.createFormat = "DECIMAL({0},{1})";
	typeInfo.createParams = "precision, scale";
    typeInfo.localTypeName = "DECIMAL";
    typeInfo.fixedLength = true;
    typeInfo.nullable = false;
    typeInfo.defaultPrecision = "38";
    typeInfo.defaultScale = "0";
    vector.add(typeInfo);

    typeInfo = new TypeInfo();
    typeInfo.typeName = "DATE";
    typeInfo.dataType = Types.DATE;
    typeInfo.precision = 3;  // Max Length for dates
    typeInfo.createFormat = "DATE";
	typeInfo.createParams = null;
    typeInfo.localTypeName = "DATE";
    typeInfo.fixedLength = true;
    typeInfo.nullable = true;
    typeInfo.defaultPrecision = null;
    typeInfo.defaultScale = null;
    vector.add(typeInfo);

    typeInfo = new TypeInfo();
    typeInfo.typeName = "TIME";
    typeInfo.dataType = Types.TIME;
    typeInfo.precision = 5;  // Max Length for times
    typeInfo.createFormat = "TIME";
	typeInfo.createParams = null;
    typeInfo.localTypeName = "TIME";
    typeInfo.fixedLength = true;
    typeInfo.nullable = true;
    typeInfo.defaultPrecision = null;
    typeInfo.defaultScale = null;
    vector.add(typeInfo);

    typeInfo = new TypeInfo();
    // Two descriptors share create format TIMESTAMP and provider type TIMESTAMP. This one is named
    // TimeZoneIndependent and uses the JDBC TIMESTAMP code. The next is named TIMESTAMP, with
    // local name TIMESTAMP_TZ and a separate numeric data type code.
    typeInfo.typeName = "TimeZoneIndependent";
    typeInfo.dataType = Types.TIMESTAMP;
    typeInfo.providerDataType = Types.TIMESTAMP;
    typeInfo.precision = 8;  // Max Length for timestamps
    typeInfo.createFormat = "TIMESTAMP";
	typeInfo.createParams = null;
    typeInfo.localTypeName = "TIMESTAMP";
    typeInfo.fixedLength = true;
    typeInfo.nullable = true;
    typeInfo.defaultPrecision = null;
    typeInfo.defaultScale = null;
    vector.add(typeInfo);

    typeInfo = new TypeInfo();
    typeInfo.typeName = "TIMESTAMP";
    typeInfo.dataType = 132184;
    typeInfo.providerDataType = Types.TIMESTAMP;
    typeInfo.precision = 8;  // Max Length for timestamps
    typeInfo.createFormat = "TIMESTAMP";
    typeInfo.createParams = null;
    typeInfo.localTypeName = "TIMESTAMP_TZ";
    typeInfo.fixedLength = true;
    typeInfo.nullable = true;
    typeInfo.defaultPrecision = null;
    typeInfo.defaultScale = null;
    vector.add(typeInfo);

    // Only include the UUID type when the server reports it
    ResultSet typeRows = null;
    try {
    	// Any exception from the metadata lookup ends the method early with the fixed list, so
    	// UUID is left out whenever metadata cannot be read.
    	typeRows = sqlConnection.getMetaData().getTypeInfo();
    } catch (Exception e) {
    	return vector;
    }
    List typeNames = new ArrayList();
    // A null result set counts as an empty list of type names.
    if (typeRows != null) {
	    try {
	    	while (typeRows.next()) {
	    		// Names are upper-cased before the check below, so a server that reports uuid in
	    		// any letter case still matches.
	    		typeNames.add(typeRows.getString("TYPE_NAME").toUpperCase());
	    	}
	    } finally {
	    	// The result set is closed in finally, so a failure while reading rows still releases
	    	// it.
	    	typeRows.close();
	    }
    }
    if (typeNames.contains("UUID")) {
	    typeInfo = new TypeInfo();
	    typeInfo.typeName = "UUID";
	    typeInfo.dataType = 66647;
	    typeInfo.precision = 16; // Max Length for UUID
	    typeInfo.createFormat = "UUID";
	    typeInfo.createParams = null;
	    typeInfo.localTypeName = "UUID";
	    // UUID is marked variable length and not nullable, has precision 16 and takes no create
	    // parameters.
	    typeInfo.fixedLength = false;
	    typeInfo.nullable = false;
	    typeInfo.defaultPrecision = null;
	    typeInfo.defaultScale = null;
	    vector.add(typeInfo);
    }

    return vector;
  }

}
