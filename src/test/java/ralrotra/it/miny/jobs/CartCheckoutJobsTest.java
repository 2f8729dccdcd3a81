/*
 * Drives the shop app through the Host as a user would, tapping, typing, choosing, swiping, going
 * back and answering PayPal's activity, then checks two things: the screen text, through seen and
 * count, and the stub server's JSON snapshot, through cart and order. Each test begins from
 * JobsBase's setUp, which gives fresh statics, a server on the app's port and an app started by a
 * guest who refused the location permission. The helpers toPayment and cartAs chain the steps that
 * most tests share. Their fixed taps of btn_checkout step through address, carrier and points in
 * that order.
 */
package ralrotra.it.miny.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.fasterxml.jackson.databind.JsonNode;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.paypal.android.sdk.payments.ProofOfPayment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.LockSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ralrotra.common.data.JSON;
import ralrotra.it.miny.App;
import ralrotra.it.miny.R;
import ralrotra.it.miny.adapters.AddressListAdapter;
import ralrotra.it.miny.adapters.CarriersListAdapter;
import ralrotra.it.miny.adapters.PointOptionListAdapter;
import ralrotra.it.miny.listeners.SelectionListener;
import ralrotra.it.miny.pojos.Address;
import ralrotra.it.miny.pojos.Carrier;
import ralrotra.it.miny.pojos.CheckoutPointOption;

/**
 * Issue 10's jobs run through the start as a new user runs them: the cart, the wishlist, the checkout, a non-PayPal
 * payment and PayPal (whose servers can't be had: only a test's own answer completes it); then the rules and error
 * paths they rest on (totals, a voucher, an empty cart, a missing address, a refused payment).
 */
@RunWith(RobolectricTestRunner.class)
public class CartCheckoutJobsTest extends JobsBase {

	private static final String TAG = "CartCheckoutJobsTest";
	@Test
	public void cartJob() {
		host.tap("Add to cart"); // a tile on Home, as a guest
		seen("[toast] \"Product added to the cart\"", "btn_cart_label \"1\"");
		host.tap("btn_img"); // its product page
		host.choose("quantity_spinner", "2");
		host.tap("btn_add_to_cart");
		seen("btn_cart_label \"3\"");
		host.back();
		// Logging in at the cart carries the guest's three units over. Afterwards the server's
		// cart for user "1" holds them as one row of quantity 3.
		cartAs(MARIO, "miny1234");
		// The price of 143.76 € for 3 units gives 47.92 € each, the unit price used in the totals
		// below.
		seen("textViewHeaderCartProducts \"3 products\"", "textViewHeaderCartProductsAndPrice \"143.76 €\"",
				"txt_title \"Red summer dress\"");
		assertEquals(3, cart("1").path("rows").path(0).path("quantity").asInt());
		host.choose("quantity_spinner", "1");
		seen("\"1 product\"", "textViewHeaderCartProductsAndPrice \"47.92 €\"");
		// The quantity change is reported by exactly one toast, not one per redraw.
		assertEquals(1, count(host.screen(), "[toast] \"Quantity updated\""));
		host.type("text_view_voucher_value", "WELCOME10");
		host.tap("OK");
		// WELCOME10 takes ten percent off: 47.92 × 0.9 = 43.128, shown rounded as 43.13 €.
		seen("textViewHeaderCartProductsAndPriceDiscount \"43.13 €\"");
		assertFalse(host.screen().contains("Quantity updated")); // redrawing the line changes nothing
		// A left swipe removes the line and offers Undo. The right swipe below moves it to the
		// wishlist instead.
		host.swipe("products_container", "1", "left");
		seen("snackbar_text \"Product removed from the cart\"", "\"0 products\"", "btn_cart_label \"0\"");
		host.tap("Undo");
		seen("\"1 product\"", "txt_title \"Red summer dress\"", "btn_cart_label \"1\"");
		host.swipe("products_container", "1", "right");
		seen("[toast] \"Product added to the wishlist\"", "txt_title \"Red summer dress\"");
		// The product's id, 101, is now the only entry in user 1's wishlist on the server.
		assertEquals("[\"101\"]", server.snapshot().path("wishlists").path("1").toString());
		// The voucher stays on the server cart after its line went to the wishlist.
		assertEquals("WELCOME10", cart("1").path("discount_name").asText());
	}

