/*
 * Runs ExpressionUtil.evaluate over macro strings against a simulation "Rotor" made by the
 * SimulationFoldersTest helpers, holding a category "Specs" with a folder "Mesh". Valid
 * expressions are compared with their full expected text, and broken ones go through refused,
 * which checks the message key of the IllegalArgumentException.
 */
package com.lanvebex.smaslm.matrix.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.StringList;

public class ExpressionUtilTest {

	/**
	 * Passes only when evaluate throws IllegalArgumentException with exactly this message; any
	 * other exception type escapes and fails the test.
	 */
	private static void refused(Context ctx, String id, String expression, String error) throws Exception {
		try {
			ExpressionUtil.evaluate(ctx, id, expression);
			fail(expression + " accepted");
		} catch (IllegalArgumentException e) {
			assertEquals(error, e.getMessage());
		}
	}

	/** Macros in a title or value (as instantiation and parameter values use them) against a simulation's structure. */
	@Test
	public void evaluateMacros() throws Exception {
		Context ctx = SimulationFoldersTest.login("bob");
		String simId = SimulationFoldersTest.createSimulation(ctx, "Rotor");
		String catId = SimulationFoldersTest.createCategory(ctx, simId, "Specs");
		JPO.invoke(ctx, "jpo.simulation.SimulationUI", null, "createFolder", new String[] { catId, "Mesh", "fine mesh" }, StringList.class);

		// Each macro resolves separately: TITLE and user give Rotor and bob, description gives
		// "study of Rotor" as createSimulation set it, and the text between the macros is kept.
		assertEquals("Rotor by bob: study of Rotor, In Process, Simulation",
				ExpressionUtil.evaluate(ctx, simId, "${TITLE} by ${user}: ${description}, ${state}, ${select[policy]}"));
		assertEquals("Rotor", ExpressionUtil.evaluate(ctx, simId, "${attribute[Title]}"));
		// The folder was created as "Mesh", yet the path names it "mesh" and still finds it.
		assertEquals("fine mesh", ExpressionUtil.evaluate(ctx, simId, "${object[Specs]/object[mesh]/description}"));
		// From the category, "../" steps up to the simulation, so both names must match.
		assertEquals(ExpressionUtil.evaluate(ctx, simId, "${name}"), ExpressionUtil.evaluate(ctx, catId, "${../name}"));
		assertEquals("a${b} x", ExpressionUtil.evaluate(ctx, simId, ExpressionUtil.escape("a${b}") + " x"));
		assertEquals("plain }", ExpressionUtil.evaluate(ctx, simId, "plain }"));
		// rundir is left as written, while an unknown macro is reduced to its bare name.
		assertEquals("${rundir}/unknown", ExpressionUtil.evaluate(ctx, simId, "${rundir}/${unknown}"));
		Map<String, String> cache = new HashMap<String, String>();
		// Cache keys take the form "id|NAME" with the macro in upper case; a hit is returned
		// instead of the stored name.
		cache.put(simId + "|NAME", "cached");
		assertEquals("cached", ExpressionUtil.evaluate(ctx, simId, "${name}", cache));

		refused(ctx, simId, "${}", "Error.Expression.MissingMacro");
		refused(ctx, simId, "x ${name", "Error.Expression.MissingMacro");
		refused(ctx, simId, "${attribute[Title}", "Error.Expression.MissingEndAttr");
		refused(ctx, simId, "${parameter[]}", "Error.Expression.MissingParam");
		refused(ctx, simId, "${object[Specs/name}", "Error.Expression.MissingEndObject");
		refused(ctx, simId, "${object[Nope]/name}", "Error.Expression.InvalidObjectSelect");
		// The parent step that works from the category above is refused from the simulation
		// itself.
		refused(ctx, simId, "${../name}", "Error.Expression.InvalidParentSelect");
	}
}
