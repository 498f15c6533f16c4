/*
 * Drives the launched WestsideStory activity the way the game's native side would. Each test
 * passes JSON alerts to handle(), runs the main looper where the SDK stub posts its answers, and
 * checks the replies that the Cocos2dxHelper stub logs, plus the UCGameSDK and TalkingDataGA log
 * lines. Setup creates a fresh activity for each test. The SDK's paid flag is static, so it is
 * cleared after each test.
 */
package com.drasano.westsidestory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.uc.gamesdk.UCGameSDK;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** Plays the game's part: alerts go to handle(), replies are read from the Cocos2dxHelper log. */
@RunWith(RobolectricTestRunner.class)
public class WestsideStoryTest {
    /**
     * Role sent as a track_event's params. The role test parses both this and the submitted text
     * with JSONObject before comparing, so only the content has to match, not the spacing.
     */
    private static final String ROLE = "{\"roleId\":\"7\",\"roleName\":\"Maria\",\"roleLevel\":\"3\","
            + "\"zoneId\":\"1\",\"zoneName\":\"East\"}";

    private Intent launch;
    /**
     * Kept so that a test can drive later lifecycle steps (pause, stop, destroy) on the same
     * activity.
     */
    private ActivityController<WestsideStory> controller;
    private WestsideStory activity;

    /**
     * Uses the intent a launcher would get, so the first test also checks that the uc package
     * launches WestsideStory. Only create, start and resume run here: answers the SDK posts wait
     * until a test runs the looper.
     */
    @Before
    public void launch() {
        launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.drasano.westsidestory.uc");
        controller = Robolectric.buildActivity(WestsideStory.class, launch).create().start().resume();
        activity = controller.get();
    }

    @After
    public void unpaid() {
        // Paid is static in the SDK stub and outlives the activity, so without this reset the pay
        // test's setPaid(true) would carry into later tests.
        UCGameSDK.setPaid(false);
    }

