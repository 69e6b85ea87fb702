package com.ironsource.mediationsdk.model;

/**
 * Stand-in for ironSource's reward placement (an ad service, not rebuilt here).
 */
public class Placement {
}
