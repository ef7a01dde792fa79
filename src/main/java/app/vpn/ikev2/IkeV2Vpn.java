package app.vpn.ikev2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.module.ikev2.data.VpnProfile;
import com.module.ikev2.data.VpnType;
import com.module.ikev2.logic.CharonVpnService;
import com.module.ikev2.logic.VpnStateService;
import com.module.vpncore.VpnStatusService;
import com.module.vpncore.base.VPN;

import app.vpn.core.VpnStatusManager;
import app.vpn.stats.TrafficMonitor;
import app.vpn.ike.profile.ProfileQueue;
import app.vpn.core.model.ServerEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * IKEv2 VPN 实现类
 * <p>
 * 本类实现了 VPN 连接的核心功能，包括连接管理、状态监控和流量统计。
 * 通过 CharonVpnService 提供 IKEv2 VPN 功能。
 */
public class IkeV2Vpn implements VPN, VpnStateService.VpnStateListener, TrafficMonitor.TrafficListener {

    // 状态服务实例，用于管理 VPN 状态
    public VpnStateService stateService;
    // 状态服务连接接口，用于绑定 StateService
    public final ServiceConnection serviceConnection;


    // 待连接的服务器配置列表
    public List<ServerEntry> profiles;
    // 待处理的操作标志
    public boolean stopPending, connectPending;


