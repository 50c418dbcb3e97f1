package MiraRio;

/**
 * Stand-in for the host server runtime (RSSBus) that DesktopServerCheck asks about: the code runs under a
 * server only when the process was started by one, which sets the CGI variable SERVER_SOFTWARE.
 */
class ServerContext {
    static ServerInfo getCurrent() {
        return System.getenv("SERVER_SOFTWARE") == null ? null : new ServerInfo();
    }
}
