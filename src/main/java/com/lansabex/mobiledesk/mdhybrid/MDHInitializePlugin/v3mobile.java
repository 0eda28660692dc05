/*
 * Checks whether a bundled security app is installed, current and running, and steers the user
 * through installing or starting it. launchV3 is the entry point: showStatusDialog either asks the
 * hosting MDHybridActivity to show a dialog by id or starts the app's service, then a toast is
 * shown if that service is not found running. createDialog builds the dialog for each id, and its
 * OK buttons set installAccepted or updateAccepted, which later status checks read to switch from
 * an install prompt to a run-required notice. The context must be an MDHybridActivity, since every
 * dialog path casts it.
 */
package com.lansabex.mobiledesk.mdhybrid.MDHInitializePlugin;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.lansabex.mobiledesk.mdhybrid.MDHActivity.MDHybridActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

/**
 * AhnLab V3 Mobile Anti-virus library is used to provide V3 Mobile Plus anti-
 * virus service.
 */
public class v3mobile {

    /**
     * Used for package, service and asset lookups; the dialog paths cast it to MDHybridActivity,
     * so any other Context type fails there with a ClassCastException.
     */
    public Context context = null;

    /**
     * Ids passed to MDHybridActivity.showDialog and matched case by case in createDialog, so a new
     * dialog needs both an id here and a case there.
     */
    private static final int DIALOG_INSTALL = 8;        // 설치 질의
    private static final int DIALOG_RUN_REQUIRED = 9;   // 실행 요청
    private static final int DIALOG_UPDATE = 10;         // 업데이트 질의
    private static final int DIALOG_UPDATE_REQUIRED = 11;   // 업데이트 요청
    private static final int DIALOG_ALREADY_RUNNING = 12;   // 설치되어 있음

    /**
     * Set by the install dialog's OK button; once true, showStatusDialog shows the run-required
     * notice instead of asking to install again.
     */
    private boolean installAccepted = false;
    /**
     * Set by the update dialog's OK button or by handleAhnState on its first absent result; a
     * second absent result then shows the update-required dialog.
     */
    private boolean updateAccepted = false;

    /**
     * Explicit installer component and APK location that openPackageInstaller targets.
     */
    private static final String PACKAGE_INSTALLER_PACKAGE =
            "com.android.packageinstaller";
    private static final String PACKAGE_INSTALLER_ACTIVITY =
            "com.android.packageinstaller.PackageInstallerActivity";
    private static final String APK_URL =
            "file:///sdcard/apk/AhnLabV3Mobile.apk";

    /**
     * Package and service class of a second security package, checked by getAhnState.
     */
    private static final String AHN_SECURITY_PACKAGE =
            "com.android.ahnmobilesecurity";
    private static final String AHN_RTS_SERVICE_CLASS =
            "com.android.ahnmobilesecurity.AhnRTSService";

    /**
     * Results of getAhnState, derived from isAhnSecurityInstalled and isAhnServiceRunning.
     */
    private static final int STATE_ABSENT = 0;      // 설치되지 않음
    private static final int STATE_STOPPED = 1;     // 설치되었으나, 실행되지 않음
    private static final int STATE_RUNNING = 2;     // 설치되어 있고, 실행 중임

    /**
     * Constructor
     * @param context
     */
    public v3mobile(Context context) {
        this.context = context;
    }

