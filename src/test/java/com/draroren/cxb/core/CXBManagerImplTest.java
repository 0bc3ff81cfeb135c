/*
 * Exercises the service layer through CXBManagerImpl, built with the application context, over
 * real HTTP against the backend TestBackend starts. Most tests register and log in a fresh user
 * through newUser, so they do not depend on data other tests left; the seed user with id "1" is
 * used where seeded coupons or events are needed. Two tests point the proxy port at a throwaway
 * com.sun HttpServer, one to record a request body and one to give broken answers. Both put the
 * old port back in a finally block so later tests reach the backend again.
 */
package com.draroren.cxb.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.robolectric.RuntimeEnvironment;
import com.draroren.cxb.TestBackend;
import com.draroren.cxb.core.controller.CXBManager;
import com.draroren.cxb.core.controller.CXBManagerImpl;
import com.draroren.cxb.core.entity.ActiveTepyEntity;
import com.draroren.cxb.core.entity.CarEntity;
import com.draroren.cxb.core.entity.CouponEntity;
import com.draroren.cxb.core.entity.PjEntity;
import com.draroren.cxb.core.entity.UserEntity;
import com.draroren.cxb.core.service.exception.ResponseException;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The service layer through CXBManagerImpl, as the app builds it, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class CXBManagerImplTest {

	private CXBManager manager;

	@Before
	public void setUp() {
		TestBackend.start();
		// A new manager for each test, built after TestBackend.start has pointed the proxy at the
		// backend.
		manager = new CXBManagerImpl(RuntimeEnvironment.getApplication());
	}

	private String newUser(String password) throws ResponseException {
		UserEntity user = new UserEntity();
		// nanoTime gives a name that no earlier registration on the same server can have used.
		String name = "u" + System.nanoTime();
		user.setUserName(name);
		user.setPassword(password);
		// "139" plus the first eight digits of nanoTime makes an 11-digit phone number.
		user.setTel("139" + String.valueOf(System.nanoTime()).substring(0, 8));
		user.setRealname("李雷");
		// A successful register returns a non-empty string.
		assertFalse(manager.register(user).isEmpty());
		return name;
	}

	@Test
	public void registeredUserLogsInAndAWrongPasswordShowsTheServersMessage() throws Exception {
		String name = newUser("secret1");
		// isExistUser is the login call: the right password returns the user, the wrong one raises
		// ResponseException with the server's message.
		UserEntity user = manager.isExistUser(name, "secret1");
		assertFalse(user.getId().isEmpty());
		assertEquals("李雷", user.getRealname());
		try {
			manager.isExistUser(name, "secret2");
			fail();
		} catch (ResponseException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("密码"));
		}
	}

	@Test
	public void carIsAddedListedMadeDefaultAndDeleted() throws Exception {
		String uid = manager.isExistUser(newUser("pw1234"), "pw1234").getId();
		// A new user starts with no cars.
		assertTrue(manager.getCarList(uid).isEmpty());
		CarEntity car = new CarEntity();
		car.setCarBrandId("1");
		car.setCarSeriesId("11");
		car.setCarModelId("101");
		assertEquals("添加成功", manager.addMyCar(uid, car));
		List<CarEntity> cars = manager.getCarList(uid);
		assertEquals(1, cars.size());
		String carId = cars.get(0).getId();
		assertEquals("设置成功", manager.setMyDefaultCar(uid, carId));
		// After setMyDefaultCar the only car in the list reports isDefault.
		assertTrue(manager.getCarList(uid).get(0).isDefault());
		manager.deleteMyCar(uid, carId);
		assertTrue(manager.getCarList(uid).isEmpty());
	}

	@Test
	public void fetchedCouponBecomesAnUnpaidOrderOfMine() throws Exception {
		String uid = manager.isExistUser(newUser("pw1234"), "pw1234").getId();
		// checkSubmit with coupon "1" and count 1 returns an order number, which must then be
		// found on page 1 of the user's "3" coupon list.
		String pid = manager.checkSubmit(uid, "1", 1);
		assertFalse(pid.isEmpty());
		List<String> numbers = new ArrayList<String>();
		for (CouponEntity c : manager.getminecouponlist(uid, 1, "3")) {
			numbers.add(c.getOrder_number());
		}
		assertTrue(numbers + " " + pid, numbers.contains(pid));
	}

	@Test
	public void discountCouponFetchSendsTheRedPacketCount() throws Exception {
		// Saved so the finally block can point the proxy back at the backend.
		String port = System.getProperty("http.proxyPort");
		StringBuilder sent = new StringBuilder();
		HttpServer capture = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		capture.createContext("/", exchange -> {
			sent.append(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
			// The capture server answers 500 with no body; only the request it received is
			// checked, not what checkSubmit returns.
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		capture.start();
		try {
			System.setProperty("http.proxyPort", String.valueOf(capture.getAddress().getPort()));
			manager.checkSubmit("1", "1", 2);
			// checkSubmit's third argument must arrive as the "num" field of the JSON body.
			assertEquals(2, new JSONObject(sent.toString()).getInt("num"));
		} finally {
			System.setProperty("http.proxyPort", port);
			capture.stop(0);
		}
	}

	@Test
	public void publishedEventIsMineAndAJoinedOneCanBeCommentedAndCancelled() throws Exception {
		String uid = manager.isExistUser(newUser("pw1234"), "pw1234").getId();
		ActiveTepyEntity ate = new ActiveTepyEntity();
		ate.setUserid(uid);
		ate.setTitle("十渡露营");
		ate.setType("1");
		ate.setTime_bm("2030-01-01");
		ate.setTime_start("2030-01-02");
		ate.setTime_end("2030-01-03");
		ate.setRs("10");
		ate.setRx("2");
		ate.setAdd("北京市房山区十渡");
		ate.setLat("39.63");
		ate.setLng("115.59");
		ate.setContent("带帐篷");
		ate.setImage_number("0");
		ate.setImg_url(new ArrayList<String>());
		// releaseactive returns non-null, and the new event heads page 1 of the user's published
		// events.
		assertNotNull(manager.releaseactive(ate));
		assertEquals("十渡露营", manager.getactivefaqi(uid, 1).get(0).getTitle());

		// the seeded user "test" (client_id 1) has joined seeded events
		List<ActiveTepyEntity> joined = manager.getactivebaoming("1", 1);
		assertFalse(joined.isEmpty());
		// The id is turned into a String for the comment map and the calls below.
		String eventId = String.valueOf(joined.get(0).getId());
		Map<String, String> comment = new HashMap<String, String>();
		comment.put("content", "算我一个");
		comment.put("client_id", uid);
		comment.put("pid", "0");
		comment.put("activity_id", eventId);
		// The new user comments on the event client 1 joined, with pid "0".
		assertNotNull(manager.writeComment(comment));
		boolean found = false;
		for (PjEntity pj : manager.getPjList(uid, "1", eventId)) {
			found |= "算我一个".equals(pj.getContent());
		}
		assertTrue(found);
		// Cancelling client 1's first joined event must shrink that list by exactly one.
		assertNotNull(manager.cancleMyPartakeActivity(eventId, "1"));
		assertEquals(joined.size() - 1, manager.getactivebaoming("1", 1).size());
	}

	@Test
	public void anEmptyPageIsAnEmptyList() throws Exception {
		String uid = manager.isExistUser(newUser("pw1234"), "pw1234").getId();
		// A page with no messages must come back as an empty list, not null.
		List<?> messages = manager.getMsgList(uid, "1");
		assertNotNull(messages);
		assertTrue(messages.isEmpty());
	}

	@Test
	public void clientErrorPaths() throws Exception {
		String port = System.getProperty("http.proxyPort");
		HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		broken.createContext("/", exchange -> {
			// Requests whose URL contains "insureLists" get status 200 and every other request
			// gets 500, both with the same HTML body.
			boolean html = exchange.getRequestURI().toString().contains("insureLists");
			byte[] body = "<html>error</html>".getBytes("UTF-8");
			exchange.sendResponseHeaders(html ? 200 : 500, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		broken.start();
		try {
			System.setProperty("http.proxyPort", String.valueOf(broken.getAddress().getPort()));
			// a non-2xx answer: the service returns nothing and raises nothing
			assertNull(manager.cityList());
			// a body that is not JSON: a data error the user can read
			try {
				// getTel is expected to reach the 200 path, whose HTML body cannot be parsed as
				// JSON.
				manager.getTel();
				fail();
			} catch (ResponseException e) {
				assertEquals("数据异常，请稍后再试", e.getMessage());
			}
			// an unreachable host: a network error
			ServerSocket socket = new ServerSocket(0);
			int closed = socket.getLocalPort();
			socket.close();
			System.setProperty("http.proxyPort", String.valueOf(closed));
			try {
				manager.cityList();
				fail();
			} catch (ResponseException e) {
				assertEquals("网络异常，请检查网络连接！", e.getMessage());
			}
		} finally {
			// Restores the backend's port whether or not the checks above passed.
			System.setProperty("http.proxyPort", port);
			broken.stop(0);
		}
	}
}
