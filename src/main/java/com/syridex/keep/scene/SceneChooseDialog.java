/*
 * Shows a full-screen dialog where the user picks one of two scenes (islands) and reports the pick
 * through OnSceneChosenListener. Callers must set scene ids and the listener with the chaining
 * setters before showing the dialog. onCreate reads sceneIds once, looks up icon and name
 * drawables by index in two typed-array resources, and puts them on two radio buttons. Tapping the
 * start button dismisses the dialog and passes the chosen id to the listener.
 */
package com.syridex.keep.scene;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.syridex.base.util.DimenUtil;
import com.syridex.keep.R;

import java.util.List;

public class SceneChooseDialog extends Dialog implements View.OnClickListener {
    private RadioGroup sceneGroup;
    private List<Integer> sceneIds;
    private OnSceneChosenListener listener;

    public SceneChooseDialog(Context context) {
        super(context, R.style.ChooseSceneDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag hides the status bar. The lines after it size the window to
        // DimenUtil's screen width and height.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.keep_dialog_choose_sence);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = DimenUtil.screenWidth;
        attributes.height = DimenUtil.screenHeight;
        getWindow().setAttributes(attributes);
        loadScenes();
    }

    private void loadScenes() {
        // With fewer than two ids the method returns early. The buttons then get no drawables,
        // sceneGroup stays null and the start button gets no click listener, so onClick is never
        // called.
        if (sceneIds == null || sceneIds.size() < 2) {
            return;
        }
        Resources resources = getContext().getResources();
        // Each scene id is an index into both typed arrays; for example, id 3 selects the fourth
        // entry of each. getResourceId returns the supplied default when that index holds no
        // resource.
        TypedArray islands = resources.obtainTypedArray(R.array.keep_scene_island);
        TypedArray nameArray = resources.obtainTypedArray(R.array.keep_scene_name);
        Drawable icon1 = resources.getDrawable(islands.getResourceId(sceneIds.get(0), 1));
        // setCompoundDrawables draws a drawable only if its bounds are set, so each one is sized
        // to its minimum width and height first.
        icon1.setBounds(0, 0, icon1.getMinimumWidth(), icon1.getMinimumHeight());
        Drawable name1 = resources.getDrawable(nameArray.getResourceId(sceneIds.get(0), 1));
        name1.setBounds(0, 0, name1.getMinimumWidth(), name1.getMinimumHeight());
        ((RadioButton)findViewById(R.id.keep_rb_sence_1))
                .setCompoundDrawables(null, icon1, null, name1);

        Drawable icon2 = resources.getDrawable(islands.getResourceId(sceneIds.get(1), 1));
        icon2.setBounds(0, 0, icon2.getMinimumWidth(), icon2.getMinimumHeight());
        Drawable name2 = resources.getDrawable(nameArray.getResourceId(sceneIds.get(1), 0));
        name2.setBounds(0, 0, name2.getMinimumWidth(), name2.getMinimumHeight());
        ((RadioButton)findViewById(R.id.keep_rb_sence_2))
                .setCompoundDrawables(null, icon2, null, name2);
        // The typed arrays are released once all four lookups are done. They must not be read
        // after this point.
        islands.recycle();
        nameArray.recycle();
        sceneGroup = (RadioGroup) findViewById(R.id.keep_rg_scene_group);
        // The first button is checked in advance, so the start button always has a selection to
        // report.
        sceneGroup.check(R.id.keep_rb_sence_1);
        findViewById(R.id.keep_start).setOnClickListener(this);
        // Taps outside the window no longer dismiss the dialog. The cancelable setting is left
        // unchanged.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Must be called before the dialog is first shown, because the ids are read only in onCreate.
     * Only the first two entries are used.
     */
    public SceneChooseDialog setSceneIds(List<Integer> sceneIds) {
        this.sceneIds = sceneIds;
        return this;
    }

    public SceneChooseDialog setListener(OnSceneChosenListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the listener runs, including when no listener is set.
        dismiss();
        if (listener != null) {
            // Any checked id other than the first button's maps to the second scene id.
            boolean firstChecked = sceneGroup.getCheckedRadioButtonId() == R.id.keep_rb_sence_1;
            listener.onSceneChosen(firstChecked ? sceneIds.get(0) : sceneIds.get(1));
        }
    }

    public interface OnSceneChosenListener {
        void onSceneChosen(int island);
    }
}
