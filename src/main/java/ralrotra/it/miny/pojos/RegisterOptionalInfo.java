/*
 * Holds the option lists offered for optional registration details: colours as FavouriteColor
 * objects, and products, genders and jobs as NameId lists, plus points as a string. Jackson fills
 * it through the setters and ignores unknown properties. Any list that is missing from the JSON
 * stays null.
 */
package ralrotra.it.miny.pojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RegisterOptionalInfo {


    /**
     * Jackson binds properties by these setter names, so favorite_colors and favourite_products,
     * with their two spellings, are the JSON keys this class reads.
     */
    private List<FavouriteColor> favorite_colors;
    private List<NameId> favourite_products;
    private List<NameId> gender;
    private List<NameId> jobs;
    private String points;

    public List<FavouriteColor> getFavorite_colors() {
        return favorite_colors;
    }

    public void setFavorite_colors(List<FavouriteColor> favorite_colors) {
        this.favorite_colors = favorite_colors;
    }

    public List<NameId> getFavourite_products() {
        return favourite_products;
    }

    public void setFavourite_products(List<NameId> favourite_products) {
        this.favourite_products = favourite_products;
    }

    public List<NameId> getGender() {
        return gender;
    }

    public void setGender(List<NameId> gender) {
        this.gender = gender;
    }

    public List<NameId> getJobs() {
        return jobs;
    }

    public void setJobs(List<NameId> jobs) {
        this.jobs = jobs;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }
}
