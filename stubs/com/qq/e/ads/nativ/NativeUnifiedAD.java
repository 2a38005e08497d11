/* Stand-in for the Tencent GDT (YLH) ad SDK (see com.qq.e.comm.AdInventory). */
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.comm.AdInventory;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/** Loads self-rendered native ads. */
public class NativeUnifiedAD {
    private final String posId;
    private final NativeADUnifiedListener listener;

    /**
     * The context goes unused, since this stub takes its ads from the inventory, while the SDK
     * requests them over the network.
     */
    public NativeUnifiedAD(Context context, String posId, NativeADUnifiedListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadData(int count) {
        AdInventory.load(posId, count, new AdInventory.Answer() {
            @Override
            public void onAds(List<AdInventory.Ad> ads) {
                List<NativeUnifiedADData> list = new ArrayList<>();
                for (AdInventory.Ad ad : ads) {
                    list.add(new NativeUnifiedADDataImpl(ad));
                }
                listener.onADLoaded(list);
            }

            @Override
            public void onError(AdError error) {
                listener.onNoAD(error);
            }
        });
    }
}
