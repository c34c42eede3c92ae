package com.lanvebex.smaslm.unification.webservices.services;

import com.lanvebex.platform.restServices.RestService;
import com.lanvebex.smaslm.common.util.ServiceValidateUtil;
import com.lanvebex.smaslm.unification.foundation.exception.AuthenticationException;
import com.lanvebex.smaslm.unification.foundation.exception.ForbiddenException;
import com.lanvebex.smaslm.unification.foundation.exception.InternalServerException;
import com.lanvebex.smaslm.unification.foundation.exception.LicenseException;
import com.lanvebex.smaslm.unification.foundation.exception.MethodNotFoundException;
import com.lanvebex.smaslm.unification.foundation.exception.PreValidationException;
import com.lanvebex.smaslm.unification.foundation.exception.SMASLMWebException;
import com.lanvebex.smaslm.unification.foundation.model.ModelMap;
import com.lanvebex.smaslm.unification.foundation.model.SMASLMBOModel;
import com.lanvebex.smaslm.unification.webservices.infra.MethodDetails;
import com.lanvebex.smaslm.unification.webservices.infra.ServiceRecordMapper;
import com.lanvebex.smaslm.matrix.common.json.JSONArray;
import com.lanvebex.smaslm.matrix.common.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import matrix.util.MatrixException;

/**
 * Base REST service.
 * Dispatches requests through processGETRequest() processPOSTRequest() processPUTRequest() processDELETERequest() to the service methods registered in the service record mapper
 *
 */
@Path("/")
public class SMASLMBaseService extends RestService {

	@Context private HttpServletRequest request;
	@Context private UriInfo uriInfo;
	
	/**
	 * 3DSpace context
	 */
	matrix.db.Context context = null;
	
	/**
	 * details of the service method resolved for the request
	 */
	MethodDetails detail = null;
	
	/**
	 * method type
	 */
	String verb = null;
	
	/**
	 * object on which the method needs to be invoked
	 */
	Object object = null;
	
	/**
	 * request entity parsed
	 */
	SMASLMBOModel model[] = null;
	
	/**
	 * map of all params to be passed to the execute method
	 */
	Map paramMap = new HashMap();
	
	/**
	 * JSON representation of entity
	 */
	JSONObject requestJSON = null;
	
	/**
	 * @param url
	 * @return
	 */
	@GET
	@Path("{url : .+}")
	public Response processGETRequest(@DefaultValue("") @PathParam("url") String url) {
		// Instance fields carry per-request state between the steps, so each step reads what the
		// one before it set; none of them is reset at the start of a request.
		Response response = null;
		verb = "GET";
		String entity = "";
		try {
		
			//1. get context
			getAuthenticatedContext();
			// The transaction must be open before preProcessRequest, because parsing the body
			// builds models with this context and the validator runs inside it too.
			context.start(false);
		
			//2. perform Pre processing, method identification, param validation
			preProcessRequest();
		
			//3. invoke method
			Object parent = detail.getParentClassObject();
			Method method = detail.getMethod();
			
			if(detail.getParseDefault()) {
				// GET never reads a body, so the service method receives null instead of parsed
				// models.
				model = (SMASLMBOModel[]) method.invoke(parent, context, null, paramMap);
				
				JSONArray retVal = new JSONArray();
				for(SMASLMBOModel modelObj : model) {
					// A null array returned by the method makes this loop throw, and the client
					// then receives a 400 rather than a 200.
					retVal.put(modelObj.getJSONRepresentation());
				}
				
				entity = retVal.toString();
				
			} else {
				// The result is turned into text with toString, while POST and PUT cast it to
				// String instead.
				entity = (method.invoke(parent, context, null, paramMap)).toString();
			}
			
			// Commit only after the response body is built, so a failure while serializing still
			// leaves the transaction for closeContext to abort.
			context.commit();
			
			//build success response
			response = Response.status(200).entity(entity).build();
			
		} catch(SMASLMWebException smex) {
			// Only GET maps SMASLMWebException to its own HTTP code; the other verbs turn every
			// failure into a 400.
			response = Response.status(smex.getHttpReturnCode()).entity(smex.getMessage()).build();
		} catch(Exception ex) {
			response = Response.status(400).entity(ex.getMessage()).build(); 
		} finally {
			// Runs on every path, including errors, so an uncommitted transaction is aborted and
			// the context is released.
			this.closeContext();
		}
		
		return response;
	}
	
	
	/**
	 * @return
	 */
	@POST
	@Path("{url : .+}")
	public Response processPOSTRequest() throws Exception {
		Response response = null;
		verb = "POST";
		String entity = "";
		try {
			//1. get context
			getAuthenticatedContext();
			context.start(false);
		
			//2. perform Pre processing, method identification, param validation
			preProcessRequest();
			
			//3.invoke method
			Object parent = detail.getParentClassObject();
			Method method = detail.getMethod();			
			
			if(detail.getParseDefault()) {
				model = (SMASLMBOModel[]) method.invoke(parent, context, model, paramMap);
				
				JSONArray retVal = new JSONArray();
				for(SMASLMBOModel modelObj : model) {
					retVal.put(modelObj.getJSONRepresentation());
				}
				
				entity = retVal.toString();
				
			} else {
				// With default parsing off, the raw body is in paramMap under "entity" and model
				// is still null here.
				entity = (String) method.invoke(parent, context, model, paramMap);
			}
			
			context.commit();
			
			//build success response
			response = Response.status(200).entity(entity).build();
			
		} catch(Exception ex) {
			response = Response.status(400).entity(ex.getMessage()).build(); 
		} finally {
			this.closeContext();
		}
		
		return response;
	}
	
