/*
 * Lists the user's plans and sends each tap to the screen that matches the plan's status. A
 * MenuListLoader owns the list that the MenuAdapter displays, so each KeepMenuData bus event only
 * triggers notifyDataSetChanged. The list loads once in initViews and again on every return to the
 * foreground, using a flag set in onStop.
 */
package com.syridex.keep.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syridex.base.prefs.PrefsManager;
import com.syridex.base.util.DimenUtil;
import com.syridex.bus.RxBus;
import com.syridex.core.activity.BaseActivity;
import com.syridex.keep.R;
import com.syridex.keep.adapter.MenuAdapter;
import com.syridex.keep.bean.KeepMenu;
import com.syridex.keep.bean.KeepMenuData;
import com.syridex.keep.plan.MenuListLoader;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class KeepMainActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

    /**
     * False on the first start because initViews already loads; onStop sets it true so the next
     * onStart reloads.
     */
    private boolean needsRefresh;

    private MenuAdapter menuAdapter;
    private MenuListLoader menuLoader;

    private Disposable menuSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_keep_main);

        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (needsRefresh){
            menuLoader.loadMenus();
            needsRefresh = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        needsRefresh = true;
    }

    private void initViews(){
        menuLoader = new MenuListLoader();

        findView(R.id.keep_iv_back).setOnClickListener(this);
        ListView menuList = findView(R.id.keep_lv_menu_list);
        // A blank 44dp header pushes the content down and shifts every item position by one, which
        // onItemClick undoes.
        View headView = new View(this);
        headView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                DimenUtil.dpToPx(44)));
        menuList.addHeaderView(headView);
        //适配器与加载器共用同一个列表引用
        menuAdapter = new MenuAdapter(menuLoader.menus);
        menuList.setAdapter(menuAdapter);
        menuList.setOnItemClickListener(this);

        // The event payload is unused; the adapter reads the loader's list directly.
        menuSubscription = RxBus.getInstance().toObservable(KeepMenuData.class)
                .subscribe(new Consumer<KeepMenuData>() {
                    @Override
                    public void accept(KeepMenuData data) throws Exception {
                        menuAdapter.notifyDataSetChanged();
                    }
                });

        menuLoader.loadMenus();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (R.id.keep_iv_back==id)
            onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(menuSubscription!=null && !menuSubscription.isDisposed())
            menuSubscription.dispose();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Position 0 is the spacer header. Tapping the first plan gives position 1, which becomes
        // adapter item 0.
        if (position==0)
            return;
        position--;
        Intent intent = null;
        final KeepMenu item=menuAdapter.getItem(position);
        // Statuses 0 and 5 open the detail and 1 opens KeepActivity with the plan id. Status 2
        // opens the result screen, and 3 opens it on the first tap and the detail afterwards. Any
        // other status does nothing.
        switch (item.getStatus()) {
            case 0:
            case 5:
                intent = new Intent(this.getApplicationContext(), KeepDetailActivity.class);
                break;
            case 1:
                intent = new Intent(this.getApplicationContext(), KeepActivity.class);
                intent.putExtra("plan_id", item.getId());
                break;
            case 3:
                //首次点击时记录并显示结果界面，之后进入详情界面
                if(PrefsManager.getInstance().getBoolean("keep"+item.getId(), false)) {
                    intent = new Intent(this.getApplicationContext(), KeepDetailActivity.class);
                    break;
                }else
                    PrefsManager.getInstance().putBoolean("keep"+item.getId(), true);
            case 2:
                intent = new Intent(this.getApplicationContext(), KeepResultActivity.class);
                break;
            default:

                break;
        }
        // Every screen opened from here gets the tapped menu as "extra_data".
        if(intent!=null){
            intent.putExtra("extra_data", item);
            startActivity(intent);
        }
    }
}
