/*
 * Serves REST endpoints under /connectors that list connector options and create, modify or delete
 * relationships between an activity actId and a connector, all through ConnectorWUtil. Each
 * handler authenticates (401 on failure) and runs the ConnectorWUtil call between
 * context.start(true) and commit. Later errors give 500 with the exception message, and the
 * context is closed in finally. Only the full option listing checks a license. The modify and
 * delete handlers also need a non-empty relUUID query parameter.
 */
package com.lanvebex.smaslm.restWS.service.impl;

import com.lanvebex.smaslm.common.util.ServiceValidateUtil;
import com.lanvebex.smaslm.matrix.common.LicenseUtil;
import com.lanvebex.smaslm.matrix.server.ConnectorWUtil;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import matrix.util.MatrixException;

@Path("/connectors")
public class ConnectorEntity extends SMARestService {

	/**
	 * Passes null as the activity id, which sets this listing apart from the per-activity endpoint
	 * that passes its actId. The returned object is sent as its toString text.
	 */
	@GET
	@Path("/options")
	@Produces({ "application/ds-json", MediaType.APPLICATION_JSON})
	public Response getConnectorOptions(@Context HttpServletRequest req) {
		matrix.db.Context context = null;
		try {
			try {
				context = this.getAuthenticatedContext(req);
				
				// A false license result is rethrown as MatrixException so it reaches the 403
				// branch, and any MatrixException raised by authentication lands there too.
				if (ServiceValidateUtil.verifyLicense(context, 
						LicenseUtil.licenseServiceMap.get("Sim_Companion_And_Diagramming"), req) == false) {
					throw new MatrixException();
				}
			} catch (MatrixException e) {
				return Response.status(403).entity("Forbidden Access").build();
			} catch (Exception e) {
				return Response.status(401).entity("Unauthorised Access").build();
			}
			context.start(true);
			Response result = Response.ok(
					ConnectorWUtil.getConnectorOptions(context, null).toString())
					.build();
			context.commit();
			return result;
		} catch (Exception ex) {
			return Response.status(500).entity(ex.getMessage()).build();
		} finally {
			closeContext(context);
		}
	}

	/**
	 * No license check is made here, unlike the full listing, and both catch branches give the
	 * same 401. actId defaults to an empty string and is passed on unchecked.
	 */
	@GET
	@Path("/options/{actId}")
	@Produces({ "application/ds-json", MediaType.APPLICATION_JSON})
	public Response getSingleConnectorOptions(@Context HttpServletRequest req,
			@DefaultValue("") @PathParam("actId") String actId) {
		matrix.db.Context context = null;
		try {
			try {
				context = this.getAuthenticatedContext(req);
			} catch (IOException e) {
				return Response.status(401).entity("Unauthorised Access")
						.build();
			} catch (Exception e) {
				return Response.status(401).entity("Unauthorised Access")
						.build();
			}
			context.start(true);
			Response result = Response
					.ok(ConnectorWUtil.getConnectorOptions(context, actId)
							.toString()).build();
			context.commit();
			return result;
		} catch (Exception ex) {
			return Response.status(500).entity(ex.getMessage()).build();
		} finally {
			closeContext(context);
		}
	}

	/**
	 * Creates a relationship from activity actId to connector connectorId and returns the
	 * createRelationship result. Neither id is checked here before the call.
	 */
	@POST
	@Path("/relationship/{actId}/{connectorId}")
	public Response createConnectorRelationship(
			@Context HttpServletRequest req, @PathParam("actId") String actId,
			@PathParam("connectorId") String connectorId) {
		matrix.db.Context context = null;
		try {
			try {
				context = this.getAuthenticatedContext(req);
			} catch (IOException e) {
				return Response.status(401).entity("Unauthorised Access")
						.build();
			} catch (Exception e) {
				return Response.status(401).entity("Unauthorised Access")
						.build();
			}
			context.start(true);
			Response result = Response.ok(
					ConnectorWUtil.createRelationship(context, actId,
							connectorId)).build();
			context.commit();

			return result;
		} catch (Exception e) {
			return Response.status(500).entity(e.getMessage()).build();
		} finally {
			closeContext(context);
		}
	}

	/**
	 * Modifies the relationship relUUID, with actId and connectorId taken from the path. relUUID
	 * defaults to an empty string, so leaving it out takes the blank branch: that returns 401 with
	 * a message and never starts a transaction.
	 */
	@PUT
	@Path("/relationship/{actId}/{connectorId}")
	public Response modifyConnectorRelationship(
			@Context HttpServletRequest req, @PathParam("actId") String actId,
			@DefaultValue("") @PathParam("connectorId") String connectorId,
			@DefaultValue("") @QueryParam(value = "relUUID") String relUUID) {
		matrix.db.Context context = null;
		try {
			// result is set on both branches so that one return covers them.
			Response result = null;
			try {
				context = this.getAuthenticatedContext(req);
			} catch (IOException e) {
				return Response.status(401).entity("Unauthorised Access")
						.build();
			} catch (Exception e) {
				return Response.status(401).entity("Unauthorised Access")
						.build();
			}

			if (relUUID.isEmpty()) {
				result = Response.status(401)
						.entity("Relationship UUID cannot be blank").build();
			} else {
				context.start(true);
				result = Response.ok(
						ConnectorWUtil.modifyRelationship(context, actId,
								connectorId, relUUID)).build();
				context.commit();
			}
			return result;
		} catch (Exception e) {
			return Response.status(500).entity(e.getMessage()).build();
		} finally {
			closeContext(context);
		}
	}

	/**
	 * Deletes relationship relUUID of activity actId, with the same blank-relUUID rule as the
	 * modify handler. No connector id is taken here.
	 */
	@DELETE
	@Path("/relationship/{actId}")
	public Response deleteConnectorRelationship(
			@Context HttpServletRequest req, @PathParam("actId") String actId,
			@DefaultValue("") @QueryParam(value = "relUUID") String relUUID) {
		matrix.db.Context context = null;
		try {
			Response result = null;
			try {
				context = this.getAuthenticatedContext(req);
			} catch (IOException e) {
				return Response.status(401).entity("Unauthorised Access")
						.build();
			} catch (Exception e) {
				return Response.status(401).entity("Unauthorised Access")
						.build();
			}

			if (relUUID.isEmpty()) {
				result = Response.status(401)
						.entity("Relationship UUID cannot be blank").build();
			} else {
				context.start(true);
				result = Response.ok(
						ConnectorWUtil.deleteRelationship(context, actId,
								relUUID)).build();
				context.commit();
			}
			return result;
		} catch (Exception e) {
			return Response.status(500).entity(e.getMessage()).build();
		} finally {
			closeContext(context);
		}
	}

}
