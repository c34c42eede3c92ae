/*
 * Exposes analytics-case operations as JAX-RS endpoints under /advise. Each handler checks the
 * caller, hands the real work to static helpers (mostly AnalyticsCaseEntityWUtil and
 * AnalyticsEssentialsUtil, plus SlmUtil and ExecutionServiceUtil) and wraps the helper's result in
 * a Response. Every handler first gets an authenticated Context from checkRAELicense or
 * checkRALicense, which differ only in the license key they look up; a license refusal comes back
 * as IllegalStateException and becomes 403, any other failure at that stage becomes 401. POST and
 * DELETE handlers, and the two approximation create and save GETs, ask for CSRF validation, while
 * the other GETs do not. Most handlers then wrap the helper call in context.start(true) and
 * context.commit(), turn helper failures into a 500 whose body is the exception message, and
 * release the context in a finally block.
 */
package com.lanvebex.smaslm.restWS.service.impl;

import com.lanvebex.smaslm.common.util.DebugUtil;
import com.lanvebex.smaslm.common.util.ServiceValidateUtil;
import com.lanvebex.smaslm.matrix.common.LicenseUtil;
import com.lanvebex.smaslm.matrix.common.json.JSONArray;
import com.lanvebex.smaslm.matrix.common.json.JSONObject;
import com.lanvebex.smaslm.matrix.server.AnalyticsCaseEntityWUtil;
import com.lanvebex.smaslm.matrix.server.AnalyticsEssentialsUtil;
import com.lanvebex.smaslm.matrix.server.ExecutionServiceUtil;
import com.lanvebex.smaslm.matrix.server.SlmUtil;
import com.lanvebex.smaslm.matrix.server.jaxb.XMLAnalyticsRequirementList;
import com.lanvebex.smaslm.matrix.server.jaxb.XmlAnalyticsCaseList;
import com.lanvebex.smaslm.matrix.server.jaxb.XmlAnalyticsCasePermissions;
import com.lanvebex.smaslm.matrix.server.jaxb.XmlAnalyticsDataSetList;
import com.lanvebex.smaslm.matrix.server.jaxb.XmlAnalyticsLaunchInfo;
import com.lanvebex.smaslm.restWS.service.SMAWebApplicationException;
import com.matrixone.apps.domain.util.ENOCsrfGuard;
import com.matrixone.apps.domain.util.FrameworkUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;

import matrix.db.Context;
import matrix.db.TicketWrapper;

@Path(value="/advise")
@Produces("application/xml")
public class AnalyticsCaseEntity extends SMARestService{

    /**
     * Used twice: as the name of the HTTP header read in verifyLicenseCSRF and as the token name
     * passed to ENOCsrfGuard.validateRequest. A client must send its token under a header with
     * exactly this name for CSRF-checked endpoints to pass.
     */
    public static final String ENO_CSRF_TOKEN = "ENO_CSRF_TOKEN";
    /**
     * Format for the license refusal. With license key L and user u it gives "No license L for
     * user u". Callers catch the resulting IllegalStateException and answer with the fixed body
     * "Forbidden Access", so this text does not reach the client.
     */
    private static final String NO_LICENSE_S_FOR_USER_S = "No license %s for user %s";
    

    /**
     * Runs both checks only when FrameworkUtil.isOnPremise reports false; on premise the method
     * returns at once and checks neither CSRF nor license. CSRF validation comes before the
     * license check, so a request failing both is rejected by validateRequest first, with whatever
     * exception that throws. A failed license check is thrown as IllegalStateException, the type
     * callers catch separately to answer 403 rather than 401.
     */
    private void verifyLicenseCSRF(Context ctx, String license, HttpServletRequest request, boolean checkCSRF) throws Exception {
        if (!FrameworkUtil.isOnPremise(ctx)) {
            if (checkCSRF) {
                // The token value is read from the request header named by ENO_CSRF_TOKEN. A
                // request without that header yields null, which is passed as is to
                // validateRequest together with the current session.
                String ENO_CSRF_TOKEN_VALUE = request.getHeader(ENO_CSRF_TOKEN);
                ENOCsrfGuard.validateRequest(ctx, request.getSession(), ENO_CSRF_TOKEN, ENO_CSRF_TOKEN_VALUE);
            }
            // verifyLicense receives the request as well as the context and license key. Only its
            // boolean result matters here: false becomes the IllegalStateException below.
            if (!ServiceValidateUtil.verifyLicense(ctx, license, request)) {
                throw new IllegalStateException(String.format(NO_LICENSE_S_FOR_USER_S, license, ctx.getUser()));
            }
        }
    }

    /**
     * Authenticates the request, then checks the license stored under the
     * "Results_Analytics_Essentials" key of LicenseUtil.licenseServiceMap. The cast assumes that
     * map holds a String for the key. The returned context belongs to the caller, which closes it
     * in its own finally block.
     */
    private Context checkRAELicense(HttpServletRequest request, boolean checkCSRF) throws Exception{
        Context ctx = getAuthenticatedContext(request);
        verifyLicenseCSRF(ctx, (String)LicenseUtil.licenseServiceMap.get("Results_Analytics_Essentials"), request, checkCSRF);
        return ctx;
    }

    /**
     * Identical to checkRAELicense apart from the license key, "Results_Analytics_Enabler". Which
     * of the two an endpoint calls decides which license its callers need; for example the ticket,
     * approximation and credential endpoints call this one.
     */
    private Context checkRALicense(HttpServletRequest request, boolean checkCSRF) throws Exception{
        Context ctx = getAuthenticatedContext(request);
        verifyLicenseCSRF(ctx, (String)LicenseUtil.licenseServiceMap.get("Results_Analytics_Enabler"), request, checkCSRF);
        return ctx;
    }

    /**
     * Probe endpoint for the "Results_Analytics_Enabler" license without CSRF validation. It
     * answers "ok" with 200 when authentication and license pass, 403 "Forbidden Access" when the
     * license check throws IllegalStateException, and 401 "Unauthorised access" for any other
     * failure. The headers and response parameters are injected but not read.
     */
    @GET
    @Path(value="/checkForEnabler")
    @Produces(value={"text/plain"})
    public Response checkForEnabler(@javax.ws.rs.core.Context HttpServletRequest httpRequest, @javax.ws.rs.core.Context HttpHeaders headers, @javax.ws.rs.core.Context HttpServletResponse response){
        try{
            checkRALicense(httpRequest, false);
        } catch (IllegalStateException e) {
            return Response.status(403).entity("Forbidden Access").build();
        } catch (Exception e) {
            return Response.status(401).entity("Unauthorised access").build();
        }
        return Response.ok("ok").build();
    }

    /**
     * Same probe for the Essentials license. The context variable starts as null, so if
     * checkRAELicense throws before assigning it, the finally block hands null to closeContext.
     * The return inside a catch still runs the finally first.
     */
    @GET
    @Path(value="/checkForRAEEnabler")
    @Produces(value={"text/plain"})
    public Response checkForRAEEnabler(@javax.ws.rs.core.Context HttpServletRequest httpRequest, @javax.ws.rs.core.Context HttpHeaders headers, @javax.ws.rs.core.Context HttpServletResponse response){
        Context context = null;
        try{
            context = checkRAELicense(httpRequest, false);
        } catch (IllegalStateException e) {
            return Response.status(403).entity("Forbidden Access").build();
        } catch (Exception e) {
            return Response.status(401).entity("Unauthorised access").build();
        }
        finally {
            closeContext(context);
        }
        return Response.ok("ok").build();
    }
    
