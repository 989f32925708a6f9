package com.calvetro.users;

import com.calvetro.utils.Constants;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

/** Stand-in for the GPRO platform's users service (users): checks user=password lines of the users file (setting PROLIVE_USERS_FILE). */
public class UsersFileService implements IUsersService {

	public static final String USERS_FILE = Constants.setting("PROLIVE_USERS_FILE", new File(Constants.CHECKOUT, "stubs/users.properties").getPath());

	@Override
	public boolean signIn(String user, String password) {
		Properties users = new Properties();
		try (Reader in = new FileReader(USERS_FILE)) {
			users.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("cannot read the users file " + USERS_FILE, e);
		}
		return !password.isEmpty() && password.equals(users.getProperty(user));
	}
}
