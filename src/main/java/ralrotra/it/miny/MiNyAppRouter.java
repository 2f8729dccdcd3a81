/*
 * Sends navigation requests, keyed by string resource ids used as section tags, to the activity
 * that hosts each screen, and maps the same tags to new fragment instances. The public helpers
 * build a Bundle of arguments and pass it to openSectionByTag. That method sends some sections to
 * login with a "redirect" extra when no user is signed in; otherwise it calls one of four private
 * openers. Each opener stores the tag under "type", starts the drawer, detail, checkout or
 * user-menu activity, and then records the tag in the inherited currentSection. currentSection is
 * also read to skip reopening the section already shown.
 */
package ralrotra.it.miny;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import it.near.sdk.reactions.couponplugin.model.Coupon;

import ralrotra.common.ui.UToast;
import ralrotra.it.miny.activities.BeaconContent;
import ralrotra.it.miny.activities.CheckoutActivity;
import ralrotra.it.miny.activities.CouponDetailsActivity;
import ralrotra.it.miny.activities.DetailActivity;
import ralrotra.it.miny.activities.DrawerActivity;
import ralrotra.it.miny.activities.UserMenuActivity;
import ralrotra.it.miny.fragments.AddressForm;
import ralrotra.it.miny.fragments.Addresses;
import ralrotra.it.miny.fragments.BeaconQuiz;
import ralrotra.it.miny.fragments.BeaconSurvey;
import ralrotra.it.miny.fragments.CardFragment;
import ralrotra.it.miny.fragments.CheckoutAddress;
import ralrotra.it.miny.fragments.CheckoutCart;
import ralrotra.it.miny.fragments.CheckoutDeliveryOptions;
import ralrotra.it.miny.fragments.CheckoutPayment;
import ralrotra.it.miny.fragments.Contact;
import ralrotra.it.miny.fragments.ForgotPassword;
import ralrotra.it.miny.fragments.FragmentCatSecondLevel;
import ralrotra.it.miny.fragments.FragmentCatThirdLevel;
import ralrotra.it.miny.fragments.Home;
import ralrotra.it.miny.fragments.LoginFragment;
import ralrotra.it.miny.fragments.NewsDetail;
import ralrotra.it.miny.fragments.OrderDetail;
import ralrotra.it.miny.fragments.Orders;
import ralrotra.it.miny.fragments.ProductCategory;
import ralrotra.it.miny.fragments.ProductDetail;
import ralrotra.it.miny.fragments.ProductSearch;
import ralrotra.it.miny.fragments.ProsLocator;
import ralrotra.it.miny.fragments.Register;
import ralrotra.it.miny.fragments.RegisterOptional;
import ralrotra.it.miny.fragments.StoreDetail;
import ralrotra.it.miny.fragments.StoreLocator;
import ralrotra.it.miny.fragments.UserCoupons;
import ralrotra.it.miny.fragments.UserDataRead;
import ralrotra.it.miny.fragments.UserDataWrite;
import ralrotra.it.miny.fragments.UserMenuHome;
import ralrotra.it.miny.fragments.UserMessages;
import ralrotra.it.miny.fragments.WishList;
import ralrotra.it.miny.listeners.FidelityCardLoaderListener;
import ralrotra.it.miny.pojos.Category;
import ralrotra.it.miny.pojos.FidelityCardData;
import ralrotra.it.miny.pojos.News;

/**
 * Extends AppRouter and overrides openSectionByTag and getFragmentByTag, so both methods must stay
 * in step: every tag that openSectionByTag can open should also have a fragment in
 * getFragmentByTag.
 */
public class MiNyAppRouter extends AppRouter {

    private static final String TAG = "MiNyAppRouter";

    /**
     * Method that open the detail of a news
     *
     * @param context
     * @param news
     */
    public void openNewsDetail(Context context, News news) {
        // A fresh Bundle holds only the "news" entry until openDetailSection adds "type";
        // putSerializable compiles only because News is Serializable.
        Bundle params = new Bundle();
        params.putSerializable("news", news);

        // openSectionByTag does nothing here when currentSection already equals
        // section_news_detail, so a second news cannot open while the router still records news
        // detail as current.
        openSectionByTag(context, R.string.section_news_detail, params);
    }