	@Test
	public void wishlistJob() {
		host.tap("home_header_wishlist"); // a guest logs in first
		seen("welcome_header_textview \"Log in\"");
		logIn(MARIO, "miny1234");
		// Logging in from the wishlist header lands on the wishlist itself, empty for this user.
		seen("fragment_category_parent_category_name \"Wishlist\"", "empty \"Nothing here yet\"");
		host.back();
		host.tap("btn_save_product"); // the tile's box
		seen("[toast] \"Product added to the wishlist\"", "btn_save_product [x]");
		host.tap("btn_img");
		// The tile's box and the product page's box show the same wishlist state.
		seen("btn_save_product [x] \"Wishlist\"");
		host.tap("btn_save_product"); // and the product page's
		seen("[toast] \"Product removed from the wishlist\"", "btn_save_product [ ] \"Wishlist\"");
		host.tap("btn_save_product");
		seen("[toast] \"Product added to the wishlist\"");
		host.back();
		host.tap("btn_user");
		host.tap("Wishlist");
		seen("griglia list (1 rows)", "txt_title \"Red summer dress\"");
		host.tap("btn_save_product"); // a line removed
		seen("empty \"Nothing here yet\"");
		// Removing the last line from the wishlist screen leaves an empty array on the server, not
		// a missing node.
		assertEquals("[]", server.snapshot().path("wishlists").path("1").toString());
	}

	@Test
	public void checkoutJob() {
		host.tap("Add to cart");
		cartAs(MARIO, "miny1234");
		host.tap("btn_checkout");
		seen("billing_address_spinner spinner \"Home", "address_billing_info_address \"Via Dante 7\"");
		// The new address is added from the address step and must exist before the delivery
		// spinner can offer it.
		host.tap("Add an address"); // one more on the way, in France
		fillAddress("Office", "RSSMRA85D12F205X", "12 Rue de Rivoli", "Paris", "75001");
		host.choose("country", "France");
		host.tap("btn_confirm");
		// Unticking this box shows the delivery spinner, so delivery can differ from billing.
		host.tap("Deliver to the billing address");
		host.choose("delivery_address_spinner", "Office");
		seen("address_delivery_info_address \"12 Rue de Rivoli\"");
		host.type("address_comment", "Ring twice");
		host.tap("btn_checkout");
		// The first carrier offered for a French address is preselected, and the Express courier
		// offered elsewhere is not listed.
		seen("txt_title \"International courier\"", "radio_button [x]"); // the carriers of France
		assertFalse(host.screen().contains("Express courier"));
		host.tap("This is a gift");
		seen("checkbox_gift [x]", "textViewHeaderCartProductsAndPrice \"65.32 €\"");
		host.tap("btn_checkout");
		seen("txt_available_points \"Available points: 320\"");
		host.choose("discounts_spinner", "Use 100 points for 5.00 € off");
		// The chosen points option takes 5.00 € off: 65.32 − 5.00 = 60.32.
		seen("textViewHeaderCartProductsAndPriceDiscount \"60.32 €\"");
		host.tap("Bank transfer");
		host.tap("btn_checkout");
		seen("android:alertTitle \"Order received\"", "btn_cart_label \"0\"", "home_categories_list");
		JsonNode order = order(0);
		String office = order.path("id_address_delivery").asText();
		assertEquals("Paris", order.path("address_delivery").path("city").asText());
		// Billing stays on Mario's first address, with id 1, while delivery points to the new one,
		// as checked further down.
		assertEquals("1", order.path("id_address_invoice").asText());
		assertEquals("4", order.path("id_carrier").asText());
		assertEquals("1", order.path("gift").asText());
		assertEquals("Ring twice", order.path("comment").asText());
		assertEquals("1", order.path("points_to_use").asText());
		assertEquals("Awaiting bank transfer", order.path("state_name").asText());
		assertEquals(60.32, order.path("total_paid_tax_incl").asDouble(), 0.001);
		assertFalse(office.equals("1"));
		// After the order, both the app's cart and the server's cart for user 1 are gone.
		assertEquals(0, App.getCartManager().size());
		assertTrue(cart("1").isMissingNode());
	}

