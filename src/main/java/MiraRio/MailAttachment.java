/*
 * A mail part with attachment disposition, built from a path, a display name, a content stream and
 * a content ID. Empty strings and null content leave that property unset, and the string arguments
 * must be non-null.
 */
package MiraRio;

import java.io.InputStream;

public class MailAttachment
  extends MailPart
{
  public MailAttachment()
  {
    this("", "", null, "");
  }
  
  public MailAttachment(String path, String name, InputStream content, String contentID)
  {
    if (contentID.length() > 0) {
      setContentId(contentID);
    }
    if (path.length() > 0) {
      // This call dispatches to the override below, so path becomes the source name and not the
      // part's file name.
      setFileName(path);
    }
    if (name.length() > 0) {
      setName(name);
    }
    if (content != null) {
      setContent(content);
    }
    setDisposition("attachment");
  }
  
  public String getName()
  {
    return name;
  }
  
  public InputStream getContent()
  {
    return getInputStream();
  }
  
  public void setName(String name)
  {
    super.setName(name);
    // Once content is attached, renaming the attachment also renames the file.
    if (getContent() != null) {
      super.setFileName(name);
    }
  }
  
  public void setFileName(String fileName)
  {
    setSourceName(fileName);
  }
  
  public void setContent(InputStream content)
  {
    // The file name is taken from getDisplayName before the stream is stored.
    if (content != null) {
      super.setFileName(getDisplayName());
    }
    setInputStream(content);
  }
  
  public Object clone()
    throws CloneNotSupportedException
  {
    return super.clone();
  }
}
