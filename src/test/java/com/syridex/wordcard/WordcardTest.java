/*
 * Robolectric tests for the word-card module: the book list and its adapter and grid decoration,
 * the book detail page, and the learning screen with its options, achievement panel, back dialog
 * and task events. Before each test, signInAndBindAudio signs in through ApiRequest, waits for a
 * session cookie and routes bindService to a real AudioService binder, so the learning screen can
 * play audio. learn opens a chapter and waits for its first word. answer taps the options until
 * the right one, and idle advances the looper clock past delayed steps. assertWhole checks that a
 * view lies inside the window and does not clip its text.
 */
package com.syridex.wordcard;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syridex.base.http.SessionManager;
import com.syridex.bus.LoadingSubscriber;
import com.syridex.bus.RxBus;
import com.syridex.bus.event.CodeEvent;
import com.syridex.core.audio.AudioService;
import com.syridex.core.bean.Selfinfo;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;
import com.syridex.test.AppTest;
import com.syridex.wordcard.activity.WordCard_BookDetailActivity;
import com.syridex.wordcard.activity.WordCard_BookListActivity;
import com.syridex.wordcard.activity.WordCard_LearnActivity;
import com.syridex.wordcard.adapter.BookListAdapter;
import com.syridex.wordcard.bean.BookList;
import com.syridex.wordcard.decoration.GridDividerDecoration;
import com.syridex.wordcard.widget.OptionView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics: Fresco decodes into reused bitmaps, which only the real decoder honours.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WordcardTest extends AppTest {

    @Before
    public void signInAndBindAudio() {
        // The sign-in goes through the same request path the app's screens use. The wait below
        // ends once SessionManager holds a cookie, and later requests rely on it.
        ApiRequest.create(ApiRequest.MODE_LOGIN, ApiConfig.userUrl).setResponseType(Selfinfo.class)
                .addParams("action", "signin", "identity", "13800138000", "password", "123456")
                .subscribe(new LoadingSubscriber<Selfinfo>());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SessionManager.getCookie() != null;
            }
        });
        // The host binds no service by itself: hand the real AudioService's binder to bindService.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), AudioService.class),
                Robolectric.setupService(AudioService.class).onBind(null));
    }

    /**
     * Builds a waitFor condition that rereads the TextView on each call and compares it with the
     * expected text.
     */
    private static Callable<Boolean> text(final Activity a, final int id, final String expected) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return expected.equals(((TextView) a.findViewById(id)).getText().toString());
            }
        };
    }

    /**
     * idleFor moves the main looper's clock forward by ms and runs whatever falls due. waitFor
     * only runs tasks due now, so delayed posts such as the options' delay need this call.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static WordCard_LearnActivity learn(int bookId, int taskId) {
        // The extras give the book id and a task id, with 0 passed where no task is meant. The
        // wait for "1/3" means the chapter's first of three words is on screen.
        Intent intent = new Intent().putExtra("id", bookId).putExtra("task_id", taskId);
        WordCard_LearnActivity a = Robolectric.buildActivity(WordCard_LearnActivity.class, intent).setup().get();
        waitFor(text(a, R.id.tv_word_index, "1/3"));
        return a;
    }

    /** The view shows whole within the window, with its word not cut. */
    private static void assertWhole(View v, String word) {
        // A short idle lets pending layout finish before positions are read.
        idle(100);
        TextView t = (TextView) v;
        int[] at = new int[2];
        t.getLocationInWindow(at);
        View window = t.getRootView();
        // The view's window position plus its size must fit inside the root view on both axes, and
        // it must be shown.
        assertTrue(t.isShown() && at[0] >= 0 && at[1] >= 0
                && at[0] + t.getWidth() <= window.getWidth() && at[1] + t.getHeight() <= window.getHeight());
        // The text layout's height plus the padding above and below must fit within the view, or
        // the word would be cut.
        assertTrue(t.getLayout().getHeight() + t.getTotalPaddingTop() + t.getTotalPaddingBottom() <= t.getHeight());
        assertEquals(word, t.getText().toString());
    }

    /** Taps the right option of the word shown and lets the next one come. */
    private static void answer(Activity a) {
        // The options are tapped in order. The loop stops at the first one that is no longer
        // clickable after its tap, which it takes as the right answer. The 600 ms idle then lets
        // the next word come in.
        LinearLayout options = a.findViewById(R.id.ll_options);
        for (int i = 0; i < options.getChildCount(); i++) {
            OptionView o = (OptionView) options.getChildAt(i);
            o.performClick();
            if (!o.isClickable()) {
                break;
            }
        }
        idle(600);
    }

    @Test
    public void bookListShowsBooksUnderHeaderAndOpensDetail() {
        WordCard_BookListActivity a = Robolectric.buildActivity(WordCard_BookListActivity.class).setup().get();
        final RecyclerView list = a.findViewById(R.id.list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == 4;
            }
        });
        // The raw ints act as MeasureSpecs with no mode bits, that is UNSPECIFIED, and the layout
        // gives the list 800 by 2000 px, so view holders exist for the positions read below.
        list.measure(800, 2000);
        list.layout(0, 0, 800, 2000);
        // Position 0 is the header, so position 2 is the second book. Its click carries id 2 and
        // word_book_index 2.
        RecyclerView.ViewHolder second = list.findViewHolderForAdapterPosition(2);
        assertEquals("Colours", ((TextView) second.itemView.findViewById(R.id.book_name)).getText().toString());
        second.itemView.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(WordCard_BookDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("id", 0));
        assertEquals(2, next.getIntExtra("word_book_index", 0));
    }

    /** A list of the books "Book 1" to "Book n", laid out by the given manager. */
    private static RecyclerView bookList(BookListAdapter adapter, RecyclerView.LayoutManager manager,
                                         RecyclerView.ItemDecoration decoration) {
        // The RecyclerView is built outside any activity and laid out by hand at 800 by 2000, so
        // tests can check adapter binding and decoration on their own.
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(manager);
        list.addItemDecoration(decoration);
        list.setAdapter(adapter);
        list.measure(800, 2000);
        list.layout(0, 0, 800, 2000);
        return list;
    }

    /**
     * Book i gets id i and the name "Book i", counting from 1.
     */
    private static List<BookList.Book> books(int n) {
        List<BookList.Book> books = new ArrayList<>();
        for (int i = 1; i <= n; i++) {
            BookList.Book book = new BookList.Book();
            book.id = i;
            book.name = "Book " + i;
            books.add(book);
        }
        return books;
    }

    @Test
    public void bookListWithoutHeaderStartsAtTheFirstBook() {
        // With no header set, adapter position 0 is the first book. Its number and click position
        // still read 1, as they would after a header.
        BookListAdapter adapter = new BookListAdapter(books(2));
        final int[] clicked = new int[1];
        adapter.setOnItemClickListener(new BookListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                clicked[0] = position;
            }
        });
        // An ItemDecoration with nothing overridden adds no offsets, so only the adapter shapes
        // the list.
        RecyclerView list = bookList(adapter, new LinearLayoutManager(RuntimeEnvironment.getApplication()),
                new RecyclerView.ItemDecoration() {
                });
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Book 1", ((TextView) first.findViewById(R.id.book_name)).getText().toString());
        assertEquals("1", ((TextView) first.findViewById(R.id.book_num)).getText().toString());
        first.performClick();
        assertEquals(1, clicked[0]); // the book's number, as with a header
    }

    @Test
    public void threeColumnGridKeepsItsSecondRowLevel() {
        // The header spans all 3 columns at position 0, so books 1 to 3 sit at positions 1 to 3
        // and books 4 to 6 at positions 4 to 6. Positions 4 and 5 must share a top, so
        // GridDividerDecoration(3) must not offset items in the second row differently.
        BookListAdapter adapter = new BookListAdapter(books(6));
        adapter.setHeaderView(new View(RuntimeEnvironment.getApplication()));
        GridLayoutManager grid = new GridLayoutManager(RuntimeEnvironment.getApplication(), 3);
        grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position == 0 ? 3 : 1;
            }
        });
        RecyclerView list = bookList(adapter, grid, new GridDividerDecoration(3));
        int rowTop = list.findViewHolderForAdapterPosition(5).itemView.getTop();
        assertEquals(rowTop, list.findViewHolderForAdapterPosition(4).itemView.getTop());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-mdpi")
    public void bookNamesLieClearOfTheShelfLine() {
        WordCard_BookListActivity a = Robolectric.buildActivity(WordCard_BookListActivity.class).setup().get();
        final RecyclerView list = a.findViewById(R.id.list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Four laid-out children show that the list has bound its data at this screen
                // size.
                return list.getChildCount() == 4;
            }
        });
        // The list is drawn into an ARGB_8888 bitmap, so single pixels can be read back.
        Bitmap shot = Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888);
        list.draw(new Canvas(shot));
        View item = list.getChildAt(1);
        View name = item.findViewById(R.id.book_name);
        // At the list's left edge only the line is drawn.
        for (int y = item.getTop() + name.getTop(); y < item.getTop() + name.getBottom(); y++) {
            // In column x = 1, over every row of pixels the second item's name covers, the pixel
            // must differ from the colour value 0xff8d6e63.
            assertNotEquals(0xff8d6e63, shot.getPixel(1, y));
        }
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-mdpi")
    public void detailShowsStudyPercentThenReviewCountAndOpensLearning() {
        // The detail page for book 3 starts unstudied: 0%, the study button shown and review
        // hidden.
        Intent intent = new Intent().putExtra("id", 3).putExtra("word_book_index", 3);
        WordCard_BookDetailActivity a = Robolectric.buildActivity(WordCard_BookDetailActivity.class, intent).setup().get();
        waitFor(text(a, R.id.tv_book_name, "Fruit"));
        assertEquals("0%", ((TextView) a.findViewById(R.id.tv_percent)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_study).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.btn_review).getVisibility());
        assertWhole(a.findViewById(R.id.btn_study), "学习");

        // Both words of the book learned: the book turns to review.
        final List<Object> done = new ArrayList<>();
        // The chapter is finished straight through the API with learning_type 1, without the
        // learning screen, and the wait below holds until the success callback has run.
        ApiRequest.create(ApiRequest.MODE_SUBMIT, ApiConfig.himiUrl).setResponseType(Object.class)
                .addParams("action", "finish_word_book_chapter", "id", "3", "learning_type", "1")
                .subscribe(new LoadingSubscriber<Object>() {
                    @Override
                    public void onSuccess(Object progress) {
                        done.add(progress);
                    }
                });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !done.isEmpty();
            }
        });
        // A new detail activity reads the book again and must now show the review layout, with the
        // tractor image shown and the percent row hidden.
        a = Robolectric.buildActivity(WordCard_BookDetailActivity.class, intent).setup().get();
        waitFor(text(a, R.id.tv_review_num, "已复习：0"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_tractor).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ll_percent).getVisibility());
        assertWhole(a.findViewById(R.id.btn_review), "复习");
        // Tapping review starts WordCard_LearnActivity for book 3 and finishes the detail page.
        a.findViewById(R.id.btn_review).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(WordCard_LearnActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("id", 0));
        assertTrue(a.isFinishing());
    }

    @Test
    public void learningPlaysWordThenOptionsWrongShakesRightMovesOnAndRenewReplays() {
        // Book 2 starts on "red", with the options hidden while the word's picture and audio come
        // first.
        final WordCard_LearnActivity a = learn(2, 0);
        assertEquals("red", ((TextView) a.findViewById(R.id.tv_word_en)).getText().toString());
        final View options = a.findViewById(R.id.ll_options);
        assertEquals(View.INVISIBLE, options.getVisibility());
        // The picture loads, the word's audio plays (~1 s), and the options come 3 s after it ends.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll moves the clock 1 s, so the audio's end and the later delay before the
                // options pass within a few polls.
                idle(1000);
                return options.getVisibility() == View.VISIBLE;
            }
        });
        LinearLayout list = (LinearLayout) options;
        View wrong = list.getChildAt(1);
        // A wrong tap only starts an animation on that option. The index stays at 1/3 until option
        // 0, the right one, is tapped and 600 ms pass.
        wrong.performClick();
        assertNotNull(wrong.getAnimation());
        assertEquals("1/3", ((TextView) a.findViewById(R.id.tv_word_index)).getText().toString());
        list.getChildAt(0).performClick();
        idle(600);
        assertEquals("2/3", ((TextView) a.findViewById(R.id.tv_word_index)).getText().toString());
        answer(a);
        answer(a);
        // After all three words, the achievement panel shows the count of 3 and a grid of the 3
        // words.
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_achievement).getVisibility());
        assertEquals("你已经学习了3个单词", ((TextView) a.findViewById(R.id.tv_achievement)).getText().toString());
        assertEquals(3, ((GridView) a.findViewById(R.id.grid_word)).getAdapter().getCount());

        // Renew starts the chapter over at 1/3 and hides the panel again.
        a.findViewById(R.id.btn_renew).performClick();
        assertEquals("1/3", ((TextView) a.findViewById(R.id.tv_word_index)).getText().toString());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.ll_achievement).getVisibility());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-mdpi")
    public void learningShowsTheSoundButtonThenTheOptionsWhole() {
        WordCard_LearnActivity a = learn(2, 0);
        // At this landscape size the sound button must show whole, and so must option 1 once the
        // options appear.
        assertWhole(a.findViewById(R.id.btn_sound), "听");
        final LinearLayout options = a.findViewById(R.id.ll_options);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                idle(1000);
                return options.getVisibility() == View.VISIBLE;
            }
        });
        assertWhole(options.getChildAt(1), "蓝色");
    }

    @Test
    public void keepFinishesChapterOnServerAndLoadsTheNext() {
        // Book 1's first chapter has three words. Keep finishes it and loads the next chapter in
        // the same activity, at 1/2 with "fish".
        WordCard_LearnActivity a = learn(1, 0);
        answer(a);
        answer(a);
        answer(a);
        a.findViewById(R.id.btn_keep).performClick();
        waitFor(text(a, R.id.tv_word_index, "1/2"));
        assertEquals("fish", ((TextView) a.findViewById(R.id.tv_word_en)).getText().toString());
        assertFalse(a.isFinishing());
    }

    @Test
    public void backAsksBeforeLeaving() {
        WordCard_LearnActivity a = learn(2, 0);
        // Back and btn_back both open the confirm dialog. No closes it and keeps the activity, and
        // yes finishes it.
        a.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_no).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(a.isFinishing());
        a.findViewById(R.id.btn_back).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void chapterOfPlanTaskPostsTaskIdOnlyWhenCompleted() {
        final List<Integer> codes = new ArrayList<>();
        // The RxBus subscription records every CodeEvent code from here until the dispose below.
        Disposable d = RxBus.getInstance().toObservable(CodeEvent.class).subscribe(new Consumer<CodeEvent>() {
            @Override
            public void accept(CodeEvent e) {
                codes.add(e.code);
            }
        });
        // Leaving the task's chapter early through the dialog must post nothing.
        WordCard_LearnActivity left = learn(2, 7);
        left.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertTrue(codes.isEmpty());

        WordCard_LearnActivity a = learn(2, 7);
        answer(a);
        answer(a);
        answer(a);
        a.findViewById(R.id.btn_keep).performClick();
        // The subscription is disposed before the checks, so events after this point do not reach
        // the list. Finishing the chapter of task 7 must post exactly one code, 7.
        d.dispose();
        assertTrue(a.isFinishing());
        assertEquals(1, codes.size());
        assertEquals(7, (int) codes.get(0));
    }
}
