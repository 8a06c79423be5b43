/*
 * Checks a first launch of the main screen: the security tab label, the empty-list message, one
 * child in the banner layout, a list with height, the standing notification under NOTIFY_ID, and
 * an update-notes dialog whose message is the raw update text. After the notes are accepted and
 * the first screen is torn down, the recorded dialogs are cleared. A second launch must then show
 * no dialog, so accepting the notes once keeps them from coming back.
 */
package com.dalneto.SecurityCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartTest extends AppTestBase {
    @Test
    public void mainScreenShowsTabsEmptyMessageBannerNotificationAndUpdateNotesUntilOk() {
        ActivityController<SecurityCard> first = Robolectric.buildActivity(SecurityCard.class).setup();
        SecurityCard activity = first.get();

        assertEquals("Security", ((TextView) activity.findViewById(R.id.securityCard_tabSecurity_text_name)).getText().toString());
        TextView message = (TextView) activity.findViewById(R.id.securityCard_message_text);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(activity.getString(R.string.list_securityNotfound), message.getText().toString());
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.banner_ad)).getChildCount());
        assertTrue(activity.findViewById(R.id.securityCard_list).getHeight() > 0);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(SecurityCard.NOTIFY_ID));

        AlertDialog notes = latestDialog();
        assertTrue(notes.isShowing());
        assertEquals(Configuration.getRawTextFile(R.raw.update), shadowOf(notes).getMessage().toString());
        clickButton(notes, DialogInterface.BUTTON_POSITIVE);
        first.pause().stop().destroy();

        // Dialogs recorded by the first launch are cleared, so latestDialog can only see one from
        // the second launch; null there means the notes were not shown again.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(SecurityCard.class).setup();
        assertNull(latestDialog());
    }
}
