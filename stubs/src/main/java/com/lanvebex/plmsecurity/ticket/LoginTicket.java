// Stand-in for the host platform: login ticket (a token standing for a user's login).
package com.lanvebex.plmsecurity.ticket;

public class LoginTicket {
	private final String token;

	public LoginTicket(String token) {
		this.token = token;
	}

	public String getToken() { return token; }
}
