/*
 * Drives the security-card screens end to end under Robolectric. Each job seeds cards through the
 * database or the edit form, clicks through SecurityCard, SecurityEdit, SecurityView and its tab
 * screens, and then checks lists, toasts, dialogs, stored rows and started intents. The helpers at
 * the top are shared by the jobs: makeCard writes a card straight to the database, listNames reads
 * the shown names back from the list adapter, and openCard and tabIntent reach a card's detail
 * screen and the intents behind its tabs. Most jobs seed cards before startApp, so the list holds
 * them from its first load. The sort order and the tab mode live in Configuration and carry across
 * screens within a job.
 */
package com.dalneto.SecurityCard;

import static org.junit.Assert.assertArrayEquals;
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
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dalneto.SecurityCard.View.CodeImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/** Jobs 2 to 9: the security-card list, its screens and the rules they rest on. */
public class SecurityJobsTest extends AppTestBase {

    /** Saves a card the way SecurityEdit does, for jobs that start from an existing card. */
    static int makeCard(String name, String no, String call, String... codes) {
        // The codes go in through the constructor and the text fields through setters. The card is
        // then written with insertSecurity on a freshly opened adapter, which is closed before the
        // id is returned.
        DataSecurity card = new DataSecurity(codes);
        card.setCardName(name);
        card.setCardNo(no);
        card.setPhone(call);
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        // The row id is narrowed to int because the screens take the card id as an int extra named
        // extra_id, and later jobs compare these ids with intent extras.
        int id = (int) db.insertSecurity(card);
        db.close();
        return id;
    }

    /**
     * Collects the name shown on every list row, in adapter order, so a job can compare the
     * on-screen order as a plain array; an empty list gives an empty array.
     */
    private static String[] listNames(SecurityCard activity) {
        ListView list = (ListView) activity.findViewById(R.id.securityCard_list);
        String[] names = new String[list.getAdapter().getCount()];
        for (int i = 0; i < names.length; i++) {
            // Each row is built fresh from the adapter with no recycled view, so names can be read
            // even for rows the ListView has not laid out.
            View row = list.getAdapter().getView(i, null, list);
            names[i] = ((TextView) row.findViewById(R.id.security_item_text_name)).getText().toString();
        }
        return names;
    }

    /**
     * Fills the three text fields of the edit form: title, card number and call-centre number. An
     * empty string leaves a field blank, as job 9 does for the phone.
     */
    private static void fillForm(SecurityEdit edit, String name, String no, String call) {
        ((EditText) edit.findViewById(R.id.securityEdit_edit_title)).setText(name);
        ((EditText) edit.findViewById(R.id.securityEdit_edit_no)).setText(no);
        ((EditText) edit.findViewById(R.id.securityEdit_edit_call)).setText(call);
    }

    /** Taps the list row of the card with the given name and returns the SecurityView it opens. */
    private ActivityController<SecurityView> openCard(SecurityCard activity, String name) {
        ListView list = (ListView) activity.findViewById(R.id.securityCard_list);
        String[] names = listNames(activity);
        // The first row whose name matches exactly is clicked, so with duplicate names the
        // earliest one in list order opens.
        for (int i = 0; i < names.length; i++)
            if (names[i].equals(name)) {
                clickRow(list, i);
                return next(activity, SecurityView.class);
            }
        // Failing here names the missing card, instead of letting a later step fail on a screen
        // that never opened.
        throw new AssertionError("no card " + name);
    }

    /**
     * Reads, by its tag, the intent a SecurityView tab was given, so a job can start that tab's
     * activity directly and check the extras it carries.
     */
    private static Intent tabIntent(SecurityView view, String tag) {
        TabHost tabs = view.getTabHost();
        return shadowOf(shadowOf(tabs).getSpecByTag(tag)).getContentAsIntent();
    }

