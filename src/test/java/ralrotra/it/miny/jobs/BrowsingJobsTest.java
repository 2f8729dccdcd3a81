/*
 * Runs the browsing flows end to end through Host: the category drawer and its levels, a
 * category's product grid, product detail, search and recent products, news, Instagram posts,
 * customer-service pages, offline errors with retry, and the 999-unit cart limit. setUp only calls
 * newProcess. Each test then starts the app itself, with start() or, in one case, Host.start(),
 * after storing a login or server refusals it needs. Screens are checked through host.screen()
 * text, the cart through App.getCartManager() and stored data through server.snapshot().
 */
package ralrotra.it.miny.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;

import ralrotra.it.miny.App;
import ralrotra.it.miny.R;
import ralrotra.it.miny.start.Host;

/**
 * Jobs 3-9 (browsing, a category's products, search, product detail, news, Instagram, customer-service pages), run
 * through the start as a new user runs the app, and the error paths they check.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowsingJobsTest extends JobsBase {

	private static final String TAG = "BrowsingJobsTest";
	/**
	 * Expected prefix of every page link the tests look for in shares, outside-app views and web
	 * views.
	 */
	private static final String PAGES = "http://localhost:8089/pages/";

	/** Each test starts the app itself (start()), one after keeping a login. */
	@Before
	@Override
	public void setUp() {
		// Replaces the inherited setUp, so only newProcess runs before each test.
		newProcess();
	}

	@Test
	public void categoriesOpenTheirLevelsAndLeavesTheirProducts() {
		start();
		host.tap("btn_menu");
		host.tap("Women");
		String screen = host.screen();
		// Women's first level lists only its children; Dresses, a grandchild, must not appear
		// until Women's clothing is opened.
		assertInOrder(screen, "fragment_category_parent_category_name \"Women\"", "\"Women's clothing\"", "\"Accessories\"");
		assertFalse(screen, screen.contains("Dresses"));
		host.tap("Women's clothing");
		// Opening a child expands it in place, listing its own children between it and the next
		// sibling, Accessories.
		assertInOrder(host.screen(), "\"Women's clothing\"", "\"Dresses\"", "\"Knitwear\"", "\"Accessories\"");
		host.tap("Knitwear");
		// Knitwear has no children, so tapping it opens its one-product grid.
		assertInOrder(host.screen(), "fragment_category_parent_category_name \"Knitwear\"", "griglia list (1 rows)", "\"Wool cardigan\"");
		// a leaf of the drawer opens its products
		host.tap("btn_menu");
		host.tap("Gift ideas");
		assertInOrder(host.screen(), "\"Gift ideas\"", "griglia list (1 rows)", "\"Cashmere scarf\"");
		// the third level shows the children of a second-level child
		host.tap("btn_menu");
		host.tap("Home");
		host.tap("Kitchen");
		host.tap("Coffee corner");
		assertInOrder(host.screen(), "fragment_category_parent_category_name \"Coffee corner\"", "griglia list (2 rows)",
				"\"Espresso\"", "\"Mugs\"");
		host.tap("Espresso");
		assertInOrder(host.screen(), "fragment_category_parent_category_name \"Espresso\"", "\"Espresso cups set\"");
		// Home's category row opens the second level
		host.tap("home_logo");
		host.tap("Men");
		assertInOrder(host.screen(), "fragment_category_parent_category_name \"Men\"", "\"Men's clothing\"", "\"Shoes\"");
	}

	@Test
	public void aCategoryShowsItsProductsAndATileOpensItsProductOrAddsOneToTheCart() {
		start();
		openDresses();
		// The first tile is a discounted product, with the Sale badge, the price 47.92 and then
		// the struck price 59.90; the second tile shows just its price.
		assertInOrder(host.screen(), "griglia list (2 rows)", "btn_img", "on_sale \"Sale\"", "txt_title \"Red summer dress\"",
				"txt_price \"47.92 €\"", "txt_price_discount \"59.90 €\"", "btn_add_to_cart", "txt_title \"Blue linen dress\"",
				"txt_price \"69.00 €\"");
		host.tap("btn_add_to_cart");
		assertTrue(host.screen(), host.screen().contains("[toast] \"Product added to the cart\""));
		assertTrue(host.screen(), host.screen().contains("btn_cart_label \"1\""));
		// Product id 101 is the product of the first tile.
		assertTrue(App.getCartManager().isProductInCart("101"));
		// the tiles' images, from the server (a placeholder is a plain colour)
		GridView grid = host.activity().findViewById(R.id.griglia);
		for (int i = 0; i < grid.getChildCount(); i++)
			assertTrue(((ImageView) grid.getChildAt(i).findViewById(R.id.img)).getDrawable() instanceof BitmapDrawable);

		// The #2 suffix reaches the second tile, as the Blue linen dress title then confirms.
		host.tap("btn_img#2");
		assertInOrder(host.screen(), "DetailActivity", "txt_title \"Blue linen dress\"");
		host.back();
		host.tap("btn_img");
		assertInOrder(host.screen(), "DetailActivity", "txt_title \"Red summer dress\"");
	}

	@Test
	public void productDetailShowsGalleryTextAndPriceAddsTheChosenQuantityAndShares() {
		start();
		host.tap("btn_img"); // Home's top seller
		String screen = host.screen();
		// The detail screen lists the gallery, title, share, code, prices, shipping note,
		// quantity, add button and web description in this order; on the first image only
		// gallery_next is offered.
		assertInOrder(screen, "== DrawerActivity > DetailActivity ==", "gallery", "view_pager", "gallery_next button",
				"txt_title \"Red summer dress\"", "btn_share", "product_id \"DR-101\"", "txt_price \"47.92 €\"",
				"txt_price_discount \"59.90 €\"", "\"VAT included | Ships within 2 working days / Free shipping from 100 EUR\"",
				"quantity_spinner spinner \"1 ", "btn_add_to_cart button", "contenuto web", "A light cotton dress for summer days");
		assertFalse(screen, screen.contains("gallery_prev"));
		// After one step the gallery is on its last image, so next is gone and prev appears.
		host.tap("gallery_next");
		assertTrue(host.screen().contains("gallery_prev button"));
		assertFalse(host.screen().contains("gallery_next"));

		// Picking 3 adds three units at once, so the cart badge reads 3.
		host.choose("quantity_spinner", "3");
		host.tap("btn_add_to_cart");
		assertTrue(host.screen(), host.screen().contains("btn_cart_label \"3\""));

		host.tap("btn_share");
		// Sharing opens a chooser for a plain-text SEND whose text holds the product page link
		// with product=101.
		assertTrue(host.screen(), host.screen().contains("choose an app for: android.intent.action.SEND (text/plain) text "
				+ "\"Look at this on MiNy " + PAGES + "shop.html?product=101\""));
	}

	@Test
	public void searchShowsMatchesOrNoneAndALoggedInUserSeesAndClearsRecentProducts() throws IOException {
		// A login is kept before start so the app comes up logged in, which recent products need.
		storeLogin(MARIO, "miny1234");
		start();
		host.tap("btn_img"); // Home's top seller: a visit
		host.back();
		host.tap("home_search");
		// The visit just made is the only entry of the search history.
		assertInOrder(host.screen(), "txt_search", "clear_history_button", "history_product_item_name \"Red summer dress\"");
		host.tap("Red summer dress");
		assertInOrder(host.screen(), "DetailActivity", "txt_title \"Red summer dress\"");
		host.back();
		host.tap("clear_history_button");
		assertFalse(host.screen(), host.screen().contains("history_product_item_name"));
		// Clearing also empties the user's visits on the server, stored under the user id key "1".
		assertEquals(0, server.snapshot().path("visits").path("1").size());

		host.type("txt_search", "dr");
		host.tap("btn_search");
		// Two characters are refused locally. Longer queries match by words: summer dress finds
		// one product, dress finds both, zzzz finds none.
		assertTrue(host.screen(), host.screen().contains("[toast] \"Please type at least 3 characters\""));
		host.type("txt_search", "summer dress");
		host.tap("btn_search");
		assertInOrder(host.screen(), "griglia list (1 rows)", "txt_title \"Red summer dress\"");
		host.type("txt_search", "dress");
		host.tap("btn_search");
		assertInOrder(host.screen(), "griglia list (2 rows)", "\"Red summer dress\"", "\"Blue linen dress\"");
		host.type("txt_search", "zzzz");
		host.tap("btn_search");
		assertTrue(host.screen(), host.screen().contains("emptyView_product_search \"No results\""));
	}

	@Test
	public void aNewsItemOpensByItsActionAndPromoOpensTheFirstNews() {
		start();
		host.tap("img"); // the first news: content
		assertInOrder(host.screen(), "== DrawerActivity > DetailActivity ==", "txt_title \"Summer sale\"",
				"contenuto web", "Up to 20% off dresses");
		host.back();
		// Swiping left on the news pager moves on to the next item.
		host.swipe("view_pager", "", "left");
		host.tap("img"); // the second: a product
		assertInOrder(host.screen(), "== DrawerActivity > DetailActivity ==", "txt_title \"Denim jacket\"", "\"75.65 €\"");
		host.back(); // Home shows its news again from the first
		host.swipe("view_pager", "", "left");
		host.swipe("view_pager", "", "left");
		host.tap("img"); // the third: a category, in the drawer
		// A category news item opens the drawer rather than a detail screen.
		assertInOrder(host.screen(), "== DrawerActivity ==", "primary_menu_list list (8 rows)", "\"Home\"");
		host.back();
		host.tap("btn_menu");
		// Promotions in the drawer opens the first news item, the same Summer sale content.
		host.tap("Promotions");
		assertInOrder(host.screen(), "== DrawerActivity > DetailActivity ==", "txt_title \"Summer sale\"");
	}

	@Test
	public void anInstagramPostOpensItsLink() {
		start();
		host.tap("instagram_image");
		// Each post opens its own link outside the app through a VIEW intent; the second post is
		// reached by swiping the Instagram pager left.
		assertTrue(host.screen(), host.screen().contains("[outside the app] android.intent.action.VIEW " + PAGES + "instagram.html?post=1"));
		host.back();
		host.swipe("instagram_view_pager", "", "left");
		host.tap("instagram_image");
		assertTrue(host.screen(), host.screen().contains("android.intent.action.VIEW " + PAGES + "instagram.html?post=2"));
	}

	@Test
	public void customerServiceListsItsPagesAndTheContactAndOpensEach() {
		start();
		host.tap("btn_menu");
		host.tap("Customer service");
		assertInOrder(host.screen(), "fragment_category_parent_category_name \"Customer service\"", "\"Shipping\"",
				"\"Privacy policy\"", "\"Terms of sale\"", "\"Contact us\"");
		// Each pair is a page's label in the list and the file its web view must load under PAGES.
		String[][] pages = {{"Shipping", "shipping.html"}, {"Privacy policy", "privacy_policy.html"}, {"Terms of sale", "terms_of_sale.html"}};
		for (String[] page : pages) {
			host.tap(page[0]);
			assertInOrder(host.screen(), "fragment_category_parent_category_name \"" + page[0] + "\"",
					"webView_customer_service web \"" + PAGES + page[1] + "\"");
			host.back();
		}
		host.tap("Contact us");
		// Contact us opens a form rather than a web page.
		assertInOrder(host.screen(), "txt_name edit", "email edit", "message edit", "btn_send button");
	}

	@Test
	public void loadsThatFailShowTheOfflineErrorWhoseRetryLoadsOnceTheServerIsBack() {
		start();
		openDresses();
		// With the server stopped, the detail load fails and the offline text with a Retry button
		// is shown. Once a new server is started, Retry loads the product.
		server.stop();
		host.tap("btn_img");
		assertInOrder(host.screen(), "DetailActivity", "txt \"" + OFFLINE + "\"", "btn button \"Retry\"");
		server = startServer();
		host.tap("Retry");
		assertFalse(host.screen(), host.screen().contains(OFFLINE));
		assertTrue(host.screen(), host.screen().contains("txt_title \"Red summer dress\""));
		host.back();

		// With the server down again, search shows a toast, while a category shows the offline
		// notice above an empty grid that Retry fills.
		server.stop();
		host.tap("home_search");
		host.type("txt_search", "dress");
		host.tap("btn_search");
		assertTrue(host.screen(), host.screen().contains("[toast] \"Search failed\""));
		host.tap("btn_menu");
		host.tap("Men");
		host.tap("Shoes");
		host.tap("Sneakers");
		assertInOrder(host.screen(), "txt \"" + OFFLINE + "\"", "\"Sneakers\"", "griglia list (0 rows)");
		server = startServer();
		host.tap("Retry");
		assertInOrder(host.screen(), "\"Sneakers\"", "griglia list (1 rows)", "\"White sneakers\"");
	}

	@Test
	public void aProductIsAddedUpTo999AndNoFurther() {
		start();
		openDresses();
		host.tap("btn_img");
		// 999 units go in at once; one more, added from the detail or from the grid tile's button,
		// is refused with a toast.
		host.choose("quantity_spinner", "999");
		host.tap("btn_add_to_cart");
		// size counts units rather than products: one product added 999 times gives 999.
		assertEquals(999, App.getCartManager().size());
		host.choose("quantity_spinner", "1");
		host.tap("btn_add_to_cart");
		assertTrue(host.screen(), host.screen().contains("[toast] \"Maximum quantity reached\""));
		host.back();
		host.tap("btn_add_to_cart");
		assertTrue(host.screen(), host.screen().contains("[toast] \"Maximum quantity reached\""));
		assertEquals(999, App.getCartManager().size());
	}

	/**
	 * Opens the drawer path Women, Women's clothing, Dresses, ending on the two-dress grid.
	 */
	private void openDresses() {
		host.tap("btn_menu");
		host.tap("Women");
		host.tap("Women's clothing");
		host.tap("Dresses");
	}

	@Test
	public void topSellersThatFailedFirstShowOnRetryAndAHistoryThatFailedHasNothingToClear() throws IOException {
		// The top-sellers call is refused before the app starts, so Home comes up without that
		// section; refuse(null) ends the refusal, and Retry brings the section back.
		storeLogin(MARIO, "miny1234");
		server = startServer();
		server.refuse("GET weekmostsoldproducts");
		host = Host.start();
		host.deny();
		assertFalse(host.screen(), host.screen().contains("Top sellers of the week"));
		server.refuse(null);
		host.tap("Retry");
		assertInOrder(host.screen(), "\"Top sellers of the week\"", "txt_title \"Red summer dress\"");
		// With the server gone, clearing the history fails, leaving the button in place with the
		// offline notice.
		server.stop();
		host.tap("home_search");
		host.tap("clear_history_button");
		seen("clear_history_button", OFFLINE);
	}

	@Test
	public void aCustomerServicePageRunsAgainWhenItsScreenComesBack() {
		start();
		host.tap("btn_menu");
		host.tap("Customer service");
		host.tap("Shipping");
		// The web view's shadow records pause and resume, which the customer-service page must
		// receive when another screen covers it and when it comes back.
		ShadowWebView page = Shadow.extract(host.activity().findViewById(R.id.webView_customer_service));
		host.tap("btn_user"); // another screen over it, and back
		host.back();
		assertTrue(page.wasOnPauseCalled());
		assertTrue(page.wasOnResumeCalled());
	}
}
