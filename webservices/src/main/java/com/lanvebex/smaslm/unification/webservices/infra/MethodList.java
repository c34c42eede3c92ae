package com.lanvebex.smaslm.unification.webservices.infra;

import java.util.ArrayList;

/**
 * Holds the registered methods of one resource class.
 */
public class MethodList {
	ArrayList<MethodDetails> _methodList = new ArrayList<MethodDetails>();

	protected void addEntry(MethodDetails entry){
		_methodList.add(entry);
	}

	/**
	 * An exact verb-and-path match wins at once. Otherwise candidates are narrowed to those whose
	 * segment at the current index matches literally, falling back to a placeholder segment there.
	 * Both filters also require an equal segment count. With several candidates left, it recurses
	 * on the next segment. Index 0 is the empty string before the leading "/".
	 */
	protected MethodDetails getMethodDetails(ArrayList<MethodDetails> methodterList, String httpMethod, String requestURIPath){
		return getMethodDetails(methodterList, httpMethod, requestURIPath, 0);
	}

	private MethodDetails getMethodDetails(ArrayList<MethodDetails> methodterList, String httpMethod, String requestURIPath, int segment){

		int count = methodterList.size();
		MethodDetails _methodDetails = null;
		ArrayList<MethodDetails> methodterListTemp = new ArrayList<MethodDetails>();
		for(int index = 0; index < count; index++){
			_methodDetails = methodterList.get(index);
			if(httpMethod.equals(_methodDetails.getHttpMethod())&& requestURIPath.equals(_methodDetails.getPath())){
				return _methodDetails;
			}
			else if(httpMethod.equals(_methodDetails.getHttpMethod())&&
					_methodDetails.getPath().split("/")[segment].equals(requestURIPath.split("/")[segment]) &&
					_methodDetails.getPath().split("/").length==requestURIPath.split("/").length) {
				methodterListTemp.add(_methodDetails);
			}
		}
		if(methodterListTemp.size()==0) {
			for(int index = 0; index < count; index++){
				_methodDetails = methodterList.get(index);
				if(httpMethod.equals(_methodDetails.getHttpMethod())
						&& _methodDetails.getPath().split("/")[segment].contains("{")
						&& _methodDetails.getPath().split("/").length==requestURIPath.split("/").length) {
					methodterListTemp.add(_methodDetails);
				}
			}
		}
		if(methodterListTemp.size()==0)
			return null;
		else if(methodterListTemp.size()==1 && segment >= requestURIPath.split("/").length - 1)
			return methodterListTemp.get(0);
		else {
			// Each recursion compares the next path segment.
			return getMethodDetails(methodterListTemp, httpMethod, requestURIPath, segment + 1);
		}
	}

	public String toString(){
		return _methodList.toString();
	}
}
