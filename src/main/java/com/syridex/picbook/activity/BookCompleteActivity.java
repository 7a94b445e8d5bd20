/*
 * Shows the star result after a book has been read and sends the reader's next step back to the
 * reading screen over the event bus. onCreate shows a loading view and asks the server for the
 * stars of the book id from the intent. The result panel replaces the loading view when the
 * request answers, ends or fails. The buttons post RestartEvent or ExitEvent, which
 * BookDetailActivity subscribes to, and then close. Closing also posts a CodeEvent with the task
 * id when a nonzero one was passed.
 */
package com.syridex.picbook.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.syridex.bus.LoadingSubscriber;
import com.syridex.bus.RxBus;
import com.syridex.bus.RxUtils;
import com.syridex.bus.event.CodeEvent;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;
import com.syridex.picbook.R;
import com.syridex.picbook.bean.ReadStar;
import com.syridex.picbook.event.ExitEvent;
import com.syridex.picbook.event.RestartEvent;
import com.syridex.picbook.ui.BookFinishUi;

public class BookCompleteActivity extends Activity implements View.OnClickListener {
    private View loadingView;
    private BookFinishUi resultUi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pb_activity_book_finish);
        initViews();
        loadStars(getIntent().getStringExtra("id"));
    }

    private void initViews(){
        loadingView = findViewById(R.id.finish_loading);
        resultUi = (BookFinishUi) findViewById(R.id.finish_ui);
        findViewById(R.id.redo).setOnClickListener(this);
        findViewById(R.id.next).setOnClickListener(this);
        findViewById(R.id.finish).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A missing "task_id" extra reads as 0, which means the book was not opened for a task.
        int taskId = getIntent().getIntExtra("task_id", 0);

        if(id == R.id.redo){
            RxBus.getInstance().post(new RestartEvent());
            finish();
        } else if(id == R.id.next){
            // With a task, next leaves the book. Without one, next restarts the same book, just
            // like redo.
            if(taskId != 0){
                RxBus.getInstance().post(new ExitEvent());
            } else {
                RxBus.getInstance().post(new RestartEvent());
            }
            finish();
        } else if(id == R.id.finish){
            RxBus.getInstance().post(new ExitEvent());
            finish();
        }
    }

    private void loadStars(String bookUid){
        ApiRequest.create(ApiRequest.MODE_QUERY, ApiConfig.apiUrl).setResponseType(new TypeToken<ReadStar>() {}.getType())
                .addParams("action", "read_done", "book", bookUid)
                .subscribe(new LoadingSubscriber() {
                    @Override
                    public void onNext(Object val) {
                        showResult(((ReadStar) val).stars);
                    }

                    @Override
                    public void onComplete() {
                        showResult(0);
                    }

                    @Override
                    public void onError(Throwable t) {
                        // A failed request still hides the loading view and shows zero stars.
                        showResult(0);
                    }
                });
    }

    private void showResult(int starCount){
        loadingView.setVisibility(View.GONE);
        resultUi.setVisibility(View.VISIBLE);
        resultUi.setGold(starCount);
    }

    @Override
    public void onBackPressed() {
        // Back also closes the reading screen underneath, so the reader does not return to a book
        // that is already finished.
        RxBus.getInstance().post(new ExitEvent());
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();

        // Each button ends in finish(), so the task code is posted on every close through a
        // button. A task id of 0 posts nothing.
        int taskId = getIntent().getIntExtra("task_id", 0);
        if (taskId != 0) {
            RxUtils.post(new CodeEvent(taskId));
        }
    }
}
