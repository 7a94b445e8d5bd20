/*
 * Builds the map in code. The constructor walks the island ids from ISLAND_CARTOON to
 * ISLAND_SONGS, starts a new row of equal height every COLUMNS ids, and gives each island an equal
 * share of its row. Each island is a vertical cell with a 64dp icon and a title: the text comes
 * from the english_islands array and the background from IslandIconMapper. The listener is read
 * when a tap happens, so it may be set after construction.
 */
package com.syridex.english.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syridex.english.R;
import com.syridex.english.resource.IslandIconMapper;

/**
 * The island map: the eight islands in two rows, each its picture with its English and Chinese
 * name. A tap reports the island id (IslandIconMapper.ISLAND_*, also the island view's tag).
 */
public class MainIslandUi extends LinearLayout {

    public interface IslandClickListener {
        void onIslandClick(int islandId);
    }

    private static final int COLUMNS = 4;

    private IslandClickListener listener;

    public MainIslandUi(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout row = null;
        for (int id = IslandIconMapper.ISLAND_CARTOON; id <= IslandIconMapper.ISLAND_SONGS; id++) {
            // A row starts whenever id - 1 is a multiple of COLUMNS. With ids 1 to 8 that is ids 1
            // and 5, which gives rows of ids 1-4 and 5-8.
            if ((id - 1) % COLUMNS == 0) {
                row = new LinearLayout(context);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            }
            row.addView(island(context, id), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    private View island(Context context, final int id) {
        LinearLayout island = new LinearLayout(context);
        island.setOrientation(VERTICAL);
        island.setGravity(Gravity.CENTER);
        island.setTag(id);
        island.addView(image(context, IslandIconMapper.getIslandIcon(id)), new LayoutParams(dp(64), dp(64)));
        TextView title = new TextView(context);
        // The array is indexed by id - 1, so its names must follow island-id order, with the first
        // id at index 0.
        title.setText(getResources().getStringArray(R.array.english_islands)[id - 1]);
        title.setBackgroundResource(IslandIconMapper.getChineseTitleIcon(id));
        title.setTextColor(Color.WHITE);
        title.setGravity(Gravity.CENTER);
        title.setPadding(dp(4), 0, dp(4), 0);
        island.addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        island.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onIslandClick(id);
                }
            }
        });
        return island;
    }

    private ImageView image(Context context, int resId) {
        ImageView view = new ImageView(context);
        view.setImageResource(resId);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        return view;
    }

    private int dp(int value) {
        // The result is truncated, so 64dp at density 1.5 gives 96px and 4dp at density 0.75 gives
        // 3px.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    public void setIslandClickListener(IslandClickListener listener) {
        this.listener = listener;
    }
}
