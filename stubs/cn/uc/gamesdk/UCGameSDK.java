// Stand-in for the UC game SDK, a sign-in and billing service that no registry serves. It keeps
// what the game sets, answers on the main thread later as the networked SDK does, and shows no
// SDK screen but the exit dialog and the floating button. Pay answers unpaid unless a test has
// called setPaid(true).
package cn.uc.gamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import java.util.UUID;

import org.json.JSONObject;

public class UCGameSDK {
    private static final String TAG = "UCGameSDK";
    private static final int UNPAID = -1;
    private static final UCGameSDK SDK = new UCGameSDK();
    private static boolean paid;

    private UCOrientation orientation;
    private UCLoginFaceType loginFaceType;
    private UCCallbackListener<String> logoutListener;
    private UCLogLevel logLevel;
    private boolean debugMode;
    private GameParamInfo gameParamInfo;
    private String sid;
    private Button floatButton;

    public static UCGameSDK defaultSDK() {
        return SDK;
    }

    /** For tests only: makes pay answer paid. */
    public static void setPaid(boolean paid) {
        UCGameSDK.paid = paid;
    }

    public void setOrientation(UCOrientation orientation) {
        this.orientation = orientation;
    }

    public void setLoginUISwitch(UCLoginFaceType loginFaceType) {
        this.loginFaceType = loginFaceType;
    }

    public void setLogoutNotifyListener(UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
        logoutListener = requireListener(listener);
    }

    public void initSDK(Context context, UCLogLevel logLevel, boolean debugMode, GameParamInfo gameParamInfo,
            UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
        requireListener(listener);
        this.logLevel = logLevel;
        this.debugMode = debugMode;
        this.gameParamInfo = gameParamInfo;
        answer(() -> listener.callback(0, "init done"));
    }

    public void login(Context context, UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
        requireListener(listener);
        answer(() -> {
            sid = UUID.randomUUID().toString();
            listener.callback(0, "login done");
        });
    }

    public String getSid() {
        return sid;
    }

    public void logout() throws UCCallbackListenerNullException {
        sid = null;
        if (logoutListener != null) {
            logoutListener.callback(0, "logout done");
        }
    }

    public void pay(Context context, PaymentInfo info, UCCallbackListener<OrderInfo> listener)
            throws UCCallbackListenerNullException {
        requireListener(listener);
        Log.i(TAG, "pay amount " + info.getAmount() + " notify " + info.getNotifyUrl()
                + " transaction " + info.getTransactionNumCP());
        OrderInfo order = paid ? new OrderInfo(UUID.randomUUID().toString(), info.getAmount()) : null;
        answer(() -> listener.callback(order != null ? 0 : UNPAID, order));
    }

    public void submitExtendData(String type, JSONObject data) {
        Log.i(TAG, "submit " + type + " " + data);
    }

    public void exitSDK(Activity activity, UCCallbackListener<String> listener) {
        new AlertDialog.Builder(activity)
                .setMessage("Exit the game?")
                .setPositiveButton("Exit", (dialog, which) -> listener.callback(-702, "exit"))
                .setNegativeButton("Continue", (dialog, which) -> listener.callback(-703, "continue"))
                .show();
    }

    public void createFloatButton(Activity activity, UCCallbackListener<String> listener)
            throws UCCallbackListenerNullException, UCFloatButtonCreateException {
        requireListener(listener);
        if (sid == null) {
            throw new UCFloatButtonCreateException();
        }
        floatButton = new Button(activity);
        floatButton.setText("UC");
        floatButton.setOnClickListener(view -> listener.callback(0, "float button clicked"));
    }

    public void showFloatButton(Activity activity, double x, double y, boolean visible)
            throws UCCallbackListenerNullException {
        if (floatButton.getParent() == null) {
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(floatButton,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        floatButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void destoryFloatButton(Activity activity) {
        if (floatButton != null && floatButton.getParent() != null) {
            ((ViewGroup) floatButton.getParent()).removeView(floatButton);
        }
    }

    private static <T> UCCallbackListener<T> requireListener(UCCallbackListener<T> listener)
            throws UCCallbackListenerNullException {
        if (listener == null) {
            throw new UCCallbackListenerNullException();
        }
        return listener;
    }

    private static void answer(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