    /**
     * Returns the ticket string that AnalyticsCaseEntityWUtil.getDataSetTicket builds for a
     * dataset oid, action, file name and file format. Every query parameter here has an
     * empty-string default, so an absent parameter reaches the helper as "" and not as null.
     */
    @GET
    @Path(value="/datasetTicket")
    @Produces(value={"application/xml"})
    public Response getDataSetTicket(@javax.ws.rs.core.Context HttpServletRequest httpRequest, @DefaultValue(value="") @QueryParam(value="oid") String oid, @DefaultValue(value="") @QueryParam(value="action") String action, @DefaultValue(value="") @QueryParam(value="fname") String fileName, @DefaultValue(value="") @QueryParam(value="fformat") String fileFormat) {
        Response response;
        Context context = null;
        try{
            context = checkRAELicense(httpRequest, false);
        } catch (IllegalStateException e) {
            return Response.status(403).entity("Forbidden Access").build();
        } catch (Exception e) {
            return Response.status(401).entity("Unauthorised access").build();
        }
        // The license check and the business call use separate try blocks. A failure here cannot
        // be confused with an authentication failure: it always gives 500 with the exception
        // message as body, never 401 or 403.
        try {
            // start(true) opens the transaction that commit() below closes. An exception in the
            // helper jumps to the catch before commit runs, and the context is then closed in
            // finally.
            context.start(true);
            String result = AnalyticsCaseEntityWUtil.getDataSetTicket(context, oid, action, fileName, fileFormat, httpRequest);
            response = Response.ok(result).build();
            context.commit();
        }
        catch (Exception exc) {
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return response;
    }


    /**
     * Builds a checkout ticket for one named file of a dataset. Unlike /datasetTicket, the dataset
     * id is read from "datasetOID", and the action and file format sent to the helper are fixed
     * empty strings rather than request values.
     */
    @GET
    @Path(value="/dataFileCheckoutTicket")
    @Produces(value={"application/xml"})
    public Response getDataFileCheckoutTicket(@javax.ws.rs.core.Context HttpServletRequest httpRequest, @DefaultValue(value="") @QueryParam(value="datasetOID") String oid, @DefaultValue(value="") @QueryParam(value="fileName") String fileName)  {
        String action = "";
        String fileFormat = "";
        Response response;
        Context context = null;
        String result = null;
        try{
            context = checkRAELicense(httpRequest, false);
        } catch (IllegalStateException e) {
            return Response.status(403).entity("Forbidden Access").build();
        } catch (Exception e) {
            return Response.status(401).entity("Unauthorised access").build();
        }

        try {
            context.start(true);
            result = AnalyticsCaseEntityWUtil.getDataFileCheckoutTicket(context, oid, action, fileName, fileFormat, httpRequest);
            response = Response.ok(result).build();
            context.commit();
        }
        catch (Exception exc) {
            // On failure the file name and dataset OID are written to standard error before the
            // 500 is returned. The exception itself is not printed here, only its message goes
            // back to the client.
            System.err.println("Error getting download ticket for file '" + fileName + "' dataset OID = " + oid);
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return response;
    }

    /**
     * Returns a ticket for a file attached to a case. When fname is empty, the file name is chosen
     * by the fallback below instead of being taken from the request.
     */
    @GET
    @Path(value="/caseTicket")
    @Produces(value={"application/xml"})
    public Response getCaseTicket(@javax.ws.rs.core.Context HttpServletRequest httpRequest, @DefaultValue(value="") @QueryParam(value="oid") String oid, @DefaultValue(value="") @QueryParam(value="action") String action, @DefaultValue(value="") @QueryParam(value="fname") String fileName, @DefaultValue(value="") @QueryParam(value="fformat") String fileFormat)  {
        String result;
        Response response;
        Context context = null;
        try{
            context = checkRAELicense(httpRequest, false);
        } catch (IllegalStateException e) {
            return Response.status(403).entity("Forbidden Access").build();
        } catch (Exception e) {
            return Response.status(401).entity("Unauthorised access").build();
        }

        try {
            context.start(true);
            // A non-empty fname is used as given. Otherwise "case2.bin" is tried first and
            // "case.bin" only when that call returns an empty string. Example: no fname, first
            // call returns "", second call with "case.bin" returns its ticket, which is sent with
            // 200. If both return "", the 200 carries an empty body.
            if (fileName.length() != 0) {
                result = AnalyticsCaseEntityWUtil.getCaseFileTicket(context, oid, action, fileName, fileFormat, httpRequest);
                response = Response.ok(result).build();
            } else {
                String defaultFileName = "case2.bin";
                result = AnalyticsCaseEntityWUtil.getCaseFileTicket(context, oid, action, defaultFileName, fileFormat, httpRequest);
                if (result.length() == 0) {
                    defaultFileName = "case.bin";
                    result = AnalyticsCaseEntityWUtil.getCaseFileTicket(context, oid, action, defaultFileName, fileFormat, httpRequest);
                }
                response = Response.ok(result).build();
            }
            context.commit();
        }
        catch (Exception exc) {
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return response;
    }

    /**
     * Returns the string AnalyticsCaseEntityWUtil.getCaseInfo produces for the case oid. An absent
     * oid is sent to the helper as an empty string, and any failure the helper raises for it
     * becomes a 500 with its message.
     */
    @GET
    @Path(value="/caseInfo")
    @Produces(value={"application/xml"})
    public Response getCaseInfo(@javax.ws.rs.core.Context HttpServletRequest httpRequest, @DefaultValue(value="") @QueryParam(value="oid") String oid)  {
        String result;
        Response response;
        Context context = null;
        try{
            context = checkRAELicense(httpRequest, false);
        } catch (IllegalStateException e) {
            return Response.status(403).entity("Forbidden Access").build();
        } catch (Exception e) {
            return Response.status(401).entity("Unauthorised access").build();
        }

        try {
            context.start(true);
            result = AnalyticsCaseEntityWUtil.getCaseInfo(context,oid);
            response = Response.ok(result).build();
            context.commit();
        }
        catch (Exception exc) {
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return response;
    }

    /**
     * Looks up the user named by the "name" query parameter, which may differ from the
     * authenticated user. /currentUser calls the same helper with the caller's own name taken from
     * the context.
     */
    @GET
    @Path(value="/userInfo")
    @Produces(value={"application/xml"})
    public Response getUserInfo(@javax.ws.rs.core.Context HttpServletRequest httpRequest, @DefaultValue(value="") @QueryParam(value="name") String name)  {
        String result;
        Response response;
        Context context = null;
        try{
            context = checkRAELicense(httpRequest, false);
        } catch (IllegalStateException e) {
            return Response.status(403).entity("Forbidden Access").build();
        } catch (Exception e) {
            return Response.status(401).entity("Unauthorised access").build();
        }

        try {
            context.start(true);
            result = AnalyticsCaseEntityWUtil.getUserInfo(context, name);
            response = Response.ok(result).build();
            context.commit();
        }
        catch (Exception exc) {
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return response;
    }

    /**
     * Sets one case attribute from form fields. Because it writes, it runs with CSRF validation. A
     * JSON-body variant with the same method name is mapped to /attribute further down.
     */
    @POST
    @Path(value="/setCaseAttribute")
    @Produces(value={"application/xml"})
    public Response setCaseAttribute(@javax.ws.rs.core.Context HttpServletRequest httpRequest, @DefaultValue(value="") @FormParam(value="oid") String oid, @DefaultValue(value="") @FormParam(value="attributeName") String attributeName, @DefaultValue(value="") @FormParam(value="value") String value)  {
        String result;
        Response response;
        Context context = null;
        try{
            context = checkRAELicense(httpRequest, true);
        } catch (IllegalStateException e) {
            return Response.status(403).entity("Forbidden Access").build();
        } catch (Exception e) {
            return Response.status(401).entity("Unauthorised access").build();
        }

        try {
            context.start(true);
            // The container has already form-decoded these values, so URLDecoder decodes them a
            // second time. A field sent as "a%252Bb" arrives as "a%2Bb" and is stored as "a+b",
            // while a field that arrives as "a+b" is stored as "a b". A stray "%" without two hex
            // digits makes decode throw, which ends in the 500 path.
            attributeName = URLDecoder.decode(attributeName, "UTF-8");
            value = URLDecoder.decode(value, "UTF-8");
            result = AnalyticsCaseEntityWUtil.setCaseAttribute(context,oid,attributeName,value);
            response = Response.ok(result).build();
            context.commit();
        }
        catch (Exception exc) {
            exc.printStackTrace();
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return response;
    }

    /**
     * Performs the same write as /setCaseAttribute, but reads oid, attribute name and value from
     * the query string. The values are passed without the extra URL decoding, so "a+b" reaching
     * this method is stored unchanged.
     */
    @POST
    @Path(value="/setAttributeToCase")
    @Produces(value={"application/xml"})
    public Response setAttributeToCase(@javax.ws.rs.core.Context HttpServletRequest httpRequest, @DefaultValue(value="") @QueryParam(value="oid") String oid, @DefaultValue(value="") @QueryParam(value="attributeName") String attributeName, @DefaultValue(value="") @QueryParam(value="value") String value)  {
        String result;
        Response response = null;
        Context context = null;
        try{
            context = checkRAELicense(httpRequest, true);
        } catch (IllegalStateException e) {
            return Response.status(403).entity("Forbidden Access").build();
        } catch (Exception e) {
            return Response.status(401).entity("Unauthorised access").build();
        }

        try {
            context.start(true);
            result = AnalyticsCaseEntityWUtil.setCaseAttribute(context,oid,attributeName,value);
            response = Response.ok(result).build();
            context.commit();
        }
        catch (Exception exc) {
            exc.printStackTrace();
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return response;
    }

    /**
     * Needs the Enabler license rather than Essentials. It returns the ticket from
     * simulationWorkflowImageFileTicket for the given oid, and the servlet request is passed along
     * to that helper.
     */
    @GET
    @Path(value="/simulationProcessImageTicket")
    @Produces(value={"application/xml"})
    public Response simulationProcessImageTicket(@javax.ws.rs.core.Context HttpServletRequest httpRequest, @DefaultValue(value="") @QueryParam(value="oid") String oid)  {
        String result;
        Response response = null;
        Context context = null;
            try{
                context = checkRALicense(httpRequest, false);
            } catch (IllegalStateException e) {
                return Response.status(403).entity("Forbidden Access").build();
            } catch (Exception e) {
                return Response.status(401).entity("Unauthorised access").build();
            }

        try {
            context.start(true);
            result = AnalyticsCaseEntityWUtil.simulationWorkflowImageFileTicket(context, oid, httpRequest);
            response = Response.ok(result).build();
            context.commit();
        }
        catch (Exception exc) {
            exc.printStackTrace();
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return response;
    }

    /**
     * Returns the helper's string of dataset OIDs attached to the case given in "caseOID". An
     * absent parameter becomes "" through the default value.
     */
    @GET
    @Path(value="/datasetOIDList")
    @Produces(value={"application/xml"})
    public Response getDatasetOIDList(@javax.ws.rs.core.Context HttpServletRequest httpRequest, @DefaultValue(value="") @QueryParam(value="caseOID") String caseOID)  {
        String result;
        Response response;
        Context context = null;
        try{
            context = checkRAELicense(httpRequest, false);
        } catch (IllegalStateException e) {
            return Response.status(403).entity("Forbidden Access").build();
        } catch (Exception e) {
            return Response.status(401).entity("Unauthorised access").build();
        }

        try {
            context.start(true);
            result = AnalyticsCaseEntityWUtil.getDatasetOIDList(context, caseOID);
            response = Response.ok(result).build();
            context.commit();
        }
        catch (Exception exc) {
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return response;
    }

    /**
     * Lists the file names of one dataset object. Here commit runs before the Response is built,
     * but the order has no effect on the result, since building the Response does not touch the
     * context.
     */
    @GET
    @Path(value="/datasetFileNameList")
    @Produces(value={"application/xml"})
    public Response getDatasetFileNameList(@javax.ws.rs.core.Context HttpServletRequest httpRequest, @DefaultValue(value="") @QueryParam(value="datasetOID") String datasetOID)  {
        String result;
        Response response;
        Context context = null;
        try{
            context = checkRAELicense(httpRequest, false);
        } catch (IllegalStateException e) {
            return Response.status(403).entity("Forbidden Access").build();
        } catch (Exception e) {
            return Response.status(401).entity("Unauthorised access").build();
        }

        try {
            context.start(true);
            result = AnalyticsCaseEntityWUtil.getDatasetObjectFileNameList(context, datasetOID);
            context.commit();
            response = Response.ok(result).build();
        }
        catch (Exception exc) {
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return response;
    }

    /**
     * Saves the case identified by the "caseOID" query parameter. It is a POST with CSRF
     * validation even though its only input comes from the query string, not the body.
     */
    @POST
    @Path(value="/saveCase")
    @Produces(value={"application/xml"})
    public Response saveCase(@javax.ws.rs.core.Context HttpServletRequest httpRequest, @DefaultValue(value="") @QueryParam(value="caseOID") String caseOID)  {
        String result;
        Response response;
        Context context = null;
        try{
            context = checkRAELicense(httpRequest, true);
        } catch (IllegalStateException e) {
            return Response.status(403).entity("Forbidden Access").build();
        } catch (Exception e) {
            return Response.status(401).entity("Unauthorised access").build();
        }

        try {
            context.start(true);
            result = AnalyticsCaseEntityWUtil.saveCase(context, caseOID);
            context.commit();
            response = Response.ok(result).build();
        }
        catch (Exception exc) {
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return response;
    }

    /**
     * Answers "OK" with 200 when the caller may save the case. The declared throws clause is not
     * needed in practice: every failure inside is turned into a Response.
     */
    @GET
    @Path(value="/checkUserAuthForSave")
    @Produces(value={"text/plain"})
    public Response checkUserAuthForSave(@javax.ws.rs.core.Context HttpServletRequest httpRequest, @DefaultValue(value="") @QueryParam(value="caseOID") String caseOID) throws Exception  {
        Response response;
        Context context = null;
        boolean isAuth = false;
        try{
            context = checkRAELicense(httpRequest, false);
        } catch (IllegalStateException e) {
            return Response.status(403).entity("Forbidden Access").build();
        } catch (Exception e) {
            return Response.status(401).entity("Unauthorised access").build();
        }
        try {
            // The authorization helper receives a context from authenticate(httpRequest), not the
            // one checkRAELicense returned, and no transaction is started for this check. A false
            // result is turned into an exception so it leaves through the same 500 path, with the
            // body "User not authorized to save.".
            isAuth = AnalyticsCaseEntityWUtil.checkUserAuthForSave(authenticate(httpRequest), caseOID);
            if (!isAuth) {
                throw new Exception("User not authorized to save.");
            }
            response = Response.ok("OK").build();
        }
        catch (Exception exc) {
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return response;
    }

    /**
     * Needs the Enabler license. It returns the simulation-result file ticket for the oid, with
     * the servlet request passed on to the helper.
     */
    @GET
    @Path(value="/simResultTicket")
    @Produces(value={"application/xml"})
    public Response getSimulationResultTicket(@javax.ws.rs.core.Context HttpServletRequest httpRequest, @DefaultValue(value="") @QueryParam(value="oid") String oid)  {
        String result;
        Response response;
        Context context = null;
        try{
            context = checkRALicense(httpRequest, false);
        } catch (IllegalStateException e) {
            return Response.status(403).entity("Forbidden Access").build();
        } catch (Exception e) {
            return Response.status(401).entity("Unauthorised access").build();
        }
        try {
            context.start(true);
            result = AnalyticsCaseEntityWUtil.getSimulationResultFileTicket(context, oid, httpRequest);
            response = Response.ok(result).build();
            context.commit();
        }
        catch (Exception exc) {
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return response;
    }

    /**
     * oid has no default value, so an absent parameter reaches the helper as null. Failures are
     * handled in two layers: the inner catch wraps a helper exception in
     * SMAWebApplicationException; because that is thrown inside the outer try, the outer
     * catch(Exception) turns it into a plain 500 with the wrapper's message. The finally block
     * still closes the context on every path.
     */
    @GET
    @Path(value="/get3dxmlProductTicket")
    @Produces(value={"application/xml"})
    public Response get3dxmlProductTicket(@javax.ws.rs.core.Context HttpServletRequest httpRequest, @QueryParam(value="oid") String oid)  {
        String result;
        Response response;
        Context context = null;
        try {
            try{
                context = checkRALicense(httpRequest, false);
            } catch (IllegalStateException e) {
                return Response.status(403).entity("Forbidden Access").build();
            } catch (Exception e) {
                return Response.status(401).entity("Unauthorised access").build();
            }
            try {
                context.start(true);
                // The copy into oidStr changes nothing; the same reference is passed to
                // get3dxmlProcessTicket.
                String oidStr = oid;
                result = AnalyticsCaseEntityWUtil.get3dxmlProcessTicket(context, oidStr, httpRequest);
                response = Response.ok(result).build();
                context.commit();
            } catch (Exception exc) {
                exc.printStackTrace();
                throw new SMAWebApplicationException(exc, Response.Status.INTERNAL_SERVER_ERROR, exc.getMessage());
            }
        } catch (Exception exc) {
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return response;
    }

    /**
     * Returns the analytics cases visible to the caller as an XmlAnalyticsCaseList entity. How
     * that entity is written for "application/ds-json" is left to the registered JAX-RS providers.
     * The Name parameter defaults to "*" when absent.
     */
    @GET
    @Path(value="/listAnalyticsCases")
    @Produces(value={"application/ds-json"})
    public Response searchAnayticsCases(@javax.ws.rs.core.Context HttpServletRequest httpRequest, @DefaultValue(value="*") @QueryParam(value="Name") String name, @javax.ws.rs.core.Context HttpHeaders headers, @javax.ws.rs.core.Context HttpServletResponse response)  {
        XmlAnalyticsCaseList result;
        Response res;
        Context context = null;   

        try {
            try{
                context = checkRAELicense(httpRequest, false);
            } catch (IllegalStateException e) {
                return Response.status(403).entity("Forbidden Access").build();
            } catch (Exception e) {
                return Response.status(401).entity("Unauthorised access").build();
            }

            try {
                String baseURL = "http://" + httpRequest.getServerName() + ":" + httpRequest.getServerPort() + httpRequest.getContextPath();
                String appendURL = "/servlet/fcs";
                baseURL += appendURL;
                // SimulationEntity.getHeaderMapFromHeader builds a map from the JAX-RS headers,
                // the servlet request and the servlet response. It runs before the transaction
                // starts, so its failures also end in the wrapped 500 path without any commit.
                HashMap requestMap = SimulationEntity.getHeaderMapFromHeader(headers, httpRequest, response);
                context.start(true);
                result = AnalyticsCaseEntityWUtil.getAnalyticsListForUser(context, baseURL, httpRequest,requestMap);
                res = Response.ok(result).build();
                context.commit();
            } 
            catch (Exception exc) {
                exc.printStackTrace();
                throw new SMAWebApplicationException(exc, Response.Status.INTERNAL_SERVER_ERROR, exc.getMessage());
            }
        } catch (Exception exc) {
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return res;
    }

    /**
     * Returns all datasets of the case as an XmlAnalyticsDataSetList object. Its rendering for the
     * declared media type depends on the configured providers. An absent caseid reaches the helper
     * as "".
     */
    @GET
    @Path(value="/listDataSets")
    @Produces(value={"application/ds-json"})
    public Response getAnalyticsDataSets(@javax.ws.rs.core.Context HttpServletRequest httpRequest, @DefaultValue(value="") @QueryParam(value="caseid") String caseid)  {
        XmlAnalyticsDataSetList result;
        Response res;
        Context context = null;

        try {
            try{
                context = checkRAELicense(httpRequest, false);
            } catch (IllegalStateException e) {
                return Response.status(403).entity("Forbidden Access").build();
            } catch (Exception e) {
                return Response.status(401).entity("Unauthorised access").build();
            }

            try {
                context.start(true);
                result = AnalyticsCaseEntityWUtil.getAllDataSetsForCase(context, caseid);
                res = Response.ok(result).build();
                context.commit();
            } catch (Exception exc) {
                exc.printStackTrace();
                throw new SMAWebApplicationException(exc, Response.Status.INTERNAL_SERVER_ERROR, exc.getMessage());
            }
        } catch (Exception exc) {
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return res;
    }

    /**
     * Passes the Map from listAttachedFiles straight to Response.ok, so the body format depends on
     * the provider that handles Map entities. /{caseid}/listAttachedFilesForCase calls the same
     * helper but serializes the map itself through JSONObject.
     */
    @GET
    @Path(value="/listCaseFiles")
    @Produces(value={"application/ds-json"})
    public Response getAnalyticsCaseFiles(@javax.ws.rs.core.Context HttpServletRequest httpRequest, @DefaultValue(value="") @QueryParam(value="caseid") String caseid)  {
        Map result;
        Response res;
        Context context = null;
        
        try {
            try{
                context = checkRAELicense(httpRequest, false);
            } catch (IllegalStateException e) {
                return Response.status(403).entity("Forbidden Access").build();
            } catch (Exception e) {
                return Response.status(401).entity("Unauthorised access").build();
            }
            try {
                context.start(true);        
                result = AnalyticsCaseEntityWUtil.listAttachedFiles(context, caseid);
                res = Response.ok(result).build();
                context.commit();
            } catch (Exception exc) {
                exc.printStackTrace();
                throw new SMAWebApplicationException(exc, Response.Status.INTERNAL_SERVER_ERROR, exc.getMessage());
            }
        } catch (Exception exc) {
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return res;
    }

    /**
     * exported is a string compared with "true" ignoring case, so "TRUE" or "True" select the
     * exported view, while "1", "yes" or an absent parameter (default "false") do not.
     */
    @GET
    @Path(value="/listAnalyticsRequirements")
    @Produces(value={"application/ds-json"})
    public Response getAnalyticsRequirementsForDbrd(@javax.ws.rs.core.Context HttpServletRequest httpRequest, @DefaultValue(value="") @QueryParam(value="caseid") String caseid, @DefaultValue(value="false") @QueryParam(value="exported") String exported)  {
        XMLAnalyticsRequirementList result;
        Response res;
        Context context = null;
        try {
            try{
                context = checkRAELicense(httpRequest, false);
            } catch (IllegalStateException e) {
                return Response.status(403).entity("Forbidden Access").build();
            } catch (Exception e) {
                return Response.status(401).entity("Unauthorised access").build();
            }
            try {
                context.start(true);
                result = AnalyticsCaseEntityWUtil.getAnalyticsRequirementsForDbrd(context, caseid, exported.equalsIgnoreCase("true"));
                res = Response.ok(result).build();
                context.commit();
            } catch (Exception exc) {
                exc.printStackTrace();
                throw new SMAWebApplicationException(exc, Response.Status.INTERNAL_SERVER_ERROR, exc.getMessage());
            }
        } catch (Exception exc) {
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return res;
    }
    /**
     * Returns the requirement ids of a case as plain text. The case id is passed in a map under
     * the key "objectId", which is the form getRequirementsListForAnalytics takes.
     */
    @GET
    @Path(value="/getAllRequirementsForCase")
    @Produces(value={"text/plain"})
    public Response getAllRequirementsForCase(@javax.ws.rs.core.Context HttpServletRequest httpRequest, @DefaultValue(value="") @QueryParam(value="caseid") String caseid)  {
        String result;
        Response res;
        Context context = null;
        try {
            try{
                context = checkRAELicense(httpRequest, false);
            } catch (IllegalStateException e) {
                return Response.status(403).entity("Forbidden Access").build();
            } catch (Exception e) {
                return Response.status(401).entity("Unauthorised access").build();
            }
            try {
                HashMap requestMap = new HashMap<String, String>();
                requestMap.put("objectId", caseid);
                context.start(true);
                List reqList = AnalyticsCaseEntityWUtil.getRequirementsListForAnalytics(context, requestMap);
                // The commit comes before the text is assembled, because only the helper call
                // needs the transaction; the string joining below only reads the returned list.
                context.commit();
                result = "";
                // Each element's toString is followed by ";", including the last. ["R1","R2"]
                // becomes "R1;R2;", while a null or empty list gives "" with 200. This
                // trailing-separator form is what /getAllParametersForRequirement splits back
                // apart.
                if(reqList != null && reqList.size() > 0 ){
                    for (int i = 0; i < reqList.size(); i++) {
                        result += reqList.get(i) + ";";
                    }
                }
                res = Response.ok(result).build();
            } catch (Exception exc) {
                exc.printStackTrace();
                throw new SMAWebApplicationException(exc, Response.Status.INTERNAL_SERVER_ERROR, exc.getMessage());
            }
        } catch (Exception exc) {
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return res;
    }

    /**
     * Takes the ";"-separated requirement ids from the "requirements" query parameter and returns
     * their hierarchy as an XMLAnalyticsRequirementList entity.
     */
    @GET
    @Path(value="/getAllParametersForRequirement")
    @Produces(value={"application/ds-json"})
    public Response getAllParametersForRequirement(@javax.ws.rs.core.Context HttpServletRequest httpRequest, @DefaultValue(value="") @QueryParam(value="requirements") String reqStr)  {
        XMLAnalyticsRequirementList result;
        Response res;
        Context context = null;
        try {
            try{
                context = checkRAELicense(httpRequest, false);
            } catch (IllegalStateException e) {
                return Response.status(403).entity("Forbidden Access").build();
            } catch (Exception e) {
                return Response.status(401).entity("Unauthorised access").build();
            }
            try {
                ArrayList<String> reqList = new ArrayList<String> ();
                // String.split drops trailing empty strings, so "R1;R2;" yields ["R1","R2"]. An
                // empty parameter yields one element "", which is still added and sent to the
                // helper.
                String reqids[] = reqStr.split("\\;");
                for (int i = 0; i < reqids.length; i++) {
                     reqList.add(reqids[i]);
                }
                context.start(true);
                result = AnalyticsCaseEntityWUtil.getRequirementHierarchyForAnalytics(context, reqList);
                res = Response.ok(result).build();
                context.commit();
            } catch (Exception exc) {
                exc.printStackTrace();
                throw new SMAWebApplicationException(exc, Response.Status.INTERNAL_SERVER_ERROR, exc.getMessage());
            }
        } catch (Exception exc) {
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return res;
    }

    /**
     * Removes the relationship given by the "relationshipid" form field. On success the answer is
     * a bare 200 with no body; any helper failure goes through the wrapped 500 path.
     */
    @POST
    @Path(value="/disconnectRelation")
    @Produces(value={"application/ds-json"})
    public Response disconnectRelation(@javax.ws.rs.core.Context HttpServletRequest httpRequest, @DefaultValue(value="") @FormParam(value="relationshipid") String relId)  {
        Response res;
        Context context = null;
        try {
            try{
                context = checkRAELicense(httpRequest, true);
            } catch (IllegalStateException e) {
                return Response.status(403).entity("Forbidden Access").build();
            } catch (Exception e) {
                return Response.status(401).entity("Unauthorised access").build();
            }

            try {
                context.start(true);
                AnalyticsCaseEntityWUtil.disconnectRelation(context, relId);
                context.commit();
                res = Response.status(200).build();
            } catch (Exception exc) {
                exc.printStackTrace();
                throw new SMAWebApplicationException(exc, Response.Status.INTERNAL_SERVER_ERROR, exc.getMessage());
            }
        } catch (Exception exc) {
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return res;
    }

    /**
     * Needs the Enabler license and CSRF validation. Helper failures are wrapped without printing
     * a stack trace, unlike most wrapped handlers in this class.
     */
    @POST
    @Path(value="/exportToPLMParameters")
    @Produces(value={"text/plain"})
    public Response exportToPLMParameters(@javax.ws.rs.core.Context HttpServletRequest httpRequest, @DefaultValue(value="") @FormParam(value="parameterData") String paramData)  {
        String result;
        Response response = null;
        Context context = null;
        try {
            try{
                context = checkRALicense(httpRequest, true);
            } catch (IllegalStateException e) {
                return Response.status(403).entity("Forbidden Access").build();
            } catch (Exception e) {
                return Response.status(401).entity("Unauthorised access").build();
            }

            try {
                // Because of the default value, an absent field arrives as "" rather than null.
                // The empty case throws so that it shares the 500 path, with body "No parameter
                // data to export.", and it does so before any transaction is opened.
                if(paramData == null || paramData.isEmpty())
                    throw new Exception("No parameter data to export.");
                context.start(true);
                result = AnalyticsCaseEntityWUtil.exportToPLMParameters(context,paramData);
                response = Response.ok(result).build();
                context.commit();
            } catch (Exception exc) {
                throw new SMAWebApplicationException(exc, Response.Status.INTERNAL_SERVER_ERROR, exc.getMessage());
            }
        } catch (Exception exc) {
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return response;
    }

    /**
     * Returns the process id that AnalyticsCaseEntityWUtil.getProcessId finds for the job object
     * given in "jobOID", as the response entity with 200.
     */
    @GET
    @Path(value="/getSimulationProcessId")
    @Produces(value={"application/xml"})
    public Response getSimulationProcessId(@javax.ws.rs.core.Context HttpServletRequest httpRequest, @DefaultValue(value="") @QueryParam(value="jobOID") String jobOID)  {
        String result;
        Context context = null;
        Response response;
        try{
            context = checkRAELicense(httpRequest, false);
        } catch (IllegalStateException e) {
            return Response.status(403).entity("Forbidden Access").build();
        } catch (Exception e) {
            return Response.status(401).entity("Unauthorised access").build();
        }
        try {
            context.start(true);
            result = AnalyticsCaseEntityWUtil.getProcessId(context, jobOID);
            response = Response.ok(result).build();
            context.commit();
        } catch (Exception exc) {
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return response;
    }

    /**
     * Needs the Enabler license. It passes the case id, the servlet request and the mcsURI
     * parameter to getAnalyticsLaunchInfo and returns the resulting XmlAnalyticsLaunchInfo object
     * as entity.
     */
    @GET
    @Path(value="/getAnalyticsLaunchInfo")
    @Produces(value={"application/ds-json"})
    public Response getAnalyticsLaunchInfo(@javax.ws.rs.core.Context HttpServletRequest httpRequest, @DefaultValue(value="") @QueryParam(value="caseID") String caseID, @DefaultValue(value="") @QueryParam(value="mcsURI") String mcsURI)  {
        XmlAnalyticsLaunchInfo result;
        Response res;
        Context context = null;
        try{
            context = checkRALicense(httpRequest, false);
        } catch (IllegalStateException e) {
            return Response.status(403).entity("Forbidden Access").build();
        } catch (Exception e) {
            return Response.status(401).entity("Unauthorised access").build();
        }
        try {
            context.start(true);
            result = AnalyticsCaseEntityWUtil.getAnalyticsLaunchInfo(context, caseID, httpRequest, mcsURI);
            res = Response.ok(result).build();
            context.commit();
        } catch (Exception exc) {
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return res;
    }

    /**
     * ifowner is converted by JAX-RS from the query string: "true" in any letter case gives true,
     * any other value or absence gives false. Both oid and the flag go to getLockPrivileges.
     */
    @GET
    @Path(value="/getLockPrivileges")
    @Produces(value={"application/ds-json"})
    public Response getLockPrivileges(@javax.ws.rs.core.Context HttpServletRequest httpRequest, @DefaultValue(value="") @QueryParam(value="oid") String oid, @DefaultValue(value="false") @QueryParam(value="ifowner") boolean ifowner)  {
        String result;
        Response response;
        Context context = null;
        try{
            context = checkRALicense(httpRequest, false);
        } catch (IllegalStateException e) {
            return Response.status(403).entity("Forbidden Access").build();
        } catch (Exception e) {
            return Response.status(401).entity("Unauthorised access").build();
        }
        try {
            context.start(true);
            result = AnalyticsCaseEntityWUtil.getLockPrivileges(context,oid, ifowner);
            response = Response.ok(result).build();
            context.commit();
        } catch (Exception exc) {
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return response;
    }

    /**
     * Reads an approximation's information. Its header map is built before start(true), so a
     * failure there also returns 500 without a commit.
     */
    @GET
    @Path(value="/approximationInfo")
    @Produces(value={"application/xml"})
    public Response getApproximationInfo(@javax.ws.rs.core.Context HttpServletRequest httpRequest, @DefaultValue(value="") @QueryParam(value="approxId") String approxId, @javax.ws.rs.core.Context HttpServletResponse response, @javax.ws.rs.core.Context HttpHeaders headers)  {
        String result;
        Response res;
        Context context = null;
        try{
            context = checkRALicense(httpRequest, false);
        } catch (IllegalStateException e) {
            return Response.status(403).entity("Forbidden Access").build();
        } catch (Exception e) {
            return Response.status(401).entity("Unauthorised access").build();
        }
        try {
            HashMap requestMap = SimulationEntity.getHeaderMapFromHeader(headers,httpRequest,response);
            context.start(true);
            result = AnalyticsCaseEntityWUtil.getApproximationInfo(context, approxId, httpRequest, requestMap);
            res = Response.ok(result).build();
            context.commit();
        } catch (Exception exc) {
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return res;
    }
    /**
     * A GET that creates an approximation object, which is why it asks for CSRF validation. caseId
     * and title have no default value, so an absent one reaches the helper as null, while
     * definition and description default to "" and isUsed to false.
     */
    @GET
    @Path(value="/createApproximationObject")
    @Produces(value={"application/xml"})
    public Response createApproximationObject(@javax.ws.rs.core.Context HttpServletRequest httpRequest, @QueryParam(value="caseId") String caseId, @QueryParam(value="title") String title, @DefaultValue(value="") @QueryParam(value="definition") String definition, @DefaultValue(value="") @QueryParam(value="description") String description, @DefaultValue(value="false") @QueryParam(value="isUsed") boolean isUsed, @javax.ws.rs.core.Context HttpHeaders headers, @javax.ws.rs.core.Context HttpServletResponse res)  {
        String result;
        Response response;
        Context context = null;
        try{
            context = checkRALicense(httpRequest, true);
        } catch (IllegalStateException e) {
            return Response.status(403).entity("Forbidden Access").build();
        } catch (Exception e) {
            return Response.status(401).entity("Unauthorised access").build();
        }
        try {
            HashMap requestMap = SimulationEntity.getHeaderMapFromHeader(headers,httpRequest,res);
            context.start(true);
            
            result = AnalyticsCaseEntityWUtil.createApproximationObject(context, caseId, title, definition, description, isUsed, httpRequest, requestMap);
            response = Response.ok(result).build();
            context.commit();
        } catch (Exception exc) {
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return response;
    }

    /**
     * A GET that may write, hence CSRF validation. It stores the definition when one is given and
     * then answers with the same approximation info that /approximationInfo returns for approxId.
     */
    @GET
    @Path(value="/saveApproximationObject")
    @Produces(value={"application/xml"})
    public Response saveApproximationObject(@javax.ws.rs.core.Context HttpServletRequest httpRequest, @QueryParam(value="approxId") String approxId, @QueryParam(value="definition") String definition, @javax.ws.rs.core.Context HttpHeaders headers, @javax.ws.rs.core.Context HttpServletResponse res)  {
        String result;
        Response response;
        Context context = null;
        try{
            context = checkRALicense(httpRequest, true);
        } catch (IllegalStateException e) {
            return Response.status(403).entity("Forbidden Access").build();
        } catch (Exception e) {
            return Response.status(401).entity("Unauthorised access").build();
        }
        try {
            // The Definition attribute is written only for a non-empty definition, and that write
            // runs before start(true), outside the transaction used for the read that follows. An
            // empty or absent definition just returns the current info.
            if(definition != null && definition.length() > 0)
                AnalyticsCaseEntityWUtil.setApproximationAttribute(context, approxId, "Definition", definition);
            HashMap requestMap = SimulationEntity.getHeaderMapFromHeader(headers,httpRequest,res);
            context.start(true);
            result = AnalyticsCaseEntityWUtil.getApproximationInfo(context, approxId, httpRequest, requestMap);
            response = Response.ok(result).build();
            context.commit();
        } catch (Exception exc) {
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return response;
    }
    
    /**
     * Needs the Enabler license. No transaction is started. An empty pubkey gives 500 "Public Key
     * is missing" without calling the helper.
     */
    @GET
    @Path(value="/getEncryptedCredentials")
    @Produces(value={"text/plain"})
    public Response getEncryptedCredentials(@javax.ws.rs.core.Context HttpServletRequest httpRequest, @DefaultValue(value="") @QueryParam(value="pubkey") String pubkey)  {
        Response res;
        Context context = null;
        try{
            context = checkRALicense(httpRequest, false);
        } catch (IllegalStateException e) {
            return Response.status(403).entity("Forbidden Access").build();
        } catch (Exception e) {
            return Response.status(401).entity("Unauthorised access").build();
        }
        try {
            if(pubkey.length() > 0) {
                // The helper receives the pubkey read again from the servlet request parameters;
                // only the emptiness test above uses the JAX-RS-injected value.
                String response = ExecutionServiceUtil.processCredentials(context, httpRequest.getParameter("pubkey"));
                res = Response.ok(response).build();
            } else
                res =  Response.status(500).entity("Public Key is missing").build();
        } catch (Exception exc) {
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return res;
    }
    /**
     * An empty caseid gives 500 "Analytics Case Id is missing" without opening a transaction.
     * Otherwise the XmlAnalyticsCasePermissions object from the helper is returned as entity.
     */
    @GET
    @Path(value="/getRAClientPermissions")
    @Produces(value={"application/ds-json"})
    public Response getRAClientPermissions(@javax.ws.rs.core.Context HttpServletRequest httpRequest, @DefaultValue(value="") @QueryParam(value="caseid") String caseid)  {
        XmlAnalyticsCasePermissions result;
        Response res;
        Context context = null;
        try{
            context = checkRALicense(httpRequest, false);
        } catch (IllegalStateException e) {
            return Response.status(403).entity("Forbidden Access").build();
        } catch (Exception e) {
            return Response.status(401).entity("Unauthorised access").build();
        }
        try {
            if(caseid.length() > 0) {
                context.start(true);
                result = AnalyticsCaseEntityWUtil.getRAClientPermissions(context, caseid);
                res = Response.ok(result).build();
                context.commit();
            } else
                res =  Response.status(500).entity("Analytics Case Id is missing").build();
        } catch (Exception exc) {
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return res;
    }

    /**
     * Creates a case from form fields. title has no default and reaches the helper as null when
     * absent, while isUsed defaults to false. The header map built below is passed with the
     * servlet request.
     */
    @POST
    @Path(value="/createAnalyticsCaseObject")
    @Produces(value={"application/ds-json"})
    public Response createAnalyticsCaseObject(@javax.ws.rs.core.Context HttpServletRequest httpRequest, @FormParam(value="title") String title, @DefaultValue(value="") @FormParam(value="definition") String definition, @DefaultValue(value="") @FormParam(value="description") String description, @DefaultValue(value="false") @FormParam(value="isUsed") boolean isUsed, @javax.ws.rs.core.Context HttpHeaders headers, @javax.ws.rs.core.Context HttpServletResponse res)  {
        String result;
        Response response;
        Context context = null;
        try{
            context = checkRAELicense(httpRequest, true);
        } catch (IllegalStateException e) {
            return Response.status(403).entity("Forbidden Access").build();
        } catch (Exception e) {
            return Response.status(401).entity("Unauthorised access").build();
        }
        try {
            HashMap requestMap = SimulationEntity.getHeaderMapFromHeader(headers,httpRequest,res);
            context.start(true);
            result = AnalyticsCaseEntityWUtil.createAnalyticsCaseObject(context, title, definition, description, isUsed, httpRequest, requestMap);
            response = Response.ok(result).build();
            context.commit();
        } catch (Exception exc) {
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return response;
    }

    /**
     * Creates a document object from form fields title and description. The header map and servlet
     * request are passed to the helper, as in /createAnalyticsCaseObject.
     */
    @POST
    @Path(value="/createDocumentObjectForRA")
    @Produces(value={"application/ds-json"})
    public Response createDocumentObjectForRA(@javax.ws.rs.core.Context HttpServletRequest httpRequest, @FormParam(value="title") String title, @DefaultValue(value="") @FormParam(value="description") String description, @javax.ws.rs.core.Context HttpHeaders headers, @javax.ws.rs.core.Context HttpServletResponse res)  {
        String result;
        Response response;
        Context context = null;
        try{
            context = checkRAELicense(httpRequest, true);
        } catch (IllegalStateException e) {
            return Response.status(403).entity("Forbidden Access").build();
        } catch (Exception e) {
            return Response.status(401).entity("Unauthorised access").build();
        }
        try {
            HashMap requestMap = SimulationEntity.getHeaderMapFromHeader(headers,httpRequest,res);
            context.start(true);
            result = AnalyticsCaseEntityWUtil.createDocumentObjectForRA(context, title, description, httpRequest, requestMap);
            response = Response.ok(result).build();
            context.commit();
        } catch (Exception exc) {
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return response;
    }

    /**
     * Connects objects to a case. objectids is passed as one string, so splitting it into ids is
     * left to the helper. The three boolean flags come from form fields, each defaulting to false.
     */
    @POST
    @Path(value="/connectObjectsToAnalyticsCase")
    @Produces(value={"application/json"})
    public Response connectObjectsToAnalyticsCase(@javax.ws.rs.core.Context HttpServletRequest httpRequest, @DefaultValue(value="") @FormParam(value="caseid") String caseid, @DefaultValue(value="") @FormParam(value="objectids") String objectids, @DefaultValue(value="") @FormParam(value="relationship") String relationship, @DefaultValue(value="false") @FormParam(value="setuuid") boolean setuuid, @DefaultValue(value="false") @FormParam(value="isvariant") boolean isVariant, @DefaultValue(value="false") @FormParam(value="israe") boolean isRAE)  {
        String result;
        Response res;
        Context context = null;
        try {
            try{
                context = checkRAELicense(httpRequest, true);
            } catch (IllegalStateException e) {
                return Response.status(403).entity("Forbidden Access").build();
            } catch (Exception e) {
                return Response.status(401).entity("Unauthorised access").build();
            }
            try {
                context.start(true);
                result = AnalyticsCaseEntityWUtil.connectObjectsToAnalyticsCase(context, caseid, objectids, relationship, setuuid, isVariant, isRAE);
                res = Response.ok(result).build();
                context.commit();
                // DebugUtil.dumpObject runs after the commit. If it throws, the request still
                // answers 500 even though the connection has already been committed.
                DebugUtil.dumpObject("Conn Response", res);
            } catch (Exception exc) {
                exc.printStackTrace();
                throw new SMAWebApplicationException(exc, Response.Status.INTERNAL_SERVER_ERROR, exc.getMessage());
            }
        } catch (Exception exc) {
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return res;
    }

    /**
     * Same helper as /connectObjectsToAnalyticsCase but with a null relationship. caseid,
     * objectids and setuuid come from the query string, while isvariant and israe are read as form
     * fields.
     */
    @POST
    @Path(value="/connectDataSetsToAnalyticsCase")
    @Produces(value={"application/ds-json"})
    public Response connectDataSetsToAnalyticsCase(@javax.ws.rs.core.Context HttpServletRequest httpRequest, @DefaultValue(value="") @QueryParam(value="caseid") String caseid, @DefaultValue(value="") @QueryParam(value="objectids") String objectids, @DefaultValue(value="false") @QueryParam(value="setuuid") boolean setuuid, @DefaultValue(value="false") @FormParam(value="isvariant") boolean isVariant, @DefaultValue(value="false") @FormParam(value="israe") boolean isRAE)  {
        String result;
        Response res;
        Context context = null;
        try {
            try{
                context = checkRAELicense(httpRequest, true);
            } catch (IllegalStateException e) {
                return Response.status(403).entity("Forbidden Access").build();
            } catch (Exception e) {
                return Response.status(401).entity("Unauthorised access").build();
            }
            try {
                context.start(true);
                result = AnalyticsCaseEntityWUtil.connectObjectsToAnalyticsCase(context, caseid, objectids, null, setuuid, isVariant, isRAE);
                res = Response.ok(result).build();
                context.commit();
                DebugUtil.dumpObject("Conn Response", res);
            } catch (Exception exc) {
                exc.printStackTrace();
                throw new SMAWebApplicationException(exc, Response.Status.INTERNAL_SERVER_ERROR, exc.getMessage());
            }
        } catch (Exception exc) {
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return res;
    }

    /**
     * Removes objects or relations from a case. The helper reports the outcome as a string rather
     * than an exception.
     */
    @POST
    @Path(value="/removeFromAnalyticsCase")
    @Produces(value={"application/ds-json"})
    public Response removeFromAnalyticsCase(@javax.ws.rs.core.Context HttpServletRequest httpRequest, @DefaultValue(value="") @FormParam(value="caseid") String caseid, @DefaultValue(value="") @FormParam(value="objectids") String objectids, @DefaultValue(value="") @FormParam(value="relationids") String relationids)  {
        String result;
        Response res;
        Context context = null;
        try {
            try{
                context = checkRAELicense(httpRequest, true);
            } catch (IllegalStateException e) {
                return Response.status(403).entity("Forbidden Access").build();
            } catch (Exception e) {
                return Response.status(401).entity("Unauthorised access").build();
            }
            try {
                context.start(true);
                result = AnalyticsCaseEntityWUtil.removeFromAnalyticsCase(context, caseid, objectids, relationids);
                // The commit happens before the outcome is checked, so a non-success result is
                // still committed. Any result other than "success" (compared ignoring case, so
                // "SUCCESS" passes) becomes the exception message and so the 500 body; success
                // gives a bare 200.
                context.commit();
                
                if(!result.equalsIgnoreCase("success")) {
                    throw new Exception(result);
                }
                res = Response.status(200).build();
            } catch (Exception exc) {
                exc.printStackTrace();
                throw new SMAWebApplicationException(exc, Response.Status.INTERNAL_SERVER_ERROR, exc.getMessage());
            }
        } catch (Exception exc) {
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return res;
    }

    /**
     * Answers with a map of two entries: "id" holding the user name from the context and "xml"
     * holding getUserInfo's result for that same user.
     */
    @GET
    @Path(value="/currentUser")
    @Produces(value={"application/ds-json"})
    public Response getCurrentUser(@javax.ws.rs.core.Context HttpServletRequest httpRequest)  {
        Response res;
        Context context = null;
        try{
            context = checkRAELicense(httpRequest, false);
        } catch (IllegalStateException e) {
            return Response.status(403).entity("Forbidden Access").build();
        } catch (Exception e) {
            return Response.status(401).entity("Unauthorised access").build();
        }
        try {
            context.start(true);
            HashMap responseMap = new HashMap();
            responseMap.put("id", context.getUser());
            responseMap.put("xml", AnalyticsCaseEntityWUtil.getUserInfo(context, context.getUser()));
            context.commit();
            res = Response.ok(responseMap).build();
        } catch (Exception exc) {
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return res;
    }

    /**
     * An empty caseid gives 500 "Analytics Case Id is missing" without a transaction. Otherwise
     * the decision list string from getDecisionsList is returned with 200.
     */
    @GET
    @Path(value="/getConnectedDecisions")
    @Produces(value={"application/ds-json"})
    public Response getConnectedDecisions(@javax.ws.rs.core.Context HttpServletRequest httpRequest, @DefaultValue(value="") @QueryParam(value="caseid") String caseid)  {
        String result;
        Response res;
        Context context = null;
        try{
            context = checkRAELicense(httpRequest, false);
        } catch (IllegalStateException e) {
            return Response.status(403).entity("Forbidden Access").build();
        } catch (Exception e) {
            return Response.status(401).entity("Unauthorised access").build();
        }
        try {
            if(caseid.length() > 0) {
                context.start(true);
                result = AnalyticsCaseEntityWUtil.getDecisionsList(context, caseid);
                res = Response.ok(result).build();
                context.commit();
            } else
                res =  Response.status(500).entity("Analytics Case Id is missing").build();
        } catch (Exception exc) {
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return res;
    }

    /**
     * Takes no parameters beyond the request. It needs the Enabler license and returns the string
     * from AnalyticsCaseEntityWUtil.getEEDInfo.
     */
    @GET
    @Path(value="/getEEDInfo")
    @Produces(value={"application/ds-json"})
    public Response getEEDInfo(@javax.ws.rs.core.Context HttpServletRequest httpRequest)  {
        String result;
        Response res;
        Context context = null;
        try {
            try{
                context = checkRALicense(httpRequest, false);
            } catch (IllegalStateException e) {
                return Response.status(403).entity("Forbidden Access").build();
            } catch (Exception e) {
                return Response.status(401).entity("Unauthorised access").build();
            }
            try {
                context.start(true);
                result = AnalyticsCaseEntityWUtil.getEEDInfo(context);
                res = Response.ok(result).build();
                context.commit();
            } catch (Exception exc) {
                exc.printStackTrace();
                throw new SMAWebApplicationException(exc, Response.Status.INTERNAL_SERVER_ERROR, exc.getMessage());
            }
        } catch (Exception exc) {
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return res;
    }

    /**
     * Passes the objectIds query string unchanged to getObjectInfo, so any splitting is done by
     * the helper. /attributes offers the V2 variant of the same lookup.
     */
    @GET
    @Path(value="/objectInfo")
    @Produces(value={"application/ds-json"})
    public Response getObjectInfo(@javax.ws.rs.core.Context HttpServletRequest httpRequest, @DefaultValue(value="") @QueryParam(value="objectIds") String objectIds)  {
        String result;
        Response res;
        Context context = null;
        try {
            try{
                context = checkRAELicense(httpRequest, false);
            } catch (IllegalStateException e) {
                return Response.status(403).entity("Forbidden Access").build();
            } catch (Exception e) {
                return Response.status(401).entity("Unauthorised access").build();
            }
            try {
                context.start(true);
                result = AnalyticsCaseEntityWUtil.getObjectInfo(context, objectIds);
                res = Response.ok(result).build();
                context.commit();
            } catch (Exception exc) {
                exc.printStackTrace();
                throw new SMAWebApplicationException(exc, Response.Status.INTERNAL_SERVER_ERROR, exc.getMessage());
            }
        } catch (Exception exc) {
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return res;
    }

    /**
     * Needs the Enabler license. It returns getEEDTicketForCase's string for the case as
     * text/plain, with an absent caseid passed as "".
     */
    @GET
    @Path(value="/getEEDTicketForAnalyticsCase")
    @Produces(value={"text/plain"})
    public Response getEEDTicketForAnalyticsCase(@javax.ws.rs.core.Context HttpServletRequest httpRequest, @DefaultValue(value="") @QueryParam(value="caseid") String caseid)  {
        String result;
        Response res;
        Context context = null;
        try {
            try{
                context = checkRALicense(httpRequest, false);
            } catch (IllegalStateException e) {
                return Response.status(403).entity("Forbidden Access").build();
            } catch (Exception e) {
                return Response.status(401).entity("Unauthorised access").build();
            }
            try {
                context.start(true);
                result = AnalyticsCaseEntityWUtil.getEEDTicketForCase(context, caseid);
                res = Response.ok(result).build();
                context.commit();
            } catch (Exception exc) {
                exc.printStackTrace();
                throw new SMAWebApplicationException(exc, Response.Status.INTERNAL_SERVER_ERROR, exc.getMessage());
            }
        } catch (Exception exc) {
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return res;
    }

    /**
     * Disconnects an approximation from a case. It needs the Enabler license and CSRF validation.
     */
    @POST
    @Path(value="/disconnectAnalyticsApproximation")
    @Produces(value={"text/plain"})
    public Response disconnectAnalyticsApproximation(@javax.ws.rs.core.Context HttpServletRequest httpRequest, @DefaultValue(value="") @QueryParam(value="caseid") String caseid, @DefaultValue(value="") @QueryParam(value="approximationid") String approximationid)  {
        int result = 0;
        Response res;
        Context context = null;
        try {
            try{
                context = checkRALicense(httpRequest, true);
            } catch (IllegalStateException e) {
                return Response.status(403).entity("Forbidden Access").build();
            } catch (Exception e) {
                return Response.status(401).entity("Unauthorised access").build();
            }

            try {
                // These early returns skip the transaction but still pass through the outer
                // finally, so the context is closed. Each returns 500 with a message naming the
                // missing id.
                if(caseid.isEmpty()) {
                    return Response.status(500).entity("The analytics case id is missing.").build();
                }
                if(approximationid.isEmpty()) {
                    return Response.status(500).entity("The approximation id is missing.").build();
                }
                context.start(true);
                result = AnalyticsCaseEntityWUtil.disconnectAnalyticsApproximation(context, caseid, approximationid);
                // The helper's integer is interpreted only after commit. 1 gives 200 "success", 0
                // gives 500 saying the object is not connected, and any other value throws, so for
                // example -1 ends as a 500 with "Error removing the approximation from the
                // Analytics case.".
                context.commit();
                //Check the return value and prepare the response
                if(result == 1) // Approximation is disconnected from the Analytics Case.
                    res = Response.status(200).entity("success").build();
                else if(result == 0)
                    res = Response.status(500).entity("The requested business object is not connected to the Analytics Case.").build();
                else
                    throw new Exception("Error removing the approximation from the Analytics case.");
            } catch (Exception exc) {
                exc.printStackTrace();
                throw new SMAWebApplicationException(exc, Response.Status.INTERNAL_SERVER_ERROR, exc.getMessage());
            }
        } catch (Exception exc) {
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return res;
    }

    /**
     * The case id is part of the path, /advise/{caseid}/checkoutRAEData. The helper's string is
     * returned with 200 and the declared type application/json.
     */
    @GET
    @Path(value="/{caseid}/checkoutRAEData")
    @Produces(value={"application/json"})
    public Response checkoutRAEData(@javax.ws.rs.core.Context HttpServletRequest httpRequest, @PathParam(value="caseid") String caseid)  {
        String result;
        Response res;
        Context context = null;
        try {
            try{
                context = checkRAELicense(httpRequest, false);
            } catch (IllegalStateException e) {
                return Response.status(403).entity("Forbidden Access").build();
            } catch (Exception e) {
                return Response.status(401).entity("Unauthorised access").build();
            }

            try {
                if (caseid.isEmpty()) {
                    return Response.status(500).entity("No Analytics Case ID was found.").build();
                }
                context.start(true);
                result = AnalyticsEssentialsUtil.checkoutAdviseCaseData(context, caseid);
                res = Response.ok(result).build();
                context.commit();
            } catch (Exception exc) {
                exc.printStackTrace();
                throw new SMAWebApplicationException(exc, Response.Status.INTERNAL_SERVER_ERROR, exc.getMessage());
            }
        } catch (Exception exc) {
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return res;
    }
    
    /**
     * fnames and ftypes stay null when their fields are empty, so the helper receives null rather
     * than an empty array. "a.txt;b.txt" becomes two names. Without outputFileName the output is
     * named "dump.zip". The TicketWrapper itself is the response entity.
     */
    @POST
    @Path(value="/{caseid}/getDownloadTicketForFiles")
    @Produces(value={"application/json"})
    public Response getDownloadTicketsForFile(@javax.ws.rs.core.Context HttpServletRequest httpRequest, @PathParam(value="caseid") String caseid, @DefaultValue(value="") @FormParam(value="fileNames") String fileNames, @DefaultValue(value="") @FormParam(value="fileTypes") String fileTypes, @DefaultValue(value="") @FormParam(value="outputFileName") String outputFileName)  {
        TicketWrapper result;
        Response res;
        Context context = null;
        try {
            try{
                context = checkRAELicense(httpRequest, true);
            } catch (IllegalStateException e) {
                return Response.status(403).entity("Forbidden Access").build();
            } catch (Exception e) {
                return Response.status(401).entity("Unauthorised access").build();
            }

            try {
                if (caseid.isEmpty()) {
                    return Response.status(500).entity("No Analytics Case ID was found.").build();
                }
                String fnames[] = null;
                String ftypes[] = null;
                if(fileNames.length()>0 ) {
                    fnames = fileNames.split(";");
                }
                if(fileTypes.length()>0 ) {
                    ftypes = fileTypes.split(";");
                }
                context.start(true);
                result = AnalyticsEssentialsUtil.checkoutFiles(context, caseid, fnames, ftypes, (outputFileName.length() > 0) ? outputFileName : "dump.zip");
                res = Response.ok(result).build();
                context.commit();
            } catch (Exception exc) {
                exc.printStackTrace();
                throw new SMAWebApplicationException(exc, Response.Status.INTERNAL_SERVER_ERROR, exc.getMessage());
            }
        } catch (Exception exc) {
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return res;
    }
    

    /**
     * Returns the JSONObject from checkoutAdviseCaseFileData as its string form. The commit runs
     * before toString, so the serialization happens outside the transaction.
     */
    @GET
    @Path(value="/{caseid}/checkoutRAEFileData")
    @Produces(value={"application/json"})
    public Response checkoutRAEFileData(@javax.ws.rs.core.Context HttpServletRequest httpRequest, @PathParam(value="caseid") String caseid)  {
        JSONObject result;
        Response res;
        Context context = null;
        try {
            try{
                context = checkRAELicense(httpRequest, false);
            } catch (IllegalStateException e) {
                return Response.status(403).entity("Forbidden Access").build();
            } catch (Exception e) {
                return Response.status(401).entity("Unauthorised access").build();
            }

            try {
                if (caseid.isEmpty()) {
                    return Response.status(500).entity("No Analytics Case ID was found.").build();
                }
                context.start(true);
                result = AnalyticsEssentialsUtil.checkoutAdviseCaseFileData(context, caseid);
                context.commit();
                res = Response.ok(result.toString()).build();
            } catch (Exception exc) {
                exc.printStackTrace();
                throw new SMAWebApplicationException(exc, Response.Status.INTERNAL_SERVER_ERROR, exc.getMessage());
            }
        } catch (Exception exc) {
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return res;
    }
    
    /**
     * Needs the Enabler license. It answers 500 only when both oIDs and containerIDs are empty. If
     * just one is empty, splitting it on "," gives a single "" element: oIDs "" with containerIDs
     * "c1,c2" sends [""] and ["c1","c2"] to the helper.
     */
    @POST
    @Path(value="/{caseid}/createPLMBatchEXML")
    @Produces(value={"application/ds-json", "application/json"})
    public Response createPLMBatchEXML(@javax.ws.rs.core.Context HttpServletRequest httpRequest, @PathParam(value="caseid") String caseid, @DefaultValue(value="") @FormParam(value="station") String station, @DefaultValue(value="") @FormParam(value="mcsUrl") String mcsUrl, @DefaultValue(value="") @FormParam(value="oIDs") String oIDs, @DefaultValue(value="") @FormParam(value="containerIDs") String containerIDs)  {
        JSONObject result;
        Response res;
        Context context = null;
        try {
            try{
                context = checkRALicense(httpRequest, true);
            } catch (IllegalStateException e) {
                return Response.status(403).entity("Forbidden Access").build();
            } catch (Exception e) {
                return Response.status(401).entity("Unauthorised access").build();
            }

            try {
                if (caseid.isEmpty()) {
                    return Response.status(500).entity("No Analytics Case ID was found.").build();
                }
                if(oIDs.isEmpty() && containerIDs.isEmpty()) {
                    return Response.status(500).entity("No Simulation Objects were found.").build();
                }
                String simObjects[] = oIDs.split(",");
                String containers[] = containerIDs.split(",");
                context.start(true);
                result = AnalyticsEssentialsUtil.createPLMBatchXML(context, station, mcsUrl, caseid, simObjects, containers);
                context.commit();
                res = Response.ok(result.toString()).build();
            } catch (Exception exc) {
                exc.printStackTrace();
                throw new SMAWebApplicationException(exc, Response.Status.INTERNAL_SERVER_ERROR, exc.getMessage());
            }
        } catch (Exception exc) {
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return res;
    }
    

    /**
     * Calls the same helper as /listCaseFiles but writes the body itself as a JSON string. An
     * empty path id returns 500 before any transaction is opened.
     */
    @GET
    @Path(value="/{caseid}/listAttachedFilesForCase")
    @Produces(value={"application/ds-json", "application/json"})
    public Response listAttachedFiles(@javax.ws.rs.core.Context HttpServletRequest httpRequest, @PathParam(value="caseid") String caseid)  {
        Map result;
        Response res;
        Context context = null;
        try {
            try{
                context = checkRAELicense(httpRequest, false);
            } catch (IllegalStateException e) {
                return Response.status(403).entity("Forbidden Access").build();
            } catch (Exception e) {
                return Response.status(401).entity("Unauthorised access").build();
            }
            try {
                if (caseid.isEmpty()) {
                    return Response.status(500).entity("No Analytics Case ID was found.").build();
                }
                context.start(true);        
                result = AnalyticsCaseEntityWUtil.listAttachedFiles(context, caseid);
                context.commit();   
                JSONObject obj = new JSONObject();
                // Each key of the raw map is read as a String by the loop. A non-String key would
                // throw ClassCastException and end in the 500 path. Values are copied into the
                // JSONObject as they are.
                Set<String> keys = result.keySet();
                for (String key : keys)
                    obj.put(key,result.get(key));
                res = Response.ok(obj.toString()).build();
               
            } catch (Exception exc) {
                exc.printStackTrace();
                throw new SMAWebApplicationException(exc, Response.Status.INTERNAL_SERVER_ERROR, exc.getMessage());
            }
        } catch (Exception exc) {
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return res;
    }
    

    /**
     * Returns the string from AnalyticsEssentialsUtil.getSimulationObjectsConnectedToCase for the
     * path case id. An empty id gives 500 before the transaction.
     */
    @GET
    @Path(value="/{caseid}/getSimulationObjectsConnectedToCase")
    @Produces(value={"application/ds-json", "application/json"})
    public Response getSimulationObjectsConnectedToCase(@javax.ws.rs.core.Context HttpServletRequest httpRequest, @PathParam(value="caseid") String caseid)  {
        String result;
        Response res;
        Context context = null;
        try {
            try{
                context = checkRAELicense(httpRequest, false);
            } catch (IllegalStateException e) {
                return Response.status(403).entity("Forbidden Access").build();
            } catch (Exception e) {
                return Response.status(401).entity("Unauthorised access").build();
            }

            try {
                if (caseid.isEmpty()) {
                    return Response.status(500).entity("No Analytics Case ID was found.").build();
                }
                context.start(true);        
                result = AnalyticsEssentialsUtil.getSimulationObjectsConnectedToCase(context, caseid);
                res = Response.ok(result).build();
                context.commit();   
               
            } catch (Exception exc) {
                exc.printStackTrace();
                throw new SMAWebApplicationException(exc, Response.Status.INTERNAL_SERVER_ERROR, exc.getMessage());
            }
        } catch (Exception exc) {
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return res;
    }

    /**
     * objectids has no default, so an absent parameter is null, split throws, and the outer catch
     * answers 500. The Enabler license is required.
     */
    @GET
    @Path(value="/getAttachedSimulationJobs")
    @Produces(value={"application/ds-json", "application/json"})
    public Response getAttachedSimulationJobs(@javax.ws.rs.core.Context HttpServletRequest httpRequest, @QueryParam(value="objectids") String objectidStr)  {
        String result;
        Response res;
        Context context = null;
        try {
            try{
                context = checkRALicense(httpRequest, false);
            } catch (IllegalStateException e) {
                return Response.status(403).entity("Forbidden Access").build();
            } catch (Exception e) {
                return Response.status(401).entity("Unauthorised access").build();
            }
            try {
                // split never returns null. It returns an empty array only when the input is
                // nothing but semicolons, so ";;" reaches the "No business object was found."
                // branch, while "" passes through as one empty id.
                String objectIds[] = objectidStr.split("\\;");
                if(objectIds != null && objectIds.length != 0) {
                    context.start(true);        
                    result = AnalyticsCaseEntityWUtil.listAttachedJobs(context, objectIds);
                    res = Response.ok(result).build();
                    context.commit();   
                } else
                    res = Response.status(500).entity("No business object was found.").build();
               
            } catch (Exception exc) {
                exc.printStackTrace();
                throw new SMAWebApplicationException(exc, Response.Status.INTERNAL_SERVER_ERROR, exc.getMessage());
            }
        } catch (Exception exc) {
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return res;
    }
    
    /**
     * Same splitting and branch rules as /getAttachedSimulationJobs, but it needs the Essentials
     * license and calls getAttributesAndPLMDataForDatasets.
     */
    @GET
    @Path(value="/getAttributesAndPLMParameters")
    @Produces(value={"application/ds-json", "application/json"})
    public Response getAttributesAndPLMParameters(@javax.ws.rs.core.Context HttpServletRequest httpRequest, @QueryParam(value="objectids") String objectidStr)  {
        String result;
        Response res;
        Context context = null;
        try {
            try{
                context = checkRAELicense(httpRequest, false);
            } catch (IllegalStateException e) {
                return Response.status(403).entity("Forbidden Access").build();
            } catch (Exception e) {
                return Response.status(401).entity("Unauthorised access").build();
            }
            try {
                String objectIds[] = objectidStr.split("\\;");
                if(objectIds != null && objectIds.length != 0) {
                    context.start(true);        
                    result = AnalyticsEssentialsUtil.getAttributesAndPLMDataForDatasets(context, objectIds);
                    res = Response.ok(result).build();
                    context.commit();   
                } else
                    res = Response.status(500).entity("No business object was found.").build();
               
            } catch (Exception exc) {
                exc.printStackTrace();
                throw new SMAWebApplicationException(exc, Response.Status.INTERNAL_SERVER_ERROR, exc.getMessage());
            }
        } catch (Exception exc) {
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return res;
    }
    
    /**
     * The "objectid" query value is passed on as the case id. It has no default, so absence gives
     * null at the helper. This version wraps the call in a transaction, while /history makes the
     * same call without one.
     */
    @GET
    @Path(value="/getHistory")
    @Produces(value={"application/ds-json", "application/json"})
    public Response getHistory(@javax.ws.rs.core.Context HttpServletRequest httpRequest, @QueryParam(value="objectid") String caseid)  {
        String result = null;
        Response res;
        Context context = null;
        try{
            context = checkRAELicense(httpRequest, false);
        } catch (IllegalStateException e) {
            return Response.status(403).entity("Forbidden Access").build();
        } catch (Exception e) {
            return Response.status(401).entity("Unauthorised access").build();
        }
        try {
            context.start(true);
            result = AnalyticsCaseEntityWUtil.getHistory(context,caseid);
            res = Response.ok(result).build();
            context.commit();
           
        } catch (Exception exc) {
            exc.printStackTrace();
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return res;
    }

    /**
     * Returns the attribute groups of the case from AnalyticsEssentialsUtil.getAttributeGroups. An
     * absent caseid is passed as "". /attributegroups is the same call without a transaction.
     */
    @GET
    @Path(value="/getAttributeGroups")
    @Produces(value={"application/ds-json"})
    public Response getAttributeGroups(@javax.ws.rs.core.Context HttpServletRequest httpRequest, @DefaultValue(value="") @QueryParam(value="caseid") String caseid)  {
        String result = null;
        Response res;
        Context context = null;
        try{
            context = checkRAELicense(httpRequest, false);
        } catch (IllegalStateException e) {
            return Response.status(403).entity("Forbidden Access").build();
        } catch (Exception e) {
            return Response.status(401).entity("Unauthorised access").build();
        }
        try {
            context.start(true);
            result = AnalyticsEssentialsUtil.getAttributeGroups(context, caseid);
            res = Response.ok(result).build();
            context.commit();
           
        } catch (Exception exc) {
            exc.printStackTrace();
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return res;
    }

    /**
     * Neither caseid nor attributegroupid has a default, so absent values reach
     * getAttributeGroupInfo as null.
     */
    @GET
    @Path(value="/getAttributes")
    @Produces(value={"application/ds-json", "application/json"})
    public Response getAttributes(@javax.ws.rs.core.Context HttpServletRequest httpRequest, @QueryParam(value="caseid") String caseID, @QueryParam(value="attributegroupid") String agID)  {
        String result = null;
        Response res;
        Context context = null;
        try{
            context = checkRAELicense(httpRequest, false);
        } catch (IllegalStateException e) {
            return Response.status(403).entity("Forbidden Access").build();
        } catch (Exception e) {
            return Response.status(401).entity("Unauthorised access").build();
        }
        try {
            context.start(true);
            result = AnalyticsEssentialsUtil.getAttributeGroupInfo(context, caseID, agID);
            res = Response.ok(result).build();
            context.commit();
           
        } catch (Exception exc) {
            exc.printStackTrace();
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return res;
    }

    /**
     * The raw request body is parsed as JSON, for example
     * {"caseid":"c1","attrgroupids":["g1","g2"]}. A malformed body or missing key throws inside
     * the try and returns 500 with the parser's message.
     */
    @POST
    @Path(value="/connectAttributeGroups")
    @Produces(value={"application/json"})
    public Response connectAttributeGroups(@javax.ws.rs.core.Context HttpServletRequest httpRequest, String strBody)  {
        String result = null;
        Response res;
        Context context = null;
        try{
            context = checkRAELicense(httpRequest, true);
        } catch (IllegalStateException e) {
            return Response.status(403).entity("Forbidden Access").build();
        } catch (Exception e) {
            return Response.status(401).entity("Unauthorised access").build();
        }
        try {
            JSONObject body = new JSONObject(strBody);
            String caseid = body.getString("caseid");
            JSONArray agIdJSonArray = (JSONArray) body.get("attrgroupids");
            String agids[] = new String[agIdJSonArray.length()];
            // Each array element is cast to String, so a numeric id such as 5 in the array throws
            // ClassCastException and the request ends as 500 before any transaction starts.
            for (int i=0; i<agIdJSonArray.length(); i++)
                agids[i] = (String) agIdJSonArray.get(i);
            context.start(true);
            result = AnalyticsEssentialsUtil.connectAttributeGroupsToCase(context, caseid, agids);
            res = Response.ok(result).build();
            context.commit();
           
        } catch (Exception exc) {
            exc.printStackTrace();
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return res;
    }

    /**
     * Expects a body such as {"caseid":"c1","attrgroupid":"g1"} with a single group id, unlike the
     * array taken by /connectAttributeGroups.
     */
    @POST
    @Path(value="/disconnectAttributeGroup")
    @Produces(value={"application/json"})
    public Response disconnectAttributeGroup(@javax.ws.rs.core.Context HttpServletRequest httpRequest, String strBody)  {
        String result = null;
        Response res;
        Context context = null;
        try{
            context = checkRAELicense(httpRequest, true);
        } catch (IllegalStateException e) {
            return Response.status(403).entity("Forbidden Access").build();
        } catch (Exception e) {
            return Response.status(401).entity("Unauthorised access").build();
        }
        try {
            JSONObject body = new JSONObject(strBody);
            String caseid = body.getString("caseid");
            String attrgroupid = body.getString("attrgroupid");
            context.start(true);
            result = AnalyticsEssentialsUtil.disconnectAttributeGroupFromCase(context, caseid, attrgroupid);
            res = Response.ok(result).build();
            context.commit();
           
        } catch (Exception exc) {
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return res;
    }

    /**
     * Deletes each listed object separately and reports per-object results. No transaction is
     * started here, so each SlmUtil.deleteObjects call stands alone.
     */
    @POST
    @Path(value="/deleteObjects")
    @Produces(value={"application/ds-json"})
    public Response deleteObjects(@javax.ws.rs.core.Context HttpServletRequest httpRequest, String strBody)  {
        JSONObject result = null;
        Response res;
        Context context = null;
        try{
            context = checkRAELicense(httpRequest, true);
        } catch (IllegalStateException e) {
            return Response.status(403).entity("Forbidden Access").build();
        } catch (Exception e) {
            return Response.status(401).entity("Unauthorised access").build();
        }
        try {
            result = new JSONObject();
            JSONArray success = new JSONArray();
            JSONArray errors = new JSONArray();
            JSONObject body = new JSONObject(strBody);
            JSONArray objectids = (JSONArray) body.get("objectids");
            // Each id goes to deleteObjects as a one-element array, so one failure does not stop
            // the rest. With ids ["a","b"] where "b" fails, the 200 body is
            // {"success":["a"],"error":[{"id":"b","error":message}]}. The "error" key appears only
            // when at least one deletion failed.
            for(int i = 0 ; i < objectids.length(); i++) {
                String objectId[] = new String[] {objectids.getString(i)};
                try {
                    SlmUtil.deleteObjects(context, objectId);
                    success.put(objectids.getString(i));
                } catch (Exception e) {
                    JSONObject errorObj = new JSONObject();
                    errorObj.put("id", objectids.getString(i));
                    errorObj.put("error", e.getMessage());
                    errors.put(errorObj);
                }
            }
            result.put("success", success);
            if(errors.length()>0)
                result.put("error", errors);
            res = Response.ok(result.toString()).build();
           
        } catch (Exception exc) {
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return res;
    }

    /**
     * Copies the case given by "caseid" under the new "title", both read from the JSON body,
     * inside a transaction. The helper's string is returned with 200.
     */
    @POST
    @Path(value="/copyAnalyticsCase")
    @Produces(value={"application/ds-json"})
    public Response copyAnalyticsCases(@javax.ws.rs.core.Context HttpServletRequest httpRequest, String strBody)  {
        String result = null;
        Response res;
        Context context = null;
        try{
            context = checkRAELicense(httpRequest, true);
        } catch (IllegalStateException e) {
            return Response.status(403).entity("Forbidden Access").build();
        } catch (Exception e) {
            return Response.status(401).entity("Unauthorised access").build();
        }
        try {
            JSONObject body = new JSONObject(strBody);
            String caseid = body.getString("caseid");
            String title = body.getString("title");
            context.start(true);
            result = AnalyticsCaseEntityWUtil.copyObject(context, caseid, title);
            res = Response.ok(result).build();
            context.commit();
        } catch (Exception exc) {
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return res;
    }

    /**
     * The body key is "objectid", not "caseid". demote's string result is returned with 200, and
     * any failure gives 500 with its message.
     */
    @POST
    @Path(value="/demote")
    @Produces(value={"application/ds-json"})
    public Response demote(@javax.ws.rs.core.Context HttpServletRequest httpRequest, String strBody)  {
        String result = null;
        Response res;
        Context context = null;
        try{
            context = checkRAELicense(httpRequest, true);
        } catch (IllegalStateException e) {
            return Response.status(403).entity("Forbidden Access").build();
        } catch (Exception e) {
            return Response.status(401).entity("Unauthorised access").build();
        }
        try {
            JSONObject body = new JSONObject(strBody);
            String caseid = body.getString("objectid");
            context.start(true);
            result = AnalyticsCaseEntityWUtil.demote(context, caseid);
            res = Response.ok(result).build();
            context.commit();
        } catch (Exception exc) {
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return res;
    }

    /**
     * Mirror of /demote: reads "objectid" from the JSON body and returns
     * AnalyticsCaseEntityWUtil.promote's string.
     */
    @POST
    @Path(value="/promote")
    @Produces(value={"application/ds-json"})
    public Response promote(@javax.ws.rs.core.Context HttpServletRequest httpRequest, String strBody)  {
        String result = null;
        Response res;
        Context context = null;
        try{
            context = checkRAELicense(httpRequest, true);
        } catch (IllegalStateException e) {
            return Response.status(403).entity("Forbidden Access").build();
        } catch (Exception e) {
            return Response.status(401).entity("Unauthorised access").build();
        }
        try {
            JSONObject body = new JSONObject(strBody);
            String caseid = body.getString("objectid");
            context.start(true);
            result = AnalyticsCaseEntityWUtil.promote(context, caseid);
            res = Response.ok(result).build();
            context.commit();
        } catch (Exception exc) {
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return res;
    }

    /**
     * A POST that only checks the ids given in the body's "objectids" array; it still asks for
     * CSRF validation. The ids are copied into an ArrayList in their given order.
     */
    @POST
    @Path(value="/checkCaseForObjectIds")
    @Produces(value={"application/ds-json"})
    public Response checkCaseForJobIds(@javax.ws.rs.core.Context HttpServletRequest httpRequest, String strBody)  {
        String result = null;
        Response res;
        Context context = null;
        try{
            context = checkRAELicense(httpRequest, true);
        } catch (IllegalStateException e) {
            return Response.status(403).entity("Forbidden Access").build();
        } catch (Exception e) {
            return Response.status(401).entity("Unauthorised access").build();
        }
        try {
            JSONObject body = new JSONObject(strBody);
            JSONArray objectids = (JSONArray) body.getJSONArray("objectids");
            ArrayList<String> ids = new ArrayList<String>();
            for(int i = 0; i < objectids.length(); i++) {
                ids.add(objectids.getString(i));
            }
            context.start(true);
            result = AnalyticsCaseEntityWUtil.checkCaseForObjectIds(context, ids);
            res = Response.ok(result).build();
            context.commit();
        } catch (Exception exc) {
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return res;
    }

    /**
     * Builds a name-to-value map from the "attributes" array, for example
     * [{"name":"A","value":1}]. Values keep their parsed JSON type. If a name appears twice, the
     * later entry wins because HashMap.put replaces it.
     */
    @POST
    @Path(value="/setAttributes")
    @Produces(value={"application/ds-json"})
    public Response setAttributes(@javax.ws.rs.core.Context HttpServletRequest httpRequest, String strBody)  {
        String result = null;
        Response res;
        Context context = null;
        try{
            context = checkRAELicense(httpRequest, true);
        } catch (IllegalStateException e) {
            return Response.status(403).entity("Forbidden Access").build();
        } catch (Exception e) {
            return Response.status(401).entity("Unauthorised access").build();
        }
        try {
            JSONObject body = new JSONObject(strBody);
            String caseid = body.getString("caseid");
            JSONArray attributes = body.getJSONArray("attributes");
            HashMap<String, Object> atts = new HashMap<String, Object>();
            for(int i = 0; i < attributes.length(); i++) {
                JSONObject attr = (JSONObject) attributes.getJSONObject(i);
                atts.put(attr.getString("name"), (Object) attr.get("value"));
            }
            context.start(true);
            result = AnalyticsEssentialsUtil.setAttributes(context, caseid, atts);
            res = Response.ok(result).build();
            context.commit();
        } catch (Exception exc) {
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return res;
    }
    
    /**
     * pass title (String), description(String), definition(String)
     * as json body in request
     */
    @POST
    @Path(value="/create")
    @Produces(value={"application/ds-json"})
    public Response create(@javax.ws.rs.core.Context HttpServletRequest httpRequest, String strBody)  {
        // Creates a case from a JSON body and answers with its id. The helper is called without
        // start or commit, with isUsed fixed to false and a null request map, unlike
        // /createAnalyticsCaseObject.
        JSONObject result = null;
        String caseId = null;
        Response res;
        Context context = null;
        try{
            context = checkRAELicense(httpRequest, true);
        } catch (IllegalStateException e) {
            return Response.status(403).entity("Forbidden Access").build();
        } catch (Exception e) {
            return Response.status(401).entity("Unauthorised access").build();
        }
        try {
            JSONObject body = new JSONObject(strBody);
            String title = body.getString("title");
            String description = body.getString("description");
            String definition = body.getString("definition");
            caseId = AnalyticsCaseEntityWUtil.createAnalyticsCaseObject(context, title, definition, description, false, httpRequest, null);
            result = new JSONObject();
            // The answer wraps the helper's return value, for example {"caseid":"<id>"}, and is
            // sent as a string so no provider has to serialize the JSONObject.
            result.put("caseid", caseId);
            res = Response.ok(result.toString()).build();
        } catch (Exception exc) {
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return res;
    }
    
    
    /**
     * pass caseid (String), objectids(String), rae (Boolean)
     * as json body in request
     */
    @POST
    @Path(value="connect")
    @Produces(value={"application/ds-json"})
    public Response connect(@javax.ws.rs.core.Context HttpServletRequest httpRequest, String strBody)  {
        // Connects objects from a JSON body with the relationship fixed to null and setuuid and
        // isVariant fixed to false. No transaction is started around the helper call.
        String result = null;
        Response res;
        Context context = null;
        try{
            context = checkRAELicense(httpRequest, true);
        } catch (IllegalStateException e) {
            return Response.status(403).entity("Forbidden Access").build();
        } catch (Exception e) {
            return Response.status(401).entity("Unauthorised access").build();
        }
        try {
            JSONObject body = new JSONObject(strBody);
            String caseid = body.getString("caseid");
            String objectids = body.getString("objectids");
            boolean isRAE = false;
            // "rae" is optional. When present it is read as a string and passed to
            // Boolean.valueOf, so "true" or "TRUE" give true and any other text gives false; when
            // absent isRAE stays false.
            if(body.contains("rae"))
                isRAE = Boolean.valueOf((String) body.getString("rae"));

            result = AnalyticsCaseEntityWUtil.connectObjectsToAnalyticsCase(context, caseid, objectids, null, false, false, isRAE);
            res = Response.ok(result).build();
        } catch (Exception exc) {
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return res;
    }


    /**
     * Creates a document from the JSON keys "title" and "description". It passes a null request
     * map and opens no transaction, unlike /createDocumentObjectForRA.
     */
    @POST
    @Path(value="/document/create")
    @Produces(value={"application/ds-json"})
    public Response createDoc(@javax.ws.rs.core.Context HttpServletRequest httpRequest, String strBody)  {
        String result = null;
        Response res;
        Context context = null;
        try{
            context = checkRAELicense(httpRequest, true);
        } catch (IllegalStateException e) {
            return Response.status(403).entity("Forbidden Access").build();
        } catch (Exception e) {
            return Response.status(401).entity("Unauthorised access").build();
        }
        try {
            JSONObject body = new JSONObject(strBody);
            String title = body.getString("title");
            String description = body.getString("description");
            result = AnalyticsCaseEntityWUtil.createDocumentObjectForRA(context, title, description, httpRequest, null);
            res = Response.ok(result).build();
        } catch (Exception exc) {
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return res;
    }

    /**
     * Same copy as /copyAnalyticsCase, with the same body keys, but without start or commit around
     * copyObject.
     */
    @POST
    @Path(value="/copy")
    @Produces(value={"application/ds-json"})
    public Response copy(@javax.ws.rs.core.Context HttpServletRequest httpRequest, String strBody)  {
        String result = null;
        Response res;
        Context context = null;
        try{
            context = checkRAELicense(httpRequest, true);
        } catch (IllegalStateException e) {
            return Response.status(403).entity("Forbidden Access").build();
        } catch (Exception e) {
            return Response.status(401).entity("Unauthorised access").build();
        }
        try {
            JSONObject body = new JSONObject(strBody);
            String caseid = body.getString("caseid");
            String title = body.getString("title");
            result = AnalyticsCaseEntityWUtil.copyObject(context, caseid, title);
            res = Response.ok(result).build();
        } catch (Exception exc) {
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return res;
    }

    /**
     * Bound to DELETE on /advise itself, with no sub-path. It takes the same {"objectids":[...]}
     * body and builds the same success and error report as /deleteObjects.
     */
    @DELETE
    @Produces(value={"application/ds-json"})
    public Response deletePLMObjects(@javax.ws.rs.core.Context HttpServletRequest httpRequest, String strBody)  {
        JSONObject result = null;
        Response res;
        Context context = null;
        try{
            context = checkRAELicense(httpRequest, true);
        } catch (IllegalStateException e) {
            return Response.status(403).entity("Forbidden Access").build();
        } catch (Exception e) {
            return Response.status(401).entity("Unauthorised access").build();
        }
        try {
            result = new JSONObject();
            JSONArray success = new JSONArray();
            JSONArray errors = new JSONArray();
            JSONObject body = new JSONObject(strBody);
            JSONArray objectids = (JSONArray) body.get("objectids");
            for(int i = 0 ; i < objectids.length(); i++) {
                String objectId[] = new String[] {objectids.getString(i)};
                try {
                    SlmUtil.deleteObjects(context, objectId);
                    success.put(objectids.getString(i));
                } catch (Exception e) {
                    JSONObject errorObj = new JSONObject();
                    errorObj.put("id", objectids.getString(i));
                    errorObj.put("error", e.getMessage());
                    errors.put(errorObj);
                }
            }
            result.put("success", success);
            if(errors.length()>0)
                result.put("error", errors);
            res = Response.ok(result.toString()).build();

        } catch (Exception exc) {
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return res;
    }
    
    /**
     * pass caseid(String), objectids(String), relationids(String)
     * as json body in request
     */
    @POST
    @Path(value="/disconnect")
    @Produces(value={"application/ds-json"})
    public Response disconnect(@javax.ws.rs.core.Context HttpServletRequest httpRequest, String strBody)  {
        // Failures are assigned to res instead of being returned, which leads to the same 500
        // answer. A result other than "success" (ignoring case) becomes the 500 body, and no
        // transaction is started.
        String result;
        Response res;
        Context context = null;
        try{
            context = checkRAELicense(httpRequest, true);
        } catch (IllegalStateException e) {
            return Response.status(403).entity("Forbidden Access").build();
        } catch (Exception e) {
            return Response.status(401).entity("Unauthorised access").build();
        }
        try {
            JSONObject body = new JSONObject(strBody);
            String caseid = body.getString("caseid");
            String ids = body.getString("objectids");
            String relids = body.getString("relationids");
            result = AnalyticsCaseEntityWUtil.removeFromAnalyticsCase(context, caseid, ids, relids);
            if (!result.equalsIgnoreCase("success")) {
                throw new Exception(result);
            }
            res = Response.status(200).build();
        } catch (Exception exc) {
            exc.printStackTrace();
            res =  Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return res;
    }

    /**
     * Same lookup as /getHistory but without a transaction. An absent objectid reaches the helper
     * as null.
     */
    @GET
    @Path(value="/history")
    @Produces(value={"application/ds-json", "application/json"})
    public Response  getHistoryData(@javax.ws.rs.core.Context HttpServletRequest httpRequest, @QueryParam(value="objectid") String caseid)  {
        String result = null;
        Response res;
        Context context = null;
        
        try{
            context = checkRAELicense(httpRequest, false);
        } catch (IllegalStateException e) {
            return Response.status(403).entity("Forbidden Access").build();
        } catch (Exception e) {
            return Response.status(401).entity("Unauthorised access").build();
        }
        try {
            result = AnalyticsCaseEntityWUtil.getHistory(context,caseid);
            res = Response.ok(result).build();
        } catch (Exception exc) {
            exc.printStackTrace();
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return res;
    }
    
    /**
     * pass caseid(String)
     * use ?caseid=xx in request
     */     
    @GET
    @Path(value="/attributegroups")
    @Produces(value={"application/ds-json"})
    public Response getAttributeGroupsData(@javax.ws.rs.core.Context HttpServletRequest httpRequest, @DefaultValue(value="") @QueryParam(value="caseid") String caseid)  {
        // Same call as /getAttributeGroups with no transaction, and the same "" default for
        // caseid.
        String result = null;
        Response res;
        Context context = null;
        try{
            context = checkRAELicense(httpRequest, false);
        } catch (IllegalStateException e) {
            return Response.status(403).entity("Forbidden Access").build();
        } catch (Exception e) {
            return Response.status(401).entity("Unauthorised access").build();
        }
        try {
            result = AnalyticsEssentialsUtil.getAttributeGroups(context, caseid);
            res = Response.ok(result).build();
        } catch (Exception exc) {
            exc.printStackTrace();
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return res;
    }
    
    /**
     * pass caseid(String), attrgroupids(array of String)
     * as json body in request
     */    
    @POST
    @Path(value="/connect/attributegroups")
    @Produces(value={"application/json"})
    public Response connectAttributeGrps(@javax.ws.rs.core.Context HttpServletRequest httpRequest, String strBody)  {
        // Same parsing and String casts as /connectAttributeGroups, with no transaction around
        // connectAttributeGroupsToCase.
        String result = null;
        Response res;
        Context context = null;
        try{
            context = checkRAELicense(httpRequest, true);
        } catch (IllegalStateException e) {
            return Response.status(403).entity("Forbidden Access").build();
        } catch (Exception e) {
            return Response.status(401).entity("Unauthorised access").build();
        }
        try {
            JSONObject body = new JSONObject(strBody);
            String caseid = body.getString("caseid");
            JSONArray agIdJSonArray = (JSONArray) body.get("attrgroupids");
            String agids[] = new String[agIdJSonArray.length()];
            for (int i=0; i<agIdJSonArray.length(); i++)
                agids[i] = (String) agIdJSonArray.get(i);
            result = AnalyticsEssentialsUtil.connectAttributeGroupsToCase(context, caseid, agids);
            res = Response.ok(result).build();
        } catch (Exception exc) {
            exc.printStackTrace();
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return res;
    }
    
    /**
     * pass caseid(String), attrgroupid(String)
     * as json body in request
     */    
    @POST
    @Path(value="/disconnect/attributegroups")
    @Produces(value={"application/json"})
    public Response disconnectAttributeGroups(@javax.ws.rs.core.Context HttpServletRequest httpRequest, String strBody)  {
        // Same body as /disconnectAttributeGroup, run without a transaction. Failures print no
        // stack trace.
        String result = null;
        Response res;
        Context context = null;
        try{
            context = checkRAELicense(httpRequest, true);
        } catch (IllegalStateException e) {
            return Response.status(403).entity("Forbidden Access").build();
        } catch (Exception e) {
            return Response.status(401).entity("Unauthorised access").build();
        }
        try {
            JSONObject body = new JSONObject(strBody);
            String caseid = body.getString("caseid");
            String attrgroupid = body.getString("attrgroupid");
            result = AnalyticsEssentialsUtil.disconnectAttributeGroupFromCase(context, caseid, attrgroupid);
            res = Response.ok(result).build();
        } catch (Exception exc) {
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return res;
    }

    /**
     * GET on the same path that the POST handler below uses for writing. caseid and
     * attributegroupid have no defaults and may arrive as null.
     */
    @GET
    @Path(value="/attributegroups/attributes")
    @Produces(value={"application/ds-json", "application/json"})
    public Response getAttributesInfo(@javax.ws.rs.core.Context HttpServletRequest httpRequest, @QueryParam(value="caseid") String caseID, @QueryParam(value="attributegroupid") String agID)  {
        String result = null;
        Response res;
        Context context = null;
        try{
            context = checkRAELicense(httpRequest, false);
        } catch (IllegalStateException e) {
            return Response.status(403).entity("Forbidden Access").build();
        } catch (Exception e) {
            return Response.status(401).entity("Unauthorised access").build();
        }

        try {
            result = AnalyticsEssentialsUtil.getAttributeGroupInfo(context, caseID, agID);
            res = Response.ok(result).build();

        } catch (Exception exc) {
            exc.printStackTrace();
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return res;
    }

    /**
     * Same map building as /setAttributes, including the later-duplicate-wins rule, with no
     * transaction around AnalyticsEssentialsUtil.setAttributes.
     */
    @POST
    @Path(value="/attributegroups/attributes")
    @Produces(value={"application/ds-json"})
    public Response setSimulationAttributes(@javax.ws.rs.core.Context HttpServletRequest httpRequest, String strBody)  {
        String result = null;
        Response res;
        Context context = null;
        try{
            context = checkRAELicense(httpRequest, true);
        } catch (IllegalStateException e) {
            return Response.status(403).entity("Forbidden Access").build();
        } catch (Exception e) {
            return Response.status(401).entity("Unauthorised access").build();
        }
        try {
            JSONObject body = new JSONObject(strBody);
            String caseid = body.getString("caseid");
            JSONArray attributes = body.getJSONArray("attributes");
            HashMap<String, Object> atts = new HashMap<String, Object>();
            for(int i = 0; i < attributes.length(); i++) {
                JSONObject attr = (JSONObject) attributes.getJSONObject(i);
                atts.put(attr.getString("name"), (Object) attr.get("value"));
            }
            result = AnalyticsEssentialsUtil.setAttributes(context, caseid, atts);
            res = Response.ok(result).build();
        } catch (Exception exc) {
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return res;
    }

    /**
     * Returns listAttachedFiles' map without a transaction. Failures are assigned to res and sent
     * as 500 with the message.
     */
    @GET
    @Path(value="/files")
    @Produces(value={"application/ds-json"})
    public Response getCaseFiles(@javax.ws.rs.core.Context HttpServletRequest httpRequest, @DefaultValue(value="") @QueryParam(value="caseid") String caseid)  {
        Response res;
        Context context = null;
        Map result = null;
        try{
            context = checkRAELicense(httpRequest, false);
        } catch (IllegalStateException e) {
            return Response.status(403).entity("Forbidden Access").build();
        } catch (Exception e) {
            return Response.status(401).entity("Unauthorised access").build();
        }
        try {
            result = AnalyticsCaseEntityWUtil.listAttachedFiles(context, caseid);
            res = Response.ok(result).build();
        } catch (Exception exc) {
            exc.printStackTrace();
            res = Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return res;
    }

    /**
     * Passes the objectids string unchanged to getObjectInfoV2 and returns its result as entity,
     * without a transaction.
     */
    @GET
    @Path(value="/attributes")
    @Produces(value={"application/json"})
    public Response getCaseAttributes(@javax.ws.rs.core.Context HttpServletRequest httpRequest, @DefaultValue(value="") @QueryParam(value="objectids") String objectids)  {
        Response res;
        Context context = null;
        try{
            context = checkRAELicense(httpRequest, false);
        } catch (IllegalStateException e) {
            return Response.status(403).entity("Forbidden Access").build();
        } catch (Exception e) {
            return Response.status(401).entity("Unauthorised access").build();
        }
        try {
            res = Response.ok(AnalyticsCaseEntityWUtil.getObjectInfoV2(context, objectids)).build();
        } catch (Exception exc) {
            exc.printStackTrace();
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return res;
    }

    /**
     * JSON-body counterpart of the form-based setCaseAttribute. It shares that method's name but
     * is mapped to /attribute and expects the keys "caseid", "attributename" and "value".
     */
    @POST
    @Path(value="/attribute")
    @Produces(value={"application/json"})
    public Response setCaseAttribute(@javax.ws.rs.core.Context HttpServletRequest httpRequest, String strBody)  {
        String result;
        Response res;
        Context context = null;
        try{
            context = checkRAELicense(httpRequest, true);
        } catch (IllegalStateException e) {
            return Response.status(403).entity("Forbidden Access").build();
        } catch (Exception e) {
            return Response.status(401).entity("Unauthorised access").build();
        }
        try {
            JSONObject body = new JSONObject(strBody);
            String caseid = body.getString("caseid");
            String attrName = body.getString("attributename");
            String attrValue = body.getString("value");
            context.start(true);
            // After JSON parsing, name and value are still URL-decoded, so "a%2Bb" is stored as
            // "a+b" and a literal "+" becomes a space. The JSONObject {"success":result} built
            // next is passed as entity object, not as a string.
            result = AnalyticsCaseEntityWUtil.setCaseAttribute(context,caseid,URLDecoder.decode(attrName, "UTF-8"),URLDecoder.decode(attrValue, "UTF-8"));
            context.commit();
            JSONObject resObj = new JSONObject();
            resObj.put("success", result);
            res = Response.ok(resObj).build();
        } catch (Exception exc) {
            exc.printStackTrace();
            res =  Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return res;
    }
    
    /**
     * Checks out the named files of a case. Unlike most handlers it does not start a transaction,
     * and it closes the context directly in its finally block.
     */
    @GET
    @Path(value="/{caseid}/checkout")
    @Produces(value={"application/json"})
    public Response checkout(@javax.ws.rs.core.Context HttpServletRequest httpRequest, @PathParam(value="caseid") String caseid, @DefaultValue(value="") @QueryParam(value="fnames") String filenames)  {
        String result;
        Response res;
        Context context = null;
        try {
            try{
            	context = checkRAELicense(httpRequest, false);
            } catch (IllegalStateException e) {
                return Response.status(403).entity("Forbidden Access").build();
            } catch (Exception e) {
                return Response.status(401).entity("Unauthorised access").build();
            }

            try {
                if (caseid.isEmpty()) 
                    res = Response.status(500).entity("No Analytics Case ID was found.").build();
                else if(filenames.length() == 0)
                	res = Response.status(500).entity("No file names were found.").build();
                else {
                	// "a.txt;b.txt" gives ["a.txt","b.txt"], which is copied into the ArrayList
                	// the helper takes. A value such as ";" splits to an empty list, since the
                	// emptiness test above only catches a zero-length string.
                	String fnames[] = filenames.split(";");
                    ArrayList<String> fileNames = new ArrayList<String>();
                    for(String fname : fnames) {
                    	fileNames.add(fname);
                    }
                    result = AnalyticsEssentialsUtil.checkoutAdviseCaseData(context, caseid, fileNames);
                    res = Response.ok(result).build();
                }
            } catch (Exception exc) {
                exc.printStackTrace();
                throw new SMAWebApplicationException(exc, Response.Status.INTERNAL_SERVER_ERROR, exc.getMessage());
            }
        } catch (Exception exc) {
            res = Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            // context may still be null here; any failure on close is ignored
            try {
                context.close();
            } catch (Exception e) {}
        }
        return res;
    
    }
    
    /**
     * pass caseid (String)
     * use ?caseid=xx in request
     */    
    @GET
    @Path(value="/requirements")
    @Produces(value={"application/ds-json"})
    public Response getRequirementsForDbrd(@javax.ws.rs.core.Context HttpServletRequest httpRequest, @DefaultValue(value="") @QueryParam(value="caseid") String caseid, @DefaultValue(value="false") @QueryParam(value="exported") String exported)  {
        // Same call as /listAnalyticsRequirements, with the same case-insensitive "true" test for
        // exported, under a shorter path.
        XMLAnalyticsRequirementList result;
        Response res;
        Context context = null;
        try {
            try{
                context = checkRAELicense(httpRequest, false);
            } catch (IllegalStateException e) {
                return Response.status(403).entity("Forbidden Access").build();
            } catch (Exception e) {
                return Response.status(401).entity("Unauthorised access").build();
            }
            try {
                context.start(true);
                result = AnalyticsCaseEntityWUtil.getAnalyticsRequirementsForDbrd(context, caseid, exported.equalsIgnoreCase("true"));
                res = Response.ok(result).build();
                context.commit();
            } catch (Exception exc) {
                exc.printStackTrace();
                throw new SMAWebApplicationException(exc, Response.Status.INTERNAL_SERVER_ERROR, exc.getMessage());
            }
        } catch (Exception exc) {
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return res;
    }
    
    /**
     * Same splitting and hierarchy call as /getAllParametersForRequirement, but the ids come from
     * the "objectids" parameter.
     */
    @GET
    @Path(value="/requirements/parameters")
    @Produces(value={"application/ds-json"})
    public Response getParametersForRequirement(@javax.ws.rs.core.Context HttpServletRequest httpRequest, @DefaultValue(value="") @QueryParam(value="objectids") String reqStr)  {
        XMLAnalyticsRequirementList result;
        Response res;
        Context context = null;
        try {
            try{
                context = checkRAELicense(httpRequest, false);
            } catch (IllegalStateException e) {
                return Response.status(403).entity("Forbidden Access").build();
            } catch (Exception e) {
                return Response.status(401).entity("Unauthorised access").build();
            }
            try {
                ArrayList<String> reqList = new ArrayList<String> ();
                String reqids[] = reqStr.split("\\;");
                for (int i = 0; i < reqids.length; i++) {
                     reqList.add(reqids[i]);
                }
                context.start(true);
                result = AnalyticsCaseEntityWUtil.getRequirementHierarchyForAnalytics(context, reqList);
                res = Response.ok(result).build();
                context.commit();
            } catch (Exception exc) {
                exc.printStackTrace();
                throw new SMAWebApplicationException(exc, Response.Status.INTERNAL_SERVER_ERROR, exc.getMessage());
            }
        } catch (Exception exc) {
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return res;
    }
    
    /**
     * ids are split on ";" and the resulting array is sent to getTEConnectedTC. The returned Map
     * is the response entity. An absent parameter arrives as "", giving one empty id.
     */
    @GET
    @Path(value="/testcases/testexecutions")
    @Produces(value={"application/ds-json"})
    public Response getTestExecutions(@javax.ws.rs.core.Context HttpServletRequest httpRequest, @DefaultValue(value="") @QueryParam(value="objectids") String ids)  {
        Map result;
        Response res;
        Context context = null;
        try{
            context = checkRAELicense(httpRequest, false);
        } catch (IllegalStateException e) {
            return Response.status(403).entity("Forbidden Access").build();
        } catch (Exception e) {
            return Response.status(401).entity("Unauthorised access").build();
        }
        try {
            
            String tcsids[] = ids.split("\\;");
            if(tcsids == null || tcsids.length == 0)
                Response.status(500).entity("No business object was found.").build();
            else
                context.start(true);
            result = AnalyticsEssentialsUtil.getTEConnectedTC(context, tcsids);
            res = Response.ok(result).build();
            context.commit();
        } catch (Exception exc) {
            exc.printStackTrace();
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return res;
    }
    
    /**
     * Same work as /testcases/testexecutions, reading its ids from the "testcaseids" parameter.
     */
    @GET
    @Path(value="/getTestExecutions")
    @Produces(value={"application/ds-json"})
    @Deprecated
    //use testcases/testexecutions instead
    public Response getTestExesConnectedToCase(@javax.ws.rs.core.Context HttpServletRequest httpRequest, @DefaultValue(value="") @QueryParam(value="testcaseids") String testcaseids)  {
        Map result;
        Response res;
        Context context = null;
        try{
            context = checkRAELicense(httpRequest, false);
        } catch (IllegalStateException e) {
            return Response.status(403).entity("Forbidden Access").build();
        } catch (Exception e) {
            return Response.status(401).entity("Unauthorised access").build();
        }
        try {
            
            String tcsids[] = testcaseids.split("\\;");
            if(tcsids == null || tcsids.length == 0)
                Response.status(500).entity("No business object was found.").build();
            else
                context.start(true);
            result = AnalyticsEssentialsUtil.getTEConnectedTC(context, tcsids);
            res = Response.ok(result).build();
            context.commit();
        } catch (Exception exc) {
            exc.printStackTrace();
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return res;
    }
    
    /**
     * An empty objectid returns 500 "No business object was found." before any transaction.
     * Otherwise getLastModified's string is returned with 200.
     */
    @GET
    @Path(value="/cestamp")
    @Produces(value={"application/ds-json"})
    public Response getCestamp(@javax.ws.rs.core.Context HttpServletRequest httpRequest, @DefaultValue(value="") @QueryParam(value="objectid") String id)  {
        String result;
        Response res;
        Context context = null;
        try{
            context = checkRAELicense(httpRequest, false);
        } catch (IllegalStateException e) {
            return Response.status(403).entity("Forbidden Access").build();
        } catch (Exception e) {
            return Response.status(401).entity("Unauthorised access").build();
        }
        try {
            
            if(id == null || id.length() == 0)
                return Response.status(500).entity("No business object was found.").build();
            else
                context.start(true);
            result = AnalyticsCaseEntityWUtil.getLastModified(context, id);
            res = Response.ok(result).build();
            context.commit();
        } catch (Exception exc) {
            exc.printStackTrace();
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return res;
    }
    
    /**
     * pass caseid(String),objectid(String)
     * as params in request
     */ 
    @GET
    @Path(value="/recommended/definition")
    @Produces(value={"application/ds-json"})
    public Response getRelationDefinition(@javax.ws.rs.core.Context HttpServletRequest httpRequest, @DefaultValue(value="") @QueryParam(value="caseid") String caseid, @DefaultValue(value="") @QueryParam(value="objectid") String objectid)  {
        // Reads the relation definition between a case and an object given by query parameters.
        // Both default to "", which the check below rejects.
        String result;
        Response res;
        Context context = null;    
        try{
            context = checkRAELicense(httpRequest, false);
        } catch (IllegalStateException e) {
            return Response.status(403).entity("Forbidden Access").build();
        } catch (Exception e) {
            return Response.status(401).entity("Unauthorised access").build();
        }
        try {
            
            // Both ids must be non-empty. If either is missing, the method returns 500 "No
            // business object was found." without opening a transaction, and the finally still
            // closes the context.
            if(caseid == null || caseid.length() == 0 || objectid == null || objectid.length() == 0)
                return Response.status(500).entity("No business object was found.").build();
            else
                context.start(true);
            result = AnalyticsCaseEntityWUtil.getRelationDefinition(context, caseid, objectid);
            res = Response.ok(result).build();
            context.commit();
        } catch (Exception exc) {
            exc.printStackTrace();
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return res;
    }

    /**
     * POST overload of getRelationDefinition on the same path. It writes the "definition" from the
     * JSON body through setRelationDefinition, which is why it asks for CSRF validation. The body
     * must also carry "caseid" and "objectid", checked the same way as in the GET.
     */
    @POST
    @Path(value="/recommended/definition")
    @Produces(value={"application/ds-json"})
    public Response getRelationDefinition(@javax.ws.rs.core.Context HttpServletRequest httpRequest, String strBody)  {
        String result;
        Response res;
        Context context = null;
        try{
            context = checkRAELicense(httpRequest, true);
        } catch (IllegalStateException e) {
            return Response.status(403).entity("Forbidden Access").build();
        } catch (Exception e) {
            return Response.status(401).entity("Unauthorised access").build();
        }
        try {
            JSONObject body = new JSONObject(strBody);
            String caseid = body.getString("caseid");
            String objectid = body.getString("objectid");
            String definition = body.getString("definition");
            if(caseid == null || caseid.length() == 0 || objectid == null || objectid.length() == 0)
                return Response.status(500).entity("No business object was found.").build();
            else
                context.start(true);
            result = AnalyticsCaseEntityWUtil.setRelationDefinition(context, caseid, objectid, definition);
            res = Response.ok(result).build();
            context.commit();
        } catch (Exception exc) {
            exc.printStackTrace();
            return Response.status(500).entity(exc.getMessage()).build();
        }
        finally {
            closeContext(context);
        }
        return res;
    }
}
