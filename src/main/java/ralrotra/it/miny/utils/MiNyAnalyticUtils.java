/*
 * Gives each app screen and user action a fixed analytics name and forwards it to the inherited
 * setScreen or sendGAEvent helpers, so callers never pass raw strings themselves.
 */
package ralrotra.it.miny.utils;

public class MiNyAnalyticUtils extends AnalyticUtils {

    public static void homeScreen() {
        // setScreen both sends a screen view and leaves "home" as the tracker's current screen
        // name for later hits.
        setScreen("home");
    }

    public static void categoryScreen() {
        // categoryScreen and productCategoryView both send the same "category" name, so reports
        // cannot tell them apart.
        setScreen("category");
    }

    public static void wishListScreen(){setScreen("wishList");}

    public static void newsScreen() {setScreen("news");}

    public static void productDetailsView(String productName, Long productId) {
        // The product id goes into the event's numeric value slot, which Analytics reports as a
        // summed metric; a null id sends no value.
        sendGAEvent("productDetails", "view", productName, productId);
    }

    public static void productDetailsAddToCart(String productName, Long productId) {
        // Both add-to-cart events share the "product" category and differ only by action, which
        // records whether the add came from the details page or the list.
        sendGAEvent("product", "addToCartFromDetails", productName, productId);
    }

    public static void productListAddToCart(String productName, Long productId) {
        sendGAEvent("product", "addToCartFromList", productName, productId);
    }

    public static void productCategoryView () {
        setScreen("category");
    }

    public static void loginScreen() {
        setScreen("login");
    }

    public static void registrationSecondStageScreen() {
        setScreen("registrationSecondStage");
    }

    public static void userHomeScreen() {
        setScreen("userHome");
    }

    public static void fidelityCardScreen() {
        setScreen("fidelityCard");
    }

    public static void couponsScreen() {
        setScreen("coupons");
    }

    /**
     * The single-coupon screen is named "coupon", while the list screen above is "coupons".
     */
    public static void couponDetailScreen() { setScreen("coupon"); }

    public static void userMessageScreen() {setScreen("userMessage");}

    public static void ordersScreen() {setScreen("orders");}

    public static void orderDetailsScreen() { setScreen("orderDetails"); }

    /**
     * An event, not a screen view: category "registrationSecondStage", action "filled", with no
     * label or value.
     */
    public static void filledSecondStageRegistrationData() {sendGAEvent("registrationSecondStage", "filled");}

    public static void storeLocatorScreen() {
        setScreen("storeLocator");
    }

    public static void productSearchScreen() {
        setScreen("productSearch");
    }

    public static void professionalLocatorScreen() {
        setScreen("professionalLocator");
    }

    public static void registerScreen() {
        setScreen("register");
    }

    public static void storeDetailsScreen() {
        setScreen("storeDetails");
    }

    /**
     * Each remaining method is a one-line screen view whose name is the method name without its
     * Screen suffix.
     */
    public static void forgotPasswordScreen() { setScreen("forgotPassword"); }

    public static void checkoutAddressScreen() {setScreen("checkoutAddress");}

    public static void checkoutCartScreen() {setScreen("checkoutCart");}

    public static void checkoutDeliveryOptionsScreen() {setScreen("checkoutDeliveryOptions");}

    public static void checkoutPaymentsScreen() {setScreen("checkoutPayments");}

    public static void productDetailsScreen() {setScreen("productDetails");}

    public static void userDataReadScreen() {setScreen("userDataRead");}

    public static void userDataWriteScreen() {setScreen("userDataWrite");}

    public static void contactUsScreen() {setScreen("contactUs");}
}
