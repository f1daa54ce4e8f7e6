package unnamed;

import android.net.TrafficStats;
import android.os.Process;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Notes the bytes this app has received and sent when its process starts.
 */
public class NetworkStats {
    private static final Logger logger = LoggerFactory.getLogger("NetworkStats");
    static long startRxBytes;
    static long startTxBytes;

    public static void init() {
        startRxBytes = TrafficStats.getUidRxBytes(Process.myUid());
        startTxBytes = TrafficStats.getUidTxBytes(Process.myUid());
        logger.debug("rx:" + startRxBytes + " tx:" + startTxBytes);
    }
}
