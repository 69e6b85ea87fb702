package com.ixnotia.admediation.type;

/**
 * Where ad links open.
 */
public enum DGAdBrowserAgent {
	IN_APP;
}
