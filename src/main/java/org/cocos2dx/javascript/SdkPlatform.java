package org.cocos2dx.javascript;

import android.os.Bundle;

import com.fenrelia.QXSDKPlatform;
import com.fenrelia.Utils;
import com.tencent.bugly.crashreport.CrashReport;

public class SdkPlatform extends QXSDKPlatform {

    /**
     * Never assigned in this class, so getFenreliaId always returns 0 unless another class sets it.
     */
    int _kyid = 0;

    /** sdk类型 */
    int _sdkid = 0;

    @Override
    public int getFenreliaId() {
        return _kyid;
    }

    @Override
    public int getSDKId() {
        // sdk编号从配置文件 sdkidConfig.txt 读取
        _sdkid = Integer.parseInt(Utils.getTxt("sdkidConfig.txt"));
        return _sdkid;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化bugly
        CrashReport.initCrashReport(_app, "YOUR_BUGLY_APP_ID", false);
    }

}
