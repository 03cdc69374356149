/*
 * Game activity that holds back all SDK work until PermissionUtil reports the permissions granted,
 * then builds an SdkPlatform tied to this activity, registers it with KYPlatform and passes it
 * onCreate. Each later lifecycle, new-intent, activity-result and permission-result callback is
 * passed on only once the platform exists, so callbacks arriving before the grant never reach it.
 * Activity results and permission results go to PermissionUtil first, whether or not the platform
 * exists yet.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenrelia.KYPlatform;
import com.zenberix.PermissionUtil;

/**
 * The game's activity: once the storage permissions are granted it creates the platform and
 * hands it every lifecycle call.
 */
public class AppActivity extends Activity {
    /**
     * Stays null until the permission check succeeds; every forwarding method below checks for
     * null before calling it.
     */
    private SdkPlatform platform;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The index is static, so it is set back to 0 before checkPer; otherwise it could keep the
        // value left by an earlier activity instance.
        PermissionUtil.currentPermissionIndex = 0;
        PermissionUtil.checkPer(this, new PermissionUtil.RequestPermissionSuccess() {
            @Override
            public void onSuccess() {
                // The platform gets this activity and is registered with KYPlatform before its
                // onCreate runs, and it receives the bundle captured from this activity's own
                // onCreate.
                platform = new SdkPlatform();
                platform.setActivity(AppActivity.this);
                KYPlatform.setPlatform(platform);
                platform.onCreate(savedInstanceState);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (platform != null) platform.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (platform != null) platform.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (platform != null) platform.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (platform != null) platform.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (platform != null) platform.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (platform != null) platform.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (platform != null) platform.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Goes to PermissionUtil even while the platform is still null, because the permission
        // check runs before the platform is made.
        PermissionUtil.onActivityResult(requestCode);
        if (platform != null) platform.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // As with activity results, PermissionUtil sees every permission result, since the
        // platform is only created after the check succeeds.
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (platform != null) platform.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
