/*
 * Holds one registered web-service method and turns raw request text into its arguments.
 * getPathParams pairs template segments with request segments, getQueryParams splits a query
 * string into a map, and getMethodParamListObject walks the declared parameter list to pick values
 * from that map. The parameter list is built once through setParam during registration, and clones
 * share it.
 */
package com.lanvebex.smaslm.unification.webservices.infra;

import com.lanvebex.smaslm.unification.foundation.annotations.validation.Validation;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

/**
 * Describes one web-service method found by reflection: its HTTP verb, path template, declared
 * parameters and license, plus the per-request URI and target instance filled in at lookup time
 * on a copy of the registered record.
 */
public class MethodDetails implements Cloneable {

	/**
	 * One map per declared parameter, in parameter order, with keys among "QueryParam",
	 * "PathParam", "Context" and "DefaultValue"; a parameter with none of these still adds an
	 * empty map.
	 */
	private ArrayList<HashMap> paramList=new ArrayList<HashMap>();
	/**
	 * Stays "" when the method carries no verb annotation, so such a record can match no request
	 * verb.
	 */
	private String httpMethod="";
	private String path="";
	private Method method = null;
	private Class<Validation> validationClass = null;
	private boolean parseDefault = true;
	/**
	 * A null here makes isValidaWSMethod reject the record, so it is never registered.
	 */
	private String licenses = null;
	/**
	 * Set on the per-request copy to the method part of the URI, without the query string.
	 */
	private String actualReqURI=null;
	private Object parentClassObject = null;

	public Object getParentClassObject() {
		return parentClassObject;
	}
	public void setParentClassObject(Object parentClassObject) {
		this.parentClassObject = parentClassObject;
	}
	public String getActualReqURI() {
		return actualReqURI;
	}
	public boolean getParseDefault(){
		return this.parseDefault;
	}
	public void setActualReqURI(String actualReqURI) {
		this.actualReqURI = actualReqURI;
	}
	public ArrayList<HashMap> getParamList() {
		return paramList;
	}
	public String getHttpMethod() {
		return httpMethod;
	}
	public String getPath() {
		return path;
	}
	public Method getMethod() {
		return method;
	}
	public Class<Validation> getValidationClass() {
		return validationClass;
	}
	public boolean isParseDefault() {
		return parseDefault;
	}
	public String getLicenses() {
		return licenses;
	}
	public void setParamList(ArrayList<HashMap> paramList) {
		this.paramList = paramList;
	}
	public void setHttpMethod(String httpMethod) {
		this.httpMethod = httpMethod;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public void setMethod(Method method) {
		this.method = method;
	}
	public void setValidationClass(Class<?> validationClass) {
		this.validationClass = (Class<Validation>) validationClass;
	}
	public void setParseDefault(boolean parseDefault) {
		this.parseDefault = parseDefault;
	}
	public void setLicenses(String licenses) {
		this.licenses = licenses;
	}
	
	public void setParam(HashMap hmap) {

			this.paramList.add(hmap);
	}

	/**
	 * Segments match by index, so reqURI needs at least as many "/" segments as the template. For
	 * path "/run/{id}" and reqURI "/run/42", the splits are ["", "run", "{id}"] and ["", "run",
	 * "42"], which yields ["42"].
	 */
	public ArrayList<String> getPathParams(String reqURI) {
		ArrayList<String> pathParams=new ArrayList<String>();
		int splitCount=this.path.split("/").length;
		for(int i=0;i<splitCount;i++) {
			if(this.path.split("/")[i].contains("{")) {
				pathParams.add(reqURI.split("/")[i]);
			}
		}
		return pathParams;
	}

	/**
	 * No URL decoding is done, and a repeated key keeps its last value. For "a=1&b", the result is
	 * {a="1", b=""}. For "a=1=2", only "1" is kept. An empty string yields a single "" key.
	 */
	public HashMap getQueryParams(String queryString) {
		HashMap<String,String> queryParam=new HashMap<String,String>();
		int splitCount=queryString.split("&").length;
		for(int i=0;i<splitCount;i++) {
			if(queryString.split("&")[i].split("=").length==1) {
				queryParam.put(queryString.split("&")[i].split("=")[0],"");
			}else {
				queryParam.put(queryString.split("&")[i].split("=")[0],queryString.split("&")[i].split("=")[1]);
			}
		}
		return queryParam;
	}

	/**
	 * Only entries with a "QueryParam" key add an element, so the array length equals the number
	 * of query parameters, in declaration order. A missing query value falls back to the
	 * "DefaultValue" entry, which is null when no default was declared.
	 */
	public Object[] getMethodParamListObject(HttpServletRequest request,Class<?>[] paramArr,ArrayList<String> pathValueList,HashMap<String,String> queryValuesList) {
		ArrayList<Object> methodParamList=new ArrayList<Object>();
		int contextParamIter=0;
		// query parameters fall back to their declared default value when absent
		for(int i=0;i<paramList.size();i++) {
			if(paramList.get(i).containsKey("QueryParam")) {
				Object queryParamName=paramList.get(i).get("QueryParam");
				methodParamList.add(queryValuesList.get(queryParamName)==null?paramList.get(i).get("DefaultValue"):queryValuesList.get(queryParamName));
			}
		}
		return methodParamList.toArray(new Object[methodParamList.size()]);
	}

	@Override
	public String toString() {
		return "MethodDetails [paramList=" + paramList +"\n\t"
				+ "httpMethod=" + httpMethod +"\n\t"
				+ "path=" + path +"\n\t"
				+ ", method=" + method + "\n\t"
				+ ", validationClass=" + validationClass +"\n\t"
				+ "parseDefault=" + parseDefault +"\n\t"
				+ ", licenses=" + licenses + "]";
	}

	/**
	 * A shallow copy; the parameter list is shared, as it is only read after registration.
	 */
	@Override
	public MethodDetails clone() throws CloneNotSupportedException {
		return (MethodDetails) super.clone();
	}

	/**
	 * Inherited methods such as those of Object lack a license, so this check drops them along
	 * with static methods.
	 */
	public boolean isValidaWSMethod(){
		if(this.method != null && this.licenses != null && !Modifier.isStatic(this.method.getModifiers())){
			return true;
		}
		return false;
	}
}
