/*
 * Shows one incoming message as an animated card, either a coupon or a content item, chosen by the
 * int stored under TYPE in the fragment arguments. onCreateView reads the arguments and keeps the
 * matching object. onViewCreated fills the title, text and image from that object and wires the
 * buttons. close plays an exit animation before destroy removes the fragment. Registered observers
 * hear about a tap on the read button, through the overload that matches the message type, and
 * then the card closes.
 */
package ralrotra.it.miny.data;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.near.sdk.reactions.contentplugin.model.Content;
import it.near.sdk.reactions.couponplugin.model.Coupon;

import java.util.Vector;

import ralrotra.common.ui.ULog;
import ralrotra.it.miny.R;
import ralrotra.it.miny.utils.ImageUtils;

public class Message extends Fragment {

	private static final String TAG = "Message";

	/**
	 * Argument keys for the bundle read in onCreateView; a coupon is read under the literal key
	 * "coupon" rather than under CONTENT.
	 */
	public static final String TYPE = "type";
	public static final String CONTENT = "content";
	public static final String RECIPE_ID = "recipe_id";
	public static final String FROM_NOTIFICATION = "from_notification";
	public static final String PERMISSION_TYPE = "permission_type";

	private Content data;
	private Coupon couponData;
	private RelativeLayout background;
	private RelativeLayout textContainer;
	private Handler closeHandler;
	private String recipeId;

	private int type;

	/**
	 * Listeners called by the read button; a Vector keeps duplicates, so an observer registered
	 * twice is called twice.
	 */
	private Vector<MessageObserver> observers = new Vector<MessageObserver>();

	private boolean minimized = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		ULog.d(TAG, "onCreateView Message");

		// getArguments must be non-null, since the type, the payload and the recipe id all come
		// from it; only one of couponData or data is set, depending on whether type equals
		// R.string.coupon.
		Bundle args = getArguments();
		type = args.getInt(TYPE);
		if (type == R.string.coupon)
			couponData = args.getParcelable("coupon");
		else
			data = args.getParcelable(CONTENT);

		recipeId = args.getString(RECIPE_ID);

		return inflater.inflate(R.layout.message, container, false);
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);

		textContainer = (RelativeLayout) v.findViewById(R.id.text_container);

		// Coupons show their name as title; content messages leave the title empty and render
		// contentString as HTML below it.
		if (type == R.string.coupon)
			((TextView) v.findViewById(R.id.title)).setText(couponData.name);
		else
			((TextView) v.findViewById(R.id.title)).setText("");

		if (type == R.string.coupon)
			((TextView) v.findViewById(R.id.txt))
					.setText(couponData.description);
		else
			((TextView) v.findViewById(R.id.txt)).setText(Html
					.fromHtml(data.contentString));
		
		
		ImageView img = (ImageView) v.findViewById(R.id.img);
		
		// The image loads only when a source exists: the coupon's small icon, or the small size of
		// the first content image. The grey background is shown both while loading and on failure.
		if (type == R.string.coupon) {
			if (couponData.getIconSet() != null && couponData.getIconSet().getSmallSize() != null) {
				Picasso.with(v.getContext())
						.load(couponData.getIconSet().getSmallSize())
						.placeholder(ImageUtils.getGreyBackground(v.getContext()))
						.error(ImageUtils.getGreyBackground(v.getContext()))
						.into(img);

			}
		} else {
			if (data.getImages_links() != null
					&& data.getImages_links().size() > 0) {
				Picasso.with(v.getContext())
						.load(data.getImages_links().get(0).getSmallSize())
						.placeholder(ImageUtils.getGreyBackground(v.getContext()))
						.error(ImageUtils.getGreyBackground(v.getContext()))
						.into(img);
			}

		}

		Animation openMessage = AnimationUtils.loadAnimation(v.getContext(),
				R.anim.open_message);
		v.startAnimation(openMessage);

		v.findViewById(R.id.btn_close).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						close();
					}
				});
		try {
			// A toast type hides the read button, but the listener below is still attached to it.
			if (type == R.string.toast)
				v.findViewById(R.id.btn_leggi).setVisibility(View.GONE);
			else
				((Button) v.findViewById(R.id.btn_leggi))
						.setText(R.string.read);

			v.findViewById(R.id.btn_leggi).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Each observer gets the payload that onCreateView stored for this
							// type, and only then does the card close.
							for (MessageObserver o : observers)
								if (type != R.string.coupon)
									o.onMessageTapped(data, type, recipeId);
								else
									o.onMessageTapped(couponData, type,
											recipeId);

							close();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void close() {
		try {
			// getView returns null once the view is gone, so the resulting exception is swallowed
			// and nothing happens.
			Animation closeMessage = AnimationUtils.loadAnimation(getView()
					.getContext(), R.anim.close_message);
			getView().startAnimation(closeMessage);
			closeMessage.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The fragment is removed only after the exit animation ends, so the card
					// stays visible while it plays.
					animation.setAnimationListener(null);
					destroy();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * Removes this fragment, even after the activity has saved its state; an exception, such as
	 * the one thrown when the fragment is no longer attached, is swallowed.
	 */
	public void destroy() {
		try {
			getActivity().getSupportFragmentManager().beginTransaction()
					.remove(this).commitAllowingStateLoss();
		} catch (Exception e) {
		}
	}

	/* Message Observer */
	public void registerObserver(MessageObserver o) {
		observers.add(o);
	}

	public void removeObserver(MessageObserver o) {
		observers.remove(o);
	}
}
