/*
 * Static helpers for the log4j setup used by third-party libraries. They find the default
 * configuration resources on the class path, reload configuration from a given file, and read or
 * change logger levels by name.
 */
package com.peldelia.ext.common.logging;

import com.allavan.system.logging.XLevel;
import com.allavan.system.utility.UrlUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.log4j.LogManager;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.helpers.OptionConverter;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * 第三方包Logger控制工具类
 * 
 */
public final class Jar3rdLoggerControl{
	private Jar3rdLoggerControl(){}
	
	public static URL[] getLog4jDefaultConfigFileURL(){
		String override = OptionConverter.getSystemProperty("log4j.defaultInitOverride", null);

		//防止重复，并保持顺序
		Set<URL> log4jConfigSet = new LinkedHashSet<URL>();
		
		// The lookup runs only when log4j.defaultInitOverride is unset or equals false in any
		// case. Any other value yields an empty array.
		if ((override == null) || "false".equalsIgnoreCase(override)) {
		    String configurationOptionStr = OptionConverter.getSystemProperty("log4j.configuration", null);
		    if(configurationOptionStr != null){
				try {
					log4jConfigSet.add(new URL(configurationOptionStr));
				} catch (MalformedURLException ex) {
					// A value that does not parse as a URL is treated as a class path resource
					// name, and every match for it is added.
					log4jConfigSet.addAll(getResources(configurationOptionStr));
				}
		    }
		    log4jConfigSet.addAll(getResources("log4j.xml"));
		    log4jConfigSet.addAll(getResources("log4j.properties"));
		}
		return log4jConfigSet.toArray(new URL[0]);
	}
	
	private static Set<URL> getResources(String resourceName){
		Set<URL> resourceSet = new LinkedHashSet<URL>();
		try{
			// getResources returns matches from all class path entries, not just the first. Any
			// failure yields an empty set.
			Enumeration<URL> urls = Jar3rdLoggerControl.class.getClassLoader().getResources(resourceName);
			while(urls.hasMoreElements()){
				resourceSet.add(urls.nextElement());
			}
		}catch(Exception ignore){}
		return resourceSet;
	}
	
	public static void overrideJdk14LogConfig(String logConfigFileLoaction){
	}
	
	public static void overrideLog4jConfig(String logConfigFileLoaction){
		//----------------------------------------------
		//--Log4j's LogLog quiet mode
		//----------------------------------------------
		LogLog.setQuietMode(true);
		// Quiet mode is switched on before the null check, so it takes effect even when no file is
		// given.
		if(logConfigFileLoaction == null){
			return;
		}
		// The suffix check ignores case. A name ending in neither .properties nor .xml configures
		// nothing.
		if(logConfigFileLoaction.toLowerCase().endsWith(".properties")){
			PropertyConfigurator.configure(UrlUtil.getURL(logConfigFileLoaction));
		}else if(logConfigFileLoaction.toLowerCase().endsWith(".xml")){
			DOMConfigurator.configure(UrlUtil.getURL(logConfigFileLoaction));
		}
	}
	
	public static void setLevel(String loggerName, String level){
		LogManager.getLogger(loggerName).setLevel(XLevel.toLevel(level));
	}
	
	public static String getLevel(String loggerName){
		// String.valueOf turns a level never set on this logger into the text null.
		// getEffectiveLevel instead walks up to the nearest ancestor that has a level.
		return String.valueOf(LogManager.getLogger(loggerName).getLevel());
	}
	
	public static String getEffectiveLevel(String loggerName){
		return String.valueOf(LogManager.getLogger(loggerName).getEffectiveLevel());
	}
}
