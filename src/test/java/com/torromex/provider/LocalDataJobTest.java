/*
 * Exercises the local helpers that sit on the ThestoredbProvider content provider: keyword
 * history, recently browsed products, shake-won products, and the call log. The helpers that take
 * a context get a plain Robolectric activity. tick spaces successive writes so that their stamps
 * differ and the newest-first order is deterministic. The tests check each helper's cap,
 * de-duplication, order and clearing.
 */
package com.torromex.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.mivilor.util.RecentlyBrowseVO;
import com.mivilor.util.User;
import com.prinevo.mobile.vo.product.ProductVO;
import com.prinevo.mobile.vo.promotion.RockProductVO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The local store ThestoredbProvider, reached through the real ContentResolver, and its helpers. */
@RunWith(RobolectricTestRunner.class)
public class LocalDataJobTest {
	private Activity activity;

	@Before
	public void setUp() {
		// The static field outlives a single test, so it is pinned to 1 before each one.
		User.provinceId = 1;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Rows are ordered by their millisecond stamps: keep successive writes apart. */
	private static void tick() {
		try {
			// 3 ms keeps two writes at least one millisecond stamp apart.
			Thread.sleep(3);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	private static ProductVO product(long id, boolean canBuy, Integer isPrinevo) {
		ProductVO p = new ProductVO();
		p.setProductId(id);
		p.setMerchantId(7L);
		p.setCnName("商品" + id);
		// Sets every field that the round-trip test reads back, with merchant 7 and price 9.5 for
		// each product.
		p.setPrice(9.5);
		p.setCanBuy(canBuy);
		p.setIsPrinevo(isPrinevo);
		return p;
	}

	@Test
	public void keywordHistoryKeepsNewestTwentyOnceEachAndClears() {
		LocalKeyWordUtil keywords = new LocalKeyWordUtil(activity);
		// Writes 22 distinct words under a cap of 20, so 词1 and 词2 drop. Re-adding 词5 moves it to
		// the front without a second copy, which leaves 词5, 词22, 词21 first.
		for (int i = 1; i <= 22; i++) {
			keywords.addKeyWord("词" + i);
			tick();
		}
		keywords.addKeyWord("词5");
		List<String> list = keywords.queryKeyWord();
		assertEquals(20, list.size());
		assertEquals(Arrays.asList("词5", "词22", "词21"), list.subList(0, 3));
		assertEquals(1, list.stream().filter("词5"::equals).count());

		keywords.clearKeyWord();
		assertTrue(keywords.queryKeyWord().isEmpty());
	}

	@Test
	public void recentlyBrowsedRoundTripsNewestFirst() {
		RecentlyBrowseUtil browse = new RecentlyBrowseUtil(activity);
		// Saves a plain product through the overload that takes flags, then a groupon as a full
		// RecentlyBrowseVO. Because newest comes first, product 12 ends at index 0.
		browse.saveOrUpdateProduct(product(11, true, 0), false, true, false, 0, 0, 0, 0);
		tick();
		RecentlyBrowseVO groupon = new RecentlyBrowseVO();
		groupon.setProductVO(product(12, false, 1));
		groupon.setGroupon(1);
		groupon.setIsPhoneExclusive(0);
		groupon.setPeopleNumber(35);
		groupon.setGrouponId(88L);
		groupon.setCategoryId(3);
		groupon.setAreaId(1L);
		browse.saveOrUpdateProduct(groupon);

		List<RecentlyBrowseVO> list = browse.queryRecentlyBrowse();
		assertEquals(2, list.size());
		// The groupon entry must keep its groupon fields, people count and isPrinevo of 1 across
		// the round trip.
		RecentlyBrowseVO g = list.get(0);
		assertEquals(Long.valueOf(12), g.getProductVO().getProductId());
		assertEquals(1, g.isGroupon().intValue());
		assertEquals(Integer.valueOf(1), g.getProductVO().getIsPrinevo());
		assertEquals(Integer.valueOf(35), g.getPeopleNumber());
		assertEquals(Long.valueOf(88), g.getGrouponId());
		ProductVO p = list.get(1).getProductVO();
		assertEquals("商品11", p.getCnName());
		assertEquals(Long.valueOf(7), p.getMerchantId());
		assertEquals(9.5, p.getPrice(), 0.001);
		assertTrue(p.getCanBuy());
		assertEquals(Integer.valueOf(0), p.getIsPrinevo());

		// browsing 11 again moves it to the front; removing 12 leaves it alone
		tick();
		// Saving an existing product again refreshes its stamp instead of adding a row. The single
		// row left after deleting 12 confirms this.
		browse.saveOrUpdateProduct(product(11, true, 0), false, true, false, 0, 0, 0, 0);
		assertEquals(Long.valueOf(11), browse.queryRecentlyBrowse().get(0).getProductVO().getProductId());
		// The product id is passed as a string here.
		browse.deleteByProductId("12");
		assertEquals(1, browse.queryRecentlyBrowse().size());
		browse.deleteAll();
		assertTrue(browse.queryRecentlyBrowse().isEmpty());
	}

	@Test
	public void recentlyBrowsedDropsTheOldestBeyondTwenty() {
		RecentlyBrowseUtil browse = new RecentlyBrowseUtil(activity);
		// 21 products go in under a cap of 20, so id 1, the oldest, drops and ids 21 down to 2
		// remain.
		for (long id = 1; id <= 21; id++) {
			browse.saveOrUpdateProduct(product(id, true, 1), false, false, false, 0, 0, 0, 0);
			tick();
		}
		List<RecentlyBrowseVO> list = browse.queryRecentlyBrowse();
		assertEquals(20, list.size());
		assertEquals(Long.valueOf(21), list.get(0).getProductVO().getProductId());
		assertEquals(Long.valueOf(2), list.get(19).getProductVO().getProductId());
	}

	@Test
	public void shakeProductsKeepCompletePairsNewestFirst() {
		LocalShakeProduct shake = new LocalShakeProduct(activity);
		List<RockProductVO> won = new ArrayList<RockProductVO>();
		// Of these four wins, product 2 has no promotion id and product 1 comes twice. Only
		// complete pairs are kept, once each, so 2 rows remain, with 1 first because its second
		// win is the newest.
		for (Object[] pair : new Object[][] { { 1L, "p1" }, { 2L, null }, { 3L, "p3" }, { 1L, "p1" } }) {
			ProductVO p = new ProductVO();
			p.setProductId((Long) pair[0]);
			p.setPromotionId((String) pair[1]);
			RockProductVO rock = new RockProductVO();
			rock.setProductVO(p);
			won.add(rock);
		}
		for (RockProductVO rock : won) {
			shake.addMoreShakeProduct(Arrays.asList(rock));
			tick();
		}
		List<ProductVO> list = shake.getShakeProductList();
		assertEquals(2, list.size());
		assertEquals(Long.valueOf(1), list.get(0).getProductId());
		assertEquals("p1", list.get(0).getPromotionId());
		assertEquals(Long.valueOf(3), list.get(1).getProductId());

		// Deleting by the ProductVO removes only that pair.
		shake.delShakeProduct(list.get(0));
		assertEquals(1, shake.getShakeProductList().size());
		shake.clearShakeProduct();
		assertTrue(shake.getShakeProductList().isEmpty());
	}

	@Test
	public void callLogKeepsCountsAndLatenciesPerMethodAfterATimeout() {
		InterfaceLogUtil log = new InterfaceLogUtil();
		// Logs are grouped per method and network, and -1 counts as a timeout. For wifi, 300 and
		// 100 give count 2, avg 200, min 100, max 300 and timeout 2, while 3g has one call of 50
		// and comes first in the output.
		log.addInterfaceLog("getHomeHotElement", -1, "wifi");
		tick();
		log.addInterfaceLog("getHomeHotElement", 300, "wifi");
		log.addInterfaceLog("getHomeHotElement", 100, "wifi");
		log.addInterfaceLog("getHomeHotElement", -1, "wifi");
		log.addInterfaceLog("getHomeHotElement", 50, "3g");
		assertEquals("上海,methed=getHomeHotElement,count=1,avg=50,min=50,max=50,timeout=0,net=3g<br/>"
				+ "上海,methed=getHomeHotElement,count=2,avg=200,min=100,max=300,timeout=2,net=wifi<br/>",
				log.queryInterfaceLog());
		// After clearing, the query returns the empty string.
		log.clearInterFaceLog();
		assertEquals("", log.queryInterfaceLog());
	}
}
