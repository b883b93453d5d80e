/*
 * Drives the pocket money screen under Robolectric against ServerTest's server, signed in as
 * several accounts. open passes whatever record is stored under Global.ACCOUNT, so calling it
 * after a fresh signIn shows that account. The helpers read the balance text, print every list row
 * below the headers as pipe-separated cells, answer the dialog on screen and make transfers
 * through the menu. The tests cover the cached list shown offline, transfers and their refusals,
 * and funding through SubscriptionPaymentActivity, whose static paidAmount decides the result.
 */
package com.norvivia.newlms.PocketMoney;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.norvivia.newlms.Global;
import com.norvivia.newlms.R;
import com.norvivia.newlms.ServerTest;
import com.norvivia.newlms.Payment.SubscriptionPaymentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PocketMoneyTest extends ServerTest {

    /**
     * The application object is the Global whose saverec and readrec the activity shares with
     * these tests.
     */
    private static Global global() {
        return (Global) RuntimeEnvironment.getApplication();
    }

    /** Signs in and opens the pocket money of that account. */
    private static PocketMoneyActivity open(String phone, String password) {
        signIn(phone, password);
        return open();
    }

    private static PocketMoneyActivity open() {
        Intent intent = new Intent(global(), PocketMoneyActivity.class).putExtra("data", global().readrec(Global.ACCOUNT));
        return Robolectric.buildActivity(PocketMoneyActivity.class, intent).setup().get();
    }

    private static String balance(PocketMoneyActivity a) {
        return a.balance.getText().toString();
    }

    /** Each row's texts (name|amount|description|date), one row a line. */
    private static String rows(PocketMoneyActivity a) {
        ListView list = a.findViewById(R.id.ListView10);
        StringBuilder out = new StringBuilder();
        // Starts past the header views so only transactions are printed; each row is inflated
        // fresh with a null convertView and every child is read as a TextView.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
            for (int c = 0; c < row.getChildCount(); c++) out.append(((TextView) row.getChildAt(c)).getText()).append('|');
            out.append('\n');
        }
        return out.toString();
    }

    /** Types text (when given) into the dialog on screen and presses its first button. */
    private static void answer(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A null text skips typing, for alerts that only have a button.
        if (text != null) ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The menu asks for the amount first, then the beneficiary's phone, each in its own dialog.
     */
    private static void transfer(PocketMoneyActivity a, String amount, String phone) {
        shadowOf(a).clickMenuItem(R.id.action_new);
        answer(amount);
        answer(phone);
    }

    @Test
    public void showsTheCachedListThenTheServersWithItsBalance() {
        signIn("08044444444", "student123");
        // Seeds the cache under 4_pocketmoney before going offline; the screen shows it after the
        // connection toast.
        global().saverec("4_pocketmoney", "[{\"user\":{\"firstname\":\"Cached\"},\"amount\":\"100\",\"type\":\"CREDIT\",\"description\":\"Kept\",\"date\":\"2026-01-01\"}]");
        System.setProperty("lms.server", NOWHERE);
        PocketMoneyActivity offline = open();
        waitUntil(() -> "Could not connect.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Dami Bello", ((TextView) offline.findViewById(R.id.textView10)).getText().toString());
        assertEquals("Cached|₦100.00|Kept|1 Jan 2026|\n", rows(offline));
        // The offline balance, 100, comes from the one cached credit, shown without decimals
        // unlike the row amount.
        assertEquals("₦100", balance(offline));

        System.setProperty("lms.server", "http://127.0.0.1:" + server.port() + "/");
        PocketMoneyActivity a = open();
        // The two loaded rows give a credit of 5,000 less a debit of 1,500, which is the 3,500
        // awaited here.
        waitUntil(() -> balance(a).equals("₦3,500"));
        assertEquals("Bola Adeyemi|₦5,000.00|Pocket money for the term|5 Jan 2026, 9:00 AM|\n"
                + "Dami Bello|₦1,500.00|Tuck shop|7 Jan 2026, 12:30 PM|\n", rows(a));
        ListView list = a.findViewById(R.id.ListView10);
        // Adapter position 2 counts the header, so this is the second, debit row, whose amount
        // uses the debit colour.
        TextView debit = ((ViewGroup) list.getAdapter().getView(2, null, list)).findViewById(R.id.amount);
        assertEquals(ContextCompat.getColor(a, R.color.debit), debit.getCurrentTextColor());
    }

    @Test
    public void transferDebitsTheSenderAndCreditsTheBeneficiary() {
        PocketMoneyActivity a = open("08055555555", "student123");
        waitUntil(() -> balance(a).equals("₦2,000"));

        transfer(a, "500", "08099999999");
        // An unknown phone ends in an alert and no confirmation; answering it closes the dialog
        // with the balance unchanged.
        waitUntil(() -> "No user has the phone number 08099999999".equals(latestAlert()));
        answer(null);

        transfer(a, "500", "08022222222");
        waitUntil(() -> "Transfer ₦500 to Bola Adeyemi?".equals(latestAlert()));
        answer(null);
        waitUntil(() -> "Transaction successful".equals(latestAlert()));
        answer(null);
        // 2,000 less the 500 sent leaves 1,500, shown with decimals right after the transaction.
        assertEquals("₦1,500.00", balance(a));
        assertTrue(rows(a).contains("Efe Okoro|₦500.00|Transfer to Bola Adeyemi|"));

        transfer(a, "100000", "08022222222");
        waitUntil(() -> "Transfer ₦100000 to Bola Adeyemi?".equals(latestAlert()));
        answer(null);
        // 100000 exceeds the 1,500 left, so the server refuses after confirmation and the balance
        // stays.
        waitUntil(() -> "Insufficient pocket money. Your balance is ₦1500".equals(latestAlert()));
        answer(null);
        assertEquals("₦1,500.00", balance(a));
        // Reopening reloads from the server, which proves the refused transfer was never recorded
        // there.
        PocketMoneyActivity reloaded = open();
        waitUntil(() -> balance(reloaded).equals("₦1,500"));
        assertFalse(rows(reloaded).contains("100,000"));

        // The beneficiary's own list shows the same 500 as a transfer in, with a balance of 500.
        PocketMoneyActivity beneficiary = open("08022222222", "owner123");
        waitUntil(() -> balance(beneficiary).equals("₦500"));
        assertTrue(rows(beneficiary).contains("Efe Okoro|₦500.00|Transfer from Efe Okoro|"));
    }

    @Test
    public void fundingThroughThePayPortalCreditsOnlyWhenPaid() {
        PocketMoneyActivity a = open("08033333333", "teacher123");
        waitUntil(() -> balance(a).equals("₦0"));
        try {
            // With paidAmount at 0 the portal cancels and nothing is credited.
            assertEquals(Activity.RESULT_CANCELED, pay(a));
            assertEquals("₦0", balance(a));

            SubscriptionPaymentActivity.paidAmount = 2000;
            assertEquals(Activity.RESULT_OK, pay(a));
            waitUntil(() -> "Transaction successful".equals(latestAlert()));
            answer(null);
            assertEquals("₦2,000.00", balance(a));
            assertTrue(rows(a).contains("Chidi Nwosu|₦2,000.00|Funded pocket money|"));
        } finally {
            // paidAmount is static, so it is reset even when an assertion fails, keeping later
            // tests at 0.
            SubscriptionPaymentActivity.paidAmount = 0;
        }
    }

    /** Opens the pay portal from the menu and hands its answer back; returns the result code. */
    private static int pay(PocketMoneyActivity a) {
        shadowOf(a).clickMenuItem(R.id.action_fund);
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        // The fund item must start the portal for result with request code 610.
        assertEquals(610, started.requestCode);
        // The portal is built from the very intent the screen started and has finished by the end
        // of setup.
        SubscriptionPaymentActivity portal = Robolectric.buildActivity(SubscriptionPaymentActivity.class, started.intent).setup().get();
        assertTrue(portal.isFinishing());
        // The portal's result is handed back by hand to the screen's onActivityResult.
        shadowOf(a).receiveResult(started.intent, shadowOf(portal).getResultCode(), shadowOf(portal).getResultIntent());
        return shadowOf(portal).getResultCode();
    }
}
