// Stand-in for the host platform: the servlet framework.
package com.matrixone.servlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Framework {
	/** The application's URL as the client reached it, followed by the path. */
	public static String getFullClientSideURL(HttpServletRequest request, HttpServletResponse response, String path) {
		String base = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + request.getContextPath() + "/";
		return path == null ? base : base + (path.startsWith("/") ? path.substring(1) : path);
	}
}
