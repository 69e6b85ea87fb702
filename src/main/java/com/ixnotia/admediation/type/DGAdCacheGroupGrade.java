/*
 * Grades cache groups with single-bit values, and parse maps an exact value back to its grade,
 * sending anything else, including combined bits, to Default.
 */
package com.ixnotia.admediation.type;

public enum DGAdCacheGroupGrade {
	Default(0),
	Hight(1),
	Middle(1<<1),
	Low(1<<2);

	private final long	mValue;
	DGAdCacheGroupGrade(long value) {
		this.mValue = value;
	}

	public long getValue(){ return mValue; }

	public static DGAdCacheGroupGrade parse(long value){
		if(value == Hight.getValue()) return Hight;
		if(value == Middle.getValue()) return Middle;
		if(value == Low.getValue()) return Low;

		return  Default;
	}
}