	/**
	 * @return
	 */
	@PUT
	@Path("{url : .+}")
	public Response processPUTRequest() {
		Response response = null;
		verb = "PUT";
		String entity = "";
		try {
			//1. get context
			getAuthenticatedContext();
			context.start(false);
		
			//2. perform Pre processing, method identification, param validation
			preProcessRequest();
			
			//3.invoke method
			Object parent = detail.getParentClassObject();
			Method method = detail.getMethod();			
			
			if(detail.getParseDefault()) {
				model = (SMASLMBOModel[]) method.invoke(parent, context, model, paramMap);
				
				JSONArray retVal = new JSONArray();
				for(SMASLMBOModel modelObj : model) {
					retVal.put(modelObj.getJSONRepresentation());
				}
				
				entity = retVal.toString();
				
			} else {
				entity = (String) method.invoke(parent, context, model, paramMap);
			}
			
			context.commit();
			
			//build success response
			response = Response.status(200).entity(entity).build();
			
		} catch(Exception ex) {
			response = Response.status(400).entity(ex.getMessage()).build(); 
		} finally {
			this.closeContext();
		}
		
		return response;
	}
	
	/**
	 * @return
	 */
	@DELETE
	@Path("{url : .+}")
	public Response processDELETERequest() {
		Response response = null;
		verb = "DELETE";
		String entity = "";
		try {
			//1. get context
			getAuthenticatedContext();
			context.start(false);
		
			//2. perform Pre processing, method identification, param validation
			preProcessRequest();
			
			//3.invoke method, only when the default parsing is enabled
			Object parent = detail.getParentClassObject();
			Method method = detail.getMethod();			
			
			// Without default parsing, the method is never invoked and an empty 200 is returned.
			if(detail.getParseDefault()) {
				model = (SMASLMBOModel[]) method.invoke(parent, context, model, paramMap);
				
				JSONArray retVal = new JSONArray();
				for(SMASLMBOModel modelObj : model) {
					retVal.put(modelObj.getJSONRepresentation());
				}
				
				entity = retVal.toString();
				
			}
			
			context.commit();
			
			//build success response
			response = Response.status(200).entity(entity).build();
			
		} catch(Exception ex) {
			response = Response.status(400).entity(ex.getMessage()).build(); 
		} finally {
			this.closeContext();
		}
		
		return response;
	}
	
