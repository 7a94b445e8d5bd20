/*
 * Shows the avatar grid from CoreApplication.config, fetching the config through a cached query
 * and storing it globally when it is missing. A tap sends either a purchase or a photo change,
 * depending on whether the avatar is priced and not yet owned. The profile returned replaces the
 * photo, diamonds and owned avatars in the shared CoreApplication.selfInfo. Bus events then tell
 * other screens, and this screen redraws its count and grid.
 */
package com.syridex.core.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.syridex.bus.LoadingSubscriber;
import com.syridex.bus.RxBus;
import com.syridex.bus.event.DiamondsChangedEvent;
import com.syridex.bus.event.ProfileChangedEvent;
import com.syridex.core.CoreApplication;
import com.syridex.core.R;
import com.syridex.core.bean.Config;
import com.syridex.core.bean.Selfinfo;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;

import java.util.List;

/**
 * The avatars of the config. Choosing one makes it the profile photo (reset_photo); a priced one
 * not bought yet is bought with diamonds first (buy_avatar).
 */
public class MyAvatarActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private GridView avatarGrid;
    private TextView diamondsView;
    private AvatarAdapter adapter;
    /**
     * The config's list itself, so grid positions index it directly in onItemClick.
     */
    private List<Config.Avatar> avatars;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.core_activity_my_avatar);
        avatarGrid = findView(R.id.grid_avatar);
        diamondsView = findView(R.id.tv_diamonds);
        findView(R.id.btn_close).setOnClickListener(this);
        avatarGrid.setOnItemClickListener(this);
        showDiamonds();
        if (CoreApplication.config != null) {
            showAvatars(CoreApplication.config);
        } else {
            ApiRequest.create(ApiRequest.MODE_QUERY, ApiConfig.himiUrl)
                    .setUseCache(true)
                    .setResponseType(new TypeToken<Config>() {
                    }.getType())
                    .addParams("action", "config")
                    .subscribe(new LoadingSubscriber<Config>() {
                        @Override
                        public void onSuccess(Config config) {
                            // Stored globally so later screens can skip this request.
                            CoreApplication.config = config;
                            showAvatars(config);
                        }
                    });
        }
    }

    private void showAvatars(Config config) {
        avatars = config.avatars;
        adapter = new AvatarAdapter(avatars);
        avatarGrid.setAdapter(adapter);
    }

    private void showDiamonds() {
        // Reads the shared selfInfo, so it shows whatever the last profile update left there.
        diamondsView.setText(String.valueOf(CoreApplication.selfInfo.getDiamonds()));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Config.Avatar avatar = avatars.get(position);
        // Tapping the avatar already in use sends no request.
        if (avatar.url.equals(CoreApplication.selfInfo.getPhoto())) {
            return;
        }
        // Free avatars and owned ones only change the photo; for example, price 50 with id 3 not
        // in buy_avatars sends buy_avatar with avatar=3.
        boolean buy = avatar.price != 0 && !CoreApplication.selfInfo.buy_avatars.contains(avatar.id);
        // The server checks the diamonds and answers a short balance with its text.
        ApiRequest.create(ApiRequest.MODE_UPDATE, ApiConfig.userUrl)
                .setUseCache(false)
                .setResponseType(new TypeToken<Selfinfo>() {
                }.getType())
                .addParams(buy ? new String[]{"action", "buy_avatar", "avatar", String.valueOf(avatar.id)}
                        : new String[]{"action", "reset_photo", "photo_id", String.valueOf(avatar.id)})
                .subscribe(new LoadingSubscriber<Selfinfo>() {
                    @Override
                    public void onSuccess(Selfinfo profile) {
                        onProfileChanged(profile);
                    }
                }.setShowLoading(true));
    }

    private void onProfileChanged(Selfinfo profile) {
        Selfinfo self = CoreApplication.selfInfo;
        // Compared before the copy below; after it, the two counts would always match.
        boolean diamondsChanged = self.getDiamonds() != profile.getDiamonds();
        self.setPhoto(profile.getPhoto());
        self.setDiamonds(profile.getDiamonds());
        // Replaced as a whole, so a second tap on a just-bought avatar goes to reset_photo.
        self.buy_avatars = profile.buy_avatars;
        // selfInfo is updated before the events: their subscribers read it.
        RxBus.getInstance().post(new ProfileChangedEvent());
        if (diamondsChanged) {
            RxBus.getInstance().post(new DiamondsChangedEvent());
        }
        showDiamonds();
        // Runs before notifyDataSetChanged so the redraw uses the new photo.
        adapter.updateSelectedPosition(avatars);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_close) {
            finish();
        }
    }
}
