package com.ixnotia.admediation.type;

/**
 * Horizontal place of a banner on its edge of the screen.
 */
public enum DGAdAnchor {
	Left,
	Center,
	Right;
}
