package MiraRio;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;

/**
 * Connects a socket between a local and a remote address.
 */
class SocketConnector {
	/**
	 * The connect timeout is 300 ms.
	 */
	private int timeoutMillis = 300;
	private boolean connected = false;
	private boolean usesIpv6 = false;
	private String localAddress = "";
	private String remoteAddress = "";
	
  /**
   * Indicates whether there is a successful current connection.
   */
	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean value) {
		connected = value;
	}

  /**
   * Indicates whether the connection or intended connection uses an IPv6 address.
   */
	public boolean isUsesIpv6() {
		return usesIpv6;
	}

	public void setUsesIpv6(boolean value) {
		usesIpv6 = value;
	}

  /**
   * Sets a new local and remote address combination and determine whether it is valid as a network connection.
   * @param localAddress Local address to bind to, if relevant.
   * @param remoteAddress Remote address to connect to.
   */
  public void setAddresses(String localAddress, String remoteAddress) {
    // Both arguments must be non-null. An unchanged pair skips re-evaluation, so flags set by
    // connect or setConnected stay as they are.
    if (!this.localAddress.equals(localAddress) || !this.remoteAddress.equals(remoteAddress)) {
      this.localAddress = localAddress;
      this.remoteAddress = remoteAddress;

      boolean blankLocal = localAddress.length() == 0;
      boolean localIpv4 = isIpv4Address(localAddress);
      boolean localIpv6 = isIpv6Address(localAddress);
      boolean remoteIpv4 = isIpv4Address(remoteAddress);
      boolean remoteIpv6 = isIpv6Address(remoteAddress);

      if (blankLocal && (remoteIpv4 || remoteIpv6)) {
        connected = true;
        usesIpv6 = remoteIpv6;
      } else if (!blankLocal && ((localIpv4 && remoteIpv4) || (localIpv6 && remoteIpv6))) {
        connected = true;
        usesIpv6 = localIpv6 && remoteIpv6;
      } else {
        connected = false;
        usesIpv6 = false;
      }
    }
  }
	public void reset() {
    connected = false;
    usesIpv6 = false;
    localAddress = "";
    remoteAddress = "";
  }
	
  /**
   * Creates a TCP socket from the local address to the remote address.
   * @param localPort Local port to bind to, if relevant.
   * @param remotePort Remote port to connect to.
   * @param reuseLocalPort Whether to allow reusing the local address.
   * @param bypassProxy Whether to connect without a proxy.
   * @return A socket if the connection is successful, otherwise null.
   */
  public Socket connect(int localPort, int remotePort, boolean reuseLocalPort, boolean bypassProxy) {
  	Socket sock = null;
  	InetAddress local = null;
  	InetAddress remote = null;
  	
    try {
      if(!ConfigUtil.isNullOrEmpty(localAddress))
        local = InetAddressResolver.resolve(localAddress, true);
      remote = InetAddressResolver.resolve(remoteAddress, true);
      
      // A local port with no local address binds to the first address of the same family as the
      // remote, looked up from localhost for a loopback remote and the host name otherwise. If no
      // such address exists, connect returns null.
      if (local == null && localPort != 0) {
      	String localName = remote.isLoopbackAddress() ? "localhost" : InetAddress.getLocalHost().getHostName(); 
    		InetAddress[] addrs = InetAddress.getAllByName(localName);
    		InetAddress fallback = null;
    		
    		for (int i = 0; i < addrs.length; i++) {
    			if (addrs[i].getClass() == remote.getClass()) {
    				fallback = addrs[i];
    				break;
    			}
    		}
    		
        if (fallback != null)
          local = fallback;
        else
          throw new ApiException(1118, "Failed to get a local address for socket");
      }

      if (bypassProxy) {
      	sock = new Socket(Proxy.NO_PROXY);
      }else {
      	sock = new Socket();
      }
      
      if (reuseLocalPort) {
      	sock.setReuseAddress(true);
      }
			// Without a local address the system chooses the local endpoint.
			if (local != null) {
				sock.bind(new InetSocketAddress(local, localPort));
			}
			
			sock.connect(new InetSocketAddress(remote, remotePort), timeoutMillis);

			usesIpv6 = remote instanceof java.net.Inet6Address;
			connected = true;
			return sock;
		} catch (Exception e) {
			// Any failure, including the lookup error above, closes the socket, clears both flags
			// and returns null.
			usesIpv6 = false;
			connected = false;
			if (sock != null) try { sock.close(); } catch (java.io.IOException x) { }
			return null;
		}
  }

  /**
   * Indicate whether the provided address is an IPv4 address.
   * @param address A network address.
   * @return True if the provided address is an IPv4 address.
   */
  private boolean isIpv4Address(String address) {
  	String[] parts = ConfigUtil.split(address, ".");
  	int i;
  	
  	if (parts.length != 4) {
  		return false;
  	}
  	
  	for (i = 0; i < parts.length; i++) {
	    try {
		    long val = ConfigUtil.parseLong(parts[i]);
		    if (val < 0 || val > 255) {
		      return false;
		    }
			} catch (Exception e) {
				return false;
			}
  	}
  	
  	return true;    
  }

  /**
   * Indicate whether the provided address is an IPv6 address.
   * @param address A network address.
   * @return True if the provided address is an IPv6 address.
   */
  private boolean isIpv6Address(String address) {
  	int i;
  	
  	// A loose check: one colon or more and only letters, digits, ':' or '%'. For example,
  	// "fe80::1%eth0" passes.
  	if (ConfigUtil.isNullOrEmpty(address) || !address.contains(":")) {
  		return false;
  	}
  	
  	for (i = 0; i < address.length(); i++) {
  		char chr = address.charAt(i);
   		if ((chr >= '0' && chr <= '9') ||
  			  (chr >= 'a' && chr <= 'z') ||
  			  (chr >= 'A' && chr <= 'Z') ||
          chr == ':' ||
          chr == '%') {
  			continue;
  		} else {
  			return false;
  		}
  	}
  	
  	return true;
  }
}
