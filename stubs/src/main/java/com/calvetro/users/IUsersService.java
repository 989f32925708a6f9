package com.calvetro.users;

/** Stand-in for the GPRO platform's users service (users): signs a user in. */
public interface IUsersService {

	/** true when the password is the user's. */
	boolean signIn(String user, String password);
}
