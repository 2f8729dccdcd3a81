/*
 * Runs the account flows end to end through Host against a local test server: login, registration
 * with the optional profile, password recovery, editing user data and addresses, an order, the
 * fidelity card and logout. It then runs the validation that each of those forms does. Each test
 * taps and types by view id or visible text and checks the rendered screen text with seen or
 * assertInOrder. Stored data is read back as JSON through server.snapshot(). The seeded users are
 * users[0] for MARIO and users[1] for GIULIA, so a new registration lands at users[2].
 */
package ralrotra.it.miny.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ralrotra.common.net.JSONServerListener;
import ralrotra.it.miny.R;
import ralrotra.it.miny.net.MiNyServer;
import ralrotra.it.miny.start.Host;

/**
 * Issue 11's jobs (login, registration with the optional profile, forgot password, user data, addresses, orders,
 * fidelity card, logout), each run through the start as a new user runs the app; then the checks those forms make.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends JobsBase {

	private static final String TAG = "AccountJobsTest";
	/**
	 * Suffix of the screen text of a field that shows the required-field error; it is appended
	 * after that field's description in seen.
	 */
	private static final String REQUIRED = "(error: \"This field is required\")";

	@Test
	public void loginJob() throws Exception {
		host.tap("btn_user");
		host.tap("btn_orders"); // a guarded entry of the user menu
		// The guarded section sends a logged-out user to the login screen, and a successful login
		// goes on to Orders rather than back to the menu.
		seen("welcome_header_textview \"Log in\"");
		logIn(MARIO, "wrong1");
		seen("[toast] \"Wrong email or password\"", "welcome_header_textview \"Log in\"");
		logIn(MARIO, "miny1234");
		seen("[toast] \"Welcome back!\"", "welcome_header_textview \"Orders\"", "empty \"No orders yet\"");
		// No trace of the login screen may remain once the user is logged in.
		assertFalse(host.screen().contains("Log in"));
		host.back();
		seen("\"Welcome Mario!\"", "btn_logout");
		// the server renames him; the next start logs in with the kept login and so learns the new name
		MiNyServer.put(RuntimeEnvironment.getApplication(), "editaccount",
				"{\"email\":\"" + MARIO + "\",\"firstname\":\"Mariano\",\"lastname\":\"Rossi\"}", IGNORED);
		// Backing out of every screen finishes the activity, after which host.activity() is null.
		host.back();
		host.back();
		assertNull(host.activity());
		assertEquals("Mariano", server.snapshot().path("users").path(0).path("firstname").asText());
		newProcess();
		host = Host.launch();
		host.tap("btn_user");
		seen("\"Welcome Mariano!\"", "btn_logout");
		host.tap("btn_orders");
		seen("welcome_header_textview \"Orders\"");
	}

	@Test
	public void registrationJob() {
		host.tap("btn_user");
		host.tap("btn_orders");
		host.tap("btn_register");
		// The privacy box is ticked first; without it the form stops with the privacy error, as
		// the registration check test shows.
		host.tap("checkbox_privacy");
		register("Anna", "Verdi", "anna.verdi@example.com", "secret1", "secret1");
		// A successful registration logs the user in and goes on to the optional profile, which
		// offers 50 fidelity points.
		seen("[toast] \"Welcome back!\"", "\"Tell us more about you\"",
				"txt_description \"Fill in your profile and get 50 points on your fidelity card\"");
		host.choose("sex", "Ms");
		host.type("city", "Bologna");
		host.choose("job", "Student");
		host.choose("fav_product", "Shoes");
		host.choose("fav_color", "Red");
		host.tap("btn_send");
		seen("[toast] \"Thank you!\"", "\"Welcome Anna!\"", "btn_logout");
		// The two seeded users take indices 0 and 1, so the new account is users[2]. Its profile
		// answers are stored under nearit, and completing the profile set otherinfo_completed and
		// credited 50 points.
		JsonNode anna = server.snapshot().path("users").path(2);
		assertEquals("anna.verdi@example.com", anna.path("email").asText());
		assertEquals("secret1", anna.path("password").asText());
		assertTrue(anna.path("otherinfo_completed").asBoolean());
		assertEquals(50, anna.path("fidelity").path("points").asInt());
		assertEquals("Bologna", anna.path("nearit").path("city").asText());
		assertEquals("Student", anna.path("nearit").path("job").asText());
		assertEquals("Shoes", anna.path("nearit").path("favorite_products").asText());
		assertEquals("Red", anna.path("nearit").path("favorite_color").asText());
		assertEquals("Ms", anna.path("nearit").path("title").asText());
		host.tap("btn_fidelity");
		seen("txt_points \"Points: 50\"");
	}

	@Test
	public void forgotPasswordJob() {
		host.tap("btn_user");
		host.tap("btn_user_data");
		host.tap("btn_forgot");
		host.type("email", GIULIA);
		host.tap("btn_request_new_password");
		seen("[toast] \"We sent you an email to reset your password\"", "welcome_header_textview \"Log in\"");
		host.tap("btn_forgot");
		host.type("email", "nobody@example.com"); // unknown: the same answer, so no address can be probed
		host.tap("btn_request_new_password");
		seen("[toast] \"We sent you an email to reset your password\"", "welcome_header_textview \"Log in\"");
		// Both requests got the same toast, but only the known address produced a recovery record,
		// so the list holds one entry for GIULIA.
		JsonNode recoveries = server.snapshot().path("password_recoveries");
		assertEquals(1, recoveries.size());
		assertEquals(GIULIA, recoveries.path(0).path("email").asText());
	}

	@Test
	public void userDataJob() {
		host.tap("btn_user");
		host.tap("btn_user_data");
		logIn(MARIO, "miny1234");
		seen("txt_name \"Mario\"", "txt_surname \"Rossi\"", "email \"" + MARIO + "\"");
		// Tapping by visible text; the edit form shows the current values as editable fields.
		host.tap("Edit my data");
		seen("txt_name edit \"Mario\"", "email edit \"" + MARIO + "\"");
		host.type("txt_name", "Marco");
		host.type("email", "marco.rossi@example.com");
		host.type("password", "newpass1");
		host.type("confirm_password", "newpass1");
		// The new first name also reaches the user menu's greeting, hence the Welcome text among
		// the expected lines.
		host.tap("Save");
		seen("[toast] \"Your data has been updated\"", "\"Welcome Marco!\"", "txt_name \"Marco\"",
				"email \"marco.rossi@example.com\"");
		// The same users[0] record now holds the new name, email and password.
		JsonNode mario = server.snapshot().path("users").path(0);
		assertEquals("Marco", mario.path("firstname").asText());
		assertEquals("marco.rossi@example.com", mario.path("email").asText());
		assertEquals("newpass1", mario.path("password").asText());
	}

	@Test
	public void addressesJob() {
		host.tap("btn_user");
		host.tap("btn_user_data");
		logIn(MARIO, "miny1234");
		host.tap("btn_addresses");
		// The seeded user starts with one address, so the added one becomes the second row and is
		// later tapped as Edit#2.
		seen("address_list list (1 rows)", "txt_title \"Mario Rossi\"", "txt_subtitle \"Via Dante 7\"");
		host.tap("Add an address");
		// The country spinner starts on its prompt entry; the province spinner appears only after
		// a country that has provinces is chosen.
		seen("txt_title \"New address\"", "country spinner \"Select a country  [Select a country | Italy | France | Spain]\"");
		fillAddress("Office", "RSSMRA85D12F205X", "Corso Italia 3", "Roma", "00184");
		host.choose("country", "Italy");
		seen("province spinner \"Select a province  [Select a province | Milano | Roma | Torino | Napoli]\"");
		host.choose("province", "Roma");
		host.tap("btn_confirm");
		seen("[toast] \"New address\"", "address_list list (2 rows)", "txt_subtitle \"Corso Italia 3\"");
		host.tap("Edit#2");
		seen("txt_title \"Edit address\"", "txt_alias edit \"Office\"", "country spinner \"Italy ",
				"province spinner \"Roma ");
		host.type("txt_address", "Corso Italia 5");
		host.tap("btn_confirm");
		seen("[toast] \"Address updated\"", "address_list list (2 rows)", "txt_subtitle \"Corso Italia 5\"");
		// Addresses are stored as a list under the user id key "1". Index 1 is the added Office
		// address, and the chosen Italy and Roma were stored as id_country 1 and id_state 102.
		JsonNode office = server.snapshot().path("addresses").path("1").path(1);
		assertEquals("Office", office.path("alias").asText());
		assertEquals("Corso Italia 5", office.path("address1").asText());
		assertEquals("1", office.path("id_country").asText());
		assertEquals("102", office.path("id_state").asText());
	}

	@Test
	public void ordersJob() {
		host.tap("Add to cart"); // an order made at the checkout first
		host.tap("btn_cart");
		logIn(MARIO, "miny1234");
		// Three checkout taps move through the checkout screens, then a payment method is picked,
		// a fourth tap places the order and OK dismisses the confirmation.
		host.tap("btn_checkout");
		host.tap("btn_checkout");
		host.tap("btn_checkout");
		host.tap("Bank transfer");
		host.tap("btn_checkout");
		host.tap("OK");
		host.tap("btn_user");
		host.tap("btn_orders");
		// The placed order is the only one in the list, with id MINY000001 and the bank-transfer
		// status.
		seen("list list (1 rows)", "txt_order_id \"MINY000001\"", "txt_price \"57.82 €\"", "txt_info \"Awaiting bank transfer\"");
		host.tap("MINY000001");
		// The order detail must list the header, then the products, then the address, carrier and
		// payment, in exactly this order.
		assertInOrder(host.screen(), "txt_title \"MINY000001\"", "textViewHeaderCartProducts \"1 product\"",
				"textViewHeaderCartProductsAndPrice \"57.82 €\"", "products_container list (1 rows)",
				"txt_title \"Red summer dress\"", "txt_quantity \"Quantity: 1\"", "txt_price \"47.92 €\"",
				"txt_address_title \"Mario Rossi\"", "txt_address_subtitle \"Via Dante 7",
				"txt_carrier_title \"Express courier\"", "txt_payment_title \"Bank transfer\"");
	}

	@Test
	public void fidelityCardJob() throws Exception {
		host.tap("home_header_fidelity");
		logIn(MARIO, "miny1234");
		// The card's code, points and update time come from the server for the logged-in user.
		seen("welcome_header_textview \"Fidelity card\"", "txt_code \"2900000000017\"", "txt_points \"Points: 320\"",
				"txt_updateTimestamp \"Updated at 10.00 on 01.03.2024\"");
		// The barcode image's pixels are fed to ZXing, which must read them back as a CODE_128
		// barcode carrying the same code that txt_code shows.
		Bitmap barcode = ((BitmapDrawable) ((ImageView) host.activity().findViewById(R.id.barcode)).getDrawable()).getBitmap();
		int[] pixels = new int[barcode.getWidth() * barcode.getHeight()];
		barcode.getPixels(pixels, 0, barcode.getWidth(), 0, 0, barcode.getWidth(), barcode.getHeight());
		Result read = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(barcode.getWidth(), barcode.getHeight(), pixels))));
		assertEquals(BarcodeFormat.CODE_128, read.getBarcodeFormat());
		assertEquals("2900000000017", read.getText());
		host.back();
		server.stop(); // the server goes down: the card kept from the last answer is shown, with a notice
		server = null;
		host.tap("home_header_fidelity");
		seen("txt_code \"2900000000017\"", "txt_points \"Points: 320\"", "\"Could not update the fidelity card\"");
	}

	@Test
	public void logoutJob() {
		host.tap("home_header_fidelity");
		logIn(MARIO, "miny1234");
		host.tap("btn_user");
		host.tap("Log out");
		seen("home_categories_list");
		// Logout must remove the kept login string from miny_login and the user and fidelity card
		// entries from the miny preferences.
		assertFalse(prefs("miny_login").contains("request_string"));
		assertFalse(prefs("miny").contains("user"));
		assertFalse(prefs("miny").contains("fidelity_card"));
		host.tap("btn_user");
		// The logged-out menu shows a lock on each guarded section and no logout button.
		seen("\"Welcome!\"", "orders_lock", "profile_lock", "wishlist_lock", "fidelty_lock");
		assertFalse(host.screen().contains("btn_logout"));
		// Each guarded section must send a logged-out user to the login screen; back returns to
		// the menu for the next section.
		for (String section : new String[] {"btn_orders", "btn_user_data", "btn_wishlist", "btn_fidelity"}) {
			host.tap(section);
			seen("welcome_header_textview \"Log in\"");
			host.back();
		}
		host.back();
		// The cart is also guarded once the user has logged out.
		host.tap("btn_cart");
		seen("welcome_header_textview \"Log in\"");
	}

	// ---------------------------------------------------------------------------------------------- the checks

	@Test
	public void loginAndForgotPasswordCheckTheirFieldsBeforeAnyCall() {
		host.tap("btn_user");
		host.tap("btn_orders");
		// Each logIn here fails a local check with its own toast: first an empty password, then an
		// email without a domain.
		logIn(MARIO, "");
		seen("[toast] \"Please fill in all the fields\"");
		logIn("mario.rossi", "miny1234");
		seen("[toast] \"Invalid email address\"", "welcome_header_textview \"Log in\"");
		host.tap("btn_forgot");
		// A domain without a dot is rejected as an invalid email.
		host.type("email", "mario.rossi@example");
		host.tap("btn_request_new_password");
		seen("[toast] \"Invalid email address\"", "btn_request_new_password");
		// No recovery was recorded and no login was kept, so neither form reached the server with
		// bad input.
		assertEquals(0, server.snapshot().path("password_recoveries").size());
		assertFalse(prefs("miny_login").contains("request_string"));
	}

	@Test
	public void registrationChecksEachFieldThePrivacyBoxThePasswordsAndATakenEmail() {
		host.tap("btn_user");
		host.tap("btn_orders");
		host.tap("btn_register");
		// Submitting the empty form shows the name error; each later register call fixes one more
		// field and brings up the next failing check.
		host.tap("btn_register");
		seen("txt_name edit \"(hint) Name\" " + REQUIRED);
		register("Anna", "", "anna@example.com", "secret1", "secret1");
		seen("txt_surname edit \"(hint) Surname\" " + REQUIRED);
		register("Anna", "Verdi", "anna@example", "secret1", "secret1");
		seen("email edit \"anna@example\" (error: \"Invalid email address\")");
		register("Anna", "Verdi", "anna@example.com", "abc", "abc");
		// A three-letter password is too short; the screen masks both this value and secret1 as
		// five asterisks.
		seen("password edit \"*****\" (error: \"The password is too short\")");
		register("Anna", "Verdi", "anna@example.com", "secret1", "secret1");
		// The privacy error comes up once every field passes its own check.
		seen("checkbox_privacy [ ] \"I accept the privacy policy\" (error: \"Please accept the privacy policy\")");
		host.tap("checkbox_privacy");
		register("Anna", "Verdi", "anna@example.com", "secret1", "secret2");
		seen("confirm_password edit \"*****\" (error: \"The two passwords do not match\")");
		// A taken email passes the local checks and is refused by the server, which still holds
		// only its two seeded users.
		register("Anna", "Verdi", GIULIA, "secret1", "secret1");
		seen("[toast] \"This email is already registered\"", "welcome_header_textview \"Register\"");
		assertEquals(2, server.snapshot().path("users").size());
	}

	@Test
	public void optionalProfileNeedsEveryAnswerAndItsSkipLeadsOnToTheGuardedSection() {
		host.tap("home_header_wishlist");
		logIn(GIULIA, "giulia2024"); // her profile is neither completed nor skipped
		seen("\"Tell us more about you\"");
		host.tap("btn_send");
		// Each send stops at the first unanswered field, and answering it moves the error on.
		// fav_product is chosen together with job, so the next error is on fav_color.
		seen("sex spinner \"Select an option  [Select an option | Mr | Ms]\" " + REQUIRED);
		host.choose("sex", "Ms");
		host.tap("btn_send");
		seen("city edit \"(hint) City\" " + REQUIRED);
		host.type("city", "Roma");
		host.tap("btn_send");
		seen("job spinner \"Select an option  [Select an option | Student | Employee | Freelancer | Retired]\" " + REQUIRED);
		host.choose("job", "Retired");
		host.choose("fav_product", "Home");
		host.tap("btn_send");
		seen("fav_color spinner \"Select  [Select | White | Black | Red | Blue | Green | Yellow]\" " + REQUIRED);
		// The partial answers left otherinfo_completed false on the server.
		assertFalse(server.snapshot().path("users").path(1).path("otherinfo_completed").asBoolean());
		// Skipping sets otherinfo_skip on the server and continues to the wishlist that started
		// the login.
		host.tap("btn_skip");
		seen("fragment_category_parent_category_name \"Wishlist\"");
		assertTrue(server.snapshot().path("users").path(1).path("otherinfo_skip").asBoolean());
	}

	@Test
	public void userDataChecksItsFieldsThePasswordPairAndAnEmailOfAnotherUser() {
		host.tap("btn_user");
		host.tap("btn_user_data");
		logIn(MARIO, "miny1234");
		host.tap("Edit my data");
		// Clearing the surname brings back its hint together with the required error.
		host.type("txt_surname", "");
		host.tap("Save");
		seen("txt_surname edit \"(hint) Surname\" " + REQUIRED);
		host.type("txt_surname", "Rossi");
		host.type("email", "mario@rossi");
		host.tap("Save");
		seen("(error: \"Invalid email address\")");
		host.type("email", MARIO);
		host.type("password", "abc");
		host.tap("Save");
		seen("password edit \"*****\" (error: \"The password is too short\")");
		host.type("password", "newpass1");
		host.tap("Save");
		// With a new password typed, an empty confirmation fails the length check before any match
		// check.
		seen("confirm_password edit \"(hint) Confirm password\" (error: \"The password is too short\")");
		host.type("confirm_password", "newpass2");
		host.tap("Save");
		seen("confirm_password edit \"*****\" (error: \"The two passwords do not match\")");
		host.type("password", "");
		host.type("confirm_password", "");
		// Both password fields are emptied so that the save changes only the email, here to
		// GIULIA's. The server refuses this with a generic error toast, and the form stays open.
		host.type("email", GIULIA);
		host.tap("Save");
		seen("[toast] \"Server error, please try again\"", "btn_register button \"Save\"");
		// The refused save left the email and password of users[0] as they were.
		JsonNode mario = server.snapshot().path("users").path(0);
		assertEquals(MARIO, mario.path("email").asText());
		assertEquals("miny1234", mario.path("password").asText());
	}

	@Test
	public void addressFormChecksItsFieldsTheCountryAndAProvinceWhereThereAreSome() {
		host.tap("btn_user");
		host.tap("btn_user_data");
		logIn(MARIO, "miny1234");
		host.tap("btn_addresses");
		host.tap("Add an address");
		// The empty address form fails first on the alias.
		host.tap("btn_confirm");
		seen("txt_alias edit \"(hint) Address name\" " + REQUIRED);
		fillAddress("Office", "RS", "Rue 1", "Paris", "75001");
		host.tap("btn_confirm");
		// A two-letter fiscal code fails the format check.
		seen("txt_fiscal_code edit \"RS\" (error: \"Wrong format\")");
		host.type("txt_fiscal_code", "RSSMRA85D12F205X");
		// Markup in the VAT field is rejected; once emptied, the VAT no longer blocks the form.
		host.type("txt_vat", "<b>");
		host.tap("btn_confirm");
		seen("txt_vat edit \"<b>\" (error: \"Wrong format\")");
		host.type("txt_vat", "");
		host.tap("btn_confirm"); // no country yet
		seen("country spinner \"Select a country ", "(error: \"Please choose a country\")");
		host.choose("country", "France"); // no provinces: none asked for
		assertFalse(host.screen().contains("province_container"));
		host.choose("country", "Spain");
		host.tap("btn_confirm");
		// Spain's provinces are offered once it is chosen, and confirming without one shows the
		// province error.
		seen("province spinner \"Select a province  [Select a province | Madrid | Barcelona]\" (error: \"Please choose a province\")");
		host.choose("province", "Barcelona"); // and the form is still there to be sent
		host.tap("btn_confirm");
		seen("[toast] \"New address\"", "address_list list (2 rows)");
		JsonNode office = server.snapshot().path("addresses").path("1").path(1);
		// Spain and Barcelona were stored as id_country 3 and id_state 302.
		assertEquals("3", office.path("id_country").asText());
		assertEquals("302", office.path("id_state").asText());
	}

	// ---------------------------------------------------------------------------------------------- helpers

	private static final JSONServerListener IGNORED = new JSONServerListener() {
		@Override
		public void onResult(String jsonResult) {
		}

		@Override
		public void onError(String errorMsg, int errorCode) {
		}
	};

	/**
	 * Types all five registration fields in order, empty strings included, then submits; the
	 * privacy box is left as it is.
	 */
	private void register(String name, String surname, String email, String password, String confirm) {
		host.type("txt_name", name);
		host.type("txt_surname", surname);
		host.type("email", email);
		host.type("password", password);
		host.type("confirm_password", confirm);
		host.tap("btn_register");
	}

	/**
	 * Opens the application's SharedPreferences file of that name in private mode.
	 */
	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	@Test
	public void anAddressTakesNoProvinceOfACountryChosenBeforeAndItsFormOutlivesARotation() {
		host.tap("btn_user");
		host.tap("btn_user_data");
		logIn(MARIO, "miny1234");
		host.tap("btn_addresses");
		host.tap("Add an address");
		fillAddress("Office", "RSSMRA85D12F205X", "12 Rue de Rivoli", "Paris", "75001");
		host.choose("country", "France");
		recreate(); // a rotation
		// The alias and the chosen France are still there after the activity is recreated.
		seen("txt_alias edit \"Office\"", "country spinner \"France ");
		// Picking Italy and a province, then France again, must drop the province, so the stored
		// address has no id_state.
		host.choose("country", "Italy");
		host.choose("province", "Roma");
		host.choose("country", "France");
		host.tap("btn_confirm");
		seen("[toast] \"New address\"", "address_list list (2 rows)");
		JsonNode office = server.snapshot().path("addresses").path("1").path(1);
		// France is stored as id_country 2, and id_state is absent rather than empty.
		assertEquals("2", office.path("id_country").asText());
		assertTrue(office.path("id_state").isMissingNode());
	}

	@Test
	public void anOptionalProfileRefusedAfterTheUserLeftIsNoCrash() throws Exception {
		host.tap("home_header_wishlist");
		logIn(GIULIA, "giulia2024");
		host.choose("sex", "Ms");
		host.type("city", "Roma");
		host.choose("job", "Retired");
		host.choose("fav_product", "Home");
		host.choose("fav_color", "Red");
		server.stop(); // the server goes down with the call on its way: it takes it and drops it
		server = null;
		// A plain ServerSocket takes the test server's PORT on loopback with a backlog of five, so
		// the app's call connects but never gets an answer.
		try (ServerSocket down = new ServerSocket(PORT, 5, InetAddress.getLoopbackAddress())) {
			// Each accepted connection is held for half a second and then closed without a reply.
			// Closing the socket when the try-with-resources block ends makes accept throw, which
			// ends the loop and the thread.
			new Thread(() -> {
				try {
					while (true)
						try (Socket call = down.accept()) {
							Thread.sleep(500);
						}
				} catch (Exception closed) {
				}
			}).start();
			// The click goes straight to the view, and back is pressed before the dropped call can
			// fail, so its failure arrives after the user has left the form.
			host.activity().findViewById(R.id.btn_send).performClick(); // and back at once
			host.back();
			assertFalse(host.screen().contains("Tell us more about you"));
		}
	}
}
