/*
 * Shows a pass on screen as a card with a front and a back, built from a zipped pass.json and its
 * images. getPass picks a source: the unzipped folder, a kept zip, or a fresh download, based on
 * lastUpdate. Each path ends in onFileUnzipped, which parses the JSON, inflates the card into the
 * container and fills both sides with setFront and setBack. Fields set in getPass hold the state
 * that the download and unzip callbacks read later. Results go to the registered PassbookObserver
 * instances, so observers should be registered before getPass is called.
 */
package ralrotra.common.passbook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.aztec.AztecWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.pdf417.PDF417Writer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tekle.oss.android.animation.AnimationFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

import ralrotra.common.R;
import ralrotra.common.data.FileHelper;
import ralrotra.common.data.JSON;
import ralrotra.common.net.FileDownloader;
import ralrotra.common.net.FileDownloaderObserver;
import ralrotra.common.ui.ULog;
import ralrotra.common.zip.UnZipper;
import ralrotra.common.zip.UnzipperObserver;

/**
 * One instance listens for both its own download and its own unzip, so it carries one pass through
 * both stages, and the callbacks share the fields below.
 */
public class PassBook implements FileDownloaderObserver, UnzipperObserver {
    private final static String TAG = "PassBook";
    private Context context;
    private ViewGroup container;
    private ViewAnimator viewAnimator;

    private String unzippedPath;
    /**
     * Callbacks loop over this list on each event; a Vector is used, and an observer registered
     * twice is told twice.
     */
    private Vector<PassbookObserver> observers = new Vector<>();
    private String url;
    private String preloaderMessage;
    /**
     * Duration in milliseconds of each flip between the front and back of the card.
     */
    private static final long animationTime = 250;


    /**
     * Both locations are under the app's external files directory and are named from the pass
     * serial. A serial of ABC gives the folder ABC and the zip ABC.zip.
     */
    File passUnzippedDirectory;
    File passZipFile;
    private String passSerial;
    private String passFilename;


    public PassBook() {
    }

    /**
     * Entry point. On the cache path the whole card is built and observers are notified before
     * this returns, because restoreFromCache calls onFileUnzipped directly. This means it has to
     * run on the UI thread, as that path changes views.
     */
    public void getPass(Context _context, ViewGroup _container, String _url, String _passSerial, String preloaderMessage, Date lastUpdate) {
        this.context = _context;
        this.container = _container;
        this.url = _url;
        passSerial = _passSerial;
        passFilename = _passSerial + ".zip";
        this.preloaderMessage = preloaderMessage;


        ULog.i("PassBookpass-da--scaricare", "passSerial: " + _passSerial);


        // If getExternalFilesDir returns null, the string join yields a folder path that starts
        // with "null" rather than failing here.
        passUnzippedDirectory = new File(context.getExternalFilesDir(null) + "/" + passSerial);
        passZipFile = new File(context.getExternalFilesDir(null), passFilename);
        ULog.wtf("PassBook--cacheSystem", "fileDate: " + new Date(passUnzippedDirectory.lastModified())+", updateDate: "+lastUpdate);

        // The folder counts as a usable cache only if it is a readable directory that lists more
        // than two entries. An empty or nearly empty folder falls through to the zip check.
        if (passUnzippedDirectory.exists() && passUnzippedDirectory.isDirectory() && passUnzippedDirectory.canRead() && passUnzippedDirectory.listFiles() != null && passUnzippedDirectory.listFiles().length > 2) {

            // The cache is kept only when lastUpdate is not after the folder's modification time.
            // For example, a folder written at 10:00 with lastUpdate 09:00 is restored, and
            // lastUpdate 11:00 forces a download. A null lastUpdate always downloads.
            if (lastUpdate != null && lastUpdate.compareTo(new Date(passUnzippedDirectory.lastModified())) <= 0) {
                restoreFromCache();
                ULog.wtf("TAG--cacheSystem", "FOLDER EXISTS-RESTORE FROM CACHE: " + passUnzippedDirectory.getAbsolutePath());
            } else {
                // The zip is removed along with the folder, so the next call cannot fall back to
                // an outdated archive.
                FileHelper.deleteRecursive(passUnzippedDirectory);
                FileHelper.deleteRecursive(passZipFile);
                downloadPass();
                ULog.wtf("TAG--cacheSystem", "FOLDER EXISTS-DOWNLOAD" + passUnzippedDirectory.getAbsolutePath());
            }
        } else if (passZipFile.exists() && passZipFile.canRead()) {
            // A kept zip is checked against lastUpdate too: FileDownloader would hand a stale one back.
            if (lastUpdate != null && lastUpdate.compareTo(new Date(passZipFile.lastModified())) <= 0) {
                ULog.wtf("TAG--cacheSystem", ".ZIP EXISTS-RESTORE FROM CACHE" + passZipFile.getAbsolutePath());
                restoreAndUnzip();
            } else {
                ULog.wtf("TAG--cacheSystem", ".ZIP EXISTS-DOWNLOAD" + passZipFile.getAbsolutePath());
                FileHelper.deleteRecursive(passZipFile);
                downloadPass();
            }
        } else {
            ULog.wtf("TAG--cacheSystem", "NO CACHE DATA-DOWNLOAD" + passUnzippedDirectory.getAbsolutePath());
            downloadPass();
        }
    }

