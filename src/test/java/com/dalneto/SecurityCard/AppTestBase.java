package com.dalneto.SecurityCard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Drives the app the way a user does: from the launcher activity through its menus, the intents
 * it starts and the results those screens hand back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ActivityController<SecurityCard> main;

    @Before
    public void resetProcessState() {
        // The app keeps its login state in statics, which outlive one test in the same sandbox.
        Configuration.STATE_IsLogin = false;
        Configuration.STATE_LastTime = 0;
        Password.m_lAccessTime = 0;
        // Path.SDCARD is fixed when Path first loads, so the backup folder outlives one test.
        File backup = new File(Configuration.Path.BACKUP_FULL);
        backup.mkdirs();
        for (File file : backup.listFiles())
            file.delete();
    }

    /** Starts the app and closes the update notes with OK, as a user does once. */
    protected SecurityCard startApp() {
        main = Robolectric.buildActivity(SecurityCard.class).setup();
        AlertDialog notes = ShadowAlertDialog.getLatestAlertDialog();
        if (notes != null && notes.isShowing())
            clickButton(notes, DialogInterface.BUTTON_POSITIVE);
        return main.get();
    }

    /** Opens the options menu and taps the item with the given title. */
    protected static void clickMenu(Activity activity, int titleRes) {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        String title = activity.getString(titleRes);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (title.contentEquals(item.getTitle())) {
                ((org.robolectric.fakes.RoboMenuItem) item).click();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** Builds the activity that the given screen started last, from the intent it used. */
    protected static <T extends Activity> ActivityController<T> next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName()))
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /** Hands a finished child's result back to the screen that started it, which then resumes. */
    protected static void returnTo(ActivityController<? extends Activity> parent, Activity child) {
        Activity activity = parent.get();
        Intent started = child.getIntent();
        parent.pause();
        shadowOf(activity).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        parent.resume();
    }

    protected static void clickButton(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    protected static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static Dialog latestCustomDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the row at the given position of a list. */
    protected static void clickRow(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
    }

    /** Taps a code cell of SecurityEdit's grid and returns the code dialog it opens. */
    protected static Dialog openCodeDialog(SecurityEdit edit, int position) {
        GridView grid = (GridView) edit.findViewById(R.id.securityEdit_list_code);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        return latestCustomDialog();
    }

    protected static void typeCode(Dialog dialog, String code) {
        ((EditText) dialog.findViewById(R.id.securityEdit_dialog_edit_code)).setText(code);
        dialog.findViewById(R.id.securityEdit_dialog_btn_ok).performClick();
    }
}