    /**
     * Method that open the detail of a product
     *
     * @param context
     * @param productId
     */
    public void openProductDetail(Context context, String productId) {
        Bundle params = new Bundle();
        // The product is passed by id only under "product_id"; openSectionByTag skips the call
        // when product detail is already the current section.
        params.putString("product_id", productId);

        openSectionByTag(context, R.string.section_product_detail, params);
    }

    /**
     * Method that open the second level of a category
     *
     * @param context
     * @param category
     */
    public void openCategorySecondLevel(Context context, Category category) {

        Bundle args = new Bundle();
        args.putSerializable("second_level_category", category);
        // The category id is also stored as "menu_item", so a null category throws a
        // NullPointerException here before any navigation happens.
        args.putString("menu_item", category.getId());

        openSectionByTag(context, R.string.section_product_category_second_level, args);

    }

    /*
        Method that open the third level of a category
     */
    public void openCategoryThirdLevel(Context context, Category category){
        // Delegates with -1, the value the three-argument overload treats as no color, so no
        // "category_color" key is written.
        openCategoryThirdLevel(context, category,-1);
    }

    public void openCategoryThirdLevel(Context context, Category category, int mainCatColor) {

        Bundle args = new Bundle();
        args.putSerializable("third_level_category", category);
        args.putString("menu_item", category.getId());

        // -1 means no category color
        if (mainCatColor != -1) {
            // For example, mainCatColor 7 stores category_color=7, while -1 leaves the key out
            // entirely, so the receiver can tell the two cases apart by checking for the key.
            args.putInt("category_color", mainCatColor);
        }

        openSectionByTag(context, R.string.section_product_category_third_level, args);

    }

    /**
     * Method that open the products of the category
     *
     * @param context
     * @param categoryId
     */
    public void openProductCategory(Context context, String categoryId) {
        // Passes -1 so the Bundle carries only "category_id".
        openProductCategory(context,categoryId,-1);

    }
    public void openProductCategory(Context context, String categoryId, int categoryColor) {
        Bundle params = new Bundle();
        params.putString("category_id", categoryId);
        // Same -1 rule as openCategoryThirdLevel: any other int, including 0, is written as
        // "category_color".
        if(categoryColor != -1) {
            params.putInt("category_color", categoryColor);
        }
        openSectionByTag(context, R.string.section_product_category, params);

    }
    /**
     * Method that open the products of the category passed as param
     *
     * @param context
     * @param categoryId
     */
    public void openProductCategoryFromNews(Context context, String categoryId) {
        // Unlike the other helpers, this one does not go through openSectionByTag. The intent
        // carries "menu_item" but no "type", and currentSection is left unchanged.
        Bundle params = new Bundle();
        params.putString("menu_item", categoryId);

        Intent i = new Intent(context, DrawerActivity.class);
        i.putExtras(params);
        i.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // There is no null check on context here, unlike the private openers, so a null context
        // throws.
        context.startActivity(i);
    }

    /**
     * Method that open the detail of an order
     *
     * @param context
     * @param order
     */
    public void openOrderDetail(Context context, String order) {
        Bundle params = new Bundle();
        params.putString("order", order);

        openSectionByTag(context, R.string.section_order_detail, params);
    }

    /**
     * Method that open the fragment of the coupon with the specified id
     *
     * @param context
     * @param templateID
     */
    public void openCouponDetail(Context context, String templateID){
        Bundle params = new Bundle();
        // The template id travels under "templateID" into the coupons section, which
        // openSectionByTag opens in the user menu with no sign-in check.
        params.putString("templateID", templateID);

        // open coupon fragment
        openSectionByTag(context, R.string.section_coupons, params);
    }

