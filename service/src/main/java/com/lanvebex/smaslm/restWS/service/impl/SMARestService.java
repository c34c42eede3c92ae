/*
 * Base class for the REST resources, supplying body reading, context authentication with optional
 * request tracing, and context cleanup. Subclasses pair getAuthenticatedContext with closeContext
 * in a finally block, and closeContext aborts any transaction a handler left open.
 */
package com.lanvebex.smaslm.restWS.service.impl;

import com.lanvebex.platform.restServices.RestService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.servlet.http.HttpServletRequest;

import matrix.db.Context;
import matrix.util.MatrixException;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public abstract class SMARestService extends RestService
{
	protected XLogger _logger = XLoggerFactory.getXLogger("SMASLM_Logger");
	
	protected static String readContent(HttpServletRequest request) 
	throws IOException
	{
		// Keeps line separators, so a body "a" newline "b" becomes "a" + separator + "b" after
		// trimming, while the variant below yields "ab".
		return SMARestService.readContent(request, true);
	}

	protected static String readContentWithoutLineSeparator(HttpServletRequest request)
	throws IOException
	{
		return SMARestService.readContent(request, false);
	}

	private static String readContent(HttpServletRequest request, boolean readLine)
	throws IOException
	{
		String content = "";
		String newLine = System.getProperty("line.separator");
		StringBuilder sb = new StringBuilder();

		BufferedReader in = new BufferedReader(new InputStreamReader(
				request.getInputStream()));
		String strLine = in.readLine();
		
		while (strLine != null)
		{
			sb.append(strLine);
			if (readLine)
			{
				sb.append(newLine);
			}
			
			strLine = in.readLine();
		}
		// trim drops the separator added after the last line, and a body of only whitespace yields
		// an empty string.
		content = sb.toString().trim();
		return content;
	}

	protected Context getAuthenticatedContext(HttpServletRequest request)
			throws IOException
	{
		final String securityContext = request.getHeader("SecurityContext");
		// A non-empty SecurityContext header selects the inherited two-argument overload;
		// otherwise the inherited authenticate is used.
		final boolean hasSecurityContext = securityContext != null && !securityContext.isEmpty();

		Context context;
		if (hasSecurityContext) {
			context = this.getAuthenticatedContext(request, hasSecurityContext);
		}
		else {
			context = authenticate(request);
		}

		try {
			// Logs method and URI when "rest" tracing is on; a MatrixException from tracing is
			// swallowed so it never fails the request.
			if (context != null && context.checkTrace("rest")) {
				context.printTrace("rest", request.getMethod() + " " + request.getRequestURI());
			}
		}
		catch (MatrixException e) { }

		return context;
	}

	protected void closeContext(Context context) 
	{
		if (context != null) {
			try {
				// Aborting first rolls back an uncommitted transaction; each step catches its own
				// exception so a failed abort still lets close run.
				if (context.isTransactionActive()) {
					context.abort();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				context.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
