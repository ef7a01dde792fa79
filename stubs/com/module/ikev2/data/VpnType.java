// Stand-in for strongSwan's VpnType: the one type the app uses.
package com.module.ikev2.data;

public enum VpnType {
    IKEV2_EAP
}
