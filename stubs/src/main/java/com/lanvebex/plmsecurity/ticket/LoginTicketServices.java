// Stand-in for the host platform: login ticket issuing (no sign-in service: a random token).
package com.lanvebex.plmsecurity.ticket;

import java.util.UUID;

import matrix.db.Context;

public class LoginTicketServices {
	public static LoginTicket requireLoginTicket(Context context, String user, String role, String application,
			String resource, int validity, String options) {
		return new LoginTicket(UUID.randomUUID().toString());
	}
}
