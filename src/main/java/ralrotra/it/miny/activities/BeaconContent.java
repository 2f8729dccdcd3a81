/*
 * Shows a detail screen for a Near SDK Content parcelable passed in the launching intent: its HTML
 * text goes into a WebView and its full-size image links go into a swipeable gallery. onCreate
 * reads the extras and finishes before any view is filled when no content arrived; otherwise
 * loadContent calls setContent and then setGallery. setGallery hides the gallery and moves the
 * title bar up when there are no images. It also keeps the previous and next arrows in step with
 * the ViewPager page, so the first page has no previous arrow and the last page has no next arrow.
 */
package ralrotra.it.miny.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.near.sdk.reactions.contentplugin.model.Content;
import it.near.sdk.reactions.contentplugin.model.ImageSet;

import java.util.ArrayList;

import ralrotra.common.ui.ULog;
import ralrotra.it.miny.R;
import ralrotra.it.miny.adapters.GalleryAdapter;

public class BeaconContent extends AppCompatActivity {

    /**
     * Parcelable read from the "content" extra; when it is null, onCreate finishes before
     * loadContent runs, so loadContent can dereference it without a check.
     */
    private Content content;
    private String recipeId;
    private static final String TAG = "BeaconContent";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.beacon_detail);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Bundle args = getIntent().getExtras();
        if (getIntent() != null && getIntent().getExtras() != null) {
            content = args.getParcelable("content");
            // The recipe id is optional, so it is only read when the "recipe_id" key is present.
            if(getIntent().getExtras().containsKey("recipe_id")) {
                recipeId = args.getString("recipe_id");
            }
        }

        // content is null when the intent had no "content" extra: there is nothing to show, so
        // the activity closes.
        if (content == null) {
            finish();
            return;
        }
        loadContent();
    }

    private void loadContent() {


        String msg = content.contentString;
        // An empty title, unlike null, keeps the title view visible with no text; setContent never
        // reads the two date arguments.
        setContent("", null, null, msg);

        // Any exception while walking the image sets falls back to an empty gallery, which
        // setGallery then hides; a null list from getImages_links is one such case, since the
        // for-each throws on it.
        try {
            ArrayList<String> imgURLs = new ArrayList<>();
            for (ImageSet set : content.getImages_links()) {
                imgURLs.add(set.getFullSize());
            }
            setGallery(imgURLs, "", null);
        }catch (Exception ex ){
            // no gallery
            ULog.d(TAG, "no gallery");
            setGallery(new ArrayList<String>(), "", null);
        }



    }


    /**
     * Only the title and text are used: a null title hides the title view, and a null text leaves
     * the WebView unloaded.
     */
    protected void setContent(String _title, String _dataInizio, String _dataFine, String _text)
    {
        // title
        if(_title != null)
        {
            ((TextView) findViewById(R.id.titolo)).setText(_title);
        }
        else
        {
            findViewById(R.id.titolo).setVisibility(View.GONE);
        }
        // text
        if(_text != null)
        {
            // prepend a base style to the html text
            String htmlText = "<style>p, html, body, span {font-family: sans-serif-condensed; color:black; margin:1px 0 0 0;} a {color:white}</style>" + _text;

            WebView webView_contenuto = ((WebView) findViewById(R.id.contenuto));
            // An empty base URL and the prepended style block make the WebView render the text as
            // a standalone UTF-8 HTML page.
            webView_contenuto.loadDataWithBaseURL("", htmlText, "text/html", "UTF-8", "");
            // An alpha of 1 out of 255 makes the WebView background almost fully transparent, so
            // the layout behind it shows through.
            webView_contenuto.setBackgroundColor(Color.argb(1, 0, 0, 0));
            webView_contenuto.setHorizontalScrollBarEnabled(false);
            webView_contenuto.setVerticalScrollBarEnabled(false);
        }
    }

    /**
     * _title and _tag are not read; an empty or null list hides the gallery, and otherwise each
     * URL becomes one ViewPager page through GalleryAdapter.
     */
    protected void setGallery(final ArrayList<String> _images, String _title, String _tag)
    {
        // With no gallery the title bar gets a 10-pixel top margin, and requestLayout is called so
        // that the changed margin takes effect.
        if(_images == null || _images.size() == 0)
        {
            findViewById(R.id.gallery).setVisibility(View.GONE);
            RelativeLayout titleView = (RelativeLayout) findViewById(R.id.title_bar);
            ViewGroup.MarginLayoutParams mlp = ((ViewGroup.MarginLayoutParams) titleView.getLayoutParams());
            mlp.setMargins( 0, 10, 0, 0 );
            titleView.requestLayout();
        }

        final ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);

        GalleryAdapter adapter = new GalleryAdapter(this, _images);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Arrow visibility follows the selected page: with 3 images, page 0 shows only
                // next, page 1 shows both and page 2 shows only previous.
                if(position == _images.size()-1)
                {
                    findViewById(R.id.gallery_next).setVisibility(View.GONE);
                }
                else
                {
                    findViewById(R.id.gallery_next).setVisibility(View.VISIBLE);
                }
                if(position == 0)
                {
                    findViewById(R.id.gallery_prev).setVisibility(View.GONE);
                }
                else
                {
                    findViewById(R.id.gallery_prev).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The pager starts at page 0, so the previous arrow starts hidden; with fewer than two
        // images there is no next page either, so both arrows stay hidden and no click handlers
        // are attached.
        findViewById(R.id.gallery_prev).setVisibility(View.GONE);
        if(_images.size() < 2)
        {
            findViewById(R.id.gallery_next).setVisibility(View.GONE);
        }
        else
        {
            findViewById(R.id.gallery_next).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
            });
            findViewById(R.id.gallery_prev).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                }
            });
        }
    }
}
