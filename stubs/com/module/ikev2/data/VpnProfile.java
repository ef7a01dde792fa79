// Stand-in for strongSwan's VpnProfile: the fields the app sets on a profile.
package com.module.ikev2.data;

public class VpnProfile {
    public int position;
    public int flags;
    public VpnType vpnType;
    public String username;
    public String password;
    public String certificate;
    public String name;
    public String gateway;
    public Integer port;
}
