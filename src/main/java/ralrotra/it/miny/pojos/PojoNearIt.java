/*
 * Holds eight profile attributes, all as strings, and flattens them with describe into a map. The
 * map keys are the public constants, whose values equal the field names. Values are stored exactly
 * as set, and unset ones stay null.
 */
package ralrotra.it.miny.pojos;

import java.util.HashMap;

public class PojoNearIt {


    private String top_buyer;
    private String favorite_color;
    private String city;

    private String job;
    private String favorite_products;
    private String age;

    private String title;
    private String loyalty_points;

    /**
     * These constants are the keys describe writes. Changing a constant's value changes the key
     * that readers of the map must look up.
     */
    public final static String TOP_BUYER = "top_buyer";
    public final static String FAVORITE_COLOR = "favorite_color";
    public final static String CITY = "city";
    public final static String JOB = "job";
    public final static String FAVORITE_PRODUCTS = "favorite_products";
    public final static String AGE = "age";
    public final static String TITLE = "title";
    public final static String LOYALTY_POINTS = "loyalty_points";

    public String getTop_buyer() {
        return top_buyer;
    }

    public void setTop_buyer(String top_buyer) {
        this.top_buyer = top_buyer;
    }

    public String getFavorite_color() {
        return favorite_color;
    }

    public void setFavorite_color(String favorite_color) {
        this.favorite_color = favorite_color;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getFavorite_products() {
        return favorite_products;
    }

    public void setFavorite_products(String favorite_products) {
        this.favorite_products = favorite_products;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLoyalty_points() {
        return loyalty_points;
    }

    public void setLoyalty_points(String loyalty_points) {
        this.loyalty_points = loyalty_points;
    }

    /**
     * Builds a new HashMap on each call, so callers can change it without touching this object.
     * Every one of the eight keys is always present, because HashMap accepts null values. For
     * example, with only city set to "Rome", the map has 8 entries: city maps to "Rome" and the
     * other seven map to null.
     */
    public HashMap<String, String> describe(){
        HashMap<String, String> content = new HashMap<>();

        content.put(PojoNearIt.TOP_BUYER, getTop_buyer());
        content.put(PojoNearIt.FAVORITE_COLOR, getFavorite_color());
        content.put(PojoNearIt.CITY, getCity());
        content.put(PojoNearIt.JOB, getJob());
        content.put(PojoNearIt.FAVORITE_PRODUCTS, getFavorite_products());
        content.put(PojoNearIt.AGE, getAge());
        content.put(PojoNearIt.TITLE, getTitle());
        content.put(PojoNearIt.LOYALTY_POINTS, getLoyalty_points());

        return content;
    }
}
