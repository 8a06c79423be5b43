/*
 * Tests the bank-account flow as a user meets it: adding an account in BankEdit, reading it in
 * BankView with its dialogs and menu, then changing and deleting it. Each test either seeds
 * accounts straight into the database with makeAccount or fills the edit form, switches the main
 * screen to its bank tab, and walks from screen to screen with next. Results go back through
 * returnTo, which resumes the parent so its list or fields reload. Assertions read widgets,
 * toasts, started intents, the clipboard and the DataBank rows saved in the database.
 */
package com.dalneto.SecurityCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Jobs 10 to 12 and the bank half of job 8: accounts, their screen and its dialogs. */
public class BankJobsTest extends AppTestBase {

    /** Saves an account the way BankEdit does, for jobs that start from an existing account. */
    static int makeAccount(String bank, String book, String accountPW, String web, String phone) {
        // Every seeded account shares account number 100-2 and depositor Kim. job11 relies on both
        // for the clipboard text "A bank 100-2 Kim", and job12 relies on Kim being prefilled in
        // the edit form; the branch name is saved empty so BankView hides its row.
        DataBank account = new DataBank(false);
        account.setBankName(bank);
        account.setBankBook(book);
        account.setAccountNo("100-2");
        account.setDepositor("Kim");
        account.setBranchName("");
        account.setCallCenter(phone);
        account.setAccountPassword(accountPW);
        account.setTransferPassword("");
        account.setMemo("");
        account.setWebAddress(web);
        account.setWebID("");
        account.setWebPassword("");
        // Opens its own DBAdapter on the application context rather than an activity, so accounts
        // can be seeded before startApp builds any screen. The insert id is narrowed to int
        // because the tests compare it with the int extra_id that BankView is started with.
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        int id = (int) db.insertBank(account);
        db.close();
        return id;
    }

    /**
     * The list shows accounts only after the bank tab layout is tapped, so openAccount and the row
     * checks depend on this tap coming first.
     */
    private SecurityCard startOnBankTab() {
        SecurityCard activity = startApp();
        activity.findViewById(R.id.securityCard_tabBank_layout).performClick();
        return activity;
    }

