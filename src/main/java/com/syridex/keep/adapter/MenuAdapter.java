/*
 * Binds each KeepMenu to a list row: its name, a step progress bar with a "done/all" count, coin
 * and jewel rewards, a status label, two images and an optional time badge. bindView does all the
 * work for each position and gets the label text and background from getStateInfo, which packs
 * them into a StateInfo. Row backgrounds alternate by position parity.
 */
package com.syridex.keep.adapter;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.syridex.base.util.ResUtils;
import com.syridex.core.adapter.BaseListAdapter;
import com.syridex.core.adapter.ViewHolder;
import com.syridex.keep.R;
import com.syridex.keep.bean.KeepMenu;

import java.util.List;

/**
 * a simple adapter for menu list item
 */
public class MenuAdapter extends BaseListAdapter<KeepMenu> {
    public MenuAdapter(List<KeepMenu> menus) {
        super(menus);
    }

    @Override
    public int getLayoutId(int position) {
        return R.layout.keep_item_list_menu;
    }

    @Override
    public void bindView(ViewHolder holder, KeepMenu menu, int position, ViewGroup parent) {
        holder.setText(R.id.keep_tv_name, menu.getName());

        // The bar runs from 0 to the menu's total step count, with the finished count as progress.
        // A completed menu switches to the yellow drawable.
        ProgressBar progressBar = (ProgressBar) holder.getView(R.id.keep_pb_progress);
        progressBar.setMax(menu.getAll_step_count());
        progressBar.setProgress(menu.getFinish_step_count());
        progressBar.setProgressDrawable(ResUtils.getDrawable(
                menu.isComplete() ? R.drawable.keep_menu_progress_yellow
                        : R.drawable.keep_menu_progress));

        // Shows the same two counts as text, so 2 finished steps out of 5 gives "2/5".
        holder.setText(R.id.keep_tv_progress_num,
                TextUtils.concat(
                        String.valueOf(menu.getFinish_step_count()),
                        "/",
                        String.valueOf(menu.getAll_step_count())
                ));
        holder.setText(R.id.keep_tv_coins, String.valueOf(menu.getStar_reward()));
        // A reward of zero or less hides its label, so only rewards that are actually granted
        // appear.
        holder.setVisible(R.id.keep_tv_coins, menu.getStar_reward() > 0);
        holder.setText(R.id.keep_tv_jewles, String.valueOf(menu.getDiamond_reward()));
        holder.setVisible(R.id.keep_tv_jewles, menu.getDiamond_reward() > 0);

        TextView tvState = (TextView) holder.getView(R.id.keep_tv_state);
        StateInfo stateInfo = getStateInfo(menu.getStatus());
        tvState.setBackgroundResource(stateInfo.backgroundRes);
        tvState.setText(stateInfo.text);
        // Even positions get the white background and odd ones get the blue, so position 0 is
        // white, 1 is blue and 2 is white.
        holder.setBackgroundResource(R.id.item_layout,
                position % 2 == 0 ? R.drawable.keep_bg_item_menu_white
                        : R.drawable.keep_bg_item_menu_blue);
        SimpleDraweeView sdvBox = (SimpleDraweeView) holder.getView(R.id.keep_sdv_box);
        sdvBox.setImageURI(menu.getGoods_reward());

        SimpleDraweeView sdvLogo = (SimpleDraweeView) holder.getView(R.id.keep_sdv_logo);
        sdvLogo.setImageURI(menu.getIcon());

        // The badge is shown only for the global limit type and is hidden otherwise, so a reused
        // row does not keep the badge from the item it showed before.
        if (KeepMenu.LIMIT_TYPE_GLOBAL == menu.getLimit_type()) {
            holder.setVisible(R.id.keep_iv_time, true);
            holder.setImageResource(R.id.keep_iv_time, R.drawable.keep_logo_time);
        } else {
            holder.setVisible(R.id.keep_iv_time, false);
        }
    }

    /**
     * Maps a status code to a background and a vertical label whose characters are separated by
     * newlines. An unclaimed menu gets the normal background and no text.
     */
    private StateInfo getStateInfo(int state) {
        int bgRes;
        String content = "";
        switch (state) {
            case KeepMenu.STATUS_UNCLAIM:
                bgRes = R.drawable.keep_bg_state_normal;
                break;
            case KeepMenu.STATUS_RUNNING:
                bgRes = R.drawable.keep_bg_state_running;
                content = "进\n行\n中";
                break;
            case KeepMenu.STATUS_DONE:
                bgRes = R.drawable.keep_bg_state_done;
                content = "点\n击\n领\n取";
                break;
            // The complete case sets its label and then falls into the default branch's
            // background. An unknown status also gets the complete background but keeps the empty
            // text.
            case KeepMenu.STATUS_COMPLETE:
                content = "已\n完\n成";
                // falls through to share the complete background
            default:
                bgRes = R.drawable.keep_bg_state_complete;
                break;
        }
        return new StateInfo(bgRes, content);
    }

    /**
     * Plain holder returned by getStateInfo, pairing a drawable resource with the label text.
     */
    public static class StateInfo {
        public int backgroundRes;
        public String text;

        public StateInfo(int backgroundRes, String text) {
            this.backgroundRes = backgroundRes;
            this.text = text;
        }
    }
}
