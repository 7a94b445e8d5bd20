/*
 * Runs a word-learning session for one chapter: once the audio service binds, it fetches the
 * chapter's word list and then shows each word with its picture, texts and a hidden
 * multiple-choice quiz. A Handler drives the steps for each word: the loaded picture starts the
 * audio, finished playback (or a playback error) reveals the options, and a correct pick moves to
 * the next word after a short pause. After the last word, a panel lists all the words and offers
 * either to restart locally or to mark the chapter done on the server and reload it. The words
 * list and currentIndex are shared by all these steps, and finish() posts a task event when a task
 * session reached its end.
 */
package com.syridex.wordcard.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.syridex.base.util.DimenUtil;
import com.syridex.bus.LoadingSubscriber;
import com.syridex.bus.RxUtils;
import com.syridex.bus.event.CodeEvent;
import com.syridex.core.activity.AudioBindingActivity;
import com.syridex.core.audio.AudioPlayer;
import com.syridex.core.stats.EventTracker;
import com.syridex.core.util.ImageLoader;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;
import com.syridex.wordcard.R;
import com.syridex.wordcard.adapter.WordGridAdapter;
import com.syridex.wordcard.bean.WordList;
import com.syridex.wordcard.widget.OptionView;

import java.util.ArrayList;
import java.util.List;

public class WordCard_LearnActivity extends AudioBindingActivity implements View.OnClickListener {

    /**
     * Read from the "id" extra and sent as the chapter id with both server actions.
     */
    private int chapterId;
    /**
     * Read from the "task_id" extra; 0 means no task, and any other value changes what the keep
     * button and finish() do.
     */
    private int taskId;
    private RelativeLayout wordContainer;
    private LinearLayout audioLayout;
    private LinearLayout optionsLayout;
    private RelativeLayout achievementLayout;
    private SimpleDraweeView wordPicView;
    private TextView wordIndexView;
    private TextView tipsView;
    private TextView wordEnView;
    private TextView wordCnView;
    private List<WordList.Word> words;
    private WordList.Word currentWord;
    /**
     * Position in words of the word on screen; it starts at 0 and is reset to 0 by resetProgress.
     */
    private int currentIndex = 0;
    private TextView achievementView;
    private GridView wordGrid;
    private ArrayList<OptionView> optionViews;

    private static final int MSG_SHOW_WORD = 1;
    private static final int MSG_ANSWER_CORRECT = 2;
    private static final int MSG_SHOW_OPTIONS = 3;