    @Override
    public void openSectionByTag(Context context, int tag, Bundle args) {
        // Tags are compared with R.string resource ids. A tag that matches no case starts nothing
        // and leaves currentSection unchanged.
        switch (tag) {
            case R.string.open_beacon_quiz:
                openDetailSection(context, tag, args);
                break;

            case R.string.open_beacon_survey:
                openDetailSection(context, tag, args);
                break;

            case R.string.section_checkout_payment:
                openCheckoutSection(context, tag, args);
            case R.string.section_address:
                openDetailSection(context, tag, args);
                break;

            // This is the sign-in gate also used for orders, personal data, wishlist and checkout
            // cart. With no user and a null args, a new Bundle gets redirect=section_addresses and
            // the recursive call opens the login section in DetailActivity. The caller's own
            // Bundle is changed when one is passed.
            case R.string.section_addresses: {
                if (App.getData().getUser() == null) {
                    if (args == null)
                        args = new Bundle();

                    args.putInt("redirect", R.string.section_addresses);
                    openSectionByTag(context, R.string.section_login, args);
                } else openUserSection(context, tag, args);
                break;
            }

            // The args and context are copied into final locals so the anonymous listener can
            // capture them. Navigation happens only inside a callback, so this case returns before
            // any activity starts.
            case R.string.section_card: {
                final Bundle cardParams = args;
                final Context cardContext = context;
                // Whether the data comes freshly loaded or from cache, the card section opens in
                // the user menu with the original arguments.
                App.getData().getFidelityCardData(false, new FidelityCardLoaderListener() {
                    @Override
                    public void onDataLoaded(FidelityCardData data) {
                        openUserSection(cardContext, tag, cardParams);
                    }

                    @Override
                    public void onDataCached(FidelityCardData data) {
                        openUserSection(cardContext, tag, cardParams);
                    }

                    @Override
                    public void onLoadingError(String e) {
                        // Only a failed load checks sign-in. With no user the call goes to login
                        // with redirect=section_card; with a user the card section still opens.
                        Bundle params = cardParams;
                        if (App.getData().getUser() == null) {
                            if (params == null)
                                params = new Bundle();

                            params.putInt("redirect", R.string.section_card);
                            openSectionByTag(cardContext, R.string.section_login, params);
                        } else openUserSection(cardContext, tag, params);
                    }
                });
                break;
            }

            case R.string.section_checkout_address:
                openCheckoutSection(context, tag, args);
                break;

            // Three outcomes are checked in order: no user goes to login with
            // redirect=section_checkout_cart; a cart of size 0 shows the empty_cart toast and
            // navigates nowhere; otherwise checkout opens.
            case R.string.section_checkout_cart: {
                if (App.getData().getUser() == null) {
                    if (args == null)
                        args = new Bundle();

                    args.putInt("redirect", R.string.section_checkout_cart);
                    openSectionByTag(context, R.string.section_login, args);
                } else if (App.getCartManager().size() == 0)
                    UToast.show(context, R.string.empty_cart);
                else
                    openCheckoutSection(context, tag, args);
                break;
            }

            case R.string.section_checkout_delivery_options:
                openCheckoutSection(context, tag, args);
                break;

            case R.string.section_contact:
                openDrawerSection(context, tag, args);
                break;

            // Unlike addresses or orders, coupons open with no sign-in check.
            case R.string.section_coupons: {
                openUserSection(context, tag, args);

            }
            break;

            case R.string.section_modify_personal_data:
                openDetailSection(context, tag, args);
                break;

            case R.string.section_forgot_password:
                openDetailSection(context, tag, args);
                break;

            case R.string.section_home:
                openDrawerSection(context, tag, args);
                break;

            case R.string.section_login:
                openDetailSection(context, tag, args);
                break;

            case R.string.section_messages:
                openUserSection(context, tag, args);
                break;

            case R.string.section_news_detail:
                // For detail sections openDetailSection repeats this currentSection check, so the
                // outcome is the same either way.
                if (tag != currentSection) {
                    openDetailSection(context, tag, args);
                }
                break;

            case R.string.section_optional_register_info:
                openDetailSection(context, tag, args);
                break;

            case R.string.section_order_detail:
                openDetailSection(context, tag, args);
                break;

            case R.string.section_orders: {
                if (App.getData().getUser() == null) {
                    if (args == null)
                        args = new Bundle();

                    args.putInt("redirect", R.string.section_orders);
                    openSectionByTag(context, R.string.section_login, args);
                } else openUserSection(context, tag, args);
                break;
            }

            case R.string.section_personal_data: {
                if (App.getData().getUser() == null) {
                    if (args == null)
                        args = new Bundle();

                    args.putInt("redirect", R.string.section_personal_data);
                    openSectionByTag(context, R.string.section_login, args);
                } else openUserSection(context, tag, args);
                break;
            }

            case R.string.section_product_category:
                openDrawerSection(context, tag, args);
                break;

            case R.string.section_product_category_second_level:
                openDrawerSection(context, tag, args);
                break;

            case R.string.section_product_category_third_level:
                openDrawerSection(context, tag, args);
                break;
            case R.string.section_product_detail:
                if (tag != currentSection) {
                    openDetailSection(context, tag, args);
                }
                break;

            case R.string.section_product_search:
                // openDrawerSection has no currentSection check of its own, so this guard is what
                // stops the search screen from being started again while it is current.
                if (tag != currentSection) {
                    openDrawerSection(context, tag, args);
                }
                break;

            case R.string.section_pros:
                // Same guard as product search; without it every call would start DrawerActivity
                // again with the pros section.
                if (tag != currentSection)
                    openDrawerSection(context, tag, args);
                break;

            case R.string.section_register:
                openDetailSection(context, tag, args);
                break;

            case R.string.section_store_detail:
                if (tag != currentSection) {
                    openDetailSection(context, tag, args);
                }
                break;

            case R.string.section_store_search:
                // Same drawer guard, so a repeated store search request while it is current starts
                // nothing.
                if (tag != currentSection) {
                    openDrawerSection(context, tag, args);
                }
                break;

            case R.string.section_user_home:
                openUserSection(context, tag, args);
                break;

            case R.string.section_wishlist: {
                if (App.getData().getUser() == null) {
                    if (args == null)
                        args = new Bundle();

                    args.putInt("redirect", R.string.section_wishlist);
                    openSectionByTag(context, R.string.section_login, args);
                } else openUserSection(context, tag, args);
                break;
            }
        }
    }

