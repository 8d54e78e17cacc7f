package com.valbenex.assistant.android.framework;

import com.elbbbird.android.socialsdk.otto.BusProvider;
import com.squareup.otto.Bus;
import com.facebook.soloader.SoLoader;
import com.valbenex.assistant.android.utils.LiteOrmUtil;
import com.valbenex.assistant.android.utils.PrefUtils;

import org.robolectric.util.ReflectionHelpers;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * Robolectric uses "Test" + the manifest's Application class when it is on the test class path.
 * SoLoader (Fresco) can't load native libraries on the JVM; its test mode makes it a no-op.
 * The start (LaunchApp) keeps the app's files between runs: they are put back here, before
 * App.onCreate reads them. Static singletons of the app are dropped first (resetStatics).
 * Everything else in App.onCreate runs as in the app.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        resetStatics();
        restoreStartState();
        super.onCreate();
    }

    /**
     * Robolectric keeps static fields from one test to the next in the same JVM: the singletons
     * over the preferences, the album database, the crop folder, the event bus and the social SDK's
     * bus are dropped, so each test's app opens its own, as a new process would.
     */
    private void resetStatics() {
        ReflectionHelpers.setStaticField(PrefUtils.class, "INSTANCE", null);
        LiteOrmUtil.mLiteOrm = null;
        ReflectionHelpers.setStaticField(App.class, "DEF_OUTPUT_DIR", null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(BusProvider.class, "sBus", new Bus());
    }

    private void restoreStartState() {
        if (!"LaunchApp".equals(System.getProperty("test")) || Boolean.getBoolean("start.fresh")) {
            return;
        }
        Path state = Paths.get("target", "start", "state");
        try {
            for (String dir : new String[]{"shared_prefs", "databases"}) {
                Path from = state.resolve(dir);
                if (!Files.isDirectory(from)) {
                    continue;
                }
                File to = new File(getDataDir(), dir);
                to.mkdirs();
                try (Stream<Path> files = Files.list(from)) {
                    for (Path f : (Iterable<Path>) files::iterator) {
                        Files.copy(f, to.toPath().resolve(f.getFileName().toString()), StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
