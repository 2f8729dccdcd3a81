/*
 * Shows one order that arrives as a JSON string in the "order" argument. onCreateView decodes it
 * before inflating, and a decode error leaves the order null. onViewCreated binds every view
 * through findViews, hides the checkout button, and then fills the screen: reference, reformatted
 * date, order rows through OrderItemsAdapter, product count, totals with discount handling,
 * delivery and invoice addresses, carrier and payment. Each onResume reports the order-details
 * screen to analytics.
 */
package ralrotra.it.miny.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linearlistview.LinearListView;

import java.io.IOException;
import java.text.ParseException;

import ralrotra.common.data.JSON;
import ralrotra.common.ui.DateUtilities;
import ralrotra.common.ui.TextViewUtilities;
import ralrotra.common.ui.UToast;
import ralrotra.it.miny.R;
import ralrotra.it.miny.adapters.OrderItemsAdapter;
import ralrotra.it.miny.pojos.CartRemoteProduct;
import ralrotra.it.miny.pojos.Order;
import ralrotra.it.miny.utils.MiNyAnalyticUtils;

public class OrderDetail extends Fragment {
	private static final String TAG = "OrderDetail";


	/**
	 * Adapter over the order's rows; it is created in onViewCreated only when an order was
	 * decoded.
	 */
	private OrderItemsAdapter productsAdapter;
	private TextView txtTitle;
	private TextView txtDate;
	private TextView txtAddressTitle;
	private TextView txtAddressSubtitle;
	private TextView txtAddressTitle2;
	private TextView txtAddressSubtitle2;
	private TextView txtCarrierTitle;
	private TextView txtCarrierSubtitle;
	private TextView txtPaymentTitle;
	private TextView txtPaymentSubtitle;
	private LinearListView productsContainer;

	private TextView mTextViewProducts;
	private TextView productTotal;
	private TextView mTextViewDiscounts;
	/**
	 * The checkout button exists in the layout, but onViewCreated always hides it on this screen.
	 */
	private View btnCheckout;
	/**
	 * Set only in onCreateView, and left null when decoding fails; onViewCreated tests for that
	 * before reading any field.
	 */
	private Order order;


	/**
	 * Binds every view field from the inflated root, so it has to run before onViewCreated touches
	 * any of them.
	 */
	private void findViews(View rootView) {
		txtTitle = (TextView) rootView.findViewById(R.id.txt_title);
		txtDate = (TextView) rootView.findViewById(R.id.txt_date);
		productsContainer = (LinearListView) rootView
				.findViewById(R.id.products_container);


		txtAddressTitle = (TextView) rootView
				.findViewById(R.id.txt_address_title);
		txtAddressSubtitle = (TextView) rootView
				.findViewById(R.id.txt_address_subtitle);


		txtAddressTitle2 = (TextView) rootView
				.findViewById(R.id.txt_address_title2);
		txtAddressSubtitle2 = (TextView) rootView
				.findViewById(R.id.txt_address_subtitle2);

		txtCarrierTitle = (TextView) rootView
				.findViewById(R.id.txt_carrier_title);
		txtCarrierSubtitle = (TextView) rootView
				.findViewById(R.id.txt_carrier_subtitle);

		txtPaymentTitle = (TextView) rootView
				.findViewById(R.id.txt_payment_title);
		txtPaymentSubtitle = (TextView) rootView
				.findViewById(R.id.txt_payment_subtitle);
		mTextViewProducts = (TextView) rootView
				.findViewById(R.id.textViewHeaderCartProducts);
		productTotal = (TextView) rootView
				.findViewById(R.id.textViewHeaderCartProductsAndPrice);
		mTextViewDiscounts = (TextView) rootView
				.findViewById(R.id.textViewHeaderCartProductsAndPriceDiscount);
		btnCheckout = rootView.findViewById(R.id.btn_checkout);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)

	{
		try {
			// Reads the "order" argument and decodes it into an Order. Only IOException is caught
			// here.
			order = JSON.decode(getArguments().getString("order"), Order.class);
		}catch (IOException e) {
            e.printStackTrace();
			// getView() is still null during onCreateView, so the activity supplies the context.
			UToast.show(getActivity(), R.string.server_error);
		}
		return inflater.inflate(R.layout.order_detail, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		findViews(view);
		btnCheckout.setVisibility(View.GONE);
		// An order that failed to decode leaves the screen empty, after the error toast.
		if (order == null)
			return;
		txtTitle.setText(order.getReference());
		try {
			// Reparses the stored date from "yyyy-MM-dd hh:mm:ss" into day/month/year. If parsing
			// fails, the exception is only printed and the date text is not set.
			txtDate.setText(DateUtilities.parseAndFormat(order.getDate_add(),
					"yyyy-MM-dd hh:mm:ss", "dd/MM/yyyy"));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		productsAdapter = new OrderItemsAdapter(view.getContext(), order.getRows());
		LinearListView prodList = (LinearListView) view.findViewById(R.id.products_container);
		prodList.setAdapter(productsAdapter);
		// Sums row quantities rather than counting rows, so two rows with quantities 2 and 3 give
		// 5. That number both picks the plural form and fills it in.
		int productCount = 0;
		for(CartRemoteProduct remoteProduct : order.getRows()) {
			productCount+=remoteProduct.getQuantity();
		}
		mTextViewProducts.setText(getResources().getQuantityString(R.plurals.product_s_price, productCount, productCount));
		// The shown total is products plus shipping plus wrapping, the last two tax-included. For
		// example 20.0 + 5.0 + 0.0 gives 25.0, formatted by float_euro_to_string.
		productTotal.setText(getResources().getString(R.string.float_euro_to_string, (order.getTotal_products()+order.getTotal_shipping_tax_incl()+order.getTotal_wrapping_tax_incl())));
		// A positive tax-included discount strikes through the gross total and shows the paid
		// total beside it. With no discount, the discount line is hidden and the strike is removed
		// explicitly.
		if(order.getTotal_discounts_tax_incl()>0.0f)
		{
			TextViewUtilities.setStriked(productTotal);
			mTextViewDiscounts.setVisibility(View.VISIBLE);
			mTextViewDiscounts.setText(getString(R.string.float_euro_to_string, order.getTotal_paid_tax_incl()));
		}
		else
		{
			mTextViewDiscounts.setVisibility(View.GONE);
			TextViewUtilities.desetStriked(productTotal);
		}
		// Name and address lines are each joined with a single space. The invoice address below is
		// filled the same way.
		txtAddressTitle.setText(order.getAddress_delivery().getFirstname()
				+ " " + order.getAddress_delivery().getLastname());

		txtAddressSubtitle.setText(order.getAddress_delivery().getAddress1()
				+ " " + order.getAddress_delivery().getAddress2());
		txtAddressTitle2.setText(order.getAddress_invoice().getFirstname()+" "+order.getAddress_invoice().getLastname());
		txtAddressSubtitle2.setText(order.getAddress_invoice().getAddress1()+" "+order.getAddress_invoice().getAddress2());

		txtCarrierTitle.setText(order.getCarrier_name());
		txtPaymentTitle.setText(order.getPayment());

	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Runs on every resume, not only the first display.
		MiNyAnalyticUtils.orderDetailsScreen();
	}
}
