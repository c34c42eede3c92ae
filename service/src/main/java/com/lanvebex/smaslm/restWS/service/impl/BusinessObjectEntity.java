/*
 * Serves REST endpoints under /busObj for reading and changing business objects in the matrix
 * database. Each handler first gets an authenticated context from the request: a failed
 * authentication gives 401 and, where a license is checked, a failed check gives 403. It then
 * checks its path and query input (400), and most handlers run the service call between
 * context.start(true) and commit. Work goes to ImportExportServices, IsightWUtil, DomainObject or
 * InitialisationUtil. Later errors become a 500, and every handler releases the context in finally
 * through closeContext, which also runs after early returns.
 */
package com.lanvebex.smaslm.restWS.service.impl;

import com.lanvebex.smaslm.common.util.ServiceValidateUtil;
import com.lanvebex.smaslm.matrix.common.LicenseUtil;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.lanvebex.smaslm.matrix.server.ImportExportServices;
import com.lanvebex.smaslm.matrix.server.InitialisationUtil;
import com.lanvebex.smaslm.matrix.server.IsightWUtil;
import com.lanvebex.smaslm.restWS.service.SMAWebApplicationException;
import com.matrixone.apps.domain.DomainObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import matrix.util.MatrixException;

/**
 * All paths below are relative to /busObj, and responses default to application/xml unless a
 * method declares another type.
 */
@Path("/busObj")
@Produces("application/xml")
public class BusinessObjectEntity extends SMARestService {

	/**
	 * Returns the attribute data of object simOID as XML. Unlike the other handlers, it prints
	 * stack traces and rethrows errors after authentication as SMAWebApplicationException with
	 * status 500, rather than returning a Response.
	 */
	@Path("/{simOID}/bo")
	@GET
	@Produces("application/xml")
	public Response processBusinessObject(@Context HttpServletRequest req,
			@PathParam("simOID") String simOID) {
		matrix.db.Context context = null;
		Response status = null;
		try {
			try {
				// Both catch branches give 401, so the caller cannot tell an IOException from any
				// other authentication failure.
				context = this.getAuthenticatedContext(req);
			} catch (IOException e) {
				e.printStackTrace();
				return Response.status(401).build();
			} catch (Exception e) {
				e.printStackTrace();
				return Response.status(401).build();
			}
			// The response entity is built from the service result before commit, so a failing
			// read throws before commit is reached.
			context.start(true);
			status = Response.ok(
					ImportExportServices.getBusinessObjectAttributeData(
							context, simOID)).build();
			context.commit();
			return status;
		} catch (Exception e) {
			e.printStackTrace();
			throw new SMAWebApplicationException(e,
					Response.Status.INTERNAL_SERVER_ERROR, e.getMessage());
		} finally {
			closeContext(context);
		}

	}

