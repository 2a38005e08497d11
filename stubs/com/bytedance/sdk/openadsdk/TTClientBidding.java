/* Stand-in for the ByteDance CSJ ad SDK (see TTAdInventory): an ad's bidding side. */
package com.bytedance.sdk.openadsdk;

import java.util.Map;

public interface TTClientBidding {
    /** Holds the ad's eCPM under "price". */
    Map<String, Object> getMediaExtraInfo();

    void win(Double price);

    void loss(Double price, String reason, String winBidder);
}
