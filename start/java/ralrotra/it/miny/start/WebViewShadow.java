package ralrotra.it.miny.start;

import android.os.Bundle;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * The host's WebView, as Android's: restoreState(null) restores nothing and returns null (Robolectric's shadow
 * throws), as a fragment's onViewStateRestored passes on a first show. Named in robolectric.properties.
 */
@Implements(WebView.class)
public class WebViewShadow extends ShadowWebView {

	private static final String TAG = "WebViewShadow";

	@Implementation
	@Override
	protected WebBackForwardList restoreState(Bundle inState) {
		// Only a null bundle is handled here; any other bundle goes to ShadowWebView's
		// restoreState unchanged.
		return inState == null ? null : super.restoreState(inState);
	}
}
