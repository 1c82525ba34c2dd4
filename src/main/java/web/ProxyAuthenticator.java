/*
 * Installed as the process's default Authenticator, which Java networking consults when a server
 * or proxy demands credentials.
 */
package web;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

// Kind 1: answers the proxy's requests for credentials, for that proxy host only
public final class ProxyAuthenticator extends Authenticator {

    public final String host;
    public final String user;
    public final String password;
    public final int kind;

    public ProxyAuthenticator(String host, String user, String password, int kind) {
        this.host = host;
        this.user = user;
        this.password = password;
        this.kind = kind;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        // Host names compare case-insensitively and a null requesting host fails the match;
        // returning null offers no credentials, so origin-server challenges go unanswered.
        if (getRequestorType() == RequestorType.PROXY && host.equalsIgnoreCase(getRequestingHost())) {
            return new PasswordAuthentication(user, password.toCharArray());
        }
        return null;
    }
}
