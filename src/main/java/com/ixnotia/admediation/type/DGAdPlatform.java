/*
 * Gives each ad network its own bit so a set of platforms fits in one long mask, and isPlatformHit
 * tests membership: mask 6 hits Facebook (2) but not Tapjoy (8).
 */
package com.ixnotia.admediation.type;

public enum DGAdPlatform {
	Unknown			(0),
	Adsense 		(1),
	Facebook 		(1 << 1),
	IronSource 		(1 << 2),
	Tapjoy 			(1 << 3),
	Mopub 			(1 << 4),
	Unity 			(1 << 5),
	Vungle			(1 << 6),
	Chartboost		(1 << 7),
	Mmedia	        (1 << 8),
	Adcolony        (1 <<9),
    MobVista        (1<<10),
	Tencent			(1<<11),
	Inmobi			(1<<12),
	IronSource2		(1<<13);

	private final long	mValue;

	DGAdPlatform(long value) {
		this.mValue = value;
	}

	public long getValue(){return mValue;}

	public boolean isPlatformHit(long flag) {
		return ((flag & mValue) != 0);
	}
}