	@Test
	public void cashOnDeliveryJob() {
		toPayment();
		host.tap("Cash on delivery");
		// The summary's total is the product plus shipping: 47.92 + 12.90 = 60.82.
		seen("txt_summary \"Cash on delivery: shipping 12.90 Euro, discounts 0.00 Euro, total 60.82 Euro",
				"btn_checkout button \"Confirm order\"");
		host.tap("btn_checkout");
		seen("android:alertTitle \"Order received\"", "btn_cart_label \"0\"");
		// No activity outside the app is opened for this payment method, unlike PayPal.
		assertFalse(host.screen().contains("(outside)"));
		assertEquals("Awaiting cash on delivery", order(0).path("state_name").asText());
		assertEquals(60.82, order(0).path("total_paid_tax_incl").asDouble(), 0.001);
	}

	@Test
	public void payPalJob() {
		toPayment();
		host.tap("PayPal");
		seen("btn_checkout button \"Pay with PayPal\"");
		host.tap("btn_checkout");
		// The marker "(outside)" stands for an activity outside the app, here PayPal's
		// PaymentActivity. The order already exists on the server before PayPal answers.
		seen("(outside)", "PaymentActivity");
		assertEquals("Awaiting PayPal payment", order(0).path("state_name").asText());
		host.back(); // PayPal's servers can't be had: the payment does not complete
		// Going back counts as a payment that never completed. The cart is already empty, and the
		// order is marked as an error without a PayPal id.
		seen("== DrawerActivity ==", "btn_cart_label \"0\"");
		assertEquals("Payment error", order(0).path("state_name").asText());
		assertTrue(order(0).path("paypal_id").isMissingNode());
	}

	@Test
	public void totalsCountUnitsCapALineAt999AndAddShippingAndWrapping() {
		host.tap("btn_img");
		host.choose("quantity_spinner", "999");
		host.tap("btn_add_to_cart");
		// The cart badge caps its label at "99+" while the cart holds 999 units.
		seen("btn_cart_label \"99+\"");
		host.tap("btn_add_to_cart");
		seen("[toast] \"Maximum quantity reached\"");
		// A further add of the same product is refused, so the line stays at 999 units.
		assertEquals(999, App.getCartManager().size());
		host.back();
		cartAs(MARIO, "miny1234");
		// 999 × 47.92 = 47872.08, so the header counts units, not lines.
		seen("textViewHeaderCartProducts \"999 products\"", "textViewHeaderCartProductsAndPrice \"47872.08 €\"");
		host.choose("quantity_spinner", "2"); // 95.84 €: shipping is paid
		host.tap("btn_checkout");
		host.tap("btn_checkout");
		// 2 × 47.92 = 95.84, which is below 100 €, so the chosen carrier's 9.9 € is added: 95.84 +
		// 9.90 = 105.74.
		seen("textViewHeaderCartProductsAndPrice \"105.74 €\"", "txt_price \"9.9 €\"");
		assertEquals(1, count(host.screen(), "txt_free_shipping")); // only the free carrier
		host.tap("This is a gift");
		// Gift wrapping adds 2.50 €: 108.24 − 105.74.
		seen("textViewHeaderCartProductsAndPrice \"108.24 €\"");
		host.back();
		host.back();
		host.choose("quantity_spinner", "3"); // 143.76 €: from 100 € shipping is free
		host.tap("btn_checkout");
		host.tap("btn_checkout");
		// At 143.76 € every carrier is free, and the total holds the products alone.
		seen("textViewHeaderCartProducts \"3 products\"", "textViewHeaderCartProductsAndPrice \"143.76 €\"");
		assertEquals(3, count(host.screen(), "txt_free_shipping \"Free shipping\""));
	}

	@Test
	public void aVoucherMustBeTypedAnUnknownOneTakesNothingOffAndAKnownOneLastsToThePayment() {
		host.tap("Add to cart");
		cartAs(MARIO, "miny1234");
		host.tap("OK");
		// Tapping OK with an empty code field gives a prompt and nothing is sent.
		seen("[toast] \"Please enter a coupon code\"");
		host.type("text_view_voucher_value", "NOPE");
		host.tap("OK");
		// An unknown code shows no discount line and leaves no discount_name on the server cart.
		assertFalse(host.screen().contains("textViewHeaderCartProductsAndPriceDiscount"));
		assertTrue(cart("1").path("discount_name").isMissingNode());
		// The spaces around the code are ignored, because SAVE5 is accepted and recorded without
		// them.
		host.type("text_view_voucher_value", " SAVE5 ");
		host.tap("OK");
		// SAVE5 takes a flat 5.00 €: 47.92 − 5.00 = 42.92.
		seen("textViewHeaderCartProductsAndPriceDiscount \"42.92 €\"");
		host.tap("btn_checkout");
		host.tap("btn_checkout");
		host.tap("btn_checkout");
		host.tap("Bank transfer");
		seen("discounts 5.00 Euro, total 52.82 Euro");
		host.tap("btn_checkout");
		assertEquals("SAVE5", order(0).path("discount_name").asText());
		assertEquals(52.82, order(0).path("total_paid_tax_incl").asDouble(), 0.001);
	}

