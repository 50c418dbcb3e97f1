/*
 * Converts date column values to formatted text, using the pattern and format context from the
 * cursor settings.
 */
package MiraRio;

import java.sql.Date;

class DateValueConverter
  implements ValueConverter
{
  public DateValueConverter() {}
  
  /** As convert(obj, settings); the context is the job's CursorSettings. */
  public Object convert(Object obj, int sqlType, String typeInfo, Object context)
    throws Exception
  {
    // context must be a CursorSettings, or the cast throws ClassCastException.
    return convert(obj, (CursorSettings)context);
  }
  
  public Object convert(Object obj, CursorSettings settings)
    throws Exception
  {
    // null is returned as null before settings is read.
    if (obj == null) {
      return null;
    }
    // A null or empty datePattern keeps yyyy-MM-dd. java.sql.Date values are wrapped in a
    // TimestampValue so that both accepted types format the same way. Any other type throws
    // DataSourceException.
    String dateFormat = "yyyy-MM-dd";
    if (!ConfigUtil.isNullOrEmpty(settings.datePattern)) {
      dateFormat = settings.datePattern;
    }
    if ((obj instanceof Date))
    {
      TimestampValue ts = new TimestampValue((Date)obj);
      return ts.format(dateFormat, settings.formatContext);
    }
    if ((obj instanceof TimestampValue)) {
      return ((TimestampValue)obj).format(dateFormat, settings.formatContext);
    }
    throw new DataSourceException("DateValueCast", "The column type() is not the same as the object type(" + obj.getClass().getName() + ")");
  }
}
