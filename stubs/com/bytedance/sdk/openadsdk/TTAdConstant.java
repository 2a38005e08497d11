/* Stand-in for the ByteDance CSJ ad SDK (see TTAdInventory): its constants. */
package com.bytedance.sdk.openadsdk;

public interface TTAdConstant {
    int VERTICAL = 1;
    int HORIZONTAL = 2;
}
