/*
 * Starts the app at the launcher activity that the package manager resolves, then keeps letting
 * real and looper time pass and follows whichever activity the current one started, for at most
 * ten hops. The screen where the chain stops is written out as an indented view tree to screen.txt
 * and stdout, and drawn into a 1080 by 1920 bitmap saved as screen.png. The order matters: the
 * server is reset before the launcher runs so its requests reach a clean server, and state is
 * copied only after the final screen has settled.
 */
package com.valbenex.assistant.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * The start (README): runs the app in Robolectric, its host here, against the replacement server:
 * the manifest's Application and launcher activity, then each screen the app starts in turn, and
 * reports the screen reached (texts, views, and target/start/screen.png). The app's own files
 * (preferences, databases) are kept in target/start/state between runs, so a second run starts as a
 * returning user; -Dstart.fresh=true starts as a new one. Not a test: run with
 * mvn -q test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
    /**
     * Relative to the working directory, normally the project root under Maven.
     */
    private static final Path OUT = Paths.get("target", "start");

    @Test
    public void start() throws Exception {
        AppTestSupport.server();
        // setPackage limits matches to this app; get(0) throws if nothing matches and takes the
        // first activity if several do.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0);
        // Makes the intent explicit, which startIntent needs because it reads getComponent().
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        System.out.println("start: " + info.activityInfo.name);
        Activity current = AppTestSupport.startIntent(launcher);
        // Ten hops at most, so screens that keep starting one another cannot loop forever.
        for (int step = 0; step < 10; step++) {
            // the splash goes on when its requests are answered or after five seconds
            AppTestSupport.settle();
            // 6000 ms of looper time passes the five-second splash timer, so the splash moves on
            // even if no answer came.
            AppTestSupport.advance(6000);
            Activity next = AppTestSupport.startNext(current);
            // A null next means the current screen started nothing; that is the one reported.
            if (next == null) {
                break;
            }
            System.out.println("  -> " + next.getClass().getName());
            current = next;
        }
        // Lets answers to the final screen's own requests arrive before it is described and drawn.
        AppTestSupport.settle();
        report(current);
        saveState();
    }

    private void report(Activity activity) throws IOException {
        Files.createDirectories(OUT);
        View root = activity.getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        text.append("screen: ").append(activity.getClass().getName()).append('\n');
        text.append("title: ").append(activity.getTitle()).append('\n');
        describe(root, 0, text);
        // The latest dialog may belong to an earlier screen, which is why it is reported only
        // while showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            text.append("dialog: ").append(dialog.getClass().getName()).append('\n');
            // Depth 1 indents the dialog's views under its own header line.
            describe(dialog.getWindow().getDecorView(), 1, text);
        }
        Files.write(OUT.resolve("screen.txt"), text.toString().getBytes("UTF-8"));
        System.out.print(text);
        // Measured and laid out explicitly at the bitmap's size, so the drawing fills the 1080 by
        // 1920 picture whatever size the host window has.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(OUT.resolve("screen.png").toFile())) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + OUT.resolve("screen.png").toAbsolutePath());
    }

    private void describe(View view, int depth, StringBuilder out) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            line.append("  ");
        }
        line.append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                // getResourceEntryName throws a RuntimeException for ids that were not declared as
                // resources, such as ones set in code.
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                // a view id that is no resource
            }
        }
        // Only non-empty text is shown; a titled view two levels down prints as four spaces, the
        // class name, its id and the quoted text.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append(line).append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), depth + 1, out);
            }
        }
    }

    /** Keeps the app's preferences and databases for the next run (TestApp restores them). */
    private void saveState() throws IOException {
        File data = RuntimeEnvironment.getApplication().getDataDir();
        Path state = OUT.resolve("state");
        // Only these two folders are kept; any other files the app writes start empty on the next
        // run.
        for (String dir : new String[]{"shared_prefs", "databases"}) {
            Path from = data.toPath().resolve(dir);
            if (!Files.isDirectory(from)) {
                continue;
            }
            Files.createDirectories(state.resolve(dir));
            // The stream holds a directory handle, closed by try-with-resources; the cast lets a
            // for-each loop walk it.
            try (Stream<Path> files = Files.list(from)) {
                for (Path f : (Iterable<Path>) files::iterator) {
                    // REPLACE_EXISTING lets this run overwrite the files of the previous one;
                    // files no longer present in the data folder stay in state.
                    Files.copy(f, state.resolve(dir).resolve(f.getFileName()), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
