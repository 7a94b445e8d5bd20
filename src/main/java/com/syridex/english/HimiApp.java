/*
 * Application subclass that starts Umeng analytics after CoreApplication's own startup has
 * finished.
 */
package com.syridex.english;

import com.syridex.base.BaseApplication;
import com.syridex.base.util.ResUtils;
import com.syridex.core.CoreApplication;
import com.umeng.analytics.MobclickAgent;

public class HimiApp extends CoreApplication {

    /**
     * Analytics starts only after super.onCreate, using the app key resource and
     * BaseApplication.channel.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        String umengAppKey= ResUtils.getString(R.string.UMENG_APPKEY);
        // The config takes this Application as its context and uses the E_UM_NORMAL scenario type.
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(this, umengAppKey, BaseApplication.channel, MobclickAgent.EScenarioType.E_UM_NORMAL, true));
    }
}
