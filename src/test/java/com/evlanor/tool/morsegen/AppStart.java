/*
 * Finds the launcher activity by resolving a MAIN/LAUNCHER intent limited to the app's own
 * package, then drives it through Robolectric and drains the main looper. After that it reports
 * the screen's state and renders the window to a bitmap. Nothing is asserted, so the run fails
 * only if a step throws.
 */
package com.evlanor.tool.morsegen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric: the manifest's launcher activity with MyApplication,
 * run to resumed. Prints the toolbar title and the drawer's items and writes target/app-start.png.
 * Run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // If the manifest declares no launcher activity, resolveActivity gives null and the next
        // line throws.
        ResolveInfo launcher = context.getPackageManager().resolveActivity(launch, 0);
        // The intent is made explicit so that the activity receives the same intent the launcher
        // resolved.
        launch.setClassName(context, launcher.activityInfo.name);
        // asSubclass throws ClassCastException if the resolved class is not an Activity.
        Class<? extends Activity> type =
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        // setup takes the activity through create, start, resume and making it visible before
        // returning it.
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();
        // Running the tasks posted during startup means the title and drawer are read as they
        // stand once startup is done.
        shadowOf(activity.getMainLooper()).idle();

        System.out.println("Application: " + activity.getApplication().getClass().getName());
        // This cast assumes the launcher is an AppCompatActivity with a support action bar;
        // otherwise it throws.
        System.out.println("Title: " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
        Menu menu = ((NavigationView) activity.findViewById(R.id.navigation_panel)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("Drawer item: " + menu.getItem(i).getTitle()
                    + (menu.getItem(i).isVisible() ? "" : " (hidden)")
                    + (menu.getItem(i).isEnabled() ? "" : " (disabled)"));
        }

        View window = activity.getWindow().getDecorView();
        // The decor view is measured at exactly 1080 by 1920 pixels and then laid out at that
        // size, because without this the views would have no size and would draw nothing.
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must already exist
        // or the stream fails to open.
        File png = new File("target/app-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window: " + png.getAbsolutePath());
    }
}