    private static final int STATE_WORD = 1;
    private static final int STATE_QUIZ = 2;
    private Animation popEnterAnimation, popExitAnimation;
    /**
     * True once the last word is answered, so back leaves at once instead of asking first.
     */
    private boolean finished;
    /**
     * Set only on completion with a nonzero taskId, and checked in finish() before the event is
     * posted.
     */
    private boolean taskReportable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.wordcard_activity_learn);
        initViews();
        chapterId = getIntent().getIntExtra("id", 0);
        taskId = getIntent().getIntExtra("task_id", 0);
    }

    private void initViews() {
        wordContainer = (RelativeLayout) this.findViewById(R.id.rl_word);
        audioLayout = (LinearLayout) this.findViewById(R.id.ll_audio);
        optionsLayout = (LinearLayout) this.findViewById(R.id.ll_options);
        achievementLayout = (RelativeLayout) this.findViewById(R.id.ll_achievement);
        wordIndexView = (TextView) this.findViewById(R.id.tv_word_index);
        tipsView = (TextView) this.findViewById(R.id.tv_tips);
        wordEnView = (TextView) this.findViewById(R.id.tv_word_en);
        wordCnView = (TextView) this.findViewById(R.id.tv_word_cn);
        achievementView = (TextView) this.findViewById(R.id.tv_achievement);
        wordPicView = (SimpleDraweeView) this.findViewById(R.id.iv_word_pic);
        wordGrid = (GridView) this.findViewById(R.id.grid_word);
        wordPicView.setOnClickListener(this);
        this.findViewById(R.id.btn_back).setOnClickListener(this);
        this.findViewById(R.id.btn_sound).setOnClickListener(this);
        this.findViewById(R.id.btn_renew).setOnClickListener(this);
        this.findViewById(R.id.btn_keep).setOnClickListener(this);
        popEnterAnimation = AnimationUtils.loadAnimation(this, R.anim.pop_enter);
        popExitAnimation = AnimationUtils.loadAnimation(this, R.anim.pop_exit);
        wordPicView.setClickable(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only paused playback is resumed, matching the pause done in onPause.
        if (audioService != null && audioService.getState() == AudioPlayer.STATE_PAUSED)
            audioService.resume();
    }

    @Override
    protected void onAudioServiceConnected() {
        // The chapter is requested only after the audio service is bound, so the first word's
        // audio can play as soon as its picture loads.
        loadChapter(this.chapterId);
    }

    private void loadChapter(int id) {
        ApiRequest.create(ApiRequest.MODE_SUBMIT, ApiConfig.himiUrl)
                .setUseCache(false)
                .setResponseType(new TypeToken<WordList>() {
                }.getType())
                .addParams("action", "learn_word_book_chapter", "id", String.valueOf(id))
                .subscribe(new LoadingSubscriber<WordList>() {
                    @Override
                    public void onSuccess(WordList response) {
                        super.onSuccess(response);
                        // Stored before showCurrentWord, which reads this list.
                        words = response.words;
                        showCurrentWord();
                    }
                }.setShowLoading(true));

    }

    private void showCurrentWord() {
        // Needs words loaded and currentIndex within range; every caller keeps it there by
        // advancing only while the index is below size - 1 and by resetting it to 0.
        this.currentWord = this.words.get(currentIndex);
        achievementLayout.setVisibility(View.INVISIBLE);
        wordContainer.setVisibility(View.VISIBLE);
        tipsView.setVisibility(View.INVISIBLE);
        audioLayout.setVisibility(View.VISIBLE);
        optionsLayout.setVisibility(View.INVISIBLE);
        handler.removeMessages(MSG_SHOW_OPTIONS);
        // The picture stays unclickable until its image has loaded; then the Handler plays the
        // word's audio, which in turn leads to the options.
        ImageLoader.load("", currentWord.image, wordPicView, new ImageLoader.OnLoadListener() {
            @Override
            public void onLoaded() {
                WordCard_LearnActivity.this.wordPicView.setClickable(true);
                handler.sendEmptyMessage(MSG_SHOW_WORD);
            }
        });
        // The first of ten words shows "1/10".
        wordIndexView.setText((currentIndex + 1) + "/" + this.words.size());
        wordEnView.setText(currentWord.name_en);
        wordCnView.setText(currentWord.name_cn);
        // Options are rebuilt for every word but stay invisible until showOptions runs.
        createOptionViews(currentWord);
    }

    private void playAudio(WordList.Word word) {
        // Nothing plays once the screen has finished and released the service.
        if (audioService != null)
            this.audioService.playUrl(word.audio);
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        // Options appear 3 s after playback ends. Replays after they are shown queue nothing, a
        // duplicate message only repeats the same visibility changes, and one still queued is
        // dropped when the next word shows.
        if (optionsLayout.getVisibility() != View.VISIBLE) {
            handler.sendEmptyMessageDelayed(MSG_SHOW_OPTIONS, 3000);
        }
    }

    @Override
    public void onError(Throwable e, String s) {
        super.onError(e, s);
        // On a playback error the options appear at once instead of after the 3 s delay, so the
        // quiz is never blocked by missing audio.
        if (optionsLayout.getVisibility() != View.VISIBLE) {
            handler.sendEmptyMessage(MSG_SHOW_OPTIONS);
        }
    }


    private void createOptionViews(WordList.Word word) {
        optionsLayout.removeAllViews();
        optionViews = new ArrayList<>();
        for (int i = 0; i < word.quiz.options.size(); i++) {
            OptionView view = new OptionView(this);
            view.setText(word.quiz.options.get(i));
            // The view id is the option's index in quiz.options, which lets the click listener and
            // the Handler find the option again.
            view.setId(i);
            view.setOnClickListener(optionClickListener);
            optionViews.add(view);
            optionsLayout.addView(view);
        }
    }

    View.OnClickListener optionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = v.getId();
            // The clicked option is looked up by its view id in the current word's quiz.
            if (words.get(currentIndex).quiz.options.get(index).is_answer) {
                ((OptionView) v).markCorrect();
                // The correct option and the picture are made unclickable so neither can be tapped
                // again while the move to the next word is pending.
                v.setClickable(false);
                Message msg = Message.obtain();
                msg.what = MSG_ANSWER_CORRECT;
                Bundle data = new Bundle();
                data.putInt("index", index);
                msg.setData(data);
                // The 500 ms delay keeps the correct mark on screen before the view changes; the
                // index travels in the message so the Handler can check it again.
                handler.sendMessageDelayed(msg, 500);
                wordPicView.setClickable(false);
            } else {
                Animation shake = AnimationUtils.loadAnimation(WordCard_LearnActivity.this, R.anim.shake);
                v.startAnimation(shake);
            }
        }
    };

    private void showOptions() {
        tipsView.setVisibility(View.VISIBLE);
        audioLayout.setVisibility(View.INVISIBLE);
        optionsLayout.setVisibility(View.VISIBLE);
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_SHOW_WORD) {
                playAudio(currentWord);
            } else if (msg.what == MSG_ANSWER_CORRECT) {
                int index = msg.getData().getInt("index");
                // The answer is read again from the word at currentIndex when the delayed message
                // arrives.
                if (words.get(currentIndex).quiz.options.get(index).is_answer) {
                    // With three words, answers at index 0 and 1 move on, and the answer at index
                    // 2 opens the completion panel.
                    if (currentIndex < words.size() - 1) {
                        currentIndex++;
                        showCurrentWord();
                    } else {
                        EventTracker.trackEvent(WordCard_LearnActivity.this, "island_words_learn_complete");
                        finished = true;
                        wordContainer.setVisibility(View.INVISIBLE);
                        achievementLayout.setVisibility(View.VISIBLE);
                        achievementLayout.startAnimation(popEnterAnimation);
                        achievementView.setText("你已经学习了" + words.size() + "个单词");
                        // The grid lists every word of the session.
                        wordGrid.setAdapter(new WordGridAdapter(words));
                        // Only a task session is marked for reporting, and the report itself
                        // happens in finish().
                        if(taskId != 0) {
                            taskReportable = true;
                        }
                    }
                }
            } else if (msg.what == MSG_SHOW_OPTIONS) {
                WordCard_LearnActivity.this.showOptions();
            }
        }
    };

    /**
     * Restarts the words already held in memory from the first one, with no server call.
     */
    private void renewChapter() {
        resetProgress();
        showCurrentWord();
    }

    /**
     * Reports the chapter as finished, then reloads it from the server; the success path starts
     * again at the first word because progress was reset before the request.
     */
    private void keepChapter() {
        resetProgress();
        ApiRequest.create(ApiRequest.MODE_SUBMIT, ApiConfig.himiUrl)
                .setResponseType(new TypeToken<Object>() {
                }.getType())
                .addParams("action", "finish_word_book_chapter",
                        "id", String.valueOf(chapterId),
                        "learning_type", String.valueOf(1))
                .subscribe(new LoadingSubscriber<Object>() {
                    @Override
                    public void onSuccess(Object response) {
                        super.onSuccess(response);
                        loadChapter(chapterId);
                    }
                }.setShowLoading(true));

    }

    private void resetProgress() {
        currentIndex = 0;
        finished = false;

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            if (!finished)
                showLeaveDialog();
            else
                finish();
        } else if (v.getId() == R.id.btn_sound || v.getId() == R.id.iv_word_pic) {
            playAudio(currentWord);
        } else if (v.getId() == R.id.btn_renew) {
            achievementLayout.startAnimation(popExitAnimation);
            renewChapter();
        } else if (v.getId() == R.id.btn_keep) {
            achievementLayout.startAnimation(popExitAnimation);

            // For a task session, keep just closes the screen, and finish() then posts the task
            // event.
            if (taskId != 0) {
                finish();
            } else {
                keepChapter();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is paused while the screen is hidden; onResume continues it.
        if (audioService != null)
            audioService.pause();
    }

    @Override
    public void onBackPressed() {
        // Until the session is complete, leaving asks for confirmation first.
        if (!finished)
            showLeaveDialog();
        else
            finish();
    }

    public void showLeaveDialog() {
        // The dialog is shown before its window is changed, after which the window is resized, set
        // to top-left with a 30 dp vertical offset, and given the custom layout.
        final Dialog dialog = new AlertDialog.Builder(this).create();
        View view = getLayoutInflater().inflate(R.layout.wordcard_notice_dialog, null);
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Full width, height fitted to the content.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        lp.y = DimenUtil.dpToPx(30);
        window.setAttributes(lp);
        window.setGravity(Gravity.LEFT | Gravity.TOP);
        window.setContentView(view);
        view.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        // Confirming both closes the dialog and ends the activity.
        view.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // The CodeEvent carries the task id and is posted only when a nonzero task id is set and
        // the last word was answered.
        if(taskId != 0 && taskReportable){
            RxUtils.post(new CodeEvent(taskId));
        }
    }
}
