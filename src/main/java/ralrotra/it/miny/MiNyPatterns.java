package ralrotra.it.miny;

/**
 * class that contains pattern for implements regular expressions control on the fields
 */
public class MiNyPatterns {

    /**
     * Four to sixteen letters, digits, hyphens or dots.
     */
    public static final String DNI = "[0-9A-Za-z-.]{4,16}";
    /**
     * Accepts text without angle brackets, equals signs or braces.
     */
    public static final String VAT = "[^<>={}]*$";
}
