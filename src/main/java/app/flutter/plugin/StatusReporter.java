package app.flutter.plugin;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

public final class StatusReporter {

    public StatusReporter(BmpFlutterPlugin plugin, MethodChannel.Result reply) {
        this.plugin = plugin;
        this.reply = reply;
    }

    public final BmpFlutterPlugin plugin;
    public final MethodChannel.Result reply;


    /*
    * Builds the status map sent back to Flutter; the message is added only when given.
    * */
    public static HashMap buildStatus(String status, String error){
        HashMap status_response = new HashMap(java.util.Collections.singletonMap("status", status));
        if (error != null) status_response.put("message", error);
        return status_response;
    }
}
