/*
 * Runs a drag-the-letters word game. bindWord() builds a correct mark, a word picture, and one
 * island slot and one letter image for each letter, and onLayout() parks each letter on its slot
 * and tags it with that slot's rectangle. Two seconds later startIntro() plays the word, then
 * arrangeLetters() scatters the letters in shuffled order and enables dragging. A letter dragged
 * onto its own slot locks there. Once all letters are placed, playSequence() plays each letter
 * sound, then the word, and posts a WordSequenceEvent. One Timer holds every scheduled task, so
 * pause() cancels it and resume() rebuilds the word on a new Timer.
 */
package com.syridex.phonics.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.syridex.base.util.DimenUtil;
import com.syridex.bus.RxBus;
import com.syridex.core.listener.AnimationListenerAdapter;
import com.syridex.core.util.ImageLoader;
import com.syridex.phonics.R;
import com.syridex.phonics.bean.ItemSize;
import com.syridex.phonics.bean.WordsData;
import com.syridex.phonics.bean.event.WordSequenceEvent;
import com.syridex.phonics.data.PhonicsDataSource;
import com.syridex.phonics.sound.SoundPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class PhonicsView extends ViewGroup {
    /**
     * This is the top edge of the scattered row that arrangeLetters() and drag release move
     * letters to. rowBottom is the bottom edge shared by every letter slot.
     */
    private final int rowTop = DimenUtil.dpToPx(246);
    private final int rowBottom = DimenUtil.dpToPx(132);
    private final int iconSize = DimenUtil.dpToPx(37);
    private final int letterHeight = DimenUtil.dpToPx(80);
    private final int gap = DimenUtil.dpToPx(10);
    /**
     * The length in milliseconds of the bounce that plays when a letter locks into its slot.
     */
    private final int defaultDuration = 1000;
    /**
     * The indexes follow the island drawables 1 to 5; islandOffset() uses each entry as how far a
     * slot reaches above the row's bottom edge.
     */
    private final int[] islandOffsets = new int[]{DimenUtil.dpToPx(12), DimenUtil.dpToPx(17), DimenUtil.dpToPx(13),
            DimenUtil.dpToPx(16), DimenUtil.dpToPx(31)};
    /**
     * These four islands are cycled by letter position for letter names shorter than 3 characters.
     * lastIcon is used for every longer name.
     */
    private final int[] islandIcons = new int[]{R.drawable.phonics_letter_island_1, R.drawable.phonics_letter_island_2,
            R.drawable.phonics_letter_island_3, R.drawable.phonics_letter_island_4};
    private final int lastIcon = R.drawable.phonics_letter_island_5;
    /**
     * Unscaled width and height for islands 1 to 5, in that order. getItemSize() maps a drawable
     * id to its entry.
     */
    private List<ItemSize> itemSizes;
    private SoundPlayer soundPlayer;
    private PhonicsDataSource dataSource;
    private WordsData.Word currentWord;
    /**
     * slotIcons and letterViews are parallel by letter index. shuffledViews holds the same letter
     * views in random order and is rebuilt on every layout pass.
     */
    private List<ImageView> slotIcons;
    private List<SimpleDraweeView> letterViews;
    private List<SimpleDraweeView> shuffledViews;
    private int firstSlotLeft;
    private ViewDragHelper dragHelper;
    private ImageView correctIcon;
    private SimpleDraweeView wordImage;
    /**
     * Both tasks are created when the intro ends. They are cancelled when the last letter is
     * placed, or dropped together with the Timer by pause().
     */
    private TimerTask hintTask;
    private Timer timer;
    private float scale;
    private TimerTask saveProgressTask;
    private boolean paused;
    private Handler handler = new Handler();
    /**
     * Counts the letters locked into their slots. When it reaches letterViews.size(), the replay
     * runs and the pending tasks are cancelled.
     */
    private int completedCount;

    public PhonicsView(Context context) {
        super(context);
        init();
    }

    public PhonicsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhonicsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = 21)
    public PhonicsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        // Each child is sized from its own LayoutParams: the fixed icon and slot sizes, 150dp for
        // the word image, and the scaled letter height.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * Under UNSPECIFIED the result stays 0, so the view only gets a size when the parent gives it
     * a bound. measureHeight() follows the same rule.
     */
    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result = 0;
        switch (specMode) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }
        return result;
    }

    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result = 0;
        switch (specMode) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }
        return result;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutWordImage(l, t, r, b);
        layoutLetters(l, t, r, b);
        layoutCorrectIcon(l, t, r, b);
    }

    private void layoutCorrectIcon(int l, int t, int r, int b) {
        if (correctIcon != null) {
            // The correct mark is pinned 10dp in from the right edge and 8dp down from the top, as
            // an iconSize square.
            int right = getWidth() - DimenUtil.dpToPx(10);
            int top = DimenUtil.dpToPx(8);
            int left = right - iconSize;
            int bottom = top + iconSize;
            correctIcon.layout(left, top, right, bottom);
        }
    }

    private void layoutWordImage(int l, int t, int r, int b) {
        if (wordImage != null) {
            int imageWidth = wordImage.getMeasuredWidth();
            // The word image is centred horizontally, with its bottom 30dp above this view's
            // bottom.
            int left = (this.getMeasuredWidth() - imageWidth) / 2;
            int bottom = this.getMeasuredHeight() - DimenUtil.dpToPx(30);
            int top = bottom - wordImage.getMeasuredHeight();
            int right = left + imageWidth;
            wordImage.layout(left, top, right, bottom);
        }
    }

    private void layoutLetters(int l, int t, int r, int b) {
        // slotIcons is created in init(), so this block runs on every layout pass. Any relayout
        // therefore puts every letter back on its slot and reshuffles shuffledViews.
        if (slotIcons != null) {
            int lettersWidth = 0;
            for (SimpleDraweeView letterView : letterViews) {
                lettersWidth += letterView.getMeasuredWidth();
            }
            shuffledViews.clear();
            // The row is centred using the letters' total width plus one gap between neighbours.
            // Example: three 50 px letters in a 500 px view give (500 - 150 - 20) / 2 = 165.
            firstSlotLeft = (this.getMeasuredWidth() - lettersWidth - (slotIcons.size() - 1) * gap) / 2;
            int left = firstSlotLeft;
            int size = letterViews.size();
            for (int i = 0; i < size; i++) {
                SimpleDraweeView letterView = letterViews.get(i);
                int width = letterView.getMeasuredWidth();
                int height = letterView.getMeasuredHeight();
                int right = left + width;
                // Letters stand on rowBottom. Their height is letterHeight scaled, and they are as
                // wide as they are tall.
                int top = rowBottom - height;
                letterView.layout(left, top, right, rowBottom);
                // the slot rect is kept as the view's tag so the letter can snap back into it
                Rect rect = new Rect();
                rect.set(left, top, right, rowBottom);
                letterView.setTag(rect);
                // The index tag maps a letter view back to its entry in word.abcs for every sound
                // lookup.
                letterView.setTag(R.string.phonics_key_index, i);

                ImageView slot = slotIcons.get(i);
                int slotWidth = slot.getMeasuredWidth();
                // Example: a 60 px letter over a 40 px slot puts the slot 10 px right of the
                // letter's left edge. A wider slot starts left of the letter.
                left = (width - slotWidth) / 2 + left;// 图标居中于字母
                // The slot's tag is its drawable id, set in createSlotIcon(), so the slot rises
                // above the row bottom by that island's offset.
                top = rowBottom - islandOffset((Integer) slot.getTag());
                // The slot top is that island's offset above rowBottom, and the slot extends down
                // by its own height, so it overlaps the letter's base.
                slot.layout(left, top, left + slotWidth, top + slot.getMeasuredHeight());

                // The next letter starts after this letter's right edge plus the gap. The slot
                // shift above therefore never builds up along the row.
                left = right + gap;

                shuffledViews.add(letterView);
            }

            Collections.shuffle(shuffledViews);
            // the first letter must not stay in the first position after shuffling
            if (shuffledViews.size() > 1 && shuffledViews.get(0).equals(letterViews.get(0))) {
                Collections.swap(shuffledViews, 0, 1);
            }
        }
    }

    /**
     * Any id other than islands 2 to 5 falls back to the first offset.
     */
    private int islandOffset(int resId) {
        int offset = islandOffsets[0];
        if (R.drawable.phonics_letter_island_2 == resId) {
            offset = islandOffsets[1];
        } else if (R.drawable.phonics_letter_island_3 == resId) {
            offset = islandOffsets[2];
        } else if (R.drawable.phonics_letter_island_4 == resId) {
            offset = islandOffsets[3];
        } else if (R.drawable.phonics_letter_island_5 == resId) {
            offset = islandOffsets[4];
        }
        return offset;
    }

    private void init() {
        slotIcons = new ArrayList<>();
        letterViews = new ArrayList<>();
        shuffledViews = new ArrayList<>();
        // ViewDragHelper needs this view's touch events forwarded to it, which
        // onInterceptTouchEvent() and onTouchEvent() do.
        dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
        // Scheduled tasks run on the Timer's own thread, so anything that touches views hops to
        // the UI thread through the Activity.
        timer = new Timer();
        soundPlayer = new SoundPlayer();
        initItemSizes();
    }

    private void initItemSizes() {
        itemSizes = new ArrayList<>();
        itemSizes.add(new ItemSize(DimenUtil.dpToPx(36), DimenUtil.dpToPx(25)));
        itemSizes.add(new ItemSize(DimenUtil.dpToPx(70), DimenUtil.dpToPx(55)));
        itemSizes.add(new ItemSize(DimenUtil.dpToPx(40), DimenUtil.dpToPx(24)));
        itemSizes.add(new ItemSize(DimenUtil.dpToPx(70), DimenUtil.dpToPx(46)));
        itemSizes.add(new ItemSize(DimenUtil.dpToPx(136), DimenUtil.dpToPx(77)));
    }

    private ImageView createCorrectIcon() {
        ImageView imageView = new ImageView(getContext());
        imageView.setLayoutParams(new LayoutParams(iconSize, iconSize));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageResource(R.drawable.phonics_ic_correct);
        return imageView;
    }

    /**
     * Reads dataSource and currentWord through computeScale(), so both are stored first. The scale
     * is fixed before any slot or letter is created, because createSlotIcon() and
     * createLetterView() read the field. Views are drawn in the order they are added, so letters
     * added last draw over the slots and the word image. The view must already be measured, or the
     * width in computeScale() is 0.
     */
    public void bindWord(PhonicsDataSource dataSource, WordsData.Word word) {
        this.dataSource = dataSource;
        currentWord = word;
        slotIcons.clear();
        letterViews.clear();
        completedCount = 0;
        removeAllViews();

        scale = computeScale();
        correctIcon = createCorrectIcon();
        addView(correctIcon);
        // The mark stays hidden until playSequence()'s word task shows it.
        correctIcon.setVisibility(GONE);

        int size = word.abcs.length;
        for (int i = 0; i < size; i++) {
            ImageView slotIcon = createSlotIcon(islandForLetter(i, this.dataSource.getAbc(word.abcs[i]).name.length()));
            slotIcons.add(slotIcon);
            addView(slotIcon);
        }

        wordImage = createWordImage(dataSource.getWordImage(word.id));
        addView(wordImage);

        for (int i = 0, len = word.abcs.length; i < len; i++) {
            SimpleDraweeView letterView = createLetterView(dataSource.getLetterImage(word.abcs[i]));
            letterViews.add(letterView);
            addView(letterView);
        }

        // Posted through the Handler so that pause() can drop it with
        // removeCallbacksAndMessages().
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startIntro();
            }
        }, 2000);
    }

    /**
     * Example: for names shorter than 3 characters, index 5 gives islandIcons[1], the second
     * island. Any longer name gets island 5, which is the widest at 136dp in itemSizes.
     */
    private int islandForLetter(int i, int length) {
        if (length < 3) {
            return islandIcons[i % 4];
        } else {
            return lastIcon;
        }
    }

    /**
     * tryCaptureView() accepts a letter only while this tag is true.
     */
    private void enableCapture() {
        for (SimpleDraweeView letterView : letterViews) {
            letterView.setTag(R.string.phonics_key_capture, true);
        }
    }

    /**
     * Adds each letter's unscaled island width and the gaps, then fits that row into the measured
     * width, never enlarging it. Example: a 300 px view with a 400 px row gives 0.75, and a 500 px
     * view gives 1.
     */
    private float computeScale() {
        int len = 0;
        for (int i = 0, size = currentWord.abcs.length; i < size; i++) {
            int resId = islandForLetter(i, dataSource.getAbc(currentWord.abcs[i]).name.length());
            ItemSize itemSize = getItemSize(resId);
            len += itemSize.width;
        }
        len += gap * (currentWord.abcs.length - 1);
        float scale = getMeasuredWidth() / (float) len;
        if (scale > 1) {
            scale = 1;
        }
        return scale;
    }

    private SimpleDraweeView createWordImage(String uri) {
        SimpleDraweeView imageView = new SimpleDraweeView(getContext());
        imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        imageView.setBackgroundResource(R.drawable.phonics_bg_bubble);
        int pixel = DimenUtil.dpToPx(10);
        imageView.setPadding(pixel, pixel, pixel, pixel);
        pixel = DimenUtil.dpToPx(150);
        LayoutParams params = new LayoutParams(pixel, pixel);
        imageView.setLayoutParams(params);

        ImageLoader.display("file://", uri, imageView);
        return imageView;
    }

    private SimpleDraweeView createLetterView(String uri) {
        SimpleDraweeView draweeView = new SimpleDraweeView(getContext());
        draweeView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, (int) (letterHeight * scale)));
        // A Fresco view cannot wrap its image; letter images are square, so the width follows the height.
        draweeView.setAspectRatio(1f);
        ImageLoader.display("file://", uri, draweeView);
        return draweeView;
    }

    private ImageView createSlotIcon(int resId) {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageResource(resId);
        // Island sizes are shrunk by the same factor as the letter height, so the slots stay in
        // proportion to the letters.
        ItemSize itemSize = getItemSize(resId).scale(scale);
        imageView.setLayoutParams(new LayoutParams(itemSize.width, itemSize.height));
        // The drawable id is stored so layoutLetters() can look up this island's vertical offset.
        imageView.setTag(resId);
        return imageView;
    }

    /**
     * Returns null for any id that is not one of islands 1 to 5. islandForLetter() only produces
     * those five ids.
     */
    private ItemSize getItemSize(int resId) {
        ItemSize itemSize = null;
        if (R.drawable.phonics_letter_island_1 == resId) {
            itemSize = itemSizes.get(0);
        } else if (R.drawable.phonics_letter_island_2 == resId) {
            itemSize = itemSizes.get(1);
        } else if (R.drawable.phonics_letter_island_3 == resId) {
            itemSize = itemSizes.get(2);
        } else if (R.drawable.phonics_letter_island_4 == resId) {
            itemSize = itemSizes.get(3);
        } else if (R.drawable.phonics_letter_island_5 == resId) {
            itemSize = itemSizes.get(4);
        }
        return itemSize;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // On up or cancel the helper drops its drag and the event is not intercepted. Otherwise
        // the helper decides whether a drag has begun.
        int action = MotionEventCompat.getActionMasked(ev);
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            dragHelper.cancel();
            return false;
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true keeps the rest of the gesture coming to this view once a drag starts.
        dragHelper.processTouchEvent(event);
        return true;
    }

    private void pulse(View view) {
        // Grows to 120% and back around its centre every 200ms until clearAnimation() is called.
        ScaleAnimation animation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        view.startAnimation(animation);
    }

    @Override
    public void computeScroll() {
        // continueSettling() moves the released letter one frame toward the position set by
        // settleCapturedViewAt(). invalidate() brings the next computeScroll() until it arrives.
        if (dragHelper.continueSettling(true)) {
            invalidate();
        }
    }

    private void playLetterSound(View view) {
        soundPlayer.play(dataSource.getLetterSound(currentWord.abcs[(int) view.getTag(R.string.phonics_key_index)]));
        view.startAnimation(createBounceAnimation(defaultDuration));
    }

    /**
     * Waits 1500 ms after the last letter locks in, then replays the whole word with isFinished
     * true.
     */
    private void scheduleReplay() {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                playSequence(true);
            }
        }, 1500);
    }

    // plays every letter sound one after another, then the whole word
    private void playSequence(final boolean isFinished) {
        // Each sound starts when the ones before it have finished. Example: letter durations 400
        // and 600 schedule the letters at 0 and 400 and the word at 1000.
        long timeSpent = 0;

        int size = letterViews.size();
        for (int i = 0; i < size; i++) {
            final int index = i;
            final String path = dataSource.getLetterSound(currentWord.abcs[index]);
            final int duration = soundPlayer.getDuration(path);

            TimerTask soundTask = new TimerTask() {
                @Override
                public void run() {
                    soundPlayer.play(path);
                    ((Activity) getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            letterViews.get(index).startAnimation(createBounceAnimation(duration));
                        }
                    });
                }
            };
            timer.schedule(soundTask, timeSpent);
            timeSpent += duration;
        }

        TimerTask wordTask = new TimerTask() {
            @Override
            public void run() {
                soundPlayer.play(dataSource.getWordSound(currentWord.id));
                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The no-argument duration is read after the word sound starts and is used
                        // both for the letter bounce and for the event.
                        final int duration = soundPlayer.getDuration();
                        startLettersAnimation(duration);
                        wordImage.setVisibility(VISIBLE);
                        correctIcon.setVisibility(VISIBLE);

                        // isFinished is true when the call comes from scheduleReplay() and false
                        // when it comes from showHint().
                        RxBus.getInstance().post(new WordSequenceEvent(isFinished, duration, currentWord.id));
                    }
                });
            }
        };
        timer.schedule(wordTask, timeSpent);
    }

    private void startIntro() {
        soundPlayer.play(dataSource.getWordSound(currentWord.id));

        // The bounce lasts 500 ms longer than the word sound. The listener sits on the single
        // Animation that every letter shares, so it drives the next step once.
        Animation bounceAnimation = startLettersAnimation(soundPlayer.getDuration() + 500);
        bounceAnimation.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // pause() cancelled the Timer; resume() starts the word again from its intro.
                if (paused) {
                    return;
                }
                // Hiding the picture and scattering the letters happens here, so dragging can only
                // begin once the intro bounce has finished.
                wordImage.setVisibility(GONE);
                arrangeLetters();
                hintTask = new TimerTask() {
                    @Override
                    public void run() {
                        // The hint fires 60000 ms after the intro only if some letter is still
                        // unplaced.
                        if (completedCount != letterViews.size()) {
                            showHint();
                        }
                    }
                };
                saveProgressTask = new TimerTask() {
                    @Override
                    public void run() {
                        soundPlayer.saveProgress(getContext());
                    }
                };
                // The delay is 60000 minus the saved time minus 1, floored at 0. Example: a saved
                // time of 20000 fires at 39999 ms, just before the hint. A saved time of 60000 or
                // more runs it at once.
                timer.schedule(saveProgressTask, Math.max(0, 60000 - soundPlayer.getSavedTime(getContext()) - 1));
                timer.schedule(hintTask, 60000L);
            }
        });
    }

    private void showHint() {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This puts every letter back on its slot and turns capture off, so no letter can
                // be dragged after a hint. A drag already in progress is cancelled.
                resetLetters();
                if (dragHelper.getCapturedView() != null) {
                    dragHelper.cancel();
                }
                wordImage.setVisibility(VISIBLE);
            }
        });
        // With isFinished false, listeners of the event can tell a hint apart from a completed
        // word.
        playSequence(false);
    }

    /**
     * The Rect tag comes from layoutLetters(). These letters are placed with layout() and do not
     * go through a layout pass.
     */
    private void resetLetters() {
        for (SimpleDraweeView letterView : letterViews) {
            Rect pos = (Rect) letterView.getTag();
            letterView.setTag(R.string.phonics_key_capture, false);
            letterView.layout(pos.left, pos.top, pos.right, pos.bottom);
        }
    }

    // scatters the shuffled letters into a row with a random vertical offset
    private void arrangeLetters() {
        // Example: an offset of 20 puts a letter's top 20 px above rowTop. Offsets range from -50
        // to 49 px. The row starts at firstSlotLeft and uses the same gap, so it is as wide as the
        // slot row.
        Random random = new Random();
        int left = firstSlotLeft;

        Animator animator = null;
        for (int i = 0, size = shuffledViews.size(); i < size; i++) {
            SimpleDraweeView letterView = shuffledViews.get(i);
            int width = letterView.getMeasuredWidth();
            int height = letterView.getMeasuredHeight();
            int offset = random.nextInt(100) - 50;
            Rect pos = new Rect(left, rowTop - offset, left + width, rowTop - offset + height);
            animator = animateTo(letterView, pos);

            left = left + width + gap;
        }

        // Only the last animator gets the listener. All the animators run 1000 ms and are started
        // in this same loop, so capture is enabled for all letters together when the last one
        // ends.
        if (animator != null) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    enableCapture();
                }
            });
        }
    }

    /**
     * Moves the view with direct layout() calls, one int animator per axis, each keeping the
     * view's size. Each update reads the other axis from the view's current bounds, so the two
     * motions combine. A later layout pass overrides these positions.
     */
    private Animator animateTo(final View view, Rect rect) {
        final int width = view.getMeasuredWidth();
        final int height = view.getMeasuredHeight();
        ValueAnimator xAnim = ValueAnimator.ofInt(view.getLeft(), rect.left);
        xAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int l = (int) animation.getAnimatedValue();
                view.layout(l, view.getTop(), l + width, view.getBottom());
            }
        });

        ValueAnimator yAnim = ValueAnimator.ofInt(view.getTop(), rect.top);
        yAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int t = (int) animation.getAnimatedValue();
                view.layout(view.getLeft(), t, view.getRight(), t + height);
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(xAnim).with(yAnim);
        animatorSet.setDuration(1000);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.start();
        return animatorSet;
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // The capture tag is null until enableCapture() first runs. It is false once a letter
            // is locked or reset, so only scattered, unplaced letters can be dragged.
            Object tag = child.getTag(R.string.phonics_key_capture);
            return letterViews != null && tag != null && letterViews.contains(child) && (Boolean) tag;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Keeps the letter within this view horizontally, from the left padding to the width
            // minus the letter's width.
            int min = getPaddingLeft();
            int max = getWidth() - child.getWidth();
            return Math.min(Math.max(left, min), max);
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            int min = getPaddingTop();
            int max = getHeight() - child.getHeight();
            return Math.min(Math.max(top, min), max);
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            // A capture plays that letter's drag sound and starts the pulse, which runs until
            // release or lock-in clears it.
            soundPlayer.play(dataSource.getLetterDragSound(currentWord.abcs[((int) capturedChild.getTag(R.string.phonics_key_index))]));
            pulse(capturedChild);
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Skipped for a letter that has just locked into its slot, because locking set its
            // capture tag to false. Otherwise it stops the pulse and sound and lets it fall
            // horizontally in place back to rowTop.
            if (letterViews.contains(releasedChild) && (Boolean) releasedChild.getTag(R.string.phonics_key_capture)) {
                releasedChild.clearAnimation();
                soundPlayer.stop();
                dragHelper.settleCapturedViewAt(releasedChild.getLeft(), rowTop);
                invalidate();
            }
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // Any overlap with the letter's own slot rectangle counts, so touching the slot edge
            // is enough to lock it in.
            Rect pos = (Rect) changedView.getTag();
            // dropping the letter over its own slot locks it in place
            if (pos.intersects(left, top, left + changedView.getMeasuredWidth(), top + changedView.getMeasuredHeight())) {
                changedView.clearAnimation();
                dragHelper.cancel();
                soundPlayer.stop();
                changedView.layout(pos.left, pos.top, pos.right, pos.bottom);
                changedView.setTag(R.string.phonics_key_capture, false);
                playLetterSound(changedView);
                completedCount++;

                // Capture is enabled only after arrangeLetters() finishes, and by then
                // startIntro() has created both tasks.
                if (completedCount == letterViews.size()) {
                    scheduleReplay();
                    saveProgressTask.cancel();
                    hintTask.cancel();
                }
            }
        }
    }

    /**
     * A single Animation instance runs on every letter, so all letters bounce in step and one
     * listener on it covers them all.
     */
    private Animation startLettersAnimation(int duration) {
        Animation bounceAnimation = createBounceAnimation(duration);
        for (ImageView letterView : letterViews) {
            letterView.startAnimation(bounceAnimation);
        }
        return bounceAnimation;
    }

    /**
     * Shrinks from 130% to full size around the centre while fading in from transparent. The set
     * shares one interpolator and one duration.
     */
    private Animation createBounceAnimation(int duration) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.3f, 1, 1.3f, 1, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animationSet.setDuration(duration);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        return animationSet;
    }

    /**
     * A cancelled Timer discards its tasks and cannot schedule again, which is why resume()
     * creates a new one. The paused flag also stops an intro bounce that is still running from
     * scattering the letters.
     */
    public void pause() {
        paused = true;
        timer.cancel();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Only takes effect after pause(). Rebinding discards progress and restarts the current word
     * from its intro, with completedCount back at 0.
     */
    public void resume() {
        if (paused) {
            paused = false;
            timer = new Timer();
            bindWord(dataSource, currentWord);
        }
    }
}
