/* Stand-in for the Tencent GDT (YLH) ad SDK (see com.qq.e.comm.AdInventory). */
package com.qq.e.comm.pi;

/** An ad's price, and the bidding notices the SDK reports to its server. */
public interface IBidding {
    int getECPM();

    void setBidECPM(int price);

    void sendWinNotification(int price);

    void sendLossNotification(int price, int reason, String adnId);
}
