package MiraRio;

/**
 * What a QueryTranslator may hand to the source besides the WHERE: the ORDER BY, the LIMIT and COUNT(*).
 */
public class QueryOptions {
    public boolean orderBy = true;
    public boolean limit = true;
    public boolean count = true;
}