	/**
	 * Performs the following sequential actions
		1. get method from the service record mapper
		2. get request parameters, both query and path
		3. parse request entity, if exists
		4. validate licenses
		5. perform pre validations
	 * @throws SMASLMWebException
	 */
	private void preProcessRequest() throws SMASLMWebException {
		//1. get method
		getMethod();
		
		//2. get query and path params from request
		getParameters();
		
		//3. parse request entity, if exists
		if(!verb.equals("GET")) {
			this.parseRequestEntity();
		}
		
		//4. verify licenses
		this.validateLicenses();
		
		//5. perform pre validation
		this.checkCustomValidations();
	}
	
	
	/**
	 * method to get authenticated 3dx context
	 * @throws AuthenticationException
	 */
	private void getAuthenticatedContext() throws AuthenticationException {
		
		try {
			// A non-empty SecurityContext header selects the embedded login; a missing or empty
			// header falls back to authenticate.
			String securityToken = this.request.getHeader("SecurityContext");

			boolean embeddedLogin = false;
			if (null != securityToken && !securityToken.isEmpty()) {
				embeddedLogin = true;
			}

			if (embeddedLogin) {
				this.context = getAuthenticatedContext(this.request, embeddedLogin);
			} else {
				context = this.authenticate(this.request);
			}

			try {
				// Tracing failures are only printed, so a trace problem never blocks
				// authentication.
				if (null != this.context && this.context.checkTrace("rest")) {
					StringBuilder traceInfo = new StringBuilder();
					traceInfo.append(this.request.getMethod()).append(" ").append(this.request.getRequestURI());
					this.context.printTrace("rest", traceInfo.toString());
				}
			} catch (MatrixException me) {
				me.printStackTrace();
			}
		} catch (Exception e) {
			Map userMessage = new HashMap();
			throw new AuthenticationException(userMessage);
		}
	}
	
	
	/**
	 * Get method to be invoked and parent class object from the service record mapper
	 * @throws MethodNotFoundException
	 */
	private void getMethod() throws MethodNotFoundException {
		ServiceRecordMapper mapper = null;
		try {
			// The shared mapper instance is cleared in finally, so each request gets a fresh
			// instance from getInstance.
			String verb = this.verb;
			String verbURL = this.request.getRequestURI();
			mapper = ServiceRecordMapper.getInstance();
			detail = mapper.getMathod(verb, verbURL);
		} catch(Exception ex) {
			// On failure, detail is left as it was, null for the first request; the caller then
			// hits a NullPointerException later.
			System.out.println("");
		} finally {
			ServiceRecordMapper.setInstanceNull();
		}
	}
	
	/**
	 * Method to validate of the current user has the specified license.
	 * License verification for GET requests is done normally.
	 * License verification for POST PUT DELETE requests validates the CSRF token and then the license.
	 * Thrown ForbiddenException if the CSRF verification fails.
	 * Thrown LicenseException if the current user does not have the required license for processing the request.
	 * 
	 * @throws SMASLMWebException
	 */
	private void validateLicenses() throws SMASLMWebException {
		String licStr = detail.getLicenses();
		
		//based on the method type, the license check will vary
		// GET - regular validation
		// POST,PUT,DELETE - CSRF validation
		if(request.getMethod().equals("GET")) {
			boolean isLicenseValid = ServiceValidateUtil.verifyLicense(context, licStr, request);
			if(!isLicenseValid) {
				Map userMessage = new HashMap();
				throw new LicenseException(userMessage);
			}
		} else {
			
			try {
				// The CSRF check signals failure by throwing MatrixException, which is turned into
				// a 403-style ForbiddenException.
				if(!ServiceValidateUtil.verifyLicenseCSRF(context, licStr, request)) {
					throw new LicenseException(new HashMap());
				}
			} catch (MatrixException e) {
				Map userMessage = new HashMap();
				throw new ForbiddenException(userMessage);
			}
		}
	}
	
	/**
	 * Invoke the PreValidation implementation for the requested service method.
	 * @throws PreValidationException 
	 */
	private void checkCustomValidations() throws PreValidationException {
		try {
			Class preValidationImpl = detail.getValidationClass();
			
			// A new validator instance is created for each request, so it needs a public
			// no-argument constructor.
			Object validator = preValidationImpl.getConstructor().newInstance();
			Method validateMethod = preValidationImpl.getMethod("isValid", matrix.db.Context.class, SMASLMBOModel[].class, Map.class);
			validateMethod.invoke(validator, context, model, paramMap);
		} catch (NoSuchMethodException | SecurityException | IllegalAccessException | InstantiationException | IllegalArgumentException e) {
			e.printStackTrace();
			Map userMessage = new HashMap();
			userMessage.put("cause", e.getMessage());
			userMessage.put("originalException", e.getClass().getSimpleName());
			throw new PreValidationException(userMessage);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			// The cast assumes isValid only throws PreValidationException; any other cause raises
			// ClassCastException here.
			throw (PreValidationException) e.getCause();
		}
	}
	
