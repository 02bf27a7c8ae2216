package app.flutter.plugin;

import i5.i_2;

import java.util.HashMap;

public final class StatusReporter {

    public StatusReporter(BmpFlutterPlugin sdk, i_2 reply) {
        this.channel = sdk;
        this.reply = reply;
    }

    public final BmpFlutterPlugin channel;
    public final i_2 reply;


    /*
    * Builds the status map sent back to Flutter; the message is added only when given.
    * */
    public static HashMap buildStatus(String status, String error){
        HashMap status_response = i5.c_2.n("status", status);
        if (error != null) status_response.put("message", error);
        return status_response;
    }
}
