/*
 * Tests the smaller rules that the UI jobs rely on: the code length and gap checks in
 * SecurityEdit, how DataSecurity splits and joins stored codes, the reveal cycle of a code image
 * in SecurityViewCode, the list sort orders, the login idle time-out in Configuration, masking in
 * DataBank, FileIO listing and reading, and the button labels of a two-answer message. Cards and
 * accounts come from makeCard and makeAccount in the other test classes, written straight to the
 * database.
 */
package com.dalneto.SecurityCard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.dalneto.SecurityCard.Utils.FileIO;
import com.dalneto.SecurityCard.View.CodeImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Date;

/** The rules that the jobs rest on: code length, the gap rule, the mask cycles, sort keys, login time-out, backup files, messages. */
public class RulesTest extends AppTestBase {

    /**
     * Built without an intent, so the form is blank, as for a new card.
     */
    private static SecurityEdit newCardForm() {
        return Robolectric.buildActivity(SecurityEdit.class).setup().get();
    }

    /**
     * Returns the code dialog so that a test can check whether it stayed open after a refused
     * code.
     */
    private static Dialog typeCode(SecurityEdit edit, int position, String code) {
        Dialog dialog = openCodeDialog(edit, position);
        typeCode(dialog, code);
        return dialog;
    }

    /**
     * Reads the string the grid's adapter holds at a position; an empty slot reads as "".
     */
    private static String cell(SecurityEdit edit, int position) {
        return (String) ((GridView) edit.findViewById(R.id.securityEdit_list_code)).getAdapter().getItem(position);
    }

    @Test
    public void codeDialogTakesCodesOfTheChosenLengthOnlyAndThenLocksTheLength() {
        SecurityEdit edit = newCardForm();
        ((Spinner) edit.findViewById(R.id.securityEdit_spn_length)).setSelection(0);

        // Spinner choice 0 means codes of length 3, as the toast argument shows. "12" is too
        // short, so it is refused, the dialog stays open and the slot stays empty; "1234" is then
        // kept as "123".
        Dialog dialog = typeCode(edit, 0, "12");
        assertEquals(edit.getString(R.string.securityEdit_dialog_codeLengthFailed, 3), latestToast());
        assertTrue(dialog.isShowing());
        assertEquals("", cell(edit, 0));
        typeCode(edit, 0, "1234");
        assertEquals("123", cell(edit, 0));

        edit.findViewById(R.id.securityEdit_length_layout).performClick();
        // Once a slot holds a code, tapping the length layout is refused, so the length cannot
        // change under stored codes.
        assertEquals(edit.getString(R.string.securityEdit_message_lengthFailed), latestToast());

        // a slot that holds a code may be cleared, not shortened
        typeCode(edit, 0, "45");
        assertEquals("123", cell(edit, 0));
        typeCode(edit, 0, "");
        assertEquals("", cell(edit, 0));
    }

    @Test
    public void saveRefusesAGapBetweenCodesAndAnEmptyNumber() {
        SecurityEdit edit = newCardForm();
        ((EditText) edit.findViewById(R.id.securityEdit_edit_title)).setText("Card");
        // An empty card number is refused even with a title set, before any code is looked at.
        edit.findViewById(R.id.securityEdit_btn_ok).performClick();
        assertEquals(edit.getString(R.string.securityEdit_message_numberFailed), latestToast());

        ((EditText) edit.findViewById(R.id.securityEdit_edit_no)).setText("1");
        typeCode(edit, 0, "1111");
        // Slot 1 is left empty between filled slots 0 and 2. That gap is refused, the form stays
        // open and nothing reaches the database.
        typeCode(edit, 2, "3333");
        edit.findViewById(R.id.securityEdit_btn_ok).performClick();
        assertEquals(edit.getString(R.string.securityEdit_message_codeFailed), latestToast());
        assertFalse(edit.isFinishing());
        assertEquals(0, DataSecurity.getSecurityList(edit, 0).size());
    }

