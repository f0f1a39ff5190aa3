/*
 * Checks the app logging setup against the example config directory. The startup listener
 * registers the sys log repository and drops it again. LoggerRegister's appenders prefix the app
 * name and drop events above their maximum level. Jar3rdLoggerControl reads level overrides from
 * files, and LoggerInfoHelper decides what a maximum level lets through. setUp points the static
 * ApplicationContext and EmbeddedSystemCache at the app "app", the example directory and a fresh
 * temporary work dir, so each test writes its log files to its own tmp/logs folder.
 */
package com.peldelia.ext.common.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.allavan.runtime.core.ApplicationContext;
import com.allavan.runtime.core.RuntimeEvent;
import com.allavan.system.logging.Logger;
import com.peldelia.common.logging.impl.LoggerInfoHelper;
import com.peldelia.common.logging.impl.LoggerRegister;
import com.peldelia.ext.common.logging.startup.AppLoggingStartupRuntimeListener;
import com.peldelia.ext.system.embedded.EmbeddedSystemCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LoggingTest {

	/**
	 * A new empty folder for every test, removed afterwards, so log files from one test never
	 * reach another.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final ApplicationContext context = ApplicationContext.getInstance();

	@Before
	public void setUp() {
		context.setAppName("app");
		context.setApplicationConfigPath(new File("example").getAbsolutePath());
		EmbeddedSystemCache.getInstance().setServerWorkDir(tmp.getRoot().getPath());
	}

	/**
	 * Reads the whole file each time, so every call sees everything written up to that point.
	 */
	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	@Test
	public void listenerRegistersTheConfigDirLogsAndStopUnregistersThem() throws Exception {
		AppLoggingStartupRuntimeListener listener = new AppLoggingStartupRuntimeListener();
		RuntimeEvent event = new RuntimeEvent(context, null);
		listener.start(event);
		File sysLog = new File(tmp.getRoot(), "logs/sys.log");
		// Start writes an INFO line for server.start.up into sys.log under the work dir.
		assertTrue(read(sysLog).contains("INFO  server.start.up - [20"));
		assertTrue(read(sysLog).contains("][Server start up!]"));
		assertTrue(new File(tmp.getRoot(), "logs/engine.log").exists());
		// Start also sets org.quartz to WARN.
		assertEquals(Level.WARN, LogManager.getLogger("org.quartz").getLevel());

		// Taken before stop, to check that a logger already handed out goes quiet afterwards.
		Logger sys = LoggerRegister.getSysLogRepository().getLogger("test");
		listener.stop(event);
		assertNull(LoggerRegister.getSysLogRepository());
		long length = sysLog.length();
		sys.info("after stop");
		// The length is unchanged, so the old logger no longer writes to sys.log.
		assertEquals(length, sysLog.length());

		// A config dir without the log files: start then registers no repository and throws
		// nothing.
		context.setApplicationConfigPath(tmp.newFolder("empty").getPath());
		listener.start(event);
		assertNull(LoggerRegister.getSysLogRepository());
	}

	@Test
	public void appendersPrefixTheAppNameDropAboveMaxLevelAndRemakeTheFile() throws Exception {
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// Swapped in before registering. The log calls below run after the real stream is restored
		// yet still reach the buffer, so the console appender keeps the stream it found at
		// registration.
		System.setOut(new PrintStream(console, true));
		try {
			LoggerRegister.registerAppSysConfiguration(new File("example/log4j-sys.xml").getAbsolutePath());
		} finally {
			System.setOut(out);
		}
		Logger log = LoggerRegister.getSysLogRepository().getLogger("test");
		log.info("first");
		log.warn("second", null, null);
		log.error("third", null);
		// The console got only the INFO line, with "[app]" from setUp's app name in front, so its
		// maximum is INFO; the file kept WARN but not ERROR.
		assertEquals("[app]INFO  test - first" + Layout.LINE_SEP, console.toString());
		File sysLog = new File(tmp.getRoot(), "logs/sys.log");
		String written = read(sysLog);
		assertTrue(written.contains("first") && written.contains("WARN  test - second"));
		assertFalse(written.contains("third"));

		// Once the file is deleted, the next event creates it again rather than writing into the
		// removed file.
		assertTrue(sysLog.delete());
		log.info("again");
		assertTrue(read(sysLog).contains("again"));
		// Unregisters so the static repository does not outlive this test.
		LoggerRegister.unRegisterAppSysConfiguration();
	}

	@Test
	public void jar3rdControlAppliesPropertiesAndXmlFilesOnly() throws Exception {
		File properties = tmp.newFile("3rd.properties");
		File other = tmp.newFile("3rd.txt");
		Files.write(properties.toPath(), "log4j.logger.jar3rd.props=ERROR".getBytes());
		Files.write(other.toPath(), "log4j.logger.jar3rd.other=ERROR".getBytes());
		Jar3rdLoggerControl.overrideLog4jConfig(properties.getPath());
		Jar3rdLoggerControl.overrideLog4jConfig(other.getPath());
		Jar3rdLoggerControl.overrideLog4jConfig("example/log4j-3rd.xml");
		assertEquals("ERROR", Jar3rdLoggerControl.getLevel("jar3rd.props"));
		// The .txt file was ignored; getLevel gives the string "null" for a logger with no level
		// of its own.
		assertEquals("null", Jar3rdLoggerControl.getLevel("jar3rd.other"));
		// The XML file is applied as well, and com.mchange reads WARN.
		assertEquals("WARN", Jar3rdLoggerControl.getLevel("com.mchange"));

		Jar3rdLoggerControl.setLevel("jar3rd.other", "DEBUG");
		assertEquals("DEBUG", Jar3rdLoggerControl.getLevel("jar3rd.other"));
		assertEquals("null", Jar3rdLoggerControl.getLevel("jar3rd.other.child"));
		// The child has no level of its own but inherits DEBUG from its parent through log4j's
		// hierarchy.
		assertEquals("DEBUG", Jar3rdLoggerControl.getEffectiveLevel("jar3rd.other.child"));
	}

	@Test
	public void maxLevelLetsThroughWhatIsNotAboveIt() {
		// The first argument is the maximum level and the second is the event's level; a null
		// maximum lets even FATAL through.
		assertTrue(LoggerInfoHelper.isLessOrEqual(null, Level.FATAL));
		assertTrue(LoggerInfoHelper.isLessOrEqual(Level.INFO, Level.INFO));
		assertTrue(LoggerInfoHelper.isLessOrEqual(Level.INFO, Level.DEBUG));
		// WARN is above the INFO maximum, so it is not let through.
		assertFalse(LoggerInfoHelper.isLessOrEqual(Level.INFO, Level.WARN));
	}
}
