package app.vpn.core.model;

/**
 * One server to try when connecting: host and port, over UDP or TCP, within timeout seconds.
 */
public class ServerEntry {
    public String name;
    public String host;
    public String port;
    public boolean isUdp;
    public int timeout;

    public ServerEntry(String name, String host, String port, boolean isUdp, int timeout) {
        this.name = name;
        this.host = host;
        this.port = port;
        this.isUdp = isUdp;
        this.timeout = timeout;
    }
}
