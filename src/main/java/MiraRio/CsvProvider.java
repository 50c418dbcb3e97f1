/*
 * Provider settings for a CSV driver. It recognises the driver's class names and turns on custom
 * statement handling for five write and schema verbs.
 */
package MiraRio;

public class CsvProvider
  extends ProviderBase
{
  public CsvProvider(JdbcConnection connection)
  {
    super(connection);
  }
  
  public static boolean isCsvDriver(String className)
  {
    // Null or empty names return false. Otherwise either accepted name matches regardless of case.
    if (!ConfigUtil.isNullOrEmpty(className))
    {
      if ((ConfigUtil.equalsIgnoreCase(className, "csv")) || (ConfigUtil.equalsIgnoreCase(className, "cdata.jdbc.csv.CSVDriver"))) {
        return true;
      }
      return false;
    }
    return false;
  }
  
  public ProviderSettings getSettings()
  {
    ProviderSettings settings = super.getSettings();
    
    settings.customStatements = true;
    settings.statements = new String[] { "CREATE", "DROP", "ALTER", "INSERT", "BULKINSERT" };
    
    return settings;
  }
  
  public String getProviderName()
  {
    return "CDataCSV";
  }
}