    @Test
    public void startsTheLauncherActivityWithTheGlViewAndInitsTheSdk() throws Exception {
        assertEquals(WestsideStory.class.getName(), launch.getComponent().getClassName());
        // The GL view must be the content's first child, because floatButton() reads child 1 as
        // the button.
        assertTrue(content().getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        // Runs whatever startup posted. After this, a single main-looper task must be enough for
        // new_login to produce sdk_login.
        ShadowLooper.idleMainLooper();
        activity.handle("{\"type\":\"new_login\"}");
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("sdk_login", replies().get(0).getString("type"));
    }

    @Test
    public void newLoginBeforeInitLogsInOnceAndShowsTheButton() throws Exception {
        // Nothing is replied before the looper runs. After idling, exactly one sdk_login must
        // arrive, so a login requested this early is answered only once.
        activity.handle("{\"type\":\"new_login\"}");
        assertEquals(0, replies().size());
        ShadowLooper.idleMainLooper();
        List<JSONObject> replies = replies();
        assertEquals(1, replies.size());
        assertEquals("sdk_login", replies.get(0).getString("type"));
        JSONObject data = replies.get(0).getJSONObject("data");
        // The stub makes a new random UUID at each login, so the expected value is read back from
        // the SDK rather than fixed. The same id is expected as both sid and uid.
        String sid = UCGameSDK.defaultSDK().getSid();
        assertEquals(sid, data.getString("sdk_sid"));
        assertEquals(sid, data.getString("sdk_uid"));
        assertEquals("uc", data.getString("login_mod"));
        assertEquals(630701, data.getInt("sdk_gameId"));
        assertEquals("UC", floatButton().getText().toString());
        assertEquals(View.VISIBLE, floatButton().getVisibility());
    }

    /**
     * No looper run is needed here. The reply must already be logged when handle returns, which
     * fits the stub's logout calling its listener directly.
     */
    @Test
    public void returnLoginRepliesLogout() throws Exception {
        activity.handle("{\"type\":\"return_login\"}");
        assertEquals("sdk_logout", replies().get(0).getString("type"));
    }

    @Test
    public void payWaitsOnlyOncePaidWithThatOrder() throws Exception {
        // With paid false, the stub answers code -1 with a null order, and no reply may be sent
        // for that.
        activity.handle(pay("o1"));
        ShadowLooper.idleMainLooper();
        assertEquals(0, replies().size());

        UCGameSDK.setPaid(true);
        activity.handle(pay("o2"));
        ShadowLooper.idleMainLooper();
        JSONObject reply = replies().get(0);
        assertEquals("pay_waiting", reply.getString("type"));
        assertEquals("o2", reply.getJSONObject("data").getString("orderid"));
        assertEquals("pay amount 60.0 notify http://localhost/paycb transaction o2",
                ShadowLog.getLogsForTag("UCGameSDK").get(1).msg);
    }

    @Test
    public void onlyUcEventsAreSubmittedAsLoginGameRole() throws Exception {
        // A level_up event must not reach the SDK at all.
        activity.handle("{\"type\":\"track_event\",\"data\":{\"event\":\"level_up\",\"params\":" + ROLE + "}}");
        assertEquals(0, ShadowLog.getLogsForTag("UCGameSDK").size());
        activity.handle("{\"type\":\"track_event\",\"data\":{\"event\":\"uc_enter_game\",\"params\":" + ROLE + "}}");
        // The stub logs submitExtendData as "submit", the type and the JSON, so the role is parsed
        // back from the text after that prefix.
        String submitted = ShadowLog.getLogsForTag("UCGameSDK").get(0).msg;
        assertTrue(submitted.startsWith("submit loginGameRole "));
        JSONObject role = new JSONObject(submitted.substring("submit loginGameRole ".length()));
        assertEquals(new JSONObject(ROLE).toString(), role.toString());
    }

    @Test
    public void backOpensTheExitDialogOnlyOnItsFirstEventAndContinueKeepsTheGame() throws Exception {
        login();
        // This event has a repeat count of 1, as a held key would, and must not open the dialog.
        // The next event is a fresh press with a repeat count of 0.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Continue is the stub's negative button, which answers code -703. The game must keep
        // running and keep the float button in the content view.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());
        assertEquals(content(), floatButton().getParent());
    }

    @Test
    public void destroyRemovesTheButton() throws Exception {
        login();
        // Taken before destroy, because afterwards the content view no longer holds the button for
        // floatButton() to find.
        Button button = floatButton();
        controller.pause().stop().destroy();
        assertNull(button.getParent());
    }

    @Test
    public void resumeAndPauseStartAndEndTheTalkingDataSession() {
        // Setup's resume logs session start and this pause logs session end, so these are the last
        // two TalkingDataGA lines. They are read from the end because init logs before them.
        controller.pause();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("TalkingDataGA");
        assertTrue(logs.get(logs.size() - 2).msg.startsWith("session start"));
        assertTrue(logs.get(logs.size() - 1).msg.startsWith("session end"));
    }

    @Test
    public void badAlertsGiveNoReply() throws Exception {
        // Four bad alerts: text that is not JSON, an alert with no type, a pay without orderid,
        // and an unknown type. Each must return without throwing, send no reply and make no SDK
        // call.
        activity.handle("not json");
        activity.handle("{\"data\":{}}");
        activity.handle("{\"type\":\"sdk_pay\",\"data\":{\"price\":60,\"call_url\":\"http://localhost/\"}}");
        activity.handle("{\"type\":\"unknown\"}");
        ShadowLooper.idleMainLooper();
        assertEquals(0, replies().size());
        assertEquals(0, ShadowLog.getLogsForTag("UCGameSDK").size());
    }

    private static String pay(String orderId) {
        return "{\"type\":\"sdk_pay\",\"data\":{\"price\":60,\"call_url\":\"http://localhost/pay\\\\cb\",\"orderid\":\""
                + orderId + "\"}}";
    }

    /**
     * The looper must run because the stub posts the login answer instead of calling back at once.
     */
    private void login() {
        activity.handle("{\"type\":\"new_login\"}");
        ShadowLooper.idleMainLooper();
    }

    private ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    private Button floatButton() {
        // Gives null when the content view holds only the GL view, so callers that read its text
        // would then throw.
        return (Button) content().getChildAt(1);
    }

    private static List<JSONObject> replies() throws Exception {
        List<JSONObject> replies = new ArrayList<>();
        // Each Cocos2dxHelper line is one alert the app sent to the game. They are parsed in log
        // order, and a line that is not JSON makes this throw.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxHelper")) {
            replies.add(new JSONObject(item.msg));
        }
        return replies;
    }
}
