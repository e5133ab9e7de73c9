// Start of the app on its host (not a test): the stand-ins, VargaMeshApp and MainActivity under Robolectric, one screenshot per tab.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import de.lorsatec.vargamesh.MainActivity;
import de.lorsatec.vargamesh.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// Night, as the app's default theme mode: under Robolectric AppCompat applies its night mode only after the window has drawn its background.
@Config(qualifiers = "w411dp-h891dp-night-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        ExplorerServer explorer = new ExplorerServer(Paths.get("stubs/chain.json")).start();
        ReleasesServer releases = new ReleasesServer().start();
        releases.setRelease("example-owner/vargamesh-core", "v0.1.0");
        releases.setRelease("example-owner/vargamesh-desktop", "v0.1.0");
        ReleasesServer.redirectGithubTo(releases.port());
        AndroidKeyStoreProvider.install();
        try {
            Application app = RuntimeEnvironment.getApplication();
            app.getSharedPreferences("vmesh_settings", 0).edit().putString("api_base_url", explorer.baseUrl()).commit();
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            File dir = new File(System.getProperty("user.dir"), "target/screens");
            dir.mkdirs();
            for (int tab : new int[] {R.id.connectFragment, R.id.searchFragment, R.id.dessd, R.id.poolFragment, R.id.settingsFragment}) {
                activity.bottomNavigation.setSelectedItemId(tab);
                // The tab loads from the explorer on other threads; their answers arrive through the main looper.
                for (int i = 0; i < 20; i++) {
                    Thread.sleep(100);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                View root = activity.getWindow().getDecorView();
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (OutputStream out = new FileOutputStream(new File(dir, app.getResources().getResourceEntryName(tab) + ".png"))) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            }
        } finally {
            explorer.stop();
            releases.stop();
        }
    }
}
