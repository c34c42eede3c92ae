/*
 * Answers access and lock questions about business objects by running MQL print and expand queries
 * on the given context, sometimes after switching the user or the security role for a while. The
 * user-name overloads of hasAccess delegate to hasAccess2, which pushes the target user for one
 * query and pops it again. hasAccessInAnySecCtx goes further: it cycles through the user's "ctx::"
 * role assignments until one grants the right, then restores the original role. Other helpers
 * report locks, compare read-access counts over an expansion, add access between objects and
 * promote an object up to "Shared".
 */
package com.lanvebex.smaslm.matrix.common;

import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.domain.util.StringUtil;

import java.util.Arrays;
import java.util.List;

import matrix.db.Context;
import matrix.db.User;
import matrix.util.MatrixException;
import matrix.util.MatrixWarning;

public class AccessUtil {
	
	/**
	 * Checks the context's own user, since a null user name skips the push in hasAccess2.
	 */
	public static boolean hasAccess(Context context, DomainObject object, String access) throws MatrixException
	{
		return hasAccess(context, null, object.getObjectId(), access);
	}
	
	public static boolean hasAccess(Context context, String objectId, String access) throws MatrixException
	{
		return hasAccess(context, null, objectId, access);
	}
	
	public static boolean hasAccess(Context context, String objectId, short right) throws MatrixException
	{
		boolean access = false;
		DomainObject object = new DomainObject();
		object.setId(objectId);
		// open reads the object before exists and checkAccess run, and the right is checked for
		// the context user.
		object.open(context);
		if (object.exists(context)) {
			return object.checkAccess(context, right);
		}
			
		return false;
		
	}
	
	public static boolean hasAccess(Context context, String userName, String objectId, String access) throws MatrixException
	{
		// The literal "owner" is replaced by the object's current owner name before any check.
		if ("owner".equals(userName)) {
			userName = MqlUtil.mqlCommand(context, "print bus $1 select $2 dump", true, objectId, "owner");
		}
		// A false from the first query triggers one retry on a freshly connected context. That
		// context is built from the same user, the user data from SimulationUtil, and the same
		// vault and protocol. Any exception during the retry is reported as a MatrixWarning naming
		// the access.
		boolean bResult = hasAccess2(context, userName, objectId, access);
		if (!bResult) {
			Context ctx = null;
			try{
				ctx = new Context("");
				String dataStr = SimulationUtil.getUserData(context);
				ctx.resetContext(context.getUser(), dataStr,context.getVault().getName());
				ctx.setProtocol(context.getProtocol());
				ctx.connect();
				bResult = hasAccess2(ctx, userName, objectId, access);
			}catch(Exception e){
				throw new MatrixWarning(" User don't have\""+access+"\"" + " access ");
			}finally{
				// The extra context is disconnected in the finally block, so it does not stay
				// connected after the retry.
				if(ctx != null && ctx.isConnected())
					ctx.disconnect();
			}
		}
		return bResult;
	}
	private static boolean hasAccess2(Context context, String userName, String objectId, String access) throws MatrixException
	{
		boolean bResult = false;
		boolean bPush = false;
		try 
		{
			// Only a non-empty name that differs from the current user is pushed, so bPush alone
			// decides whether popContext runs.
			if (userName != null && userName.length() > 0 && ! userName.equals(context.getUser())) 
			{
				ContextUtil.pushContext(context, userName, null,  null);
				bPush = true;
			}
			
			String cmdStr = "print bus $1 select $2 dump";
			String str = "current.access[" + access + "]";
			try {
				// The selectable current.access[...] prints "true" or "false"; a failing query is
				// swallowed and leaves the result false.
				String txtResult = MqlUtil.mqlCommand(context, cmdStr, objectId, str);
				bResult = "true".equalsIgnoreCase(txtResult);
			} catch (MatrixException e) {
			}

		} finally {
			if (bPush) {
				ContextUtil.popContext(context);
			}
		}

		return bResult;
	}
	
	
	
	public static boolean isLocked(Context context, DomainObject object, boolean ignoreMine) throws Exception
	{
		boolean bResult = false;
		User user = object.getLocker(context);
		String userName = null;
		if (user != null) 
			userName = user.getName();
		
		// A null locker and an empty locker name both count as unlocked.
		if (userName != null && userName.length() > 0)
			bResult = true;
		else
			bResult = false;
		
		// With ignoreMine set, a lock held by the context user is reported as not locked.
		if (bResult && ignoreMine) {
			if (userName.equals(context.getUser())) {
				bResult = false;
			}
		}
		
		return bResult;
	}

	public static boolean isLocked(Context context, String objectId, boolean ignoreMine) throws Exception
	{
		DomainObject sim = new DomainObject();
		sim.setId(objectId);
		
		return isLocked(context, sim, ignoreMine);
	}
	
	
	public static boolean canCopyOrRevise(Context context, String objectId) throws FrameworkException {
		String[] typesToCheck = { "Simulation A*", "Simulation Category", "Simulation Connector", "Simulation Content*", "Simulation Data", "Simulation Input", 
				"Simulation Output", "Simulation Job", "Simulation SubFolder", "Simulation Template*", "Analytics*" };

		StringBuilder selectable = new StringBuilder(128);
		selectable.append("eval expr $1 on expand bus $2").append(" from recurse rel $3").append(" select bus where $4");
		String command = selectable.toString();
		String expression = "current.access[read] ~~ true";
		String permissionsCheckedCount = "-1";
		try {
			// Counts the objects reached by the expansion whose read access evaluates true. The
			// same command runs twice, differing only in the boolean flag given to mqlCommand, and
			// the method returns true only when both counts are equal.
			permissionsCheckedCount = MqlUtil.mqlCommand(context, command, false, "count TRUE", objectId, StringUtil.join(typesToCheck, ","), expression);
		} catch (Exception ex) {
		}
		// The defaults -1 and -2 differ, so if both runs fail the strings do not match.
		String expectedValue = "-2";
		try {
			expectedValue = MqlUtil.mqlCommand(context, command, true, "count TRUE", objectId, StringUtil.join(typesToCheck, ","), expression);
		} catch (Exception ex) {
		}
		return permissionsCheckedCount.equals(expectedValue);
	}

