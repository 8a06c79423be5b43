/*
 * Tests login with a PIN and the options screen through the UI. A PIN is stored with
 * DBAdapter.setPassword, after which starting a screen is expected to start the Password keypad
 * first; startAndLogIn types the PIN and returns the keypad's result so the launcher resumes
 * logged in. The options tests open Options from the menu and tap rows by position, so they depend
 * on the order the option list builds: 1 PIN, 2 lock delay, 3 auto-logout, 5 backup, 6 restore, 7
 * reset, 9 sort order, 10 notification, 11 quit question, 12 privacy link. Settings are read back
 * through Configuration and DBAdapter.
 */
package com.dalneto.SecurityCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Date;

/** Jobs 13 to 17: login, the options and the main screen's own dialogs. */
public class LoginOptionsJobsTest extends AppTestBase {

    /**
     * Indexed by digit value, so each character of the PIN picks its button by its offset from
     * '0': '7' presses keys[7]. The PIN may therefore hold only the digits 0 to 9, and OK is
     * pressed last.
     */
    private static void typePin(Password password, String digits) {
        int[] keys = {R.id.password_button_0, R.id.password_button_1, R.id.password_button_2, R.id.password_button_3,
                R.id.password_button_4, R.id.password_button_5, R.id.password_button_6, R.id.password_button_7,
                R.id.password_button_8, R.id.password_button_9};
        for (char digit : digits.toCharArray())
            password.findViewById(keys[digit - '0']).performClick();
        password.findViewById(R.id.password_button_ok).performClick();
    }

    /** Starts the app with a PIN set and logs in on the keypad that comes first. */
    private SecurityCard startAndLogIn(String pin) {
        // Built without startApp, because with a PIN stored the keypad is expected to be the next
        // activity started; next fails the test otherwise.
        main = Robolectric.buildActivity(SecurityCard.class).setup();
        Password password = next(main.get(), Password.class).get();
        typePin(password, pin);
        // Handing the keypad's result back resumes the launcher, after which it counts as logged
        // in; job13 checks STATE_IsLogin at this point.
        returnTo(main, password);
        return main.get();
    }

    private ActivityController<Options> openOptions(SecurityCard activity) {
        clickMenu(activity, R.string.menu_options);
        return next(activity, Options.class);
    }

    private static ListView optionList(Options options) {
        return (ListView) options.findViewById(R.id.options_list);
    }

    /** Types the PIN twice in the options' PIN dialog and presses OK. */
    private static void enterNewPin(String first, String second) {
        // Takes whichever dialog showed last, so this must follow the row tap that opens the PIN
        // dialog. After a refused attempt that dialog stays the latest, so calling again fills the
        // same one.
        Dialog dialog = latestCustomDialog();
        ((EditText) dialog.findViewById(R.id.dialog_password_edit_first)).setText(first);
        ((EditText) dialog.findViewById(R.id.dialog_password_edit_second)).setText(second);
        dialog.findViewById(R.id.dialog_password_btn_ok).performClick();
    }

