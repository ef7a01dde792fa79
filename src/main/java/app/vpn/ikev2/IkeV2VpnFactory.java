package app.vpn.ikev2;

import android.content.Context;

import com.module.ikev2.security.LocalCertificateKeyStoreProvider;
import com.module.vpncore.base.VPN;

import app.vpn.callback.factory.VpnFactory;
import app.vpn.ike.util.AppContextHolder;

import java.security.Security;

/**
 * VPN工厂类，负责创建和初始化IkeV2Vpn实例
 */
public class IkeV2VpnFactory implements VpnFactory {

    @Override
    public VPN createVpn() {
        // Each call returns a new instance with its own TrafficMonitor and worker thread.
        return new IkeV2Vpn();
    }
    
    @Override
    public void initialize(Context context) {
        // The application context is stored instead of the one passed in, so a short-lived context
        // is not retained.
        AppContextHolder.context = context.getApplicationContext();
    }
    
    static {
        // 将 LocalCertificateKeyStoreProvider 实例添加到 Java 安全框架中
        Security.addProvider(new LocalCertificateKeyStoreProvider());
        // This runs once, when the class is first used. If the library cannot load,
        // UnsatisfiedLinkError is thrown; it is caught so the class still initializes.
        try {
            System.loadLibrary("androidbridge"); //在静态代码块中加载 native 库
        } catch (UnsatisfiedLinkError e) {
        }
    }
}