    /**
     * trafficMonitor is declared below, but field initializers run before the constructor body, so
     * it is non-null here. The contains check keeps this instance from being registered twice.
     */
    public IkeV2Vpn() {
        synchronized (trafficMonitor) {
            // 将当前实例添加到 TrafficMonitor 的监听器列表中，以便接收流量统计更新。
            if (!trafficMonitor.listeners.contains(this)) {
                trafficMonitor.listeners.add(this);
            }
        }
        // 初始化 ServiceConnection 接口，用于绑定 StateService。
        // 当服务连接成功时，保存 StateService 的引用，并处理待处理的操作（如断开连接、连接）。
        serviceConnection = new ServiceConnection() {
            // Binding callbacks arrive on the main thread. A pending stop is handled before a
            // pending connect.
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) 
            {
                // The cast requires VpnStateService to run in this process and return its
                // LocalBinder.
                VpnStateService.LocalBinder binder = (VpnStateService.LocalBinder) service;
                stateService = binder.service;
                // 将当前实例添加到 StateService 的监听器列表中，以便接收状态更新
                stateService.listeners.add(IkeV2Vpn.this);
                if (stopPending) {
                    disconnect();
                }
                if (connectPending) {
                    start();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
    }

    // 流量监控器实例，用于采样和统计网络流量
    public final TrafficMonitor trafficMonitor = new TrafficMonitor();

    // 状态服务实例，提供 VPN 状态管理功能
    public VpnStatusService statusService;


    @Override
    public boolean isRunning() {
        // A null state means the state service is not bound, which is reported as not running.
        VPNState state = currentState();
        if (state != null) {
            return state.isActive();
        }
        return false;
    }

    /**
     * 断开 VPN 连接
     * <p>
     * 执行以下操作：
     * 1. 检查 StateService 是否已绑定
     * 2. 如果未绑定，设置 stopPending 标志并尝试绑定服务
     * 3. 如果已绑定，重置错误状态并发送断开连接的 Intent
     */
    @Override
    public void disconnect() {
        // attach must have been called first, since binding uses statusService. The disconnect is
        // replayed from onServiceConnected once bound, and cancels any pending connect.
        if (stateService == null) {
            // 如果服务未绑定，标记断开操作待处理并尝试绑定服务
            stopPending = true;
            connectPending = false;
            Intent intent = new Intent(statusService, VpnStateService.class);
            statusService.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
        } else {
            // 执行断开 VPN 连接的操作
            stateService.setError(VpnStateService.ErrorState.NO_ERROR);
            Context applicationContext = stateService.getApplicationContext();
            Intent intent = new Intent(applicationContext, CharonVpnService.class);
            intent.setAction("com.module.android.CharonVpnService.DISCONNECT");
            applicationContext.startService(intent);
        }
    }

    /**
     * 销毁 VPN 实例，释放相关资源
     * <p>
     * 执行以下操作：
     * 1. 尝试取消绑定 StateService
     * 2. 清理 StateService 引用
     * 3. 清理所有引用
     */
    @Override
    public void destroy() {
        try {
            // unbindService throws IllegalArgumentException when nothing is bound, so destroy
            // works whether or not binding happened. statusService must still be non-null.
            statusService.unbindService(serviceConnection);
        } catch (IllegalArgumentException ignored) {
        }
        if (stateService != null) {
            stateService.listeners.remove(this);
            stateService = null;
        }
        statusService = null;
    }

    /**
     * 启动 VPN 连接
     * <p>
     * 执行以下操作：
     * 1. 设置 stopPending 标志为 false
     * 2. 检查 StateService 是否已绑定
     * 3. 如果未绑定，设置 connectPending 标志并尝试绑定服务
     * 4. 如果已绑定，准备 VPN 配置信息并启动连接
     */
    @Override
    public void start() {
        // Starting cancels any pending stop, so a later bind only connects.
        stopPending = false;
        if (stateService == null) {
            // 如果服务未绑定，标记连接操作待处理并尝试绑定服务
            connectPending = true;
            Intent intent = new Intent(statusService, VpnStateService.class);
            statusService.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
        } else {
            connectPending = false;
            // 准备 VPN 配置信息
            String username = VpnCredentials.username;
            String password = VpnCredentials.password;
            String certificate = VpnCredentials.certificate;

            // 创建服务器配置列表
            ArrayList<VpnProfile> serverProfiles = new ArrayList<>();
            if (profiles != null) {
                for (int index = 0; index < profiles.size(); index++) {
                    ServerEntry server = profiles.get(index);
                    VpnProfile profile = new VpnProfile();
                    profile.position = index; // 设置列表位置
                    profile.flags = 0;
                    profile.vpnType = VpnType.IKEV2_EAP; // 使用 EAP 认证

                    // 设置认证凭证
                    profile.username = username;
                    profile.password = password;
                    profile.certificate = certificate;

                    // 设置服务器信息
                    profile.name = server.name; // 名称
                    profile.gateway = server.host; // 服务器地址
                    // A null or non-numeric port throws NumberFormatException. This aborts start
                    // before the queue is touched or a connection starts.
                    profile.port = Integer.parseInt(server.port); // 端口

                    serverProfiles.add(profile);
                }
            }

            // 初始化配置队列
            ProfileQueue queue = ProfileQueue.instance;
            // The queue is emptied and refilled. The iterator is created only after addAll,
            // because an iterator made before the list changed would fail on first use.
            queue.profiles.clear();
            queue.iterator = null;
            queue.profiles.addAll(serverProfiles);
            queue.iterator = queue.profiles.iterator();

            // 准备连接参数
            Bundle bundle = new Bundle();
            bundle.putString("username", username);
            bundle.putString("password", password);

            // PROFILE_NAME comes from the first entry only. A null or empty list leaves it unset.
            if (profiles != null && !profiles.isEmpty()) {
                bundle.putString("PROFILE_NAME", profiles.get(0).name);
            }

            // 启动连接
            stateService.connect(bundle, true);
        }
    }

    /**
     * 设置要连接的服务器列表
     *
     * @param profiles 新的服务器配置列表
     */
    @Override
    public void setServers(List<ServerEntry> profiles) {
        this.profiles = profiles;
    }


    @Override
    public void stateChanged() {
        VPN.VPNState currentState = currentState();
        if (currentState == null) return;

        VPN.Detail detail = null;
        if (currentState == VPN.VPNState.CONNECTED) {
            trafficMonitor.start();

            if (stateService != null) {
                VpnProfile profile = stateService.profile;
                if (profile != null) {
                    // Detail is filled only for CONNECTED with a known profile; every other state
                    // dispatches null.
                    detail = new VPN.Detail(profile.gateway, profile.port.toString());
                }
            }
        } else if (currentState != VPN.VPNState.CONNECTING) {
            // Disconnecting, a failure or a drop ends the sampling.
            trafficMonitor.stop();
        }

        VpnStatusService service = statusService;
        if (service != null) {
            // Nothing is dispatched until attach is called. VpnStatusManager also drops a state
            // equal to its current one.
            VpnStatusManager.VpnStatusManagerHolder.INSTANCE.setState(currentState, detail);
            service.handler.post(() -> service.buildNotification(currentState));
        }
    }

    /**
     * 设置状态服务实例
     *
     * @param statusService 状态服务实例
     */
    @Override
    public void attach(VpnStatusService statusService) {
        this.statusService = statusService;
    }

    /**
     * 获取当前 VPN 的状态
     * 根据 StateService 中的错误状态和连接状态计算当前状态
     *
     * @return 当前 VPN 状态，如果服务未初始化则返回 null
     */
    @Nullable
    public final VPN.VPNState currentState() {
        VpnStateService service = stateService;
        if (service == null) {
            return null;
        }
        // Any error overrides the connection state, so CONNECT_FAIL persists until the error is
        // reset.
        if (service.errorState != VpnStateService.ErrorState.NO_ERROR) {
            return VPN.VPNState.CONNECT_FAIL;
        }
        switch (service.state) {
            case CONNECTING:
                return VPN.VPNState.CONNECTING;
            case CONNECTED:
                return VPN.VPNState.CONNECTED;
            case DISCONNECTING:
                return VPN.VPNState.DISCONNECTING;
            default:
                return VPN.VPNState.NOT_CONNECTED;
        }
    }

    /**
     * 流量监控回调方法
     * 当流量统计更新时被调用，更新通知中的流量显示
     *
     * @param totalVpnRx 总接收字节数
     * @param totalVpnTx 总发送字节数
     * @param vpnRx      上次采样以来接收的字节数
     * @param vpnTx      上次采样以来发送的字节数
     */
    @Override
    public void onTraffic(long totalVpnRx, long totalVpnTx, long vpnRx, long vpnTx) {
        if (statusService != null) {
            statusService.updateStats(totalVpnRx, totalVpnTx, vpnRx, vpnTx);
        }
    }
}
