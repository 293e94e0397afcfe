package launch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallevel.calendar.stub.StubServer;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start command: runs the app under Robolectric and shows what it shows.
 *   mvn -q test -Dtest=Launch [-Dlaunch.activity=StartActivity] [-Dlaunch.click=id1,id2] [-Dlaunch.qualifiers=...]
 * Starts the activity (a name without a package is taken in the app package), clicks the views named by id
 * in order (in the open dialog first, then in the screen), follows the activities started on the way, prints
 * the texts on screen and of an open dialog, and writes target/launch-Activity.png (-Dlaunch.out=FILE).
 * The stand-in server (stubs/server) answers the app's remote services meanwhile.
 * Not matched by surefire's default includes.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @ClassRule public static final StubServer server = new StubServer();

    @Test
    public void launch() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        String name = System.getProperty("launch.activity", "StartActivity");
        if (name.startsWith(".")) name = pkg + name;
        else if (!name.contains(".")) name = pkg + "." + name;
        String qualifiers = System.getProperty("launch.qualifiers", "");
        if (!qualifiers.isEmpty()) RuntimeEnvironment.setQualifiers(qualifiers);

        Activity activity = follow(Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class)).setup().get());
        for (String id : System.getProperty("launch.click", "").split(",")) {
            if (id.isEmpty()) continue;
            int resId = activity.getResources().getIdentifier(id.trim(), "id", pkg);
            Dialog dialog = ShadowDialog.getLatestDialog();
            View view = dialog != null && dialog.isShowing() ? dialog.findViewById(resId) : null;
            if (view == null) view = shown(activity.getWindow().getDecorView(), resId);
            if (view == null) throw new AssertionError("no view with id " + id + " on screen");
            System.out.println("click: " + id);
            view.performClick();
            activity = follow(activity);
        }

        View decor = activity.getWindow().getDecorView();
        StringBuilder out = new StringBuilder("== " + activity.getClass().getName()
                + " (" + decor.getWidth() + "x" + decor.getHeight() + ")\n");
        dump(decor, 0, out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("== dialog\n");
            dump(dialog.getWindow().getDecorView(), 0, out);
        }
        System.out.print(out);

        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("launch.out", "target/launch-" + activity.getClass().getSimpleName() + ".png"));
        try (OutputStream os = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    /**
     * Runs what is due on the main looper, waiting up to 3 s for background work (requests to the stand-in
     * server), then starts each activity the current one started, in turn.
     */
    private static Activity follow(Activity activity) throws Exception {
        for (int i = 0, waited = 0; i < 10; i++) {
            Intent next = null;
            for (; waited < 30 && next == null; waited++) {
                ShadowLooper.idleMainLooper();
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                next = Shadows.shadowOf(activity).getNextStartedActivity();
                if (next == null) Thread.sleep(100);
            }
            if (next == null || next.getComponent() == null) return activity;
            waited = 0;
            System.out.println("started: " + next.getComponent().getClassName());
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        }
        return activity;
    }

    /** The shown view with the id (several fragments' layouts may use one id), else null. */
    private static View shown(View v, int id) {
        if (v.getId() == id && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = shown(((ViewGroup) v).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Texts of the views that are shown and have a visible area, indented by depth. */
    private static void dump(View v, int depth, StringBuilder out) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append("  ".repeat(depth)).append(v.getClass().getSimpleName()).append(": ")
                    .append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1, out);
        }
    }
}
