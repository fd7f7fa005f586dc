/*
 * Starts the app the way a launcher would. It resolves the package's launch intent to an activity
 * class, runs that activity through create, start and resume, and then renders its window into a
 * PNG file.
 */
package jp.co.zendavex.android.volumeviewer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * 起動用: ランチャーと同じく起動インテントで MainActivity を開き、画面を target/screen.png に描く。
 * mvn test では実行されない（README の起動コマンドで名前を指定して実行する）。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	@Test
	public void launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The class is taken from the launch intent rather than named directly, so the test
		// follows whichever activity the package declares as its launcher.
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
		// Idling the main looper runs posted layout and callbacks first, so the decor view has a
		// real width and height when the bitmap is sized from it.
		shadowOf(Looper.getMainLooper()).idle();

		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			// Quality 100 is passed, but PNG is lossless and the compressor ignores it.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
