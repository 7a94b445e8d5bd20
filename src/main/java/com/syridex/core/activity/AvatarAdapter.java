/*
 * Grid adapter for avatar choices. Each cell loads the avatar image and gets a highlighted frame
 * if it is the selected position. A price label appears for paid avatars the current user has not
 * yet bought. The selected index starts from the user's current photo URL and can later be set or
 * cleared by the caller.
 */
package com.syridex.core.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syridex.core.CoreApplication;
import com.syridex.core.R;
import com.syridex.core.adapter.BaseListAdapter;
import com.syridex.core.adapter.ViewHolder;
import com.syridex.core.bean.Config;
import com.syridex.core.util.ImageLoader;

import java.util.List;

class AvatarAdapter extends BaseListAdapter<Config.Avatar> {

    /**
     * -1 means no cell is highlighted, because no position equals it.
     */
    private int selectedPosition = -1;

    public AvatarAdapter(List<Config.Avatar> data) {
        super(data);
        updateSelectedPosition(data);
    }

    @Override
    public int getLayoutId(int position) {
        return R.layout.myavatar_item_grid;
    }

    @Override
    public void bindView(ViewHolder viewHolder, Config.Avatar avatar, int position, ViewGroup parent) {
        ImageLoader.display(avatar.url, (ImageView) viewHolder.getView(R.id.avatar));

        if (selectedPosition == position) {
            viewHolder.getView(R.id.avatar).setBackgroundResource(R.drawable.avatar_frame_selected);
        } else {
            viewHolder.getView(R.id.avatar).setBackgroundResource(R.drawable.avatar_frame);
        }

        // The price shows only when the price is non-zero and the avatar id is not in the user's
        // bought list. INVISIBLE keeps the label's layout space, unlike GONE.
        if (avatar.price != 0 && !CoreApplication.selfInfo.buy_avatars.contains(avatar.id)) {
            viewHolder.getView(R.id.price).setVisibility(View.VISIBLE);
            viewHolder.setText(R.id.price, String.valueOf(avatar.price));
        } else {
            viewHolder.getView(R.id.price).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Matches by equality between the user's photo URL and each avatar URL. If several match, the
     * last index wins. If none match, the previous value stays, for example -1 on the first call
     * from the constructor.
     */
    public void updateSelectedPosition(List<Config.Avatar> data) {
        for (int i = 0; i < data.size(); i++) {
            if (CoreApplication.selfInfo.getPhoto().equals(data.get(i).url)) {
                selectedPosition = i;
            }
        }
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void clearSelection() {
        selectedPosition = -1;
    }

}
