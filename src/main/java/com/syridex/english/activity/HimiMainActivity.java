/*
 * Home screen: it shows the profile's avatar and its star and diamond counts, a daily check-in
 * reward prompt, a keep-boat status widget and island shortcuts that open each learning section.
 * onCreate binds the views, subscribes to RxBus events that refresh those same views, and may push
 * the guide screen. onResume starts the looping background music and refreshes the boat status;
 * onPause pauses the music. The static CoreApplication.selfInfo profile is read throughout, and
 * PrefsManager holds the check-in day, the pending-reward flag, the signin flag and the music
 * switch.
 */
package com.syridex.english.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.syridex.anime.activity.AnimeMenuActivity;
import com.syridex.bus.LoadingSubscriber;
import com.syridex.bus.RxBus;
import com.syridex.bus.RxUtils;
import com.syridex.bus.event.DiamondsChangedEvent;
import com.syridex.bus.event.ProfileChangedEvent;
import com.syridex.bus.event.RewardResetEvent;
import com.syridex.bus.event.StarsChangedEvent;
import com.syridex.base.prefs.PrefsManager;
import com.syridex.core.CoreApplication;
import com.syridex.core.activity.DailyRewardsActivity;
import com.syridex.core.activity.GameActivity;
import com.syridex.core.activity.GuideActivity;
import com.syridex.core.activity.LoginActivity;
import com.syridex.core.activity.ProductsActivity;
import com.syridex.core.activity.RewardsActivity;
import com.syridex.core.activity.SettingsActivity;
import com.syridex.core.activity.VersionCheckActivity;
import com.syridex.core.bean.CheckInResult;
import com.syridex.core.util.ImageLoader;
import com.syridex.core.media.MusicManager;
import com.syridex.core.stats.EventTracker;
import com.syridex.english.R;
import com.syridex.english.bean.KeepBoatStatus;
import com.syridex.english.resource.IslandIconMapper;
import com.syridex.english.ui.widget.KeepStatusUI;
import com.syridex.english.ui.widget.MainIslandUi;
import com.syridex.keep.activity.KeepMainActivity;
import com.syridex.lcx.activity.LCX_AudioActivity;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;
import com.syridex.phonics.activity.PhonicsMenuActivity;
import com.syridex.picbook.activity.DSN_BookShelfActivity;
import com.syridex.picbook.activity.JZ_BookShelfActivity;
import com.syridex.songs.activity.SongMenuActivity;
import com.syridex.wordcard.activity.WordCard_BookListActivity;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HimiMainActivity extends VersionCheckActivity
        implements View.OnClickListener, MainIslandUi.IslandClickListener {

    /**
     * Asset path of the home music, played looped from onResume while music_on is true.
     */
    private static final String bgmPath = "sound/main.mp3";

    private TextView goldText;
    private TextView diamondText;
    private TextView rewardButton;
    private ImageView himiImage;
    private ImageView himiBonusImage;
    private MainIslandUi islandView;
    private KeepStatusUI keepStatusView;

    /**
     * Handles returned by the RxBus subscriptions, kept so that onDestroy can dispose them.
     */
    private Disposable profileSubscription;
    private Disposable starsSubscription;
    private Disposable diamondsSubscription;
    private Disposable rewardResetSubscription;

    /**
     * Formats the current day as yyyyMMdd for the once-per-day check-in; it uses the device's
     * default time zone, so the day turns over at local midnight.
     */
    private SimpleDateFormat dateFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_main);
        initViews();
        // Subscriptions are made after initViews, so the handlers find goldText and diamondText
        // already bound.
        subscribeEvents();

        // A loaded profile whose birth_year is 0 opens GuideActivity above this screen, which is
        // not finished and stays beneath it in the back stack.
        if (CoreApplication.selfInfo != null
                && CoreApplication.selfInfo.birth_year == 0) {
            Intent intent = new Intent(this, GuideActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Called on every onResume with caching off, so the boat status is fetched fresh each time the
     * screen returns; no loading indicator is shown.
     */
    private void loadKeepBoatStatus() {
        ApiRequest.create(ApiRequest.MODE_QUERY, ApiConfig.planUrl)
                .setUseCache(false)
                .setResponseType(new TypeToken<KeepBoatStatus>(){}.getType())
                .addParams(new String[]{"action", "plan_status"})
                .subscribe(new LoadingSubscriber<KeepBoatStatus>() {
                    @Override
                    public void onSuccess(KeepBoatStatus response) {
                        updateKeepBoatStatus(response);
                    }

                    void updateKeepBoatStatus(KeepBoatStatus boatStatus) {
                        if (keepStatusView != null)
                            keepStatusView.setKeepBoatStatus(boatStatus);
                    }
                }.setShowLoading(false));
    }

    /**
     * Every handler reads CoreApplication.selfInfo without a null check, so a profile must be
     * loaded before these events arrive. Each Disposable is released in onDestroy.
     */
    private void subscribeEvents() {
        profileSubscription = RxBus.getInstance().toObservable(ProfileChangedEvent.class)
                .subscribe(new Consumer<ProfileChangedEvent>() {
                    @Override
                    public void accept(ProfileChangedEvent event) throws Exception {
                        // Reloads the avatar from the profile's current photo whenever the profile
                        // changes.
                        ImageLoader.display(CoreApplication.selfInfo.getPhoto(),
                                (ImageView) findViewById(R.id.iv_head));
                    }
                });

        rewardResetSubscription = RxBus.getInstance().toObservable(RewardResetEvent.class)
                .subscribe(new Consumer<RewardResetEvent>() {
                    @Override
                    public void accept(RewardResetEvent event) throws Exception {
                        hideRewardButton();
                    }
                });

        starsSubscription = RxBus.getInstance().toObservable(StarsChangedEvent.class)
                .subscribe(new Consumer<StarsChangedEvent>() {
                    @Override
                    public void accept(StarsChangedEvent event) throws Exception {
                        // The new count is read from selfInfo, not from the event, so the profile
                        // must already be updated when the event is posted.
                        goldText.setText(String.valueOf(CoreApplication.selfInfo.getStars()));
                    }
                });

        diamondsSubscription = RxBus.getInstance().toObservable(DiamondsChangedEvent.class)
                .subscribe(new Consumer<DiamondsChangedEvent>() {
                    @Override
                    public void accept(DiamondsChangedEvent event) throws Exception {
                        diamondText.setText(String.valueOf(CoreApplication.selfInfo.getDiamonds()));
                    }
                });
    }

    private void initViews() {
        islandView = (MainIslandUi) findView(R.id.main_land);
        keepStatusView = (KeepStatusUI) findView(R.id.btn_keep);
        islandView.setIslandClickListener(this);

        // All of these clicks go to onClick, which switches on the view id.
        findView(R.id.rl_head).setOnClickListener(this);
        findView(R.id.rl_gold).setOnClickListener(this);
        findView(R.id.rl_diamond).setOnClickListener(this);
        findView(R.id.btn_my_reward).setOnClickListener(this);
        findView(R.id.btn_keep).setOnClickListener(this);

        goldText = (TextView) findView(R.id.tv_gold);
        diamondText = (TextView) findView(R.id.tv_diamond);
        // Initial counts come straight from selfInfo; later changes arrive through the star and
        // diamond events.
        diamondText.setText(String.valueOf(CoreApplication.selfInfo.getDiamonds()));
        goldText.setText(String.valueOf(CoreApplication.selfInfo.getStars()));

        rewardButton = (TextView) findView(R.id.btn_get);
        himiImage = (ImageView) findView(R.id.iv_himi);
        himiBonusImage = (ImageView) findView(R.id.iv_himi_bonus);
        rewardButton.setOnClickListener(this);
        himiBonusImage.setOnClickListener(this);

        dateFormat = new SimpleDateFormat("yyyyMMdd");
        if (CoreApplication.selfInfo != null) {
            // Check in once per day; otherwise restore the pending reward state
            if (!PrefsManager.getInstance().getString("checkin_date", "").equals(dateFormat.format(new Date()))) {
                checkIn();
            } else {
                // On the same day no request is sent; the reward button reappears only if the last
                // check-in reported a pending reward.
                if (PrefsManager.getInstance().getBoolean("checkin_rewards_state", false))
                    showRewardButton();
            }
        }

        ImageLoader.display(CoreApplication.selfInfo.getPhoto(),
                (ImageView) findViewById(R.id.iv_head));
    }

    /**
     * Submits today's check-in to himiUrl without a loading indicator; the response decides
     * whether the reward prompt is shown.
     */
    private void checkIn() {
        ApiRequest.create(ApiRequest.MODE_SUBMIT, ApiConfig.himiUrl)
                .setUseCache(false)
                .setResponseType(new TypeToken<CheckInResult>(){}.getType())
                .addParams(new String[]{"action", "checkin"})
                .subscribe(new LoadingSubscriber<CheckInResult>() {
                    @Override
                    public void onSuccess(CheckInResult response) {
                        handleCheckIn(response);
                    }

                    void handleCheckIn(CheckInResult response) {
                        // Runs the LoadingSubscriber base handling first, because onSuccess is
                        // overridden.
                        super.onSuccess(response);
                        if (response.checkin_reward_state)
                            showRewardButton();

                        // The day and the reward flag are stored only while a profile is loaded,
                        // so the next launch on the same day skips the request and restores the
                        // button from prefs. The stored day is the one current when the response
                        // arrives.
                        if (CoreApplication.selfInfo != null) {
                            PrefsManager.getInstance().putString("checkin_date", dateFormat.format(new Date()));
                            PrefsManager.getInstance().putBoolean("checkin_rewards_state", response.checkin_reward_state);
                        }
                    }
                }.setShowLoading(false));
    }

    /**
     * Swaps the plain himi image for the bonus image and shows the breathing claim button; both of
     * these open DailyRewardsActivity.
     */
    private void showRewardButton() {
        rewardButton.setVisibility(View.VISIBLE);
        rewardButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.breath));
        himiBonusImage.setVisibility(View.VISIBLE);
        himiImage.setVisibility(View.GONE);
    }
    private void hideRewardButton() {
        // clearAnimation runs first so the breath animation started in showRewardButton does not
        // keep running on the hidden view.
        rewardButton.clearAnimation();
        rewardButton.setVisibility(View.GONE);
        himiBonusImage.setVisibility(View.GONE);
        himiImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onIslandClick(int islandId) {
        // The ids are the IslandIconMapper constants; each case logs an EventTracker event and
        // then opens that section, and an unknown id does nothing.
        switch (islandId) {
            case IslandIconMapper.ISLAND_CARTOON:
                EventTracker.trackEvent(this, "island_cartoon");
                // The Intent's context only supplies the package for the component, so the
                // application and activity contexts used across these cases launch the same way
                // from this activity.
                startActivity(new Intent(getApplication(), AnimeMenuActivity.class));
                break;

            case IslandIconMapper.ISLAND_PHONICS:
                EventTracker.trackEvent(this, "island_phonics_time");
                startActivity(new Intent(getApplication(), PhonicsMenuActivity.class));
                break;

            case IslandIconMapper.ISLAND_DISNEYLAND:
                EventTracker.trackEvent(this, "island_disneyland");
                startActivity(new Intent(this, DSN_BookShelfActivity.class));
                break;

            case IslandIconMapper.ISLAND_STORY:
                EventTracker.trackEvent(this, "island_storyword");
                startActivity(new Intent(this, LCX_AudioActivity.class));
                break;

            case IslandIconMapper.ISLAND_GAMES:
                EventTracker.trackEvent(this, "island_games");
                startActivity(new Intent(this, GameActivity.class));
                break;

            case IslandIconMapper.ISLAND_READING:
                EventTracker.trackEvent(this, "island_guided_reading");
                startActivity(new Intent(this, JZ_BookShelfActivity.class));
                break;

            case IslandIconMapper.ISLAND_WORDS:
                EventTracker.trackEvent(this, "island_words");
                startActivity(new Intent(this, WordCard_BookListActivity.class));
                break;

            case IslandIconMapper.ISLAND_SONGS:
                EventTracker.trackEvent(this, "island_songs");
                startActivity(new Intent(getApplicationContext(), SongMenuActivity.class));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_head:
                // signin is set to true by StartActivity after a successful profile load; without
                // it, the head opens login.
                if (PrefsManager.getInstance().getBoolean("signin", false))
                    startActivity(new Intent(this, SettingsActivity.class));
                else
                    startActivity(new Intent(this, LoginActivity.class));
                break;

            case R.id.rl_diamond:
                startActivity(new Intent(this, ProductsActivity.class));
                break;

            // Both the claim button and the bonus image open the daily rewards screen.
            case R.id.btn_get:
            case R.id.iv_himi_bonus:
                startActivity(new Intent(this, DailyRewardsActivity.class));
                break;

            case R.id.btn_my_reward:
                startActivity(new Intent(this, RewardsActivity.class));
                break;

            case R.id.btn_keep:
                startActivity(new Intent(this, KeepMainActivity.class));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Disposing stops bus events from reaching this activity's views after it is destroyed.
        RxUtils.dispose(diamondsSubscription);
        RxUtils.dispose(starsSubscription);
        RxUtils.dispose(profileSubscription);
        RxUtils.dispose(rewardResetSubscription);

        // Music is released only here; onPause merely pauses it.
        MusicManager.getInstance().stop();
        MusicManager.getInstance().release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // music_on defaults to true, so music plays until the setting is turned off.
        if (PrefsManager.getInstance().getBoolean("music_on", true))
            MusicManager.getInstance().play(bgmPath, true);
        loadKeepBoatStatus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The same switch guards pausing, so music is paused only when it was allowed to play.
        if (PrefsManager.getInstance().getBoolean("music_on", true))
            MusicManager.getInstance().pause();
    }
}
