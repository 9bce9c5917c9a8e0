/*
 * Drives RegistrationActivity under Robolectric against a local HTTP server built by
 * RegistrationServer, whose address the tests set and change through the registration.server
 * system property. Each test starts from cleared PrepConstant fields, builds the activity, fills
 * the form through confirmation() and taps through to ConfirmationFragment. Server answers arrive
 * asynchronously, so waitFor idles the main looper until a toast or finishing shows the outcome.
 * The server's rules decide the cases: a valid name and mobile yield a cid and ckey, a refused
 * mobile yields its message, and a port with nothing listening yields a failed request. The last
 * two tests call RegistrationApi's link and store helpers directly.
 */
package app.onlinetest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import net.mprep.android.RegistrationActivity;
import net.mprep.android.constants.PrepConstant;
import net.mprep.android.ds.Registration;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.RegistrationServer;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /**
     * Shared by every test in the class; it stays null when registration.server was already set,
     * so stopServer then leaves that external server and the property alone.
     */
    private static HttpServer server;
    private RegistrationActivity activity;

    /** Starts the stand-in server, unless registration.server already points at one. */
    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the OS pick a free port, and the bound port is read back from the server's
        // address to build the URL.
        if (System.getProperty("registration.server") == null) {
            server = RegistrationServer.start(0);
            System.setProperty("registration.server", "http://127.0.0.1:" + server.getAddress().getPort());
        }
    }

    /**
     * Undoes only what startServer did: stop(0) closes without waiting for open exchanges, and the
     * property is cleared so that later classes do not point at the closed port.
     */
    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop(0);
            System.clearProperty("registration.server");
        }
    }

    /**
     * PrepConstant holds the registration in static fields that can outlive a test, so each test
     * starts unregistered instead of carrying a cid over from an earlier confirm.
     */
    @Before
    public void forgetRegistration() {
        PrepConstant.cid = "";
        PrepConstant.ckey = "";
        PrepConstant.store = "";
    }

    /** Fills the registration form and taps its button. */
    private ConfirmationFragment confirmation(String name, String mobile) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the fields are filled.
        activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.nameEditText)).setText(name);
        ((TextView) activity.findViewById(R.id.cityEditText)).setText("Pune");
        ((TextView) activity.findViewById(R.id.mobileEditText)).setText(mobile);
        ((TextView) activity.findViewById(R.id.emailEditText)).setText("asha@example.org");
        // Idling after the click runs the fragment change posted to the main looper, so the top of
        // fragmentStack is the ConfirmationFragment that the cast expects.
        activity.findViewById(R.id.next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (ConfirmationFragment) activity.fragmentStack.peek();
    }

    /**
     * Polls up to 1000 times with 10 ms sleeps, about 10 s in all, idling the main looper each
     * round so that results posted back to it get delivered; the final assert fails the test with
     * its message if the condition never holds.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer within 10 s", done.getAsBoolean());
    }

    /**
     * The same preferences file that AttemptStore writes, so tests can see what it stored or
     * removed.
     */
    private SharedPreferences prefs() {
        return activity.getSharedPreferences(AttemptStore.PREFS_NAME, Context.MODE_PRIVATE);
    }

    private String string(int id) {
        return activity.getResources().getString(id);
    }

    @Test
    public void formButtonShowsTheEntriesForConfirmation() {
        ConfirmationFragment fragment = confirmation("Asha", "9876543210");

        // The button swaps the activity's main layout for the container holding the fragment, and
        // the fragment echoes each entry, including the fixed city and e-mail from confirmation().
        assertTrue(fragment.isAdded());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.main).getVisibility());
        assertEquals("Asha", fragment.nameField.getText().toString());
        assertEquals("Pune", fragment.cityField.getText().toString());
        assertEquals("9876543210", fragment.mobileField.getText().toString());
        assertEquals("asha@example.org", fragment.emailField.getText().toString());
    }

    @Test
    public void changeBringsTheFormBack() {
        ConfirmationFragment fragment = confirmation("Asha", "9876543210");

        // Change removes the fragment: main is shown again and fragmentStack ends up empty.
        fragment.getView().findViewById(R.id.change).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.main).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.container).getVisibility());
        assertFalse(fragment.isAdded());
        assertTrue(activity.fragmentStack.isEmpty());
    }

    @Test
    public void confirmRegistersStoresTheCidAndFinishes() throws Exception {
        ConfirmationFragment fragment = confirmation("Asha", "9876543210");

        fragment.getView().findViewById(R.id.confirm).performClick();
        // Finishing marks the handled answer; by then the result is RESULT_OK and cid and ckey are
        // in PrepConstant and in preferences, where AttemptStore keeps them Base64-encoded without
        // line wraps.
        waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertFalse(PrepConstant.cid.isEmpty());
        assertFalse(PrepConstant.ckey.isEmpty());
        String storedCid = prefs().getString(AttemptStore.KEY_CID, "");
        assertEquals(PrepConstant.cid, new String(Base64.decode(storedCid, Base64.NO_WRAP)));
        assertEquals(PrepConstant.ckey,
                new String(Base64.decode(prefs().getString(AttemptStore.KEY_CKEY, ""), Base64.NO_WRAP)));
        PrepConstant.cid = ""; // as on the app's next start: the stored cid is sent back
        // buildParams(activity, 1, 1) must then carry the stored, still-encoded cid among its
        // values; RegistrationServer accepts that form too, since it tries each value both plain
        // and Base64-decoded.
        assertTrue(RegistrationApi.instance.buildParams(activity, 1, 1).containsValue(storedCid));
    }

    @Test
    public void refusedConfirmShowsTheServersMessageAndClearsAnUnknownCid() throws Exception {
        // The server refuses any mobile that doesn't match 91 followed by ten digits, and the five
        // digits given here lead to the refusal whose message is asserted below.
        ConfirmationFragment fragment = confirmation("Asha", "98765");
        // An encoded cid999 is saved before confirming; the server sees a value shaped like cid
        // plus digits that it has not issued, answers clear "true", and the app then drops
        // KEY_CID, as the last assert checks.
        AttemptStore.instance = new AttemptStore();
        AttemptStore.instance.save(activity, Base64.encodeToString("cid999".getBytes(), Base64.NO_WRAP),
                AttemptStore.KEY_CID);

        fragment.getView().findViewById(R.id.confirm).performClick();
        // Waiting on the toast rather than on finishing, because a refusal leaves the activity
        // open.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Please enter a mobile number of 10 digits.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertFalse(prefs().contains(AttemptStore.KEY_CID));
    }

    @Test
    public void answerWithoutCidShowsTheConnectionErrorAndStoresNothing() {
        ConfirmationFragment fragment = confirmation("Asha", "9876543210");
        // onResponse is called directly with a parsed answer, so no network is involved; the
        // dialog is set first because handling the answer dismisses it, as asserted.
        fragment.progressDialog = LoadingDialog.show(activity, "", "");

        // An empty cid with proceed "true" is still handled as a failure: the connection error
        // toast, nothing stored, and PrepConstant.cid left empty.
        fragment.onResponse(new Gson().fromJson(
                "{mprep:{cid:'',ckey:'k',status:{clear:'false',proceed:'true'}}}", Registration.class));

        assertEquals(string(R.string.error_connecting_to_internet), ShadowToast.getTextOfLatestToast());
        assertFalse(fragment.progressDialog.isShowing());
        assertFalse(prefs().contains(AttemptStore.KEY_CID));
        assertEquals("", PrepConstant.cid);
    }

    @Test
    public void failedRequestsShowTheErrorAndTheRegistrationRequestEndsTheActivity() throws Exception {
        // The working server address is kept here and restored in finally, so later tests reach
        // the running server again.
        String server = System.getProperty("registration.server");
        // Binding port 0 and closing the socket at once leaves a port with nothing listening, so
        // requests to it fail to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("registration.server", "http://127.0.0.1:" + closed.getLocalPort());
        }
        try {
            ConfirmationFragment fragment = confirmation("Asha", "9876543210");
            fragment.getView().findViewById(R.id.confirm).performClick();
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            // A failed confirm shows qlr_request_failed, dismisses the progress dialog and keeps
            // the activity open.
            assertEquals(string(R.string.qlr_request_failed), ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertFalse(activity.isFinishing());

            LoadingDialog dialog = LoadingDialog.show(activity, "", "");
            // Sent with true and a listener built with true, the same failure instead ends the
            // activity with RESULT_OK and two extras, one of them the failure message.
            new RegistrationApi().sendRequest(null, activity, true, dialog,
                    new RegistrationListener(activity, dialog, true));
            waitFor(activity::isFinishing);
            assertFalse(dialog.isShowing());
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            Bundle extras = shadowOf(activity).getResultIntent().getExtras();
            assertEquals(2, extras.size());
            // Only the count and one value are checked, so whichever key holds the message passes.
            assertTrue(extras.keySet().stream().anyMatch(
                    key -> string(R.string.qlr_request_failed).equals(extras.get(key))));
        } finally {
            System.setProperty("registration.server", server);
        }
    }

    @Test
    public void openLinkViewsWebLinksAndDialsTelLinks() {
        activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();

        // A web URL is opened with ACTION_VIEW on the parsed Uri, while a tel: link gets
        // ACTION_DIAL.
        RegistrationApi.openLink(activity, "https://example.org/quiz");
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("https://example.org/quiz"), web.getData());

        RegistrationApi.openLink(activity, "tel:1800123");
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void openStoreChoosesTheStoreLinkOrTheWebPage() {
        activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();

        // An empty package name starts nothing.
        RegistrationApi.openStore(activity, "");
        assertNull(shadowOf(activity).getNextStartedActivity());

        RegistrationApi.openStore(activity, "app.other");
        assertEquals("market://details?id=app.other",
                shadowOf(activity).getNextStartedActivity().getDataString());

        PrepConstant.store = "samsungapps";
        RegistrationApi.openStore(activity, "app.other");
        assertEquals("samsungapps://ProductDetail/app.other",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // Only a browser is installed: the store link fails over to the web page.
        PrepConstant.store = "";
        Intent webPage = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=app.other"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "app.browser";
        browser.activityInfo.name = "app.browser.Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(webPage, browser);
        // checkActivities(true) makes starting an intent that nothing resolves throw, so the
        // market link fails and only the registered browser can take the play.google.com page; the
        // started intent's data shows that fallback was used.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        RegistrationApi.openStore(activity, "app.other");
        assertEquals(webPage.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }
}
