package com.tapjoy;

/**
 * Stand-in for Tapjoy's request error (an ad service, not rebuilt here).
 */
public class TJError {
}
