/*
 * Exposes JSON create, modify and delete operations for parameters, plus create and delete for
 * parameter mappings, each bound to an HTTP method on this path or its mappings sub-path. All five
 * handlers follow the same sequence. They authenticate, require a license-plus-CSRF check keyed by
 * a fixed entry of LicenseUtil.licenseServiceMap, read the body with readContent2, then run one
 * static ParameterWUtil call inside a committed transaction and return its string. A failed check
 * gives 403 or 401, a later MatrixException gives 400 with its message, and any other exception
 * gives 500. closeContext runs in each handler's finally block.
 */
package com.lanvebex.smaslm.restWS.service.impl;

import com.lanvebex.smaslm.common.util.ServiceValidateUtil;
import com.lanvebex.smaslm.matrix.common.LicenseUtil;
import com.lanvebex.smaslm.matrix.server.ParameterWUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import matrix.util.MatrixException;

@Path("/Parameters2")
public class ParameterEntity2 extends SMARestService
{

	@POST
	@Produces(MediaType.APPLICATION_JSON)
	public Response createParameters(@Context HttpServletRequest request) {
		
		// Declared before the try so finally can close it; it stays null if authentication threw.
		matrix.db.Context ctx = null;

            try {
                try {
                	ctx = this.getAuthenticatedContext(request);
                	// A false result is turned into a MatrixException so it lands in the catch
                	// below and yields 403, the same as a MatrixException from authentication
                	// itself.
                	if (!ServiceValidateUtil.verifyLicenseCSRF(ctx, (String) LicenseUtil.licenseServiceMap.get("Diagramming_Exp_Creation_Powered_by_3DX_CAE_Adapter_Pow3Dx_Perf_Study"), request)) {
                		throw new MatrixException();
                	}
                } catch (MatrixException me) {
                	return Response.status(403).entity("Forbidden Access").build();
                } catch (Exception e) {
                    e.printStackTrace();
                    return Response.status(401).build();
                }
            	// Read after the check and before start, so an IOException while reading reaches
            	// the outer catch as a 500 with no transaction open.
            	String oidJSON = readContent2(request, true);
                ctx.start(true);
                String result = ParameterWUtil.create2(ctx, oidJSON);
                ctx.commit();
                return Response.ok(result).build();
            } catch (MatrixException me) {
                return Response.status(400).entity(me.getMessage()).build();
            } catch (Exception e) {
                return Response.status(500).entity(e.getMessage()).build();
            } finally {
                this.closeContext(ctx);
            }		
	}
	
	@PUT
	@Produces(MediaType.APPLICATION_JSON)
	public Response updateParameters(@Context HttpServletRequest request) {
		
		matrix.db.Context ctx = null;

            try {
                try {
                	ctx = this.getAuthenticatedContext(request);
                	// Same license key and check as createParameters; changing the key means
                	// changing it in all five handlers.
                	if (!ServiceValidateUtil.verifyLicenseCSRF(ctx, (String) LicenseUtil.licenseServiceMap.get("Diagramming_Exp_Creation_Powered_by_3DX_CAE_Adapter_Pow3Dx_Perf_Study"), request)) {
                		throw new MatrixException();
                	}
                } catch (MatrixException me) {
                	return Response.status(403).entity("Forbidden Access").build();
                } catch (Exception e) {
                    e.printStackTrace();
                    return Response.status(401).build();
                }
            	String oidJSON = readContent2(request, true);
                ctx.start(true);
                // Same sequence as create, but the JSON goes to modify2.
                String result = ParameterWUtil.modify2(ctx, oidJSON);
                ctx.commit();
                return Response.ok(result).build();
            } catch (MatrixException me) {
                return Response.status(400).entity(me.getMessage()).build();
            } catch (Exception e) {
                return Response.status(500).entity(e.getMessage()).build();
            } finally {
                this.closeContext(ctx);
            }		
	}
	
	@DELETE
	@Produces(MediaType.APPLICATION_JSON)
	public Response deleteParameters(@Context HttpServletRequest request) {
		
		matrix.db.Context ctx = null;

            try {
                try {
                	ctx = this.getAuthenticatedContext(request);
                	if (!ServiceValidateUtil.verifyLicenseCSRF(ctx, (String) LicenseUtil.licenseServiceMap.get("Diagramming_Exp_Creation_Powered_by_3DX_CAE_Adapter_Pow3Dx_Perf_Study"), request)) {
                		throw new MatrixException();
                	}
                } catch (MatrixException me) {
                	return Response.status(403).entity("Forbidden Access").build();
                } catch (Exception e) {
                    e.printStackTrace();
                    return Response.status(401).build();
                }
            	String oidJSON = readContent2(request, true);
                ctx.start(true);
                // The DELETE body is read the same way; readContent2 returns an empty string when
                // the container reports no content length.
                String result = ParameterWUtil.delete(ctx, oidJSON);
                ctx.commit();
                return Response.ok(result).build();
            } catch (MatrixException me) {
                return Response.status(400).entity(me.getMessage()).build();
            } catch (Exception e) {
                return Response.status(500).entity(e.getMessage()).build();
            } finally {
                this.closeContext(ctx);
            }		
	}
	
