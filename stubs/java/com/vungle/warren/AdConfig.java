package com.vungle.warren;

/**
 * Stand-in for Vungle's play options (an ad service, not rebuilt here): the defaults.
 */
public class AdConfig {
}
