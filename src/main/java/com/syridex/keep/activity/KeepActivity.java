/*
 * Shows a learning plan as a map of step buttons, lets the user open a step's task menu, launches
 * the activity for each task, and reports finished tasks to the server. onCreate reads the menu
 * and plan id from the intent, draws the cached scene background and requests the plan, and
 * bindSteps places one StepButton per step with that Step as its tag. A button click checks the
 * step status and shows a dialog or the StepMenuView, whose task clicks reach onTaskClick; the
 * handlers for some task kinds download and unzip content first. A CodeEvent carrying a task id
 * leads to finishTask, which may unlock the next step on a Timer or move to the result screen. The
 * fields currentStep, currentDsnTask, downloadPath and useLisbonLabs carry state from a click to
 * the later download and book opening, and StepLockEvent and HideLoadingEvent on the bus show and
 * hide the download overlay.
 */
package com.syridex.keep.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crazylonely.reader.DisneyEpubDisplayActivity;
import com.crazylonely.reader.LisbonLabsDisplayActivity;
import com.syridex.bus.LoadingSubscriber;
import com.syridex.bus.RxBus;
import com.syridex.bus.RxUtils;
import com.syridex.bus.event.BookFileEvent;
import com.syridex.bus.event.CodeEvent;
import com.syridex.bus.event.DiamondsChangedEvent;
import com.syridex.bus.event.HideLoadingEvent;
import com.syridex.bus.event.ShowLoadingEvent;
import com.syridex.base.prefs.PrefsManager;
import com.syridex.base.util.DimenUtil;
import com.syridex.base.util.FileUtils;
import com.syridex.base.util.IoUtils;
import com.syridex.base.util.Md5Utils;
import com.syridex.base.util.ResUtils;
import com.syridex.core.CoreApplication;
import com.syridex.core.ToastUtils;
import com.syridex.core.activity.AliyunVideoActivity;
import com.syridex.core.activity.BaseActivity;
import com.syridex.core.activity.HimiVideoActivity_1;
import com.syridex.core.activity.RewardsActivity;
import com.syridex.core.activity.WebActivity;
import com.syridex.core.util.AudioCacheUtils;
import com.syridex.core.util.DialogUtils;
import com.syridex.core.util.ImageLoader;
import com.syridex.core.util.ZipUtils;
import com.syridex.download.DownloadListener;
import com.syridex.download.DownloadManager;
import com.syridex.keep.R;
import com.syridex.keep.bean.DsnTask;
import com.syridex.keep.bean.ExtendPlanTime;
import com.syridex.keep.bean.KeepMenu;
import com.syridex.keep.bean.Plan;
import com.syridex.keep.bean.TaskFinished;
import com.syridex.keep.event.step.StepEvent;
import com.syridex.keep.event.step.StepLockEvent;
import com.syridex.keep.ui.BuyStepDialog;
import com.syridex.keep.ui.CountdownMentionView;
import com.syridex.keep.ui.KeepDownloadProgress;
import com.syridex.keep.ui.KeepTimeExtendView;
import com.syridex.keep.ui.LockMentionView;
import com.syridex.keep.ui.StepButton;
import com.syridex.keep.ui.StepMenuView;
import com.syridex.keep.util.MapLayouts;
import com.syridex.lcx.activity.LCX_AudioActivity;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;
import com.syridex.net.HttpExecutor;
import com.syridex.phonics.activity.PhonicsWordActivity;
import com.syridex.phonics.bean.MenuItem;
import com.syridex.phonics.data.PhonicsFileManager;
import com.syridex.phonics.util.PhonicsUtils;
import com.syridex.picbook.activity.BookDetailActivity;
import com.syridex.songs.bean.SongDetail;
import com.syridex.wordcard.activity.WordCard_LearnActivity;

import com.google.gson.reflect.TypeToken;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import okhttp.progress.ProgressListener;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Two listener roles meet here: onClick handles the fixed header buttons and the time purchase
 * button, and onTaskClick receives task picks from the step menu.
 */
public class KeepActivity extends BaseActivity implements View.OnClickListener, StepMenuView.TaskClickListener {

    /**
     * Arrives as the "extra_data" extra; the screen finishes when it is missing. Its status is set
     * before it is forwarded to the result screen, and it is also handed to the detail screen.
     */
    private KeepMenu menu;
    /**
     * Null until the first plan_map response arrives, and replaced by each later loadPlan, for
     * example after a step extension is bought.
     */
    private Plan plan;
    /**
     * Holds the buttons in the same order as plan.plan_detail.all_steps, so bindSteps can update
     * button i from step i when the counts match.
     */
    private List<StepButton> stepNodeViews;
    /**
     * The step whose button was last clicked or unlocked by the timer. finishTask sends its id,
     * and the StepEvent handler acts only on events for this step.
     */
    private Plan.PlanDetail.Step currentStep;
    /**
     * Zero means not computed yet. computeDirection fills it with half of DimenUtil.screenWidth,
     * and positionStepView uses twice this value as the lowest point the menu may reach.
     */
    private float screenHalfHeight = 0;
    /**
     * Set by selectCurrentTask when a task id matches in the current step, and cleared after that
     * task has been reported.
     */
    private Plan.PlanDetail.Step.Task currentTask;
    /**
     * Chooses the background slices, the button images and the sampled button margins. It is
     * cached per plan in prefs so the map can be drawn before the network answers.
     */
    private int sceneIsland;

    /**
     * Holds at most one pending step unlock; scheduleNextStep cancels the old timer before making
     * a new one, and onDestroy cancels it.
     */
    private Timer timer;

    private TextView timeText;
    private View purchaseTimeButton;
    private View timeLayout;

    /**
     * Three slices of the map background, filled from MapLayouts.getBackgrounds in index order.
     */
    private ImageView bgImage0;
    private ImageView bgImage1;
    private ImageView bgImage2;

    /**
     * Scaled menu dimensions, computed on first use; zero means not computed yet.
     */
    private int stepHeight;
    private int stepWidth;

    /**
     * Scaled offset and width of the menu's pointer arrow, also computed on first use. They are
     * used to line the arrow up with the centre of a button.
     */
    private float flashLeftMargin;

    private float flashWidth;

    /**
     * Overlay shown during downloads; its touch listener consumes every touch so the map cannot be
     * used underneath it.
     */
    private View downloadLayout;

    private Animatable downloadAnim;

    private KeepDownloadProgress downloadProgress;

    private int planId;

    /**
     * The one dialog shown at a time. Each show method calls dismissDialog before it assigns a new
     * one.
     */
    private Dialog dialog;
    /**
     * Step ids whose expiry toast has been shown, so repeated StepEvents for one step toast only
     * once. It is cleared after a step extension is bought.
     */
    private Set<Integer> expiredStepIds;
    /**
     * Set to true on the background thread when unzipping starts, and back to false after a reader
     * is launched.
     */
    private boolean isDownloading;

