/*
 * A runtime listener that sets up logging when the application starts and removes it when it
 * stops. On start it takes the application config directory and traces the default log4j files
 * found on the class path. It then reloads third-party log4j settings from log4j-3rd.xml in that
 * directory and registers the system and engine configurations from log4j-sys.xml and
 * log4j-engine.xml when those files exist.
 */
package com.peldelia.ext.common.logging.startup;

import com.allavan.runtime.core.IRuntimeListener;
import com.allavan.runtime.core.RuntimeEvent;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;
import com.allavan.system.utility.DatetimeUtil;
import com.peldelia.common.logging.impl.LoggerRegister;
import com.peldelia.ext.common.logging.Jar3rdLoggerControl;

import java.io.File;
import java.net.URL;

import org.apache.log4j.Level;

/**
 * Eos系统日志监听器
 * 
 *
 */
public class AppLoggingStartupRuntimeListener implements IRuntimeListener{

	private static Logger log = TraceLoggerFactory.getLogger(AppLoggingStartupRuntimeListener.class);
	
	public void start(RuntimeEvent envent) {
		long begin = System.currentTimeMillis();
		log.trace("AppLoggingStartupRuntimeListener start begin.");
		
		String appConfigPath = envent.getApplicationContext().getApplicationConfigPath();
		loadLog(appConfigPath);
		
		log.trace("AppLoggingStartupRuntimeListener start end.({0})", new Object[]{(System.currentTimeMillis() - begin)});
	}
	
	private void loadLog(String appConfigPath){
		
		//文件名定义：
		String sysFileName = "log4j-sys.xml";
		String engineFileName = "log4j-engine.xml";
		String jar3rdFileName = "log4j-3rd.xml";
		
		//获取log4j的缺省配置文件
		try{
			// The default-file listing only feeds a trace message, so any failure is swallowed and
			// startup continues.
			StringBuffer log4jConfigBuffer = new StringBuffer();
			for(URL log4j : Jar3rdLoggerControl.getLog4jDefaultConfigFileURL()){
				// Each path is prefixed with ';' and the first one is cut off afterwards, so two
				// files give a;b and none gives an empty string.
				log4jConfigBuffer.append(';').append(log4j.getFile());
			}
			String log4jconfigs = log4jConfigBuffer.toString();
			if(log4jconfigs.length() > 1){
				log4jconfigs = log4jconfigs.substring(1);
			}
			log.trace("[DefaultLog4jConfigFile={0}] is already config!", new Object[]{log4jconfigs});
		}catch(Throwable ignore){
		}
		
		//覆盖log4j配置：
		Jar3rdLoggerControl.overrideLog4jConfig(new File(appConfigPath, jar3rdFileName).getAbsolutePath());

		//注册后:可使用"***System***"框架logger...
		//part1:"***system***"日志
		File file = new File(appConfigPath, sysFileName);
		try{
			// Registration needs a regular file. Afterwards the server.start.up logger is opened
			// to ALL so its info line, stamped with the current time to the millisecond, is never
			// filtered.
			if(file.exists() && file.isFile()){
				LoggerRegister.registerAppSysConfiguration(file.getAbsolutePath());
				//框架日志，写入"***system***"：
				Logger startUpLogger = LoggerRegister.getSysLogRepository().getLogger("server.start.up");
				startUpLogger.setLevel(Level.ALL);
				startUpLogger.info("[{0}][Server start up!]", new Object[]{
						DatetimeUtil.getTimeAsString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss.SSS")});
			}
		}catch(Exception e){
			log.error("[EOS_MSG]SysLogger register exception.", e);
		}
		//part2:"***engine***"日志
		try{
			// Each part has its own try, so a failure in the system configuration does not stop
			// the engine configuration from registering.
			file = new File(appConfigPath, engineFileName);
			if(file.exists() && file.isFile()){
				LoggerRegister.registerAppEngineConfiguration(file.getAbsolutePath());
			}
		}catch(Exception e){
			log.error("[EOS_MSG]EngineLogger register exception.",e);
		}
	}
	
	public void stop(RuntimeEvent envent) {
		long begin = System.currentTimeMillis();
		log.trace("AppLoggingStartupRuntimeListener stop begin.");
		
		// The engine configuration is removed before the system one, the reverse of the order in
		// which loadLog registers them.
		LoggerRegister.unRegisterAppEngineConfiguration();
		LoggerRegister.unRegisterAppSysConfiguration();
		
		log.trace("AppLoggingStartupRuntimeListener stop end.({0})", new Object[]{(System.currentTimeMillis() - begin)});
	}

}
