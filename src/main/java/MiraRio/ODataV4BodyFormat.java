package MiraRio;

/**
 * The body format of OData 4.0: Edm.Date in the date format, Edm.TimeOfDay in the time format, Edm.DateTimeOffset
 * in its format; JSON writes every number unquoted.
 */
public class ODataV4BodyFormat extends BodyFormat {
    @Override
    protected String patternFor(String edmType) {
        switch (edmType) {
            case "Edm.Date": return dateFormat;
            case "Edm.TimeOfDay": return timeFormat;
            case "Edm.DateTimeOffset": case "Edm.DateTime": return dateTimeOffsetFormat;
            default: return null;
        }
    }

    @Override
    protected boolean quotesNumber(String edmType) {
        return false;
    }
}
