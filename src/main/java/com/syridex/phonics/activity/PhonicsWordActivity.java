/*
 * Plays one downloaded phonics item word by word and finishes after the last. The MenuItem extra
 * selects the data folder; PhonicsDataSource reads its words, and the first word is bound once the
 * PhonicsView is laid out. Each WordSequenceEvent for the word on screen schedules the next word
 * after that sequence's duration plus a fixed pause. Completing the last word sets completed, so
 * finish posts the task id as a CodeEvent once when a task id was given.
 */
package com.syridex.phonics.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.syridex.bus.RxBus;
import com.syridex.bus.RxUtils;
import com.syridex.bus.event.CodeEvent;
import com.syridex.core.ToastUtils;
import com.syridex.core.activity.BaseActivity;
import com.syridex.core.constant.PrefKeys;
import com.syridex.phonics.R;
import com.syridex.phonics.bean.MenuItem;
import com.syridex.phonics.bean.WordsData;
import com.syridex.phonics.bean.event.WordSequenceEvent;
import com.syridex.phonics.data.PhonicsDataSource;
import com.syridex.phonics.data.PhonicsFileManager;
import com.syridex.phonics.view.PhonicsView;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * Spells the words of one downloaded item (extra_data MenuItem) one after another in a
 * PhonicsView. After the last word it finishes; opened for a plan task (task_id), it then posts
 * the task id as a CodeEvent.
 */
public class PhonicsWordActivity extends BaseActivity {
    /**
     * Time after a word's replay before the next word comes.
     */
    private static final int NEXT_WORD_DELAY = 1000;

    /**
     * Holds the delayed next-word runnables; onDestroy clears it.
     */
    private final Handler handler = new Handler();
    private PhonicsView phonicsView;
    private TextView indexView;
    private PhonicsDataSource dataSource;
    private List<WordsData.Word> words;
    /**
     * -1 until the first word is bound; resume, pause and event handling check it so nothing
     * touches the view before then.
     */
    private int wordIndex = -1;
    private int taskId;
    private boolean completed;
    private boolean taskPosted;
    private Disposable sequenceSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.phonics_activity_word);
        findView(R.id.phonics_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        phonicsView = findView(R.id.phonics_view);
        indexView = findView(R.id.phonics_tv_index);
        taskId = getIntent().getIntExtra(PrefKeys.TASK_ID, 0);
        MenuItem item = (MenuItem) getIntent().getSerializableExtra(PrefKeys.EXTRA_DATA);
        // Without a data url there is no folder to read, so the screen closes.
        if (item == null || item.dataUrl == null) {
            finish();
            return;
        }
        dataSource = new PhonicsDataSource(PhonicsFileManager.getInstance().pathForUrl(item.dataUrl));
        words = dataSource.getWords();
        // Missing or unreadable words.json gives an empty list, which closes the screen with a
        // message.
        if (words.isEmpty()) {
            ToastUtils.showToast(R.string.phonics_no_data);
            finish();
            return;
        }
        sequenceSubscription = RxBus.getInstance().toObservable(WordSequenceEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<WordSequenceEvent>() {
                    @Override
                    public void accept(WordSequenceEvent event) throws Exception {
                        onWordSequence(event);
                    }
                });
        // PhonicsView sizes the letters from its measured width, so the first word is bound once
        // the view has been laid out.
        phonicsView.post(new Runnable() {
            @Override
            public void run() {
                showWord(0);
            }
        });
    }

    private void showWord(int index) {
        wordIndex = index;
        // Shows a one-based counter, e.g. index 0 of 5 words reads "1/5".
        indexView.setText((index + 1) + "/" + words.size());
        phonicsView.bindWord(dataSource, words.get(index));
    }

    /**
     * The word was spelt (finished) or shown by the hint; either way the next word follows its
     * replay.
     */
    private void onWordSequence(WordSequenceEvent event) {
        // Events for any other word are ignored, so a late event cannot advance the sequence
        // twice.
        if (wordIndex < 0 || event.wordId != words.get(wordIndex).id) {
            return;
        }
        // Waits for the replay plus NEXT_WORD_DELAY. Example: a 2500 ms sequence gives the next
        // word after 3500 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (wordIndex + 1 < words.size()) {
                    showWord(wordIndex + 1);
                } else {
                    // Set before finish so finish sees it and posts the task event.
                    completed = true;
                    finish();
                }
            }
        }, event.duration + NEXT_WORD_DELAY);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (wordIndex >= 0) {
            phonicsView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (wordIndex >= 0) {
            phonicsView.pause();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Posts only after the whole list was completed, only for a task, and only once however
        // often finish runs.
        if (completed && taskId != 0 && !taskPosted) {
            taskPosted = true;
            RxBus.getInstance().post(new CodeEvent(taskId));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending next-word step so showWord does not run on a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        RxUtils.dispose(sequenceSubscription);
        if (phonicsView != null) {
            phonicsView.pause();
        }
    }
}
