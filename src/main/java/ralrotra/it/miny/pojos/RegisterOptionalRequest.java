/*
 * Carries six optional registration answers as strings. They are set all at once through the
 * six-argument constructor, or one by one after the no-argument constructor.
 */
package ralrotra.it.miny.pojos;

public class RegisterOptionalRequest {


    private String id_gender;
    private String job;
    private String city;



    private String birthday;
    private String favourite_products;

    /**
     * Spelled favorite_color while the products field is favourite_products. Any code that maps
     * these to keys by name sees the two spellings.
     */
    private String favorite_color;

    /**
     * Argument order is city, birthDate, favouriteProducts, id_sesso, job, favorite_color, which
     * differs from the field order. id_sesso is stored as id_gender and birthDate as birthday. All
     * six are Strings, so positional mix-ups compile without error.
     */
    public RegisterOptionalRequest(String city, String birthDate, String favouriteProducts, String id_sesso, String job, String favorite_color) {
        this.city = city;
        this.birthday = birthDate;
        this.favourite_products = favouriteProducts;
        this.id_gender = id_sesso;
        this.job = job;
        this.favorite_color = favorite_color;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getFavourite_products() {
        return favourite_products;
    }

    public void setFavourite_products(String favourite_products) {
        this.favourite_products = favourite_products;
    }

    public String getId_gender() {
        return id_gender;
    }

    public void setId_gender(String id_gender) {
        this.id_gender = id_gender;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * Leaves all six fields null until setters run.
     */
    public RegisterOptionalRequest() {
    }

    public String getFavorite_color() {
        return favorite_color;
    }

    public void setFavorite_color(String favorite_color) {
        this.favorite_color = favorite_color;
    }
}
