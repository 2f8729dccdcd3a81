/*
 * Shows a fidelity card: its id as a Code 128 barcode and as text, its points and its last update
 * time. On each resume, and on each tap of the update button or an error's retry, it asks the
 * shared data source for the card through a listener. Fresh valid data fills the views. Cached
 * valid data fills them and also shows a could-not-update error. Invalid data or a load failure
 * shows an error instead. The text view fields are looked up in onResume before any load starts,
 * so updateView can rely on them.
 */
package ralrotra.it.miny.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumMap;
import java.util.Map;

import ralrotra.common.ui.ULog;
import ralrotra.it.miny.App;
import ralrotra.it.miny.R;
import ralrotra.it.miny.listeners.FidelityCardLoaderListener;
import ralrotra.it.miny.pojos.FidelityCardData;
import ralrotra.it.miny.utils.MiNyAnalyticUtils;

public class CardFragment extends MiNyBaseFragment {

	private final static String TAG = "CardFragment";

	/**
	 * ARGB ints for set and unset barcode modules; the top byte 0xFF makes both fully opaque.
	 */
	private final static int BLACK = 0xFF000000;
	private final static int WHITE = 0xFFFFFFFF;

	private TextView mTxtCode;
	private TextView mTxtPoints;
	private TextView mTxtTimestamp;
	private TextView mTxtHeader;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.card, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The views are looked up again on every resume, and the header text is reset each time.
		final View view = getView();
		mTxtPoints = (TextView) view.findViewById(R.id.txt_points);
		mTxtTimestamp = (TextView) view.findViewById(R.id.txt_updateTimestamp);
		mTxtCode = (TextView) view.findViewById(R.id.txt_code);
		mTxtHeader = (TextView) view.findViewById(R.id.welcome_header_textview);
		mTxtHeader.setText(getString(R.string.fidelity_card_title));
		getDataAndFillView(view);
		
		// Setting the listener on each resume replaces the previous one, so a tap still triggers
		// one reload.
		view.findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDataAndFillView(view);
			}
		});

		MiNyAnalyticUtils.fidelityCardScreen();
	}

	private void getDataAndFillView(final View view) {
		showPreloader();
		// The callbacks can arrive after the fragment has left its activity, so each one checks
		// isAdded before using resources or views.
		App.getData().getFidelityCardData(true, new FidelityCardLoaderListener() {
			
			@Override
			public void onDataLoaded(FidelityCardData data) {
				if (isAdded()) {
					if (data.isValid()) {
						updateView(view, data);
					} else {
						noDataError(view);
					}
				}
			}

			@Override
			public void onDataCached(FidelityCardData data) {
				// Cached data is still shown, but the error banner tells the user it could not be
				// refreshed.
				if (isAdded()) {
					if (data.isValid()) {
						updateView(view, data);
						cantUpdateError(view);
					} else {
						noDataError(view);
					}
				}
			}

			@Override
			public void onLoadingError(String error) {
				if (isAdded()) {
					ULog.e(TAG, error);
					cantUpdateError(view);
				}
			}
		});

	}
	
	private void updateView(View view,  FidelityCardData data) {
		
		if (isAdded()) {
			hidePreloader();
			ImageView barCodeImage = (ImageView) view.findViewById(R.id.barcode);
			try {
				// An encoding failure only loses the barcode, and a null bitmap from
				// encodeAsBitmap clears the image.
				Bitmap bitmap = encodeAsBitmap(data.getId(), BarcodeFormat.CODE_128, 900, 450);
				barCodeImage.setImageBitmap(bitmap);

			} catch (WriterException e) {
				e.printStackTrace();
			}
			mTxtCode.setText(data.getId());
			ULog.d(TAG, "points: " + String.valueOf(data.getPoints()));
			mTxtPoints.setText(getString(R.string.txt_points_label) + " "
					+ String.valueOf(data.getPoints()));
			// Any exception here, such as a null or differently shaped update string, leaves the
			// previous timestamp text and is only printed.
			try {
				final SimpleDateFormat inputFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date date = inputFormat.parse(data.getDate_upd());
				final SimpleDateFormat dateFormat = new SimpleDateFormat(
						"dd.MM.yyyy");
				final SimpleDateFormat timeFormat = new SimpleDateFormat(
						"HH.mm");

				// A stored time of 14:05:00 yields the first label, then 14.05, then the second
				// label, and then the day in dd.MM.yyyy form.
				String formattedDateString = getString(R.string.update_date_label1) + " " + timeFormat.format(date) + " " + getString(R.string.update_date_label2) + " " + dateFormat.format(date);
				mTxtTimestamp.setText(formattedDateString);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void noDataError(final View view) {
		if (isAdded()) {
			hidePreloader();
			// Retry hides the error and repeats the whole load against the same root view.
			showError(R.string.no_card_data, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isAdded()) {
						hideError();
						getDataAndFillView(view);
					}
				}
			});
		}
	}

	private void cantUpdateError(final View view) {
		if (isAdded()) {
			hidePreloader();
			showError(R.string.no_card_updated, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isAdded()) {
						hideError();
						getDataAndFillView(view);
					}
				}
			});
		}
	}

	/**
	 * Returns a bitmap for the specified text.
	 * 
	 * @throws com.google.zxing.WriterException
	 *             if a problem occurs during writing
	 */
	Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int img_width,
			int img_height) throws WriterException {
		// A null id yields null, so the image view is cleared instead of failing.
		if (contents == null) {
			return null;
		}
		Map<EncodeHintType, Object> hints = null;
		// Hints stay null for Latin-1 text, which lets the writer use its default character set.
		String encoding = guessAppropriateEncoding(contents);
		if (encoding != null) {
			hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
			hints.put(EncodeHintType.CHARACTER_SET, encoding);
		}
		MultiFormatWriter writer = new MultiFormatWriter();
		BitMatrix result;
		try {
			result = writer.encode(contents, format, img_width, img_height,
					hints);
		} catch (IllegalArgumentException iae) {
			// Unsupported format
			return null;
		}
		// Width and height are read from the resulting matrix rather than assumed from the
		// requested size.
		int width = result.getWidth();
		int height = result.getHeight();
		// Pixels are stored row by row: module (x, y) lands at index y*width + x, so x=3, y=2 in a
		// 900-wide matrix is index 1803.
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			int offset = y * width;
			for (int x = 0; x < width; x++) {
				pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
			}
		}

		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	/**
	 * Returns UTF-8 as soon as one character is above 0xFF, for example the euro sign U+20AC; ids
	 * made only of ASCII or Latin-1 characters return null.
	 */
	private static String guessAppropriateEncoding(CharSequence contents) {
		// Very crude at the moment
		for (int i = 0; i < contents.length(); i++) {
			if (contents.charAt(i) > 0xFF) {
				return "UTF-8";
			}
		}
		return null;
	}

}
