package com.base.bean;

/**
 * The answer envelope: status 200 is success, message tells why not, data holds the payload JSON.
 */
public class BaseBean {
    public int status;
    public String message;
    public String data;
}
