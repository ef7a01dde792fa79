package app.vpn.ike.profile;

import com.module.ikev2.data.VpnProfile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The IKEv2 profiles of one connect, tried in turn: IkeV2Vpn fills profiles and sets iterator,
 * the engine takes the profiles from iterator.
 */
public class ProfileQueue {
    public static final ProfileQueue instance = new ProfileQueue();

    public final List<VpnProfile> profiles = new ArrayList<>();
    public Iterator<VpnProfile> iterator;
}