    @Test
    public void job2_listFollowsSortOrderAndTheTabModeIsKept() {
        makeCard("Beta", "B-1", "", "1111");
        int alpha = makeCard("Alpha", "A-1", "", "2222");
        SecurityCard activity = startApp();
        // Both cards are unread here, and Alpha lists before Beta even though Beta was saved
        // first.
        assertArrayEquals(new String[] {"Alpha", "Beta"}, listNames(activity));

        // reading Beta's codes twice makes it the most read
        int beta = alpha - 1;
        for (int i = 0; i < 2; i++)
            Robolectric.buildActivity(SecurityViewAll.class, new Intent().putExtra("extra_id", beta)).setup();
        // With order 2, the list is expected to move Beta, read twice, ahead of unread Alpha. The
        // new order only shows once the list reloads on the tab clicks below.
        Configuration.setOrderBy(2);
        // Switching to the bank tab sets the mode to 2 and, with no bank entries, shows the
        // not-found message instead of rows.
        activity.findViewById(R.id.securityCard_tabBank_layout).performClick();
        assertEquals(2, Configuration.getManagementMode());
        assertEquals(activity.getString(R.string.list_bankNotfound),
                ((TextView) activity.findViewById(R.id.securityCard_message_text)).getText().toString());
        // Coming back to the security tab sets mode 1 and reloads the list under the new order.
        activity.findViewById(R.id.securityCard_tabSecurity_layout).performClick();
        assertEquals(1, Configuration.getManagementMode());
        assertArrayEquals(new String[] {"Beta", "Alpha"}, listNames(activity));

        // The mode is kept in Configuration, so a newly built main screen starts on it; its bank
        // tab text then takes the colour checked below.
        Configuration.setManagementMode(2);
        SecurityCard again = Robolectric.buildActivity(SecurityCard.class).setup().get();
        assertEquals(0xFF444444, ((TextView) again.findViewById(R.id.securityCard_tabBank_text_name)).getCurrentTextColor());
    }

    @Test
    public void job3_addCardTypedInTheCodeDialogIsSavedEncryptedAndListed() {
        SecurityCard activity = startApp();
        clickMenu(activity, R.string.menu_newSecurity);
        SecurityEdit edit = next(activity, SecurityEdit.class).get();

        // Saving an empty form is refused: a toast names the missing title and the screen stays
        // open.
        edit.findViewById(R.id.securityEdit_btn_ok).performClick();
        assertEquals(edit.getString(R.string.securityEdit_message_nameFailed), latestToast());
        assertFalse(edit.isFinishing());

        fillForm(edit, "My bank", "12-34", "1588");
        // Opens the code dialog for slot 0. With Continue on, each typed code moves the dialog to
        // the next slot, so the count label reads code number 2 after the first code.
        Dialog dialog = openCodeDialog(edit, 0);
        ((ToggleButton) dialog.findViewById(R.id.securityEdit_dialog_toggle_continue)).setChecked(true);
        typeCode(dialog, "1234");
        assertEquals(edit.getString(R.string.securityEdit_dialog_codeNumber, 2),
                ((TextView) dialog.findViewById(R.id.securityEdit_dialog_text_count)).getText().toString());
        typeCode(dialog, "5678");
        // Saving now inserts the card and finishes the screen; returnTo goes back to the main
        // screen, whose list is checked next.
        edit.findViewById(R.id.securityEdit_btn_ok).performClick();
        assertEquals(edit.getString(R.string.securityEdit_message_insertSuccess), latestToast());
        assertTrue(edit.isFinishing());
        returnTo(main, edit);

        assertArrayEquals(new String[] {"My bank"}, listNames(activity));
        DBAdapter db = new DBAdapter(activity).open();
        Cursor cursor = db.getSecurityCursorFirst();
        // Column 4 of the first stored row holds the codes as saved and must not contain the typed
        // digits in plain text. getSecurityData must still give back both codes in slot order,
        // with a count of 2.
        String stored = cursor.getString(4);
        DataSecurity card = db.getSecurityData(cursor.getInt(0), false);
        cursor.close();
        db.close();
        assertFalse(stored.contains("1234"));
        assertEquals("1234", card.getCode(0));
        assertEquals("5678", card.getCode(1));
        assertEquals(2, card.getCount());
    }

    @Test
    public void job4_modifyCardAndDiscardQuestion() {
        // The card exists before start, so the edit screen opened from its detail view must come
        // prefilled with its name.
        makeCard("Old", "1", "", "1234");
        SecurityCard activity = startApp();
        ActivityController<SecurityView> view = openCard(activity, "Old");
        clickMenu(view.get(), R.string.text_modify);
        SecurityEdit edit = next(view.get(), SecurityEdit.class).get();
        EditText name = (EditText) edit.findViewById(R.id.securityEdit_edit_title);
        assertEquals("Old", name.getText().toString());

        name.setText("New");
        // one back press, key down then up, asks the discard question once
        int shown = ShadowDialog.getShownDialogs().size();
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertFalse(edit.isFinishing());
        // The negative answer keeps editing, so the changed name is still there for the steps
        // below.
        clickButton(latestDialog(), DialogInterface.BUTTON_NEGATIVE);

        // The Cancel button asks the same modified-form question, and answering no again leaves
        // the screen open.
        edit.findViewById(R.id.securityEdit_btn_cancel).performClick();
        assertEquals(edit.getString(R.string.securityEdit_dialog_isModifyMessage), shadowOf(latestDialog()).getMessage().toString());
        clickButton(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(edit.isFinishing());

        // OK now saves the changed name. The job then unwinds the edit screen and the detail view
        // back to the main list, which must show only the new name.
        edit.findViewById(R.id.securityEdit_btn_ok).performClick();
        assertEquals(edit.getString(R.string.securityEdit_message_modifySuccess), latestToast());
        returnTo(view, edit);
        view.get().finish();
        returnTo(main, view.get());
        assertArrayEquals(new String[] {"New"}, listNames(activity));
    }

    @Test
    public void job5_deleteCard() {
        // The id is kept so that screens can later be opened straight on the deleted card.
        int id = makeCard("Gone", "1", "", "1234");
        SecurityCard activity = startApp();
        SecurityView view = openCard(activity, "Gone").get();
        clickMenu(view, R.string.text_delete);
        // Confirming the delete finishes the detail view; the main list is then empty and shows
        // its empty-list message.
        clickButton(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(view.isFinishing());
        returnTo(main, view);
        assertEquals(0, listNames(activity).length);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.securityCard_message_text).getVisibility());

        // screens opened on the deleted card close quietly
        assertTrue(Robolectric.buildActivity(SecurityEdit.class, new Intent().putExtra("extra_id", id)).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(SecurityViewCode.class, new Intent().putExtra("extra_id", id)).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(SecurityViewAll.class, new Intent().putExtra("extra_id", id)).setup().get().isFinishing());
        assertEquals(activity.getString(R.string.securityView_message_notFound), latestToast());
    }