    /**
     * The running check happens after showStatusDialog returns, so the toast can appear even when
     * a dialog was just shown or a service start was just requested, since startService does not
     * wait for the service to run.
     */
    public void launchV3() {
        showStatusDialog();

        if (!isV3ServiceRunning()) {
            Toast.makeText(context, "V3 Mobile+를 실행시켜 주십시오.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks for V3 Mobile Plus installation.
     *
     * @return true if already installed; false if not installed.
     */
    private final boolean isV3Installed() {
        // GET_UNINSTALLED_PACKAGES also lists packages uninstalled with their data kept, so such a
        // package can count as installed here.
        List<ApplicationInfo> packages =
                            context.getPackageManager().getInstalledApplications(
                            PackageManager.GET_UNINSTALLED_PACKAGES);
        for (ApplicationInfo packageInfo : packages) {
            // Only non-system packages count, so a system app with the same package name is not
            // matched.
            if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                if (packageInfo.packageName.equals(
                                "com.android.ahnlabv3mobileplus")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Compares the build number bundled in the app's assets with the versionCode of the installed
     * package; any failure, including a missing package, missing asset or unparsable number, gives
     * false.
     */
    private final boolean isUpdateAvailable() {
        boolean result = false;
        int installedBuildNumber = 0;
        int newBuildNumber = 0;

        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;

        try {
            // read BuildNumber.ini
            inputStream = context.getAssets().open("v3plus/BuildNumber.ini");
            inputStreamReader = new InputStreamReader(inputStream);

            // get file length
            int length = inputStream.available();
            byte [] buffer = new byte[length];
            inputStream.read(buffer, 0, length);

            // format number
            String strBuildNumber = new String(buffer, 0, buffer.length);
            // Takes the text between the first '=' and the character before the following newline;
            // for "key=1234\r\n", startIndex is 3, the newline is at 9, endIndex is 8, and
            // substring(4, 8) gives "1234". With no newline, endIndex becomes -2 and substring
            // throws, which the general catch turns into false.
            int startIndex = strBuildNumber.indexOf("=");   // get equal index
            int endIndex = strBuildNumber.indexOf('\n', startIndex) - 1;// get index for newline
            String strBuildNumberValue = strBuildNumber.substring(
                                startIndex + 1, endIndex);

            newBuildNumber = Integer.parseInt(strBuildNumberValue); // new ver

            // get installed version
            installedBuildNumber = context.getPackageManager().getPackageInfo(
                            "com.android.ahnlabv3mobileplus",
                            PackageManager.GET_META_DATA).versionCode;

            // Only a strictly newer bundled build counts; equal numbers mean no update.
            if (newBuildNumber > installedBuildNumber) {
                result = true;
            }

            inputStreamReader.close();
            inputStream.close();
        } catch (PackageManager.NameNotFoundException e) {
            result = false;
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * Installs V3 Mobile Plus bundled in asset to internal storage and launches
     * default installer intent.
     */
    private final void installBundledApk() {

        // Any exception during the copy returns before the intent is built, so the installer is
        // only launched after the asset copy finishes without error.
        InputStream inputStream = null;
        BufferedInputStream bufferedInputStream = null;
        DataInputStream dataInputStream = null;
        FileOutputStream fileOutputStream = null;
        BufferedOutputStream bufferedOutputStream = null;

        try {
            inputStream = context.getAssets().open(
                                "v3plus/AhnLabV3MobilePlus.apk");
            bufferedInputStream = new BufferedInputStream(inputStream);
            dataInputStream = new DataInputStream(bufferedInputStream);
            // MODE_WORLD_READABLE lets the installer, running in another process, read the file
            // from this app's private directory.
            fileOutputStream = context.openFileOutput("AhnLabV3MobilePlus.apk",
                            Context.MODE_WORLD_READABLE);
            bufferedOutputStream =
                            new BufferedOutputStream(fileOutputStream);

            long totalSize = 0;
            // Reads in chunks sized by available() until read returns -1, writing each chunk's
            // actual byte count.
            byte [] buffer = new byte[dataInputStream.available()];
            while (true) {
                int size = dataInputStream.read(buffer);
                if (size == -1) {
                    break;
                }
                bufferedOutputStream.write(buffer, 0, size);
                totalSize += size;
            }
            // Closing the buffered stream flushes the last bytes to the file before the installer
            // opens it.
            bufferedOutputStream.close();
            dataInputStream.close();
            bufferedInputStream.close();
            inputStream.close();
        } catch (IOException e) {
            return;
        } catch (IllegalArgumentException e) {
            return;
        } catch (Exception e) {
            return;
        }

        context.getFilesDir().getAbsolutePath();
        // The path must match the name given to openFileOutput above.
        String strFilePath = context.getFilesDir().getAbsolutePath()
                        + "/AhnLabV3MobilePlus.apk";
        Uri uri = Uri.fromFile(new File(strFilePath));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri,
                        "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * (Re)starts V3 Mobile Plus service.
     */
    private final void startV3Service() {
        // Starts the service through an implicit action; the V3MOBILEPLUS extra selects start, and
        // stopV3Service sends the same action with the stop value.
        Intent intent = new Intent();
        intent.setAction("com.android.ahnlabv3mobileplus.start");
        intent.putExtra("V3MOBILEPLUS", "V3MOBILEPLUS_START");
        intent.putExtra("AHN_SKEY", "AHN_SKEY_PLACEHOLDER");
        context.startService(intent);
    }

    /**
     * Stops V3 Mobile Plus service.
     */
    private final void stopV3Service() {
        Intent intent = new Intent();
        intent.setAction("com.android.ahnlabv3mobileplus.start");
        intent.putExtra("V3MOBILEPLUS", "V3MOBILEPLUS_STOP");
        intent.putExtra("AHN_SKEY", "AHN_SKEY_PLACEHOLDER");
        context.startService(intent);
    }
    /**
     * Checks the status of V3 Mobile Plus service.
     *
     * @return <b>true</b> if service is running; false if not running.
     */
    private final boolean isV3ServiceRunning() {
        // Scans up to 1000 running services and matches on class name only, unlike
        // isAhnServiceRunning, which also checks the package name.
        ActivityManager activityManager =
                        (ActivityManager) context.getSystemService(
                        Context.ACTIVITY_SERVICE);

        List procList = activityManager.getRunningServices(1000);
        ActivityManager.RunningServiceInfo info = null;
        for (int i = 0; i < procList.size(); i++) {

        info = (ActivityManager.RunningServiceInfo) procList.get(i);
            if ("com.android.ahnlabv3mobileplus.AhnRTSService".equals(
                            info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows a dialog that corresponds to the installation status of
     * V3 Mobile Plus.
     */
    private final void showStatusDialog() {
        // Decision order: installed with an update pending, or not installed, shows the install
        // prompt, or the run-required notice once the user has accepted installing; installed and
        // current with the service stopped starts the service; installed, current and running does
        // nothing. For example, installed, current and stopped calls startV3Service without any
        // dialog.
        if (isV3Installed() == true) {
            if (isUpdateAvailable() == true) {
                if (installAccepted == true) {
                    ((MDHybridActivity)context).showDialog(DIALOG_RUN_REQUIRED);
                } else {
                    ((MDHybridActivity)context).showDialog(DIALOG_INSTALL);
                }
            } else if (isV3ServiceRunning() == false) {
                startV3Service();
            }
        } else {
            if (installAccepted == true) {
                ((MDHybridActivity)context).showDialog(DIALOG_RUN_REQUIRED);
            } else  {
                ((MDHybridActivity)context).showDialog(DIALOG_INSTALL);
            }
        }
    }

    /**
     * Takes an action according to the current state of the AhnLab Mobile
     * Security service.
     */
    private final void handleAhnState() {
        // With the package absent, the first call opens the installer and sets updateAccepted, and
        // a later absent result shows the update-required dialog; a stopped service shows
        // DIALOG_ALREADY_RUNNING, and a running one needs no action.
        int ahnState = getAhnState();
        if (STATE_ABSENT == ahnState) {
            if (updateAccepted) {
                ((MDHybridActivity)context).showDialog(DIALOG_UPDATE_REQUIRED);
            } else {
                updateAccepted = true;
                openPackageInstaller();
            }
        } else if (STATE_STOPPED == ahnState) {
            ((MDHybridActivity)context).showDialog(DIALOG_ALREADY_RUNNING);
        }
    }

    /**
     * Gets the state of the AhnLab Mobile Security service.
     *
     * @return STATE_ABSENT (not installed), STATE_STOPPED (installed, but
     *     not running), STATE_RUNNING (installed and running)
     */
    private final int getAhnState() {
        // Running is checked only after installation is confirmed, so STATE_RUNNING implies
        // installed.
        int ahnState = STATE_ABSENT;
        if (isAhnSecurityInstalled()) {
            if (isAhnServiceRunning()) {
                ahnState = STATE_RUNNING;
            } else {
                ahnState = STATE_STOPPED;
            }
        } else {
            ahnState = STATE_ABSENT;
        }
        return ahnState;
    }

    /**
     * Launches default installer for installing the AhnLab V3 Mobile package.
     */
    private final void openPackageInstaller() {
        // Targets the installer activity by explicit component with the file URI, instead of
        // resolving through ACTION_VIEW as installBundledApk does.
        Uri installUri = Uri.parse(APK_URL);
        Intent intent = new Intent();
        intent.setData(installUri);
        intent.setClassName(PACKAGE_INSTALLER_PACKAGE,
                        PACKAGE_INSTALLER_ACTIVITY);
        context.startActivity(intent);
    }

    /**
     * Checks for AhnLab Mobile Security installation.
     *
     * @return <b>true</b> if already installed; <b>false</b> if not installed.
     */
    private final boolean isAhnSecurityInstalled() {
        try {
            context.getPackageManager().getPackageInfo(
                            AHN_SECURITY_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException nne) {
            return false;
        }
    }

    /**
     * Checks the status of the AhnLab Mobile Security service.
     *
     * @return <b>true</b> if service is running; <b>false</b> if not running.
     */
    private final boolean isAhnServiceRunning() {
        ActivityManager activityManager =
                        (ActivityManager) context.getSystemService(
                                                        Context.ACTIVITY_SERVICE);
        ActivityManager.RunningServiceInfo info = null;
        String packageName = null;
        String className = null;
        // Both package and class must match, so a service with the same class name in another
        // package is not counted.
        List procList = activityManager.getRunningServices(1000);

        for (int i = 0; i <procList.size(); i++) {
            info = (ActivityManager.RunningServiceInfo) procList.get(i);
            packageName = info.service.getPackageName();
            className = info.service.getClassName();
            if (AHN_SECURITY_PACKAGE.equals(packageName) &&
                            AHN_RTS_SERVICE_CLASS.equals(className)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates an AlertDialog object and returns it.
     *
     * @param dialogId one of the DIALOG_* ids.
     * @return Dialog object, or null for an unknown id.
     */
    public Dialog createDialog(int dialogId) {
        // Every dialog is non-cancelable, so back cannot dismiss it and the user must press a
        // button; each CANCEL button and each single-OK notice finishes the hosting activity. An
        // unknown id falls to default and returns null.
        Dialog dialog = null;

        switch (dialogId) {
            case DIALOG_INSTALL:
                AlertDialog.Builder tBuilder = null;
                tBuilder = new AlertDialog.Builder(context);

                tBuilder.setMessage(2131230847);
                tBuilder.setCancelable(false);
                tBuilder.setPositiveButton(
                        "OK", new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int which){
                                // The flag is set before copying, so even if the copy fails, the
                                // next status check shows the run-required notice.
                                installAccepted = true;
                                installBundledApk();
                            }
                        });
                tBuilder.setNegativeButton("CANCEL",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ((MDHybridActivity)context).finish();
                            }
                        });
                dialog = tBuilder.create();
                break;

            case DIALOG_RUN_REQUIRED:
                tBuilder = new AlertDialog.Builder(context);

                tBuilder.setMessage(2131230848);
                tBuilder.setCancelable(false);
                // OK only finishes the activity; nothing is installed or started from this dialog.
                tBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ((MDHybridActivity)context).finish();
                    }
                });
                dialog = tBuilder.create();
                break;

            case DIALOG_UPDATE:
                tBuilder = new AlertDialog.Builder(context);

                tBuilder.setMessage(2131230849);
                tBuilder.setCancelable(false);
                tBuilder.setPositiveButton(
                        "OK", new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int which){
                                // Sets updateAccepted before opening the installer, so
                                // handleAhnState shows the update-required dialog if the package
                                // is still absent afterwards.
                                updateAccepted = true;
                                openPackageInstaller();
                            }
                        });
                tBuilder.setNegativeButton("CANCEL",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ((MDHybridActivity)context).finish();
                            }
                        });
                dialog = tBuilder.create();
                break;

            case DIALOG_UPDATE_REQUIRED:
                tBuilder = new AlertDialog.Builder(context);

                tBuilder.setMessage(2131230850);
                tBuilder.setCancelable(false);
                tBuilder.setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                    int which) {
                                        ((MDHybridActivity)context).finish();
                                    }
                                });
                dialog = tBuilder.create();
                break;

            case DIALOG_ALREADY_RUNNING:
                tBuilder = new AlertDialog.Builder(context);

                tBuilder.setMessage(2131230851);
                tBuilder.setCancelable(false);
                tBuilder.setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                        int which) {
                                        ((MDHybridActivity)context).finish();
                                    }
                                });
                dialog = tBuilder.create();
                break;

            default:
                break;
        }

        return dialog;
    }

}
