/*
 * Exposes Google Play's Age Signals check to Flutter through a method channel. The channel is
 * created and given this handler when the plugin attaches to the engine, and the handler is
 * cleared on detach. The activity lifecycle callbacks keep the activity field current, and a check
 * made while it is null is refused with NO_ACTIVITY. A "getAgeSignals" call builds a request, runs
 * it on a manager created from the application context, and replies later from the task's success
 * or failure listener. Errors thrown while setting up the call are answered at once with
 * UNEXPECTED_ERROR.
 */
package com.quameren.age_signals_flutter

import android.app.Activity
import android.util.Log
import com.google.android.play.agesignals.AgeSignalsManagerFactory
import com.google.android.play.agesignals.AgeSignalsRequest
import com.google.android.play.agesignals.AgeSignalsResult
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import java.util.Date
import java.util.HashMap

/**
 * Android Age Signals API Plugin
 * 
 * This plugin integrates with Google Play's Age Signals API and returns
 * the user status and age range to Flutter over a method channel.
 */
class AgeSignalsPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {
    /**
     * Assigned in onAttachedToEngine, so using it before the plugin is attached throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var channel: MethodChannel
    /**
     * Set and cleared by the four ActivityAware callbacks below, so it is null between a
     * config-change detach and the reattach; calls arriving in that window get NO_ACTIVITY.
     */
    private var activity: Activity? = null
    
    companion object {
        private const val TAG = "AgeSignalsPlugin"
        /**
         * The Dart side must open a MethodChannel with this exact name, or its calls never reach
         * this handler.
         */
        private const val CHANNEL_NAME = "com.quameren.age_signals_flutter"
        private const val METHOD_GET_AGE_SIGNALS = "getAgeSignals"
        private const val USE_FAKE_MANAGER = false
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(binding.binaryMessenger, CHANNEL_NAME)
        channel.setMethodCallHandler(this)
        Log.d(TAG, "AgeSignalsPlugin attached to engine")
    }

