/*
 * Robolectric tests drive a fully set-up AppActivity through SdkJni's static calls and check the
 * outcome by reading Android log messages by tag: SFOnlineHelper's under SDK and the game side's
 * under GAME. Background work, such as sign-in checks and downloads, is awaited by polling while
 * the main looper is idled. Teardown logs out, destroys the activity if it is still alive, stops
 * any HTTP server and clears the proxy properties, so no state carries into the next test.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.widget.EditText;

import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Supplier;

import loginserver.LoginCheckServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    private static final String GAME = "cocos2dcpp";
    private static final String SDK = "SFOnlineHelper";

    private ActivityController<AppActivity> controller;
    private HttpServer server;

    @Before
    public void start() {
        // setup() runs create, start, postCreate, resume and visible, so SDK init and onResume are
        // already logged when a test begins.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
    }

    @After
    public void finish() {
        // SdkJni is used through static calls, so a sign-in left here would carry into the next
        // test.
        SdkJni.logout();
        // Skipped when the test has already destroyed it, as startsInitsAndUninits does.
        if (!controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        if (server != null) {
            server.stop(0);
        }
        // LoginCheckServer.start sets these; left in place, they would route later HTTP to a
        // stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void startsInitsAndUninits() {
        assertTrue(SdkJni.isInit());
        assertTrue(messages(GAME).contains("didInit"));
        assertTrue(messages(SDK).contains("onResume"));
        controller.pause().stop().destroy();
        assertFalse(SdkJni.isInit());
        assertTrue(messages(SDK).containsAll(List.of("onPause", "onStop", "onDestroy")));
    }

    @Test
    public void signInIsCheckedByTheLoginServerAndSignOutTellsTheGame() throws Exception {
        server = LoginCheckServer.start();
        signIn("alice");
        String token = logged(GAME, "didLogin alice ").substring("didLogin alice ".length());
        assertFalse(token.isEmpty());
        assertTrue(SdkJni.isLogin());
        // The empty prefix takes the first query the server logged. Its uid and sid must echo the
        // account and the token the game received.
        assertEquals("channel_id=1&channel=YOUR_APP_ID&uid=alice&sid=" + token + "&version=",
                logged("LoginCheckServer", ""));
        SdkJni.logout();
        assertTrue(messages(GAME).contains("didLogout"));
        assertFalse(SdkJni.isLogin());
    }

    @Test
    public void emptyAccountShowsSignInAgain() {
        AlertDialog first = signIn("");
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // An empty account fails sign-in, and the test expects a fresh sign-in dialog to replace
        // the first one.
        assertNotSame(first, again);
        assertTrue(again.isShowing());
        assertFalse(SdkJni.isLogin());
    }

    @Test
    public void unreachableLoginServerLeavesSignedOut() throws Exception {
        // Stopping at once leaves the proxy properties pointing at a closed port, so the check
        // request cannot connect.
        LoginCheckServer.start().stop(0);
        signIn("alice");
        assertEquals("result->null", logged("TAG", "result->"));
        // Waits until the game is told it is signed out.
        logged(GAME, "didLogout");
        assertFalse(SdkJni.isLogin());
    }

    @Test
    public void anotherAccountLogsOut() throws Exception {
        server = LoginCheckServer.start();
        signIn("alice");
        logged(GAME, "didLogin");
        signIn("bob");
        assertTrue(messages(GAME).contains("didLogout"));
        assertFalse(SdkJni.isLogin());
    }

    @Test
    public void paymentReportsUnpaidAndPaid() {
        SdkJni.setPayment(new String[] { "0", "gem", "6", "3", "4", "order-1", "6", "7", "8", "9", "10" });
        SdkJni.pay();
        // The expected text follows the stub's format: unit price, item name, count, order id,
        // callback URL.
        assertEquals("pay 600 gem 1 order-1 http://login.server.example/game/notify_yijie.php", logged(SDK, "pay "));
        assertEquals("didPay -1", logged(GAME, "didPay"));
        // The stub answers unpaid by default; the finally block restores that, so other tests are
        // unaffected.
        SFOnlineHelper.paid = true;
        try {
            SdkJni.pay();
            assertEquals("didPay 0", messages(GAME).get(messages(GAME).size() - 1));
        } finally {
            SFOnlineHelper.paid = false;
        }
    }

    @Test
    public void roleDataIsSubmittedByTypeUntilLogout() throws Exception {
        SdkJni.setRole(new String[] { "0", "hero", "12", "s1", "zone", "100", "", "3", "1700000000", "r42" });
        SdkJni.submitRole(1);
        SdkJni.submitRole(2);
        SdkJni.submitRole(3);
        // Type 1 produces two messages, setRoleData then setData enterServer, so three submissions
        // give four.
        List<String> sent = sent();
        assertEquals("setRoleData 42 hero 12 s1 zone", sent.get(0));
        JSONObject role = new JSONObject(sent.get(1).substring("setData enterServer ".length()));
        assertEquals("无帮派", role.getString("partyName"));
        assertTrue(sent.get(2).startsWith("setData createrole {"));
        assertTrue(sent.get(3).startsWith("setData levelup {"));
        SdkJni.logout();
        // After logout a submission sends nothing, so the count stays at four.
        SdkJni.submitRole(1);
        assertEquals(4, sent().size());
    }

    @Test
    public void exitPromptKillsTheGameOnlyOnConfirm() {
        // The stub offers no exit screen, so a confirmation prompt is expected. ShadowProcess
        // records kills instead of ending the test process.
        SdkJni.exit();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        SdkJni.exit();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void updateStartsTheInstallerOnlyWithTheDownloadedPackage() throws Exception {
        byte[] pkg = { 'P', 'K', 3, 4, 0, 7 };
        // Port 0 lets the system pick a free port; the handler returns exactly these bytes.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/game.apk", exchange -> {
            exchange.sendResponseHeaders(200, pkg.length);
            exchange.getResponseBody().write(pkg);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        // No context serves /missing.apk, so the server answers 404 and this download must fail
        // before the real one is tried.
        SdkJni.update(url + "/missing.apk", "missing.apk");
        logged("AppActivity", "download fail");
        SdkJni.update(url + "/game.apk", "game.apk");
        // Polls until runOnUiThread has posted and run the install intent.
        Intent installer = await(() -> shadowOf(controller.get()).getNextStartedActivity());
        File file = new File(controller.get().getExternalFilesDir(null), "game.apk");
        assertEquals(Uri.fromFile(file), installer.getData());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertArrayEquals(pkg, Files.readAllBytes(file.toPath()));
    }

    /**
     * Returns the dialog it filled in, so callers can check whether a new one was shown
     * afterwards.
     */
    private static AlertDialog signIn(String account) {
        SdkJni.login();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(account);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        return dialog;
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs the work the click posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> messages(String tag) {
        // Copied first, so the stream works on a snapshot while background threads may still be
        // logging.
        return new ArrayList<>(ShadowLog.getLogsForTag(tag)).stream().map(item -> item.msg).toList();
    }

    private static List<String> sent() {
        return messages(SDK).stream().filter(message -> message.startsWith("set")).toList();
    }

    /** The first message under tag that starts with prefix, waiting for background threads. */
    private static String logged(String tag, String prefix) {
        return await(() -> messages(tag).stream().filter(message -> message.startsWith(prefix)).findFirst().orElse(null));
    }

    private static <T> T await(Supplier<T> probe) {
        // Up to 100 rounds of 100 ms, about 10 seconds in all. The main looper is idled each round
        // so posted UI work runs; a null probe result means not ready yet.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = probe.get();
            if (value != null) {
                return value;
            }
            LockSupport.parkNanos(100_000_000);
        }
        throw new AssertionError("timed out");
    }
}
