// Stand-in for the host platform: e6w v2 service dispatcher (request to handler, JSON in and out, CSRF check).
package com.lanvebex.enovia.e6wv2.foundation.service;

import com.lanvebex.enovia.e6wv2.foundation.FoundationException;
import com.lanvebex.enovia.e6wv2.foundation.db.ContextUtil;
import com.lanvebex.enovia.e6wv2.foundation.db.JPOUtil;
import com.lanvebex.enovia.e6wv2.foundation.jaxb.CSRFToken;
import com.lanvebex.enovia.e6wv2.foundation.jaxb.Datacollection;
import com.lanvebex.enovia.e6wv2.foundation.jaxb.Dataobject;
import com.lanvebex.enovia.e6wv2.foundation.jaxb.Selectable;
import com.lanvebex.enovia.e6wv2.foundation.jaxb.ServiceParameters;
import com.lanvebex.enovia.e6wv2.foundation.jaxb.UpdateActions;
import com.lanvebex.platform.restServices.RestService;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import matrix.db.Context;

import org.eclipse.jetty.util.ajax.JSON;

/**
 * Serves a request of an e6w v2 resource class through one of its handlers, methods
 * {@code (matrix.db.Context, String[])} returning a Datacollection that get the {@link ServiceParameters}
 * through {@link JPOUtil#unpackArgs}.
 * <p>
 * Handler: the method named {@code service}, else found by convention in the calling resource class: the
 * last noun of the path ("simulations/ID/activities" -> "activities") in singular, in a handler name
 * starting with "get" for GET, in one not starting with "get" for the other verbs.
 * <p>
 * Request: query parameter "select" (repeated or comma separated; "name:expression" or an expression
 * standing for itself) gives the selectables, the other query parameters the service arguments; the body
 * is {@code {"csrf":{"name":..,"value":..},"data":[{"id","type","cestamp","updateAction","dataelements":{..},
 * "relateddata":{"rel":[..]}}]}}. An id in the path becomes the id of the first data object (one is made
 * for it when the body has none); a data object without updateAction gets the verb's (POST CREATE, PUT
 * MODIFY, DELETE DELETE). A verb other than GET must carry the session's CSRF token (body "csrf" or
 * header ENO_CSRF_TOKEN). Answer: {@code {"success","statusCode","csrf","data"|"error"}} as JSON.
 */