    @Test
    public void storedCodesKeepTheirLengthAndOrder() {
        DataSecurity three = new DataSecurity(new String[] {"123", "456", "", "789"});
        // Codes after the first empty slot are dropped: {"123", "456", "", "789"} counts 2, and
        // reading them back gives only "123" and "456". The length comes from the codes, 3, and
        // the mask has one star per digit.
        assertEquals(2, three.getCount());
        assertEquals(3, three.getCodeLength());
        assertEquals("***", three.getMask(RuntimeEnvironment.getApplication()));

        DataSecurity read = new DataSecurity();
        assertTrue(read.setCodes(three.getCodes()));
        assertArrayEquals(new String[] {"123", "456"}, read.getCodeArray());
        // With no code to measure, the length is expected to be 4.
        assertEquals(4, new DataSecurity(new String[] {""}).getCodeLength());

        // codes kept without separators are blocks of four
        DataSecurity blocks = new DataSecurity();
        assertTrue(blocks.setCodes(new DataSecurity(new String[] {"12345678"}).getCodes()));
        assertArrayEquals(new String[] {"1234", "5678"}, blocks.getCodeArray());
    }

    @Test
    public void secondCodeRevealsItsLastDigitsFirstAndAnEditRestartsTheCycle() {
        // Card codes "1234" and "5678". Typing "02" selects the second code, which first shows its
        // last two digits, "**78". Taps then cycle to "56**", to "5678" and back to "**78". After
        // one more tap, changing the position to "01" shows "**34", so the cycle restarts from its
        // first state.
        int id = SecurityJobsTest.makeCard("Card", "1", "", "1234", "5678");
        SecurityViewCode lookup = Robolectric.buildActivity(SecurityViewCode.class, new Intent().putExtra("extra_id", id)).setup().get();
        CodeImageView second = (CodeImageView) ((LinearLayout) lookup.findViewById(R.id.securityViewCode_codeSecond_layout)).getChildAt(1);
        EditText position = (EditText) lookup.findViewById(R.id.securityViewCode_edit_codeSecond);

        position.setText("02");
        assertEquals("**78", second.getText());
        second.performClick();
        assertEquals("56**", second.getText());
        second.performClick();
        assertEquals("5678", second.getText());
        second.performClick();
        assertEquals("**78", second.getText());
        second.performClick();
        position.setText("01");
        assertEquals("**34", second.getText());
    }

    @Test
    public void listsSortByNameDateAndReadsAndKeepSameNames() throws Exception {
        for (String name : new String[] {"Zeta", "Alpha", "Alpha"}) {
            // Records are inserted with short pauses, presumably so that each gets a different
            // time stamp. Reading with true, for card id 1 and the Zeta account, counts as a read,
            // so order 2 puts those records first. Card id 1 is the first card inserted, Zeta, in
            // the fresh database.
            SecurityJobsTest.makeCard(name, "1", "", "1234");
            Thread.sleep(5);
        }
        int zeta = BankJobsTest.makeAccount("Zeta", "Book", "", "", "");
        Thread.sleep(5);
        BankJobsTest.makeAccount("Alpha", "Book", "", "", "");
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        db.getSecurityData(1, true);
        db.getBankData(zeta, true);
        db.close();

        // Order 0 sorts by name and keeps both cards named Alpha, and order 1 puts Zeta first for
        // cards and accounts alike.
        assertEquals("[Alpha, Alpha, Zeta]", names(DataSecurity.getSecurityList(RuntimeEnvironment.getApplication(), 0).values()));
        assertEquals("[Zeta, Alpha, Alpha]", names(DataSecurity.getSecurityList(RuntimeEnvironment.getApplication(), 1).values()));
        assertEquals("Zeta", DataSecurity.getSecurityList(RuntimeEnvironment.getApplication(), 2).values().iterator().next().getCardName());
        assertEquals("Alpha", DataBank.getBankList(RuntimeEnvironment.getApplication(), 0).values().iterator().next().getBankName());
        assertEquals("Zeta", DataBank.getBankList(RuntimeEnvironment.getApplication(), 1).values().iterator().next().getBankName());
        assertEquals("Zeta", DataBank.getBankList(RuntimeEnvironment.getApplication(), 2).values().iterator().next().getBankName());
    }

