package MiraRio;

/**
 * A data type a sync target takes, as in a row of JDBC's getTypeInfo: its name, java.sql.Types code (dataType; the
 * code it is stored as, providerDataType), precision, CREATE TABLE format and parameters, and the precision and
 * scale it takes (max) or gets (default).
 */
public class TypeInfo {
    public String typeName;
    public String localTypeName;
    public int dataType;
    public int providerDataType;
    public int precision;
    public String createFormat;
    public String createParams;
    public boolean fixedLength;
    public boolean nullable;
    public String maxPrecision;
    public String maxScale;
    public String defaultPrecision;
    public String defaultScale;
}
