/*
 * Checks that a LogConfigurator installed through LogConfig.setLoggerFactory applies the levels
 * from an asset properties file and writes log lines to a file in the app's files directory. It
 * also checks that a factory built on a missing asset is refused, so that DefaultLoggerFactory can
 * be installed in its place.
 */
package app.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.landeto.gdm.telephony.core.ClientRegistry;

import java.io.File;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import log.DefaultLoggerFactory;
import log.LogConfig;
import log.Logs;

/** Logging as TelephonyApp.initLogging sets it up from assets/logging.properties. */
@RunWith(RobolectricTestRunner.class)
public class LogConfiguratorTest {

    @Test
    public void levelsComeFromLoggingPropertiesAndTheFileTakesDebugButNotVerbose() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setLoggerFactory reports whether the factory was accepted, so true here means the
        // properties asset was found and applied.
        assertTrue(LogConfig.getInstance().setLoggerFactory(new LogConfigurator(app, "logging.properties", "app.log")));
        assertEquals(Level.INFO, Logger.getLogger("").getLevel());
        // The root logger stays at INFO while the app's package logger is lowered to FINE, so only
        // that package gets debug output.
        assertEquals(Level.FINE, Logger.getLogger("com.landeto").getLevel());

        // The debug line clears the FINE level set on the package logger, so it must appear in the
        // file; the verbose line must not.
        Logs.getLogger(ClientRegistry.class).debug("debug line");
        Logs.getLogger(ClientRegistry.class).verbose("verbose line");
        String text = new String(Files.readAllBytes(new File(app.getFilesDir(), "app.log").toPath()));
        assertTrue(text.contains("DEBUG com.landeto.gdm.telephony.core.ClientRegistry debug line"));
        assertFalse(text.contains("verbose line"));
    }

    @Test
    public void aMissingConfigIsRefusedSoTheAppFallsBackToLogcat() {
        Application app = RuntimeEnvironment.getApplication();
        // With no such asset the factory is refused and setLoggerFactory returns false, which is
        // what makes the caller install the default factory.
        assertFalse(LogConfig.getInstance().setLoggerFactory(new LogConfigurator(app, "missing.properties", null)));
        assertTrue(LogConfig.getInstance().setLoggerFactory(new DefaultLoggerFactory()));
        // Once the default factory is installed, Logs no longer hands out JavaUtilLogger
        // instances.
        assertFalse(Logs.getLogger(ClientRegistry.class) instanceof JavaUtilLogger);
    }
}
