package MiraRio;

/**
 * The body format of OData 2.0 and 3.0: Edm.DateTime in the date-time format, Edm.Time in the time format,
 * Edm.DateTimeOffset in its own; JSON writes Edm.Int64 and Edm.Decimal as strings.
 */
public class ODataV2BodyFormat extends BodyFormat {
    @Override
    protected String patternFor(String edmType) {
        switch (edmType) {
            case "Edm.DateTime": return dateTimeFormat;
            case "Edm.Time": return timeFormat;
            case "Edm.DateTimeOffset": return dateTimeOffsetFormat;
            default: return null;
        }
    }

    @Override
    protected boolean quotesNumber(String edmType) {
        return edmType.equals("Edm.Int64") || edmType.equals("Edm.Decimal");
    }
}