    @Test
    public void job13_keypadComesFirstRefusesWrongAndEmptyLocksThenLogsInAndTimesOut() throws Exception {
        SecurityCard first = startApp();
        // The PIN is stored through the first launcher, then a second launcher is built so that it
        // meets the PIN. A lock delay of 1 is outlasted by the 1.3-second sleep below, and a
        // time-out of 10 is exceeded by the 11 idle minutes later on.
        DBAdapter.setPassword(first, "2468");
        Configuration.setDelay(1);
        Configuration.setTimeout(10);

        main = Robolectric.buildActivity(SecurityCard.class).setup();
        SecurityCard activity = main.get();
        Password password = next(activity, Password.class).get();
        // OK with no digits typed gives the empty message rather than counting as a wrong PIN, so
        // the keys stay usable for the next try.
        password.findViewById(R.id.password_button_ok).performClick();
        assertEquals(password.getString(R.string.message_password_empty), latestToast());

        typePin(password, "1111");
        assertEquals(password.getString(R.string.message_password_failed), latestToast());
        // A wrong PIN disables the keys. The test sleeps in real time and then idles the main
        // looper before checking that they are enabled again.
        assertFalse(password.findViewById(R.id.password_button_1).isEnabled());
        Thread.sleep(1300);
        ShadowLooper.idleMainLooper();
        assertTrue(password.findViewById(R.id.password_button_1).isEnabled());

        typePin(password, "2468");
        // The correct PIN finishes the keypad, and its result reaches the launcher only through
        // returnTo.
        assertTrue(password.isFinishing());
        returnTo(main, password);
        assertTrue(Configuration.STATE_IsLogin);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.securityCard_message_text).getVisibility());

        // idle past the auto-logout time: the keypad comes back
        Configuration.STATE_LastTime = new Date().getTime() - 11 * 60 * 1000;
        main.pause().resume();
        Password again = next(activity, Password.class).get();
        // Leaving the keypad with back, without logging in, is expected to finish the launcher as
        // well.
        again.onBackPressed();
        returnTo(main, again);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void job13_aKeypadClosedWithoutAnAnswerIsShownAgain() {
        DBAdapter.setPassword(startApp(), "2468");
        ActivityController<BankEdit> edit = Robolectric.buildActivity(BankEdit.class).setup();
        Password password = next(edit.get(), Password.class).get();
        password.finish();
        returnTo(edit, password);
        next(edit.get(), Password.class);
    }

    @Test
    public void job14_setChangeAndReleaseThePin() {
        SecurityCard activity = startApp();
        Options options = openOptions(activity).get();
        // With no PIN stored, row 1 opens the PIN dialog at once. A mismatch and an empty entry
        // are each refused with their own toast, and the first matching pair is saved and closes
        // Options.
        clickRow(optionList(options), 1);
        enterNewPin("12", "13");
        assertEquals(options.getString(R.string.options_passwordDlg_message_confirmFailed), latestToast());
        enterNewPin("", "");
        assertEquals(options.getString(R.string.options_passwordDlg_message_passwordEmpty), latestToast());
        enterNewPin("12", "12");
        assertEquals(options.getString(R.string.options_passwordDlg_message_saveSuccess), latestToast());
        assertEquals("12", DBAdapter.getPassword(options));
        assertTrue(options.isFinishing());

        // change it after logging in
        activity = startAndLogIn("12");
        ActivityController<Options> controller = openOptions(activity);
        clickRow(optionList(controller.get()), 1);
        Password password = next(controller.get(), Password.class).get();
        typePin(password, "12");
        returnTo(controller, password);
        enterNewPin("34", "34");
        assertEquals("34", DBAdapter.getPassword(activity));

        // release it with "0"
        activity = startAndLogIn("34");
        controller = openOptions(activity);
        clickRow(optionList(controller.get()), 1);
        password = next(controller.get(), Password.class).get();
        typePin(password, "34");
        returnTo(controller, password);
        // Entering "0" twice releases the PIN instead of setting it; it is then stored as an empty
        // string.
        enterNewPin("0", "0");
        assertEquals(controller.get().getString(R.string.options_passwordDlg_message_releaseSuccess), latestToast());
        assertEquals("", DBAdapter.getPassword(activity));
    }

    @Test
    public void job14_lockDelayAndAutoLogoutTime() {
        DBAdapter.setPassword(startApp(), "12");
        Options options = openOptions(startAndLogIn("12")).get();
        ListView list = optionList(options);
        // The row view is kept and tapped directly, rather than through clickRow, so that its
        // small label can be read after the choice; picking item 3 makes the delay 3, and the
        // label is expected to show that value.
        View delayRow = list.getAdapter().getView(2, null, list);
        list.performItemClick(delayRow, 2, 2);
        shadowOf(latestDialog()).clickOnItem(3);
        assertEquals(3, Configuration.getDelay());
        assertEquals(options.getString(R.string.options_passwordDelay_small1, 3),
                ((TextView) delayRow.findViewById(R.id.options_item_label_small)).getText().toString());

        clickRow(list, 3);
        // In the auto-logout chooser, item 2 is expected to set a time-out of 20.
        shadowOf(latestDialog()).clickOnItem(2);
        assertEquals(20, Configuration.getTimeout());
    }

    @Test
    public void job15_backupRestoreAndResetWithItsBox() {
        BankJobsTest.makeAccount("Kept", "Book", "", "", "");
        SecurityCard activity = startApp();
        activity.findViewById(R.id.securityCard_tabBank_layout).performClick();
        ActivityController<Options> controller = openOptions(activity);
        Options options = controller.get();

        // Row 5 writes a copy of the database into the backup folder under the database's own file
        // name; the success message names the folder as sdcard/workspace/SecurityCard/Backup.
        clickRow(optionList(options), 5);
        File backup = new File(Configuration.Path.BACKUP_FULL, DBAdapter.getDatabaseName());
        assertTrue(backup.isFile());
        assertEquals(options.getString(R.string.options_dbBackup_messageSuccess, "sdcard/workspace/SecurityCard/Backup"),
                shadowOf(latestDialog()).getMessage().toString());
        // A second backup while that file exists shows the dbBackup message first and only goes
        // ahead once it is confirmed.
        clickRow(optionList(options), 5);
        assertEquals(options.getString(R.string.options_dbBackup_message), shadowOf(latestDialog()).getMessage().toString());
        clickButton(latestDialog(), DialogInterface.BUTTON_POSITIVE);

        // Confirming reset with its check box left clear is refused with checkFailed, and the
        // seeded account is kept.
        clickRow(optionList(options), 7);
        clickButton(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(options.getString(R.string.options_dbReset_checkFailed), shadowOf(latestDialog()).getMessage().toString());
        assertEquals(1, DataBank.getBankList(options, 0).size());

        // With the box ticked the reset deletes every account, so the bank list comes back empty.
        clickRow(optionList(options), 7);
        Dialog reset = latestDialog();
        ((CheckBox) reset.findViewById(R.id.options_check_chk)).setChecked(true);
        clickButton(reset, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, DataBank.getBankList(options, 0).size());

        // Row 6 restores the backup taken before the reset; the main list shows the account again
        // only after Options' result is returned to it.
        clickRow(optionList(options), 6);
        clickButton(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(options.getString(R.string.options_dbRestore_messageSuccess), shadowOf(latestDialog()).getMessage().toString());
        options.finish();
        returnTo(main, options);
        assertEquals(1, ((ListView) activity.findViewById(R.id.securityCard_list)).getAdapter().getCount());
    }

    @Test
    public void job16_sortOrderNotificationQuitQuestionAndPrivacyLink() {
        SecurityCard activity = startApp();
        Options options = openOptions(activity).get();
        ListView list = optionList(options);

        // Choosing item 1 in the sort dialog sets order 1 and puts RESULT_REFRESH in Options'
        // result, which asks the main screen to reload its list.
        clickRow(list, 9);
        shadowOf(latestDialog()).clickOnItem(1);
        assertEquals(1, Configuration.getOrderBy());
        assertTrue(shadowOf(options).getResultIntent().getBooleanExtra(SecurityCard.RESULT_REFRESH, false));

        // The notification is present before any change. Each tap on row 10 flips the setting,
        // removes or posts the notification, and updates the check box on the same row view, which
        // is why that view is kept.
        NotificationManager notifications = (NotificationManager) options.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(SecurityCard.NOTIFY_ID));
        View notifyRow = list.getAdapter().getView(10, null, list);
        list.performItemClick(notifyRow, 10, 10);
        assertFalse(Configuration.isNotifyShow());
        assertNull(shadowOf(notifications).getNotification(SecurityCard.NOTIFY_ID));
        assertFalse(((CheckBox) notifyRow.findViewById(R.id.options_item_check)).isChecked());
        list.performItemClick(notifyRow, 10, 10);
        assertTrue(Configuration.isNotifyShow());
        assertNotNull(shadowOf(notifications).getNotification(SecurityCard.NOTIFY_ID));

        // Row 11 turns the quit question on, and row 12 starts an ACTION_VIEW intent.
        clickRow(list, 11);
        assertTrue(Configuration.isQuitChecked());

        clickRow(list, 12);
        assertEquals(Intent.ACTION_VIEW, shadowOf(options).getNextStartedActivity().getAction());
    }

    @Test
    public void job17_aboutDialogAndQuitQuestion() {
        SecurityCard activity = startApp();
        clickMenu(activity, R.string.menu_about);
        // The about dialog's content is a ScrollView whose first child holds the text, which must
        // include the version line and the whole raw update file.
        ScrollView about = (ScrollView) shadowOf(latestDialog()).getView();
        String text = ((TextView) about.getChildAt(0)).getText().toString();
        assertTrue(text.contains("Version " + Configuration.getVersion()));
        assertTrue(text.contains(Configuration.getRawTextFile(R.raw.update)));
        clickButton(latestDialog(), DialogInterface.BUTTON_POSITIVE);

        // With the quit question on and a logged-in state, back shows the question instead of
        // closing; confirming it finishes the launcher and clears STATE_IsLogin.
        Configuration.setQuitChecked(true);
        Configuration.STATE_IsLogin = true;
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.dialog_quitMessage), shadowOf(latestDialog()).getMessage().toString());
        assertFalse(activity.isFinishing());
        clickButton(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertFalse(Configuration.STATE_IsLogin);
    }
}
