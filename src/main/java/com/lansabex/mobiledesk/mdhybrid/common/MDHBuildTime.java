/*
 * Holds compile-time constants for the build timestamp, version string and a test-build flag.
 */
package com.lansabex.mobiledesk.mdhybrid.common;

public class MDHBuildTime {
    public static final String MDH_BUILD_TIME = "2015-07-16 11:34:24";
    public static final String MDH_VERSION = "3.6";
    public static final boolean HARP_TEST_BUILD = false;
}