	/**
	 * Sets one attribute on object pid. The attribute name comes from the attName query parameter
	 * and the new value from the plain-text request body. Checks run in order: pid, then name and
	 * body, then the configured allow-list, then a bad-character test for Title only, and each
	 * failure returns 400.
	 */
	@PUT
	@Path("/{pid}/attribute")
	@Consumes(MediaType.TEXT_PLAIN)
	@Produces(MediaType.TEXT_PLAIN)
	public Response basicAttributeUpdate(@Context HttpServletRequest req,
			@DefaultValue("") @PathParam("pid") String pid,
			@DefaultValue("") @QueryParam(value = "attName") String attName) {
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

			// Because of DefaultValue, a missing pid arrives as an empty string rather than null.
			if (pid == null || pid.equals("")) {
				return Response.status(400).entity("Invalid Type pid").build();
			}

			// readContent takes the value from the request body, and an empty body is rejected
			// just like a missing attName.
			String attValue = readContent(req);
			if (attName == null || attName.equals("") || attValue == null
					|| attValue.equals(""))

			{
				return Response.status(400).entity("Invalid Attribute").build();
			}
			context.start(true);
			// Rejects names not found in the smaSimulationCentral.BasicAttribute.Attribute
			// property.
			if (isAttibuteValidTochange(context, attName) == false) {
				return Response.status(400).entity("Invalid Attribute").build();
			}

			// Only Title values go through checkForNameBadChars, and a true result rejects the
			// value with 400.
			if (attName.equals("Title")) {
				if (SimulationUtil.checkForNameBadChars(context, attValue))
					return Response.status(400).entity("Invalid Attribute")
							.build();
			}

			// The update call gets its inputs as a raw map keyed pid, attName and attValue.
			Map map = new HashMap();
			map.put("pid", pid);
			map.put("attName", attName);
			map.put("attValue", attValue);

			IsightWUtil.basicAttributeUpdate(context, map);
			context.commit();
			return Response.status(200).build();
		} catch (Exception e) {

			// Any failure here, including one from the update, returns 500 with the exception
			// message as the body.
			return Response.status(500).entity(e.getMessage()).build();
		} finally {
			closeContext(context);
		}
	}
	/**
	 * Reads one attribute of object pid as plain text. A false license result for the
	 * CAE_Adapter_Pow3Dx entry is turned into a MatrixException so it lands in the 403 branch. Any
	 * MatrixException from authentication also gives 403, and any other exception gives 401.
	 */
	@GET
	@Path("/{pid}/attribute")
	@Produces(MediaType.TEXT_PLAIN)
	public Response getbasicAttribute(@Context HttpServletRequest req,
			@DefaultValue("") @PathParam("pid") String pid,
			@DefaultValue("") @QueryParam(value = "attName") String attName) {
		matrix.db.Context context = null;
		try {
			try {
				context = this.getAuthenticatedContext(req);

				if (ServiceValidateUtil.verifyLicense(context, LicenseUtil.licenseServiceMap.get("CAE_Adapter_Pow3Dx"), req) == false) {
					throw new MatrixException();
				}
			} catch (MatrixException e) {
				return Response.status(403).entity("Forbidden Access").build();
			} catch (Exception e) {
				return Response.status(401).entity("Unauthorised Access")
						.build();
			}

			if (pid == null || pid.equals("")) {
				return Response.status(400).entity("Invalid Type pid").build();
			}
			if (attName == null || attName.equals("")) {
				return Response.status(400).entity("Invalid Attribute").build();
			}
			// Uses the same map keys as the update handler, without attValue.
			Map map = new HashMap();
			map.put("pid", pid);
			map.put("attName", attName);
			context.start(true);
			Response result = Response.ok(
					IsightWUtil.getbasicAttribute(context, map)).build();
			context.commit();
			return result;

		} catch (Exception e) {
			return Response.status(500).entity(e.getMessage()).build();
		} finally {
			closeContext(context);
		}

	}

	/**
	 * Returns what IsightWUtil.getCollabSpace yields for object pid as plain text. It uses the
	 * same license gate and map convention as getbasicAttribute, with only the pid key.
	 */
	@GET
	@Path("/{pid}")
	@Produces(MediaType.TEXT_PLAIN)
	public Response getCollabSpace(@Context HttpServletRequest req,
			@DefaultValue("") @PathParam("pid") String pid) {
		matrix.db.Context context = null;
		try {
			try {
				context = this.getAuthenticatedContext(req);

				if (ServiceValidateUtil.verifyLicense(context, LicenseUtil.licenseServiceMap.get("CAE_Adapter_Pow3Dx"), req) == false) {
					throw new MatrixException();
				}
			} catch (MatrixException e) {
				return Response.status(403).entity("Forbidden Access").build();
			} catch (Exception e) {
				return Response.status(401).entity("Unauthorised Access")
						.build();
			}

			if (pid == null || pid.equals("")) {
				return Response.status(400).entity("Invalid Type pid").build();
			}
			Map map = new HashMap();
			map.put("pid", pid);
			context.start(true);
			Response result = Response.ok(
					IsightWUtil.getCollabSpace(context, map)).build();
			context.commit();
			return result;

		} catch (Exception e) {
			return Response.status(500).entity(e.getMessage()).build();
		} finally {
			closeContext(context);
		}

	}

	/**
	 * Uses String.contains on the whole property value, so a name is accepted if it occurs
	 * anywhere in that text. For example, with a property of "Title,Description", attName Title
	 * gives true.
	 */
	private static boolean isAttibuteValidTochange(matrix.db.Context context,
			String attName) {
		boolean isValidAttribute = false;
		String attributes = SimulationUtil.getProperty(context,
				"smaSimulationCentral.BasicAttribute.Attribute");
		if (attributes.contains(attName)) {
			isValidAttribute = true;
		}
		return isValidAttribute;
	}

	/**
	 * Takes pid from the query string rather than the path, and trims it, so a whitespace-only pid
	 * is rejected with 400.
	 */
	@GET
	@Path("/V2ID")
	@Produces(MediaType.TEXT_PLAIN)
	public Response getV2ID(@Context HttpServletRequest req,
			@DefaultValue("") @QueryParam(value = "pid") String pid) {
		matrix.db.Context context = null;
		try {
			try {
				context = this.getAuthenticatedContext(req);

				if (ServiceValidateUtil.verifyLicense(context, LicenseUtil.licenseServiceMap.get("CAE_Adapter_Pow3Dx"), req) == false) {
					throw new MatrixException();
				}
			} catch (MatrixException e) {
				return Response.status(403).entity("Forbidden Access").build();
			} catch (Exception e) {
				return Response.status(401).entity("Unauthorised Access")
						.build();
			}

			if (pid == null || pid.trim().length() == 0) {
				return Response.status(400).entity("Invalid Type pid").build();
			}
			context.start(true);
			Response result = Response.ok(IsightWUtil.getV2ID(context, pid))
					.build();
			context.commit();
			return result;

		} catch (Exception e) {
			return Response.status(500).entity(e.getMessage()).build();
		} finally {
			closeContext(context);
		}

	}

	/**
	 * Deletes object busID. checkExistence is a primitive boolean, so an absent parameter is false
	 * and deletion goes ahead with no existence check. With checkExistence=true and no such
	 * object, nothing is deleted and the 200 body reports that the object does not exist.
	 */
	@DELETE
	@Path("/{busID}")
	@Produces(MediaType.TEXT_PLAIN)
	public Response deleteObject(@Context HttpServletRequest req,
			@PathParam("busID") String busID,
			@QueryParam(value = "checkExistence") boolean checkExistence) {
		matrix.db.Context context = null;
		try {
			String result = null;
			boolean deleteObject = true;
			try {
				context = this.getAuthenticatedContext(req);

				// This endpoint calls verifyLicenseCSRF with the ExpStudio_PerfStudy key instead
				// of verifyLicense.
				if (ServiceValidateUtil.verifyLicenseCSRF(context, LicenseUtil.licenseServiceMap.get("ExpStudio_PerfStudy"), req) == false) {
					throw new MatrixException();
				}
			} catch (MatrixException e) {
				return Response.status(403).entity("Forbidden Access").build();
			} catch (Exception e) {
				return Response.status(401).build();
			}
			context.start(true);
			DomainObject doObj = new DomainObject(busID);
			if (checkExistence) {
				if (!doObj.exists(context)) {
					deleteObject = false;
					result = "BusinessObject Does not Exist";
				}
			}
			if (deleteObject) {
				doObj.deleteObject(context);
				result = "Object Deleted Successfully";
			}
			context.commit();
			return Response.ok(result).build();
		} catch (Exception e) {
			return Response.status(500).entity(e.getMessage()).build();
		} finally {
			closeContext(context);
		}
	}

	/**
	 * Returns the auto-numbering range for type as text. range defaults to 20, and a non-numeric
	 * value makes Integer.parseInt throw, which gives 500. This handler does not call
	 * context.start or commit and checks no license.
	 */
	@GET
	@Path("/autonaming")
	public Response getAutoNaming(@Context HttpServletRequest req,
			@DefaultValue("20") @QueryParam(value = "range") String range,
			@DefaultValue("") @QueryParam(value = "type") String type) {
		matrix.db.Context context = null;
		try {
			try {
				context = this.getAuthenticatedContext(req);
			} catch (Exception e) {
				return Response.status(401).entity("Unauthorised Access")
						.build();
			}

			return Response.ok(
					InitialisationUtil.getAutoNumberingRange(context, type,
							Integer.parseInt(range)).toString()).build();
		} catch (Exception e) {
			return Response.status(500).entity(e.getMessage()).build();
		} finally {
			closeContext(context);
		}
	}
}
