/*
 * Parses decimal text into BigDecimal, first in plain BigDecimal syntax and then with the default
 * locale's number format, and formats values back through ConfigUtil.
 */
package MiraRio;

import java.math.BigDecimal;
import java.text.NumberFormat;

class BigDecimalUtil
{
    public static BigDecimal parseDecimal(String value, BigDecimal defValue)
        throws DataSourceException
    {
        BigDecimal result = defValue;
        // Null or empty input returns defValue unchanged, without any parsing.
        if (ConfigUtil.isNullOrEmpty(value))
        {
            return result;
        }

        try
        {
            // The constructor takes only plain or scientific notation such as "1234.5" or "1e3";
            // grouped text such as "1,234.5" throws and falls through to the locale parse.
            result =
                new BigDecimal(value);
        }
        catch (Exception ex)
        {
            // It's possible this value is localized with a different
            // number format
            try
            {
                NumberFormat numberFormat =
                    NumberFormat.getInstance();
                ((java.text.DecimalFormat)numberFormat).setParseBigDecimal(true);
                java.text.ParsePosition end = new java.text.ParsePosition(0);
                Number number =
                    numberFormat.parse(value, end);
                // NumberFormat.parse stops at the first character it cannot use without failing,
                // so any leftover tail is turned into an error; "12abc" stops at index 2 of 5 and
                // is rejected.
                if (end.getIndex() < value.length()) {
                    throw new java.text.ParseException(value, end.getIndex());
                }
                result = new BigDecimal(number.toString());
            }
            catch (Exception parseError)
            {
                throw new ValueFormatException(
                    "Error parsing BigDecimal value [" + value + "].");
            }
        }
        return result;
    }

    public static String formatDecimal(BigDecimal value)
    {
        return ConfigUtil.format(value);
    }
}
