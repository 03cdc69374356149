package com.obvifen.commonsdk;

import android.os.Bundle;

/**
 * The game's one callback: code names the answer (QCentroSDK lists them), status and msg come
 * from the SDK, bundle carries the data.
 */
public interface ICommonCallback {
    void commonCallFunc(int code, int status, String msg, Bundle bundle);
}
