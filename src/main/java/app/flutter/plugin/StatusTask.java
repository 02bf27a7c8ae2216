/*
 * Runnable that answers the owner's stored Flutter result with a status map and no message: kind 0
 * sends status "0", and every other kind sends status "1".
 */
package app.flutter.plugin;

import java.util.HashMap;

public final class StatusTask implements Runnable {
    public StatusTask(StatusReporter reporter, int index){
        this.kind = index; this.owner = reporter;
    }

    public final int kind;
    public final StatusReporter owner;

    @Override
    public void run() {
        switch (kind){
            case 0: {
                HashMap status = StatusReporter.buildStatus("0", null);
                owner.reply.success(status);
                return;
            }

            default: {
                HashMap status = StatusReporter.buildStatus("1", null);
                owner.reply.success(status);
                return;
            }
        }
    }
}
