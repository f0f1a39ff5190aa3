/*
 * A log4j console appender that drops events failing a maximum-level check and prefixes every
 * message it writes with the application name in square brackets. doAppend filters the event first
 * and then hands it to the base class, which reaches subAppend to write the line, any stack trace
 * and, when immediateFlush is set, a flush.
 */
package com.peldelia.ext.common.logging;

import com.allavan.runtime.core.ApplicationContext;
import com.peldelia.common.logging.impl.LoggerInfoHelper;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;

public class AppConsoleAppender extends ConsoleAppender{

	private Level maxLevel;
	public Level getMaxLevel() {
		return maxLevel;
	}
	
	public void setMaxLevel(Level lessEqual) {
		maxLevel = lessEqual;
	}
	
	public synchronized void doAppend(LoggingEvent event){
		// LoggerInfoHelper.isLessOrEqual compares maxLevel with the event level. On false, the
		// event is dropped before the base class runs its own threshold and filters.
		if(!LoggerInfoHelper.isLessOrEqual(maxLevel, event.getLevel())){
			return;
		}
		super.doAppend(event);
	}
	
	protected void subAppend(LoggingEvent event) {
		StringBuffer msgBuf = new StringBuffer();
		msgBuf.append('[');
		msgBuf.append(ApplicationContext.getInstance().getAppName());
		msgBuf.append(']');
        msgBuf.append(this.layout.format(event));
        this.qw.write(msgBuf.toString());

        // Stack trace lines are written here only when the layout does not render throwables
        // itself. Each line is followed by the line separator.
        if(this.layout.ignoresThrowable()) {
            String[] s = event.getThrowableStrRep();
            if(s != null) {
                int len = s.length;
                for(int i = 0; i < len; ++i) {
                    this.qw.write(s[i]);
                    this.qw.write(Layout.LINE_SEP);
                }
            }
        }

        if(this.immediateFlush) {
            this.qw.flush();
        }

    }

}
