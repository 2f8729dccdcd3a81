/*
 * Runs ImageDownloader.loadImage against a local HttpServer that answers every request with a 40
 * by 30 PNG. It then checks that the ImageView holds a bitmap of exactly that size. The listener's
 * onLoadingComplete stores the bitmap in loaded, and await is given the condition that loaded is
 * set, so the view is read only after the image has arrived.
 */
package ralrotra.common.ui.images;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ralrotra.common.LibraryTest;

@RunWith(RobolectricTestRunner.class)
public class ImageDownloaderTest extends LibraryTest {

	/**
	 * Written from the loader's callback and read by the await condition; it stays null until
	 * onLoadingComplete runs.
	 */
	private Bitmap loaded;

	@Test
	public void loadsAServerImageIntoTheView() throws Exception {
		byte[] png = png(40, 30);
		HttpServer server = server(ex -> respond(ex, 200, png));
		try {
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			ImageView view = new ImageView(activity);
			ImageDownloader.loadImage(activity, view, url(server, "/news/1.png"), false,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String uri, View v, Bitmap bitmap) {
							loaded = bitmap;
						}
					});
			await(() -> loaded != null);
			Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
			assertEquals(40, shown.getWidth());
			assertEquals(30, shown.getHeight());
		} finally {
			// The server is stopped in finally, so a failed assertion does not leave it holding
			// its port.
			server.stop(0);
		}
	}
}
