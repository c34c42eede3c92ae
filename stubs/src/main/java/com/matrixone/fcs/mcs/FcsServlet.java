// Stand-in for the host platform: the file server's addresses (setting slm.fcs.url), served by the launcher.
package com.matrixone.fcs.mcs;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * {@code PUT <url>/checkin?ticket=T&file=NAME} (the body: the file) uploads a file for checkin ticket T until the
 * checkin ends; {@code GET <url>/checkout?ticket=T&file=NAME} downloads a file of checkout ticket T (without file:
 * its only file).
 */
public class FcsServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	@Override
	protected void doPut(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		String ticket = req.getParameter("ticket"), file = req.getParameter("file");
		Path target = "/checkin".equals(req.getPathInfo()) && ticket != null && file != null ? FcsArea.upload(ticket.trim(), file) : null;
		if (target == null) {
			resp.sendError(HttpServletResponse.SC_NOT_FOUND, "No checkin ticket '" + ticket + "' or file name");
			return;
		}
		Files.createDirectories(target.getParent());
		Files.copy(req.getInputStream(), target, StandardCopyOption.REPLACE_EXISTING);
		resp.getWriter().write(ticket.trim());
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		String ticket = req.getParameter("ticket");
		Path file = "/checkout".equals(req.getPathInfo()) && ticket != null ? FcsArea.download(ticket.trim(), req.getParameter("file")) : null;
		if (file == null) {
			resp.sendError(HttpServletResponse.SC_NOT_FOUND, "No checkout ticket '" + ticket + "' or no such file");
			return;
		}
		resp.setContentType("application/octet-stream");
		resp.setHeader("Content-Disposition", "attachment; filename=\"" + file.getFileName() + "\"");
		Files.copy(file, resp.getOutputStream());
	}
}
