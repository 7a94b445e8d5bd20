/*
 * Flattens a KeepMenuDetail into a list of DetailItem entries, the plan intro first and then one
 * entry per step, and binds each entry with one of two layouts. buildItems produces that list for
 * both the constructor and setDetail. The stored type of each item drives getItemViewType,
 * getLayoutId and the branch taken in bindView. The intro row fills a container with one row per
 * ability, reusing rows already inflated there; step rows show the step name and its tasks one per
 * line.
 */
package com.syridex.keep.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syridex.core.adapter.BaseListAdapter;
import com.syridex.core.adapter.ViewHolder;
import com.syridex.keep.R;
import com.syridex.keep.bean.KeepMenuDetail;
import com.syridex.keep.bean.KeepMenuDetail.PlanDetailBean.AbilityBean;
import com.syridex.keep.bean.KeepMenuDetail.PlanDetailBean.StepsBean;
import com.syridex.keep.bean.KeepMenuDetail.PlanIntro;

import java.util.ArrayList;
import java.util.List;

public class MenuDetailAdapter extends BaseListAdapter<MenuDetailAdapter.DetailItem>
{
    /**
     * Used to inflate ability rows in bindView.
     */
    private Context context;

    public MenuDetailAdapter(Context context, KeepMenuDetail keepMenuDetail) {
        super(buildItems(keepMenuDetail));
        this.context = context;
    }

    /**
     * A null detail yields an empty list. Otherwise position 0 is the intro and the steps follow
     * in their given order, so three steps give four items.
     */
    private static List<DetailItem> buildItems(KeepMenuDetail keepMenuDetail)
    {
        List<DetailItem> list = new ArrayList<>();
        if (keepMenuDetail != null)
        {
            list.add(new DetailItem(DetailItem.TYPE_INTRO, keepMenuDetail.getPlanIntro()));
            List<StepsBean> steps = keepMenuDetail.getPlan_detail().getAll_steps();
            for (StepsBean step : steps)
            {
                list.add(new DetailItem(DetailItem.TYPE_STEP, step));
            }
        }
        return list;
    }

    @Override
    public int getViewTypeCount() {
        // Two layouts, matching the type values 0 for the intro and 1 for steps.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).type;
    }

    @Override
    public int getLayoutId(int position) {
        int id;
        if (getItemViewType(position) == DetailItem.TYPE_INTRO)
            id = R.layout.keep_item_list_menu_detail_intro;
        else
            id = R.layout.keep_item_list_menu_detail_step;
        return id;
    }

    @Override
    public void bindView(ViewHolder holder, DetailItem item, int position, ViewGroup parent) {
        if (getItemViewType(position) == DetailItem.TYPE_INTRO)
        {
            // data holds a PlanIntro here because buildItems pairs TYPE_INTRO only with
            // getPlanIntro.
            PlanIntro intro = (PlanIntro) item.data;
            holder.setText(R.id.keep_tv_intro, intro.desc);
            LinearLayout llContainer = (LinearLayout) holder.getView(R.id.keep_ll_ability_container);
            LayoutInflater inflater = LayoutInflater.from(context);

            // reuse the ability rows already inflated into the container, unless their count changed
            int size = intro.abilitys.size();
            if (llContainer.getChildCount() != size)
                llContainer.removeAllViews();
            boolean hasChildren = llContainer.getChildCount() > 0;
            for (int i = 0; i < size; i++)
            {
                AbilityBean ability = intro.abilitys.get(i);
                View abilityRoot;
                if (hasChildren)
                {
                    abilityRoot = llContainer.getChildAt(i);
                } else {
                    // attachToRoot is false, so the row gets the container's layout params without
                    // being attached yet; addView then attaches it once.
                    abilityRoot = inflater.inflate(R.layout.keep_item_ability_layout, llContainer, false);
                    llContainer.addView(abilityRoot);
                }
                TextView tvAbility = (TextView) abilityRoot.findViewById(R.id.keep_tv_ability);
                // Renders the user's value, a "+", and the planned gain in a highlight colour. For
                // example, user 3 and plan 2 show 3+2 with the 2 coloured.
                tvAbility.setText(Html.fromHtml(String.format(ability.getUser()
                        + "+<font color=\"#f8b62d\">" + ability.getPlan() + "</font>")));
                ImageView ivAbilityName = (ImageView) abilityRoot.findViewById(R.id.keep_tv_ability_name);
                ivAbilityName.setImageResource(getAbilityIcon(ability.getName()));
                ProgressBar progressBar = (ProgressBar) abilityRoot.findViewById(R.id.keep_pb_ability);
                // Primary progress is the current value and secondary progress adds the planned
                // gain. With max 10, user 3 and plan 2, the bar fills to 3 and the secondary band
                // reaches 5.
                progressBar.setMax(ability.getMax());
                progressBar.setProgress(ability.getUser());
                progressBar.setSecondaryProgress(ability.getUser() + ability.getPlan());
            }
        } else {
            StepsBean step = (StepsBean) item.data;
            holder.setText(R.id.keep_tv_step_name, step.getName());
            // Joins the tasks with newlines and drops the final one. Tasks "a" and "b" give
            // "a\nb", and no tasks give an empty string.
            StringBuilder sb = new StringBuilder();
            for (String task : step.getTasks())
            {
                sb.append(task).append("\n");
            }
            holder.setText(R.id.keep_tv_step_content, sb.length() == 0 ? "" : sb.substring(0, sb.length() - 1));
        }
    }

    /**
     * Empties the list returned by getItems in place, refills it with a rebuilt item list and then
     * asks the list to redraw. A null detail leaves it empty.
     */
    public void setDetail(KeepMenuDetail keepMenuDetail) {
        List<DetailItem> items = getItems();
        items.clear();
        items.addAll(buildItems(keepMenuDetail));
        super.notifyDataSetChanged();
    }

    /**
     * Maps a known ability name to its label drawable. Any other name leaves the result at 0.
     */
    private int getAbilityIcon(String name) {
        int resId = 0;
        switch (name) {
            case "oral_communication":
                resId = R.drawable.keep_name_oral_communication;
                break;
            case "create_association":
                resId = R.drawable.keep_name_create_association;
                break;
            case "relationships":
                resId = R.drawable.keep_name_relationships;
                break;
            case "logical_thinking":
                resId = R.drawable.keep_name_logical_thinking;
                break;
            case "listening_training":
                resId = R.drawable.keep_name_listening_training;
                break;
            case "personality_training":
                resId = R.drawable.keep_name_personality_training;
                break;
            case "habits_developing":
                resId = R.drawable.keep_name_habits_developing;
                break;
            case "reading_comprehension":
                resId = R.drawable.keep_name_reading_comprehension;
                break;
        }
        return resId;
    }

    /**
     * One row of the list. type selects the layout and tells bindView how to cast data: a
     * PlanIntro for TYPE_INTRO or a StepsBean for TYPE_STEP.
     */
    public static class DetailItem {
        public static final int TYPE_INTRO = 0;
        public static final int TYPE_STEP = 1;
        public static final int TYPE_UNUSED = 2;

        public int type;
        public Object data;

        public DetailItem(int type, Object data)
        {
            this.type = type;
            this.data = data;
        }
    }
}