	@Test
	public void anEmptyCartOrAMissingAddressStopsTheCheckout() {
		cartAs(GIULIA, "giulia2024");
		host.tap("btn_skip"); // the optional profile
		// Giulia's cart is empty, so opening it returns to Home with a toast.
		seen("[toast] \"Your cart is empty\"", "home_categories_list");
		host.tap("Add to cart");
		host.tap("btn_cart");
		host.swipe("products_container", "1", "left"); // the last line
		// With no lines left the Next button is disabled, and tapping it below does not reach the
		// address step.
		seen("btn_checkout button disabled \"Next\"", "\"0 products\"");
		host.tap("btn_checkout");
		assertFalse(host.screen().contains("billing_address_spinner"));
		assertEquals(0, cart("2").path("rows").size());
		host.tap("Undo");
		host.tap("btn_checkout");
		// Giulia has no address, so the billing spinner only offers to add one.
		seen("billing_address_spinner spinner \"No address yet: add one");
		host.tap("btn_checkout");
		seen("[toast] \"Please choose an address\"", "billing_address_spinner");
		// A refused address step stores no delivery address on the server cart.
		assertTrue(cart("2").path("id_address_delivery").isMissingNode());
	}

	@Test
	public void aRefusedPayPalPaymentIsReportedAndOnlyAConfirmedOneIsAccepted() {
		toPayment();
		host.tap("PayPal");
		host.tap("btn_checkout");
		// An invalid-extras result from PayPal is reported, and the first order is left as a
		// payment error.
		host.answer(PaymentActivity.RESULT_EXTRAS_INVALID, null);
		seen("[toast] \"The PayPal payment did not complete\"", "== DrawerActivity ==");
		assertEquals("Payment error", order(0).path("state_name").asText());

		// A second order is built from a refilled cart. Orders are indexed in the order they were
		// made.
		host.tap("Add to cart");
		host.tap("btn_cart");
		host.tap("btn_checkout");
		host.tap("btn_checkout");
		host.tap("btn_checkout");
		host.tap("PayPal");
		host.tap("btn_checkout");
		// the test's own answer: PayPal's confirmation, built through the SDK's Parcelable
		host.answer(Activity.RESULT_OK, new Intent().putExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION, confirmation("PAY-1TEST")));
		seen("android:alertTitle \"Payment completed\"", "btn_cart_label \"0\"");
		// Only the confirmed payment is accepted, and it carries the confirmation's payment id.
		// The earlier order keeps its error state.
		assertEquals("Payment accepted", order(1).path("state_name").asText());
		assertEquals("PAY-1TEST", order(1).path("paypal_id").asText());
		assertEquals("Payment error", order(0).path("state_name").asText());
	}

	/** Opens the cart; a guest logs in first. */
	private void cartAs(String email, String password) {
		// This helper calls logIn every time, so it expects the login form to appear. Each caller
		// uses it while still a guest.
		host.tap("btn_cart");
		logIn(email, password);
	}

	/** Home's first top seller into the cart, then as Mario to the payment step: his address, the first carrier. */
	private void toPayment() {
		host.tap("Add to cart");
		cartAs(MARIO, "miny1234");
		host.tap("btn_checkout");
		host.tap("btn_checkout");
		host.tap("btn_checkout");
		// The payment step lists three options, the ones tapped elsewhere: Bank transfer, Cash on
		// delivery and PayPal.
		seen("options_list list (3 rows)");
	}

	private static int count(String screen, String text) {
		// Pattern.quote makes the text literal, and the limit -1 keeps trailing empty pieces so a
		// match at the very end still counts. For example, "a x b x" split on "x" gives three
		// pieces, which means two matches; without -1 the trailing piece would be dropped and the
		// count would be one.
		return screen.split(java.util.regex.Pattern.quote(text), -1).length - 1;
	}

	private JsonNode cart(String userId) {
		// Jackson's path returns a missing node rather than null when a key is absent, so callers
		// can test isMissingNode without checking for null.
		return server.snapshot().path("carts").path(userId);
	}

	private JsonNode order(int index) {
		return server.snapshot().path("orders").path(index);
	}

	/** PayPal's answer to a completed payment, made as the SDK makes it: from its Parcelable. */
	private static PaymentConfirmation confirmation(String paymentId) {
		// The proof's strings are written in sequence, in the order its CREATOR reads them. The
		// parcel is then rewound to position 0 so reading starts at the first one.
		Parcel proof = Parcel.obtain();
		for (String s : new String[] {"approved", paymentId, "2024-05-01T10:00:00Z", PayPalPayment.PAYMENT_INTENT_SALE, null})
			proof.writeString(s);
		proof.setDataPosition(0);
		Parcel parcel = Parcel.obtain();
		parcel.writeString(PayPalConfiguration.ENVIRONMENT_SANDBOX);
		// A null parcelable fills the slot that precedes the proof in the confirmation's layout.
		parcel.writeParcelable(null, 0);
		parcel.writeParcelable((ProofOfPayment) ProofOfPayment.CREATOR.createFromParcel(proof), 0);
		parcel.setDataPosition(0);
		PaymentConfirmation confirmation = (PaymentConfirmation) PaymentConfirmation.CREATOR.createFromParcel(parcel);
		// Both parcels are recycled only after createFromParcel has finished reading them.
		proof.recycle();
		parcel.recycle();
		return confirmation;
	}

	@Test
	public void aProductTakenOffTheWishlistOnItsPageLeavesTheWishlistShown() {
		host.tap("home_header_wishlist");
		logIn(MARIO, "miny1234");
		host.back();
		host.tap("btn_save_product"); // a tile's box
		host.tap("home_header_wishlist");
		seen("griglia list (1 rows)", "txt_title \"Red summer dress\"");
		host.tap("btn_img");
		host.tap("btn_save_product"); // off the wishlist on its page
		host.back();
		// Coming back from the product page, the wishlist reloads and drops the product that was
		// taken off there.
		seen("empty \"Nothing here yet\"");
		assertFalse(host.screen().contains("Red summer dress"));
	}

	/** A list row scrolled away and bound again for another item (as a ListView recycles it) reports no choice. */
	@Test
	public void aRadioRowBoundAgainForAnotherItemReportsNoChoice() throws IOException {
		Context context = host.activity();
		ListView parent = new ListView(context);
		List<String> told = new ArrayList<>();
		SelectionListener listener = new SelectionListener() {
			@Override
			public void onSelectionChanged(String id) {
				told.add(id);
			}
		};
		String two = "[{\"id\": \"1\"}, {\"id\": \"2\"}]"; // the second one chosen
		AddressListAdapter addresses = new AddressListAdapter(context, R.layout.address_list_item_noradio,
				JSON.decodeList(two, Address.class), "2");
		addresses.setAddressListener(listener);
		// Row 0's view is passed back as convertView for item 1, as a ListView recycles rows. Item
		// 1 is the preselected id "2", so the rebind checks its radio without the user choosing
		// anything.
		addresses.getView(1, addresses.getView(0, null, parent), parent);
		CarriersListAdapter carriers = new CarriersListAdapter(context, R.layout.carrier_list_item, JSON.decodeList(two, Carrier.class), "2");
		carriers.setSelectionListener(listener);
		// Carriers and point options share the carrier_list_item layout, and each goes through the
		// same rebind.
		carriers.getView(1, carriers.getView(0, null, parent), parent);
		PointOptionListAdapter points = new PointOptionListAdapter(context, R.layout.carrier_list_item,
				JSON.decodeList(two, CheckoutPointOption.class), "2");
		points.setSelectionListener(listener);
		View row = points.getView(1, points.getView(0, null, parent), parent);
		((RadioButton) row.findViewById(R.id.radio_button)).setChecked(false); // and unchecked
		// Neither the rebinds nor the programmatic uncheck may reach the listener.
		assertEquals("[]", told.toString());
	}

	@Test
	public void aRestoredPaymentStepKeepsThePayPalChoice() {
		toPayment();
		host.tap("PayPal");
		// The recreate helper in JobsBase rebuilds the top activity from its saved state.
		recreate(); // a rotation
		seen("btn_checkout button \"Pay with PayPal\"");
		host.tap("btn_checkout");
		seen("(outside)", "PaymentActivity");
		assertEquals("Awaiting PayPal payment", order(0).path("state_name").asText());
	}

	@Test
	public void aRestoredDeliveryStepKeepsTheChosenCarrier() {
		host.tap("Add to cart");
		cartAs(MARIO, "miny1234");
		host.tap("btn_checkout");
		host.tap("btn_checkout");
		// The second radio is picked so that the order's carrier id can show it outlived the
		// recreation.
		host.tap("radio_button#2"); // Standard mail
		recreate();
		host.tap("btn_checkout");
		host.tap("Bank transfer");
		host.tap("btn_checkout");
		assertEquals("2", order(0).path("id_carrier").asText());
	}

	@Test
	public void theCartStillFollowsItsChangesAfterAnotherScreenWasOnTop() {
		host.tap("Add to cart");
		cartAs(MARIO, "miny1234");
		host.tap("btn_user");
		host.back();
		// This swipe happens after another screen was on top and then closed. The disabled Next
		// button shows the cart screen still saw the removal.
		host.swipe("products_container", "1", "left");
		seen("products_container list (1 rows)", "btn_checkout button disabled \"Next\"");
	}

	@Test
	public void aDeliveryAddressChosenBeforeTheBoxWasTickedAndClearedIsTheOneSent() {
		host.tap("Add to cart");
		cartAs(MARIO, "miny1234");
		host.tap("btn_checkout");
		host.tap("Add an address");
		fillAddress("Office", "RSSMRA85D12F205X", "12 Rue de Rivoli", "Paris", "75001");
		host.choose("country", "France");
		host.tap("btn_confirm");
		host.tap("Deliver to the billing address");
		host.choose("delivery_address_spinner", "Office");
		// Ticking and unticking the box again must not lose Office as the delivery address.
		host.tap("Deliver to the billing address");
		host.tap("Deliver to the billing address");
		seen("address_delivery_info_address \"12 Rue de Rivoli\"");
		host.tap("btn_checkout");
		seen("txt_title \"International courier\"");
		// The server cart's delivery address is the new one, not Mario's first, whose id is 1.
		assertFalse(cart("1").path("id_address_delivery").asText().equals("1"));
	}

	@Test
	public void aPayPalOrderAnsweredAfterTheUserStepsBackStillGoesToPayPal() throws InterruptedException {
		toPayment();
		host.tap("PayPal");
		// The latch opens only once the thread holds the server object's monitor. Without it, the
		// click might run before the lock is taken.
		CountDownLatch held = new CountDownLatch(1);
		Object answers = server;
		new Thread(() -> { // the server answers a second late
			synchronized (answers) {
				held.countDown();
				// The monitor is held for one second, so anything in the server that waits on it
				// waits that long.
				LockSupport.parkNanos(1_000_000_000L);
			}
		}).start();
		held.await();
		host.activity().findViewById(R.id.btn_checkout).performClick(); // and back at once
		// The back press comes at once, while that second runs. The order must still reach
		// PayPal's activity.
		host.back();
		seen("(outside)", "PaymentActivity");
		assertEquals("Awaiting PayPal payment", order(0).path("state_name").asText());
	}

	@Test
	public void theWishlistStillReloadsWhenItComesBackFromAProductPage() {
		host.tap("home_header_wishlist");
		logIn(MARIO, "miny1234");
		host.back();
		host.tap("btn_save_product"); // Home's top seller into the wishlist
		host.tap("btn_user");
		host.tap("Wishlist");
		host.tap("btn_img"); // its product page, and back
		host.back();
		// Unticking on the reloaded wishlist removes the line, and the list shows empty.
		host.tap("btn_save_product"); // out of the wishlist
		seen("empty \"Nothing here yet\"");
	}

	@Test
	public void theOrderDialogShowsOnceNotAgainWhenHomeComesBack() {
		toPayment();
		host.tap("Cash on delivery");
		host.tap("btn_checkout");
		seen("android:alertTitle \"Order received\"");
		// Dismissing the dialog with OK, then covering Home with a category and returning, must
		// not bring the dialog back.
		host.tap("OK");
		host.tap("Women"); // a category over Home, and back
		host.back();
		seen("home_categories_list");
		assertFalse(host.screen(), host.screen().contains("Order received"));
	}
}