    @Override
    public Fragment getFragmentByTag(int section) {
        // Stays null for any section not listed, so callers receive null for unknown tags.
        Fragment fragment = null;

        // Each call builds a new fragment with no arguments set here; the extras carried by the
        // intent are not attached in this method.
        switch (section) {
            case R.string.open_beacon_quiz:
                fragment = new BeaconQuiz();
                break;

            case R.string.open_beacon_survey:
                fragment = new BeaconSurvey();
                break;

            case R.string.section_address:
                fragment = new AddressForm();
                break;

            case R.string.section_addresses:
                fragment =  new Addresses();
                break;

            case R.string.section_card:
                fragment = new CardFragment();
                break;

            case R.string.section_checkout_address:
                fragment = new CheckoutAddress();
                break;

            case R.string.section_checkout_cart:
                fragment = new CheckoutCart();
                break;

            case R.string.section_checkout_delivery_options:
                fragment = new CheckoutDeliveryOptions();
                break;

            case R.string.section_checkout_payment:
                fragment = new CheckoutPayment();
                break;

            case R.string.section_contact:
                fragment = new Contact();
                break;

            case R.string.section_coupons:
                fragment = new UserCoupons();
                break;

            case R.string.section_modify_personal_data:
                fragment = new UserDataWrite();
                break;

            case R.string.section_forgot_password:
                fragment = new ForgotPassword();
                break;

            case R.string.section_home:
                fragment = new Home();
                break;

            case R.string.section_login:
                fragment = new LoginFragment();
                break;

            case R.string.section_messages:
                fragment = new UserMessages();
                break;

            case R.string.section_news_detail:
                fragment = new NewsDetail();
                break;

            case R.string.section_optional_register_info:
                fragment = new RegisterOptional();
                break;

            case R.string.section_order_detail:
                fragment = new OrderDetail();
                break;

            case R.string.section_orders:
                fragment = new Orders();
                break;

            case R.string.section_personal_data:
                fragment = new UserDataRead();
                break;

            case R.string.section_product_category:
                fragment = new ProductCategory();
                break;

            case R.string.section_product_category_second_level:
                fragment = new FragmentCatSecondLevel();
                break;

            case R.string.section_product_category_third_level:
                fragment = new FragmentCatThirdLevel();
                break;

            case R.string.section_product_detail:
                fragment = new ProductDetail();
                break;

            case R.string.section_product_search:
                fragment = new ProductSearch();
                break;

            case R.string.section_pros:
                fragment = new ProsLocator();
                break;

            case R.string.section_register:
                fragment = new Register();
                break;

            case R.string.section_store_detail:
                fragment = new StoreDetail();
                break;

            case R.string.section_store_search:
                fragment = new StoreLocator();
                break;

            case R.string.section_user_home:
                fragment = new UserMenuHome();
                break;

            case R.string.section_wishlist:
                fragment = new WishList();
                break;

        }

        return fragment;
    }

