package MiraRio;

class TypeHandlerFactory
{
  public static ValueConverter defaultHandler = new DefaultConverter();
  
  public static ValueConverter getHandler(int javaType, int sqlType, ConversionContext es)
    throws Exception
  {
    switch (javaType)
    {
    case -4: 
    case -3: 
    case -2: 
      // binary source values read as VARCHAR
      if (sqlType == 12) {
        return new BinaryToStringConverter(es);
      }
      break;
    }
    return defaultHandler;
  }
}
