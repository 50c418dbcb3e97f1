/*
 * Maps between java.sql.Types codes, lowercase SQL type names and OData Edm type names, and picks
 * the wider of two numeric Edm types. Each lookup is a static if-chain with a default for anything
 * unlisted (Edm.String, "string" or VARCHAR), followed by a separate UUID check that overrides
 * whatever the chain chose. The mappings are not exact inverses: DATE and TIMESTAMP both become
 * Edm.DateTime, and Edm.Single and Edm.Int16 read back as DOUBLE and INTEGER.
 */
package MiraRio;

import java.sql.Types;

public class EdmTypes
{
    /**
     * Resolves the name to a code through SqlTypeNames, then maps that code with edmNameForType,
     * so any code not listed there yields Edm.String.
     */
    public static String edmNameForTypeName(String sqlTypeName)
    {
        int type = SqlTypeNames.getTypeCode(sqlTypeName);
        return edmNameForType(type);
    }

    /**
     * VARCHAR, VARBINARY and every other unlisted code yield Edm.String.
     */
    public static String edmNameForType(int type)
    {
        String edmType = "Edm.String";

        if (type == Types.DOUBLE)
            edmType = "Edm.Double";
        else if (type == Types.DECIMAL)
            edmType = "Edm.Decimal";
        else if (type == Types.BOOLEAN)
            edmType = "Edm.Boolean";
        else if (type == Types.TIME)
            edmType = "Edm.Time";
        else if (type == Types.DATE || type == Types.TIMESTAMP)
            edmType = "Edm.DateTime";
        else if (type == Types.INTEGER)
            edmType = "Edm.Int32";
        else if (type == Types.BIGINT)
            edmType = "Edm.Int64";
        else if (type == Types.BINARY)
            edmType = "Edm.Binary";

        // type code used for UUID columns
        if (type == 66647)
            edmType = "Edm.Guid";

        return edmType;
    }

    /**
     * The names differ from the Edm ones in places: BIGINT gives "long", TIMESTAMP gives
     * "datetime", and unlisted codes give "string".
     */
    public static String sqlTypeName(int sqlType)
    {
        String sqlTypeName = "string";

        if (sqlType == Types.DOUBLE)
            sqlTypeName = "double";
        else if (sqlType == Types.DECIMAL)
            sqlTypeName = "decimal";
        else if (sqlType == Types.BOOLEAN)
            sqlTypeName = "boolean";
        else if (sqlType == Types.TIME)
            sqlTypeName = "time";
        else if (sqlType == Types.DATE)
            sqlTypeName = "date";
        else if (sqlType == Types.TIMESTAMP)
            sqlTypeName = "datetime";
        else if (sqlType == Types.INTEGER)
            sqlTypeName = "integer";
        else if (sqlType == Types.BIGINT)
            sqlTypeName = "long";
        else if (sqlType == Types.BINARY)
            sqlTypeName = "binary";
        else if (sqlType == Types.VARBINARY)
            sqlTypeName = "varbinary";

        if (sqlType == 66647)
            sqlTypeName = "uuid";

        return sqlTypeName;
    }

    /**
     * Matches by suffix, so a qualified name such as "x.Edm.Int64" still maps to BIGINT; only
     * Edm.Time needs an exact match. Edm.Byte, Edm.SByte, Edm.Int16 and Edm.Int32 all collapse to
     * INTEGER.
     */
    public static int edmTypeCodeFor(String edmType, boolean uuidsAllowed)
    {
        int type = Types.VARCHAR;

        if (edmType.endsWith("Edm.Boolean"))
            type = Types.BOOLEAN;
        else if (edmType.endsWith("Edm.Date"))
            type = Types.DATE;
        else if (edmType.endsWith("Edm.DateTime") || edmType.endsWith("Edm.DateTimeOffset"))
            type = Types.TIMESTAMP;
        else if (edmType.equals("Edm.Time") || edmType.endsWith("Edm.TimeOfDay"))
            type = Types.TIME;
        else if (edmType.endsWith("Edm.Double") || edmType.endsWith("Edm.Single"))
            type = Types.DOUBLE;
        else if (edmType.endsWith("Edm.Decimal"))
            type = Types.DECIMAL;
        else if (edmType.endsWith("Edm.Byte") || edmType.endsWith("Edm.SByte") || edmType.endsWith("Edm.Int16") || edmType.endsWith("Edm.Int32"))
            type = Types.INTEGER;
        else if (edmType.endsWith("Edm.Int64"))
            type = Types.BIGINT;
        else if (edmType.endsWith("Edm.Binary"))
            type = Types.BINARY;

        // Edm.Guid maps to the UUID code only when uuidsAllowed is true; otherwise it keeps the
        // VARCHAR default, so edmTypeCodeFor("Edm.Guid", false) returns Types.VARCHAR.
        if (uuidsAllowed)
        {
            if (edmType.endsWith("Edm.Guid"))
                type = 66647;
        }

        return type;
    }

    /**
     * Always passes false, so Edm.Guid yields VARCHAR here.
     */
    public static int edmTypeCode(String edmType)
    {
        return edmTypeCodeFor(edmType, false);
    }
    
    /**
     * Tests both arguments against one name at a time, from widest to narrowest: Double, Decimal,
     * Int64, Int32, Int16, SByte, Byte. For example, Int32 paired with Decimal gives Edm.Decimal.
     * If neither argument matches any of these names, typeOne is returned unchanged, whatever
     * typeTwo is.
     */
    public static String widerEdmType(String typeOne, String typeTwo){

		if(ConfigUtil.matches(typeOne, "Edm.Double") || ConfigUtil.matches(typeTwo, "Edm.Double")){
			return "Edm.Double";
		}else if(ConfigUtil.matches(typeOne, "Edm.Decimal") || ConfigUtil.matches(typeTwo, "Edm.Decimal")){
			return "Edm.Decimal";
		}else if(ConfigUtil.matches(typeOne, "Edm.Int64") || ConfigUtil.matches(typeTwo, "Edm.Int64")){
			return "Edm.Int64";
		}else if(ConfigUtil.matches(typeOne, "Edm.Int32") || ConfigUtil.matches(typeTwo, "Edm.Int32")){
			return "Edm.Int32";
		}else if(ConfigUtil.matches(typeOne, "Edm.Int16") || ConfigUtil.matches(typeTwo, "Edm.Int16")){
			return "Edm.Int16";
		}else if(ConfigUtil.matches(typeOne, "Edm.SByte") || ConfigUtil.matches(typeTwo, "Edm.SByte")){
			return "Edm.SByte";
		}else if(ConfigUtil.matches(typeOne, "Edm.Byte") || ConfigUtil.matches(typeTwo, "Edm.Byte")){
			return "Edm.Byte";
		}
		
		return typeOne;
	}

}
