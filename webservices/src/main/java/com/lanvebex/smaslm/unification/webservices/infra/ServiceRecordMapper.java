/*
 * Builds a lazily created registry of web-service methods from the classes in ServiceResourceList.
 * Construction fills versionMap, which maps a version to resource paths and then to class names,
 * and methodMap, which maps a class name to its MethodList. getMathod then parses a request URI
 * against both maps. A failure on one method drops only that method, and a failure on one class
 * leaves it out of methodMap. setInstanceNull makes the next getInstance rebuild everything.
 */
package com.lanvebex.smaslm.unification.webservices.infra;

import com.lanvebex.smaslm.unification.foundation.annotations.License;
import com.lanvebex.smaslm.unification.foundation.annotations.ParseDefault;
import com.lanvebex.smaslm.unification.foundation.annotations.PreValidation;
import com.lanvebex.smaslm.unification.foundation.annotations.Version;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;

public class ServiceRecordMapper {

	private static ServiceRecordMapper _mapper = null;

	private HashMap<String, HashMap> versionMap = new HashMap<String, HashMap>();

	private HashMap<String, MethodList> methodMap = new HashMap<String, MethodList>();

	private ServiceRecordMapper() {
		try {
			Class<?>[] serviceRecords = new ServiceResourceList().getServicesRecord();
			// populate versionMap and methodMap both from ServiceResourceList.java
			for (Class<?> clazz : serviceRecords) {
				String className = clazz.getName();
				Version versionAnnotation = (Version) clazz.getAnnotation(Version.class);
				Path servicePathAnnotation = (Path)clazz.getAnnotation(Path.class);
				// Classes lacking either @Version or a class-level @Path are skipped entirely.
				if(versionAnnotation != null && servicePathAnnotation != null){
					String versionNumber = versionAnnotation.value();
					String pathValue = servicePathAnnotation.value();
					HashMap<String, Object> resourceHMap = versionMap.get(versionNumber);
					if(resourceHMap == null){
						resourceHMap = new HashMap<String, Object>();
						versionMap.put(versionNumber, resourceHMap);
					}
					// A second class with the same version and path replaces the earlier class
					// name.
					resourceHMap.put(pathValue, className);
					try {
						Class<?> clazz1 = Class.forName(className);
						MethodList resourceMethodList = new MethodList();
						// getMethods returns public methods, inherited ones included.
						for(Method m: clazz1.getMethods()) {
							try {
								MethodDetails _md=new MethodDetails();
								_md.setMethod(m);
								License license = (License) m.getAnnotation(License.class);
								if(license!=null) {
									_md.setLicenses(license.value());
								}
								PreValidation preval = (PreValidation)m.getAnnotation(PreValidation.class);
								if(preval != null){
									// The annotation value is a simple class name resolved inside
									// the validation package. If the class is not found, the
									// exception drops this method only.
									_md.setValidationClass(Class.forName("com.lanvebex.smaslm.unification.foundation.annotations.validation." + preval.value()));
								}
								ParseDefault parseDefault = (ParseDefault)m.getAnnotation(ParseDefault.class);
								if(parseDefault != null){
									_md.setParseDefault(parseDefault.value());
								}


								Path path=(Path) m.getAnnotation(Path.class);
								if(path!=null) {
									String pathValuestr=path.value();
									if(pathValuestr!=null) {
										_md.setPath(pathValuestr);
									}
								}
								// When several verb annotations are present, the last check wins,
								// so DELETE beats PUT, PUT beats POST and POST beats GET.
								GET GETAnnotation = (GET) m.getAnnotation(GET.class);
								if(GETAnnotation != null){
									_md.setHttpMethod("GET");
								}
								POST POSTAnnotation = (POST) m.getAnnotation(POST.class);
								if(POSTAnnotation != null){
									_md.setHttpMethod("POST");
								}
								PUT PUTAnnotation = (PUT) m.getAnnotation(PUT.class);
								if(PUTAnnotation != null){
									_md.setHttpMethod("PUT");
								}
								DELETE DELETEAnnotation = (DELETE) m.getAnnotation(DELETE.class);
								if(DELETEAnnotation != null){
									_md.setHttpMethod("DELETE");
								}
								Annotation annotation[][];
								annotation= m.getParameterAnnotations();
								// These variables carry over between parameters, but each value is
								// put only into the map of the parameter whose annotation produced
								// it.
								String paramName="";
								String defaultValue="";
								for(Annotation[] paramAnnotations:annotation) {
									HashMap<String,Object> param=new HashMap<String,Object>();
									for(Annotation anno:paramAnnotations) {
										// Annotations are matched by type name, and their value is
										// read by reflection.
										if(anno.annotationType().getName().equals("javax.ws.rs.DefaultValue")) {
											defaultValue = (String) anno.annotationType().getMethod("value").invoke(anno);
											param.put("DefaultValue", defaultValue);
										}
										// QueryParam, PathParam and Context exclude one another
										// through else-if, while DefaultValue is recorded
										// alongside any of them.
										if(anno.annotationType().getName().equals("javax.ws.rs.QueryParam")) {
											paramName = (String) anno.annotationType().getMethod("value").invoke(anno);
											param.put("QueryParam", paramName);
										}
										else if(anno.annotationType().getName().equals("javax.ws.rs.PathParam")) {
											paramName = (String) anno.annotationType().getMethod("value").invoke(anno);
											param.put("PathParam", paramName);
										}
										else if(anno.annotationType().getName().equals("javax.ws.rs.core.Context")) {
											paramName = "Context";
											param.put("Context", paramName);
										}
									}
									// Every parameter adds a map, even an empty one, so list
									// positions line up with parameter positions.
									_md.setParam(param);
								}
								if(_md.isValidaWSMethod()) {
									resourceMethodList.addEntry(_md);
								}
							}catch(Exception e) {
								e.printStackTrace();
							}
						}
						// Keyed by class name, the same string stored in versionMap, which is how
						// getMathod gets from a resource path to its methods.
						methodMap.put(clazz.getName(), resourceMethodList);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static ServiceRecordMapper getInstance(){
		if(_mapper == null){
			_mapper = new ServiceRecordMapper();
		}
		return _mapper;
	}

	public static void setInstanceNull(){
		_mapper=null;
	}

	/**
	 * Expects a URI such as ".../automationservices/v1/sim/run?x=1": the version is "v1", the
	 * resource "/sim" and the method path "/run". A missing version, resource or method match
	 * causes a runtime exception rather than a null return. Each call returns its own copy of the
	 * registered record, with a new instance of the declaring class, so a public no-arg
	 * constructor is required.
	 */
	public MethodDetails getMathod(String httpMethod,String basePathURI)throws NoSuchMethodException, SecurityException, InstantiationException,
	IllegalAccessException, IllegalArgumentException, InvocationTargetException, CloneNotSupportedException {

		// Text after the first "automationservices/"; without that marker, index 1 does not exist
		// and the call throws.
		String path = basePathURI.split("automationservices/")[1];

		// For "v1/sim/run?x=1", the version is "v1". For "v1?x=1", with no slash, it is also "v1".
		String version = path.contains("/")?path.split("/")[0]:path.contains("?")?path.split("\\?")[0]:path;
		String resourcePathName = path.contains("/")?path.split("/")[1].split("\\?")[0]:path.contains("?")?path.split("\\?")[0]:path;

		// "v1/sim/run?x=1" splits into ["v1", "sim", "run?x=1"], the sublist from index 2 joins to
		// "run?x=1", and cutting at "?" gives "/run". For "v1/sim", the result is "/".
		String methodUriLast= "/"+ String.join("/", Arrays.asList(path.split("/")).subList(2, path.split("/").length) ).split("\\?")[0];
		String queryParamString="" ;
		if(path.contains("?")) {
			// Only the text between the first and any second "?" is kept.
			queryParamString = path.split("\\?")[1];
		}

		resourcePathName = "/" + resourcePathName;
		// This reads this mapper's own maps, which another request's setInstanceNull leaves in place.
		String resourceClassName = (String) versionMap.get(version).get(resourcePathName);
		MethodList resourceClassMethodList = methodMap.get(resourceClassName);
		ArrayList<MethodDetails> methodterList = resourceClassMethodList._methodList;
		// The copy keeps per-request fields off the shared registered record.
		MethodDetails methodDetails = resourceClassMethodList.getMethodDetails(methodterList, httpMethod, methodUriLast).clone();
		methodDetails.setActualReqURI(methodUriLast);

		// Uses the method's declaring class, which for a public inherited method can differ from
		// the resource class.
		Object obj = methodDetails.getMethod().getDeclaringClass().getConstructor().newInstance();
		methodDetails.setParentClassObject(obj);
		
		return methodDetails;
	}

}
