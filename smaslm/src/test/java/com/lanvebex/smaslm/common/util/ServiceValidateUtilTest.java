/*
 * Checks the licence and CSRF helpers of ServiceValidateUtil against a request built from dynamic
 * proxies, first on premise and then on cloud. A context counts as cloud only once its
 * PodDefinitionName environment value is non-empty, and the test switches it within one method.
 * The session map and header map stay shared with the proxies, so the test can add the CSRF header
 * after the request is built.
 */
package com.lanvebex.smaslm.common.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.Test;

import com.lanvebex.smaslm.matrix.common.SimulationUtil;

import matrix.db.Context;
import matrix.util.MatrixException;

public class ServiceValidateUtilTest {

	/** A request carrying the given headers, on one session held in a map. */
	private static HttpServletRequest request(Map<String, Object> session, Map<String, String> headers) {
		// The session proxy answers getAttribute and setAttribute from the shared map and returns
		// null for every other call, so whatever the code under test stores in the session can be
		// read back later in the same test.
		HttpSession s = (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(), new Class<?>[] { HttpSession.class },
				(p, m, a) -> m.getName().equals("getAttribute") ? session.get(a[0]) : m.getName().equals("setAttribute") ? session.put((String) a[0], a[1]) : null);
		// getHeader reads the live header map, and getSession hands back the same session proxy
		// for any overload, so the token fetched by getCsrf is the one verifyCSRF compares
		// against.
		return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(), new Class<?>[] { HttpServletRequest.class },
				(p, m, a) -> m.getName().equals("getHeader") ? headers.get(a[0]) : m.getName().equals("getSession") ? s : null);
	}

	/**
	 * On premise (no PodDefinitionName) a request is licensed and CSRF is not checked; on cloud the licence check
	 * answers (and refuses) and the CSRF header must be the session's token.
	 */
	@Test
	public void licenceAndCsrfFollowCloudRule() throws Exception {
		Context ctx = new Context("");
		ctx.setUser("alice");
		Map<String, Object> session = new HashMap<String, Object>();
		Map<String, String> headers = new HashMap<String, String>();
		HttpServletRequest req = request(session, headers);

		assertFalse(SimulationUtil.isCloud(ctx));
		assertTrue(ServiceValidateUtil.verifyLicense(ctx, "LicA,LicB", req));
		// Asserts that a single licence with a null request is refused on premise, while the
		// two-licence list with a request passes.
		assertFalse(ServiceValidateUtil.verifyLicense(ctx, "LicA", null));
		// On premise verifyCSRF must not throw even though no token header was ever set.
		ServiceValidateUtil.verifyCSRF(ctx, req);

		// An empty PodDefinitionName still counts as on premise; only "pod-1" below turns cloud
		// on.
		ctx.setEnv("PodDefinitionName", "");
		assertFalse(SimulationUtil.isCloud(ctx));
		ctx.setEnv("PodDefinitionName", "pod-1");
		assertTrue(SimulationUtil.isCloud(ctx));
		assertFalse(ServiceValidateUtil.verifyLicense(ctx, "LicA,LicB", req));
		try { ServiceValidateUtil.verifyCSRF(ctx, req); fail("missing CSRF token accepted on cloud"); } catch (MatrixException e) { }
		String token = ServiceValidateUtil.getCsrf(ctx, req);
		// A value that merely starts with the real token must be refused, so the comparison has to
		// be exact.
		headers.put("ENO_CSRF_TOKEN", token + "x");
		try { ServiceValidateUtil.verifyCSRF(ctx, req); fail("wrong CSRF token accepted"); } catch (MatrixException e) { }
		headers.put("ENO_CSRF_TOKEN", token);
		ServiceValidateUtil.verifyCSRF(ctx, req);
		// Even with the right header the combined check returns false here, because the licence
		// check refuses on cloud.
		assertFalse(ServiceValidateUtil.verifyLicenseCSRF(ctx, "LicA", req));
	}
}
