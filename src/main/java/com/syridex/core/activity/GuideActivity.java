/*
 * Runs a four-page onboarding pager that collects a birthday on the second page and an avatar on
 * the third, then submits both and closes. Each page is inflated from a layout looked up by name,
 * and every page's next button goes to the same handler. onPageSelected keeps currentIndex in step
 * with the pager, and onClick uses it to decide which answer to record before advancing. The
 * pageViews list is filled by createPages and read both by the adapter and by the page-indicator
 * code. timePicker and avatars are set only once their pages are built, and back is swallowed, so
 * the guide ends only through submitProfile.
 */
package com.syridex.core.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syridex.base.prefs.PrefsManager;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;
import com.syridex.bus.LoadingSubscriber;
import com.syridex.bus.RxBus;
import com.syridex.bus.event.ProfileChangedEvent;
import com.syridex.core.CoreApplication;
import com.syridex.core.ToastUtils;
import com.syridex.core.R;
import com.syridex.core.adapter.BaseListAdapter;
import com.syridex.core.adapter.ViewHolder;
import com.syridex.core.bean.Config;
import com.syridex.core.ui.pickerview.view.TimePickerView;
import com.syridex.core.util.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Both the layout lookup and the indicator lookup loop up to this count, so it has to match
     * the guide_pageN layouts and the tv_indexN views present on every page.
     */
    private static final int PAGE_COUNT = 4;
    /**
     * The grid shows this many entries from the start of the reversed config list, so the config
     * must hold at least this many avatars or subList throws IndexOutOfBoundsException.
     */
    private static final int AVATAR_COUNT = 6;

    private ViewPager viewPager;
    private List<View> pageViews;

    private TimePickerView timePicker;
    private List<Config.Avatar> avatars;

    /**
     * Index of the page last reported to onPageSelected; onClick reads it to know which answer to
     * record before moving on.
     */
    private int currentIndex;

    private String birthday;
    /**
     * Stays null until an avatar is tapped; both the third page's next button and submitProfile
     * refuse to continue while it is null.
     */
    private Config.Avatar selectedAvatar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_guide);
        initViews();
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewpager_guide);
        pageViews = new ArrayList<>();
        // createPages fills pageViews in place and returns that same list, so the adapter and
        // onPageSelected share it.
        viewPager.setAdapter(new GuidePagerAdapter(createPages()));
        viewPager.addOnPageChangeListener(this);
        viewPager.setCurrentItem(0);
        // Called directly so currentIndex and the first page's indicator are set before any swipe
        // or button press.
        onPageSelected(0);
    }

    @SuppressWarnings("unchecked")
    private List<View> createPages() {
        for (int i = 0; i < PAGE_COUNT; i++) {
            // Layouts are found by name, so page i uses guide_page(i+1): index 0 gives guide_page1
            // and index 3 gives guide_page4.
            int layoutId = getResources().getIdentifier("guide_page" + (i + 1), "layout", getPackageName());
            View view = LayoutInflater.from(this).inflate(layoutId, null);
            // Every page layout must contain a btn_next, and all of them share the activity's
            // onClick.
            view.findViewById(R.id.btn_next).setOnClickListener(this);
            // Index 1 is the birthday page and index 2 the avatar page, the same indices that
            // onClick and submitProfile test.
            if (i == 1) {
                bindTimePicker(view);
            } else if (i == 2) {
                setupAvatarGrid(view);
            }
            pageViews.add(view);
        }

        return pageViews;
    }

    private void bindTimePicker(View view) {
        timePicker = (TimePickerView) view.findViewById(R.id.timepicker);
    }

    @SuppressWarnings("unchecked")
    private void setupAvatarGrid(View view) {
        GridView avatarGrid = (GridView) view.findViewById(R.id.grid_avatar);
        avatars = new ArrayList<>(); // 取倒数的前六个
        // Reads the app-wide config, so it must already be loaded when this screen is built.
        avatars.addAll(CoreApplication.config.avatars);
        Collections.reverse(avatars);
        // The sublist is a view over avatars starting at index 0, so a grid position is also the
        // index into avatars used by the click handler below.
        avatarGrid.setAdapter(new AvatarAdapter(avatars.subList(0, AVATAR_COUNT))); // 六个头像
        avatarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((AvatarAdapter) parent.getAdapter()).setSelectedPosition(position);
                selectedAvatar = avatars.get(position);
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        currentIndex = position;

        // Each page carries its own copy of the four indicator labels, so only the selected page's
        // copy is restyled.
        View parentView = pageViews.get(position);
        TextView tv;
        for (int i = 0; i < PAGE_COUNT; i++) {
            // Example: at position 2, tv_index3 gets the highlight colour at full opacity, while
            // tv_index1, tv_index2 and tv_index4 turn white at half opacity.
            int id = getResources().getIdentifier("tv_index" + (i + 1), "id", getPackageName());
            tv = (TextView) parentView.findViewById(id);
            if (i == position) {
                tv.setTextColor(getResources().getColor(R.color.currentIndexText));
                tv.setAlpha(1.0f);
            } else {
                tv.setTextColor(getResources().getColor(R.color.white));
                tv.setAlpha(0.5f);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_next) {
            // Pages 0 to 2 advance to the next page; only page 3, the last, submits.
            if (currentIndex < (PAGE_COUNT - 1)) {
                if (currentIndex == 1) { // 第二页记录生日
                    birthday = timePicker.getTime();
                } else if (currentIndex == 2) { // 记录头像
                    if (selectedAvatar == null) {
                        ToastUtils.showToast("请选择头像");
                        return;
                    }
                    // 写入到自身信息中
                    CoreApplication.selfInfo.setPhoto(selectedAvatar.url);
                }
                // Changing the page fires onPageSelected, which moves currentIndex on.
                viewPager.setCurrentItem(currentIndex + 1);
            } else {
                submitProfile();
            }
        }
    }

    /**
     * Sends the birthday and avatar id, then closes the guide whether the request completes or
     * fails. Once it completes, the app's profile and its kept copy take the birth year too.
     */
    private void submitProfile() {
        // The pages can also be swiped, past the buttons that record the answers: both are
        // taken again here, and without an avatar the guide goes back to its page.
        if (selectedAvatar == null) {
            ToastUtils.showToast("请选择头像");
            viewPager.setCurrentItem(2);
            return;
        }
        birthday = timePicker.getTime();
        CoreApplication.selfInfo.setPhoto(selectedAvatar.url);
        // Posted before the request is sent, so listeners see the new photo even if the request
        // then fails.
        RxBus.getInstance().post(new ProfileChangedEvent());
        ApiRequest.create(ApiRequest.MODE_SUBMIT, ApiConfig.userUrl)
                  .setUseCache(false)
                  .addParams("action", "update_info",
                          "birthday", birthday,
                          "photo_id", String.valueOf(selectedAvatar.id))
                  .subscribe(new LoadingSubscriber<Object>() {
                      @Override
                      public void onComplete() {
                          super.onComplete();
                          // Takes the first four characters as the year, so getTime must return a
                          // string that starts with a four-digit year; a string beginning 1990
                          // stores 1990.
                          CoreApplication.selfInfo.birth_year = Integer.parseInt(birthday.substring(0, 4));
                          // Stored as JSON under the selfinfo key, so later reads of that key see
                          // the updated profile.
                          PrefsManager.getInstance().putString("selfinfo", new Gson().toJson(CoreApplication.selfInfo));
                          finish();
                      }

                      @Override
                      public void onError(Throwable e) {
                          super.onError(e);
                          finish();
                      }
                  });
    }

    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }

    class GuidePagerAdapter extends PagerAdapter {
        private List<View> pages;

        public GuidePagerAdapter(List<View> views) {
            pages = views;
        }

        @Override
        public int getCount() {
            // 只有 4 屏
            return pages == null ? 0 : PAGE_COUNT;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Views stay in pageViews for the life of the activity, so a page removed in
            // destroyItem is added back unchanged, keeping the picker's and the grid's state.
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }

    class AvatarAdapter extends BaseListAdapter<Config.Avatar> {
        /**
         * -1 means nothing is selected, so every cell starts with the plain background.
         */
        private int selectedPosition = -1;

        public AvatarAdapter(List<Config.Avatar> datas) {
            super(datas);
        }

        @Override
        public int getLayoutId(int position) {
            return R.layout.guide_avatar_item;
        }

        @Override
        public void bindView(ViewHolder holder, Config.Avatar item, int position, ViewGroup parent) {
            ImageLoader.load(item.url, (ImageView) holder.getView(R.id.avatar));
            if (selectedPosition == position) {
                holder.getView(R.id.avatar).setBackgroundResource(R.drawable.guide_avatar_bg_selected);
            } else {
                holder.getView(R.id.avatar).setBackgroundResource(R.drawable.guide_avatar_bg);
            }
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }

}