	public static boolean canRevise(Context context, String objectId) throws FrameworkException {
		StringBuilder selectable = new StringBuilder(128);
		selectable.append("print bus $1").append(" select $2 dump $3");
		String command = selectable.toString();
		String expression = null;
		// The third parameter sets "%%%" as the dump separator; only a case-insensitive "TRUE"
		// counts as revise access.
		String resultStr = MqlUtil.mqlCommand(context, command, false, objectId, "current.access[revise]", "%%%" );
		
		return ("TRUE".equalsIgnoreCase(resultStr));
	}
	
	public static boolean hasAccessInAnySecCtx(Context context, String userName, String objectId, String access) throws MatrixException 
	{
		if ("owner".equals(userName)) {
			userName = MqlUtil.mqlCommand(context, "print bus $1 select $2 dump", true, objectId, "owner");
		}
		// An empty user defaults to the context user, and an empty access defaults to "read".
		if (userName == null || userName.isEmpty()) {
			userName = context.getUser();
		}
		if (access == null || access.isEmpty()) {
			access = "read";
		}
		String currRole = context.getRole();
		boolean userNameIsDifferent = !userName.equals(context.getUser());
		if (userNameIsDifferent) {
			ContextUtil.pushContext(context, userName, null, null);
		}
		boolean found = false;
		try {
			String cmdStr = "print bus $1 select $2 dump";
			String str = "current.access[" + access + "]";
			String txtResult;
			
			// Assignments come back comma-separated. For example, with "ctx::A,ctx::B" and current
			// role "ctx::A", the check runs under ctx::A first and switches to ctx::B only if that
			// fails.
			String assignment = MqlUtil.mqlCommand(context, "print person $1 select $2 dump", userName, "assignment");
			List<String> assignmentList = Arrays.asList(assignment.split(","));
			boolean currRoleFoundInUserAssignments = false;
			
			if (assignmentList.contains(currRole)) {
				currRoleFoundInUserAssignments = true;
				txtResult = MqlUtil.mqlCommand(context, cmdStr, objectId, str);
				found = Boolean.parseBoolean(txtResult);
			}
			if (!found) {
				for (String thisRole : assignmentList) {
					// Only "ctx::" assignments are tried, and the current role is skipped because
					// it was already checked.
					if (!thisRole.startsWith("ctx::")) {
						continue;
					}
					if (thisRole.equals(currRole)) {
						continue;
					}
					// Here the flag means that some role-based check has run, not only one under
					// the current role.
					currRoleFoundInUserAssignments = true;
					resetRole(context, thisRole);
					txtResult = MqlUtil.mqlCommand(context, cmdStr, objectId, str);
					found = Boolean.parseBoolean(txtResult);
					if (found) {
						break;
					}
				}
			}
			// When no check ran at all, the role is cleared and the query runs once without a
			// role.
			if (!found && !currRoleFoundInUserAssignments) {
				resetRole(context, null);
				txtResult = MqlUtil.mqlCommand(context, cmdStr, objectId, str);
				found = Boolean.parseBoolean(txtResult);
			}
			
			
		} finally {
			if (userNameIsDifferent) {
				ContextUtil.popContext(context);
			}
			// The pop comes first, so the original role is set back on the original user.
			if (!currRole.equals(context.getRole())) {
				resetRole(context, currRole);
			}
		}
		return found;
	}
	private static void resetRole(Context context, String role) throws MatrixException
	{
		// A null role becomes an empty string, which is how the call with null clears the role.
		if (role == null) {
			role = "";
		}
		MqlUtil.mqlCommand(context, "set context user $1 role $2", context.getUser(), role);
	}
	
	public static void inheritAccess(Context context, String from, String to) throws FrameworkException {
		// Adds to object to an access entry taken from object from, with the rights read and show.
		MqlUtil.mqlCommand(context, "modify bus $1 add access bus $2 as $3, $4", true, to, from, "read", "show");
	}
	

	/**
	 * Program form: promotes the object args[0] along its policy until it reaches the state
	 * "Shared", when the policy has one and the object is before it.
	 */
	public static void autoPromoteToShared(Context context, String[] args) throws Exception
	{
		DomainObject object = new DomainObject(args[0]);
		matrix.util.StringList states = object.getInfoList(context, "state");
		int shared = states.indexOf("Shared");
		// If the policy has no "Shared" state, shared is -1 and nothing is promoted. The loop
		// counts positions and does not re-read the state: with states Private, In Work, Shared
		// and current Private, i goes 0 then 1, so the object is promoted twice.
		for (int i = states.indexOf(object.getInfo(context, "current")); i >= 0 && i < shared; i++) {
			object.promote(context);
		}
	}
}
