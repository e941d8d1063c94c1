// Stand-in for the host platform: measures and logs the time spent since creation.
package kd.hr.hbp.common.util.time;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class CostTimeHelper {

    private static final Log LOGGER = LogFactory.getLog(CostTimeHelper.class);

    private final long start = System.currentTimeMillis();

    private CostTimeHelper() {
    }

    public static CostTimeHelper create() {
        return new CostTimeHelper();
    }

    public void logCost(String tag) {
        long cost = System.currentTimeMillis() - start;
        LOGGER.info("{} cost {} ms", tag, cost);
    }
}
