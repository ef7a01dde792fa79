// Stand-in for strongSwan's LocalCertificateKeyStoreProvider: a security provider with no services (the stand-in engine checks no certificates).
package com.module.ikev2.security;

import java.security.Provider;

public class LocalCertificateKeyStoreProvider extends Provider {
    public LocalCertificateKeyStoreProvider() {
        super("LocalCertificateKeyStoreProvider", 1.0, "local certificate key store (stand-in)");
    }
}
