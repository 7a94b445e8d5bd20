// Stand-in for the outside EPUB reader module's book screen: shows the unzipped book's page images
// (sorted by name) one at a time, and like the app's other task screens reports its task_id on finish.
package com.crazylonely.reader;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syridex.bus.RxUtils;
import com.syridex.bus.event.CodeEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DisneyEpubDisplayActivity extends Activity implements View.OnClickListener {
    private final List<File> pages = new ArrayList<>();
    private int index;
    private ImageView pageView;
    private TextView pageText;
    private Button prevButton;
    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String folder = getIntent().getStringExtra("folderpath");
        if (folder != null) addPages(new File(folder));
        Collections.sort(pages);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(this);
        titleView.setText(getIntent().getStringExtra("title"));
        root.addView(titleView);
        pageView = new ImageView(this);
        root.addView(pageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(this);
        prevButton = new Button(this);
        prevButton.setText("上一页");
        prevButton.setOnClickListener(this);
        bar.addView(prevButton);
        pageText = new TextView(this);
        bar.addView(pageText);
        nextButton = new Button(this);
        nextButton.setOnClickListener(this);
        bar.addView(nextButton);
        root.addView(bar);
        setContentView(root);
        showPage(0);
    }

    private void addPages(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) {
                addPages(file);
            } else if (file.getName().toLowerCase().matches(".*\\.(png|jpe?g|gif|webp|bmp)")) {
                pages.add(file);
            }
        }
    }

    private void showPage(int i) {
        index = i;
        pageView.setImageBitmap(pages.isEmpty() ? null : BitmapFactory.decodeFile(pages.get(i).getPath()));
        pageText.setText(Math.min(i + 1, pages.size()) + "/" + pages.size());
        prevButton.setEnabled(i > 0);
        nextButton.setText(i + 1 < pages.size() ? "下一页" : "完成");
    }

    @Override
    public void onClick(View v) {
        if (v == prevButton) {
            showPage(index - 1);
        } else if (index + 1 < pages.size()) {
            showPage(index + 1);
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        int taskId = getIntent().getIntExtra("task_id", 0);
        if (taskId != 0) {
            RxUtils.post(new CodeEvent(taskId));
        }
    }
}
