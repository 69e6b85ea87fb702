package com.tapjoy;

/**
 * Stand-in for Tapjoy's action request (an ad service, not rebuilt here): what a reward or
 * purchase request comes with.
 */
public interface TJActionRequest {
}
