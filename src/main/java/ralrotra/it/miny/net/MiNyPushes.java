/*
 * Declares a public class in the net package with no fields or methods.
 */
package ralrotra.it.miny.net;

public class MiNyPushes {
}
