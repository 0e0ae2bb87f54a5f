/*
 * start reads its settings from system properties, resolves the Activity class, and sets the
 * configuration before the Activity is built. It then advances the main looper in steps before
 * capturing the window. The helpers below parse extras, resolve enum constants and walk the view
 * tree. Nothing is asserted, so only a thrown exception fails the run.
 */
package com.alderen.alpha1s;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ubtechinc.robot.Robot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stub.web.WebService;

/**
 * The start command (see README): the app's host. It starts the web-service stand-in, connects the
 * robot stand-in when -Drobot=true, starts the launcher Activity or the one named by -Dscreen with
 * the extras of -Dextras, lets it settle, saves a picture of its window under target/start/ and
 * prints the texts it shows. It asserts nothing; the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {

    @Test
    public void start() throws Exception {
        // An empty screen means the package's launcher Activity.
        String screen = System.getProperty("screen", "");
        Intent intent;
        if (screen.isEmpty()) {
            intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        } else {
            // ".Foo" or "Foo" gives com.alderen.alpha1s.ui.Foo; "com.x.Y" is used as is; any other
            // dotted name, for example "setting.Foo", gives com.alderen.alpha1s.setting.Foo.
            intent = new Intent().setClassName(RuntimeEnvironment.getApplication(),
                    screen.startsWith(".") || !screen.contains(".") ? "com.alderen.alpha1s.ui." + screen.replaceFirst("^\\.", "")
                            : screen.startsWith("com.") ? screen : "com.alderen.alpha1s." + screen);
        }
        // Started before the Activity is built.
        WebService.start();
        putExtras(intent, System.getProperty("extras", ""));
        // Explicit qualifiers take precedence over the manifest's orientation. Either must be set
        // before the Activity is built to take effect.
        if (!System.getProperty("qualifiers", "").isEmpty()) {
            RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers"));
        } else if (RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0)
                .screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            // as a device does for a screen that the manifest holds in landscape
            RuntimeEnvironment.setQualifiers("land");
        }
        // Boolean.getBoolean is true only for the value "true", in any letter case. The first
        // scanned robot is connected, and an empty scan throws.
        if (Boolean.getBoolean("robot")) {
            ((AlphaApplication) RuntimeEnvironment.getApplication()).connectRobot(Robot.scan().get(0).getMac());
        }
        // A component that is not an Activity fails here with ClassCastException.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the Activity through create, start, post-create, resume and visible.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // For example, -Dsettle=1000 gives ten rounds; a value that is not a multiple of 100
        // rounds up, so 250 gives three.
        long settle = Long.parseLong(System.getProperty("settle", "3000"));
        for (long waited = 0; waited < settle; waited += 100) {
            // The real sleep lets background threads make progress while the looper's clock
            // advances by the same step.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        Activity shown = activity;
        // Only the first Activity started by this one is read; the picture still shows the
        // original screen.
        Intent next = shadowOf(activity).getNextStartedActivity();
        View root = shown.getWindow().getDecorView();
        // Math.max keeps a zero-sized window from making createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Named by the class's simple name, so a rerun of the same screen overwrites its picture.
        File png = new File("target/start/" + type.getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // isFinishing marks a screen that closed itself while settling.
        System.out.println("== " + type.getName() + (activity.isFinishing() ? " (finished)" : ""));
        printTexts(root);
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (next != null) {
            System.out.println("started: " + next.getComponent().getClassName() + " " + next.getExtras());
        }
        System.out.println("picture: " + png.getAbsolutePath());
    }

    /**
     * Extras as key=value pairs split by ';'; key:int=, key:long= and key:boolean= give those types,
     * and key:enum=the.EnumClass#CONSTANT an enum constant.
     */
    private static void putExtras(Intent intent, String extras) {
        // For example, "id:long=5;name=Bo;flag:boolean=yes" puts 5L, "Bo" and false, because
        // parseBoolean is true only for "true".
        for (String pair : extras.split(";")) {
            // Pairs without '=' are skipped, including the single empty pair that an empty
            // property yields.
            if (!pair.contains("=")) {
                continue;
            }
            // Splits at the first '=', so a value may itself contain '='.
            String key = pair.substring(0, pair.indexOf('='));
            String value = pair.substring(pair.indexOf('=') + 1);
            if (key.endsWith(":int")) {
                intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(value));
            } else if (key.endsWith(":long")) {
                intent.putExtra(key.substring(0, key.length() - 5), Long.parseLong(value));
            } else if (key.endsWith(":enum")) {
                // A value without '#' has no constant[1] and throws on the next line.
                String[] constant = value.split("#");
                intent.putExtra(key.substring(0, key.length() - 5), enumConstant(constant[0], constant[1]));
            } else if (key.endsWith(":boolean")) {
                intent.putExtra(key.substring(0, key.length() - 8), Boolean.parseBoolean(value));
            } else {
                intent.putExtra(key, value);
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Enum<?> enumConstant(String type, String name) {
        try {
            // The cast is unchecked: a class that is not an enum fails inside valueOf, and an
            // unknown constant name gives IllegalArgumentException.
            return Enum.valueOf((Class<? extends Enum>) Class.forName(type), name);
        } catch (ClassNotFoundException e) {
            // A missing class also surfaces as IllegalArgumentException, with the class name as
            // its message.
            throw new IllegalArgumentException(type, e);
        }
    }

    private static void printTexts(View view) {
        // An invisible or gone view hides its whole subtree from the printout.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Texts print in depth-first order, and empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
