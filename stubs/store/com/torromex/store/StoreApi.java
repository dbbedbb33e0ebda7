package com.torromex.store;

import com.prinevo.mobile.vo.address.*;
import com.prinevo.mobile.vo.bussiness.*;
import com.prinevo.mobile.vo.cart.*;
import com.prinevo.mobile.vo.core.Page;
import com.prinevo.mobile.vo.favorite.FavoriteVO;
import com.prinevo.mobile.vo.groupon.*;
import com.prinevo.mobile.vo.order.*;
import com.prinevo.mobile.vo.pay.*;
import com.prinevo.mobile.vo.product.*;
import com.prinevo.mobile.vo.promotion.*;
import com.prinevo.mobile.vo.search.*;
import com.prinevo.mobile.vo.system.DownloadVO;
import com.prinevo.mobile.vo.user.*;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The remote calls of the store stand-in: each public method taking Object[] is the remote method of
 * the same name and gets the call's parameters in order. The other public methods are for tests.
 */
public class StoreApi {
	// ---- seed.json shapes ----
	static class Seed {
		List<Acct> users;
		Map<Long, List<Place>> cities;
		List<Merchant> merchants;
		List<Cat> categories, grouponCategories;
		Map<Long, String> brands, descriptions;
		List<Attr> attributes;
		List<Prod> products;
		List<Comment> comments;
		List<Bank> banks;
		List<Pay> payments;
		List<Long> codProvinces;
		List<Area> grouponAreas;
		List<Groupon> groupons;
		List<Advert> adverts;
		Map<String, String> pages, client, alipay, unionpay;
	}

	static class Place { long id; String name; List<Place> counties; }
	static class Merchant { long id; String name, express, expressPhone; double fee, freeOver; }
	static class Cat { long id; String name; List<Cat> children; transient Cat parent; }
	static class Attr { String name; LinkedHashMap<Long, String> values; }
	static class Variant { long id; String color, size, pic; int stock; }
	static class Comment { long product; int rating; String user, text, date; }
	static class Bank { long gateway; String name; }
	static class Pay { long id; String name; int type; }
	static class Area { long id, province; String name; }
	static class Serial { long id, product; String color, size; int stock; }
	static class Advert { String kind, title, pic, url; int type; List<Long> products; }

	static class Prod implements Cloneable {
		long id, category, brand, merchant;
		String name, pic, promo, color, size;
		double price, market, promoPrice, weight;
		int stock, sales, days;
		List<Long> attrs = new ArrayList<>(), provinces;
		List<Variant> variants;
		transient Prod head;
		transient List<Prod> series;