	/**
	 * Parse query and path params
	 */
	private void getParameters() {
		Map queryParamsMap = new HashMap();
		paramMap.put("QueryParams", queryParamsMap);
		
		this.uriInfo.getQueryParameters().forEach((k, v) -> {
			// Only the first value of a repeated query parameter is kept, and it is trimmed.
			queryParamsMap.put(k, v.get(0).trim());
		});
		
		String requestURL = this.request.getRequestURI();

		String requestURLSeperator [] = this.detail.getPath().split("/");

		String actalURLSeperator [] = this.detail.getActualReqURI().split("/");

		Map pathParamsMap = new HashMap();

		paramMap.put("PathParams", pathParamsMap);

		// Path segments are matched by position, so the template and the actual URI must split
		// into aligned segments. For example, "/Simulations/{id}" against "/Simulations/42" gives
		// id=42.
		for (int count = 0; count < requestURLSeperator.length; count++) {
			String ele = requestURLSeperator[count];
			if(ele.contains("{")) {
				ele = ele.replaceAll("\\{", "");
				ele = ele.replaceAll("\\}", "");
				// If the actual URI has fewer segments than the template, this index is out of
				// bounds.
				pathParamsMap.put(ele, actalURLSeperator[count]);
			}
		}
		
	}
	
	/**
	 * Read the request body and either parse it into models or store it as the raw entity
	 * @throws InternalServerException
	 */
	private void parseRequestEntity() throws InternalServerException {
		
		try {
			String entity = "";
			String lineSeparator = System.getProperty("line.separator");
			StringBuilder entityFromStream = new StringBuilder();   

			int contentLength =this.request.getContentLength();

			// A length of -1 (unknown, as with chunked bodies) is treated like no body at all, so
			// the entity stays "".
			if(contentLength > 0) {
				InputStreamReader in = new InputStreamReader(this.request.getInputStream()); 
				BufferedReader rd =  new BufferedReader(in);
						String tempLine; 
			    tempLine = rd.readLine(); 
			   
			    while (tempLine != null) { 
			        // Line breaks are dropped when joining lines, so a multi-line body reaches the
			        // parser as a single line.
			        entityFromStream.append(tempLine); 
			        tempLine = rd.readLine(); 
			    } 
			
			    entity = entityFromStream.toString().trim();
			}
						
		
			if(detail.getParseDefault()) {
				
				// The body must be a JSON array; an empty body fails here and becomes an
				// InternalServerException.
				JSONArray requestArray = new JSONArray(entity);
				int count = requestArray.length();
				List<SMASLMBOModel> modelList = new ArrayList<SMASLMBOModel>();
				
				for(int i = 0; i < count; i++) {
					JSONObject item = requestArray.getJSONObject(i);
					
					// Each item's "type" picks the model class, which must have a constructor
					// taking (the context's runtime class, JSONObject).
					SMASLMBOModel temp = (SMASLMBOModel) ModelMap.getClass(item.getString("type")).getConstructor(context.getClass(), JSONObject.class).newInstance(context, item);
					modelList.add(temp);
				}
				
				model = modelList.toArray(new SMASLMBOModel[0]);
				
			} else {
				paramMap.put("entity", entity);
			}
			
		} catch (Exception e) {
			Map userMessage = new HashMap();
			throw new InternalServerException(userMessage);
		}
	
	}
	
	/**
	 * method to close context and if transaction is not committed/aborted, abort the transaction
	 */
	protected void closeContext() {
		if(context != null) {
			try {
				if(context.isTransactionActive()) {
					// Aborts anything not committed, such as work left after an exception.
					context.abort();
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			try {
				context.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
