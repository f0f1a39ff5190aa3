/*
 * A rolling file appender that writes UTF-8, filters events against a maximum level and resolves
 * relative file names against the server work directory. setFile makes the name absolute under
 * that directory and creates a missing parent folder before opening the file. doAppend reopens the
 * file when it has been removed from disk, then passes the event on.
 */
package com.peldelia.ext.common.logging;

import com.allavan.system.utility.FilenameUtil;
import com.peldelia.common.logging.impl.LoggerInfoHelper;
import com.peldelia.ext.system.embedded.EmbeddedSystemCache;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Level;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.spi.LoggingEvent;

public class AppRollingFileAppender extends RollingFileAppender{

	public AppRollingFileAppender() {
		setEncoding("UTF-8");
	}
	
	private Level maxLevel;
	public Level getMaxLevel() {
		return maxLevel;
	}
	
	public void setMaxLevel(Level lessEqual) {
		maxLevel = lessEqual;
	}
	
	public synchronized void doAppend(LoggingEvent event){
		if(!LoggerInfoHelper.isLessOrEqual(maxLevel, event.getLevel())){
			return;
		}
		//Recreate the log file if it no longer exists
		if(!(new File(this.fileName).exists())){
			try{
				// Reopening with the current name, append, buffering and buffer size recreates the
				// file. An IOException is ignored and the event is still appended.
				super.setFile(this.fileName, this.fileAppend, this.bufferedIO, this.bufferSize);
			}catch(IOException ignore){}
		}
		super.doAppend(event);
	}
	
	public synchronized void setFile(String fileName, boolean append, boolean bufferedIO, int bufferSize) throws IOException {
		String fileNameMerge = addWorkDir(fileName);
		File parent = new File(fileNameMerge).getParentFile();
		if(parent != null && !parent.exists()){
			// mkdir creates one folder level only, so if the parent's own parent is also missing
			// an IOException is thrown.
			if(!parent.mkdir()){
				throw new IOException("Parent dir can not create!");
			}
		}
				
		super.setFile(fileNameMerge, append, bufferedIO, bufferSize);
	}
	
	protected static String addWorkDir(String fileName) {
		if (fileName == null) {
			return null;
		}
		if (FilenameUtil.isAbsolutePath(fileName)) {
			return fileName;
		}
		String appWorkPath = null;
		try{
			appWorkPath = EmbeddedSystemCache.getInstance().getServerWorkDir();
		}catch(Exception ignore){}
		// When the lookup throws or returns null, the name comes back unchanged and stays relative
		// to the process working directory. For example, work dir /srv/work and logs/app.log give
		// /srv/work/logs/app.log.
		if(appWorkPath == null){
			return fileName;
		}
		return new File(appWorkPath, fileName).getAbsolutePath();
	}
}
