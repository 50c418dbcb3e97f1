/*
 * Answers feature-availability questions based on whether the current server reports itself
 * through `SERVER_SOFTWARE` as the desktop server.
 */
package MiraRio;

/**
 * A utility class for checking for Desktop Server.
 * It tells which features are available depending on the platform the code is running on.
 */
public class DesktopServerCheck {
	
	/**
	 * Returns false when there is no current server info. Otherwise it is true only if
	 * `SERVER_SOFTWARE` starts with the checked prefix.
	 */
	static boolean isDesktopServer()
  {
    ServerInfo info = ServerContext.getCurrent();

    if (info != null) {
      String serverSoftware = info.getEnvironment().getVariable("SERVER_SOFTWARE");
      if (serverSoftware.startsWith("RSSBus Desktop Server")) return true;
    }
    return false;
  }

  /**
   * Features 2, 3, 4, 5, 7, 8, 10 and 12 are always true. Feature 9 is true only on the desktop
   * server, feature 1 only off it, and 6 or any other number is false.
   */
  static boolean supportsFeature(int feature)
  {
    boolean isAlpha = false;

    switch (feature)
    {
      case 2:
        isAlpha = true;
        break;
      case 9:
        isAlpha = true;
        if (isDesktopServer()) isAlpha = true; else isAlpha = false; 
        break;
      case 8:
        isAlpha = true;
        break;
      case 3:
        isAlpha = true;
        break;
      case 7:
        isAlpha = true;
        break;
      case 10:
        isAlpha = true;
        break;
      case 12:
        isAlpha = true;
        break;
      case 4:
        isAlpha = true;
        break;
      case 5:
        isAlpha = true;
        break;
      case 1:
        isAlpha = true;
        if (isDesktopServer()) isAlpha = false; 
        break;
      case 6:
    }
    return isAlpha;
  }
}
