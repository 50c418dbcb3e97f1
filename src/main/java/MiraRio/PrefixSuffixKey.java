package MiraRio;

public class PrefixSuffixKey extends BaseError
{
    private TextBuffer prefixBuffer = new TextBuffer();
    private TextBuffer suffixBuffer = new TextBuffer();
    private int version = 2;

    public PrefixSuffixKey()
    {
    }

    public String getPrefix()
    {
        return prefixBuffer.getText();
    }

    public void setPrefix(String prefix)
    {
        prefixBuffer.setText(prefix);
    }

    public String getSuffix()
    {
        return suffixBuffer.getText();
    }

    public void setSuffix(String suffix)
    {
        suffixBuffer.setText(suffix);
    }

    public int getVersion()
    {
        return version;
    }

    public void setVersion(int version)
    {
        this.version = version;
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }

    @Override
    public boolean equals(Object other)
    {
        if (other instanceof PrefixSuffixKey)
        {
            PrefixSuffixKey o = (PrefixSuffixKey)other;

            return (o.prefixBuffer.contentEquals(prefixBuffer.getBuffer()) &&
                (o.suffixBuffer.contentEquals(suffixBuffer.getBuffer()) &&
                 o.version == version));
        }
        return super.equals(other);
    }

    @Override
    public int hashCode()
    {
        return super.hashCode();
    }

}
