/*
 * Turns an error into a JAX-RS WebApplicationException that carries a ready-built Response, and
 * offers static helpers that build such Responses for callers that return rather than throw. The
 * constructors and helpers differ only in the status, 500 unless one is passed, and in the body.
 * The body is either a caller-given message, the exception's getMessage, or the full stack trace
 * rendered to text by getStackTrace.
 */
package com.lanvebex.smaslm.restWS.service;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;
import javax.ws.rs.core.Response.Status;

public class SMAWebApplicationException extends WebApplicationException {

	private static final long serialVersionUID = 1L;

	/**
	 * Status is 500 and the body is the full stack trace text.
	 */
	public SMAWebApplicationException(Exception e) {
		super(e, Response.status(Response.Status.INTERNAL_SERVER_ERROR)
				.entity(getStackTrace(e))
				.build());
	}

	public SMAWebApplicationException(Response r) {
		super(r);
	}

	/**
	 * No cause is attached; the body is only the given message.
	 */
	public SMAWebApplicationException(Response.Status status, String total_message) {
		super(Response.status(status).entity(total_message).build());
	}

	public SMAWebApplicationException(Exception e, Response.Status status) {
		super(e, Response.status(status).entity(getStackTrace(e)).build());
	}

	/**
	 * Form used by SLMExeServices, with the caller's status and e.getMessage() as the message.
	 */
	public SMAWebApplicationException(Exception e, Response.Status status, String total_message) {
		super(e, Response.status(status).entity(total_message).build());
	}

	public SMAWebApplicationException(Exception e, String total_message) {
		super(e, Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(total_message).build());
	}

	/**
	 * The body is e.getMessage(), which is null for an exception created without a message.
	 */
	public static Response getResponse(Exception e) {

		ResponseBuilder rb = Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getMessage());
		return rb.build();
	}

	/**
	 * Returns a 204 No Content builder that the caller finishes building.
	 */
	public static ResponseBuilder getResponseBuilder() {

		return Response.noContent();
	}

	public static Response getResponse(Exception e, Response.Status status) {

		ResponseBuilder rb = Response.status(status).entity(e.getMessage());
		return rb.build();
	}

	public static Response getResponse(String message, Response.Status status) {

		ResponseBuilder rb = Response.status(status).entity(message);
		return rb.build();
	}

	public static Response getResponseWithStackTrace(Exception e) {

		ResponseBuilder rb = Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(getStackTrace(e));
		return rb.build();

	}

	public static Response getResponseWithStackTrace(Exception e, Status status) {

		ResponseBuilder rb = Response.status(status).entity(getStackTrace(e));
		return rb.build();

	}

	/**
	 * Prints the trace into an in-memory StringWriter and takes its text before either writer is
	 * closed. An IOException on close is ignored so that it cannot replace the trace.
	 */
	private static String getStackTrace(Exception e) {

		StringWriter stringWriter = null;
		PrintWriter printWriter = null;
		String stackTrace = null; 
		 
		try { 
		    stringWriter = new StringWriter(); 
		    printWriter = new PrintWriter(stringWriter); 
		    e.printStackTrace(printWriter); 
		    stackTrace = stringWriter.toString(); 
		 
		} finally { 
		   try {
			   if(stringWriter!=null)
				   stringWriter.close();
			} catch (IOException e1) {
			}
		    if(printWriter!=null)
		    printWriter.close(); 
		} 
		
		return stackTrace;

	}
}