    /**
     * Position counts rows in the order the main list shows them; next fails the test unless
     * BankView is the activity that the row tap started.
     */
    private ActivityController<BankView> openAccount(SecurityCard activity, int position) {
        clickRow((ListView) activity.findViewById(R.id.securityCard_list), position);
        return next(activity, BankView.class);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void job10_addAccountWithPickersCleanUpAndRefusal() {
        SecurityCard activity = startOnBankTab();
        clickMenu(activity, R.string.menu_newBank);
        BankEdit edit = next(activity, BankEdit.class).get();

        edit.findViewById(R.id.bankEdit_btn_bankName).performClick();
        // Picks the second entry of the bank chooser; the name field must then hold bank_list[1]
        // exactly.
        shadowOf(latestDialog()).clickOnItem(1);
        assertEquals(edit.getResources().getStringArray(R.array.bank_list)[1], text(edit, R.id.bankEdit_edit_bankName));

        edit.findViewById(R.id.bankEdit_btn_openDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) latestCustomDialog();
        // DatePicker months are zero-based, so month 2 here is March, and the label is expected to
        // be formatted with month 3: openDateFormat(2015, 3, 5).
        picker.updateDate(2015, 2, 5);
        clickButton(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals(edit.getString(R.string.bankEdit_label_openDateFormat, 2015, 3, 5), text(edit, R.id.bankEdit_btn_openDate));

        ((EditText) edit.findViewById(R.id.bankEdit_edit_bankBook)).setText("Salary");
        EditText accountNo = (EditText) edit.findViewById(R.id.bankEdit_edit_accountNo);
        // An input holding a letter is expected to be rejected whole: the field reads empty, so
        // the OK press below meets the empty account number check instead of saving.
        accountNo.setText("12a");
        assertEquals("", accountNo.getText().toString());
        edit.findViewById(R.id.bankEdit_btn_ok).performClick();
        assertEquals(edit.getString(R.string.bankEdit_message_emptyAccountNo), latestToast());
        // The refusal leaves the form open, so the same fields can be corrected and submitted
        // again.
        assertFalse(edit.isFinishing());

        // After OK this reads "12-34-5": the outer spaces are dropped and both the double space
        // and the double dash become a single dash.
        accountNo.setText(" 12  34--5 ");
        ((EditText) edit.findViewById(R.id.bankEdit_edit_depositor)).setText("Lee");
        EditText accountPW = (EditText) edit.findViewById(R.id.bankEdit_edit_accountPW);
        accountPW.setText("0000");
        ToggleButton show = (ToggleButton) edit.findViewById(R.id.bankEdit_toggle_accountPW);
        // The toggle flips the password field between plain text, with no transformation method,
        // and PasswordTransformationMethod, so a second tap hides it again.
        show.performClick();
        assertNull(accountPW.getTransformationMethod());
        show.performClick();
        assertTrue(accountPW.getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod);

        edit.findViewById(R.id.bankEdit_btn_ok).performClick();
        assertEquals("12-34-5", accountNo.getText().toString());
        assertEquals(edit.getString(R.string.bankEdit_message_insertSuccess), latestToast());
        // Hands BankEdit's result to the main screen and resumes it; the new account appears in
        // the list only after this.
        returnTo(main, edit);

        ListView list = (ListView) activity.findViewById(R.id.securityCard_list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Salary", ((TextView) row.findViewById(R.id.bank_item_text_bankBook)).getText().toString());
        DBAdapter db = new DBAdapter(activity).open();
        // The row view's id is used as the account's database id, so the list adapter must set
        // each row's id to its record id.
        DataBank saved = db.getBankData(row.getId(), false);
        db.close();
        assertEquals("12-34-5", saved.getAccountNo());
        // The deprecated Date constructor counts years from 1900 and months from zero, so this is
        // the picked day at local midnight, which is what the opening date is expected to be
        // stored as.
        assertEquals(new java.util.Date(115, 2, 5).getTime(), saved.getOpeningDateTime());
    }

    @Test
    public void job11_bankScreenHidesEmptyRowsMasksSecretsDialogsCopyAndNext() {
        // The first account has an account password, a web address without a scheme and a call
        // center number; the second has only an address with https, so the two cover opposite
        // branches.
        makeAccount("A bank", "Book", "4321", "bank.example", "1599-1111");
        int second = makeAccount("B bank", "Book", "", "https://b.example", "");
        SecurityCard activity = startOnBankTab();
        BankView view = openAccount(activity, 0).get();

        // An empty field hides its whole row, while a set account password shows masked with one
        // star per character: "4321" becomes "****".
        assertEquals(View.GONE, view.findViewById(R.id.bankView_branchName_layout).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.bankView_accountPW_layout).getVisibility());
        assertEquals("****", text(view, R.id.bankView_text_accountPW));
        // Each tap on the password text switches between the masked and the plain value.
        view.findViewById(R.id.bankView_text_accountPW).performClick();
        assertEquals("4321", text(view, R.id.bankView_text_accountPW));
        view.findViewById(R.id.bankView_text_accountPW).performClick();
        assertEquals("****", text(view, R.id.bankView_text_accountPW));

        view.findViewById(R.id.bankView_text_webHP).performClick();
        clickButton(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent web = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://bank.example", web.getData().toString());

        view.findViewById(R.id.bankView_text_callCenter).performClick();
        // Confirming the call dialog starts ACTION_DIAL with the number behind tel:, not a direct
        // call.
        clickButton(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent dial = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:1599-1111", dial.getData().toString());

        clickMenu(view, R.string.text_clipboardCopy);
        ClipboardManager clipboard = (ClipboardManager) view.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("A bank 100-2 Kim", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The looper is idled so that any work the tap posted has run before the started intent is
        // read; that intent must open BankView with the second account's id.
        view.findViewById(R.id.bankView_img_nextBank).performClick();
        ShadowLooper.idleMainLooper();
        Intent nextAccount = shadowOf(activity).getNextStartedActivity();
        assertEquals(BankView.class.getName(), nextAccount.getComponent().getClassName());
        assertEquals(second, nextAccount.getIntExtra("extra_id", -1));

        // an address that already names the secure scheme opens as written
        BankView secure = Robolectric.buildActivity(BankView.class, nextAccount).setup().get();
        secure.findViewById(R.id.bankView_text_webHP).performClick();
        clickButton(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://b.example", shadowOf(secure).getNextStartedActivity().getData().toString());
    }

    @Test
    public void job12_modifyThenDeleteAccount() {
        // Only the bank name and the fixed fields from makeAccount are set; web, phone and account
        // password stay empty.
        makeAccount("A bank", "Book", "", "", "");
        SecurityCard activity = startOnBankTab();
        ActivityController<BankView> view = openAccount(activity, 0);

        // The modify menu opens BankEdit filled with the saved account; its OK button carries the
        // modify label instead of the insert one, which marks edit mode.
        clickMenu(view.get(), R.string.text_modify);
        BankEdit edit = next(view.get(), BankEdit.class).get();
        assertEquals("Kim", text(edit, R.id.bankEdit_edit_depositor));
        assertEquals(edit.getString(R.string.text_modify), ((Button) edit.findViewById(R.id.bankEdit_btn_ok)).getText().toString());
        ((EditText) edit.findViewById(R.id.bankEdit_edit_depositor)).setText("Park");
        edit.findViewById(R.id.bankEdit_btn_ok).performClick();
        assertEquals(edit.getString(R.string.bankEdit_message_modifySuccess), latestToast());
        // Returning BankEdit's result to the still-open BankView is expected to reload the
        // account, so the new depositor shows there.
        returnTo(view, edit);
        assertEquals("Park", text(view.get(), R.id.bankView_text_depositor));

        clickMenu(view.get(), R.string.text_delete);
        // Confirming the delete dialog finishes BankView; handing its result to the main screen
        // must leave an empty list and show the bank-not-found message.
        clickButton(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(view.get().isFinishing());
        returnTo(main, view.get());
        assertEquals(0, ((ListView) activity.findViewById(R.id.securityCard_list)).getAdapter().getCount());
        assertEquals(activity.getString(R.string.list_bankNotfound), text(activity, R.id.securityCard_message_text));
    }
}
