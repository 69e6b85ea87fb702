package com.adjust.sdk;

/**
 * Stand-in for the Adjust SDK's log levels (its spelling).
 */
public enum LogLevel {
    VERBOSE, SUPRESS
}
