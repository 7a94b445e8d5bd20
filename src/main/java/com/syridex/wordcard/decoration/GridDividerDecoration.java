/*
 * Spaces and separates the items of a RecyclerView grid in which adapter position 0 gets no
 * offsets and later positions are laid out in spanCount columns. getItemOffsets gives the first
 * row an extra top offset and every row a bottom gap the height of the divider drawable, and it
 * splits the horizontal spacing between columns. onDrawOver draws that divider across the full
 * padded width, once for each row of attached children, starting from the second child.
 */
package com.syridex.wordcard.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.syridex.base.util.ResUtils;
import com.syridex.wordcard.R;

public class GridDividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * Number of columns; it sets both the column arithmetic and the step between the children that
     * get a divider.
     */
    private int spanCount;
    private Drawable divider;
    private int dividerPadding;
    private int firstRowTop;
    private int spacing;

    public GridDividerDecoration(int spanCount) {
        this.spanCount = spanCount;
        this.divider = ResUtils.getDrawable(R.drawable.word_list_divider);
        this.dividerPadding = ResUtils.getDimensionPixelSize(R.dimen.wordcard_book_list_divider_padding);
        this.firstRowTop = ResUtils.getDimensionPixelSize(R.dimen.wordcard_book_list_first_column_recttop);
        spacing = ResUtils.getDimensionPixelSize(R.dimen.wordcard_book_list_space);
    }

	/**
     * Draws a divider line near the top of each row.
	 */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childSize = parent.getChildCount();
        // Steps through child indexes 1, 1 + spanCount and so on; with spanCount 3 these are 1, 4,
        // 7, so one child per row marks where the line goes.
        for (int i = 1; i < childSize; i += this.spanCount) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line starts a fixed margin below that child's top and is as tall as the
            // drawable's intrinsic height.
            int top = child.getTop() + ResUtils.getDimensionPixelSize(R.dimen.wordcard_book_divider_margin_top);
            int bottom = top + this.divider.getIntrinsicHeight();

            this.divider.setBounds(left, top, right, bottom);
            this.divider.draw(c);
        }
    }

    /**
     * Sets each item's offsets; items near the start get an extra top margin.
     */
    @Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        //outRect左右上下偏移，每一个item偏移多少
        int itemPosition = parent.getChildAdapterPosition(view);
        // Counting starts from position 1, so with spanCount 3, positions 1 and 4 are column 0 and
        // position 3 is column 2; the value is not used for position 0.
        int column = (itemPosition - 1) % this.spanCount;
        if (itemPosition == 0) {
            //position 0 gets no offsets
        } else {
            // Positions 1 to spanCount, the first row, get the first-row top offset.
            if (itemPosition <= this.spanCount) {
                outRect.set(0, this.firstRowTop, 0, this.divider.getIntrinsicHeight());
            } else {
                outRect.set(0, 0, 0, this.divider.getIntrinsicHeight());
            }
            //each column's left and right 
            outRect.left = this.spacing - column * this.spacing / this.spanCount;
            // With spacing 30 and spanCount 3, columns 0, 1 and 2 get left/right offsets of 30/10,
            // 20/20 and 10/30, so every gap between neighbours adds up to 30 and both outer edges
            // get 30.
            outRect.right = (column + 1) * this.spacing / this.spanCount;
        }

    }
}
