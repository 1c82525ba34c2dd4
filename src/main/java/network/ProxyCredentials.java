package network;

// A value held for another part: kind 8 is the proxy credentials, sent as given in Proxy-Authorization
public final class ProxyCredentials {

    /**
     * Held as Object; ClientFactory casts it to String.
     */
    public final Object value;
    public final int kind;

    public ProxyCredentials(Object value, int kind) {
        this.value = value;
        this.kind = kind;
    }
}
