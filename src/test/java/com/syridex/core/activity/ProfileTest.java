/*
 * Robolectric tests of the profile screens: settings toggles and navigation, logout, buying and
 * choosing avatars, and the first-run guide. Each test signs in a user on the test server through
 * the inherited helpers and starts an activity. It then drives the activity's views with clicks.
 * Finally it checks both client state (prefs, session cookie, CoreApplication.selfInfo) and the
 * server's User record. Answers arrive asynchronously, so the waitFor and waitForToast calls must
 * run before the assertions that follow them.
 */
package com.syridex.core.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.syridex.base.http.SessionManager;
import com.syridex.base.prefs.PrefsManager;
import com.syridex.bus.RxBus;
import com.syridex.bus.event.ProfileChangedEvent;
import com.syridex.core.CoreApplication;
import com.syridex.core.R;
import com.syridex.core.media.MusicManager;
import com.syridex.core.ui.pickerview.view.TimePickerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;
import stubserver.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends CoreTest {

    /**
     * Returns the class name of the activity most recently started by the given one, or null when
     * none was started. Each call takes that intent off the shadow's queue, so a second call with
     * no new start returns null.
     */
    private static String next(android.app.Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void settingsTogglesOpensAndLogsOut() {
        signedInUser();
        PrefsManager.getInstance().putBoolean("music_on", true);
        PrefsManager.getInstance().putBoolean("sound_on", true);
        MusicManager.getInstance().play("sound/main.mp3", true);
        // Built through a controller instead of start so the test can pause and resume the screen
        // after each navigation.
        ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity a = c.get();
        // A controller on the avatar view shows the signed-in user's photo was bound to it.
        assertTrue(((SimpleDraweeView) a.findViewById(R.id.avatar)).hasController());

        // The track was started before the screen, so there is something to stop. Music is turned
        // off and on again to check that both the preference and the shared MusicManager playback
        // follow each click in both directions.
        click(a, R.id.toggle_music);
        assertFalse(PrefsManager.getInstance().getBoolean("music_on", true));
        assertFalse(MusicManager.getInstance().isPlaying());
        click(a, R.id.toggle_music);
        assertTrue(PrefsManager.getInstance().getBoolean("music_on", false));
        assertTrue(MusicManager.getInstance().isPlaying());
        click(a, R.id.toggle_sound);
        assertFalse(PrefsManager.getInstance().getBoolean("sound_on", true));

        click(a, R.id.btn_edit);
        assertEquals(MyAvatarActivity.class.getName(), next(a));
        // Pause and resume return the settings screen to the front, as after coming back from the
        // started screen, before the next button is tried.
        c.pause().resume();
        click(a, R.id.btn_resetpw);
        assertEquals(ResetPasswordActivity.class.getName(), next(a));
        c.pause().resume();
        click(a, R.id.btn_logout);
        // Logout finishes the screen asynchronously, so this wait must come before the
        // started-screen and cleared-session checks.
        waitFor(finishing(a));
        assertEquals(LoginActivity.class.getName(), next(a));
        assertNull(SessionManager.getCookie());
        assertFalse(PrefsManager.getInstance().getBoolean("signin", true));
    }

    /**
     * On a 360dp-high landscape screen the logout button can lie below the fold; the test checks
     * it can be scrolled fully into view and still logs out.
     */
    @Test
    @Config(qualifiers = "w640dp-h360dp-land-mdpi")
    public void logoutCanBeScrolledToAndTapped() {
        signedInUser();
        SettingsActivity a = start(SettingsActivity.class);
        View logout = a.findViewById(R.id.btn_logout);
        // Asks the enclosing scroller to bring the whole button rectangle on screen at once;
        // idling the main looper lets that scroll and layout run.
        logout.requestRectangleOnScreen(new Rect(0, 0, logout.getWidth(), logout.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        Rect seen = new Rect();
        assertTrue(logout.getHeight() > 0 && logout.getGlobalVisibleRect(seen));
        // Equal heights mean no part of the button is clipped after the scroll.
        assertEquals(logout.getHeight(), seen.height());
        logout.performClick();
        waitFor(finishing(a));
        assertEquals(LoginActivity.class.getName(), next(a));
    }

    @Test
    public void changeAvatarFreeAndBought() {
        User u = signedInUser();
        // Server and client are both set to 40 diamonds so they agree before any purchase.
        u.diamonds = 40;
        CoreApplication.selfInfo.setDiamonds(40);
        final List<Object> events = new ArrayList<>();
        // Collects every ProfileChangedEvent posted while the screen is used; two are expected,
        // one per successful avatar change, so the refused purchase must post none.
        Disposable d = RxBus.getInstance().toObservable(ProfileChangedEvent.class).subscribe(events::add);
        MyAvatarActivity a = start(MyAvatarActivity.class);
        final GridView grid = a.findViewById(R.id.grid_avatar);
        waitFor(() -> grid.getAdapter() != null);

        // Grid positions start at 0 while avatar ids start at 1, so position 1 is avatar 2; with
        // 40 diamonds its price of 60 is refused with a toast.
        grid.performItemClick(null, 1, 1); // avatar 2 costs 60
        waitForToast("钻石不足");
        grid.performItemClick(null, 0, 0); // avatar 1 costs 30
        // 40 minus the price of 30 leaves 10, which the client, the label and later the server
        // must all show.
        waitFor(() -> CoreApplication.selfInfo.getDiamonds() == 10);
        assertEquals(server.store.avatar(1).url, CoreApplication.selfInfo.getPhoto());
        assertTrue(CoreApplication.selfInfo.buy_avatars.contains(1));
        assertEquals("10", text(a.findViewById(R.id.tv_diamonds)));
        // Position 5 is avatar 6; as a free avatar it changes photo_id to 6 and leaves diamonds at
        // 10 on both sides.
        grid.performItemClick(null, 5, 5); // free
        waitFor(() -> server.store.avatar(6).url.equals(CoreApplication.selfInfo.getPhoto()));
        assertEquals(6, u.photo_id);
        assertEquals(10, u.diamonds);
        d.dispose();
        assertEquals(2, events.size());
    }

    /** The guide's pages, as the guide itself holds them. */
    @SuppressWarnings("unchecked")
    private static List<View> pages(GuideActivity a) throws Exception {
        // The pages are private views the test must click inside, so the list is read by
        // reflection.
        Field f = GuideActivity.class.getDeclaredField("pageViews");
        f.setAccessible(true);
        return (List<View>) f.get(a);
    }

    @Test
    public void guideBirthdayWheelsAreReadable() throws Exception {
        signedInUser();
        // The guide is started only after the app config has loaded, since the config supplies the
        // guide's avatar list.
        waitFor(() -> CoreApplication.config != null);
        List<View> pages = pages(start(GuideActivity.class));
        // Next on the first page moves to the birthday page, which is second in the list and holds
        // the time picker.
        pages.get(0).findViewById(R.id.btn_next).performClick();
        ViewGroup wheel = (ViewGroup) ((ViewGroup) pages.get(1).findViewById(R.id.timepicker)).getChildAt(0);
        View back = wheel;
        // Walks up from the wheel to the first ancestor with a solid-colour background, which is
        // what the wheel text is drawn over.
        while (!(back.getBackground() instanceof ColorDrawable)) {
            back = (View) back.getParent();
        }
        int behind = ((ColorDrawable) back.getBackground()).getColor();
        EditText rows = null; // the selected row; the other rows are drawn in its colour
        // The loop keeps the last EditText child of the wheel.
        for (int i = 0; i < wheel.getChildCount(); i++) {
            rows = wheel.getChildAt(i) instanceof EditText ? (EditText) wheel.getChildAt(i) : rows;
        }
        // The text colour may be translucent, so it is blended over the background before
        // measuring; 4.5 is the WCAG AA contrast ratio for normal text.
        int text = ColorUtils.compositeColors(rows.getCurrentTextColor(), behind);
        assertTrue(ColorUtils.calculateContrast(text, behind) >= 4.5);
    }

    @Test
    public void guideSendsBirthdayAndAvatar() throws Exception {
        User u = signedInUser();
        waitFor(() -> CoreApplication.config != null);
        GuideActivity a = start(GuideActivity.class);
        List<View> pages = pages(a);

        pages.get(0).findViewById(R.id.btn_next).performClick();
        ((TimePickerView) pages.get(1).findViewById(R.id.timepicker)).setTime(2016, 2, 29);
        assertEquals("2016-02-29", ((TimePickerView) pages.get(1).findViewById(R.id.timepicker)).getTime());
        pages.get(1).findViewById(R.id.btn_next).performClick();
        android.support.v4.view.ViewPager pager = a.findViewById(R.id.viewpager_guide);
        // Jumping to page 3 skips the avatar page; next there must show a toast and send the user
        // back to page 2, because no avatar was chosen.
        pager.setCurrentItem(3); // swiped past the avatar page
        pages.get(3).findViewById(R.id.btn_next).performClick();
        waitForToast("请选择头像");
        assertEquals(2, pager.getCurrentItem());
        GridView grid = pages.get(2).findViewById(R.id.grid_avatar);
        assertEquals(6, grid.getAdapter().getCount());
        // Position 0 must map to photo id 8, which is checked once the guide finishes.
        grid.performItemClick(null, 0, 0); // the last avatar of the config
        pages.get(2).findViewById(R.id.btn_next).performClick();
        pages.get(3).findViewById(R.id.btn_next).performClick();
        // The guide finishes after its submission completes, and only then are birth_year and
        // photo_id read from the server record.
        waitFor(finishing(a));
        assertEquals(2016, u.birth_year);
        assertEquals(8, u.photo_id);
    }
}
