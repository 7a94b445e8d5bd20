/*
 * Asks the server on creation whether a newer app version exists, sending the current version code
 * and the app name. The parsed VersionInfo is stored in CoreApplication.versionInfo for other
 * code, and an UpdateDialog is shown when it reports a new version.
 */
package com.syridex.core.activity;

import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.syridex.bus.LoadingSubscriber;
import com.syridex.base.BaseApplication;
import com.syridex.core.CoreApplication;
import com.syridex.core.bean.VersionInfo;
import com.syridex.core.util.UpdateDialog;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;

public class VersionCheckActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkVersion();
    }

    private void checkVersion() {
        // Cleared first, so a failed or still-pending request leaves null instead of an earlier
        // answer.
        CoreApplication.versionInfo = null;
        ApiRequest.create(ApiRequest.MODE_SUBMIT, ApiConfig.appVersionUrl)
                .setUseCache(false)
                .setResponseType(new TypeToken<VersionInfo>() {}.getType())
                .addParams("version", String.valueOf(BaseApplication.versionCode), "app", BaseApplication.appName)
                .subscribe(new LoadingSubscriber() {
                    @Override
                    public void onNext(Object object) {
                        // The cast relies on the response type set on the request, which makes the
                        // parsed object a VersionInfo.
                        onVersionLoaded((VersionInfo) object);
                    }

                    public void onVersionLoaded(VersionInfo versionInfo) {
                        CoreApplication.versionInfo = versionInfo;
                        // A null result is still stored, but no dialog is shown for it.
                        if (versionInfo != null && versionInfo.has_new_version) {
                            new UpdateDialog(VersionCheckActivity.this, versionInfo).show();
                        }
                    }
                });
    }

}
