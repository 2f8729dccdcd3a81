/*
 * Empty Serializable type with no fields or methods.
 */
package ralrotra.it.miny.data;

import java.io.Serializable;

public class MessageData implements Serializable {
}
