package com.evrarex.proxy.model;

/** The ip2loc answer. */
public class LocationBean {
    public String country_short;
    public String ip;
}
