package MiraRio;

/**
 * Stand-in for the host server's description (see ServerContext): its environment is the process environment.
 */
class ServerInfo {
    Environment getEnvironment() {
        return new Environment();
    }

    static class Environment {
        String getVariable(String name) {
            return System.getenv(name);
        }
    }
}
