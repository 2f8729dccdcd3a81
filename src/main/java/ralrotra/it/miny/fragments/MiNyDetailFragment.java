/*
 * Base for detail screens, with helpers that fill views found by fixed ids. They load an image
 * with Picasso, show a title and an HTML body in a WebView, fill an image carousel and wire a
 * share button. Subclasses call them with their own root view, and each helper expects its ids to
 * exist in that layout.
 */
package ralrotra.it.miny.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import ralrotra.common.ui.images.UCarousel;
import ralrotra.it.miny.App;
import ralrotra.it.miny.R;
import ralrotra.it.miny.adapters.GalleryAdapter;
import ralrotra.it.miny.utils.ImageUtils;

public class MiNyDetailFragment extends MiNyBaseFragment {
    private static final String TAG = "MiNyDetailFragment";

    /**
     * The same grey background is shown while loading and when loading fails.
     */
    protected void setImage(View view, String url){
        Picasso.with(view.getContext())
                .load(url)
                .placeholder(ImageUtils.getGreyBackground(view.getContext()))
                .error(ImageUtils.getGreyBackground(view.getContext()))
                .into((ImageView) view.findViewById(R.id.img));
    }

    protected void setText(final View view, String title, String mainText){
        // A null title hides the title view instead of leaving it empty.
        if (title != null) {
            ((TextView) view.findViewById(R.id.txt_title)).setText(title);
        } else {
            view.findViewById(R.id.txt_title).setVisibility(View.GONE);
        }

        if (mainText != null) {
            // The prepended CSS makes text black, links grey, and scales images down to the
            // WebView width.
            String self_css = "<style>p, html, body, span {color:black; margin:1px 0 0 0;} a {color:#666666} img {max-width: 100%;  height:auto; object-fit: contain; overflow: hidden;}</style>";
            mainText = self_css + mainText;

            WebView webView_contenuto = (WebView) view.findViewById(R.id.contenuto);
            // The base URL and history URL are both passed as empty strings.
            webView_contenuto.loadDataWithBaseURL("", mainText, "text/html", "UTF-8", "");
            // Alpha 1 out of 255 makes the background almost fully transparent, so the layout
            // behind shows through.
            webView_contenuto.setBackgroundColor(Color.argb(1, 0, 0, 0));
            webView_contenuto.setHorizontalScrollBarEnabled(false);
            webView_contenuto.setVerticalScrollBarEnabled(false);
            webView_contenuto.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webView_contenuto.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                    boolean ret = false;
                    // http and https links open outside the WebView through an ACTION_VIEW intent,
                    // and true stops the WebView loading them. Other URLs return false, so the
                    // WebView handles them itself.
                    if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                        webView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        ret = true;
                    }
                    return ret;
                }
            });
        }
    }

    protected void setGallery(View view, List<String> images){
        // The hide path looks the gallery up through getView(), so this must be called after the
        // fragment's view exists.
        if (images == null || images.size() == 0)
            getView().findViewById(R.id.gallery).setVisibility(View.GONE);
        else{
            UCarousel carousel = (UCarousel) view.findViewById(R.id.view_pager);
            GalleryAdapter adapter = new GalleryAdapter(view.getContext(),images);
            carousel.setAdapter(adapter);
        }
    }

    protected void setShareButton(final View view, final String _url){
        ImageButton btn_share = (ImageButton) view.findViewById(R.id.btn_share);
        // Layouts without a share button are skipped.
        if(btn_share != null) {
            btn_share.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Sharing fires on ACTION_UP. Returning false leaves the touch unconsumed, so
                    // the button still handles its own press.
                    if (event.getAction() == MotionEvent.ACTION_UP)
                        App.getSystemIntents().shareLink(_url,
                                view.getResources().getString(R.string.share_msg));

                    return false;
                }
            });
        }
    }
}
