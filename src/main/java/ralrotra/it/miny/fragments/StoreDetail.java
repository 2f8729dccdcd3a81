/*
 * Shows one store in a dialog without a title bar. The Store passed as the "store" argument
 * supplies the name for the title view, an HTML description for a WebView, and the coordinates the
 * navigation button hands to App.getSystemIntents().openNavigation. setText hides the title when
 * the name is null and leaves the WebView untouched when the description is null. Tapped http or
 * https links in the description open through an external activity instead of inside the dialog.
 */
package ralrotra.it.miny.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import ralrotra.common.ui.NotFoundException;
import ralrotra.common.ui.UToast;
import ralrotra.it.miny.App;
import ralrotra.it.miny.R;
import ralrotra.it.miny.pojos.Store;
import ralrotra.it.miny.utils.MiNyAnalyticUtils;

/**
 * Store detail view
 *
 */
public class StoreDetail extends DialogFragment {

    private Store store;

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature must be called before the dialog's content is set, which is why it
        // happens here, before the fragment's view is attached.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.store, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        // The store is read before the click listener is set, and the listener uses this field; it
        // holds a Store only when the caller supplied a "store" Serializable.
        store = (Store) getArguments().getSerializable("store");
        view.findViewById(R.id.btn_nav).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                try {
                    App.getSystemIntents().openNavigation(store.getLatitude(), store.getLongitude());
                } catch (NotFoundException e) {
                    e.printStackTrace();
                    UToast.show(v.getContext(), R.string.server_error);
                }
            }
        });
        setText(view, store.getName(), store.getDescription());
    }

    @Override
    public void onResume() {
        super.onResume();
        MiNyAnalyticUtils.storeDetailsScreen();
    }

    protected void setText(final View view, final String title, final String mainText) {
        if (title != null) {
            ((TextView) view.findViewById(R.id.txt_title)).setText(title);
        } else {
            view.findViewById(R.id.txt_title).setVisibility(View.GONE);
        }

        if (mainText != null) {
            // A fixed style block is put before the server's text so it renders black with slim
            // margins and images shrink to the column width.
            String html = "<style>p, html, body, span {color:black; margin:1px 0 0 0;} a {color:#666666} img {max-width: 100%;  height:auto; object-fit: contain; overflow: hidden;}</style>" + mainText;

            WebView webView_contenuto = (WebView) view.findViewById(R.id.contenuto);
            webView_contenuto.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
            // An alpha of 1 out of 255 makes the WebView background almost fully transparent, so
            // the dialog's background shows through.
            webView_contenuto.setBackgroundColor(Color.argb(1, 0, 0, 0));
            webView_contenuto.setHorizontalScrollBarEnabled(false);
            webView_contenuto.setVerticalScrollBarEnabled(false);
            webView_contenuto.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webView_contenuto.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    // Returning true for web links stops the WebView from loading them itself;
                    // other schemes return false and are left to the WebView.
                    if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                        view.getContext().startActivity(
                                new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }
    }
}
