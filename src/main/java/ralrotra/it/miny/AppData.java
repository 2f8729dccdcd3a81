/*
 * Keeps app-wide data fetched from the MiNy server and hands it to callers through loader
 * listeners. Most getters follow one pattern: when the static cache for that data is null or
 * forceUpdate is true, they call MiNyServer.get, decode the JSON reply, store it in the cache and
 * call onDataLoaded; otherwise they call onDataLoaded at once with the cached value. Server errors
 * usually pass the server's message to onLoadingError, while replies that fail to decode usually
 * pass BAD_JSON. The caches are static, so all AppData instances share them for the life of the
 * process. The user, fidelity card and permissions flag are also saved in SharedPreferences so
 * they survive restarts, and an AppData must be constructed before clear() or any preferences
 * access, because the constructor is where sp is set.
 */
package ralrotra.it.miny;

import android.content.Context;
import android.content.SharedPreferences;

import it.near.sdk.reactions.couponplugin.CouponListener;
import it.near.sdk.reactions.couponplugin.model.Coupon;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ralrotra.common.data.JSON;
import ralrotra.common.net.JSONServerListener;
import ralrotra.common.ui.ULog;
import ralrotra.it.miny.data.Notification;
import ralrotra.it.miny.listeners.AddressListLoaderListener;
import ralrotra.it.miny.listeners.CategoriesLoaderListener;
import ralrotra.it.miny.listeners.CountryLoaderListener;
import ralrotra.it.miny.listeners.CouponLoaderListener;
import ralrotra.it.miny.listeners.DeliveryOptionsLoaderListener;
import ralrotra.it.miny.listeners.FidelityCardLoaderListener;
import ralrotra.it.miny.listeners.InstagramLoaderListener;
import ralrotra.it.miny.listeners.NewsLoaderListener;
import ralrotra.it.miny.listeners.OrdersLoaderListener;
import ralrotra.it.miny.listeners.PaymentOptionsLoaderListener;
import ralrotra.it.miny.listeners.PointsLoaderListener;
import ralrotra.it.miny.listeners.ProductListLoaderListener;
import ralrotra.it.miny.listeners.ProductLoaderListener;
import ralrotra.it.miny.listeners.RegisterOptionalInfoLoaderListener;
import ralrotra.it.miny.listeners.StoresLoaderListener;
import ralrotra.it.miny.listeners.UserInfoLoaderListener;
import ralrotra.it.miny.net.MiNyServer;
import ralrotra.it.miny.pojos.Address;
import ralrotra.it.miny.pojos.Carrier;
import ralrotra.it.miny.pojos.Category;
import ralrotra.it.miny.pojos.CheckoutPointOption;
import ralrotra.it.miny.pojos.Country;
import ralrotra.it.miny.pojos.FidelityCardData;
import ralrotra.it.miny.pojos.Instagram;
import ralrotra.it.miny.pojos.News;
import ralrotra.it.miny.pojos.Order;
import ralrotra.it.miny.pojos.PaymentOption;
import ralrotra.it.miny.pojos.Product;
import ralrotra.it.miny.pojos.ProductListResponse;
import ralrotra.it.miny.pojos.RegisterOptionalInfo;
import ralrotra.it.miny.pojos.Store;
import ralrotra.it.miny.pojos.User;

import org.json.JSONException;

/**
 * Global data
 */
public class AppData {

    private static final String TAG = AppData.class.getSimpleName();

    /**
     * Error text given to onLoadingError when a reply arrives but cannot be decoded, so listeners
     * can tell it apart from messages sent by the server.
     */
    private static final String BAD_JSON = "bad_json";
    /**
     * Used for every server request and for string resources; unlike the caches, it belongs to one
     * instance.
     */
    private Context context;

    // permissions
    public static final String PERMISSIONS_SHOWN_KEY = "permissions_shown";
    /**
     * Static preferences handle, reassigned by each constructor; it holds the keys "user",
     * "fidelity_card" and PERMISSIONS_SHOWN_KEY.
     */
    private static SharedPreferences sp;

