/*
 * The start: does the host's part (Android's, here Robolectric's) and no more. It pairs the
 * stand-in EFIS, launches the app's activity JalsaDex, which connects to it, and writes a PNG of
 * what the screen shows to target/screens/main.png. It first starts the nav-data server stand-in
 * and puts its database where a tablet keeps its last download.
 * Run it with the start command in README.md.
 */
package com.jalsadex.stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import com.jalsadex.dulink.StandInEfis;
import com.jalsadex.remote.JalsaDex;
import com.jalsadex.remote.R;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        StandInEfis efis = StandInEfis.install();
        // The tablet runs without a HUD device: the PFD setting, so the app opens on its main page.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("pfd_hud_mode", "2").commit();
        NavDataServer.install(RuntimeEnvironment.getApplication());
        JalsaDex app = Robolectric.buildActivity(JalsaDex.class).setup().get();
        if (!efis.awaitConnected(10000))
            System.out.println("JalsaDex did not connect to the stand-in EFIS");
        ShadowLooper.idleMainLooper();
        // The update check asks the server from a thread of its own: wait up to 10 s for its answer.
        TextView update = ((View) app.main_list_adapter.getItem(1)).findViewById(R.id.textView);
        for (int i = 0; i < 100 && update.getText().toString().startsWith("Checking"); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        File png = screenshot(app, "main");
        System.out.println("JalsaDex started; the screen is in " + png);
    }

    /** Draws the activity's window to target/screens/NAME.png. */
    public static File screenshot(JalsaDex app, String name) throws IOException {
        View root = app.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 800);
        Bitmap bitmap = Bitmap.createBitmap(1280, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }
}
