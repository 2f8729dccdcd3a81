/*
 * Checks JSON round trips of a plain object with public fields, and decoding of a list or an
 * object held under a named member of a wrapping object.
 */
package ralrotra.common.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import ralrotra.common.LibraryTest;

@RunWith(RobolectricTestRunner.class)
public class JSONTest extends LibraryTest {

	/**
	 * Only public fields; note is left unset in the test so that the null-skipping rule can be
	 * seen.
	 */
	public static class Item {
		public String name;
		public String note;
		public int qty;
	}

	@Test
	public void encodesAndDecodesAPojoAndAListInAContainer() throws Exception {
		Item item = new Item();
		item.name = "mug";
		item.qty = 3;
		String json = JSON.encode(item);
		// null fields are left out
		assertFalse(json.contains("note"));
		// note was never written into the text, so decoding leaves it at null.
		Item back = JSON.decode(json, Item.class);
		assertEquals("mug", back.name);
		assertEquals(3, back.qty);
		assertNull(back.note);

		// unknown members are ignored, the list is read from the named member
		List<Item> items = JSON.decodeListfromContainerObject(
				"{\"status\":\"ok\",\"data\":[{\"name\":\"a\",\"qty\":1,\"extra\":true},{\"name\":\"b\",\"qty\":2}]}",
				Item.class, "data");
		// The extra member in the first element and the status member beside data are ignored, and
		// both elements are read in order.
		assertEquals(2, items.size());
		assertEquals("b", items.get(1).name);
		assertEquals(1, items.get(0).qty);

		// The single-object variant reads the object found under data.
		assertEquals("x", JSON.decodeFromContainerObject("{\"data\":{\"name\":\"x\"}}", Item.class, "data").name);
	}
}
