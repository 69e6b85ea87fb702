/*
 * Lists ad formats, with Banner as a group holding two banner kinds.
 */
package com.ixnotia.admediation.type;

public enum DGAdType {
	Unknown,
	Banner,			//Banner广告大类
	Hbanner,		//横幅广告
	Bbanner,		//铺底广告

	Interstitial,
	RewardedVideo,
	Native;
}
