/*
 * Calls refresh on the ad source every ten seconds, forever; any exception restarts the loop, so
 * the thread never ends.
 */
package tordalia;

final class AdsRefreshTask implements Runnable {
    
    private final AdSource source;
    
    AdsRefreshTask(AdSource source) {
        this.source = source;
    }
    
    public final void run() {
        while (true)
        try {
            do {
                source.refresh();
                Thread.sleep(10000);
            } while (true);
        } catch (Exception e) {
            continue;
        }
    }
}
