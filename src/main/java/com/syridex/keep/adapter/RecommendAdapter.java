/*
 * RecyclerView adapter that shows each KeepMenu's name and limit badge and opens
 * KeepDetailActivity for the tapped menu. Rows are inflated from one layout and bound by position
 * from the public menus list, which getItemCount also reads.
 */
package com.syridex.keep.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syridex.core.adapter.RecyclerHolder;
import com.syridex.keep.R;
import com.syridex.keep.activity.KeepDetailActivity;
import com.syridex.keep.bean.KeepMenu;

import java.util.List;

/**
 * simple adapter for recommend menu list
 */
public class RecommendAdapter extends RecyclerView.Adapter<RecyclerHolder> {
    public Context context;
    /**
     * Read by position at bind time and for the item count.
     */
    public List<KeepMenu> menus;

    public RecommendAdapter(Context context, List<KeepMenu> menus) {
        this.context = context;
        this.menus = menus;
    }

    @Override
    public RecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.keep_item_list_recommend, parent, false);
        return new RecyclerHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerHolder holder, int position) {
        final KeepMenu menu = menus.get(position);
        holder.setText(R.id.keep_tv_name, menu.getName());
        // The tapped menu travels as the "extra_data" extra; because putExtra accepts it, KeepMenu
        // is Parcelable or Serializable. The intent is built from the application context but
        // started from the adapter's context.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context.getApplicationContext(), KeepDetailActivity.class);
                intent.putExtra("extra_data", menu);
                context.startActivity(intent);
            }
        });
        // No limit hides the badge. The global limit shows the clock logo, and any other limit
        // type shows the countdown icon.
        if (menu.getLimit_type() == KeepMenu.LIMIT_TYPE_NONE) {
            holder.setVisible(R.id.keep_iv_time, false);
        } else {
            holder.setVisible(R.id.keep_iv_time, true);
            holder.setImageResource(R.id.keep_iv_time, KeepMenu.LIMIT_TYPE_GLOBAL
                    == menu.getLimit_type() ? R.drawable.keep_logo_time : R.drawable.keep_ic_countdown);
        }
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context.getApplicationContext(), KeepDetailActivity.class);
                intent.putExtra("extra_data", menu);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return menus.size();
    }
}
