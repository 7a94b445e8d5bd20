/*
 * Binds word entries into a grid, each cell showing the word's image with its English and Chinese
 * names.
 */
package com.syridex.wordcard.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.syridex.core.adapter.BaseListAdapter;
import com.syridex.core.adapter.ViewHolder;
import com.syridex.core.util.ImageLoader;
import com.syridex.wordcard.R;
import com.syridex.wordcard.bean.WordList;

import java.util.List;

public class WordGridAdapter extends BaseListAdapter<WordList.Word> {

    public WordGridAdapter(List<WordList.Word> datas) {
        super(datas);
    }

    @Override
    public int getLayoutId(int position) {
        return R.layout.wordcard_word_grid_item;
    }

    @Override
    public void bindView(ViewHolder holder, WordList.Word item, int position, ViewGroup parent) {
        // The image and both texts are set on each bind, so a recycled cell is fully overwritten.
        ImageLoader.load(item.image, (ImageView) holder.getView(R.id.iv_word_image));
        holder.setText(R.id.tv_word_en, item.name_en);
        holder.setText(R.id.tv_word_cn, item.name_cn);
    }
}