    /**
     * Joins card names with ", " in the order the list map iterates, so the string shows the sort
     * order, such as "[Alpha, Alpha, Zeta]".
     */
    private static String names(java.util.Collection<DataSecurity> cards) {
        StringBuilder text = new StringBuilder();
        for (DataSecurity card : cards)
            text.append(text.length() > 0 ? ", " : "").append(card.getCardName());
        return "[" + text + "]";
    }

    @Test
    public void loginHoldsUntilTheIdleTimeRunsOut() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Configuration.setContext(context);
        // With no PIN stored, isLogin is true; once a PIN exists it is false until STATE_IsLogin
        // is set. Before setTimeout is called here, a logged-in state holds even with LastTime at
        // 0.
        assertTrue(Configuration.isLogin(context));

        DBAdapter.setPassword(context, "12");
        assertFalse(Configuration.isLogin(context));
        Configuration.STATE_IsLogin = true;
        Configuration.STATE_LastTime = 0;
        assertTrue(Configuration.isLogin(context));

        Configuration.setTimeout(10);
        long now = new Date().getTime();
        Configuration.STATE_LastTime = now - 9 * 60 * 1000;
        // Nine idle minutes are within a 10-minute time-out, and the check also moves LastTime up
        // to now. Eleven minutes exceed it, so isLogin returns false and also clears
        // STATE_IsLogin.
        assertTrue(Configuration.isLogin(context));
        assertTrue(Configuration.STATE_LastTime >= now);
        Configuration.STATE_LastTime = now - 11 * 60 * 1000;
        assertFalse(Configuration.isLogin(context));
        assertFalse(Configuration.STATE_IsLogin);
    }

    @Test
    public void maskedSecretsKeepTheirShapeAndAreStoredInFull() {
        // A DataBank built with no argument masks these getters one star per character and keeps
        // line breaks: "ab\ncd" reads as "**\n**".
        DataBank account = new DataBank();
        account.setMemo("ab\ncd");
        account.setWebPassword("pw");
        assertEquals("**\n**", account.getMemo());
        assertEquals("**", account.getWebPassword());

        DataBank read = new DataBank(false);
        // The getters with true give the full text, and setting it with true on a DataBank(false)
        // stores it so that the plain getters return it unmasked.
        read.setMemo(account.getMemo(true), true);
        read.setWebPassword(account.getWebPassword(true), true);
        assertEquals("ab\ncd", read.getMemo());
        assertEquals("pw", read.getWebPassword());
    }

    @Test
    public void backupFilesOfOneTimeAreAllListedAndTextIsReadWhole() {
        String folder = Configuration.Path.BACKUP_FULL;
        for (String name : new String[] {"a.db", "b.db"}) {
            FileIO.save(folder + "/" + name, name);
            // Both files get the same modification time, and a date-sorted listing must still
            // return both.
            new File(folder, name).setLastModified(1000000000000L);
        }
        assertEquals(2, FileIO.getFilenames(folder, "db", FileIO.OrderBy.DATE_DESC).length);

        // two one-byte letters put a three-byte letter across the first 1024-byte read
        String text = "ab" + new String(new char[400]).replace('\0', '\uAC00');
        FileIO.save(folder + "/x.card", text);
        assertEquals(text, FileIO.load(folder + "/x.card"));
    }

    @Test
    public void aMessageWithTwoAnswersNamesThemApart() {
        SecurityCard activity = startApp();
        DialogInterface.OnClickListener answer = (dialog, which) -> { };
        // Given two listeners, the message shows a second button labelled with the platform's
        // cancel string.
        Configuration.showMessage(activity, "Sure?", answer, answer);
        assertEquals(activity.getString(android.R.string.cancel),
                latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }
}
