/*
 * Sets up the process-wide application object when Android starts the app. It publishes itself as
 * a static instance, runs the shared AppInitializer and loads the bundled cmWV.properties asset
 * into a static Properties object. It then starts Raygun crash reporting, configures the Airship
 * push SDK and registers an activity lifecycle handler. The static instance and properties are
 * only filled once onCreate has run, so code that reads them earlier sees null and an empty set.
 * On Android 8.0 and later it also creates the two notification channels that push messages use.
 */
package com.quameren.wrapper;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.AssetManager;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import app.wrapper.core.init.AppInitializer;
import app.wrapper.core.lifecycle.ActivityLifecycleHandler;

import com.quameren.wrapper.indonesiancupid.R;
import com.raygun.raygun4android.RaygunClient;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Properties;

public class MainApplication extends Application {
    private static final String TAG = "CMWrapper-MainApp";

    /**
     * Assigned in onCreate and null before that; other code reads it through getInstance.
     */
    public static MainApplication instance;
    /**
     * Filled once from the cmWV.properties asset in onCreate. If that load fails, the failure is
     * only logged, so lookups for the file's keys return null.
     */
    public static final Properties properties = new Properties();

    public static MainApplication getInstance() {
        return MainApplication.instance;
    }

    // Returns 'true' only when the instrumentation test indicator class is present
    public static boolean isInstrumentationTest() {
        boolean isTest = false;
        try {
            // Class.forName throws when the class is not on the classpath, so reaching the next
            // line means the indicator class is present.
            Class.forName("com.quameren.wrapper.InstrumentationTestIndicator");
            isTest = true;
        } catch (Exception ignored) {}

        return isTest;
    }

    /**
     * Create the app and single instance
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before RaygunClient.init below, which is passed getInstance() and would
        // otherwise receive null.
        instance = this;

        AppInitializer.initialize();

        //Load global properties file
        AssetManager am = getResources().getAssets();
        try (InputStream s = am.open("cmWV.properties")) {
            properties.load(s);
        } catch (IOException e) {
            Log.e(TAG, "Failed to load and open global properties file");
            e.printStackTrace();
        }

        // Start Raygun
        RaygunClient.init(getInstance());
        RaygunClient.setTags(Arrays.asList("android", "wrapper"));
        RaygunClient.enableCrashReporting();

        setupUrbanAirship();
        registerActivityLifecycleCallbacks(new ActivityLifecycleHandler());
    }

    /**
     * Initialize the Urban Airship SDK at runtime
     */
    private void setupUrbanAirship() {

        // Create builder
        AirshipConfigOptions.b_2 builder = new AirshipConfigOptions.b_2();
        builder.a(this.getInstance());
        builder.a(true);

        UAirship.b(this, builder.a(), null);

        NotificationManager aNotificationManager;

        // Configure the push manager
        UAirship.A().o().e_4 = null;
        UAirship.A().o().b(true);

        // Create notification channels
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            aNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

            // Push notification channel specific vibration & sound, stored in raw folder of app
            long[] pushVibrate = { 0, 1000 };
            Uri pushSound = Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.notificationsnd);
            AudioAttributes aud = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();


            if (aNotificationManager != null) {

                // Set data for channel and create
                CharSequence name = this.getString(R.string.messagesNotificationCategory);
                String description = getString(R.string.messagesNotificationDescription);
                NotificationChannel channel = new NotificationChannel("MAIL.SENT", name, NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription(description);
                channel.setSound(pushSound, aud);
                channel.setVibrationPattern(pushVibrate);
                // If a channel with this ID already exists, Android keeps its original sound and
                // vibration, so changing them here takes effect only under a new channel ID.
                aNotificationManager.createNotificationChannel(channel);

                name = this.getString(R.string.interestsNotificationCategory);
                description = getString(R.string.interestsNotificationDescription);
                channel = new NotificationChannel("INTEREST.SENT", name, NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription(description);
                channel.setSound(pushSound, aud);
                channel.setVibrationPattern(pushVibrate);
                aNotificationManager.createNotificationChannel(channel);

            }
        }
    }

}