    // global data // long-term data
    private static User user;
    /**
     * The in-memory caches below stay null until their first successful load, and null is what
     * triggers a server fetch; a failed load leaves the previous value in place.
     */
    private static List<Address> addresses;
    private static List<Category> categories;
    private static FidelityCardData fidelityCardData;
    private static List<Instagram> instagrams;
    private static List<News> newses;
    /**
     * Professional stores are kept apart from stores below, although both decode Store entries
     * with the "stores" key.
     */
    private static List<Store> pros;
    private static List<Order> orders;
    private static List<Country> countries;
    private static List<Carrier> deliveryOptions;
    private static List<PaymentOption> paymentOptions;
    private static List<Product> weekTopSelling;
    private static List<Store> stores;
    private static RegisterOptionalInfo registerOptionalInfo;
    private List<Notification> notifications;

    /**
     * Retrieve SharedPreferences for caching
     * @param context App context
     */
    public AppData(Context context) {
        // Each new instance replaces the static sp, so all instances read and write the same
        // private "miny" preferences file.
        this.context = context;
        // caching
        sp = context.getSharedPreferences("miny", Context.MODE_PRIVATE);
    }

    /**
     * Reset user and fidelity card
     */
    public static void clear() {
        // Only the user and fidelity card are reset, both in memory and in preferences; cached
        // lists such as addresses and orders stay until a forced reload. As a static method, it
        // relies on sp having been set by an earlier constructor call.
        user = null;
        fidelityCardData = null;
        sp.edit().remove("user").apply();
        sp.edit().remove("fidelity_card").apply();
    }

    // getters and setters