	@POST
	@Path("/mappings")
	@Produces(MediaType.APPLICATION_JSON)
	public Response createParameterMappings(@Context HttpServletRequest request) {
		
		matrix.db.Context ctx = null;

            try {
                try {
                	ctx = this.getAuthenticatedContext(request);
                	if (!ServiceValidateUtil.verifyLicenseCSRF(ctx, (String) LicenseUtil.licenseServiceMap.get("Diagramming_Exp_Creation_Powered_by_3DX_CAE_Adapter_Pow3Dx_Perf_Study"), request)) {
                		throw new MatrixException();
                	}
                } catch (MatrixException me) {
                	return Response.status(403).entity("Forbidden Access").build();
                } catch (Exception e) {
                    e.printStackTrace();
                    return Response.status(401).build();
                }
            	String oidJSON = readContent2(request, true);
                ctx.start(true);
                String result = ParameterWUtil.addMapping2(ctx, oidJSON);
                ctx.commit();
                return Response.ok(result).build();
            } catch (MatrixException me) {
                return Response.status(400).entity(me.getMessage()).build();
            } catch (Exception e) {
                return Response.status(500).entity(e.getMessage()).build();
            } finally {
                this.closeContext(ctx);
            }		
	}
	
	@DELETE
	@Path("/mappings")
	@Produces(MediaType.APPLICATION_JSON)
	public Response deleteParameterMappings2(@Context HttpServletRequest request) {
		
		matrix.db.Context ctx = null;

            try {
                try {
                	ctx = this.getAuthenticatedContext(request);
                	if (!ServiceValidateUtil.verifyLicenseCSRF(ctx, (String) LicenseUtil.licenseServiceMap.get("Diagramming_Exp_Creation_Powered_by_3DX_CAE_Adapter_Pow3Dx_Perf_Study"), request)) {
                		throw new MatrixException();
                	}
                } catch (MatrixException me) {
                	return Response.status(403).entity("Forbidden Access").build();
                } catch (Exception e) {
                    e.printStackTrace();
                    return Response.status(401).build();
                }
            	String oidJSON = readContent2(request, true);
                ctx.start(true);
                String result = ParameterWUtil.deleteMapping2(ctx, oidJSON);
                ctx.commit();
                return Response.ok(result).build();
            } catch (MatrixException me) {
                return Response.status(400).entity(me.getMessage()).build();
            } catch (Exception e) {
                return Response.status(500).entity(e.getMessage()).build();
            } finally {
                this.closeContext(ctx);
            }		
	}

	/**
	 * Returns the payload as one string, or an empty string when the content length is zero or
	 * unknown (-1).
	 */
	private static String readContent2(HttpServletRequest request, boolean readLine) 
	throws IOException {
		String content = "";
		String newLine = System.getProperty("line.separator");
		StringBuilder sb = new StringBuilder();

		if(request.getContentLength() > 0) {
			// A form-encoded "updateWidget" parameter takes precedence over the raw body
			for (Map.Entry entry : (Set<Map.Entry>) (Set) request.getParameterMap()
					.entrySet()) {
				// The double cast treats the raw parameter map as entries whose values are String
				// arrays; only the first updateWidget value is returned, already decoded by the
				// container.
				if (((String) entry.getKey()).equals("updateWidget")) {
					return ((String[]) entry.getValue())[0];
				}
			}

			// The servlet specification fills the parameter map from the body only for
			// form-encoded POST requests, so PUT and DELETE form bodies fall through to this raw
			// read.
			BufferedReader in = new BufferedReader(new InputStreamReader(
					request.getInputStream()));
			String strLine = in.readLine();
			while (strLine != null) {
				sb.append(strLine);
				// With readLine true each line is followed by the platform separator; trim below
				// drops the last one.
				if (readLine) {
					sb.append(newLine);
				}

				strLine = in.readLine();
			}
			// Removes every "updateWidget=" occurrence, not only a leading one, then URL-decodes
			// as UTF-8: "updateWidget=%7B%22id%22%3A1%7D" becomes {"id":1}, and any '+' in the
			// body becomes a space.
			content = URLDecoder.decode(sb.toString().trim().replace("updateWidget=", ""), "UTF-8");

		}
		return content;
	}
}
