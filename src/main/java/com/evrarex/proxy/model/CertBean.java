package com.evrarex.proxy.model;

/** VPN credentials and engine configurations from the certificate URL. */
public class CertBean {
    public String username;
    public String password;
    public String remoteId;
    public String strongswan;
    public String ovpn;
}