    /**
     * Set User
     */
    public void setUser(User user) {
        // The in-memory copy is updated first, so it holds even when encoding for preferences
        // fails and the exception is only printed.
        AppData.user = user;
        try {
            sp.edit().putString("user", JSON.encode(user)).apply();
        } catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Retrieve user from global variable or shared preferences
     * @return user
     */
    public User getUser()  {
        // After a process restart the static field is null, so the JSON saved by setUser is
        // decoded once and kept in memory; when nothing is saved or the string does not decode,
        // the result is null.
        if (user == null) {
            String userString = sp.getString("user", null);
            if (userString != null) {
                try {
                    user = JSON.decode(userString, User.class);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return user;
    }

    /**
     * Retrieve addresses for current user
     * @param forceUpdate Pass true to ignore cached data
     * @param l Listener to fetch data callback
     */
    public void getAddresses(boolean forceUpdate, final AddressListLoaderListener l) {
        // A null cache or forceUpdate triggers a fetch; otherwise the listener is called
        // synchronously, before this method returns, with the cached list.
        if (addresses == null || forceUpdate) {
            MiNyServer.get(context, "addresses", new JSONServerListener() {

                @Override
                public void onResult(String jsonResult) {
                    try {
                        // The cache is assigned only after decoding succeeds, so a malformed reply
                        // keeps the old list and reports BAD_JSON. Any Exception is caught,
                        // including one thrown from onDataLoaded, and in that case the listener
                        // then also receives onLoadingError(BAD_JSON).
                        addresses = JSON.decodeListfromContainerObject(jsonResult, Address.class, "addresses");
                        l.onDataLoaded(addresses);
                    } catch (Exception e) {
                        e.printStackTrace();
                        l.onLoadingError(BAD_JSON);
                    }
                }

                @Override
                public void onError(String errorMsg, int i) {
                    // The integer argument is ignored; only the message is forwarded, and the
                    // cache stays as it was.
                    l.onLoadingError(errorMsg);
                }

            });
        } else {
            l.onDataLoaded(addresses);
        }
    }

    /**
     * Retrieve categories
     * @param forceUpdate Pass true to ignore cached data
     * @param l Listener to fetch data callback
     */
    public void getCategories(boolean forceUpdate, final CategoriesLoaderListener l) {
        // Follows the same cache-or-fetch rule as getAddresses; the reply is decoded with the
        // "categories" key from the "v2/categories" path.
        if (categories == null || forceUpdate) {
            MiNyServer.get(context, "v2/categories", new ralrotra.common.net.JSONServerListener() {

                @Override
                public void onResult(String jsonResult) {
                    try {
                        categories = JSON.decodeListfromContainerObject(jsonResult, Category.class, "categories");
                        l.onDataLoaded(categories);
                    } catch (Exception e) {
                        e.printStackTrace();
                        l.onLoadingError(BAD_JSON);
                    }
                }

                @Override
                public void onError(String errorMsg, int i) {
                    l.onLoadingError(errorMsg);
                }

            });
        } else {
            l.onDataLoaded(categories);
        }
    }

    /**
     * Retrieve countries
     * @param forceUpdate Pass true to ignore cached data
     * @param l Listener to fetch data callback
     */
    public void getCountries(boolean forceUpdate, final CountryLoaderListener l) {
        if (countries == null || forceUpdate) {
            MiNyServer.get(context, "countries", new ralrotra.common.net.JSONServerListener() {
                @Override
                public void onResult(String jsonResult) {
                    try {
                        // Countries are decoded with the "countries" key; getProvinces reuses the
                        // same Country type and listener for states but caches nothing.
                        countries = JSON.decodeListfromContainerObject(jsonResult, Country.class, "countries");
                        l.onDataLoaded(countries);
                    } catch (Exception e) {
                        e.printStackTrace();
                        l.onLoadingError(BAD_JSON);
                    }
                }

                @Override
                public void onError(String errorMsg, int i) {
                    l.onLoadingError(errorMsg);
                }

            });
        } else {
            l.onDataLoaded(countries);
        }
    }

    /**
     * Retrieve delivery options
     * @param forceUpdate Pass true to ignore cached data
     * @param l Listener to fetch data callback
     */
    public void getDeliveryOptions(boolean forceUpdate, final DeliveryOptionsLoaderListener l) {
        if (deliveryOptions == null || forceUpdate) {
            // The path ends with the delivery address id of the local cart, but the cache is not
            // keyed by it. Once carriers are loaded, the same list comes back for any address
            // unless forceUpdate is true; for example, carriers loaded for address 12 are returned
            // again after the cart switches to address 15.
            MiNyServer.get(context, "carriers/"+App.getCartManager().getLocalCart().getId_address_delivery(), new JSONServerListener() {

                @Override
                public void onResult(String jsonResult) {
                    try {
                        deliveryOptions = JSON.decodeListfromContainerObject(jsonResult, Carrier.class, "carriers");
                        l.onDataLoaded(deliveryOptions);
                    } catch (Exception e) {
                        e.printStackTrace();
                        l.onLoadingError(BAD_JSON);
                    }
                }

                @Override
                public void onError(String errorMsg, int i) {
                    l.onLoadingError(errorMsg);
                }

            });
        } else {
            l.onDataLoaded(deliveryOptions);
        }
    }

    /**
     * Retrieve fidelity card data
     * @param l Listener to fetch data callback
     */
    public void getFidelityCardData(boolean forceUpdate, final FidelityCardLoaderListener l) {
        // The in-memory cache is checked first. When loading fails, a copy saved in preferences is
        // offered instead of a plain error.
        if (fidelityCardData != null && !forceUpdate) {
            l.onDataLoaded(fidelityCardData);
        } else {
            // getUser may restore the user from preferences. Without a user, no request is made,
            // and the saved card, if any, is tried with the generic update error string as the
            // fallback message.
            if (getUser() != null) {
                MiNyServer.get(context, "fidelity/" + getUser().getId(), new ralrotra.common.net.JSONServerListener() {

                    @Override
                    public void onResult(String jsonResult) {
                        try {
                            ULog.d(TAG, jsonResult);
                            fidelityCardData = JSON.decode(jsonResult, FidelityCardData.class);
                            // The raw reply is saved rather than a re-encoding, and only after it
                            // decoded, so this path stores only strings that decode.
                            sp.edit().putString("fidelity_card", jsonResult).apply();
                            l.onDataLoaded(fidelityCardData);
                        } catch (IOException e) {
                            e.printStackTrace();
                            l.onLoadingError(BAD_JSON);
                        }
                    }

                    @Override
                    public void onError(String errorMsg, int i) {
                        // A network or server error falls back to the saved card instead of
                        // reporting failure straight away.
                        tryFidelityCardCaching(l, errorMsg);
                    }

                });
            } else {
                tryFidelityCardCaching(l, context.getString(R.string.generic_update_error));
            }
        }
    }

    /**
     * Attempt to retrieve fidelity card data from cache
     * @param l Listener to fetch data callback
     * @param errorMsg Error msg to show in case there is no cache available
     */
    private void tryFidelityCardCaching(FidelityCardLoaderListener l, String errorMsg) {
        // Saved data is delivered through onDataCached rather than onDataLoaded, letting the
        // listener tell stale data from fresh. The same errorMsg is used both when nothing is
        // saved and when the saved string does not decode. A successful read also fills the
        // in-memory cache, so the next call without forceUpdate reports that data through
        // onDataLoaded.
        String fidelityCardString = sp.getString("fidelity_card", null);
        if (fidelityCardString != null) {
            try {
                fidelityCardData = JSON.decode(fidelityCardString, FidelityCardData.class);
                l.onDataCached(fidelityCardData);
            } catch (IOException e) {
                e.printStackTrace();
                l.onLoadingError(errorMsg);
            }
        } else {
            l.onLoadingError(errorMsg);
        }
    }

    /**
     * Set fidelity card data
     * @param fidelityCardData Fidelity card data
     */
    public void setFidelityCardData(FidelityCardData fidelityCardData) {
        // Memory and preferences are both updated; the stored form is the re-encoded object, which
        // tryFidelityCardCaching decodes the same way as a saved server reply.
        AppData.fidelityCardData = fidelityCardData;
        try {
            sp.edit().putString("fidelity_card", JSON.encode(fidelityCardData)).apply();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Retrieve Instagrams
     * @param forceUpdate True to ignore cached data, false otherwise
     * @param l Listener to fetch data callback
     */
    public void getInstagrams(boolean forceUpdate, final InstagramLoaderListener l) {
        if (instagrams == null || forceUpdate) {
            MiNyServer.get(context, "instagram", new JSONServerListener() {

                @Override
                public void onResult(String jsonResult) {
                    try {
                        // The reply is decoded with the key "instagram". Only IOException and
                        // JSONException are caught here, unlike the loaders that catch every
                        // Exception.
                        instagrams = JSON.decodeListfromContainerObject(jsonResult, Instagram.class, "instagram");
                        l.onDataLoaded(instagrams);
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                        l.onLoadingError(BAD_JSON);
                    }
                }

                @Override
                public void onError(String errorMsg, int i) {
                    l.onLoadingError(errorMsg);
                }

            });
        } else {
            l.onDataLoaded(instagrams);
        }
    }

    /**
     * Retrieve news
     * @param forceUpdate Pass true to ignore cached data
     * @param l Listener to fetch data callback
     */
    public void getNews(boolean forceUpdate, final NewsLoaderListener l) {
        if (newses == null || forceUpdate) {
            MiNyServer.get(context, "v2/news", new ralrotra.common.net.JSONServerListener() {

                @Override
                public void onResult(String jsonResult) {
                    try {
                        // The "v2/news" reply is decoded with the "news" key into the newses
                        // cache.
                        newses = JSON.decodeListfromContainerObject(jsonResult, News.class, "news");
                        l.onDataLoaded(newses);
                    } catch (Exception e) {
                        e.printStackTrace();
                        l.onLoadingError(BAD_JSON);
                    }
                }

                @Override
                public void onError(String errorMsg, int i) {
                    l.onLoadingError(errorMsg);
                }

            });
        } else {
            l.onDataLoaded(newses);
        }
    }

    /**
     * Retrieve orders
     * @param forceUpdate Pass true to ignore cached data
     * @param l Listener to fetch data callback
     */
    public void getOrders(boolean forceUpdate, final OrdersLoaderListener l) {
        if (orders == null || forceUpdate) {
            MiNyServer.get(context, "orders", new ralrotra.common.net.JSONServerListener() {

                @Override
                public void onResult(String jsonResult) {
                    // The full reply is logged before decoding, even when decoding later fails.
                    ULog.d(TAG, jsonResult);
                    try {
                        orders = JSON.decodeListfromContainerObject(jsonResult, Order.class, "orders");
                        l.onDataLoaded(orders);
                    } catch (Exception e) {
                        e.printStackTrace();
                        l.onLoadingError(BAD_JSON);
                    }
                }

                @Override
                public void onError(String errorMsg, int i) {
                    l.onLoadingError(errorMsg);
                }

            });
        } else {
            l.onDataLoaded(orders);
        }
    }

    /**
     * Retrieve payment options
     * @param forceUpdate Pass true to ignore cached data
     * @param l Listener to fetch data callback
     */
    public void getPaymentOptions(boolean forceUpdate, final PaymentOptionsLoaderListener l) {
        if (paymentOptions == null || forceUpdate) {
            MiNyServer.get(context, "payments", new ralrotra.common.net.JSONServerListener() {

                @Override
                public void onResult(String jsonResult) {
                    ULog.d(TAG, jsonResult);
                    try {
                        // The "payments" reply is decoded with the key of the same name.
                        paymentOptions = JSON.decodeListfromContainerObject(jsonResult, PaymentOption.class, "payments");
                        l.onDataLoaded(paymentOptions);
                    } catch (Exception e) {
                        e.printStackTrace();
                        l.onLoadingError(BAD_JSON);
                    }
                }

                @Override
                public void onError(String errorMsg, int i) {
                    l.onLoadingError(errorMsg);
                }

            });
        } else {
            l.onDataLoaded(paymentOptions);
        }
    }

    /**
     * Retrieve number of points available for purchase
     * @param l Listener to fetch data callback
     */
    public void getPointsForCheckout(final PointsLoaderListener l) {
        // Nothing is cached, so every call issues a request. A decode failure passes the
        // exception's own message, which may be null, instead of BAD_JSON, and nothing is printed.
        MiNyServer.get(context, "pointstouse", new JSONServerListener() {
            @Override
            public void onResult(String jsonResult) {
                try {
                    List<CheckoutPointOption> response = JSON.decodeListfromContainerObject(jsonResult, CheckoutPointOption.class, "pointstouse");
                    l.onDataLoaded(response);
                } catch (Exception e) {
                    l.onLoadingError(e.getMessage());
                }
            }

            @Override
            public void onError(String errorMsg, int i) {
                l.onLoadingError(errorMsg);
            }

        });
    }

    /**
     * Retrieve product from web service
     * @param productId Product id
     * @param l Listener callback
     */
    public void getProduct(String productId, final ProductLoaderListener l) {
        // productId is appended to the path unchanged, and no product is cached, so each call
        // fetches again.
        MiNyServer.get(context, "product/" + productId, new JSONServerListener() {

            @Override
            public void onResult(String jsonResult) {
                ULog.d(TAG, jsonResult);
                try {
                    Product result = JSON.decode(jsonResult, Product.class);
                    l.onDataLoaded(result);
                } catch (IOException e) {
                    e.printStackTrace();
                    l.onLoadingError(BAD_JSON);
                }
            }

            @Override
            public void onError(String errorMsg, int i) {
                l.onLoadingError(errorMsg);
            }

        });
    }

    /**
     * Retrieve products for category
     * @param categoryId Category ID
     * @param l Listener callback
     */
    public void getProductCategory(String categoryId, final ProductListLoaderListener l) {
        // The reply is decoded as a ProductListResponse wrapper, and only its product list reaches
        // the listener. Nothing is cached, unlike the weekly top sellers that use the same
        // wrapper.
        MiNyServer.get(context, "/products/" + categoryId, new ralrotra.common.net.JSONServerListener() {

            @Override
            public void onResult(String jsonResult) {
                ULog.d(TAG, jsonResult);
                try {
                    ProductListResponse response = JSON.decode(jsonResult, ProductListResponse.class);
                    l.onDataLoaded(response.getProducts());
                } catch (IOException e) {
                    e.printStackTrace();
                    l.onLoadingError(BAD_JSON);
                }
            }

            @Override
            public void onError(String errorMsg, int i) {
                l.onLoadingError(errorMsg);
            }

        });
    }

    /**
     * Retrieve list of provinces for given country
     * @param countryId Country ID
     * @param l Listener callback
     */
    public void getProvinces(String countryId, final CountryLoaderListener l) {
        // States share the Country type and CountryLoaderListener. They are decoded with the
        // "states" key and are not cached, so they never overwrite the countries cache.
        MiNyServer.get(context, "/states/" + countryId, new ralrotra.common.net.JSONServerListener() {
            @Override
            public void onResult(String jsonResult) {
                try {
                    List<Country> states = JSON.decodeListfromContainerObject(jsonResult, Country.class , "states");
                    l.onDataLoaded(states);
                } catch (Exception e) {
                    e.printStackTrace();
                    l.onLoadingError(BAD_JSON);
                }
            }

            @Override
            public void onError(String errorMsg, int i) {
                l.onLoadingError(errorMsg);
            }
        });

    }

    /**
     * Retrieve optional info for user registration
     * @param forceUpdate Pass true to ignore cached data
     * @param l Listener to fetch data callback
     */
    public void getRegisterOptionalInfo(boolean forceUpdate, final RegisterOptionalInfoLoaderListener l) {
        // This is a single-object cache with the same null-or-forceUpdate rule; the object is
        // decoded directly, without a container key.
        if (registerOptionalInfo == null || forceUpdate) {
            MiNyServer.get(context, "otherinfo_arrays", new ralrotra.common.net.JSONServerListener() {
                @Override
                public void onResult(String jsonResult) {
                    try {
                        registerOptionalInfo = JSON.decode(jsonResult, RegisterOptionalInfo.class);
                        l.onDataLoaded(registerOptionalInfo);
                    } catch (IOException e) {
                        e.printStackTrace();
                        l.onLoadingError(BAD_JSON);
                    }
                }

                @Override
                public void onError(String errorMsg, int i) {
                    l.onLoadingError(errorMsg);
                }
            });
        } else {
            l.onDataLoaded(registerOptionalInfo);
        }
    }

    /**
     * Retrieve top selling products of the week
     * @param forceUpdate Pass true to ignore cached data
     * @param l Listener to fetch data callback
     */
    public void getTopSellingProductsOfTheWeek(boolean forceUpdate, final ProductListLoaderListener l) {
        if (weekTopSelling == null || forceUpdate) {
            MiNyServer.get(context, "weekmostsoldproducts", new JSONServerListener() {

                @Override
                public void onResult(String jsonResult) {
                    try {
                        ProductListResponse result = JSON.decode(jsonResult, ProductListResponse.class);
                        // Only the product list is kept in the cache; the rest of the wrapper is
                        // dropped.
                        weekTopSelling = result.getProducts();
                        l.onDataLoaded(weekTopSelling);
                    } catch (IOException e) {
                        e.printStackTrace();
                        l.onLoadingError(BAD_JSON);
                    }
                }

                @Override
                public void onError(String errorMsg, int i) {
                    l.onLoadingError(errorMsg);
                }

            });
        } else {
            l.onDataLoaded(weekTopSelling);
        }
    }

    /**
     * Retrieve professional stores
     * @param forceUpdate Pass true to ignore cached data
     * @param l Listener to fetch data callback
     */
    public void getPros(boolean forceUpdate, final StoresLoaderListener l) {
        if (pros == null || forceUpdate) {
            MiNyServer.get(context, "professionalstorelocator", new JSONServerListener() {
                @Override
                public void onResult(String jsonResult) {
                    try {
                        // The result is written only to pros, so loading professional stores
                        // leaves the stores cache from getStores untouched.
                        pros = JSON.decodeListfromContainerObject(jsonResult, Store.class, "stores");
                        l.onDataLoaded(pros);
                    } catch (Exception e) {
                        e.printStackTrace();
                        l.onLoadingError(BAD_JSON);
                    }
                }

                @Override
                public void onError(String errorMsg, int i) {
                    l.onLoadingError(errorMsg);
                }
            });
        } else {
            l.onDataLoaded(pros);
        }
    }

    /**
     * Retrieve stores
     * @param forceUpdate Pass true to ignore cached data
     * @param l Listener to fetch data callback
     */
    public void getStores(boolean forceUpdate, final StoresLoaderListener l) {
        if (stores == null || forceUpdate) {
            MiNyServer.get(context, "storelocator", new JSONServerListener() {

                @Override
                public void onResult(String jsonResult) {
                    try {
                        stores = JSON.decodeListfromContainerObject(jsonResult, Store.class, "stores");
                        l.onDataLoaded(stores);
                    } catch (Exception e) {
                        e.printStackTrace();
                        l.onLoadingError(BAD_JSON);
                    }
                }

                @Override
                public void onError(String errorMsg, int i) {
                    l.onLoadingError(errorMsg);
                }

            });
        } else {
            l.onDataLoaded(stores);
        }
    }

    /**
     * Retrieve user info
     * @param l Listener to fetch data callback
     */
    public void getUserInfo(boolean forceUpdate, final UserInfoLoaderListener l) {
        // The decoded user replaces the in-memory user, but the saved "user" preference is written
        // only by setUser, so after a restart getUser returns the copy saved there.
        MiNyServer.get(context, "accountinfo", new JSONServerListener() {

            @Override
            public void onResult(String jsonResult) {
                ULog.d(TAG, jsonResult);
                try {
                    user = JSON.decode(jsonResult, User.class);
                    l.onDataLoaded(user);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Decode failures here pass the exception's message rather than BAD_JSON.
                    l.onLoadingError(e.getMessage());
                }
            }

            @Override
            public void onError(String errorMsg, int i) {
                // Server errors are logged at error level before being forwarded.
                ULog.e(TAG, errorMsg);
                l.onLoadingError(errorMsg);
            }
        });
    }

    /**
     * Retrieve wish list for current user
     * @param l Listener callback
     */
    public void getWishList(final ProductListLoaderListener l) {
        // The wish list is not cached; the reply is decoded with the "items" key.
        MiNyServer.get(context, "/wishlist", new JSONServerListener() {

            @Override
            public void onResult(String jsonResult) {
                try {
                    List<Product> response = JSON.decodeListfromContainerObject(jsonResult, Product.class, "items");
                    l.onDataLoaded(response);
                } catch (Exception e) {
                    e.printStackTrace();
                    l.onLoadingError(BAD_JSON);
                }
            }

            @Override
            public void onError(String errorMsg, int i) {
                l.onLoadingError(errorMsg);
            }

        });

    }

    /**
     * Retrieve list of products recently visualized
     * @param l Listener to fetch data callback
     */
    public void getHistory(final ProductListLoaderListener l) {
        MiNyServer.get(context, "/product_visits", new JSONServerListener() {

            @Override
            public void onResult(String jsonResult) {
                try {
                    // Recently visited products are decoded with the "products" key and are not
                    // cached.
                    List<Product> response = JSON.decodeListfromContainerObject(jsonResult, Product.class, "products");
                    l.onDataLoaded(response);
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    l.onLoadingError(BAD_JSON);
                }
            }

            @Override
            public void onError(String errorMsg, int i) {
                // A null server message becomes an empty string, so onLoadingError never receives
                // null from this branch.
                l.onLoadingError(errorMsg == null ? "" : errorMsg);
            }

        });

    }

    /**
     * Reads a flag stored in preferences, which is false until setPermissionsShown runs; clear()
     * does not reset it, so it survives clear() and restarts.
     */
    public boolean arePermissionsAlreadyShown() {
        return sp.getBoolean(PERMISSIONS_SHOWN_KEY, false);
    }

    public void setPermissionsShown() {
        sp.edit().putBoolean(PERMISSIONS_SHOWN_KEY, true).apply();
    }

    public void getCoupons(boolean forceUpdate, final CouponLoaderListener l) {
        // Coupons come from the near SDK manager rather than MiNyServer and are not cached here.
        App.getNearItManager().getCoupons(new CouponListener() {
            @Override
            public void onCouponsDownloaded(List<Coupon> coupons) {
                // The SDK's list is copied into a new ArrayList before it reaches the listener.
                l.onDataLoaded(new ArrayList<>(coupons));
            }

            @Override
            public void onCouponDownloadError(String s) {
                // The SDK's error text is dropped, and a fixed English message is sent instead.
                l.onLoadingError("Error loading coupons");
            }
        });
    }

}
