/*
 * HTTP/3 MAX_PUSH_ID frame whose payload is a single push ID, written and read with the
 * VarIntBuffer helpers.
 */
package MiraRio;

class MaxPushIdFrame
  extends Http3Frame
{
  /**
   * Stays -1 until it is set or decoded.
   */
  private long pushId = -1L;
  
  public MaxPushIdFrame()
  {
    // MAX_PUSH_ID frame type (0x0d)
    type = 13L;
  }
  
  public void setPushId(long pushId)
  {
    this.pushId = pushId;
  }
  
  protected void encodePayload()
  {
    VarIntBuffer out = new VarIntBuffer();
    out.writeVarInt(pushId);
    
    setPayload(out.toByteArray());
  }
  
  protected void decodePayload()
  {
    VarIntBuffer in = new VarIntBuffer(payload);
    pushId = in.readVarInt();
  }
  
  public String toString()
  {
    StringBuilder str = new StringBuilder();
    
    str.append("[Http3.MaxPushId] ");
    // payload.length is read directly, so payload must be set before toString is called.
    str.append("Length(" + payload.length + ")");
    str.append(", PushId(" + pushId + ")");
    
    return str.toString();
  }
}