    private void downloadPass(){
        FileDownloader fileDownloader = new FileDownloader(context);
        fileDownloader.registerObserver(this);
        fileDownloader.download(url, passZipFile.getName(), preloaderMessage);
    }

    /**
     * Skips the download and unzip and goes straight to parsing the folder that already exists.
     */
    private void restoreFromCache(){
        onFileUnzipped(passUnzippedDirectory.getAbsolutePath());
    }

    /**
     * Treats the kept zip as if it had just been downloaded, so it goes through the same unzip
     * path.
     */
    private void restoreAndUnzip(){
        onFileDownloaded(passZipFile);
    }


    /**
     * Called with either the downloaded file or the kept zip. Unzip success or failure returns
     * through onFileUnzipped or onUnzipError.
     */
    @Override
    public void onFileDownloaded(File file) {
        UnZipper unzipper = new UnZipper();
        unzipper.registerObserver(this);
        unzipper.unzip(file);
    }

    @Override
    public void onFileDownloadError(String error) {
        error("download error");
    }

    /**
     * A user cancel is reported on its own callback, not as an error.
     */
    @Override
    public void onFileDownloadCancelled() {
        for (PassbookObserver o : observers)
            o.onPassbookUserCancel();
    }

    /**
     * Last stage for every source. It reads pass.json from the folder, decodes it into
     * PassBookData and builds the card. Any failure becomes an error callback, not a thrown
     * exception.
     */
    @Override
    public void onFileUnzipped(String _unzippedPath) {
        unzippedPath = _unzippedPath;
        ULog.wtf("---", "SONO IN ONFILEUNZIPPED");
        // The folder must hold pass.json at its top level; nested layouts end in the "can't open
        // json file" error.
        final File jsonFile = new File(unzippedPath, "pass.json");
        if (jsonFile.exists())
            try {
                String json = "";
                String line;
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(new FileInputStream(jsonFile)));
                do {
                    line = reader.readLine();
                    json += line;
                } while (line != null);
                reader.close();
                // The decode and all of the view building below share one catch block. A bad
                // field, a missing view or a cast failure in setFront or setBack is therefore
                // reported as "invalid JSON" too.
                final PassBookData data = JSON.decode(json, PassBookData.class);

                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                container.setVisibility(View.VISIBLE);
                // Adds the card to the container, so calling this again adds a second card beside
                // the first.
                View v = vi.inflate(R.layout.passbook_coupon, container, false);
                container.addView(v);
                // Returning true consumes touches that reach the card itself, so they do not pass
                // through to views behind it.
                v.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
                // Replaced each time a card is built. The flip buttons read it when clicked, so
                // they flip the most recently built card.
                viewAnimator = (ViewAnimator) v
                        .findViewById(R.id.container);

                // passbook front
                setFront(v.findViewById(R.id.front), data);

                // passbook back
                setBack(v.findViewById(R.id.back), data);


            } catch (Exception e) {
                // Observers get only the short type string; the stack trace goes to standard
                // error.
                error("invalid JSON");
                e.printStackTrace();
            }
        else
            error("can't open json file");
    }

    @Override
    public void onUnzipError() {
        error("unzip error");
    }

    /**
     * Observers receive one of these type strings: "download error", "unzip error", "invalid
     * JSON", "can't open json file" or "qr".
     */
    private void error(String type) {
        for (PassbookObserver o : observers)
            o.onPassbookError(type);
    }

    /**
     * Expects the form rgb(r, g, b). Dropping the first four characters and the last one turns
     * "rgb(12, 34, 56)" into "12, 34, 56", which splits into 12, 34 and 56. Any other form throws,
     * and onFileUnzipped catches that.
     */
    private int parseColor(String source) {

        source = source.substring(4, source.length() - 1);
        String[] parts = source.split(",");

        int R = Integer.valueOf(parts[0].trim());
        int G = Integer.valueOf(parts[1].trim());
        int B = Integer.valueOf(parts[2].trim());

        return Color.rgb(R, G, B);
    }

    public void registerObserver(PassbookObserver o) {
        observers.add(o);
    }

    public void removeObserver(PassbookObserver o) {
        observers.remove(o);
    }

    /**
     * Fills the front of the card: colors, logo, the field groups and the barcode. It also wires
     * the flip to the back. Each group's layout is shown only when its list has entries.
     */
    private void setFront(View v, PassBookData data) {
        ScrollView bkg = (ScrollView) v.findViewById(R.id.scrollBkg);
        bkg.setBackgroundResource(R.drawable.border_radius);
        // The cast relies on border_radius inflating to a GradientDrawable; that shape is what
        // lets the pass background color be set while keeping the rounded border.
        GradientDrawable gradientDrawable = (GradientDrawable) bkg.getBackground();

        // color
        gradientDrawable.setColor(parseColor(data.getBackgroundColor()));

        // Values use the foreground color and captions use the label color, in the groups below.
        int textValueColor = parseColor(data.getForegroundColor());
        int textLabelColor = parseColor(data.getLabelColor());


        //logo e titolo azienda
        TextView txt_company = (TextView) v.findViewById(R.id.company_label);
        txt_company.setText(data.getLogoText());
        txt_company.setTextColor(textValueColor);


        File imgFile = new File(unzippedPath, "logo@2x.png");

        if (imgFile.exists()) {

            Bitmap logo_bmp = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            ImageView logo_view = (ImageView) v.findViewById(R.id.company_logo);
            logo_view.setImageBitmap(logo_bmp);
        }


        // primary fields
        if (data.getCoupon().getPrimaryFields() != null && data.getCoupon().getPrimaryFields().size() > 0) {
            // Only the first primary field is shown, and its label is drawn in the value color.
            v.findViewById(R.id.primary_fields).setVisibility(View.VISIBLE);
            TextView txt_primary_value = (TextView) v.findViewById(R.id.txt_primary_value);
            txt_primary_value.setText(data.getCoupon().getPrimaryFields().get(0).get("value"));
            txt_primary_value.setTextColor(textValueColor);

            TextView txt_primary_key = (TextView) v.findViewById(R.id.txt_primary_key);
            txt_primary_key.setText(data.getCoupon().getPrimaryFields().get(0).get("label"));
            txt_primary_key.setTextColor(textValueColor);

            //strip del coupon
            if (new File(unzippedPath + "/strip@2x.png").exists()){
                ULog.wtf("PassBook--strip", "strip esiste");
                // The strip image becomes the background of the primary field block, so the
                // primary text is drawn over it.
                Drawable strip = Drawable.createFromPath(unzippedPath + "/strip@2x.png");
                LinearLayout img = (LinearLayout) v.findViewById(R.id.primary_fields);
                img.setBackground(strip);
            }else{
                ULog.wtf("PassBook--strip", "strip non esiste");
            }

        }

        // header fields
        if (data.getCoupon().getHeaderFields() != null && data.getCoupon().getHeaderFields().size() > 0) {
            // As with primary fields, only the first header field is used.
            v.findViewById(R.id.layout_header).setVisibility(View.VISIBLE);
            TextView txt_header_key = (TextView) v.findViewById(R.id.header_field_key);
            txt_header_key.setText((data.getCoupon().getHeaderFields().get(0)).get("label"));
            txt_header_key.setTextColor(textLabelColor);
            TextView txt_header_value = (TextView) v.findViewById(R.id.header_field_value);
            txt_header_value.setText((data.getCoupon().getHeaderFields().get(0)).get("value"));
            txt_header_value.setTextColor(textValueColor);
        }


        // secondary fields
        if (data.getCoupon().getSecondaryFields() != null && data.getCoupon().getSecondaryFields().size() > 0) {
            // Up to four secondary fields are shown. Each nested check reveals one more slot, so a
            // list of three fills slots 1 to 3 and ignores anything past the fourth.
            v.findViewById(R.id.secondary_fields).setVisibility(View.VISIBLE);

            v.findViewById(R.id.secondary_fields_layout1).setVisibility(View.VISIBLE);
            TextView txt_secondary_key1 = (TextView) v.findViewById(R.id.txt_secondary_key1);
            txt_secondary_key1.setText((data.getCoupon().getSecondaryFields().get(0)).get("label"));
            txt_secondary_key1.setTextColor(textLabelColor);
            TextView txt_secondary_value1 = (TextView) v.findViewById(R.id.txt_secondary_value1);
            txt_secondary_value1.setText((data.getCoupon().getSecondaryFields().get(0)).get("value"));
            txt_secondary_value1.setTextColor(textValueColor);
            if (data.getCoupon().getSecondaryFields().size() > 1) {
                v.findViewById(R.id.secondary_fields_layout2).setVisibility(View.VISIBLE);
                TextView txt_secondary_key2 = (TextView) v.findViewById(R.id.txt_secondary_key2);
                txt_secondary_key2.setText((data.getCoupon().getSecondaryFields().get(1)).get("label"));
                txt_secondary_key2.setTextColor(textLabelColor);
                TextView txt_secondary_value2 = (TextView) v.findViewById(R.id.txt_secondary_value2);
                txt_secondary_value2.setText((data.getCoupon().getSecondaryFields().get(1)).get("value"));
                txt_secondary_value2.setTextColor(textValueColor);
                if (data.getCoupon().getSecondaryFields().size() > 2) {
                    v.findViewById(R.id.secondary_fields_layout3).setVisibility(View.VISIBLE);
                    TextView txt_secondary_key3 = (TextView) v.findViewById(R.id.txt_secondary_key3);
                    txt_secondary_key3.setText((data.getCoupon().getSecondaryFields().get(2)).get("label"));
                    txt_secondary_key3.setTextColor(textLabelColor);
                    TextView txt_secondary_value3 = (TextView) v.findViewById(R.id.txt_secondary_value3);
                    txt_secondary_value3.setText((data.getCoupon().getSecondaryFields().get(2)).get("value"));
                    txt_secondary_value3.setTextColor(textValueColor);
                    if (data.getCoupon().getSecondaryFields().size() > 3) {
                        v.findViewById(R.id.secondary_fields_layout4).setVisibility(View.VISIBLE);
                        TextView txt_secondary_key4 = (TextView) v.findViewById(R.id.txt_secondary_key4);
                        txt_secondary_key4.setText((data.getCoupon().getSecondaryFields().get(3)).get("label"));
                        txt_secondary_key4.setTextColor(textLabelColor);
                        TextView txt_secondary_value4 = (TextView) v.findViewById(R.id.txt_secondary_value4);
                        txt_secondary_value4.setText((data.getCoupon().getSecondaryFields().get(3)).get("value"));
                        txt_secondary_value4.setTextColor(textValueColor);
                    }
                }
            }
        }
        // auxiliary fields
        if (data.getCoupon().getAuxiliaryFields() != null && data.getCoupon().getAuxiliaryFields().size() > 0) {
            // At most two auxiliary fields are shown. The second slot's views are filled but their
            // visibility is not changed here.
            v.findViewById(R.id.auxiliary_fields).setVisibility(View.VISIBLE);

            TextView txt_auxiliary1_key = (TextView) v.findViewById(R.id.txt_auxiliary1_key);
            txt_auxiliary1_key.setText((data.getCoupon().getAuxiliaryFields().get(0)).get("label"));
            txt_auxiliary1_key.setTextColor(textLabelColor);

            TextView txt_auxiliary1_value = (TextView) v
                    .findViewById(R.id.txt_auxiliary1_value);
            txt_auxiliary1_value.setText((data.getCoupon().getAuxiliaryFields().get(0)).get("value"));
            txt_auxiliary1_value.setTextColor(textValueColor);

            if (data.getCoupon().getAuxiliaryFields().size() > 1) {

                TextView txt_auxiliary2_key = (TextView) v.findViewById(R.id.txt_auxiliary2_key);
                txt_auxiliary2_key.setText((data.getCoupon().getAuxiliaryFields().get(1)).get("label"));
                txt_auxiliary2_key.setTextColor(textLabelColor);

                TextView txt_auxiliary2_value = (TextView) v
                        .findViewById(R.id.txt_auxiliary2_value);
                txt_auxiliary2_value.setText((data.getCoupon().getAuxiliaryFields().get(1)).get("value"));
                txt_auxiliary2_value.setTextColor(textValueColor);


            }
        }

        // barcode

        String barcodeFormat = data.getBarcode().get("format");
        // UTF-8 lets the encoders take non-ASCII messages, and a margin of 1 keeps the quiet zone
        // around the symbol small.
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);

        BitMatrix bitMatrix = null;


        try {

            // Aztec and QR both produce a 512 by 512 square and use the QR image slot, so they
            // hide the PDF417 slot. PDF417 is wide and hides the QR slot. Any other format value
            // is encoded as QR.
            switch (barcodeFormat) {
                case "PKBarcodeFormatAztec": {
                    AztecWriter writer = new AztecWriter();
                    bitMatrix = writer.encode(data.getBarcode().get("message"), BarcodeFormat.AZTEC, 512, 512, hints);
                    v.findViewById(R.id.layout_pdf417).setVisibility(View.GONE);
                    break;
                }
                case "PKBarcodeFormatPDF417": {
                    PDF417Writer writer = new PDF417Writer();
                    bitMatrix = writer.encode(data.getBarcode().get("message"), BarcodeFormat.PDF_417, 600, 200, hints);
                    v.findViewById(R.id.layout_qr).setVisibility(View.GONE);
                    break;
                }
                default: {
                    QRCodeWriter writer = new QRCodeWriter();
                    bitMatrix = writer.encode(data.getBarcode().get("message"), BarcodeFormat.QR_CODE, 512, 512, hints);
                    v.findViewById(R.id.layout_pdf417).setVisibility(View.GONE);
                    break;
                }
            }

        } catch (WriterException e) {
            // On an encoding failure, observers get "qr" but the rest of the card is still built.
            // Later, onPassbookCreated is still sent from setBack.
            e.printStackTrace();
            error("qr");
        }
        // The bitmap is built off the UI thread, and the image arrives later in onPostExecute.
        if (bitMatrix != null)
            new LoadQRAsyncTask(bitMatrix, v).execute();

        // Flipping goes left to right toward the back; the back's button flips right to left to
        // return.
        v.findViewById(R.id.btn_flip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationFactory.flipTransition(
                        viewAnimator,
                        AnimationFactory.FlipDirection.LEFT_RIGHT, animationTime);
            }
        });

    }

    /**
     * Fills the back: the same background color and the list of back fields. This is the last step
     * of building the card, so it is where success is reported.
     */
    private void setBack(View v, PassBookData data) {
        RelativeLayout bkg = (RelativeLayout) v.findViewById(R.id.border);
        bkg.setBackgroundResource(R.drawable.border_radius);
        GradientDrawable gradientDrawable = (GradientDrawable) bkg.getBackground();
        gradientDrawable.setColor(parseColor(data.getBackgroundColor()));

        // back fields usage
        if (data.getCoupon().getBackFields() != null) {
            // Back fields are shown as list rows through BackListAdapter with row_passbook.
            // Without back fields, the list keeps no adapter.
            ListView lista = (ListView) v.findViewById(R.id.lista);
            BackListAdapter adapter = new BackListAdapter(v.getContext(),
                    R.layout.row_passbook, data.getCoupon().getBackFields());
            lista.setAdapter(adapter);
        }

        v.findViewById(R.id.btn_flip_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnimationFactory.flipTransition(
                                viewAnimator,
                                AnimationFactory.FlipDirection.RIGHT_LEFT, animationTime);
                    }
                });

        // Sent only after both sides are set up, so observers can assume the whole card is in the
        // container.
        for (PassbookObserver o : observers)
            o.onPassbookCreated();
    }




    /**
     * Turns an encoded BitMatrix into a Bitmap in the background, then puts it into the QR or
     * PDF417 image slot on the UI thread.
     */
    private class LoadQRAsyncTask extends AsyncTask<Void, Void, Void> {

        private View v;
        private int width;
        private int height;
        private Bitmap bmp;
        private BitMatrix bitMatrix;

        public LoadQRAsyncTask(BitMatrix bitMatrix, View v) {
            this.v = v;
            // Dimensions are taken from the matrix, not from the sizes requested in setFront, so
            // the image follows whatever size the writer returned.
            width = bitMatrix.getWidth();
            height = bitMatrix.getHeight();
            bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            this.bitMatrix = bitMatrix;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a worker thread, so the pixel loop does not block the UI.
            bmp = toBitmap();
            return null;
        }

        /**
         * Builds a row-major pixel array, where cell (x, y) goes to index width*y + x. For
         * example, with width 512, cell (3, 2) lands at 1027. Set cells are black and the others
         * white.
         */
        public Bitmap toBitmap() {
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            int[] pixels = new int[width * height];
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++)
                    pixels[width * y + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
            bmp.setPixels(pixels, 0, width, 0, 0, width, height);
            return bmp;
        }

        /**
         * Runs on the UI thread. If the image cannot be shown, the exception is dropped silently
         * and the slot stays empty.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                ImageView imageView;
                // Integer division picks the slot. 512/512 gives 1, so a square goes to the QR
                // view, and 600/200 gives 3, so it goes to PDF417. Any width from height up to
                // just under twice height also gives 1.
                if ((width / height) == 1)
                    imageView = (ImageView) v.findViewById(R.id.qr);
                else
                    imageView = (ImageView) v.findViewById(R.id.pdf417);
                imageView.setImageBitmap(bmp);
                imageView.startAnimation(
                        AnimationFactory.fadeInAnimation(200,
                                imageView));
            } catch (Exception e) {
            }
        }
    }
}