    /**
     * Local zip path of the current DSN book, built from the download URL without its query plus
     * ".zip". It also serves as the DownloadManager key for the listener.
     */
    private String downloadPath;

    /**
     * Chooses the reader that opens the next unzipped book: true selects
     * LisbonLabsDisplayActivity, false DisneyEpubDisplayActivity. It is reset to false after each
     * launch.
     */
    private boolean useLisbonLabs = false;

    /**
     * The bus subscriptions below are all disposed in onDestroy.
     */
    private Disposable taskDoneSubscription;
    private Disposable stepExpiredSubscription;
    private Disposable bookFileSubscription;

    private Disposable startAnimSubscription;
    private Disposable stopAnimSubscription;

    /**
     * One listener serves every book download started here. Both the finish and error paths post
     * HideLoadingEvent. On finish, the book is opened for getShownTaskId(), the task currently shown in
     * the step menu.
     */
    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onFinished(String key) {
            postDownloadFinishedEvent();
            openDownloadedBook(getShownTaskId());
        }

        @Override
        public void onError(String key, int error, String msg) {
            postDownloadFinishedEvent();
            ToastUtils.showToast(msg + " : error code:" + error);
        }

        // progress is a fraction that updateDownloadProgress turns into a percent, so 0.42 shows
        // as 42.
        @Override
        public void onProgress(String key, float progress) {
            updateDownloadProgress(progress);
        }
    };

    /**
     * The last task_data response for a DSN task. Its download_url and file_md5 drive the
     * download, and its book_name becomes the reader title.
     */
    private DsnTask currentDsnTask;
    /**
     * Holds the backgrounds, the step buttons and the step menu. Lookups by tag and the right edge
     * used to clamp the menu both come from this layout.
     */
    protected RelativeLayout mapLayout;
    /**
     * Created once, on the first showStepView, and then reused. Elsewhere it is only hidden, never
     * removed.
     */
    private StepMenuView stepMenuView;
    /**
     * The phonics item handed to PhonicsWordActivity. Its id is replaced by the task's resource id
     * before use.
     */
    private MenuItem currentMenuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_keep);
        // This set must exist before initViews subscribes to StepEvent, because that handler reads
        // it.
        expiredStepIds = new HashSet<>();
        initViews();
        initData();
    }


    /**
     * Returns before any view lookup or bus subscription when the menu extra is missing.
     */
    private void initViews() {
        menu = getIntent().getParcelableExtra("extra_data");
        if (menu == null) {
            finish();
            return;
        }
        downloadProgress = (KeepDownloadProgress) findView(R.id.keep_download_progress);
        downloadLayout = findView(R.id.rl_downloading);
        ImageView animView = (ImageView) findView(R.id.downloading_anim_view);
        // The layout's drawable must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        downloadAnim = (AnimationDrawable) animView.getDrawable();
        downloadLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        timeLayout = findView(R.id.rl_time);
        timeText = (TextView) findView(R.id.tv_time);
        purchaseTimeButton = findView(R.id.iv_purchase_keep_time);
        purchaseTimeButton.setOnClickListener(this);
        mapLayout = (RelativeLayout) findView(R.id.rl_bg);
        bgImage0 = (ImageView) findView(R.id.iv_bg0);
        bgImage1 = (ImageView) findView(R.id.iv_bg1);
        bgImage2 = (ImageView) findView(R.id.iv_bg2);
        findView(R.id.btn_moreinfo).setOnClickListener(this);
        findView(R.id.close_downloading).setOnClickListener(this);
        findView(R.id.rl_time).setOnClickListener(this);
        findView(R.id.btn_back).setOnClickListener(this);
        // A CodeEvent carries the id of a finished task, for example from showUnreleasedTask.
        // selectCurrentTask turns it into a done_task report.
        taskDoneSubscription = RxBus.getInstance().toObservable(CodeEvent.class).subscribe(new Consumer<CodeEvent>() {
            @Override
            public void accept(CodeEvent event) throws Exception {
                selectCurrentTask(event.code);
            }
        });
        // A BookFileEvent asks for a book file to be removed and, when it carries a task id, for
        // the current book to be opened again.
        bookFileSubscription = RxBus.getInstance().toObservable(BookFileEvent.class).subscribe(new Consumer<BookFileEvent>() {
            @Override
            public void accept(BookFileEvent event) throws Exception {
                handleBookFileEvent(event);
            }
        });
        // Acts only on an event for the current step when that step is not done (status 1).
        // Example: current step 5 has status 0 and an event for 5 arrives while the screen is
        // resumed, so it toasts once, hides the menu and marks the step 2 (expired). A second
        // event for 5 hides the menu again but shows no toast.
        stepExpiredSubscription = RxUtils.subscribeEvent(StepEvent.class, true, new Consumer<StepEvent>() {
            @Override
            public void accept(StepEvent event) throws Exception {
                if (currentStep != null && currentStep.status != 1
                        && currentStep.id == event.stepId) {
                    // Without a step menu the event is ignored entirely, so the step status is
                    // left unchanged as well.
                    if(stepMenuView == null) return;
                    if (isResumed && !expiredStepIds.contains(event.stepId)) {
                        expiredStepIds.add(event.stepId);
                        ToastUtils.showToast("任务 " + currentStep.name + " 过期");
                    }
                    stepMenuView.setVisibility(View.GONE);
                    currentStep.status = 2;
                    refreshStepState(currentStep);
                }
            }
        });
    }

    /**
     * The file at event.path is deleted first. openDownloadedBook then unzips downloadPath, the
     * current DSN zip, not event.path. A taskId of 0 only deletes the file.
     */
    private void handleBookFileEvent(BookFileEvent event) {
        FileUtils.deleteFile(event.path);
        if (event.taskId != 0) {
            openDownloadedBook(event.taskId);
        }
    }

    /**
     * planId 0 is treated as invalid: a toast is shown and the screen is finished.
     */
    private void initData() {
        stepNodeViews = new ArrayList<>();
        subscribeDownloadAnimEvents();
        planId = getIntent().getIntExtra("plan_id", 0);
        if (planId == 0) {
            ToastUtils.showToast("keep任务id错误");
            finish();
        }
        // The key is "scene" followed by the plan id, for example "scene17", and 2 is the scene
        // used before any plan response has been stored.
        sceneIsland = PrefsManager.getInstance().getInt("scene" + planId, 2);
        // true sizes the background images from the screen width. Later calls from loadPlan pass
        // false because the sizes are already set.
        loadBackground(true);
        loadPlan();
    }

    /**
     * Queries plan_map with the cache enabled and a loading indicator shown. On success the plan
     * replaces the field, the background is redrawn only when the server's scene differs from the
     * cached one, and the buttons are bound.
     */
    private void loadPlan() {
        ApiRequest.create(ApiRequest.MODE_QUERY, ApiConfig.himiUrl)
                .setUseCache(true)
                .setResponseType(new TypeToken<Plan>() {
                }.getType())
                .setDeferEmit(true)
                .addParams("action", "plan_map", "plan_id", String.valueOf(planId))
                .subscribe(new LoadingSubscriber() {
                    @Override
                    public void onSuccess(Object data) {
                        onPlanLoaded((Plan) data);
                    }

                    @SuppressWarnings("unchecked")
                    public void onPlanLoaded(Plan plan) {
                        super.onSuccess(plan);
                        KeepActivity.this.plan = plan;
                        // Example: prefs held 2 and the plan says 3, so the backgrounds are
                        // swapped without resizing and 3 is stored for the next launch.
                        if (sceneIsland != KeepActivity.this.plan.plan_detail.scene_island) {
                            KeepActivity.this.sceneIsland = KeepActivity.this.plan.plan_detail.scene_island;
                            loadBackground(false);
                            PrefsManager.getInstance().putInt("scene" + planId, sceneIsland);
                        }
                        bindSteps();
                    }
                }.setShowLoading(true));
    }

    /**
     * Besides placing the buttons, this sets the time bar. When both time_expired and
     * time_expired_ts are 0 the bar is hidden. Otherwise it shows the days left, and the purchase
     * button is visible only when that count is 0, for example time_expired 0 with a nonzero
     * time_expired_ts.
     */
    @SuppressWarnings("deprecation")
    private void bindSteps() {
        if (plan != null) {
            if (plan.plan_detail.time_expired == 0 && plan.plan_detail.time_expired_ts == 0) {
                timeLayout.setVisibility(View.GONE);
            } else {
                timeLayout.setVisibility(View.VISIBLE);
                timeText.setText("剩余" + plan.plan_detail.time_expired + "天");
                if (plan.plan_detail.time_expired == 0) {
                    purchaseTimeButton.setVisibility(View.VISIBLE);
                } else {
                    purchaseTimeButton.setVisibility(View.INVISIBLE);
                }
            }
            // Button sizes are read unscaled, unlike the menu sizes in showStepView, which are
            // multiplied by DimenUtil.scale.
            int buttonWidth = (int) (ResUtils.getDimension(R.dimen.keep_map_button_width));
            int buttonHeight = (int) (ResUtils.getDimension(R.dimen.keep_map_button_height));
            int unlockedRes = MapLayouts.getUnlockedButtonRes(sceneIsland);
            int unlockingRes = MapLayouts.getUnlockingButtonRes(sceneIsland);
            int lockRes = MapLayouts.getLockButtonRes(sceneIsland);

            // Any open menu belongs to the state before this bind, so it is hidden.
            if (stepMenuView != null) stepMenuView.setVisibility(View.GONE);

            int stepCount = plan.plan_detail.all_steps.size();

            // Both arrays are sampled for this step count and indexed by step index.
            int[] leftMargins = MapLayouts.sampleLeftMargins(sceneIsland, stepCount);
            int[] topMargins = MapLayouts.sampleTopMargins(sceneIsland, stepCount);
            // New buttons replace the old ones only when the list size differs from the step count.
            // Otherwise the existing buttons keep their places, and only their state and tag are
            // refreshed.
            if (stepNodeViews == null || stepNodeViews.size() != stepCount) {
                // Old buttons leave the map before the list is rebuilt, so buttons are never
                // stacked twice.
                for (StepButton old : stepNodeViews) {
                    mapLayout.removeView(old);
                }
                stepNodeViews.clear();
                for (int index = 0; index < stepCount; index++) {

                    final Plan.PlanDetail.Step step = plan.plan_detail.all_steps.get(index);
                    final StepButton stepButton = new StepButton(this);

                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
                    layoutParams.leftMargin = leftMargins[index];
                    layoutParams.topMargin = topMargins[index];

                    stepButton.setLayoutParams(layoutParams);
                    // The last step uses its own setLast look instead of the scene's locked,
                    // unlocking and unlocked images.
                    if (index == stepCount - 1) {
                        stepButton.setLast(step.status);
                    } else {
                        stepButton.setStateImages(unlockedRes, unlockingRes, lockRes);
                        stepButton.setStepState(step.status);
                    }
                    // The Step object itself is the tag. refreshStepState and the unlock timer
                    // find a button by this tag, which Step.equals matches by id. After a reload,
                    // the tags are replaced with the new instances.
                    stepButton.setTag(step);
                    // The index is captured here because onStepClicked needs it to find the
                    // previous step and to choose the menu direction.
                    final int stepIndex = index;
                    stepButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onStepClicked(stepButton, stepIndex);
                        }
                    });
                    mapLayout.addView(stepButton);
                    stepNodeViews.add(stepButton);
                }
            } else {
                // This branch keeps the positions and click listeners, whose captured indexes stay
                // valid because the step count has not changed.
                for (int index = 0; index < stepCount; index++) {
                    final Plan.PlanDetail.Step step = plan.plan_detail.all_steps.get(index);
                    StepButton button = stepNodeViews.get(index);
                    if (index == stepCount - 1) {
                        button.setLast(step.status);
                    } else {
                        button.setStepState(step.status);
                    }
                    button.setTag(step);
                }
            }
        }
    }

    /**
     * Looks up the task by id in the current step only; nothing happens when no step is current. A
     * task already marked done (status 1) is not reported again.
     */
    private void selectCurrentTask(int taskId) {
        if (currentStep != null) {
            for (Plan.PlanDetail.Step.Task task : currentStep.tasks) {
                if (task.id == taskId) {
                    currentTask = task;
                    break;
                }
            }
            if (currentTask != null && currentTask.status != 1) {
                finishTask(currentTask);
                currentTask = null;
            }
        }
    }


    /**
     * 通知服务端任务已完成
     *
     * @param task 完成的任务
     */
    @SuppressWarnings("deprecation")
    private void finishTask(Plan.PlanDetail.Step.Task task) {
        // Posts done_task without the cache, sending the current step id, the task id, the user
        // plan id and the resource id.
        ApiRequest.create(ApiRequest.MODE_SUBMIT, ApiConfig.planUrl)
                .setUseCache(false)
                .setResponseType(new TypeToken<TaskFinished>() {
                }.getType())
                .addParams("action", "done_task", "step_id", String.valueOf(currentStep.id),
                        "task_id", String.valueOf(task.id), "user_plan_id", String.valueOf(plan.plan_detail.user_plan_id), "resource_id", task.resource_id)
                .subscribe(new LoadingSubscriber() {
                    @Override
                    public void onSuccess(Object data) {
                        onTaskDone((TaskFinished) data);
                    }

                    @SuppressWarnings("unchecked")
                    public void onTaskDone(TaskFinished taskFinished) {
                        // The reply must name the current step; otherwise a toast is shown and
                        // nothing is updated. The step status comes from the server, while the
                        // task is marked done both in the menu and locally. If the plan is
                        // complete the result screen opens with STATUS_DONE. Otherwise the next
                        // step is scheduled, or, when there is no next step and the plan's expiry
                        // time in seconds has passed (say 1200 against 1000), the result screen
                        // opens with 3.
                        super.onSuccess(taskFinished);
                        if (taskFinished.step != null) {
                            if (taskFinished.step.id != currentStep.id) {
                                ToastUtils.showToast("step id 不一致");
                                return;
                            }
                            currentStep.status = taskFinished.step.status;
                            refreshStepState(currentStep);
                            stepMenuView.markTaskDone(task);
                            task.status = 1;
                            if (taskFinished.plan.status) {
                                goToResult(KeepMenu.STATUS_DONE);
                            } else {
                                if (taskFinished.plan.next_step_id != 0) {
                                    scheduleNextStep(taskFinished);
                                } else if (plan != null && plan.plan_detail.time_expired_ts != 0) {
                                    final long now = System.currentTimeMillis() / 1000L;
                                    if (plan.plan_detail.time_expired_ts < now) {
                                        goToResult(3);
                                    }
                                }
                            }
                        }
                    }
                }.setShowLoading(true));
    }

    /**
     * Finds the step with next_step_id and computes a delay in milliseconds from its start time in
     * seconds. The delay is 1000 when there is no start time and never less than 1000. Example: a
     * start 30 minutes ahead gives 1,800,000 ms and a timer is set. A start 3 hours ahead gives
     * 10,800,000, which is not under 7,200,000, so no timer is set.
     */
    private void scheduleNextStep(TaskFinished taskFinished) {
        int size = plan.plan_detail.all_steps.size();
        for (int i = 0; i < size; i++) {
            final Plan.PlanDetail.Step step = plan.plan_detail.all_steps.get(i);
            if (step.id != taskFinished.plan.next_step_id) {
                continue;
            }
            long time;
            if (step.time_start_ts != 0) {
                time = step.time_start_ts * 1000L - System.currentTimeMillis();
            } else {
                time = 1000;
            }
            if (time < 1000) {
                time = 1000;
            }
            // 只在两小时内解锁的步骤才定时
            if (time < 2 * 60 * 60 * 1000) {
                // Only the newest unlock stays pending.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                timer = new Timer();
                final int index = i;
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // TimerTask runs on the Timer's own thread, so the view work is moved to
                        // the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On firing: any dialog is closed, the step is unlocked locally
                                // (status 0) and made current, the plan's current index is moved
                                // to it, and its button animates and opens its menu.
                                dismissDialog();
                                step.status = 0;
                                currentStep = step;
                                plan.plan_detail.current_step_index = index;
                                refreshStepState(currentStep);
                                // findViewWithTag compares tags with Step.equals (the step id), so
                                // the button is found after a reload too.
                                StepButton button = (StepButton) mapLayout.findViewWithTag(currentStep);
                                button.playAnimation();
                                showStepView(button, plan.plan_detail.all_steps.indexOf(currentStep));
                            }
                        });
                    }
                }, time);
            }
            // Stops at the first step carrying that id, whether or not a timer was set.
            break;
        }
    }


    /**
     * The status is written into the menu extra before it is passed on. Callers use
     * KeepMenu.STATUS_DONE for a finished plan and 3 for an expired one. This screen finishes
     * afterwards.
     */
    private void goToResult(int status) {
        Intent intent = new Intent(this, KeepResultActivity.class);
        menu.setStatus(status);
        intent.putExtra("extra_data", menu);
        startActivity(intent);
        finish();
    }

    /**
     * 按 step 的状态刷新对应的步骤按钮
     *
     * @param step
     */
    private void refreshStepState(Plan.PlanDetail.Step step) {
        // Does nothing when no button carries the step. Every button, the last one included, is
        // updated through setStepState here.
        StepButton button = (StepButton) mapLayout.findViewWithTag(step);
        if (button != null) {
            button.setStepState(step.status);
        }
    }

    /**
     * 点击地图上的步骤按钮
     *
     * @param stepButton
     * @param index
     */
    private void onStepClicked(StepButton stepButton, int index) {
        // The status comes from the button's tag, so it reflects the latest bind. 2 (expired)
        // offers a purchase and 3 (locked) is checked further. Any other value, such as 0 or 1,
        // opens the menu.
        currentStep = (Plan.PlanDetail.Step) stepButton.getTag();

        switch (currentStep.status) {

            // 步骤已过期，弹出购买
            case 2:
                showBuyStepDialog();
                break;
            // 步骤未解锁
            case 3:
                // For a locked step: the first step offers a purchase, and a step whose previous
                // step is not done (status 1) shows the lock message. A step with a start time
                // shows a countdown before that time, offers a purchase after its expiry time, and
                // in between is unlocked locally and opened. A step with no start time shows the
                // lock message.
                if (index == 0) {
                    showBuyStepDialog();
                    // 上一步未完成，提示先完成上一步
                } else if (plan.plan_detail.all_steps.get(index - 1).status != 1) {
                    showMessageDialog(ResUtils.getString(R.string.step_lock_mention));
                } else if (currentStep.time_start_ts != 0) {
                    final long now = System.currentTimeMillis() / 1000L;
                    // 未到开始时间，显示倒计时
                    if (now < currentStep.time_start_ts) {
                        // Example: now 1000 and start 1300 gives a 300-second countdown. With
                        // start 900 and expiry 1000, now 1000 still unlocks because the expiry
                        // test is strict.
                        showTimeLockDialog(currentStep.time_start_ts - now);
                    } else if (now > currentStep.time_expired_ts){

                        showBuyStepDialog();
                    }else {
                        currentStep.status = 0;
                        stepButton.setStepState(currentStep.status);
                        showStepView(stepButton, index);
                    }
                } else {
                    showMessageDialog(ResUtils.getString(R.string.step_lock_mention));
                }
                break;
            default:
                showStepView(stepButton, index);
                break;
        }
    }

    /**
     * second is the number of seconds left until the step starts. Both callbacks only close the
     * dialog; the step itself is not unlocked here.
     */
    private void showTimeLockDialog(long second) {
        dismissDialog();
        dialog = DialogUtils.show(this, new CountdownMentionView(this, new CountdownMentionView.CountdownListener() {
            @Override
            public void onClose() {
                dismissDialog();
            }

            @Override
            public void onUnlock() {
                dismissDialog();
            }
        }, second), null);
    }

    private void showMessageDialog(String text) {
        dismissDialog();
        LockMentionView view = new LockMentionView(this, new LockMentionView.LockMentionListener() {
            @Override
            public void onClose() {
                dismissDialog();
            }

            @Override
            public void onUnlock() {
                dismissDialog();
            }
        });
        view.setText(text);
        dialog = DialogUtils.show(this, view, null);
    }

    /**
     * Shows the cost from plan.step_extend_cost.total_diamonds. Confirming closes the dialog and
     * sends the extension request.
     */
    private void showBuyStepDialog() {
        dismissDialog();
        dialog = DialogUtils.show(this, new BuyStepDialog(this, plan.step_extend_cost.total_diamonds, new BuyStepDialog.BuyStepListener() {
            @Override
            public void onClose() {
                dismissDialog();
            }

            @Override
            public void onConfirm() {
                dismissDialog();
                extendStepTime();
            }
        }), null);
    }

    /**
     * Sends extend_plan_step_time for this plan. On success it stores the new diamond balance,
     * posts DiamondsChangedEvent so other screens update, clears the expiry toasts and reloads the
     * plan, and bindSteps then updates the existing buttons.
     */
    private void extendStepTime() {
        ApiRequest.create(2, ApiConfig.planUrl)
                .setResponseType(new TypeToken<ExtendPlanTime>() {
                }.getType())
                .addParams("action", "extend_plan_step_time", "plan_id", String.valueOf(planId))
                .subscribe(new LoadingSubscriber() {
                    @Override
                    public void onSuccess(Object data) {
                        onStepExtended((ExtendPlanTime) data);
                    }

                    public void onStepExtended(ExtendPlanTime extendPlanTime) {
                        super.onSuccess(extendPlanTime);
                        CoreApplication.selfInfo.setDiamonds(extendPlanTime.left_diamond);
                        RxBus.getInstance().post(new DiamondsChangedEvent());
                        expiredStepIds.clear();
                        loadPlan();
                    }
                }.setShowLoading(true));
    }

    /**
     * Builds the menu on first use with scaled sizes and the tag "step". The first step always
     * uses direction 2; other steps get a direction from computeDirection. Binding comes before
     * positioning because computeMenuWidth reads the task count of currentStep.
     */
    private void showStepView(StepButton stepButton, int index) {
        if (stepMenuView == null) {
            stepMenuView = new StepMenuView(this);
            stepMenuView.setTaskClickListener(this);
            if (stepHeight == 0) {
                stepHeight = (int) (ResUtils.getDimension(R.dimen.keep_step_height) * DimenUtil.scale);
            }
            if (stepWidth == 0) {
                stepWidth = (int) (ResUtils.getDimension(R.dimen.keep_step_width) * DimenUtil.scale);
            }
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, stepHeight);

            stepMenuView.setLayoutParams(layoutParams);
            stepMenuView.setTag("step");
            mapLayout.addView(stepMenuView);
        }
        stepMenuView.setVisibility(View.VISIBLE);
        // Direction 0 puts the menu below the button centre, 1 above it, and 2 beside it,
        // vertically centred (see positionStepView).
        int direction;
        if (index == 0) {
            direction = 2;
        } else {
            direction = computeDirection(stepButton);
        }
        stepMenuView.bindStep(currentStep, index, direction);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) stepMenuView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new RelativeLayout.LayoutParams(stepHeight, stepWidth);
        }
        positionStepView(stepButton, layoutParams, direction);
        stepMenuView.setLayoutParams(layoutParams);
    }

    private void ensureStepHeight() {
        if (stepHeight == 0) {
            stepHeight = (int) (ResUtils.getDimension(R.dimen.keep_step_height) * DimenUtil.scale);
        }
    }

    /**
     * Example with stepHeight 300 and a button 100 high at top 400: direction 1 gives y = 400 + 50
     * - 300 = 150. For direction 0 with screenHalfHeight 360 and the button bottom at 700, y = 650
     * is pulled up to 720 - 300 = 420 so the menu stays in bounds. Directions 1 and 2 only clamp
     * at the top.
     */
    private void positionStepView(StepButton button, RelativeLayout.LayoutParams layoutParams, int direction) {
        float y;
        stepMenuView.setDirection(direction);
        switch (direction) {
            case 1:
                ensureStepHeight();
                y = button.getTop() + button.getHeight() / 2 - stepHeight;
                if (y < 0) y = 0;
                break;
            case 2:
                ensureStepHeight();
                y = button.getBottom() - button.getHeight() / 2 - stepHeight / 2;
                if (y < 0) y = 0;
                break;
            default:
                y = button.getBottom() - button.getHeight() / 2;
                ensureStepHeight();
                if (y + stepHeight > screenHalfHeight * 2) {
                    y = screenHalfHeight * 2 - stepHeight;
                }
                break;
        }
        layoutParams.topMargin = (int) y;
        float left;
        if (flashLeftMargin == 0) {
            flashLeftMargin = ResUtils.getDimension(R.dimen.keep_step_flash_left_margin) * DimenUtil.scale;
        }
        if (flashWidth == 0) {
            flashWidth = ResUtils.getDimension(R.dimen.keep_step_flash_width) * DimenUtil.scale;
        }

        // Direction 2 starts the menu at the button centre. Other directions shift it left so the
        // arrow, drawn flashLeftMargin in, points at the centre.
        if (direction == 2) {
            left = button.getLeft() + button.getWidth() / 2;
        } else {
            left = button.getLeft() + button.getWidth() / 2 - flashLeftMargin - flashWidth / 2f;
            if (left < 0) left = 0;
            int stepW = computeMenuWidth();
            // 超出右边界时左移菜单，并修正箭头位置
            if (mapLayout.getRight() < left + stepW) {
                left = mapLayout.getRight() - stepW - 20;
                int flashOffset = (int) (button.getLeft() + button.getWidth() / 2 - left - flashWidth / 2f);
                stepMenuView.setFlashOffset(flashOffset);
            } else {
                stepMenuView.resetFlashOffset();
            }
        }
        layoutParams.leftMargin = (int) left;
    }

    /**
     * Width follows the task count: zero or one task gives a third of stepWidth, two give half,
     * and three or more the full width. Example: stepWidth 900 with 2 tasks gives 450. With no
     * current step the full width is used.
     */
    private int computeMenuWidth() {
        int size = stepWidth;
        if (currentStep != null) {
            int taskCount = currentStep.tasks.size();
            if (taskCount < 2) {
                size = stepWidth / 3;
            } else if (taskCount < 3) {
                size = stepWidth / 2;
            }
        }
        return size;
    }

    /**
     * Returns 0 when the button centre lies above the halfway line and 1 otherwise. Example: a
     * half of 360 and a button top of 200 with height 80 give a centre of 240, so the result is 0.
     */
    private int computeDirection(StepButton stepButton) {
        if (screenHalfHeight == 0) {
            screenHalfHeight = DimenUtil.screenWidth / 2;
        }

        boolean bottom = stepButton.getTop() + stepButton.getHeight() / 2 < screenHalfHeight;
        if (bottom)
            return 0;
        return 1;
    }

    /**
     * Each of the three ImageViews takes the slice at the same index from the scene's background
     * array.
     */
    private void loadBackground(boolean resize) {
        int[] bgs = MapLayouts.getBackgrounds(sceneIsland);
        setBackgroundImage(bgImage0, bgs[0], resize);
        setBackgroundImage(bgImage1, bgs[1], resize);
        setBackgroundImage(bgImage2, bgs[2], resize);
    }

    /**
     * With resize on, each slice is as high as DimenUtil.screenWidth and as wide as that value
     * scaled by 961/720. Example: 1080 gives a width of 1441 and a height of 1080. A view without
     * layout params gets new ones and the FIT_XY scale type.
     */
    private void setBackgroundImage(ImageView imageView, int imageRes, boolean resize) {

        if (resize) {
            int width = (int) (DimenUtil.screenWidth * 1f / 720f * 961f),
                    height = DimenUtil.screenWidth;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new RelativeLayout.LayoutParams(width, height);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                layoutParams.width = width;
                layoutParams.height = height;
            }
            imageView.setLayoutParams(layoutParams);
        }
        ImageLoader.display("res:///", String.valueOf(imageRes), imageView);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_back) {
            finish();
        } else if (i == R.id.btn_moreinfo) {
            openDetail();
        } else if (i == R.id.close_downloading) {
            hideDownloadAnim();
        } else if (i == R.id.iv_purchase_keep_time) {
            dismissDialog();
            // Both the three-day and the seven-day choice pass their int argument to
            // extendPlanTime, which sends it as extend_days.
            dialog = DialogUtils.show(this, new KeepTimeExtendView(this, plan.plan_extend_cost, new KeepTimeExtendView.ExtendListener() {
                @Override
                public void onCloseClicked() {
                    dismissDialog();
                }

                @Override
                public void onThreeDaysSelected(int planId) {
                    dismissDialog();
                    extendPlanTime(planId);
                }

                @Override
                public void onSevenDaysSelected(int planId) {
                    dismissDialog();
                    extendPlanTime(planId);
                }
            }), null);
        }
    }

    /**
     * Reapplies immersive mode after a dialog closes when the device has a navigation bar. The
     * field keeps its reference after the dialog is dismissed.
     */
    private void dismissDialog() {
        if (dialog != null) dialog.dismiss();
        if (hasNavigationBar()) applyImmersiveMode();
    }

    /**
     * Sends extend_plan_time, then updates the local days count and its label and the diamond
     * balance. The purchase button's visibility is left as it is until the next bindSteps.
     */
    private void extendPlanTime(int days) {
        ApiRequest.create(2, ApiConfig.planUrl)
                .setResponseType(new TypeToken<ExtendPlanTime>() {
                }.getType())
                .addParams("action", "extend_plan_time", "plan_id", String.valueOf(planId), "extend_days", String.valueOf(days))
                .subscribe(new LoadingSubscriber() {
                    @Override
                    public void onSuccess(Object data) {
                        onPlanExtended((ExtendPlanTime) data);
                    }

                    @SuppressWarnings("unchecked")
                    public void onPlanExtended(ExtendPlanTime extendPlanTime) {
                        super.onSuccess(extendPlanTime);
                        plan.plan_detail.time_expired = extendPlanTime.time_expired;
                        timeText.setText("剩余" + plan.plan_detail.time_expired + "天");
                        CoreApplication.selfInfo.setDiamonds(extendPlanTime.left_diamond);
                        RxBus.getInstance().post(new DiamondsChangedEvent());
                    }
                }.setShowLoading(true));
    }

    private void openRewards() {
        Intent intent = new Intent(this, RewardsActivity.class);
        startActivity(intent);
    }

    private void openDetail() {
        Intent intent = new Intent(this, KeepDetailActivity.class);
        intent.putExtra("extra_data", menu);
        startActivity(intent);
    }

    /**
     * Dispatches on island_id. Book details, word cards and audio open at once. Videos, DSN books
     * and phonics items first fetch task_data. island 6 only shows a notice. Any other value does
     * nothing.
     */
    @Override
    public void onTaskClick(int stepId, Plan.PlanDetail.Step.Task task) {
        switch (task.island_id) {
            case 1:
                openBookDetail(task.resource_id, task.id);
                break;
            case 2:
                // The reader choice is read later, when the book opens, so it is set here before
                // the request starts.
                useLisbonLabs = false;
                openDsnTask(stepId, task);
                break;
            case 3:
                openVideoTask(stepId, task);
                break;
            case 4:
                openAltVideoTask(stepId, task);
                break;
            case 5:
                openWordCard(task.resource_id, task.id);
                break;
            case 6:
                showUnreleasedTask(stepId, task);
                break;
            case 7:
                openAudioActivity(task.resource_id, task.id);
                break;
            case 8:
                openPhonicsTask(stepId, task);
                break;
            case 9:
                openSpecialTask(stepId, task);
                break;
            default:
                break;
        }
    }

    /**
     * The CodeEvent subscription in initViews routes this id to selectCurrentTask, so the task is
     * reported through finishTask.
     */
    private void showUnreleasedTask(int stepId, Plan.PlanDetail.Step.Task task) {
        ToastUtils.showToast("暂未开放，敬请期待");
        // 直接把任务当作已完成上报
        RxUtils.post(new CodeEvent(task.id));
    }

    private void openSpecialTask(int stepId, Plan.PlanDetail.Step.Task task) {
        useLisbonLabs = true;
        openDsnTask(stepId, task);
    }

    /**
     * Fetches this task's data as a MenuItem with the loading indicator shown.
     */
    private void openPhonicsTask(final int stepId, final Plan.PlanDetail.Step.Task task) {
        requestTaskData(stepId, task, new TypeToken<MenuItem>() {
        }.getType(), new LoadingSubscriber() {
            @Override
            public void onSuccess(Object data) {
                onMenuItem((MenuItem) data);
            }

            // resource_id must parse as an integer, or Integer.valueOf throws
            // NumberFormatException. Items already on the device open at once; others need their zip
            // first.
            public void onMenuItem(MenuItem bean) {
                super.onSuccess(bean);
                currentMenuItem = bean;
                currentMenuItem.id = Integer.valueOf(task.resource_id);
                if (PhonicsUtils.isDownloaded(currentMenuItem)) {
                    openPhonicsActivity(task.id);
                } else {
                    downloadMenuAudio(bean.dataUrl, task.resource_id);
                }
            }
        }.setShowLoading(true));
    }

    private void openPhonicsActivity(int taskId) {
        Intent intent = new Intent(this, PhonicsWordActivity.class);
        intent.putExtra("extra_data", currentMenuItem);
        intent.putExtra("task_id", taskId);
        startActivity(intent);
    }

    /**
     * Posts StepLockEvent to show the overlay, then streams the zip. Progress is bytes read
     * divided by the content length. A failed call only hides the overlay.
     */
    private void downloadMenuAudio(final String dataUrl, final String resourceId) {
        postDownloadStartedEvent();
        HttpExecutor.execute(dataUrl, new ProgressListener() {
            @Override
            public void onResponseProgress(long bytesRead, long contentLength, boolean done) {
                updateDownloadProgress((float) bytesRead / contentLength);
            }

            @Override
            public void onRequestProgress(long bytesWritten, long contentLength, boolean done) {
            }
        }, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postDownloadFinishedEvent();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A length of -1 (no Content-Length, as with a chunked answer) still has a body.
                if (response.body().contentLength() != 0) {
                    // The zip is saved under the resource id, unzipped into the folder for the
                    // data URL and then deleted. The task id is read from the step menu at this
                    // point, since only the resource id reached this method.
                    String filePath = PhonicsFileManager.getInstance().pathForId(resourceId);
                    IoUtils.saveToFile(response.body().byteStream(), filePath);
                    ZipUtils.unzip(new File(filePath), PhonicsFileManager.getInstance().pathForUrl(dataUrl));
                    FileUtils.deleteFile(filePath);
                    openPhonicsActivity(getShownTaskId());
                    postDownloadFinishedEvent();
                }
            }
        });
    }

    /**
     * The resource id must parse as an integer, or Integer.valueOf throws NumberFormatException.
     */
    private void openAudioActivity(String resourceId, int taskId) {
        Intent intent = new Intent(this, LCX_AudioActivity.class);
        intent.putExtra("id", Integer.valueOf(resourceId));
        intent.putExtra("task_id", taskId);
        startActivity(intent);
    }

    /**
     * Plays the task's video with extra_type 3; openAltVideoTask does the same with 4.
     */
    private void openVideoTask(final int stepId, final Plan.PlanDetail.Step.Task task) {
        requestTaskData(stepId, task, new TypeToken<SongDetail.VideoBean>() {
        }.getType(), new LoadingSubscriber() {
            @Override
            public void onSuccess(Object data) {
                onVideoBean((SongDetail.VideoBean) data);
            }

            public void onVideoBean(SongDetail.VideoBean bean) {
                super.onSuccess(bean);
                openVideoActivity(bean, task, 3);
            }
        }.setShowLoading(true));
    }

    /**
     * "web_player" and any unknown value open WebActivity with the play URL. The aliyun and youku
     * players get no URL, only the resource id as extra_id. Every branch also carries extra_type,
     * the video name and the task id.
     */
    private void openVideoActivity(SongDetail.VideoBean videoBean, Plan.PlanDetail.Step.Task task, int extraType) {
        Intent intent;
        switch (videoBean.getPlay()) {
            case "web_player":
            default:
                intent = new Intent(this, WebActivity.class);
                intent.putExtra("url", videoBean.getPlay_url());
                break;
            case "aliyun_player":
                intent = new Intent(this, AliyunVideoActivity.class);
                break;
            case "youku_player":
                intent = new Intent(this, HimiVideoActivity_1.class);
                break;
        }
        intent.putExtra("extra_id", Integer.valueOf(task.resource_id));
        intent.putExtra("extra_type", extraType);
        intent.putExtra("extra_name", videoBean.getName());
        intent.putExtra("task_id", task.id);
        startActivity(intent);
    }

    private void openAltVideoTask(int stepId, final Plan.PlanDetail.Step.Task task) {
        requestTaskData(stepId, task, new TypeToken<SongDetail.VideoBean>() {
        }.getType(), new LoadingSubscriber() {
            @Override
            public void onSuccess(Object data) {
                onVideoBean((SongDetail.VideoBean) data);
            }

            public void onVideoBean(SongDetail.VideoBean bean) {
                super.onSuccess(bean);
                openVideoActivity(bean, task, 4);
            }
        }.setShowLoading(true));
    }

    /**
     * Passes false to setObserveOnMain, unlike the other task_data requests.
     */
    private void openDsnTask(int stepId, final Plan.PlanDetail.Step.Task task) {
        requestTaskData(stepId, task, new TypeToken<DsnTask>() {
        }.getType(), false, new LoadingSubscriber() {

            @Override
            public void onSuccess(Object data) {
                onDsnTask((DsnTask) data);
            }

            public void onDsnTask(final DsnTask dsnTask) {
                super.onSuccess(dsnTask);
                currentDsnTask = dsnTask;
                // Stripping the query keeps the cache path stable. Example: ".../b.zip?s=1" and
                // ".../b.zip?s=2" both map to the same local zip.
                int queryStart = dsnTask.download_url.indexOf("?");
                String url = dsnTask.download_url;
                if (queryStart != -1) {
                    url = dsnTask.download_url.substring(0, queryStart);
                }
                downloadPath = AudioCacheUtils.getCachePath(url) + ".zip";

                // Drops any listener registered earlier under this path before it is decided
                // whether to download again.
                DownloadManager.getInstance().removeListener(downloadPath);
                // 已下载且 md5 一致时直接打开
                boolean exist = new File(downloadPath).exists();
                if (exist) {
                    // The hash is compared with String.equals, so it must match file_md5 exactly,
                    // letter case included.
                    final String md5 = Md5Utils.getFileMd5(downloadPath);
                    if (md5.equals(dsnTask.file_md5)) {
                        openDownloadedBook(task.id);
                        return;
                    }
                }
                startDownloadTask();
            }
        }.setShowLoading(true));
    }


    /**
     * The Flowable emits nothing and is used only to run the DownloadManager calls on the io
     * scheduler. If a download for this path is already running, this screen's listener is
     * attached to it with a toast instead of a second download starting.
     */
    private void startDownloadTask() {
        postDownloadStartedEvent();
        Flowable.create(new FlowableOnSubscribe<Object>() {
            @Override
            public void subscribe(FlowableEmitter<Object> e) throws Exception {
                if (DownloadManager.getInstance().hasTask(downloadPath)) {
                    DownloadManager.getInstance().setListener(downloadPath, downloadListener);
                    ToastUtils.showToast("任务正在进行，请稍等");
                    return;
                }
                DownloadManager.getInstance().downloadWithMd5(downloadPath, currentDsnTask.download_url, currentDsnTask.file_md5, downloadListener);
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).subscribe();
    }


    /**
     * Returns 0 when there is no menu or the menu has no task.
     */
    public int getShownTaskId() {
        Plan.PlanDetail.Step.Task task = null;
        if (stepMenuView != null)
            task = stepMenuView.getTask();
        return task != null ? task.id : 0;
    }


    /**
     * The percent is truncated, so 0.999 shows as 99.
     */
    private void updateDownloadProgress(float progress) {
        downloadProgress.setProgress((int) (progress * 100));
    }

    /**
     * 解压已下载的书并打开阅读页
     *
     * @param taskId
     */
    private void openDownloadedBook(final int taskId) {
        // Unzips downloadPath on the io scheduler into a cache folder derived from that path, then
        // continues on the main thread. An IOException is signalled by an empty path, which only
        // hides loading. On success the folder is stored as "book_path" and the reader chosen by
        // useLisbonLabs is started with the folder, the title and the task id.
        RxBus.getInstance().post(new ShowLoadingEvent());
        Flowable.create(new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(FlowableEmitter<String> e) throws Exception {
                isDownloading = true;
                String newpath = AudioCacheUtils.getCachePath(downloadPath);
                try {
                    ZipUtils.unzip(new File(downloadPath), newpath);
                    e.onNext(newpath);
                } catch (IOException ioException) {
                    e.onNext("");
                    ioException.printStackTrace();
                }
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String path) throws Exception {
                RxBus.getInstance().post(new HideLoadingEvent());
                if (!TextUtils.isEmpty(path)) {
                    PrefsManager.getInstance().putString("book_path", path);
                    Intent intent = new Intent(KeepActivity.this, useLisbonLabs ? LisbonLabsDisplayActivity.class : DisneyEpubDisplayActivity.class);
                    useLisbonLabs = false;
                    intent.putExtra("folderpath", path);
                    intent.putExtra("title", currentDsnTask.book_name);
                    intent.putExtra("task_id", taskId);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    isDownloading = false;
                }
            }
        });
    }

    /**
     * The resource id stays a string here, under the "book" extra.
     */
    private void openBookDetail(String id, int taskId) {
        Intent intent = new Intent(this, BookDetailActivity.class);
        intent.putExtra("book", id);
        intent.putExtra("task_id", taskId);
        startActivity(intent);
    }

    private void openWordCard(String id, int taskId) {
        Intent intent = new Intent(this, WordCard_LearnActivity.class);
        // The id must parse as an integer, or Integer.valueOf throws NumberFormatException.
        intent.putExtra("id", Integer.valueOf(id));
        intent.putExtra("task_id", taskId);
        startActivity(intent);
    }

    /**
     * Sends the same ids as finishTask under the task_data action, with the cache enabled and
     * deferred emission.
     */
    private void requestTaskData(int stepId, Plan.PlanDetail.Step.Task task, Type type, LoadingSubscriber subscriber) {
        ApiRequest.create(ApiRequest.MODE_QUERY, ApiConfig.planUrl)
                .setUseCache(true)
                .setResponseType(type)
                .setDeferEmit(true)
                .addParams("action", "task_data", "step_id", String.valueOf(stepId),
                        "task_id", String.valueOf(task.id),
                        "user_plan_id", String.valueOf(plan.plan_detail.user_plan_id),
                        "resource_id", task.resource_id)
                .subscribe(subscriber);
    }

    /**
     * This matches the requestTaskData above, but also lets the caller pass setObserveOnMain.
     */
    private void requestTaskData(int stepId, Plan.PlanDetail.Step.Task task, Type type, boolean onMain, LoadingSubscriber subscriber) {
        ApiRequest.create(ApiRequest.MODE_QUERY, ApiConfig.planUrl)
                .setUseCache(true)
                .setResponseType(type)
                .setObserveOnMain(onMain)
                .setDeferEmit(true)
                .addParams("action", "task_data", "step_id", String.valueOf(stepId),
                        "task_id", String.valueOf(task.id),
                        "user_plan_id", String.valueOf(plan.plan_detail.user_plan_id),
                        "resource_id", task.resource_id)
                .subscribe(subscriber);
    }


    /**
     * HideLoadingEvent is posted when a download ends; the overlay closes on it or on the close
     * button.
     */
    private void postDownloadFinishedEvent() {
        RxBus.getInstance().post(new HideLoadingEvent());
    }

    /**
     * StepLockEvent is the signal subscribeDownloadAnimEvents maps to showDownloadAnim.
     */
    private void postDownloadStartedEvent() {
        RxBus.getInstance().post(new StepLockEvent());
    }

    /**
     * Both are observed on the main thread because progress and finish posts can come from
     * download threads and the handlers touch views.
     */
    private void subscribeDownloadAnimEvents() {
        startAnimSubscription = RxBus.getInstance().toObservable(StepLockEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<StepLockEvent>() {
                    @Override
                    public void accept(StepLockEvent event) throws Exception {
                        showDownloadAnim();
                    }
                });
        stopAnimSubscription = RxBus.getInstance().toObservable(HideLoadingEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<HideLoadingEvent>() {
                    @Override
                    public void accept(HideLoadingEvent event) throws Exception {
                        hideDownloadAnim();
                    }
                });
    }

    /**
     * Also used by the close button, which hides the overlay without stopping any download.
     */
    private void hideDownloadAnim() {
        downloadAnim.stop();
        downloadLayout.setVisibility(View.GONE);
    }

    private void showDownloadAnim() {
        downloadAnim.start();
        downloadLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Every bus subscription is disposed so events cannot reach this screen after it is destroyed.
     * The pending unlock timer is cancelled because its task touches views. A running book
     * download goes on without this screen's listener.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stepNodeViews.clear();
        unsubscribeDownloadAnimEvents();
        RxUtils.dispose(stepExpiredSubscription);
        RxUtils.dispose(taskDoneSubscription);
        RxUtils.dispose(bookFileSubscription);
        // downloadPath stays null until a DSN task has been opened, and then there is no listener
        // to remove.
        if (downloadPath != null) {
            DownloadManager.getInstance().removeListener(downloadPath);
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void unsubscribeDownloadAnimEvents() {
        RxUtils.dispose(startAnimSubscription);
        RxUtils.dispose(stopAnimSubscription);
    }
}