    @Test
    public void job6_allCodesTapToShowReadCountAndNextCard() {
        int first = makeCard("A card", "1", "", "1234", "5678");
        int second = makeCard("B card", "2", "", "4321");
        SecurityCard activity = startApp();
        SecurityView view = openCard(activity, "A card").get();
        // The tab1 intent must carry the opened card's id, so the all-codes screen is built from
        // it directly.
        Intent all = tabIntent(view, "tab1");
        assertEquals(first, all.getIntExtra("extra_id", -1));
        SecurityViewAll codes = Robolectric.buildActivity(SecurityViewAll.class, all).setup().get();

        GridView grid = (GridView) codes.findViewById(R.id.securityViewAll_grid_securityCode);
        assertEquals(2, grid.getAdapter().getCount());
        // Cell 1 holds the second code, 5678. It starts masked, and each tap flips it between the
        // code and the mask.
        View cell = grid.getAdapter().getView(1, null, grid);
        TextView code = (TextView) cell.findViewById(R.id.number_label_code);
        assertEquals("****", code.getText().toString());
        grid.performItemClick(cell, 1, 1);
        assertEquals("5678", code.getText().toString());
        grid.performItemClick(cell, 1, 1);
        assertEquals("****", code.getText().toString());

        DBAdapter db = new DBAdapter(activity).open();
        // After the screen was opened and the cell tapped twice, the first card's stored read
        // count is expected to be 2.
        assertEquals(2, db.getSecurityData(first, false).getReadCount());
        db.close();

        // The next-card button starts SecurityView for the card after this one in list order. The
        // main looper is idled first so the start is recorded, and the start is read from the main
        // activity's shadow.
        codes.findViewById(R.id.securityViewAll_img_nextCard).performClick();
        ShadowLooper.idleMainLooper();
        Intent nextCard = shadowOf(activity).getNextStartedActivity();
        assertEquals(SecurityView.class.getName(), nextCard.getComponent().getClassName());
        assertEquals(second, nextCard.getIntExtra("extra_id", -1));

        // A card is first in the list, so there is no previous card: nothing starts, and a toast
        // says so.
        codes.findViewById(R.id.securityViewAll_img_prevCard).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.message_prevDataNotFound), latestToast());
    }

    @Test
    public void job7_codeLookupMaskCycleRangeClearAndNotification() {
        makeCard("Card", "1", "", "1234", "5678");
        SecurityCard activity = startApp();
        SecurityView view = openCard(activity, "Card").get();
        // The lookup tab is built from the tab2 intent. Each code box is a LinearLayout whose
        // second child is the CodeImageView that shows the result.
        SecurityViewCode lookup = Robolectric.buildActivity(SecurityViewCode.class, tabIntent(view, "tab2")).setup().get();
        LinearLayout firstBox = (LinearLayout) lookup.findViewById(R.id.securityViewCode_codeFirst_layout);
        CodeImageView first = (CodeImageView) firstBox.getChildAt(1);
        LinearLayout secondBox = (LinearLayout) lookup.findViewById(R.id.securityViewCode_codeSecond_layout);
        CodeImageView second = (CodeImageView) secondBox.getChildAt(1);

        ((EditText) lookup.findViewById(R.id.securityViewCode_edit_codeFirst)).setText("01");
        // Entering 01 picks the first code, 1234, and shows its first half with the rest masked.
        // Each click then steps the view from the first half to the second half and then to the
        // whole code.
        assertEquals("12**", first.getText());
        first.performClick();
        assertEquals("**34", first.getText());
        first.performClick();
        assertEquals("1234", first.getText());

        ((EditText) lookup.findViewById(R.id.securityViewCode_edit_codeSecond)).setText("09");
        // The card has two codes, so 09 is out of range: the view stays empty, and a click only
        // raises the range toast.
        assertEquals("", second.getText());
        second.performClick();
        assertEquals(lookup.getString(R.string.securityViewCode_message_rangeOver), latestToast());
        ((EditText) lookup.findViewById(R.id.securityViewCode_edit_codeSecond)).setText("02");
        // Entering 02 picks the second code, 5678, and this box starts on its last half.
        assertEquals("**78", second.getText());

        // Tapping the title asks a question, and the positive answer posts the instant
        // notification under NOTIFY_INSTANTLY_ID.
        lookup.findViewById(R.id.securityViewCode_text_securityTitle).performClick();
        clickButton(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        NotificationManager notifications = (NotificationManager) lookup.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(SecurityCard.NOTIFY_INSTANTLY_ID));

        // The clear button is shown while a result is on screen; clicking it empties the result
        // and hides the button.
        ImageView clear = (ImageView) lookup.findViewById(R.id.securityViewCode_btn_refresh);
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals("", first.getText());
        assertEquals(View.GONE, clear.getVisibility());

        ((EditText) lookup.findViewById(R.id.securityViewCode_edit_codeFirst)).setText("");
        // With no number entered, a click on the result view gives the empty-input toast.
        first.performClick();
        assertEquals(lookup.getString(R.string.securityViewCode_message_empty), latestToast());
    }

    @Test
    public void job8_callCentreDials() {
        makeCard("Card", "1", "1588-0000", "1234");
        SecurityView view = openCard(startApp(), "Card").get();
        // The call-centre menu builds a dial intent from the stored phone, kept exactly as typed
        // with its dash, behind tel:.
        clickMenu(view, R.string.text_callCenter);
        Intent dial = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:1588-0000", dial.getData().toString());
    }

    @Test
    public void job9_exportImportAndDeleteCardFiles() {
        SecurityCard activity = startApp();
        clickMenu(activity, R.string.menu_newSecurity);
        SecurityEdit edit = next(activity, SecurityEdit.class).get();
        // Export takes the form's current fields and the code typed in the dialog, before the card
        // is ever saved. The file is named after the title with .card under BACKUP_FULL.
        fillForm(edit, "Saved", "99-1", "1577");
        Dialog dialog = openCodeDialog(edit, 0);
        typeCode(dialog, "4321");
        clickMenu(edit, R.string.securityEdit_menu_export);
        clickButton(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        File file = new File(Configuration.Path.BACKUP_FULL, "Saved.card");
        assertTrue(file.isFile());

        // A second, empty edit screen imports that file by picking row 0, which refills every
        // field and the code grid.
        clickMenu(activity, R.string.menu_newSecurity);
        SecurityEdit empty = next(activity, SecurityEdit.class).get();
        clickMenu(empty, R.string.securityEdit_menu_import);
        shadowOf(latestDialog()).clickOnItem(0);
        assertEquals("Saved", ((EditText) empty.findViewById(R.id.securityEdit_edit_title)).getText().toString());
        assertEquals("99-1", ((EditText) empty.findViewById(R.id.securityEdit_edit_no)).getText().toString());
        assertEquals("1577", ((EditText) empty.findViewById(R.id.securityEdit_edit_call)).getText().toString());
        GridView grid = (GridView) empty.findViewById(R.id.securityEdit_list_code);
        assertEquals("4321", grid.getAdapter().getItem(0));

        // delete the one file from its row in the import list
        clickMenu(empty, R.string.securityEdit_menu_import);
        // Import is reopened and the delete icon in the first row is tapped; the positive answer
        // removes the file.
        android.widget.Adapter files = shadowOf(latestDialog()).getAdapter();
        files.getView(0, null, null).findViewById(R.id.cardEdit_import_item_img_delete).performClick();
        clickButton(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(file.exists());

        // and every file with Delete all
        fillForm(empty, "One", "1", "");
        // The form is exported again as One, with no phone, so there is a file to clear. In the
        // import dialog the neutral button asks to delete everything, and the positive answer
        // empties the backup directory.
        clickMenu(empty, R.string.securityEdit_menu_export);
        clickButton(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        clickMenu(empty, R.string.securityEdit_menu_import);
        clickButton(latestDialog(), DialogInterface.BUTTON_NEUTRAL);
        clickButton(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, new File(Configuration.Path.BACKUP_FULL).list().length);
    }
}
