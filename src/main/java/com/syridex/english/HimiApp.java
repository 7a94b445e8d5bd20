package com.syridex.english;

import com.syridex.common.AppContext;
import com.syridex.common.util.ResourceUtils;
import com.syridex.core.CoreApplication;
import com.umeng.analytics.MobclickAgent;

public class HimiApp extends CoreApplication {

    /**
     * Analytics starts only after super.onCreate, using the app key resource and
     * AppContext.channel.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        String mUMengAppId= ResourceUtils.getString(R.string.UMENG_APPKEY);
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(this, mUMengAppId, AppContext.channel, MobclickAgent.EScenarioType.E_UM_NORMAL, true));
    }
}
