/*
 * Value key made of a prefix text, a suffix text and a version number defaulting to 2, with
 * equality and hashing over all three.
 */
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
        return prefixBuffer.get();
    }

    public void setPrefix(String prefix)
    {
        prefixBuffer.set(prefix);
    }

    public String getSuffix()
    {
        return suffixBuffer.get();
    }

    public void setSuffix(String suffix)
    {
        suffixBuffer.set(suffix);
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
        // Fresh buffers keep the copy's prefix and suffix independent of this object's buffers
        // after cloning.
        PrefixSuffixKey copy = (PrefixSuffixKey)super.clone();
        copy.prefixBuffer = new TextBuffer();
        copy.suffixBuffer = new TextBuffer();
        copy.setPrefix(getPrefix());
        copy.setSuffix(getSuffix());
        return copy;
    }

    @Override
    public boolean equals(Object other)
    {
        if (other instanceof PrefixSuffixKey)
        {
            PrefixSuffixKey o = (PrefixSuffixKey)other;

            // Compares buffer contents rather than buffer identity, so two keys with equal text
            // and version are equal.
            return (o.prefixBuffer.contentEquals(prefixBuffer.getBuffer()) &&
                (o.suffixBuffer.contentEquals(suffixBuffer.getBuffer()) &&
                 o.version == version));
        }
        // Objects of other types fall back to the base class comparison.
        return super.equals(other);
    }

    @Override
    public int hashCode()
    {
        // Hashes the same three values that equality compares.
        return java.util.Objects.hash(getPrefix(), getSuffix(), version);
    }

}
