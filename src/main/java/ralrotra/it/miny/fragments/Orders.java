/*
 * Lists the user's orders. onCreateView binds the header text, and onViewCreated starts loading
 * through App.getData().getOrders(true, ...) behind the preloader. On success, the list gets an
 * OrderListAdapter and an empty view, and tapping an item JSON-encodes that order and hands it to
 * the router's order-detail route. On error, an offline error view offers a retry that reruns the
 * same load. Every callback checks isAdded first.
 */
package ralrotra.it.miny.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linearlistview.LinearListView;

import java.util.List;

import ralrotra.common.data.JSON;
import ralrotra.common.ui.ULog;
import ralrotra.it.miny.App;
import ralrotra.it.miny.R;
import ralrotra.it.miny.adapters.OrderListAdapter;
import ralrotra.it.miny.listeners.OrdersLoaderListener;
import ralrotra.it.miny.pojos.Order;
import ralrotra.it.miny.utils.MiNyAnalyticUtils;

public class Orders extends MiNyBaseFragment {
	private static final String TAG = "Orders";
	private TextView mTextViewHeader;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.orders, container, false);
		mTextViewHeader = (TextView)view.findViewById(R.id.welcome_header_textview);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Loading starts here rather than in onCreateView because the callbacks look up the list
		// and the empty view inside this root view.
		getOrdersAndSetList(view);
	}

	@Override
	public void onResume() {
		super.onResume();
		MiNyAnalyticUtils.ordersScreen();
	}

	/**
	 * The root view v is captured by the listeners, so the retry reloads into the same views.
	 */
	private void getOrdersAndSetList(final View v) {
		showPreloader();
		App.getData().getOrders(true, new OrdersLoaderListener() {
			@Override
			public void onDataLoaded(final List<Order> orders) {
				// The answer can arrive after the fragment has been detached, so nothing is
				// touched unless it is still added.
				if (Orders.this.isAdded()) {
					hidePreloader();
					LinearListView list = (LinearListView) v.findViewById(R.id.list);
					final OrderListAdapter la = new OrderListAdapter(v.getContext(), orders);
					list.setAdapter(la);
					// With an empty order list, this empty view is shown instead of rows.
					list.setEmptyView(v.findViewById(R.id.empty));
					list.setOnItemClickListener(new LinearListView.OnItemClickListener() {
						@Override
						public void onItemClick(LinearListView arg0, View view, int position, long id) {
							ULog.d("TAG", "open order " + position);
							try {
								// The tapped order is passed on as a JSON string. Any encoding or
								// routing exception is only printed, and nothing opens.
								App.getRouter().openOrderDetail(view.getContext(), JSON.encode(orders.get(position)));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			}

			@Override
			public void onLoadingError(String error) {
				if (Orders.this.isAdded()) {
					hidePreloader();
					ULog.d("orders", error);
					showError(R.string.offline_error, new View.OnClickListener() {
						@Override
						public void onClick(View button) {
							// Checks again that the fragment is attached when the retry is
							// clicked, hides the error and restarts the whole load, preloader
							// included.
							if (Orders.this.isAdded()) {
								hideError();
								getOrdersAndSetList(v);
							}
						}
					});
				}
			}
		});

		// Set right away, whatever the outcome of the load.
		mTextViewHeader.setText(getString(R.string.orders));
	}
}