    /**
     * Only METHOD_GET_AGE_SIGNALS is answered; any other method name gets notImplemented, which
     * Dart sees as a MissingPluginException.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            METHOD_GET_AGE_SIGNALS -> {
                checkAgeSignals(result)
            }
            else -> {
                result.notImplemented()
            }
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
        Log.d(TAG, "AgeSignalsPlugin detached from engine")
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
        Log.d(TAG, "Plugin attached to activity")
    }

    override fun onDetachedFromActivityForConfigChanges() {
        activity = null
        Log.d(TAG, "Plugin detached from activity for config changes")
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activity = binding.activity
        Log.d(TAG, "Plugin reattached to activity for config changes")
    }

    override fun onDetachedFromActivity() {
        activity = null
        Log.d(TAG, "Plugin detached from activity")
    }

    /**
     * Check Age Signals using Google Play's Age Signals Manager API
     */
    private fun checkAgeSignals(result: MethodChannel.Result) {
        // Copying the field into a local lets the null check smart-cast and keeps one activity for
        // the whole call, even if a detach clears the field meanwhile.
        val currentActivity = activity
        if (currentActivity == null) {
            Log.e(TAG, "Activity not attached, cannot check age signals")
            result.error("NO_ACTIVITY", "Activity not attached", null)
            return
        }

        try {
            // Build the Age Signals request
            val ageSignalsRequest = AgeSignalsRequest.builder().build()

            Log.d(TAG, "Using real AgeSignalsManager")
            // The manager gets the application context rather than the activity itself.
            val ageSignalsManager = AgeSignalsManagerFactory.create(currentActivity.applicationContext)
            Log.d(TAG, "Checking age signals with REAL manager")

            // The task completes asynchronously, so this method returns before Flutter gets an
            // answer; exactly one of the two listeners below replies.
            val task = ageSignalsManager.checkAgeSignals(ageSignalsRequest)
            
            // Process the result for Flutter
            task.addOnSuccessListener { ageSignalsResult: AgeSignalsResult ->
                try {
                    // Only types the Flutter standard codec can send go into the map: numbers,
                    // strings and nulls.
                    val resultMap = HashMap<String, Any?>()
                    
                    // User status
                    resultMap["userStatus"] = ageSignalsResult.userStatus()
                    
                    // Age range
                    resultMap["ageLower"] = ageSignalsResult.ageLower()
                    resultMap["ageUpper"] = ageSignalsResult.ageUpper()
                    
                    // Install ID
                    resultMap["installId"] = ageSignalsResult.installId()
                    
                    // Most recent approval date
                    val approvalDate = ageSignalsResult.mostRecentApprovalDate()
                    if (approvalDate != null) {
                        // The Date goes out as epoch milliseconds (a Long) because the codec
                        // cannot send Date objects; when it is null the key is still written with
                        // null, so Dart always finds it.
                        resultMap["mostRecentApprovalDate"] = approvalDate.time
                    } else {
                        resultMap["mostRecentApprovalDate"] = null
                    }
                    
                    Log.d(TAG, "Age Signals retrieved successfully: " +
                          "userStatus=${resultMap["userStatus"]}, " +
                          "ageLower=${resultMap["ageLower"]}, " +
                          "ageUpper=${resultMap["ageUpper"]}")
                    
                    result.success(resultMap)
                } catch (e: Exception) {
                    Log.e(TAG, "Error processing Age Signals result", e)
                    // A failure while reading the result fields is answered here, so Flutter
                    // always gets a reply on the success path.
                    result.error("PROCESSING_ERROR", 
                               "Failed to process age signals result: ${e.message}", null)
                }
            }
            
            // Add failure listener
            task.addOnFailureListener { exception: Exception ->
                Log.e(TAG, "Failed to fetch Age Signals", exception)
                
                // Extract error code if the exception exposes one (via reflection)
                val errorCode = extractErrorCode(exception)
                
                // Falls back to a fixed text when the exception carries no message, so Dart always
                // gets a non-null message.
                val errorMessage = exception.message 
                    ?: "Unknown error occurred while fetching age signals"
                
                // Provide more specific error information based on error type
                val errorDetails = mapOf(
                    "errorCode" to errorCode,
                    "errorType" to exception.javaClass.simpleName
                )
                
                // The details map carries the reflected code as a string (or null) and the
                // exception's simple class name, letting Dart tell error kinds apart.
                result.error("AGE_SIGNALS_ERROR", errorMessage, errorDetails)
            }

        } catch (e: Exception) {
            Log.e(TAG, "Unexpected error in checkAgeSignals", e)
            // Catches synchronous failures, for example from building the request or creating the
            // manager; failures inside the task reach the failure listener instead.
            result.error("UNEXPECTED_ERROR", "Unexpected error: ${e.message}", null)
        }
    }
    
    /**
     * Create a fake AgeSignalsResult for testing purposes
     */
    private fun createFakeAgeSignalsResult(): AgeSignalsResult {
        return AgeSignalsResult.builder()
            .setUserStatus(1)
            .setAgeLower(12)
            .setAgeUpper(14)
            .setInstallId("fake-install-id-12345")
            .setMostRecentApprovalDate(Date())
            .build()
    }
    
    /**
     * Extract error code from exceptions using reflection
     */
    private fun extractErrorCode(exception: Throwable): String? {
        return try {
            // getMethod only finds public methods; when the exception has no getErrorCode, the
            // NoSuchMethodException is caught below and null is returned.
            val getErrorCodeMethod = exception::class.java.getMethod("getErrorCode")
            // A returned Int such as -1 becomes "-1"; a non-Int return value becomes null through
            // the safe cast.
            val errorCode = getErrorCodeMethod.invoke(exception) as? Int
            errorCode?.toString()
        } catch (e: Exception) {
            Log.w(TAG, "Could not extract error code from exception", e)
            null
        }
    }
}
