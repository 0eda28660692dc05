/*
 * Defines six distinct integer codes, each named after an Android permission and spaced a thousand
 * apart, so no two values collide.
 */
package com.lansabex.mobiledesk.mdhybrid.common;

public class PermissionsCode {
    public final static int READ_PHONE_STATE = 1000;
    public final static int ACCESS_FINE_LOCATION = 2000;
    public final static int RECORD_AUDIO = 3000;
    public final static int WRITE_EXTERNAL_STORAGE = 4000;
    public final static int READ_CONTACTS = 5000;
    public final static int ACCESS_COARSE_LOCATION = 6000;

}