    /**
     * The Bundle is created before the context check, but with a null context nothing starts and
     * currentSection keeps its old value. There is no same-section check here, which is why some
     * callers guard before calling.
     */
    private void openDrawerSection(Context context, int section, Bundle args) {
        if (args == null)
            args = new Bundle();

        if (context != null) {
            // Writing "type" into the caller's Bundle changes that Bundle. A later reuse of the
            // same Bundle carries the last section written.
            args.putInt("type", section);

            Intent i = new Intent(context, DrawerActivity.class);
            i.putExtras(args);
            i.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            context.startActivity(i);

            // currentSection is updated only after startActivity returns, so a throw from
            // startActivity leaves the previous section recorded.
            currentSection = section;
        }
    }

    /**
     * Opens BeaconContent with the given extras but no "type", and it neither reads nor updates
     * currentSection. A null context throws at getApplicationContext.
     */
    public void openBeaconDetailSection(Context context, Bundle args) {
        if (args == null)
            args = new Bundle();


        Intent i = new Intent(context.getApplicationContext(), BeaconContent.class);
        i.putExtras(args);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started with an intent built
        // on the application context rather than an activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);

    }

    /**
     * Skips the call when this section is already current or the context is null. For example, two
     * quick login redirects open DetailActivity only once, as long as currentSection still holds
     * section_login.
     */
    private void openDetailSection(Context context, int section, Bundle args) {
        if (section != currentSection && context != null) {
            if (args == null)
                args = new Bundle();

            args.putInt("type", section);

            // The intent is built on the application context, so the FLAG_ACTIVITY_NEW_TASK below
            // is needed for the start to be allowed outside an activity context.
            Intent i = new Intent(context.getApplicationContext(), DetailActivity.class);
            i.putExtras(args);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);

            currentSection = section;
        }
    }

    /**
     * Follows the same rules as openDetailSection, but it builds the intent on the caller's
     * context and adds no flags, so CheckoutActivity starts in the caller's task.
     */
    private void openCheckoutSection(Context context, int section, Bundle args) {
        if (section != currentSection && context != null) {
            if (args == null)
                args = new Bundle();

            args.putInt("type", section);

            Intent i = new Intent(context, CheckoutActivity.class);
            i.putExtras(args);
            context.startActivity(i);

            currentSection = section;
        }
    }

    /**
     * Method that open CouponDetailsActivity with the specified bundle
     *
     * @param coupon the coupon into the bundle
     */
    public void openCouponDetailSection(Context context, Coupon coupon) {
        // Starts nothing when either argument is null. The coupon goes in as a Parcelable under
        // "coupon", which compiles only because Coupon is Parcelable, and currentSection is not
        // touched.
        if (context != null && coupon != null) {
            Intent i = new Intent(context.getApplicationContext(), CouponDetailsActivity.class);

            Bundle b = new Bundle();
            b.putParcelable("coupon", coupon);
            i.putExtras(b);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }

    /**
     * Opens UserMenuActivity with the same same-section and null-context rules as the checkout
     * opener. The section_card callbacks call it later, so currentSection may change after
     * openSectionByTag has already returned.
     */
    private void openUserSection(Context context, int section, Bundle args) {
        if (section != currentSection && context != null) {
            if (args == null)
                args = new Bundle();

            args.putInt("type", section);

            Intent i = new Intent(context, UserMenuActivity.class);
            i.putExtras(args);
            context.startActivity(i);

            currentSection = section;
        }
    }
}
