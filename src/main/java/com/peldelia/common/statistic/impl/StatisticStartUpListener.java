/*
 * Turns statistics collection on at runtime start when the user configuration asks for it, and
 * turns it off at stop. Start reads the "Statistic" module and opens statistics if at least one of
 * its groups has Status set exactly to "open".
 */
package com.peldelia.common.statistic.impl;

import com.allavan.infra.config.Configuration;
import com.allavan.runtime.core.IRuntimeListener;
import com.allavan.runtime.core.RuntimeEvent;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;
import com.peldelia.ext.common.statistic.StatisticControl2;

import java.util.Iterator;
import java.util.Map;

public class StatisticStartUpListener implements IRuntimeListener {
    private static final Logger logger = TraceLoggerFactory.getLogger(StatisticStartUpListener.class);

    /* (non-Javadoc)
     * @see com.allavan.runtime.core.IRuntimeListener#start(com.allavan.runtime.core.RuntimeEvent)
     */
    public void start(RuntimeEvent envent) {
        logger.trace("StatisticStartUpListener.start() begine.");
        
        boolean isOpenStatistic = false;
        
        //判断是否打开统计信息
        Configuration userconfig = envent.getUserConfiguration();
        Configuration.Module module = userconfig.getModule("Statistic");
        // A missing Statistic module leaves statistics closed.
        if (module != null) {
            
            Map<String, Configuration.Group> groups = module.getGroups();
            Iterator<String> it = groups.keySet().iterator();
            while(it.hasNext()) {
                String key = it.next();
                Configuration.Group group = groups.get(key);
                String status = group.getConfigValue("Status");
                // The match is case-sensitive, and a group with no Status value counts as not
                // open. The loop stops at the first open group.
                if ("open".equals(status)) {
                    isOpenStatistic = true;
                    break;
                }
            }
        }
        
        if (isOpenStatistic) {
            StatisticControl2.openStatistic();
        }
        
        logger.trace("StatisticStartUpListener.start() end.");
    }

    /* (non-Javadoc)
     * @see com.allavan.runtime.core.IRuntimeListener#stop(com.allavan.runtime.core.RuntimeEvent)
     */
    public void stop(RuntimeEvent envent) {
        logger.trace("StatisticStartUpListener.stop() begine.");
        
        // This closes statistics unconditionally, even when start never opened them.
        StatisticControl2.closeStatistic();
        
        logger.trace("StatisticStartUpListener.stop() end.");
    }

}
