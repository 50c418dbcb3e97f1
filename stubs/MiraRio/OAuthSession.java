package MiraRio;

/**
 * Stand-in for Box's OAuth browser-login session. Box can't be reached here, so no login runs and it holds no state.
 */
public class OAuthSession {
    public OAuthSession(Object owner, Object context) {
    }

    public void reset() {
    }
}
