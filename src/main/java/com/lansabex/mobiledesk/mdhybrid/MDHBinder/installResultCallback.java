package com.lansabex.mobiledesk.mdhybrid.MDHBinder;

/**
 * Result codes passed to onInstallResult match INSTALL_SUCCEED, INSTALL_FAIL and INSTALL_CANCEL in
 * IMDHAppBinder.
 */
public interface installResultCallback {
       /**
        * 0: Install succeed.
        * 1: Install failed.
        * 2: Install canceled.
        */   
        public void onInstallResult (int res);
}
