/*
 * A header fragment with four buttons and a cart-count label. The cart, user, home-logo and search
 * buttons each ask the app router to open a section, using the clicked view's context. The label
 * shows the cart manager's size. Other code calls updateCartIndicator after the cart changes: the
 * no-argument form animates the cart button and vibrates, while the boolean form can refresh the
 * label silently. Before onViewCreated has bound the label, an update only logs an error.
 */
package ralrotra.it.miny.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.YoYo;

import ralrotra.common.ui.ULog;
import ralrotra.it.miny.App;
import ralrotra.it.miny.R;

public class MiNyHeaderButtons extends Fragment
{
	private static final String	TAG	= "MiNyHeaderButtons";

	/**
	 * Stays null until onViewCreated binds it, and updateCartIndicator checks for that before
	 * writing to it.
	 */
	private TextView			mBtnCartLabel;
	private ImageView			mBtnMiNyHome;
	private ImageView			mBtnSearch;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.header_buttons, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		mBtnCartLabel = (TextView) view.findViewById(R.id.btn_cart_label);
		mBtnMiNyHome = (ImageView) view.findViewById(R.id.home_logo);
		mBtnSearch= (ImageView) view.findViewById(R.id.home_search);
		// Unlike the other three buttons, the cart route goes through the three-argument
		// openSectionByTag with null as its last argument.
		view.findViewById(R.id.btn_cart).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				App.getRouter().openSectionByTag(v.getContext(), R.string.section_checkout_cart, null);
			}
		});
		// The first fill runs without animation, so showing the header neither shakes the cart nor
		// vibrates.
		updateCartIndicator(false);
		view.findViewById(R.id.btn_user).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				App.getRouter().openSectionByTag(v.getContext(), R.string.section_user_home);
			}
		});
		mBtnMiNyHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				App.getRouter().openSectionByTag(view.getContext(), R.string.section_home);
			}
		});
		mBtnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				App.getRouter().openSectionByTag(view.getContext(), R.string.section_product_search);
			}
		});
	}

	/**
	 * Shortcut for callers reacting to a cart change, so it always animates and vibrates.
	 */
	public void updateCartIndicator()
	{
		updateCartIndicator(true);
	}

	public void updateCartIndicator(boolean animate)
	{
		String quantity;
		// The size is read twice, once to compare and once to format. Counts up to 99 are shown as
		// they are, and 100 or more collapse to "99+", so a size of 42 shows "42" and a size of
		// 100 shows "99+".
		if (App.getCartManager().size() < 100)
		{
			quantity = String.valueOf(App.getCartManager().size());
		}
		else
		{
			quantity = "99+";
		}

		if (mBtnCartLabel != null)
		{
			mBtnCartLabel.setText(quantity);
			if (animate)
			{
				// Plays the cart animation for 700 ms on the cart button, then vibrates for 200
				// ms. Both steps reach the button and the context through getView().
				YoYo.with(new MiNyCartAnimator()).duration(700).playOn(getView().findViewById(R.id.btn_cart));
				Vibrator vibrator = (Vibrator) getView().getContext().getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(200);
			}
		}
		else
		{
			// This branch runs when the label was never bound, that is, when the method is called
			// before onViewCreated.
			ULog.e(TAG, "can't update cart indicator, view not loaded?");
		}
	}
}
