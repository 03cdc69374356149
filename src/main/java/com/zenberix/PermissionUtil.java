/*
 * Walks through needPermissions one at a time, using currentPermissionIndex. checkPer tests the
 * current permission: a granted one moves on through nextPermission, a missing one shows an
 * explanatory PermissionDialog whose confirm button triggers the system request. The host Activity
 * must forward its onRequestPermissionsResult and onActivityResult calls here. After a "don't ask
 * again" denial, a settings dialog sends the user to the app's system settings, and on return the
 * walk restarts from the first permission. All state is static, so one activity and one success
 * callback are tracked at a time.
 */
package com.zenberix;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class PermissionUtil {

    public interface RequestPermissionSuccess {
        void onSuccess();
    }

    private final static String TAG = "PermissionUtil";
    /**
     * Request code for the app-settings screen; onActivityResult acts only on this code.
     */
    public final static int MY_PERMISSIONS_EXTERNAL = 0xA0;
    /**
     * Last activity passed in; every later step shows dialogs and requests through it.
     */
    static Activity _activity;
    static PermissionDialog dialog;
    /**
     * Request code given to requestPermissions; results carrying any other code are ignored.
     */
    private static int REQUEST_CODE_PERMISSON = 8090;
    private static RequestPermissionSuccess mRequestPermissionSuccess;
    private static Boolean _isChecking = false;
    @SuppressLint("InlinedApi")
    private static String[] needPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    static String tipsTitle = "提醒";
    static String tipsTitles1 = "权限要求：";
    static String tipsTitles2 = "为了更好的游戏体验，请您允许以下权限：";
    static String tipsBtnName = "确认";
    /**
     * Indexed by currentPermissionIndex, so it needs at least as many entries as needPermissions.
     */
    private static String[] tipsForPermission = new String[] {
            "启动读写文件权限： 游戏内容更新，需要该权限来启动读取更新资源。", "启动读写文件权限： 游戏内容更新，需要该权限来启动读取更新资源。"
    };
    /**
     * Position in needPermissions; reset to 0 whenever the user is sent to, or returns from,
     * settings.
     */
    public static int currentPermissionIndex = 0;

    /**
     * Opens this app's system details page; its result comes back through onActivityResult with
     * MY_PERMISSIONS_EXTERNAL.
     */
    static void askForPermission() {
        currentPermissionIndex = 0;
        Toast.makeText(_activity, "请在设置中打开权限后继续", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", _activity.getPackageName(), null));
        _activity.startActivityForResult(intent, MY_PERMISSIONS_EXTERNAL);
    }

    /**
     * Entry point that checks only the permission at the current index and relies on
     * nextPermission to recurse through the rest.
     */
    public static void checkPer(Activity activity, RequestPermissionSuccess listener) {
        _activity = activity;
        mRequestPermissionSuccess = listener;
        String permission = needPermissions[currentPermissionIndex];

        if (!checkPermission(_activity, permission)) {
            showPermissionDialog(new String[]{permission});
        } else {
            nextPermission();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static Boolean checkPermission(Activity activity, String permission) {
        if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) return true;
        return false;
    }

    static void checkPermissions(String[] permissionArray, Activity activity) {
        if (_isChecking) return;

        _activity = activity;
        // Keeps only the permissions not yet granted; if none remain, no request is made.
        Set<String> requestPermissions = filterPermission(permissionArray);

        if (requestPermissions.size() > 0)
            startRequestPermissions(requestPermissions);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static Set<String> filterPermission(String[] permissionArray) {
        Set<String> result = new HashSet<String>();
        for (String permission : permissionArray) {
            if (!checkPermission(_activity, permission)) result.add(permission);
        }
        return result;
    }

    /**
     * Two permissions both already granted trace as index 0 → 1 → checkPer → 2, which equals the
     * length and fires onSuccess once.
     */
    private static void nextPermission() {
        currentPermissionIndex++;
        if (currentPermissionIndex == needPermissions.length) {
            if (mRequestPermissionSuccess != null) {
                mRequestPermissionSuccess.onSuccess();
            }
        } else checkPer(_activity, mRequestPermissionSuccess);
    }

    public static void onActivityResult(int requestCode) {
        // Below API 23 the method returns at once and nothing is rechecked.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;

        if (requestCode == MY_PERMISSIONS_EXTERNAL) {
            // Restarts from the first permission, since any of them may have changed in settings.
            currentPermissionIndex = 0;
            checkPer(_activity, mRequestPermissionSuccess);
        }
    }

    /**
     * Three cases: a "don't ask again" denial shows the settings dialog, other denials show the
     * explanation again, and no denials advance to the next permission.
     */
    private static void onCallBack(String[] permissionArray, Boolean isNeverAskPermission) {
        Log.i(TAG, "onCallBack: " + Arrays.toString(permissionArray) + "\t shouldShowConfigPanel:" + isNeverAskPermission);
        if (isNeverAskPermission) {
            _activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final String tips = "请按下[设置]前往设定。为了良好的游戏体验，您需要完成设置才能继续进行游戏。";
                    PermissionDialog.OnCloseListener listener = new PermissionDialog.OnCloseListener() {
                        @Override
                        public void onClick(Dialog dialog, boolean confirm) {
                            // Confirm opens settings; leaving finishes the activity and ends the
                            // process.
                            if (confirm) {
                                askForPermission();
                                dialog.dismiss();
                            } else {
                                _activity.finish();
                                System.exit(0);
                            }
                        }
                    };
                    final PermissionDialog settingsDialog = new PermissionDialog(_activity, tips, listener).setTitle(tipsTitle).setTitleS1("设置权限:").setTitleS2("抱歉，您尚未授予游戏所需必要权限，").setPositiveButton("设置").setNegativeButton("离开游戏");
                    // Not cancellable, so back cannot close it and the user must pick one button.
                    settingsDialog.setCancelable(false);
                    settingsDialog.show();
                }
            });
        } else if (permissionArray.length > 0) {
            showPermissionDialog(permissionArray);
        } else {
            nextPermission();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
        // OR-ed across every denied permission. A denied permission whose rationale check returns
        // false means the system will no longer prompt, so one such permission among several is
        // enough to make this true.
        boolean isNeverAskPermission = false;
        if (permsRequestCode == REQUEST_CODE_PERMISSON) {
            // An empty result array leaves the flow waiting, with no callback.
            if (grantResults != null && grantResults.length > 0) {
                Set<String> deniedPermission = new HashSet<String>();
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        String permission = permissions[i];
                        isNeverAskPermission = isNeverAskPermission | !_activity.shouldShowRequestPermissionRationale(permission);

                        deniedPermission.add(permission);
                    }
                }

                onCallBack(deniedPermission.toArray
                        (new String[deniedPermission.size()]), isNeverAskPermission);
                return;
            }
        }
    }

    /**
     * Replace the lists before calling checkPer; both arrays are read by the current index.
     */
    public static void setNeedPermissions(String[] array) {
        needPermissions = array;
    }
    public static void setTipsForPermission(String[] array) {
        tipsForPermission = array;
    }

    private static void showPermissionDialog(final String[] permissionArray) {
        // The tip comes from the current index, not from the denied permission names.
        final String tips = tipsForPermission[currentPermissionIndex];
        // Dismissed both here and inside the posted runnable, so only one explanation dialog stays
        // on screen.
        if (dialog != null) dialog.dismiss();
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(dialog != null) dialog.dismiss();
                dialog = new PermissionDialog(_activity);
                dialog.setListener(new PermissionDialog.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean confirm) {
                        // Confirm sends the same permissions to the system request, then closes
                        // this dialog.
                        PermissionUtil.checkPermissions(permissionArray, _activity);
                        dialog.dismiss();
                    }
                });
                dialog.setContent(tips);
                dialog.setTitle(tipsTitle);
                dialog.setTitleS1(tipsTitles1);
                dialog.setTitleS2(tipsTitles2);
                dialog.setCancelable(false);
                dialog.setPositiveButton(tipsBtnName);
                dialog.show();
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static void startRequestPermissions(Set<String> permissions) {
        // The outcome arrives in the Activity's onRequestPermissionsResult, which must pass it on
        // to this class.
        _activity.requestPermissions(permissions.toArray(new String[0]), REQUEST_CODE_PERMISSON);
    }
}