public class ServiceResource {
	public static Response processServiceRequest(HttpServletRequest request, String path, String service, String input) throws FoundationException {
		Class<?> resource = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass();
		String verb = request.getMethod();
		Context context;
		try {
			context = RestService.login(request, request.getHeader("SecurityContext"));
		} catch (WebApplicationException e) {
			return answer(e.getResponse().getStatus(), "error", "Not authenticated", null);
		}
		Map<String, Object> csrf = null;
		String[] args = null;
		try {
			csrf = csrfMap(ContextUtil.getCSRFKey(context, request));
			Map<?, ?> body = input == null || input.trim().isEmpty() ? new LinkedHashMap<String, Object>() : (Map<?, ?>) JSON.parse(input);
			if (!"GET".equals(verb)) {
				CSRFToken token = new CSRFToken();
				Map<?, ?> sent = (Map<?, ?>) body.get("csrf");
				token.setValue(sent != null ? (String) sent.get("value") : request.getHeader(ContextUtil.CSRF_NAME));
				try {
					ContextUtil.validateCSRFKey(context, request, token);
				} catch (FoundationException e) {
					return answer(403, "error", e.getMessage(), csrf);
				}
			}
			List<String> segments = new ArrayList<String>();
			for (String segment : path.split("/")) {
				if (!segment.isEmpty() && !"-".equals(segment)) {
					segments.add(segment);
				}
			}
			Method handler = handler(resource, service, verb, segments);
			if (handler == null) {
				return answer(404, "error", "No service for " + verb + " " + path, csrf);
			}
			ServiceParameters params = new ServiceParameters();
			params.setHttpRequest(request);
			params.setDatacollection(collection(body, verb, segments.size() > 1 ? segments.get(1) : null));
			readQuery(request.getQueryString(), params);
			args = JPOUtil.packArgs(params);
			Object target = Modifier.isStatic(handler.getModifiers()) ? null : instance(resource, context, args);
			context.start(!"GET".equals(verb));
			Datacollection result = (Datacollection) handler.invoke(target, context, args);
			context.commit();
			List<Object> data = new ArrayList<Object>();
			for (Dataobject object : result == null ? new ArrayList<Dataobject>() : result.getDataobjects()) {
				data.add(toMap(object));
			}
			return answer(200, "data", data, csrf);
		} catch (InvocationTargetException e) {
			return answer(e.getCause() instanceof FoundationException ? 400 : 500, "error", String.valueOf(e.getCause().getMessage()), csrf);
		} catch (Exception e) {
			return answer(400, "error", String.valueOf(e.getMessage()), csrf);
		} finally {
			JPOUtil.release(args);
			try {
				context.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static Method handler(Class<?> resource, String service, String verb, List<String> segments) {
		String noun = "";
		for (int i = 0; i < segments.size(); i += 2) {
			noun = segments.get(i).toLowerCase();
		}
		noun = noun.endsWith("ies") ? noun.substring(0, noun.length() - 3) + "y" : noun.endsWith("s") ? noun.substring(0, noun.length() - 1) : noun;
		Method found = null;
		for (Method method : resource.getMethods()) {
			Class<?>[] types = method.getParameterTypes();
			if (types.length != 2 || types[0] != Context.class || types[1] != String[].class) {
				continue;
			}
			String name = method.getName();
			boolean matches = service != null ? name.equals(service)
					: !noun.isEmpty() && name.toLowerCase().contains(noun) && name.startsWith("get") == "GET".equals(verb);
			if (matches && (found == null || name.length() < found.getName().length())) {
				found = method;
			}
		}
		return found;
	}

	private static Object instance(Class<?> resource, Context context, String[] args) throws Exception {
		try {
			return resource.getConstructor(Context.class, String[].class).newInstance(context, args);
		} catch (NoSuchMethodException e) {
			return resource.getConstructor().newInstance();
		}
	}

	private static Datacollection collection(Map<?, ?> body, String verb, String pathId) {
		Datacollection collection = new Datacollection();
		Object data = body.get("data");
		if (data instanceof Object[]) {
			for (Object item : (Object[]) data) {
				collection.getDataobjects().add(fromMap((Map<?, ?>) item));
			}
		}
		if (pathId != null) {
			if (collection.getDataobjects().isEmpty()) {
				collection.getDataobjects().add(new Dataobject());
			}
			Dataobject first = collection.getDataobjects().get(0);
			if (first.getId() == null) {
				first.setId(pathId);
			}
		}
		UpdateActions action = "POST".equals(verb) ? UpdateActions.CREATE
				: "PUT".equals(verb) ? UpdateActions.MODIFY : "DELETE".equals(verb) ? UpdateActions.DELETE : null;
		for (Dataobject object : collection.getDataobjects()) {
			if (object.getUpdateAction() == null) {
				object.setUpdateAction(action);
			}
		}
		return collection;
	}

	private static void readQuery(String query, ServiceParameters params) {
		if (query == null) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			if (!"select".equals(key)) {
				params.getServiceArgs().putIfAbsent(key, value);
				continue;
			}
			for (String select : value.split(",")) {
				int colon = select.indexOf(':');
				if (!select.trim().isEmpty()) {
					params.getSelects().add(colon < 0 ? new Selectable(select.trim(), select.trim())
							: new Selectable(select.substring(0, colon).trim(), select.substring(colon + 1).trim()));
				}
			}
		}
	}

	private static Dataobject fromMap(Map<?, ?> map) {
		Dataobject object = new Dataobject();
		object.setId((String) map.get("id"));
		object.setType((String) map.get("type"));
		object.setCestamp((String) map.get("cestamp"));
		if (map.get("updateAction") != null) {
			object.setUpdateAction(UpdateActions.valueOf(map.get("updateAction").toString().toUpperCase()));
		}
		if (map.get("dataelements") instanceof Map) {
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) map.get("dataelements")).entrySet()) {
				object.getDataelements().put((String) entry.getKey(), entry.getValue() == null ? null : entry.getValue().toString());
			}
		}
		if (map.get("relateddata") instanceof Map) {
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) map.get("relateddata")).entrySet()) {
				ArrayList<Dataobject> related = new ArrayList<Dataobject>();
				for (Object item : (Object[]) entry.getValue()) {
					related.add(fromMap((Map<?, ?>) item));
				}
				object.getRelateddata().put((String) entry.getKey(), related);
			}
		}
		return object;
	}

	private static Map<String, Object> toMap(Dataobject object) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("id", object.getId());
		map.put("type", object.getType());
		map.put("cestamp", object.getCestamp());
		map.put("updateAction", object.getUpdateAction() == null ? null : object.getUpdateAction().name());
		map.put("updateSuccessful", object.getUpdateSuccessful());
		map.put("dataelements", object.getDataelements());
		Map<String, Object> related = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, List<Dataobject>> entry : object.getRelateddata().entrySet()) {
			List<Object> items = new ArrayList<Object>();
			for (Dataobject item : entry.getValue()) {
				items.add(toMap(item));
			}
			related.put(entry.getKey(), items);
		}
		map.put("relateddata", related);
		return map;
	}

	private static Map<String, Object> csrfMap(CSRFToken token) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("name", token.getName());
		map.put("value", token.getValue());
		return map;
	}

	private static Response answer(int status, String key, Object value, Map<String, Object> csrf) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("success", status == 200);
		map.put("statusCode", status);
		if (csrf != null) {
			map.put("csrf", csrf);
		}
		map.put(key, value);
		return Response.status(status).type(MediaType.APPLICATION_JSON_TYPE).entity(new JSON().toJSON(map)).build();
	}
}
