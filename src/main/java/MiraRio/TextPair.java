/*
 * Holds two strings, initially empty, that can be reset together.
 */
package MiraRio;

public class TextPair extends BaseError
{
    private String first = "";
    private String second = "";

    public void setFirst(String first)
    {
        this.first = first;
    }

    public void setSecond(String second)
    {
        this.second = second;
    }

    public void clear()
    {
        first = "";
        second = "";
    }

    public boolean isEmpty()
    {
        // True only when both values are null or empty; the setters may store null.
        return (ConfigUtil.isNullOrEmpty(first) &&
                ConfigUtil.isNullOrEmpty(second));
    }
}
