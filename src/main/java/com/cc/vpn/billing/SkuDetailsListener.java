package com.cc.vpn.billing;

import com.android.billingclient.api.SkuDetailsResponseListener;

/**
 * 在Sku详细信息更新时调用的回调。
 *
 * @description: Sku详细信息时调用的回调
 */
public interface SkuDetailsListener extends SkuDetailsResponseListener {
}
