/*
 * Launches the app as the launcher would: the MAIN/LAUNCHER activity is resolved through the
 * package manager and then built and started with Robolectric. The window's view tree is then
 * walked recursively, printing each visible text, spinner state or layout indented two spaces per
 * level.
 */
package aku.wannti.semog.banget;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the program as Android does: the activity that the manifest names for MAIN/LAUNCHER,
 * then prints what its screen shows. Run: mvn -B test -Dtest=StartRunner
 */
@RunWith(RobolectricTestRunner.class)
public class StartRunner {
    @Test
    public void start() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) takes the first match, so if no launcher activity resolves, the empty list throws
        // IndexOutOfBoundsException.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        Class<? extends Activity> cls = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        // setClassName pins the intent to the resolved component, and setup() runs the activity
        // through create, start and resume before the tree is read.
        Activity activity = Robolectric.buildActivity(cls, main.setClassName(launcher.activityInfo.packageName, cls.getName())).setup().get();
        System.out.println("Started " + cls.getName());
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View v, String indent) {
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\""
                : v instanceof Spinner ? " [" + ((Spinner) v).getSelectedItem() + " of " + ((Spinner) v).getCount() + "]" : "";
        // Visibility gates only the printing, so the children of a hidden group are still visited.
        if (v.getVisibility() == View.VISIBLE && (!text.isEmpty() || v instanceof ViewGroup)) {
            System.out.println(indent + v.getClass().getSimpleName() + text);
        }
        // A Spinner's selection and count are already printed, so its child views are skipped.
        if (v instanceof ViewGroup && !(v instanceof Spinner)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }
}
