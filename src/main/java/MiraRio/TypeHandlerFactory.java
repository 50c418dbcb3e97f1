/*
 * Picks a value converter from the Java and SQL type codes. Binary columns read as VARCHAR get a
 * new BinaryToStringConverter, and everything else gets the shared default.
 */
package MiraRio;

class TypeHandlerFactory
{
  public static ValueConverter defaultHandler = new DefaultConverter();
  
  public static ValueConverter getHandler(int javaType, int sqlType, ConversionContext context)
    throws Exception
  {
    switch (javaType)
    {
    case java.sql.Types.LONGVARBINARY: 
    case java.sql.Types.VARBINARY: 
    case java.sql.Types.BINARY: 
      // binary source values read as VARCHAR
      if (sqlType == java.sql.Types.VARCHAR) {
        return new BinaryToStringConverter(context);
      }
      break;
    }
    return defaultHandler;
  }
}
