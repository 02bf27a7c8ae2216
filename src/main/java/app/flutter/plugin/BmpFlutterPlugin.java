/*
 * Bridges Flutter method calls to a native Android SDK whose state lives in static fields of e_2,
 * L_2, J_2 and v_2. Both channels are bound in onAttachedToEngine and feed the same onMethodCall
 * switch, which dispatches by method name to setup, logging, sensor-data, integration-check,
 * challenge and test-data handlers. The activity stored by onAttachedToActivity is the context for
 * the configure, challenge and action calls, so it must be attached before they arrive. Reads and
 * writes of SDK state take the lock on z1.a_2 first and, where needed, e_2 second, in the same
 * order everywhere.
 */
package app.flutter.plugin;

import B2.C_2;

import G7.E_2;
import G7.J_2;
import G7.L_2;
import G7.i_2;
import G7.v_2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.TypedValue;

import com.cyberfend.cyfsecurity.CCADialogActivity;
import com.cyberfend.cyfsecurity.d_2;
import com.cyberfend.cyfsecurity.e_2;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;

import java.util.HashMap;

public class BmpFlutterPlugin implements FlutterPlugin, MethodCallHandler, ActivityAware {

    /**
     * Both channels deliver to this object, so a method name is handled the same way whichever
     * channel it arrives on.
     */
    public MethodChannel channel, initChannel;
    /**
     * Set on attach to an activity and cleared on detach; handlers that read it need an activity
     * attached at call time.
     */
    public Activity activity;
    public boolean sdkReady = false;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        // These names must match the channel names used on the Dart side, or calls never reach
        // this handler.
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "bmp_flutter_sdk");
        initChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "bmp_flutter_sdk_init_success");

        channel.setMethodCallHandler(this);

        initChannel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Any method name not listed below is answered with notImplemented.
        switch (call.method){
            // Accepted without any action.
            case "initSdkCallback": {
                break;
            }

            // Identical to configureSDK except that true rather than false is passed as the third
            // argument to e_2.d; the API key is the whole call argument as text.
            case "configureWithPOW": {
                initializeBMPSdkIfNeeded(activity);
                String apiKey = getCallParamOrNull(call);
                Application application = activity.getApplication();
                // Taking z1.a_2 before e_2, as getSensorData does, keeps one lock order and so
                // avoids two threads each holding the lock the other needs.
                synchronized (z1.a_2.class) {
                    synchronized (e_2.class) {
                        e_2.d(application, apiKey, true);
                    }
                }
                e_2.d = true;
                result.success(true);
                break;
            }

            case "configureSDK": {
                initializeBMPSdkIfNeeded(activity);
                String apiKey = getCallParamOrNull(call);
                Application application = activity.getApplication();
                synchronized (z1.a_2.class) {
                    synchronized (e_2.class) {
                        e_2.d(application, apiKey, false);
                    }
                }
                e_2.d = true;
                result.success(true);
                break;
            }

            case "setLogLevel": {
                // The argument may be any type: it is turned to text and parsed, so 5 and "5" both
                // give 5, while a non-numeric value makes parseInt throw NumberFormatException.
                setBmpLogLevel(Integer.parseInt(String.valueOf(call.arguments)), result);
                break;
            }

            case "getSensorData": {
                String value;
                synchronized (z1.a_2.class) {
                    synchronized (e_2.class) {
                        value = e_2.a_5.m();
                    }
                }
                result.success(value);
                break;
            }

            // The three integration-check calls only set J_2.i().f, to F1.c_2.b, c or a;
            // setRequestAction later reads this mode to decide what to record.
            case "runIntegrationChecks": {
                J_2 checks = J_2.i();
                checks.f = F1.c_2.b;
                result.success(true);
                break;
            }

            case "runIntegrationChecksWithCCAEnabled": {
                J_2 checks = J_2.i();
                checks.f = F1.c_2.c;
                result.success(true);
                break;
            }

            case "disableIntegrationChecks": {
                J_2 checks = J_2.i();
                checks.f = F1.c_2.a;
                result.success(true);
                break;
            }

            case "configureChallengeAction": {
                // The challenge action is the whole call argument as text, or null when none is
                // given.
                setRequestAction(getCallParamOrNull(call), result);
                break;
            }

            case "showChallengeAction": {
                showCCADialog(call, result);
                break;
            }

            case "collectTestData": {
                collectSuccessTestData(result);
                break;
            }

            default: {
                result.notImplemented();
            }
        }
    }

    /*
    * Collects the SDK's counters and limits and sends them to Flutter under the keys in testDataKeys.
    * Sends null if reading them fails.
    * */
    void collectSuccessTestData(MethodChannel.Result result) {
        // Stays null, or is reset to null, when reading fails, which selects the null reply below.
        HashMap data = null;
        try {
            // If any object in this chain is null the resulting exception lands in the catch, and
            // Flutter receives null.
            d_2 core = e_2.a_5;

            data = new HashMap();
            data.put(0, Long.toString(core.e.d));
            data.put(1, Integer.toString(core.e.b));
            // Limits at positions 2, 4, 7, 10 and 13 are fixed values sent as is, not read from
            // the SDK.
            data.put(2, Integer.toString(50));
            data.put(3, Integer.toString(core.e.c));
            data.put(4, Integer.toString(50));

            data.put(5, Long.toString(core.c.d.size()));
            data.put(6, Integer.toString(0));
            data.put(7, Integer.toString(128));

            data.put(8, Long.toString(core.d.d.size()));
            data.put(9, Integer.toString(0));
            data.put(10, Integer.toString(128));

            // With no text data object, both text counters are reported as "0".
            if (core.a_5 != null){
                data.put(11, Long.toString(core.a_5.h));
                data.put(12, Integer.toString(core.a_5.f));
            }else{
                data.put(11, Integer.toString(0));
                data.put(12, Integer.toString(0));
            }
            data.put(13, Integer.toString(9));

            data.put(14, i_2.B.x);

            if (core.h != null){
                // Post-increment yields positions 15 and then 16, matching dci_status and
                // dci_signal in testDataKeys.
                int k = 0, i = 15;

                data.put(i + k++, E_2.a(core.h.g ? "" : ""));
                data.put(i + k++, core.h.b() != null ? E_2.a("") : "");
            }
        } catch (Exception e) {
            data = null;
        }

        if (data != null){
            HashMap toSend = new HashMap();

            // Integer key t is looked up by position in testDataKeys, so each index above must
            // equal the position of its name; when core.h is null, data has 15 entries and only
            // the names up to pow_status are sent.
            for (int t = 0; t < data.size(); t++){
                toSend.put(testDataKeys[t], (String) data.get(t));
            }

            result.success(toSend);
        }else{
            result.success(null);
        }
    }

    /**
     * Order matters: the position of each name is the integer key its value is stored under in
     * collectSuccessTestData.
     */
    public static final String[] testDataKeys = new String[]{
        "touch_totalCount",
        "touch_totalMoveCount",
        "moveLimit",
        "touch_totalUpDownCount",
        "upDownLimit",
        "motion_totalCount",
        "motion_count",
        "motionLimit",
        "ori_totalCount",
        "ori_count",
        "oriLimit",
        "text_totalCount",
        "text_totalChangeCount",
        "keyLimit",
        "pow_status",
        "dci_status",
        "dci_signal",
    };

    /*
    * Opens the challenge dialog for the given context when a challenge action is configured.
    * Otherwise the failure is handed to the reporter on the UI thread.
    * While a dialog is already running, replies status 1 and opens none.
    * */
    void showCCADialog(MethodCall call, MethodChannel.Result result){
        // Binds this plugin and this call's result so that a later reply, possibly from another
        // thread, reaches the caller that asked for the dialog.
        StatusReporter status_reporter = new StatusReporter(this, result);

        // Arguments are read by name, so the call must pass a map holding context, title, message
        // and cancelButtonTitle.
        final String action = call.argument("context");
        final String title = call.argument("title");
        final String subtitle = call.argument("message");
        final String cancel_button_title = call.argument("cancelButtonTitle");

        // A missing or blank context is answered with the plain text "invalid context" rather than
        // a status map.
        if (action == null || action.trim().length() == 0){
            result.success("invalid context");
            return;
        }

        // Requires an attached activity, since it is used to start the dialog activity and to read
        // theme attributes.
        final Context context = activity;
        v_2 dialog = v_2.g;

        // A value of 1 marks a dialog as already running; it is set once the dialog activity has
        // been started below.
        if (dialog.c == 1){
            result.success(StatusReporter.buildStatus("1", null));
            return;
        }

        // The reporter is installed before the connected check, so both the success path and the
        // failure reply below answer this call.
        dialog.a = status_reporter;

        try{
            String bmp_sdk_secret = L_2.I.a_5;
            // L_2.I.a_5 is written by setRequestAction, so configureChallengeAction must run
            // first; otherwise this branch is skipped and status 1 is sent.
            boolean connected = bmp_sdk_secret != null && !bmp_sdk_secret.equals("");

            if (connected){
                dialog.e = action;

                Intent callActivity = new Intent(context, CCADialogActivity.class);

                // The color is read from the context's theme; getColor returns the default 0 when
                // the attribute has no value.
                TypedArray attributes = context.obtainStyledAttributes(
                    new TypedValue().data,
                    new int[] {2130968867}
                );

                int color = attributes.getColor(0, 0);

                // The TypedArray is recycled only after the color has been read, since it cannot
                // be used afterwards.
                attributes.recycle();

                callActivity.putExtra(E_2.a(""), title);
                callActivity.putExtra(E_2.a(""), subtitle);
                callActivity.putExtra(E_2.a(""), cancel_button_title);
                callActivity.putExtra(E_2.a(""), color);

                context.startActivity(callActivity);

                // The running flag is written under dialog.f so other code locking the same object
                // sees a consistent value.
                synchronized (dialog.f){
                    dialog.c = 1;
                }

                // Returns without replying; the answer comes later through the reporter stored in
                // dialog.a.
                return;
            }

            StatusReporter reporter = dialog.a;

            String error = E_2.a("");

            // Flutter results must be delivered on the platform main thread, hence runOnUiThread.
            reporter.plugin.activity.runOnUiThread(() -> reporter.reply.success(StatusReporter.buildStatus("1", error)));
        } catch (Exception e) {
            // Any failure is passed to G7.q_2.a and answered as a Flutter error with code "error"
            // and the exception message.
            G7.q_2.a(e);
            result.error("error", e.getMessage(), null);
        }
    }

    void setBmpLogLevel(int level, MethodChannel.Result result){
        // Accepts 4, 5, 6 or 15 and stores it in a.a_2.b.a; any other value, such as 3, goes to
        // a.a_2.c instead, and true is replied in both cases.
        if (level >= 4 && level <= 6 || level == 15) {
            a.a_2.b.a = level;
        } else {
            a.a_2.c(E_2.a(""), E_2.a(""));
        }

        result.success(true);
    }

    /*
    * Stores the challenge action in the SDK config and replies true.
    * */
    void setRequestAction(String value, MethodChannel.Result result){
        // A null or blank value stores nothing, but the call is still answered with true.
        if (value != null && value.trim().length() != 0) {
            Application application = activity.getApplication();
            synchronized (z1.a_2.class) {
                if (!value.isEmpty()) {
                    J_2 checks = J_2.i();
                    try {
                        F1.c_2 mode = checks.f;
                        // Mode a skips everything; modes d and c only set checks.a; any other
                        // mode, such as b after runIntegrationChecks, also records event n and
                        // calls checks.a before setting the flag.
                        if (mode != F1.c_2.a) {
                            if (mode != F1.c_2.d && mode != F1.c_2.c) {
                                F1.d_2 event = F1.d_2.n;
                                checks.h.add(event);
                                checks.a(J_2.a0, J_2.x);
                            }
                            checks.a = true;
                        }
                    } catch (Exception e) {
                        // integration check errors are ignored here
                    }
                    i_2 config = L_2.I;
                    // The action and the value from C_2.f are stored only when the activity has an
                    // application.
                    if (application != null) {
                        config.a_5 = value;
                        config.l = C_2.f(application);
                    }
                }
            }
        }
        result.success(true);
    }

    private void initializeBMPSdkIfNeeded(Activity activity) {
        // Runs before each configure call, which passes the same activity's application to e_2.d.
        e_2.e(activity);
    }

    /**
     * Returns the argument as text, so an Integer 42 gives "42", while a missing argument stays
     * null instead of becoming the string "null".
     */
    private static String getCallParamOrNull(MethodCall call){
        Object params = call.arguments;
        if(params!=null){
            return String.valueOf(params);
        }
        return null;
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        this.activity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {}

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {}

    @Override
    public void onDetachedFromActivity() {
        this.activity = null;
    }
}
