/*
 * Callback that receives a numeric status code and a message.
 */
package MiraRio;

public abstract interface StatusListener
{
  public abstract void onStatus(int code, String message);
}
