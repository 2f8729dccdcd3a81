/*
 * Describes one colour choice: an id, a display name and a filename key. getImgRes maps that key
 * to one of the app's drawable resource ids. Jackson builds instances with the no-argument
 * constructor, fills them through the setters and ignores unknown properties.
 */
package ralrotra.it.miny.pojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import ralrotra.it.miny.R;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FavouriteColor {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The key getImgRes switches on. Only exact, case-sensitive matches to the listed keys resolve
     * to an image.
     */
    private String filename;

    /**
     * Arguments come in the order filename, id, name. All three are Strings, so the compiler
     * cannot catch swapped arguments.
     */
    public FavouriteColor(String filename, String id, String name){
        this.filename = filename;
        this.id = id;
        this.name = name;

    }

    /**
     * Leaves all three fields null until setters run. With filename still null, getImgRes returns
     * -1.
     */
    public FavouriteColor() {

    }


    /**
     * Returns -1 when filename is null, empty or not one of the listed keys; otherwise it returns
     * the matching drawable id. The match is exact: "rosso" gives R.drawable.color_red, but
     * "Rosso" or " rosso" gives -1. Callers should check for -1 before using the result as a
     * resource.
     */
    public int getImgRes(){
        int ris = -1;
            // Switching on a null String throws NullPointerException, so the null check must come
            // first. An empty key would match no case anyway and also yields -1.
            if (filename != null && !filename.equals("") ) {
                switch (filename) {
                    case "bianco":
                        ris = R.drawable.color_white;
                        break;
                    case "nero":
                        ris = R.drawable.color_black;
                        break;
                    case "rosso":
                        ris = R.drawable.color_red;
                        break;
                    case "blu":
                        ris = R.drawable.color_blue;
                        break;
                    case "giallo":
                        ris = R.drawable.color_yellow;
                        break;
                    case "verde":
                        ris = R.drawable.color_green;
                        break;
                    case "arancio":
                        ris = R.drawable.color_orange;
                        break;
                    case "viola":
                        ris = R.drawable.color_purple;
                        break;
                    case "rosa":
                        ris = R.drawable.color_pink;
                        break;
                    case "bordeaux":
                        ris = R.drawable.color_bordeaux;
                        break;
                    case "marrone":
                        ris = R.drawable.color_brown;
                        break;
                    case "oro":
                        ris = R.drawable.color_gold;
                        break;
                    case "lilla":
                        ris = R.drawable.color_lilac;
                        break;
                    case "argento":
                        ris = R.drawable.color_silver;
                        break;
                    case "verde_acqua":
                        ris = R.drawable.color_teal;
                        break;
                    case "grigio":
                        ris = R.drawable.color_grey;
                        break;
                    case "azzurro":
                        ris = R.drawable.color_light_blue;
                        break;
                    case "fuchsia":
                        ris = R.drawable.color_fuchsia;
                        break;
                    case "beige":
                        ris = R.drawable.color_beige;
                        break;
                }
            }

        return ris;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }
}