		Prod copy() {
			try {
				return (Prod) clone();
			} catch (CloneNotSupportedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	static class Groupon {
		long id, product, category;
		String name, prompt;
		double price;
		int people, start, end, limit, stock, intoCart;
		List<Long> areas;
		List<Serial> serials;
	}

	// ---- state ----
	static class Acct {
		String name, password, realName, token;
		long province = 1;
		List<Item> cart = new ArrayList<>();
		Session session;
		List<GoodReceiverVO> receivers = new ArrayList<>();
		LinkedHashMap<Long, Date> favorites = new LinkedHashMap<>();
	}

	static class Item { long pid, mid; int qty; String promo; }
	static class Session { GoodReceiverVO receiver; Pay pay; long gateway; InvoiceVO invoice; }
	static class Line { Prod p; int qty; double price; }

	static class Order {
		Acct owner;
		OrderV2 vo;
		List<OrderStatusTrackVO> tracks = new ArrayList<>();
		List<Long> trackPackage = new ArrayList<>(); // 0: the whole order
		Map<Long, OrderStatusHeaderVO> headers = new HashMap<>();
		Runnable restock;
	}

	/** A refusal the app sees as &lt;error&gt;text&lt;/error&gt;. */
	static class Refusal extends RuntimeException {
		Refusal(String message) {
			super(message);
		}
	}

	static final long DAY = 24L * 3600 * 1000;
	final Seed seed;
	final int port;
	final long boot = System.currentTimeMillis();
	final Map<Long, Prod> products = new LinkedHashMap<>();
	final Map<Long, Cat> cats = new HashMap<>();
	final Map<Long, Merchant> merchants = new HashMap<>();
	final Map<Long, Groupon> groupons = new LinkedHashMap<>();
	final Map<String, Acct> tokens = new HashMap<>();
	final Map<String, String> verifyCodes = new HashMap<>(), unionRandoms = new HashMap<>();
	final Map<Long, Order> orders = new LinkedHashMap<>();
	final List<String> feedbacks = new ArrayList<>(), errorLogs = new ArrayList<>(), launches = new ArrayList<>();
	final Random random = new Random();
	long seq = 100000;
	String latestVersion;
	boolean forceUpdate;

	StoreApi(Seed seed, int port) {
		this.seed = seed;
		this.port = port;
		index(seed.categories, null);
		for (Merchant m : seed.merchants)
			merchants.put(m.id, m);
		for (Groupon g : seed.groupons)
			groupons.put(g.id, g);
		for (Prod p : seed.products) {
			if (p.pic == null)
				p.pic = "p" + p.id;
			if (p.variants == null) {
				p.head = p;
				products.put(p.id, p);
				continue;
			}
			List<Prod> series = new ArrayList<>();
			for (Variant v : p.variants) {
				Prod c = p.copy();
				c.id = v.id;
				c.stock = v.stock;
				c.color = v.color;
				c.size = v.size;
				c.pic = v.pic;
				c.name = p.name + " " + v.color + " " + v.size;
				c.series = series;
				series.add(c);
				products.put(c.id, c);
			}
			for (Prod c : series)
				c.head = series.get(0);
		}
	}

	private void index(List<Cat> list, Cat parent) {
		if (list != null)
			for (Cat c : list) {
				c.parent = parent;
				cats.put(c.id, c);
				index(c.children, c);
			}
	}

	// ---- helpers ----
	static Refusal err(String message) {
		return new Refusal(message);
	}

	static long L(Object o) {
		if (o instanceof Number)
			return ((Number) o).longValue();
		return o == null || o.toString().trim().isEmpty() ? 0 : Long.parseLong(o.toString().trim());
	}

	static int I(Object o) {
		return (int) L(o);
	}

	static String S(Object o) {
		return o == null ? "" : o.toString();
	}

	static double round2(double d) {
		return Math.round(d * 100) / 100.0;
	}

	static String num(double d) {
		return new DecimalFormat("0.##").format(d);
	}

	static <T> ArrayList<T> list(T... items) {
		return new ArrayList<>(Arrays.asList(items));
	}

	static <T> Page<T> page(List<T> all, Object pageNo, Object pageSize) {
		int n = Math.max(1, I(pageNo)), size = I(pageSize) > 0 ? I(pageSize) : 10, from = (n - 1) * size;
		Page<T> page = new Page<T>();
		page.setObjList(from < all.size() ? new ArrayList<>(all.subList(from, Math.min(all.size(), from + size))) : new ArrayList<>());
		page.setTotalSize(all.size());
		page.setCurrentPage(n);
		page.setPageSize(size);
		return page;
	}

	Acct acct(Object token) {
		Acct a = tokens.get(S(token));
		if (a == null)
			throw err("用户Token过期");
		return a;
	}

	String url(String path) {
		return "http://127.0.0.1:" + port + path;
	}

	String img(String name) {
		return url("/img/" + name + ".png");
	}

	Prod prod(Object id) {
		Prod p = products.get(L(id));
		if (p == null)
			throw err("商品不存在");
		return p;
	}

	static boolean sells(Prod p, long province) {
		return p.provinces == null || p.provinces.contains(province);
	}

	static double realPrice(Prod p) {
		return p.promo != null && p.promoPrice > 0 ? p.promoPrice : p.price;
	}

	List<Comment> comments(Prod p) {
		return seed.comments.stream().filter(c -> c.product == p.head.id).sorted((x, y) -> x.date.compareTo(y.date)).collect(Collectors.toList());
	}

	ProductVO pvo(Prod p, long province) {
		ProductVO v = new ProductVO();
		v.setProductId(p.id);
		v.setMerchantId(p.merchant);
		v.setCnName(p.name);
		v.setMiniDefaultProductUrl(img(p.pic));
		v.setMidleDefaultProductUrl(img(p.pic));
		v.setMidleProductUrl(new String[] { img(p.pic), img(p.pic + "_2") });
		v.setPrice(p.price);
		v.setMaketPrice(p.market > 0 ? p.market : null);
		v.setPromotionId(p.promo);
		v.setPromotionPrice(p.promo != null ? p.promoPrice : null);
		v.setCanBuy(p.stock > 0 && sells(p, province));
		v.setIsSoldOut(p.stock > 0 ? 0 : 1);
		List<Comment> cs = comments(p);
		int sum = 0;
		for (Comment c : cs)
			sum += c.rating;
		v.setExperienceCount(cs.size());
		v.setScore(cs.isEmpty() ? 0 : Math.round((float) sum / cs.size()));
		v.setShoppingCount(p.sales);
		v.setIsPrinevo(0);
		v.setIsGift(0);
		v.setRuleType(0);
		v.setCmsPointProduct(0);
		v.setIsMingPin("0");
		return v;
	}

	Bank bank(long gateway) {
		return seed.banks.stream().filter(b -> b.gateway == gateway).findFirst().orElse(null);
	}

	Pay pay(long id) {
		return seed.payments.stream().filter(p -> p.id == id).findFirst().orElse(null);
	}

	boolean cod(Long province) {
		return province != null && seed.codProvinces.contains(province);
	}

	GoodReceiverVO receiver(Acct a, Object id) {
		return a.receivers.stream().filter(r -> r.getId() == L(id)).findFirst().orElse(null);
	}

	GoodReceiverVO firstReceiver(Acct a, long province) {
		return a.receivers.stream().filter(r -> Long.valueOf(province).equals(r.getProvinceId())).findFirst().orElse(null);
	}

	// ---- start, account ----
	public Object getClientApplicationDownloadUrl(Object[] a) {
		Trader t = (Trader) a[0];
		boolean newer = latestVersion != null && newer(latestVersion, t == null ? null : t.getClientAppVersion());
		DownloadVO d = new DownloadVO();
		d.setCanUpdate(String.valueOf(newer));
		d.setForceUpdate(String.valueOf(newer && forceUpdate));
		d.setRemark(newer ? seed.client.get("remark") + "（版本 " + latestVersion + "）" : null);
		d.setDownloadUrl(url("/download/" + seed.client.get("file")));
		return d;
	}

	static boolean newer(String latest, String current) {
		String[] x = latest.split("\\."), y = current == null ? new String[0] : current.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long l = i < x.length ? L(x[i].replaceAll("\\D", "")) : 0, c = i < y.length ? L(y[i].replaceAll("\\D", "")) : 0;
			if (l != c)
				return l > c;
		}
		return false;
	}

	public Object registerLaunchInfo(Object[] a) {
		launches.add(S(a[1]));
		return 1;
	}

	public Object insertAppErrorLog(Object[] a) {
		errorLogs.add(S(a[1]));
		return 1;
	}

	public Object getVerifyCodeUrl(Object[] a) {
		String temp = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
		verifyCodes.put(temp, String.valueOf(1000 + random.nextInt(9000)));
		VerifyCodeVO v = new VerifyCodeVO();
		v.setTempToken(temp);
		v.setCodeUrl(url("/verifycode/" + temp + ".png"));
		return v;
	}

	public Object registerV2(Object[] a) {
		String name = S(a[1]).trim(), password = S(a[3]), code = verifyCodes.remove(S(a[5]));
		int result = code == null || !code.equalsIgnoreCase(S(a[4]).trim()) ? -3
				: !name.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? -1
				: password.length() < 6 || password.length() > 20 ? -2 : byName(name) != null ? -4 : 1;
		RegisterResult r = new RegisterResult();
		r.setResultCode(result);
		r.setErrorInfo(result == 1 ? null : new String[] { "该用户名已被注册", "验证码错误", "密码长度应为6-20位", "邮箱格式不正确" }[result + 4]);
		if (result == 1) {
			Acct u = new Acct();
			u.name = name;
			u.password = password;
			seed.users.add(u);
		}
		return r;
	}

	Acct byName(String name) {
		return seed.users.stream().filter(u -> u.name.equalsIgnoreCase(name)).findFirst().orElse(null);
	}

	String login(Acct u) {
		tokens.remove(u.token);
		u.token = Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(System.nanoTime());
		tokens.put(u.token, u);
		return u.token;
	}

	public Object loginV3(Object[] a) {
		Acct u = byName(S(a[2]).trim());
		LoginResult r = new LoginResult();
		r.setResultCode(u == null ? -1 : !u.password.equals(S(a[3])) ? -2 : 1);
		r.setErrorInfo(u == null ? "用户名不存在" : r.getResultCode() != 1 ? "密码错误" : null);
		if (r.getResultCode() == 1) {
			if (L(a[1]) > 0)
				u.province = L(a[1]);
			r.setToken(login(u));
		}
		return r;
	}

	public Object updateUserAgreeAuth(Object[] a) {
		String account = unionRandoms.remove(S(a[1]));
		UpdateUserAgreeAuthResult r = new UpdateUserAgreeAuthResult();
		r.setResultCode(account == null ? 0 : 1);
		if (account == null) {
			r.setErrorInfo("授权信息已失效，请重新登录");
			return r;
		}
		Acct u = byName("union:" + account);
		if (u == null) {
			u = new Acct();
			u.name = "union:" + account;
			u.password = Long.toHexString(random.nextLong());
			u.realName = account;
			seed.users.add(u);
		}
		r.setToken(login(u));
		return r;
	}

	public Object logout(Object[] a) {
		Acct u = tokens.remove(S(a[0]));
		if (u != null)
			u.token = null;
		return 1;
	}

	public Object getMyPrinevoSessionUser(Object[] a) {
		Acct u = acct(a[0]);
		UserVO v = new UserVO();
		v.setUsername(u.name);
		v.setUserRealName(u.realName);
		return v;
	}

	public Object addFeedback(Object[] a) {
		Acct u = acct(a[0]);
		if (S(a[1]).trim().isEmpty())
			return 0;
		feedbacks.add(u.name + ": " + a[1]);
		return 1;
	}

	public Object changeProvince(Object[] a) {
		Acct u = acct(a[0]);
		long province = L(a[1]);
		if (province <= 0)
			return 0;
		u.province = province;
		for (int i = u.cart.size() - 1; i >= 0; i--)
			if (!sells(products.get(u.cart.get(i).pid), province))
				u.cart.remove(i);
		if (u.session != null && u.session.receiver != null && !Long.valueOf(province).equals(u.session.receiver.getProvinceId()))
			u.session.receiver = null;
		return 1;
	}

	// ---- cart ----
	/** A live group-buy that sells this product through the cart at the group-buy price. */
	Groupon cartGroupon(long productId) {
		return groupons.values().stream().filter(g -> g.intoCart == 1 && g.product == productId && live(g)).findFirst().orElse(null);
	}

	double itemPrice(Item it) {
		Prod p = products.get(it.pid);
		Groupon g = cartGroupon(it.pid);
		return g != null ? g.price : it.promo != null ? p.promoPrice : p.price;
	}

	AddProductResult add(Acct a, Object pid, Object mid, Object qty, String promo) {
		Prod p = products.get(L(pid));
		int q = I(qty);
		Item it = null;
		for (Item i : a.cart)
			if (i.pid == L(pid) && (promo == null ? i.promo == null : promo.equals(i.promo)))
				it = i;
		int total = q + (it == null ? 0 : it.qty);
		String e = p == null ? "商品不存在" : p.merchant != L(mid) ? "商家信息有误" : !sells(p, a.province) ? "该商品在当前省份不销售"
				: q < 1 ? "购买数量有误" : promo != null && !promo.equals(p.promo) ? "促销活动已结束"
				: p.stock <= 0 ? "商品已经售完" : total > p.stock ? "库存不足，最多可购买" + p.stock + "件" : null;
		if (e == null && it == null) {
			it = new Item();
			it.pid = p.id;
			it.mid = p.merchant;
			it.promo = promo;
			a.cart.add(it);
		}
		if (e == null)
			it.qty = total;
		AddProductResult r = new AddProductResult();
		r.setResultCode(e == null ? 1 : 0);
		r.setErrorInfo(e);
		return r;
	}

	static String promo(Object o) {
		return S(o).isEmpty() ? null : S(o);
	}

	public Object addNormalProduct(Object[] a) {
		return add(acct(a[0]), a[1], a[2], a[3], null);
	}

	public Object addPromotionProduct(Object[] a) {
		return add(acct(a[0]), a[1], a[2], a[3], promo(a[4]));
	}

	public Object addLandingpageProduct(Object[] a) {
		return addPromotionProduct(a);
	}

	public Object addNormalProducts(Object[] a) {
		Acct u = acct(a[0]);
		List<?> pids = (List<?>) a[1], mids = (List<?>) a[2], qtys = (List<?>) a[3], promos = a.length > 4 ? (List<?>) a[4] : null;
		AddProductResult first = null;
		for (int i = 0; i < pids.size(); i++) {
			AddProductResult r = add(u, pids.get(i), mids.get(i), qtys.get(i), promos == null ? null : promo(promos.get(i)));
			if (first == null || first.getResultCode() == 1)
				first = r;
		}
		return first != null ? first : add(u, 0, 0, 0, null);
	}

	public Object addLandingpageProducts(Object[] a) {
		return addNormalProducts(a);
	}

	public Object deleteProducts(Object[] a) {
		Acct u = acct(a[0]);
		Map<?, ?> m = (Map<?, ?>) a[1];
		int removed = 0;
		for (String key : new String[] { "normalProduct", "landingpageProduct" })
			if (m.get(key) != null)
				for (Object o : (List<?>) m.get(key)) {
					CartInputVO c = (CartInputVO) o;
					String promo = key.startsWith("n") ? null : promo(c.getPromotionCondition());
					for (int i = u.cart.size() - 1; i >= 0; i--) {
						Item it = u.cart.get(i);
						if (it.pid == L(c.getProductId()) && (promo == null ? it.promo == null : promo.equals(it.promo))) {
							u.cart.remove(i);
							removed++;
						}
					}
				}
		return removed > 0 ? 1 : 0;
	}

	public Object delAllProduct(Object[] a) {
		acct(a[0]).cart.clear();
		return 1;
	}

	CartVO cartVO(Acct a) {
		LinkedHashMap<Long, CartBagVO> bags = new LinkedHashMap<>();
		Map<Long, Double> subtotals = new HashMap<>();
		long count = 0;
		double total = 0, weight = 0;
		for (Item it : a.cart) {
			Prod p = products.get(it.pid);
			CartBagVO bag = bags.get(it.mid);
			if (bag == null) {
				bag = new CartBagVO();
				bag.setMerchantName(merchants.get(it.mid).name);
				bag.setCartItemVOs(new ArrayList<>());
				bag.setTotalquantity(0L);
				bags.put(it.mid, bag);
				subtotals.put(it.mid, 0.0);
			}
			ProductVO v = pvo(p, a.province);
			v.setPromotionId(it.promo);
			v.setPromotionPrice(it.promo != null ? p.promoPrice : null);
			CartItemVO ci = new CartItemVO();
			if (cartGroupon(p.id) != null) {
				v.setPrice(cartGroupon(p.id).price);
				v.setRuleType(2);
			}
			ci.setRuleType(v.getRuleType());
			ci.setProduct(v);
			ci.setBuyQuantity(it.qty);
			bag.getCartItemVOs().add(ci);
			bag.setTotalquantity(bag.getTotalquantity() + it.qty);
			subtotals.put(it.mid, subtotals.get(it.mid) + itemPrice(it) * it.qty);
			count += it.qty;
			total += itemPrice(it) * it.qty;
			weight += p.weight * it.qty;
		}
		for (Map.Entry<Long, CartBagVO> e : bags.entrySet())
			e.getValue().setTotalDeliveryFee(new BigDecimal(num(fee(merchants.get(e.getKey()), subtotals.get(e.getKey())))));
		CartVO c = new CartVO();
		c.setCartBagVOs(new ArrayList<>(bags.values()));
		c.setTotalquantityMall(count);
		c.setTotalpriceMall(round2(total));
		c.setTotalWeight(round2(weight));
		return c;
	}

	static double fee(Merchant m, double subtotal) {
		return subtotal >= m.freeOver ? 0 : m.fee;
	}

	public Object getSessionCart(Object[] a) {
		return cartVO(acct(a[0]));
	}

	public Object countSessionCart(Object[] a) {
		HashMap<String, Integer> m = new HashMap<>();
		m.put("1MALL_COUNT", cartVO(acct(a[0])).getTotalquantityMall().intValue());
		return m;
	}

	public Object updateCartProductUnlogin(Object[] a) {
		ArrayList<ProductVO> list = new ArrayList<>();
		List<Long> seen = new ArrayList<>();
		for (Object id : (List<?>) a[1]) {
			Prod p = products.get(L(id));
			if (p != null && sells(p, L(a[3])) && !seen.contains(p.id)) {
				seen.add(p.id);
				list.add(pvo(p, L(a[3])));
			}
		}
		return list;
	}

	// ---- addresses ----
	public Object getCityByProvinceId(Object[] a) {
		ArrayList<CityVO> list = new ArrayList<>();
		List<Place> cities = seed.cities.get(L(a[1]));
		if (cities != null)
			for (Place c : cities) {
				CityVO v = new CityVO();
				v.setId(c.id);
				v.setCityName(c.name);
				list.add(v);
			}
		return list;
	}

	Place city(long id) {
		return seed.cities.values().stream().flatMap(List::stream).filter(c -> c.id == id).findFirst().orElse(null);
	}

	public Object getCountyByCityId(Object[] a) {
		ArrayList<CountyVO> list = new ArrayList<>();
		Place city = city(L(a[1]));
		if (city != null && city.counties != null)
			for (Place c : city.counties) {
				CountyVO v = new CountyVO();
				v.setId(c.id);
				v.setCountyName(c.name);
				list.add(v);
			}
		return list;
	}

	public Object getGoodReceiverListByToken(Object[] a) {
		return new ArrayList<>(acct(a[0]).receivers);
	}

	/** Checks an address against the seed places and fills the place names; false if it is not valid. */
	boolean checkReceiver(GoodReceiverVO v) {
		Place city = city(v.getCityId()), county = null;
		List<Place> cities = v.getProvinceId() == null ? null : seed.cities.get(v.getProvinceId());
		if (city == null || cities == null || !cities.contains(city) || S(v.getReceiveName()).trim().isEmpty()
				|| S(v.getAddress1()).trim().isEmpty() || !S(v.getReceiverMobile()).matches("\\d{11}"))
			return false;
		if (city.counties != null) {
			for (Place c : city.counties)
				if (c.id == v.getCountyId())
					county = c;
			if (county == null)
				return false;
			v.setCountyName(county.name);
		}
		v.setCityName(city.name);
		return true;
	}

	public Object insertGoodReceiverByToken(Object[] a) {
		Acct u = acct(a[0]);
		GoodReceiverVO v = (GoodReceiverVO) a[1];
		if (u.receivers.size() >= 10 || !checkReceiver(v))
			return 0;
		v.setId(++seq);
		u.receivers.add(v);
		// A receiver made during checkout becomes the session order's receiver when it has none.
		if (u.session != null && u.session.receiver == null && v.getProvinceId() == u.province)
			u.session.receiver = v;
		return 1;
	}

	public Object updateGoodReceiverByToken(Object[] a) {
		Acct u = acct(a[0]);
		GoodReceiverVO v = (GoodReceiverVO) a[1], old = receiver(u, v.getId());
		if (old == null || !checkReceiver(v))
			return 0;
		u.receivers.set(u.receivers.indexOf(old), v);
		if (u.session != null && u.session.receiver == old)
			u.session.receiver = v.getProvinceId() == u.province ? v : null;
		return 1;
	}

	public Object deleteGoodReceiverByToken(Object[] a) {
		Acct u = acct(a[0]);
		GoodReceiverVO old = receiver(u, a[1]);
		if (old == null)
			return 0;
		u.receivers.remove(old);
		if (u.session != null && u.session.receiver == old)
			u.session.receiver = null;
		return 1;
	}

	// ---- session order, checkout ----
	public Object createSessionOrderV2(Object[] a) {
		Acct u = acct(a[0]);
		String e = u.cart.isEmpty() ? "购物车中没有商品" : stockProblem(u);
		CreateOrderResult r = new CreateOrderResult();
		r.setResultCode(e == null ? 1 : 0);
		r.setErrorInfo(e);
		if (e == null) {
			u.session = new Session();
			u.session.receiver = firstReceiver(u, u.province);
		}
		return r;
	}

	String stockProblem(Acct u) {
		for (Item it : u.cart) {
			Prod p = products.get(it.pid);
			if (!sells(p, u.province) || p.stock < it.qty)
				return p.name + " 库存不足";
		}
		return null;
	}

	double delivery(CartVO c) {
		double d = 0;
		for (CartBagVO b : c.getCartBagVOs())
			d += b.getTotalDeliveryFee().doubleValue();
		return d;
	}

	public Object getSessionOrder(Object[] a) {
		Acct u = acct(a[0]);
		Session s = u.session;
		if (s == null)
			throw err("订单不存在");
		CartVO c = cartVO(u);
		OrderVO o = new OrderVO();
		o.setOrderType(1);
		o.setGoodReceiver(s.receiver);
		o.setInvoiceList(s.invoice == null ? new ArrayList<>() : list(s.invoice));
		o.setProductAmount(c.getTotalpriceMall());
		o.setDeliveryAmount(delivery(c));
		o.setPaymentAccount(round2(c.getTotalpriceMall() + delivery(c)));
		o.setChildOrderList(new ArrayList<OrderV2>());
		return o;
	}

	public Object getPaymentMethodsForSessionOrderV2(Object[] a) {
		Acct u = acct(a[0]);
		Long province = u.session != null && u.session.receiver != null ? u.session.receiver.getProvinceId() : u.province;
		ArrayList<PaymentMethodVO> list = new ArrayList<>();
		for (Pay p : seed.payments) {
			PaymentMethodVO v = new PaymentMethodVO();
			v.setMethodId(p.id);
			v.setMethodName(p.name);
			v.setPaymentType(p.type);
			v.setGatewayId(0L);
			v.setIsDefaultPaymentMethod(p.type == 1);
			v.setIsSupport(p.type == 1 || cod(province));
			if (!v.getIsSupport()) {
				PaymentMethodError e = new PaymentMethodError();
				e.setErrorInfo("该地区不支持" + p.name);
				v.setErrorInfo(e);
			}
			list.add(v);
		}
		return list;
	}

	public Object getBankVOList(Object[] a) {
		List<BankVO> list = new ArrayList<>();
		for (Bank b : seed.banks)
			if (b.name.contains(S(a[1])) && (L(a[2]) <= 0 || L(a[2]) == b.gateway)) {
				BankVO v = new BankVO();
				v.setGateway(b.gateway);
				v.setBankname(b.name);
				v.setLogo(img("bank" + b.gateway));
				list.add(v);
			}
		return page(list, a[3], a[4]);
	}

	public Object savePaymentToSessionOrder(Object[] a) {
		Acct u = acct(a[0]);
		if (u.session == null)
			return -19;
		Pay p = pay(L(a[1]));
		GoodReceiverVO r = u.session.receiver;
		if (p == null || (p.type == 1 ? bank(L(a[2])) == null : r != null && !cod(r.getProvinceId())))
			return 0;
		u.session.pay = p;
		u.session.gateway = p.type == 1 ? L(a[2]) : 0;
		return 1;
	}

	public Object saveInvoiceToSessionOrder(Object[] a) {
		Acct u = acct(a[0]);
		if (u.session == null)
			return -19;
		if (u.session.receiver == null)
			return -2;
		if (S(a[1]).trim().isEmpty() || S(a[2]).trim().isEmpty())
			return 0;
		CartVO c = cartVO(u);
		double amount = ((Number) a[3]).doubleValue();
		if (amount > c.getTotalpriceMall() + delivery(c) + 0.001)
			return -1;
		InvoiceVO v = new InvoiceVO();
		v.setType("单位".equals(S(a[1]).trim()) ? 1 : 0);
		v.setTitle(S(a[1]));
		v.setContent(S(a[2]));
		v.setAmount(amount);
		u.session.invoice = v;
		return 1;
	}

	public Object saveGoodReceiverToSessionOrderV2(Object[] a) {
		Acct u = acct(a[0]);
		GoodReceiverVO r = receiver(u, a[1]);
		int code = u.session == null ? -19 : r == null ? -1 : r.getProvinceId() != u.province ? -2
				: u.session.pay != null && u.session.pay.type != 1 && !cod(r.getProvinceId()) ? -4 : 1;
		if (code == 1)
			u.session.receiver = r;
		SaveGoodReceiverResult res = new SaveGoodReceiverResult();
		res.setResultCode(code);
		return res;
	}

	public Object submitOrderV2(Object[] a) {
		final Acct u = acct(a[0]);
		Session s = u.session;
		String e = s == null ? "订单不存在" : s.receiver == null ? "请先保存收货地址" : s.pay == null ? "请选择支付方式"
				: u.cart.isEmpty() ? "购物车中没有商品" : stockProblem(u);
		SubmitOrderResult r = new SubmitOrderResult();
		r.setResultCode(e == null ? 1 : 0);
		r.setErrorInfo(e);
		if (e != null)
			return r;
		final List<Line> lines = new ArrayList<>();
		for (Item it : u.cart) {
			Line l = new Line();
			l.p = products.get(it.pid);
			l.qty = it.qty;
			l.price = itemPrice(it);
			l.p.stock -= l.qty;
			l.p.sales += l.qty;
			lines.add(l);
		}
		Order o = place(u, 1, s.receiver, s.pay, s.gateway, s.invoice, lines, false);
		o.restock = () -> {
			for (Line l : lines) {
				l.p.stock += l.qty;
				l.p.sales -= l.qty;
			}
		};
		u.session = null;
		r.setOrderId(o.vo.getOrderId());
		return r;
	}

	/** Makes an order with one child order (package) per merchant. */
	Order place(Acct u, int type, GoodReceiverVO receiver, Pay pay, long gateway, InvoiceVO invoice, List<Line> lines, boolean freeDelivery) {
		Order o = new Order();
		o.owner = u;
		o.vo = order(type, receiver, pay, gateway, ++seq, new SimpleDateFormat("yyMMdd").format(new Date()) + seq);
		o.vo.setInvoiceList(invoice == null ? new ArrayList<>() : list(invoice));
		LinkedHashMap<Long, OrderV2> children = new LinkedHashMap<Long, OrderV2>();
		for (Line l : lines) {
			OrderV2 c = children.get(l.p.merchant);
			if (c == null) {
				c = order(type, receiver, pay, gateway, ++seq, o.vo.getOrderCode() + "-" + (children.size() + 1));
				c.setMerchantName(merchants.get(l.p.merchant).name);
				children.put(l.p.merchant, c);
			}
			OrderItemVO item = new OrderItemVO();
			item.setProduct(pvo(l.p, u.province));
			item.getProduct().setPrice(l.price);
			item.setBuyQuantity(l.qty);
			c.getOrderItemList().add(item);
			o.vo.getOrderItemList().add(item);
			c.setProductAmount(round2(c.getProductAmount() + l.price * l.qty));
		}
		for (Map.Entry<Long, OrderV2> e : children.entrySet()) {
			OrderV2 c = e.getValue();
			c.setDeliveryAmount(freeDelivery ? 0 : fee(merchants.get(e.getKey()), c.getProductAmount()));
			c.setOrderAmount(round2(c.getProductAmount() + c.getDeliveryAmount()));
			o.vo.setProductAmount(round2(o.vo.getProductAmount() + c.getProductAmount()));
			o.vo.setDeliveryAmount(o.vo.getDeliveryAmount() + c.getDeliveryAmount());
			o.vo.getChildOrderList().add(c);
		}
		o.vo.setOrderAmount(round2(o.vo.getProductAmount() + o.vo.getDeliveryAmount()));
		status(o, pay.type == 1 ? "待结算" : "待处理", null);
		track(o, "您的订单已提交" + (pay.type == 1 ? "，等待付款" : "，等待处理"));
		orders.put(o.vo.getOrderId(), o);
		return o;
	}

	OrderV2 order(int type, GoodReceiverVO receiver, Pay pay, long gateway, long id, String code) {
		OrderV2 v = new OrderV2();
		v.setOrderId(id);
		v.setOrderCode(code);
		v.setOrderType(type);
		v.setGateway(gateway);
		v.setOrderCreateTime(new Date());
		v.setPaymentMethodForString(pay.name);
		v.setGoodReceiver(receiver);
		v.setInvoiceList(new ArrayList<>());
		v.setOrderItemList(new ArrayList<>());
		v.setChildOrderList(new ArrayList<OrderV2>());
		v.setProductAmount(0.0);
		v.setDeliveryAmount(0.0);
		v.setAccountAmount(0.0);
		v.setCouponAmount(0.0);
		v.setCashAmount(0.0);
		return v;
	}

	void status(Order o, String parent, String children) {
		o.vo.setOrderStatusForString(parent);
		for (OrderV2 c : o.vo.getChildOrderList())
			c.setOrderStatusForString(children == null ? parent : children);
	}

	void track(Order o, String content) {
		track(o, content, 0);
	}

	void track(Order o, String content, long packageId) {
		o.trackPackage.add(packageId);
		OrderStatusTrackVO t = new OrderStatusTrackVO();
		t.setOprCreatetime(new Date());
		t.setOprContent(content);
		t.setOprRemark(o.vo.getOrderStatusForString());
		o.tracks.add(t);
	}

	Order myOrder(Acct u, Object id) {
		Order o = orders.get(L(id));
		if (o == null || o.owner != u)
			throw err("订单不存在");
		return o;
	}

	/** The order holding this order or package id. */
	Order orderOf(Acct u, long id) {
		for (Order o : orders.values())
			if (o.owner == u && o.vo.getOrderId() == id)
				return o;
			else if (o.owner == u)
				for (OrderV2 c : o.vo.getChildOrderList())
					if (c.getOrderId() == id)
						return o;
		throw err("订单不存在");
	}

	public Object getOrderDetailByOrderIdEx(Object[] a) {
		return myOrder(acct(a[0]), a[1]).vo;
	}

	/** Tab of an order status: 4 in progress, 2 done, 3 cancelled. */
	static int tab(String status) {
		return "待结算 待处理 已发货".contains(status) ? 4 : "已取消".equals(status) ? 3 : 2;
	}

	public Object getMyOrderListByToken(Object[] a) {
		Acct u = acct(a[0]);
		List<OrderVO> list = new ArrayList<>();
		for (Order o : orders.values())
			if (o.owner == u && (I(a[1]) == 0 || tab(o.vo.getOrderStatusForString()) == I(a[1]))) {
				OrderV2 v = o.vo;
				OrderVO x = new OrderVO();
				x.setOrderId(v.getOrderId());
				x.setOrderCode(v.getOrderCode());
				x.setOrderType(v.getOrderType());
				x.setOrderCreateTime(v.getOrderCreateTime());
				x.setOrderStatusForString(v.getOrderStatusForString());
				x.setGoodReceiver(v.getGoodReceiver());
				x.setInvoiceList(v.getInvoiceList());
				x.setProductAmount(v.getProductAmount());
				x.setDeliveryAmount(v.getDeliveryAmount());
				x.setPaymentAccount(v.getOrderAmount());
				x.setChildOrderList(v.getChildOrderList());
				list.add(0, x);
			}
		return page(list, a[4], a[5]);
	}

	public Object getMyOrderCount(Object[] a) {
		Acct u = acct(a[0]);
		int[] types = { 0, 4, 2, 3 }, counts = new int[4];
		for (Order o : orders.values())
			if (o.owner == u)
				for (int i = 0; i < 4; i++)
					if (types[i] == 0 || types[i] == tab(o.vo.getOrderStatusForString()))
						counts[i]++;
		ArrayList<OrderCountVO> list = new ArrayList<>();
		for (int i = 0; i < 4; i++) {
			OrderCountVO v = new OrderCountVO();
			v.setType(types[i]);
			v.setCount(counts[i]);
			list.add(v);
		}
		return list;
	}

	public Object cancelOrder(Object[] a) {
		Order o = myOrder(acct(a[0]), a[1]);
		String s = o.vo.getOrderStatusForString();
		if (!"待结算".equals(s) && !"待处理".equals(s))
			return 0;
		status(o, "已取消", null);
		track(o, "订单已取消");
		o.restock.run();
		return 1;
	}

	public Object rebuyOrder(Object[] a) {
		Acct u = acct(a[0]);
		int added = 0;
		for (OrderItemVO item : myOrder(u, a[1]).vo.getOrderItemList()) {
			ProductVO p = item.getProduct();
			added += add(u, p.getProductId(), p.getMerchantId(), item.getBuyQuantity(), null).getResultCode();
		}
		return added > 0 ? 1 : 0;
	}

	String setGateway(Acct u, Object orderId, Object gateway, int type) {
		Order o = orders.get(L(orderId));
		String e = o == null || o.owner != u || o.vo.getOrderType() != type ? "订单不存在"
				: !"待结算".equals(o.vo.getOrderStatusForString()) ? "订单当前状态不能修改支付方式"
				: bank(L(gateway)) == null ? "不支持该支付方式" : null;
		if (e == null) {
			o.vo.setGateway(L(gateway));
			for (OrderV2 c : o.vo.getChildOrderList())
				c.setGateway(L(gateway));
		}
		return e;
	}

	public Object saveGateWayToOrder(Object[] a) {
		String e = setGateway(acct(a[0]), a[1], a[2], 1);
		SaveGateWayToOrderResult r = new SaveGateWayToOrderResult();
		r.setResultCode(e == null ? 1 : 0);
		r.setErrorInfo(e);
		return r;
	}

	public Object saveGateWayToGrouponOrder(Object[] a) {
		return setGateway(acct(a[0]), a[1], a[2], 2) == null ? 1L : 0L;
	}

	public Object getOrderStatusHeader(Object[] a) {
		OrderStatusHeaderVO h = orderOf(acct(a[0]), L(a[1])).headers.get(L(a[1]));
		return h == null ? new ArrayList<>() : list(h);
	}

	public Object getOrderStatusTrack(Object[] a) {
		Order o = orderOf(acct(a[0]), L(a[1]));
		List<OrderStatusTrackVO> list = new ArrayList<>();
		for (int i = 0; i < o.tracks.size(); i++)
			if (o.trackPackage.get(i) == 0 || o.trackPackage.get(i) == L(a[1]))
				list.add(o.tracks.get(i));
		return page(list, a[2], a[3]);
	}

	/** The signed order text for a payment host; the key is this stand-in's own setting. */
	String signed(Order o, String content, String key) {
		if (!"待结算".equals(o.vo.getOrderStatusForString()))
			throw err("订单当前状态不能支付");
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest((content + key).getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : d)
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public Object aliPaySignatureV2(Object[] a) {
		Order o = myOrder(acct(a[0]), a[1]);
		List<OrderItemVO> items = o.vo.getOrderItemList();
		String content = "partner=\"" + seed.alipay.get("partner") + "\"&seller=\"" + seed.alipay.get("seller") + "\"&out_trade_no=\""
				+ o.vo.getOrderCode() + "\"&subject=\"订单" + o.vo.getOrderCode() + "\"&body=\"" + items.get(0).getProduct().getCnName()
				+ (items.size() > 1 ? "等" + items.size() + "件商品" : "") + "\"&total_fee=\"" + new DecimalFormat("0.00").format(o.vo.getOrderAmount())
				+ "\"&notify_url=\"" + url("/alipay/notify") + "\"";
		return content + "&sign=\"" + signed(o, content, seed.alipay.get("key")) + "\"&sign_type=\"MD5\"";
	}

	public Object CUPSignature(Object[] a) {
		Order o = myOrder(acct(a[0]), a[1]);
		String content = "merchantId=" + seed.unionpay.get("merchant") + "&merchantOrderId=" + o.vo.getOrderCode() + "&merchantOrderAmt="
				+ Math.round(o.vo.getOrderAmount() * 100) + "&merchantOrderTime=" + new SimpleDateFormat("yyyyMMddHHmmss").format(o.vo.getOrderCreateTime());
		return content + "&signature=" + signed(o, content + "&", seed.unionpay.get("key")) + "&signMethod=MD5";
	}

	// ---- catalog, search, product ----
	CategoryVO catVO(Cat c, boolean withChildren) {
		CategoryVO v = new CategoryVO();
		v.setId(c.id);
		v.setCategoryName(c.name);
		v.setAdvCode(String.valueOf(c.id));
		v.setCategoryPicUrl(img("cat" + c.id));
		if (withChildren && c.children != null) {
			v.setChildCategoryVOList(new ArrayList<>());
			for (Cat child : c.children)
				v.getChildCategoryVOList().add(catVO(child, false));
		}
		return v;
	}

	/** The children of a category (0 = the top level), each with its own children. */
	Page<CategoryVO> categories(long parent, Object pageNo, Object pageSize) {
		List<Cat> level = parent == 0 ? seed.categories : cats.containsKey(parent) ? cats.get(parent).children : null;
		List<CategoryVO> list = new ArrayList<>();
		if (level != null)
			for (Cat c : level)
				list.add(catVO(c, true));
		return page(list, pageNo, pageSize);
	}

	public Object getMallCategoryByRootCategoryId(Object[] a) {
		return categories(L(a[1]), a[2], a[3]);
	}

	public Object getCategoryByRootCategoryId(Object[] a) {
		return categories(L(a[2]), a[3], a[4]);
	}

	boolean inCategory(Prod p, long id) {
		for (Cat c = cats.get(p.category); c != null; c = c.parent)
			if (c.id == id)
				return true;
		return id == 0;
	}

	String text(Prod p) {
		StringBuilder t = new StringBuilder(p.name).append(' ').append(seed.brands.get(p.brand));
		for (Cat c = cats.get(p.category); c != null; c = c.parent)
			t.append(' ').append(c.name);
		return t.toString().toLowerCase();
	}

	/** Search params (trader, province, 1, merchantType, parameter, ...): the listed products that match. */
	List<Prod> search(Object[] a, boolean sift, boolean category) {
		SearchParameterVO sp = a[4] == null ? new SearchParameterVO() : (SearchParameterVO) a[4];
		int site = I(a[3]);
		List<Prod> list = new ArrayList<>();
		next: for (Prod p : products.values()) {
			// Every product here is a mall product (isPrinevo 0): site 2 (the store only) has none.
			if (p.head != p || !sells(p, L(a[1])) || site == 2 || (category && !inCategory(p, L(sp.getCategoryId()))))
				continue;
			for (String word : S(sp.getKeyword()).toLowerCase().trim().split("\\s+"))
				if (!text(p).contains(word))
					continue next;
			if (sift) {
				if (L(sp.getBrandId()) > 0 && p.brand != L(sp.getBrandId()))
					continue;
				for (String v : S(sp.getAttributes()).split(","))
					if (!v.trim().isEmpty() && !p.attrs.contains(L(v)))
						continue next;
				String[] range = S(sp.getPriceRange()).split(",", -1);
				if (!range[0].isEmpty() && (realPrice(p) < Double.parseDouble(range[0])
						|| range.length > 1 && !range[1].isEmpty() && realPrice(p) > Double.parseDouble(range[1])))
					continue;
			}
			list.add(p);
		}
		return list;
	}

	public Object searchProductsOnly(Object[] a) {
		List<Prod> list = search(a, true, true);
		final int sort = a[4] == null ? 0 : I(((SearchParameterVO) a[4]).getSortType());
		if (sort == 2 || sort == 3 || sort == 4 || sort == 6)
			list.sort((x, y) -> sort == 2 ? y.sales - x.sales : sort == 6 ? x.days - y.days
					: (sort == 3 ? 1 : -1) * Double.compare(realPrice(x), realPrice(y)));
		List<ProductVO> vos = new ArrayList<>();
		for (Prod p : list)
			vos.add(pvo(p, L(a[1])));
		SearchResultVO r = new SearchResultVO();
		r.setPage(page(vos, a[5], a[6]));
		return r;
	}

	public Object searchCategorysOnly(Object[] a) {
		SearchParameterVO sp = a[4] == null ? new SearchParameterVO() : (SearchParameterVO) a[4];
		boolean keyword = !S(sp.getKeyword()).trim().isEmpty();
		long root = keyword ? 0 : L(sp.getCategoryId());
		return tree(root == 0 ? seed.categories : cats.containsKey(root) ? cats.get(root).children : null, search(a, true, !keyword));
	}

	ArrayList<SearchCategoryVO> tree(List<Cat> level, List<Prod> hits) {
		ArrayList<SearchCategoryVO> list = new ArrayList<>();
		if (level != null)
			for (Cat c : level) {
				long n = hits.stream().filter(p -> inCategory(p, c.id)).count();
				if (n == 0)
					continue;
				SearchCategoryVO v = new SearchCategoryVO();
				v.setCategoryId(c.id);
				v.setCategoryName(c.name);
				v.setNum(n);
				v.setChildCategoryList(c.children == null ? null : tree(c.children, hits));
				list.add(v);
			}
		return list;
	}

	/** Adds the facet value when it has hits. */
	static void facet(List<FacetValue> list, Map.Entry<Long, String> value, long hits) {
		FacetValue f = new FacetValue();
		f.setId(value.getKey());
		f.setName(value.getValue());
		f.setNum(hits);
		if (hits > 0)
			list.add(f);
	}

	public Object searchAttributesOnly(Object[] a) {
		List<Prod> hits = search(a, false, true);
		SearchResultVO r = new SearchResultVO();
		SearchBrandVO brand = new SearchBrandVO();
		brand.setBrandName("品牌");
		brand.setBrandChilds(new ArrayList<>());
		for (Map.Entry<Long, String> b : seed.brands.entrySet())
			facet(brand.getBrandChilds(), b, hits.stream().filter(p -> p.brand == b.getKey()).count());
		r.setSearchBrandVO(brand);
		r.setSearchAttributes(new ArrayList<>());
		for (Attr at : seed.attributes) {
			SearchAttributeVO v = new SearchAttributeVO();
			v.setAttrName(at.name);
			v.setAttrChilds(new ArrayList<>());
			for (Map.Entry<Long, String> e : at.values.entrySet())
				facet(v.getAttrChilds(), e, hits.stream().filter(p -> p.attrs.contains(e.getKey())).count());
			if (!v.getAttrChilds().isEmpty())
				r.getSearchAttributes().add(v);
		}
		SearchPriceVO price = new SearchPriceVO();
		price.setName("价格");
		price.setChilds(new ArrayList<>());
		long[] bands = { 0, 50, 100, 300, 1000, Integer.MAX_VALUE };
		for (int i = 0; i + 1 < bands.length; i++) {
			PriceRange pr = new PriceRange();
			pr.setStart(bands[i]);
			pr.setEnd(bands[i + 1]);
			if (hits.stream().anyMatch(p -> realPrice(p) >= pr.getStart() && realPrice(p) < pr.getEnd()))
				price.getChilds().add(pr);
		}
		r.setSearchPriceVO(price);
		return r;
	}

	public Object getSearchKeyword(Object[] a) {
		String kw = S(a[2]).trim().toLowerCase();
		Stream<String> words = Stream.concat(products.values().stream().filter(p -> p.head == p && sells(p, L(a[3]))).map(p -> p.name),
				Stream.concat(seed.brands.values().stream(), cats.values().stream().map(c -> c.name)));
		ArrayList<SearchKeywordVO> list = new ArrayList<>();
		words.filter(w -> !kw.isEmpty() && w.toLowerCase().contains(kw)).distinct().limit(10).forEach(w -> {
			SearchKeywordVO v = new SearchKeywordVO();
			v.setKeyword(w);
			list.add(v);
		});
		return list;
	}

	public Object getProductDetail(Object[] a) {
		Prod p = prod(a[1]);
		long province = L(a[2]);
		ProductVO v = pvo(p, province);
		Merchant m = merchants.get(p.merchant);
		MerchantInfoVO mi = new MerchantInfoVO();
		mi.setMerchantName(m.name);
		mi.setFreightInformation("满" + num(m.freeOver) + "元免运费，不满收取运费" + num(m.fee) + "元");
		v.setMerchantInfoVO(mi);
		if (p.series != null) {
			v.setSeriesProductVOList(new ArrayList<>());
			v.setColorList(new ArrayList<>());
			v.setSizeList(new ArrayList<>());
			List<String> colors = new ArrayList<>();
			for (Prod s : p.series) {
				SeriesProductVO sv = new SeriesProductVO();
				sv.setProductVO(pvo(s, province));
				sv.setProductColor(s.color);
				sv.setProductSize(s.size);
				v.getSeriesProductVOList().add(sv);
				if (!colors.contains(s.color)) {
					colors.add(s.color);
					SeriesColorVO c = new SeriesColorVO();
					c.setColor(s.color);
					c.setPicUrl(img(s.pic));
					v.getColorList().add(c);
				}
				if (!v.getSizeList().contains(s.size))
					v.getSizeList().add(s.size);
			}
		}
		return v;
	}

	public Object getProductDetailDescription(Object[] a) {
		Prod p = prod(a[1]);
		ProductVO v = pvo(p, L(a[2]));
		String d = seed.descriptions.get(p.head.id);
		v.setDescription(d != null ? d : "<p>" + p.name + "</p>");
		return v;
	}

	public Object getProductDetailComment(Object[] a) {
		Prod p = prod(a[1]);
		ProductVO v = pvo(p, L(a[2]));
		List<Comment> cs = comments(p);
		if (cs.isEmpty())
			return v;
		ProductRatingVO r = new ProductRatingVO();
		int[] levels = new int[3];
		r.setTop5Experience(new ArrayList<>());
		for (int i = 0; i < cs.size(); i++) {
			Comment c = cs.get(i);
			levels[c.rating >= 4 ? 0 : c.rating == 3 ? 1 : 2]++;
			if (i >= cs.size() - 5) {
				ProductExperienceVO e = new ProductExperienceVO();
				e.setRatingLog(c.rating);
				e.setContent(c.text);
				e.setUserName(c.user);
				try {
					e.setCreatetime(new SimpleDateFormat("yyyy-MM-dd").parse(c.date));
				} catch (java.text.ParseException x) {
					throw new IllegalStateException(x);
				}
				r.getTop5Experience().add(e);
			}
		}
		r.setTotalExperiencesCount(cs.size());
		r.setGoodRating((double) levels[0] / cs.size());
		r.setMiddleRating((double) levels[1] / cs.size());
		r.setBadRating((double) levels[2] / cs.size());
		v.setRating(r);
		return v;
	}

	public Object getMoreInterestedProducts(Object[] a) {
		Prod p = prod(a[1]);
		List<Prod> list = new ArrayList<>();
		Cat level2 = cats.get(p.category).parent;
		for (Prod q : products.values())
			if (q.head == q && q.head != p.head && sells(q, L(a[2])) && inCategory(q, level2 == null ? p.category : level2.id))
				list.add(q);
		list.sort((x, y) -> x.category != y.category ? (y.category == p.category ? 1 : 0) - (x.category == p.category ? 1 : 0) : y.sales - x.sales);
		List<ProductVO> vos = new ArrayList<>();
		for (Prod q : list)
			vos.add(pvo(q, L(a[2])));
		return page(vos, a[3], a[4]);
	}

	// ---- favourites ----
	public Object addFavorite(Object[] a) {
		Acct u = acct(a[0]);
		Prod p = products.get(L(a[2]));
		if (p == null)
			return 0;
		if (u.favorites.containsKey(p.id))
			return -1;
		u.favorites.put(p.id, new Date());
		return 1;
	}

	public Object delFavorite(Object[] a) {
		return acct(a[0]).favorites.remove(L(a[1])) != null ? 1 : 0;
	}

	public Object getMyFavoriteList(Object[] a) {
		Acct u = acct(a[0]);
		List<FavoriteVO> list = new ArrayList<>();
		for (Long id : u.favorites.keySet()) {
			FavoriteVO f = new FavoriteVO();
			f.setProduct(pvo(products.get(id), u.province));
			list.add(0, f);
		}
		return page(list, a[2], a[3]);
	}

	// ---- home adverts ----
	List<HotPointNewVO> adverts(String kind, long province) {
		List<HotPointNewVO> list = new ArrayList<>();
		for (Advert ad : seed.adverts)
			if (ad.kind.equals(kind)) {
				HotPointNewVO v = new HotPointNewVO();
				v.setType(ad.type);
				v.setTitle(ad.title);
				v.setPicUrl(img(ad.pic));
				v.setLogoPicUrl(img(ad.pic));
				v.setDetailUrl(ad.url == null ? null : url(ad.url));
				v.setProductVOList(new ArrayList<>());
				if (ad.products != null)
					for (Long id : ad.products)
						v.getProductVOList().add(pvo(products.get(id), province));
				list.add(v);
			}
		return list;
	}

	public Object getHomeHotPointListNew(Object[] a) {
		return page(adverts("hot", L(a[1])), a[2], a[3]);
	}

	public Object getAdvertisingPromotionVOByType(Object[] a) {
		return page(adverts(S(a[2]), L(a[1])), a[3], a[4]);
	}

	public Object getCmsAdvertisingPromotion(Object[] a) {
		AdvertisingPromotionVO v = new AdvertisingPromotionVO();
		v.setHotPointNewVOList(adverts("cms", L(a[1])));
		AdvertisingPromotion r = new AdvertisingPromotion();
		r.setAdvertisingPromotionVOList(list(v));
		r.setIsUpdate(0);
		return r;
	}

	// ---- group buying ----
	boolean live(Groupon g) {
		long now = System.currentTimeMillis();
		return now >= boot + g.start * DAY && now < boot + g.end * DAY;
	}

	Serial serial(Groupon g, Object id) {
		return g.serials == null ? null : g.serials.stream().filter(s -> s.id == L(id)).findFirst().orElse(null);
	}

	int left(Groupon g, Serial s) {
		if (g.serials == null)
			return g.stock;
		int n = 0;
		for (Serial x : g.serials)
			n += s == null || s == x ? x.stock : 0;
		return n;
	}

	double discount(Groupon g) {
		return Math.round(g.price / products.get(g.product).price * 100) / 10.0;
	}

	GrouponVO gvo(Groupon g) {
		Prod p = products.get(g.product);
		GrouponVO v = new GrouponVO();
		v.setId(g.id);
		v.setName(g.name);
		v.setCategoryId(g.category);
		v.setProductId(g.product);
		v.setMerchantId(p.merchant);
		v.setProductVO(pvo(p, 0));
		v.getProductVO().setCanBuy(left(g, null) > 0);
		v.setPrice(g.price);
		v.setDiscount(discount(g));
		v.setSaveCost(round2(p.price - g.price));
		v.setPeopleNumber(g.people);
		v.setRemainTime(Math.max(0, boot + g.end * DAY - System.currentTimeMillis()));
		v.setLimitLower(g.limit);
		v.setIsIntoCart(g.intoCart);
		v.setIsGrouponSerial(g.serials == null ? 0 : 1);
		v.setMiniImageUrl(img("groupon" + g.id));
		v.setMiddleImageUrl(img("groupon" + g.id));
		v.setPrompt(g.prompt);
		if (g.serials != null) {
			v.setColorList(new ArrayList<>());
			v.setSizeList(new ArrayList<>());
			v.setGrouponSerials(new ArrayList<>());
			for (Serial s : g.serials) {
				GrouponSerialVO sv = new GrouponSerialVO();
				sv.setId(s.id);
				sv.setSubProductId(s.product);
				sv.setProductColor(s.color);
				sv.setProductSize(s.size);
				sv.setUpperSaleNum(s.stock);
				v.getGrouponSerials().add(sv);
				if (!v.getColorList().contains(s.color))
					v.getColorList().add(s.color);
				if (!v.getSizeList().contains(s.size))
					v.getSizeList().add(s.size);
			}
		}
		return v;
	}

	public Object getGrouponAreaList(Object[] a) {
		ArrayList<GrouponAreaVO> list = new ArrayList<>();
		for (Area ar : seed.grouponAreas) {
			GrouponAreaVO v = new GrouponAreaVO();
			v.setId(ar.id);
			v.setName(ar.name);
			v.setProvinceId(ar.province);
			list.add(v);
		}
		return list;
	}

	List<Groupon> current(long area, long category) {
		List<Groupon> list = new ArrayList<>();
		for (Groupon g : groupons.values())
			if (live(g) && g.areas.contains(area) && (category <= 0 || g.category == category))
				list.add(g);
		return list;
	}

	public Object getGrouponCategoryList(Object[] a) {
		ArrayList<GrouponCategoryVO> list = new ArrayList<>();
		for (Cat c : seed.grouponCategories) {
			int n = current(L(a[1]), c.id).size();
			if (n > 0) {
				GrouponCategoryVO v = new GrouponCategoryVO();
				v.setId(c.id);
				v.setName(c.name);
				v.setCount(n);
				list.add(v);
			}
		}
		return list;
	}

	public Object getCurrentGrouponList(Object[] a) {
		List<Groupon> list = I(a[4]) == 1 ? new ArrayList<>() : current(L(a[1]), L(a[2]));
		final int sort = I(a[3]);
		list.sort((x, y) -> sort == 1 ? y.people - x.people : sort == 2 ? Double.compare(discount(x), discount(y))
				: sort == 3 ? Double.compare(x.price, y.price) : sort == 4 ? y.start - x.start : 0);
		List<GrouponVO> vos = new ArrayList<>();
		for (Groupon g : list)
			vos.add(gvo(g));
		return page(vos, a[5], a[6]);
	}

	public Object getGrouponDetail(Object[] a) {
		Groupon g = groupons.get(L(a[1]));
		return g != null && live(g) ? gvo(g) : new GrouponVO();
	}

	/** Why this group-buy cannot be ordered in the area, or null. */
	String grouponProblem(Groupon g, Serial s, long area) {
		return g == null || !live(g) ? "团购已结束" : !g.areas.contains(area) ? "该团购不在当前地区销售"
				: g.serials != null && s == null ? "请选择颜色和尺寸" : left(g, s) <= 0 ? "商品已经售完" : null;
	}

	long areaProvince(long area) {
		return seed.grouponAreas.stream().filter(ar -> ar.id == area).mapToLong(ar -> ar.province).findFirst().orElse(0);
	}

	public Object createGrouponOrder(Object[] a) {
		Acct u = acct(a[0]);
		Groupon g = groupons.get(L(a[1]));
		String e = grouponProblem(g, g == null ? null : serial(g, a[2]), L(a[3]));
		GrouponOrderVO r = new GrouponOrderVO();
		r.setHasError(e != null);
		r.setErrorInfo(e);
		if (e == null) {
			r.setGrouponVO(gvo(g));
			OrderVO o = new OrderVO();
			o.setOrderType(2);
			o.setGoodReceiver(firstReceiver(u, areaProvince(L(a[3]))));
			o.setInvoiceList(new ArrayList<>());
			o.setChildOrderList(new ArrayList<OrderV2>());
			r.setOrderVO(o);
		}
		return r;
	}

	public Object submitGrouponOrder(Object[] a) {
		Acct u = acct(a[0]);
		final Groupon g = groupons.get(L(a[1]));
		final Serial s = g == null ? null : serial(g, a[2]);
		final int qty = I(a[3]);
		GoodReceiverVO receiver = receiver(u, a[4]);
		long gateway = L(a[8]);
		String e = grouponProblem(g, s, L(a[7]));
		if (e == null)
			e = qty < Math.max(1, g.limit) ? "购买数量不能少于" + Math.max(1, g.limit) + "件" : qty > left(g, s) ? "库存不足"
					: receiver == null ? "请选择收货地址" : gateway != 0 && bank(gateway) == null ? "不支持该支付方式"
					: gateway == 0 && !cod(receiver.getProvinceId()) ? "该地区不支持货到付款" : null;
		GrouponOrderSubmitResult r = new GrouponOrderSubmitResult();
		r.setHasError(e != null);
		r.setErrorInfo(e);
		if (e != null)
			return r;
		Line l = new Line();
		l.p = products.get(s != null ? s.product : g.product);
		l.qty = qty;
		l.price = g.price;
		Order o = place(u, 2, receiver, pay(gateway != 0 ? 220 : 2), gateway, null, list(l), true);
		adjust(g, s, -qty);
		o.restock = () -> adjust(g, s, qty);
		r.setOrderId(o.vo.getOrderId());
		return r;
	}

	static void adjust(Groupon g, Serial s, int qty) {
		if (s != null)
			s.stock += qty;
		else
			g.stock += qty;
		g.people -= qty;
	}

	// ---- pages and files served on GET ----
	synchronized String page(String path, Map<String, String> query) {
		if (path.equals("/mw/onlinepay")) {
			Order o = orders.get(L(query.get("orderId")));
			Bank b = bank(L(query.get("gatewayId")));
			if (o == null || o.owner != tokens.get(query.get("token")))
				return "<p>订单不存在</p>";
			return "<h3>网上支付</h3><p>订单号：" + o.vo.getOrderCode() + "</p><p>应付金额：￥" + new DecimalFormat("0.00").format(o.vo.getOrderAmount())
					+ "</p><p>支付银行：" + (b == null ? "未选择" : b.name) + "</p><p>订单状态：" + o.vo.getOrderStatusForString() + "</p>"
					+ ("待结算".equals(o.vo.getOrderStatusForString()) ? "<p>银行尚未确认付款，订单未支付。</p>" : "");
		}
		String best = null;
		for (String key : seed.pages.keySet())
			if (path.startsWith(key) && (best == null || key.length() > best.length()))
				best = key;
		return best == null ? null : seed.pages.get(best);
	}

	byte[] download(String file) {
		if (!file.equals(seed.client.get("file")))
			return null;
		byte[] b = new byte[I(seed.client.get("size"))];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) (i * 31);
		return b;
	}

	// ---- for tests ----
	/** Makes a newer client version (or none, with null) known to the update check. */
	public synchronized void setClientVersion(String version, boolean force) {
		latestVersion = version;
		forceUpdate = force;
	}

	/** The device ids that registerLaunchInfo reported. */
	public synchronized List<String> launches() {
		return new ArrayList<>(launches);
	}

	/** The texts that insertAppErrorLog reported. */
	public synchronized List<String> errorLogs() {
		return new ArrayList<>(errorLogs);
	}

	/** The code drawn in the verify-code image of this temp token (null once used or unknown). */
	public synchronized String verifyCode(String tempToken) {
		return verifyCodes.get(tempToken);
	}

	/** What a union sign-in host hands back for this account: the random that updateUserAgreeAuth takes. */
	public synchronized String issueUnionRandom(String account) {
		String r = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
		unionRandoms.put(r, account);
		return r;
	}

	/** The feedback kept so far, each as "user: text". */
	public synchronized List<String> feedbacks() {
		return new ArrayList<>(feedbacks);
	}

	/** Every token expires, as after a server restart; the app must log in again. */
	public synchronized void expireTokens() {
		for (Acct u : tokens.values())
			u.token = null;
		tokens.clear();
	}

	/**
	 * Moves an order one step on: 待结算 (paid) → 待处理 → 已发货 (packages shipped) → 已完成. This is
	 * the only way an order becomes paid here; the payment hosts answer unpaid.
	 */
	public synchronized String advanceOrder(long orderId) {
		Order o = orders.get(orderId);
		String s = o.vo.getOrderStatusForString();
		if ("待结算".equals(s)) {
			status(o, "待处理", null);
			track(o, "订单已支付，等待处理");
		} else if ("待处理".equals(s)) {
			status(o, "已发货", null);
			for (OrderV2 c : o.vo.getChildOrderList()) {
				Merchant m = null;
				for (Merchant x : merchants.values())
					if (x.name.equals(c.getMerchantName()))
						m = x;
				OrderStatusHeaderVO h = new OrderStatusHeaderVO();
				h.setDistSuppCompName(m.express);
				h.setDistSuppPhone(m.expressPhone);
				h.setDistSuppMobile("");
				h.setExpressNbr("EX" + c.getOrderId());
				o.headers.put(c.getOrderId(), h);
				track(o, "包裹已由" + m.express + "发出，运单号 EX" + c.getOrderId(), c.getOrderId());
			}
		} else if ("已发货".equals(s)) {
			status(o, "已完成", "已送达");
			track(o, "订单已送达，感谢您的购买");
		}
		return o.vo.getOrderStatusForString();
	}
}
