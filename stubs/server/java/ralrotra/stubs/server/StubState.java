// Stand-in for the data behind the shop backend and NearIt's backend: the shipped catalogue plus the users, carts, orders and profiles the calls build.
package ralrotra.stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class StubState {

	private static final String TAG = "StubState";

	static final ObjectMapper MAPPER = new ObjectMapper();
	private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final String[] ADDRESS_KEYS = {"alias", "firstname", "lastname", "dni", "vat_number", "address1", "address2",
			"postcode", "city", "phone", "phone_mobile", "id_country", "id_state"};
	private static final String[] ADDRESS_REQUIRED = {"alias", "firstname", "lastname", "address1", "postcode", "city", "id_country"};
	private static final String[] CART_KEYS = {"id_carrier", "id_address_delivery", "id_address_invoice", "id_payment",
			"points_to_use", "gift", "comment"};
	private static final String[] OTHERINFO_KEYS = {"birthday", "favourite_products", "id_gender", "job", "city", "favorite_color"};

	/** An answer with status false and this message. */
	static class Failure extends Exception {
		Failure(String message) {
			super(message);
		}
	}

	private final JsonNode settings;
	private final ArrayNode categories;
	private final Map<String, JsonNode> categoriesById = new HashMap<>();
	private final Map<String, JsonNode> products = new LinkedHashMap<>();
	private final JsonNode data;

	private final List<ObjectNode> users = new ArrayList<>();
	private final Map<String, List<ObjectNode>> addresses = new HashMap<>();
	private final Map<String, ObjectNode> carts = new HashMap<>();
	private final List<ObjectNode> orders = new ArrayList<>();
	private final Map<String, Set<String>> wishlists = new HashMap<>();
	private final Map<String, LinkedList<String>> visits = new HashMap<>();
	private final ArrayNode contacts = MAPPER.createArrayNode();
	private final ArrayNode recoveries = MAPPER.createArrayNode();
	private final ArrayNode trackings = MAPPER.createArrayNode();
	private final Map<String, ObjectNode> nearitData = new LinkedHashMap<>();
	private int lastUserId;
	private int lastAddressId;

	StubState(String json) throws IOException {
		data = MAPPER.readTree(json);
		settings = data.get("settings");
		categories = (ArrayNode) data.get("categories");
		indexCategories(categories);
		for (JsonNode p : data.get("products"))
			products.put(p.get("id").asText(), p);
		for (JsonNode u : data.get("users")) {
			ObjectNode user = ((ObjectNode) u).deepCopy();
			String id = user.get("id").asText();
			List<ObjectNode> list = new ArrayList<>();
			for (JsonNode a : user.path("addresses")) {
				list.add((ObjectNode) a.deepCopy());
				lastAddressId = Math.max(lastAddressId, a.get("id").asInt());
			}
			user.remove("addresses");
			addresses.put(id, list);
			users.add(user);
			lastUserId = Math.max(lastUserId, Integer.parseInt(id));
		}
	}

	private void indexCategories(JsonNode list) {
		for (JsonNode c : list) {
			categoriesById.put(c.get("id").asText(), c);
			indexCategories(c.path("categories"));
		}
	}

	// ---- helpers

	private static String str(JsonNode node, String key) {
		JsonNode v = node == null ? null : node.get(key);
		if (v == null || v.isNull()) return null;
		String s = v.asText();
		return s.isEmpty() ? null : s;
	}

	private static double round2(double v) {
		return Math.round(v * 100.0) / 100.0;
	}

	private static String now() {
		return LocalDateTime.now().format(DATE_TIME);
	}

	private static ObjectNode object() {
		return MAPPER.createObjectNode();
	}

	private static ObjectNode wrap(String key, JsonNode value) {
		ObjectNode o = object();
		o.set(key, value);
		return o;
	}

	private static JsonNode byId(JsonNode list, String id) {
		if (id == null) return null;
		for (JsonNode n : list)
			if (id.equals(n.path("id").asText())) return n;
		return null;
	}

	private static ArrayNode without(JsonNode list, String... keys) {
		ArrayNode out = MAPPER.createArrayNode();
		for (JsonNode n : list) out.add(((ObjectNode) n).deepCopy().without(Arrays.asList(keys)));
		return out;
	}

	private static String require(JsonNode body, String key) throws Failure {
		String v = str(body, key);
		if (v == null) throw new Failure("missing " + key);
		return v;
	}

	ObjectNode userById(String id) {
		if (id == null) return null;
		for (ObjectNode u : users)
			if (id.equals(u.get("id").asText())) return u;
		return null;
	}

	private ObjectNode userByEmail(String email) {
		if (email == null) return null;
		for (ObjectNode u : users)
			if (email.trim().equalsIgnoreCase(u.get("email").asText())) return u;
		return null;
	}

	private static String uid(ObjectNode user) {
		return user.get("id").asText();
	}

	// ---- catalogue

	private double unitPrice(JsonNode p) {
		double price = p.path("price").asDouble();
		double reduction = p.path("reduction").asDouble();
		String type = str(p, "reduction_type");
		if ("percentage".equals(type)) return round2(price * (1 - reduction));
		if ("amount".equals(type)) return round2(price - reduction);
		return price;
	}

	private ObjectNode productOut(JsonNode p, ObjectNode user) {
		ObjectNode out = ((ObjectNode) p).deepCopy();
		out.remove("category_ids");
		out.put("unit_price_tax_incl", unitPrice(p));
		out.put("shipping_text", settings.path("shipping_text").asText());
		out.put("vat_text", settings.path("vat_text").asText());
		out.put("free_shipping_text", settings.path("free_shipping_text").asText());
		out.put("in_wishlist", user != null && wishlist(user).contains(p.get("id").asText()));
		return out;
	}

	private ObjectNode productList(String key, Iterable<String> ids, ObjectNode user) {
		ArrayNode list = MAPPER.createArrayNode();
		for (String id : ids)
			if (products.containsKey(id)) list.add(productOut(products.get(id), user));
		return wrap(key, list);
	}

	JsonNode categories() {
		return wrap("categories", categories.deepCopy());
	}

	JsonNode news() {
		return wrap("news", data.get("news").deepCopy());
	}

	JsonNode instagram() {
		return wrap("instagram", data.get("instagram").deepCopy());
	}

	JsonNode stores() {
		return wrap("stores", data.get("stores").deepCopy());
	}

	JsonNode pros() {
		return wrap("stores", data.get("pros").deepCopy());
	}

	JsonNode countries() {
		return wrap("countries", without(data.get("countries"), "states"));
	}

	JsonNode states(String countryId) {
		JsonNode country = byId(data.get("countries"), countryId);
		return wrap("states", country == null ? MAPPER.createArrayNode() : country.path("states").deepCopy());
	}

	JsonNode payments() {
		return wrap("payments", without(data.get("payments"), "order_state"));
	}

	JsonNode otherinfoArrays() {
		ObjectNode out = ((ObjectNode) data.get("otherinfo_arrays")).deepCopy();
		out.put("points", settings.path("otherinfo_points").asText());
		return out;
	}

	/** Products of the category and of all its subcategories. */
	JsonNode productsOfCategory(String categoryId, ObjectNode user) throws Failure {
		JsonNode category = categoriesById.get(categoryId);
		if (category == null) throw new Failure("category not found");
		Set<String> ids = new LinkedHashSet<>();
		collectIds(category, ids);
		List<String> found = new ArrayList<>();
		for (JsonNode p : products.values())
			for (JsonNode c : p.path("category_ids"))
				if (ids.contains(c.asText())) {
					found.add(p.get("id").asText());
					break;
				}
		return productList("products", found, user);
	}

	private void collectIds(JsonNode category, Set<String> ids) {
		ids.add(category.get("id").asText());
		for (JsonNode c : category.path("categories")) collectIds(c, ids);
	}

	/** A product; a logged-in reader's visit is recorded. */
	JsonNode product(String id, ObjectNode user) throws Failure {
		JsonNode p = products.get(id);
		if (p == null) throw new Failure("product not found");
		if (user != null) {
			LinkedList<String> list = visits.computeIfAbsent(uid(user), k -> new LinkedList<>());
			list.remove(id);
			list.addFirst(id);
		}
		return productOut(p, user);
	}

	/** Products whose name or description holds every word of the term. */
	JsonNode search(String term, ObjectNode user) {
		String[] words = term.toLowerCase(Locale.ROOT).trim().split("\\s+");
		List<String> found = new ArrayList<>();
		for (JsonNode p : products.values()) {
			String text = (p.path("name").asText() + " " + p.path("description_short").asText() + " "
					+ p.path("description").asText()).replaceAll("<[^>]*>", " ").toLowerCase(Locale.ROOT);
			boolean all = true;
			for (String w : words) all &= text.contains(w);
			if (all) found.add(p.get("id").asText());
		}
		return productList("products", found, user);
	}

	/** The week's best sellers by quantity ordered in the last 7 days, else the catalogue's first products. */
	JsonNode topSellers(ObjectNode user) {
		LocalDateTime since = LocalDateTime.now().minusDays(7);
		Map<String, Integer> sold = new HashMap<>();
		for (ObjectNode o : orders)
			if (LocalDateTime.parse(o.get("date_add").asText(), DATE_TIME).isAfter(since))
				for (JsonNode r : o.path("rows"))
					sold.merge(r.get("id_product").asText(), r.get("quantity").asInt(), Integer::sum);
		List<String> ids = new ArrayList<>(sold.keySet());
		ids.sort((a, b) -> sold.get(b) - sold.get(a));
		if (ids.isEmpty()) ids.addAll(products.keySet());
		return productList("products", ids.subList(0, Math.min(6, ids.size())), user);
	}

	// ---- visits and wishlist

	JsonNode visits(ObjectNode user) {
		return productList("products", visits.getOrDefault(uid(user), new LinkedList<>()), user);
	}

	JsonNode clearVisits(ObjectNode user) {
		visits.remove(uid(user));
		return visits(user);
	}

	private Set<String> wishlist(ObjectNode user) {
		return wishlists.computeIfAbsent(uid(user), k -> new LinkedHashSet<>());
	}

	JsonNode wishlistItems(ObjectNode user) {
		return productList("items", wishlist(user), user);
	}

	JsonNode wishlistAdd(ObjectNode user, JsonNode body) throws Failure {
		String id = require(body, "id_product");
		if (!products.containsKey(id)) throw new Failure("product not found");
		wishlist(user).add(id);
		return wishlistItems(user);
	}

	JsonNode wishlistRemove(ObjectNode user, String id) throws Failure {
		if (!wishlist(user).remove(id)) throw new Failure("product not in the wishlist");
		return wishlistItems(user);
	}

	// ---- users

	private ObjectNode card(ObjectNode user) {
		return (ObjectNode) user.get("fidelity");
	}

	private static String nameOf(JsonNode list, String id) {
		JsonNode n = byId(list, id);
		return n == null ? null : n.path("name").asText();
	}

	ObjectNode userOut(ObjectNode user) {
		ObjectNode out = object();
		for (String k : new String[] {"id", "email", "firstname", "lastname", "nearit_profile_id"})
			out.put(k, user.path(k).asText());
		JsonNode info = user.path("otherinfo");
		JsonNode arrays = data.get("otherinfo_arrays");
		ObjectNode nearit = out.putObject("nearit");
		double spent = 0;
		for (ObjectNode o : orders)
			if (uid(user).equals(o.path("id_customer").asText())) spent += o.path("total_paid_tax_incl").asDouble();
		nearit.put("top_buyer", spent >= settings.path("top_buyer_from").asDouble() ? "1" : "0");
		putIfSet(nearit, "favorite_color", nameOf(arrays.get("favorite_colors"), str(info, "favorite_color")));
		putIfSet(nearit, "city", str(info, "city"));
		putIfSet(nearit, "job", nameOf(arrays.get("jobs"), str(info, "job")));
		putIfSet(nearit, "favorite_products", nameOf(arrays.get("favourite_products"), str(info, "favourite_products")));
		if (str(info, "birthday") != null)
			nearit.put("age", String.valueOf(Period.between(LocalDate.parse(str(info, "birthday")), LocalDate.now()).getYears()));
		putIfSet(nearit, "title", nameOf(arrays.get("gender"), str(info, "id_gender")));
		nearit.put("loyalty_points", card(user).path("points").asText());
		out.set("fidelity", card(user).deepCopy());
		out.put("otherinfo_completed", user.path("otherinfo_completed").asBoolean());
		out.put("otherinfo_skip", user.path("otherinfo_skip").asBoolean());
		return out;
	}

	private static void putIfSet(ObjectNode o, String key, String value) {
		if (value != null) o.put(key, value);
	}

	JsonNode login(JsonNode body) throws Failure {
		ObjectNode user = userByEmail(str(body, "email"));
		if (user == null || !user.path("password").asText().equals(str(body, "password")))
			throw new Failure("wrong e-mail or password");
		return userOut(user);
	}

	/** A new user; an e-mail already registered gives the error "12". */
	JsonNode signup(JsonNode body) throws Failure {
		String email = require(body, "email").trim();
		String password = require(body, "password");
		if (!email.contains("@")) throw new Failure("invalid e-mail");
		if (userByEmail(email) != null) throw new Failure("12");
		ObjectNode user = object();
		String id = String.valueOf(++lastUserId);
		user.put("id", id);
		user.put("email", email);
		user.put("password", password);
		user.put("firstname", require(body, "firstname"));
		user.put("lastname", require(body, "lastname"));
		user.put("nearit_profile_id", "np-" + UUID.nameUUIDFromBytes(email.toLowerCase(Locale.ROOT).getBytes()));
		ObjectNode card = user.putObject("fidelity");
		card.put("id", String.format("29%011d", Long.parseLong(id)));
		card.put("points", 0);
		card.put("date_upd", now());
		user.put("otherinfo_completed", false);
		user.put("otherinfo_skip", false);
		users.add(user);
		addresses.put(id, new ArrayList<>());
		return userOut(user);
	}

	JsonNode editAccount(ObjectNode user, JsonNode body) throws Failure {
		String email = require(body, "email").trim();
		ObjectNode other = userByEmail(email);
		if (other != null && other != user) throw new Failure("e-mail already registered");
		user.put("email", email);
		user.put("firstname", require(body, "firstname"));
		user.put("lastname", require(body, "lastname"));
		if (str(body, "password") != null) user.put("password", str(body, "password"));
		return userOut(user);
	}

	JsonNode fidelity(String userId) throws Failure {
		ObjectNode user = userById(userId);
		if (user == null) throw new Failure("fidelity card not found");
		return card(user).deepCopy();
	}

	/** The optional profile, or the skip; completing it the first time adds the points to the card. */
	JsonNode otherinfo(ObjectNode user, JsonNode body) throws Failure {
		if (body.path("skip").asBoolean()) {
			user.put("otherinfo_skip", true);
			return userOut(user);
		}
		ObjectNode info = object();
		for (String k : OTHERINFO_KEYS) info.put(k, require(body, k));
		user.set("otherinfo", info);
		if (!user.path("otherinfo_completed").asBoolean()) {
			user.put("otherinfo_completed", true);
			addPoints(user, settings.path("otherinfo_points").asInt());
		}
		return userOut(user);
	}

	private void addPoints(ObjectNode user, int points) {
		card(user).put("points", card(user).path("points").asInt() + points);
		card(user).put("date_upd", now());
	}

	JsonNode passwordRecovery(String email) throws Failure {
		ObjectNode user = userByEmail(email);
		if (user == null) throw new Failure("e-mail not registered");
		ObjectNode r = recoveries.addObject();
		r.put("email", user.get("email").asText());
		r.put("date", now());
		return r.deepCopy();
	}

	JsonNode contact(JsonNode body, ObjectNode user) throws Failure {
		ObjectNode m = object();
		m.put("id", String.valueOf(contacts.size() + 1));
		m.put("name", str(body, "name"));
		m.put("email", require(body, "email"));
		m.put("message", require(body, "message"));
		if (user != null) m.put("id_customer", uid(user));
		m.put("date", now());
		contacts.add(m);
		return m.deepCopy();
	}

	// ---- addresses

	private List<ObjectNode> addressList(ObjectNode user) {
		return addresses.computeIfAbsent(uid(user), k -> new ArrayList<>());
	}

	private ObjectNode address(ObjectNode user, String id) {
		if (id == null) return null;
		for (ObjectNode a : addressList(user))
			if (id.equals(a.get("id").asText())) return a;
		return null;
	}

	JsonNode addresses(ObjectNode user) {
		ArrayNode list = MAPPER.createArrayNode();
		for (ObjectNode a : addressList(user)) list.add(a.deepCopy());
		return wrap("addresses", list);
	}

	private ObjectNode fillAddress(ObjectNode address, JsonNode body) throws Failure {
		for (String k : ADDRESS_REQUIRED) require(body, k);
		if (byId(data.get("countries"), str(body, "id_country")) == null) throw new Failure("unknown country");
		for (String k : ADDRESS_KEYS) {
			String v = str(body, k);
			if (v != null) address.put(k, v);
			else if (k.equals("vat_number") || k.equals("id_state")) address.remove(k);
			else address.put(k, "");
		}
		return address;
	}

	JsonNode addressAdd(ObjectNode user, JsonNode body) throws Failure {
		ObjectNode address = object();
		address.put("id", String.valueOf(lastAddressId + 1));
		fillAddress(address, body);
		lastAddressId++;
		addressList(user).add(address);
		return address.deepCopy();
	}

	JsonNode addressEdit(ObjectNode user, JsonNode body) throws Failure {
		ObjectNode address = address(user, str(body, "id"));
		if (address == null) throw new Failure("address not found");
		ObjectNode edited = fillAddress(address.deepCopy(), body);
		address.setAll(edited);
		for (String k : new String[] {"vat_number", "id_state"})
			if (!edited.has(k)) address.remove(k);
		return address.deepCopy();
	}

	// ---- checkout

	/** Carriers that deliver to the country of the user's address. */
	private List<JsonNode> carriersFor(ObjectNode address) {
		List<JsonNode> list = new ArrayList<>();
		if (address == null) return list;
		for (JsonNode c : data.get("carriers"))
			for (JsonNode country : c.path("country_ids"))
				if (country.asText().equals(address.path("id_country").asText())) list.add(c);
		return list;
	}

	JsonNode carriers(ObjectNode user, String addressId) throws Failure {
		ObjectNode address = address(user, addressId);
		if (address == null) throw new Failure("delivery address not found");
		ArrayNode list = MAPPER.createArrayNode();
		for (JsonNode c : carriersFor(address)) list.add(((ObjectNode) c).deepCopy().without("country_ids"));
		return wrap("carriers", list);
	}

	/** The point options the user's card can pay for. */
	JsonNode pointsToUse(ObjectNode user) {
		int points = card(user).path("points").asInt();
		ArrayNode list = MAPPER.createArrayNode();
		for (JsonNode o : data.get("point_options"))
			if (o.path("points").asInt() <= points) list.add(o.deepCopy());
		return wrap("pointstouse", list);
	}

	private JsonNode voucher(String code) {
		if (code == null) return null;
		for (JsonNode v : data.get("vouchers"))
			if (v.get("code").asText().equalsIgnoreCase(code.trim())) return v;
		return null;
	}

	/**
	 * The posted cart is kept for the user. A voucher applied earlier stays until another code is sent, the cart
	 * empties or an order is made (the app drops discount_name locally at each checkout step).
	 */
	JsonNode cart(ObjectNode user, JsonNode body) {
		ObjectNode old = carts.get(uid(user));
		ObjectNode cart = object();
		ArrayNode rows = cart.putArray("rows");
		for (JsonNode r : body.path("rows")) {
			String id = str(r, "id_product");
			int quantity = r.path("quantity").asInt();
			if (id != null && products.containsKey(id) && quantity > 0) {
				ObjectNode row = rows.addObject();
				row.put("id_product", id);
				row.put("quantity", quantity);
			}
		}
		for (String k : CART_KEYS)
			if (str(body, k) != null) cart.put(k, str(body, k));
		JsonNode voucher = str(body, "discount_name") != null ? voucher(str(body, "discount_name"))
				: voucher(str(old, "discount_name"));
		if (voucher != null && rows.size() > 0) cart.put("discount_name", voucher.get("code").asText());
		carts.put(uid(user), cart);
		return priced(user, cart);
	}

	/** The cart with its rows priced and its totals: products, shipping (carrier and payment fee), wrapping, discounts. */
	private ObjectNode priced(ObjectNode user, ObjectNode cart) {
		ObjectNode out = object();
		out.putArray("custom_discounts");
		out.put("id_customer", uid(user));
		ArrayNode rows = out.putArray("rows");
		double products = 0;
		for (JsonNode r : cart.path("rows")) {
			JsonNode p = this.products.get(r.get("id_product").asText());
			int quantity = r.get("quantity").asInt();
			double price = p.path("price").asDouble();
			double unit = unitPrice(p);
			ObjectNode row = rows.addObject();
			row.put("id_product", p.get("id").asText());
			row.put("quantity", quantity);
			row.put("product_name", p.path("name").asText());
			row.put("default_image", p.path("default_image").asText());
			row.put("price", price);
			row.put("total_price", round2(price * quantity));
			row.put("total_unit_price_tax_incl", round2(unit * quantity));
			row.put("reduction", round2(price * quantity - unit * quantity));
			products += unit * quantity;
		}
		products = round2(products);
		ObjectNode delivery = address(user, str(cart, "id_address_delivery"));
		if (delivery != null) out.put("id_address_delivery", delivery.get("id").asText());
		ObjectNode invoice = address(user, str(cart, "id_address_invoice"));
		if (invoice != null) out.put("id_address_invoice", invoice.get("id").asText());
		double shipping = 0;
		JsonNode carrier = null;
		for (JsonNode c : carriersFor(delivery))
			if (c.get("id").asText().equals(str(cart, "id_carrier"))) carrier = c;
		if (carrier != null) {
			out.put("id_carrier", carrier.get("id").asText());
			if (products < settings.path("free_shipping_from").asDouble()) shipping += carrier.path("price").asDouble();
		}
		JsonNode payment = byId(data.get("payments"), str(cart, "id_payment"));
		if (payment != null) {
			out.put("id_payment", payment.get("id").asText());
			shipping += payment.path("fee").asDouble();
		}
		String gift = "1".equals(str(cart, "gift")) ? "1" : "0";
		out.put("gift", gift);
		double wrapping = gift.equals("1") ? settings.path("gift_wrapping").asDouble() : 0;
		if (str(cart, "comment") != null) out.put("comment", str(cart, "comment"));
		double discounts = 0;
		ArrayNode orderDiscounts = out.putArray("order_discounts");
		JsonNode voucher = voucher(str(cart, "discount_name"));
		if (voucher != null) {
			double value = voucher.has("percentage") ? products * voucher.get("percentage").asDouble() / 100
					: Math.min(products, voucher.path("amount").asDouble());
			out.put("discount_name", voucher.get("code").asText());
			addDiscount(orderDiscounts, voucher.get("id").asText(), voucher.path("name").asText(), voucher.get("code").asText(), value);
			discounts += value;
		}
		JsonNode option = byId(data.get("point_options"), str(cart, "points_to_use"));
		if (option != null && option.path("points").asInt() <= card(user).path("points").asInt()) {
			out.put("points_to_use", option.get("id").asText());
			addDiscount(orderDiscounts, "points-" + option.get("id").asText(), option.path("points").asInt() + " points", "",
					option.path("discount").asDouble());
			discounts += option.path("discount").asDouble();
		}
		discounts = round2(Math.min(discounts, products + shipping + wrapping));
		double paid = round2(products + shipping + wrapping - discounts);
		out.putArray("gift_products");
		out.put("total_products", products);
		out.put("total_shipping_tax_incl", round2(shipping));
		out.put("total_wrapping_tax_incl", wrapping);
		out.put("total_discounts_tax_incl", discounts);
		out.put("total_paid_tax_incl", paid);
		out.put("points", (int) Math.floor(paid * settings.path("points_per_euro").asDouble()));
		out.put("available_points", card(user).path("points").asInt());
		return out;
	}

	private static void addDiscount(ArrayNode list, String id, String name, String code, double value) {
		ObjectNode d = list.addObject();
		d.put("id", id);
		d.put("name", name);
		d.put("code", code);
		d.put("value", round2(value));
	}

	/**
	 * An order from the user's kept cart with the addresses, carrier, payment and points of the request: the used
	 * points leave the card, the earned ones are added, the cart is emptied.
	 */
	JsonNode order(ObjectNode user, JsonNode body) throws Failure {
		ObjectNode kept = carts.get(uid(user));
		if (kept == null || kept.path("rows").size() == 0) throw new Failure("the cart is empty");
		ObjectNode cart = kept.deepCopy();
		for (String k : CART_KEYS)
			if (str(body, k) != null) cart.put(k, str(body, k));
		if (str(cart, "id_address_invoice") == null && str(cart, "id_address_delivery") != null)
			cart.put("id_address_invoice", str(cart, "id_address_delivery"));
		ObjectNode order = priced(user, cart);
		if (!order.has("id_address_delivery")) throw new Failure("delivery address not valid");
		if (!order.has("id_address_invoice")) throw new Failure("invoice address not valid");
		if (!order.has("id_carrier")) throw new Failure("carrier not available for the delivery address");
		if (!order.has("id_payment")) throw new Failure("payment option not valid");
		JsonNode payment = byId(data.get("payments"), order.get("id_payment").asText());
		int id = orders.size() + 1;
		order.put("id", String.valueOf(id));
		order.put("reference", String.format("MINY%06d", id));
		order.put("date_add", now());
		order.put("state_name", payment.path("order_state").asText());
		order.put("carrier_name", byId(data.get("carriers"), order.get("id_carrier").asText()).path("name").asText());
		order.put("payment", payment.path("name").asText());
		order.put("gift_message", body.path("gift_message").asText(""));
		order.set("address_delivery", address(user, order.get("id_address_delivery").asText()).deepCopy());
		order.set("address_invoice", address(user, order.get("id_address_invoice").asText()).deepCopy());
		JsonNode option = byId(data.get("point_options"), str(order, "points_to_use"));
		addPoints(user, order.get("points").asInt() - (option == null ? 0 : option.path("points").asInt()));
		order.put("available_points", card(user).path("points").asInt());
		orders.add(order);
		carts.remove(uid(user));
		return order.deepCopy();
	}

	/** Records the PayPal outcome on the user's order. */
	JsonNode paypalInfo(ObjectNode user, JsonNode body) throws Failure {
		ObjectNode order = null;
		for (ObjectNode o : orders)
			if (o.get("id").asText().equals(str(body, "id_order")) && uid(user).equals(o.get("id_customer").asText())) order = o;
		if (order == null) throw new Failure("order not found");
		String paypalId = str(body, "paypal_id");
		if (!body.path("error").asBoolean() && paypalId != null) {
			order.put("paypal_id", paypalId);
			order.put("state_name", "Payment accepted");
		} else {
			order.put("state_name", "Payment error");
		}
		return order.deepCopy();
	}

	JsonNode orders(ObjectNode user) {
		ArrayNode list = MAPPER.createArrayNode();
		List<ObjectNode> mine = new ArrayList<>();
		for (ObjectNode o : orders)
			if (uid(user).equals(o.get("id_customer").asText())) mine.add(o);
		Collections.reverse(mine);
		for (ObjectNode o : mine) list.add(o.deepCopy());
		return wrap("orders", list);
	}

	// ---- NearIt

	JsonNode coupons(String profileId) {
		ArrayNode list = MAPPER.createArrayNode();
		for (JsonNode c : data.get("nearit_coupons"))
			if (c.path("profile_id").asText().equals(profileId)) list.add(((ObjectNode) c).deepCopy().without("profile_id"));
		return list;
	}

	JsonNode profileData(String profileId, JsonNode body) {
		ObjectNode stored = nearitData.computeIfAbsent(profileId, k -> object());
		if (body.isObject()) stored.setAll((ObjectNode) body);
		return stored.deepCopy();
	}

	JsonNode tracking(JsonNode body) {
		ObjectNode t = body.isObject() ? ((ObjectNode) body).deepCopy() : object();
		t.put("date", now());
		trackings.add(t);
		return t.deepCopy();
	}

	/** Everything kept so far, for tests to read. */
	ObjectNode snapshot() {
		ObjectNode s = object();
		ArrayNode us = s.putArray("users");
		for (ObjectNode u : users) us.add(userOut(u).put("password", u.path("password").asText()));
		s.set("addresses", MAPPER.valueToTree(addresses));
		s.set("carts", MAPPER.valueToTree(carts));
		s.set("orders", MAPPER.valueToTree(orders));
		s.set("wishlists", MAPPER.valueToTree(wishlists));
		s.set("visits", MAPPER.valueToTree(visits));
		s.set("contacts", contacts.deepCopy());
		s.set("password_recoveries", recoveries.deepCopy());
		s.set("nearit_user_data", MAPPER.valueToTree(nearitData));
		s.set("nearit_trackings", trackings.deepCopy());
		return s;
	}
}
