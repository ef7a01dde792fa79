/*
 * Holds the server list as fastjson reads it. The four fields without annotations come from the
 * JSON. The group lists, flag and select are excluded from both reading and writing, so they exist
 * only in memory and must be filled by app code. ServersBean orders by ping and can be copied with
 * clone.
 */
package com.evrarex.proxy.model;

import android.graphics.Bitmap;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/** The server list: regular and pro servers, and where to fetch the certificate. */
public class VPNBean {
    public List<ServersBean> servers;
    public List<ServersBean> pro_servers;
    public String cert_url;
    public int cert_ver;
    /** One entry per group, built by VpnListUtils.filtrateServer. */
    @JSONField(serialize = false, deserialize = false)
    public List<ServersBean> serversGroup;
    @JSONField(serialize = false, deserialize = false)
    public List<ServersBean> proServersGroup;

    /** Sorted by ping, lowest first. */
    public static class ServersBean implements Comparable<ServersBean>, Cloneable {
        public String group_name;
        public String country;
        public String country_name;
        public String alisa_name;
        public String host;
        public float ping;
        public int load;
        public int osType;
        /** "udp:1194,tcp:443,..." */
        public String oports;
        public String tports;
        @JSONField(serialize = false, deserialize = false)
        public Bitmap flag;
        @JSONField(serialize = false, deserialize = false)
        public boolean select;

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }

        @Override
        public int compareTo(ServersBean o) {
            // Float.compare sorts ascending, so a ping of 35.5 comes before 120; a NaN ping sorts
            // after every number.
            return Float.compare(ping, o.ping);
        }

        @Override
        public Object clone() {
            try {
                // Object.clone copies each field's value: the strings and the flag Bitmap are
                // shared with the original, while select is copied, so toggling it on the copy
                // leaves the original as it was.
                return super.clone();
            } catch (CloneNotSupportedException e) {
                // Cloneable is implemented, so this exception cannot occur.
                throw new AssertionError(e);
            }
        }
    }
}
