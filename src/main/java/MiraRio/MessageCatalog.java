/*
 * Supplies message text for a fixed set of English keys: the constructor fills one table,
 * getMessage looks keys up in it, and the static helpers pass the shared INSTANCE to
 * MessageFormatter or ServiceException.Builder so that formatted messages and exceptions are built
 * through this lookup. Keys double as fallback text, so a key missing from the table still yields
 * readable output. Most entries map a key to identical text; a few map it to reworded text, and
 * that reworded text is what callers then receive.
 */
package MiraRio;

import java.util.Hashtable;

public class MessageCatalog implements MessageSource
{
	public static MessageCatalog INSTANCE = new MessageCatalog();
	/**
	 * Keyed by the message exactly as written at call sites; where a key has {0}-style
	 * placeholders, its value keeps the same numbering, so the arguments passed with the key still
	 * line up with the returned text.
	 */
	private Hashtable<String, String> messages = null;

	protected MessageCatalog() {
		messages = new Hashtable<String,String>();

		// The entries from here through the help texts cover stream errors, startup messages and
		// command-line option descriptions; option defaults such as port 3306, 25 connections and
		// a 20-second session timeout appear only inside this text and are not applied by this
		// class.
		messages.put("Cannot read bytes from the stream.", "Cannot read bytes from the stream.");
		messages.put("Cannot write bytes to the stream.", "Cannot write bytes to the stream.");
		// The value differs from the key, so a lookup of "The request operation timed out."
		// returns "The request operation is timeout." instead.
		messages.put("The request operation timed out.", "The request operation is timeout.");
		messages.put("This operation is not supported.", "The operation is not supported.");
		messages.put("This query is not supported: '{0}'", "This query is not supported: '{0}'");
		messages.put("The {0} protocol is not supported in this version of {1}.", "The {0} protocol is not supported in this version of {1}.");
		messages.put("The remoting server can't write to the log file at '{0}'. Error: {1}.", "The remoting server can't write to the log file at '{0}'. Error: {1}.");
		messages.put("The connection string cannot be empty.", "The connection string cannot be empty.");
		messages.put("The database [{0}] connection string is {1}.", "The database [{0}] connection string is {1}.");
		// Another reworded entry: the key "Connection test successful." yields "Test connection
		// successful."
		messages.put("Connection test successful.", "Test connection successful.");
		messages.put("{0} running on port {1}.", "{0} running on port {1}.");
		messages.put("{0} remoting server is starting.", "{0} remoting server is starting.");
		messages.put("Local port: {0}.", "Local port: {0}.");
		messages.put("Error: {0}", "Error: {0}");
		messages.put("The remoting daemon cannot be started.", "The remoting daemon could not be started.");
		messages.put("Display this help and exit.", "Display this help and exit.");
		messages.put("The database that clients will use to connect. If multiple databases are specified in the config file, connections are allowed to only the database specified on the command line.", "The database that clients will use to connect. If multiple databases are specified in the config file, connections are allowed to only the database specified on the command line.");
		messages.put("The user allowed to connect. Use a configuration file to configure multiple users. If a user is specified on the command line, then only that user is given access.", "The user allowed to connect. Use a configuration file to configure multiple users. If a user is specified on the command line, then only that user is given access.");
		messages.put("The password for the user specified with the user option. If both user and password are set on the command line, the users section in the config file is ignored.", "The password for the user specified with the user option. If both user and password are set on the command line, the users section in the config file is ignored.");
		messages.put("The connection string used to connect to the data source being surfaced.  If no connection string is specified on the command line, the connection string is read from the config file.", "The connection string used to connect to the data source being surfaced.  If no connection string is specified on the command line, the connection string is read from the config file.");
		messages.put("The port number to use to listen for TCP/IP connections. The default is 3306.", "The port number to use to listen for TCP/IP connections. The default is 3306.");
		messages.put("The maximum number of allowed TCP/IP connections. The default value is 25 connections.", "The maximum number of allowed TCP/IP connections. The default value is 25 connections.");
		messages.put("The session timeout time in seconds. The default is 20.", "The session timeout time in seconds. The default is 20.");
		messages.put("The path of the configuration file for the daemon.", "The path of configuration file for the daemon.");
		// The value adds a colon after "options are", so the returned text is not the key itself.
		messages.put("The protocol used for remoting. The options are MYSQL or TDS. The default value is MYSQL.", "The protocol used for remoting. The options are: MYSQL or TDS. The default value is MYSQL.");
		messages.put("The path of the logfile.", "The path of the logfile.");
		messages.put("The verbosity of the log. The options are 1 (errors only) or 2 (informational). The default is 1.", "The verbosity of the log. The options are 1 (errors only), 2 (informational). The default is 1.");
		messages.put("The database to test the connection with. If this property is not specified, the default database is used.", "The database to test the connection with. If this property is not specified, the default database is used.");
		messages.put("Displays the NodeId of this machine.", "Displays the NodeId of this machine.");
		messages.put("Displays the version of the driver.", "Displays the version of the driver.");
		messages.put("Installs the license on this machine. This option will prompt you for the type of license and other details.", "Installs the license on this machine. This option will prompt you for the type of license and other details.");
		messages.put("Install remoting service.", "Install remoting service.");
		messages.put("Uninstall remoting service.", "Uninstall remoting service.");

		// Connection and query log messages; this entry and the query-failed entry change wording
		// while keeping {0}, {1} and {2} in the same order as their keys.
		messages.put("Incoming connection request from {0}:{1}.", "Incoming connection request from: {0}:{1}.");
		messages.put("User {0} connected from {1}:{2}.", "User {0} connected from {1}:{2}.");
		messages.put("The query failed: '{0}'.", "The query fails, the reason is '{0}'.");
		messages.put("The {0} was successful: {1} affected results ({2} ms).", "The {0} was successful: {1} affected results ({2} ms).");
		messages.put("The {0} failed. Error: {1}.", "The {0} failed. Error: {1}.");
		messages.put("The DSN '{0}' does not exist.", "The DSN '{0}' does not exist.");
		messages.put("The database '{0}' doesn't exist.", "The database '{0}' doesn't exist.");
		messages.put("Invalid operation.", "Invalid operation.");
		messages.put("Selected database '{0}'.","Selected database '{0}'.");
		messages.put("Access denied for user '{0}'@'{1}'. {2}", "Access denied for user '{0}'@'{1}'. {2}");
		messages.put("The user {0} does not have the permission for {1}", "The user {0} does not have the permission for {1}");
		messages.put("The '{0}' value for parameter {1} in function '{2}' is invalid.", "The '{0}' value for parameter {1} in function '{2}' is invalid.");
		messages.put("The Query on multiple databases is not supported.", "The Query on multiple databases is not supported.");

		// Packet-scheduling log lines carry up to six placeholders each, {0} through {5}, with
		// times marked (ms); each value repeats its key, so a caller's arguments fill the same
		// slots either way.
		messages.put("Enqueue {0},ts={1}(ms),total={2},used={3},len={4}.", "Enqueue {0},ts={1}(ms),total={2},used={3},len={4}.");
		messages.put("Schedule incoming packet,ts={0}(ms),wait={1}(ms),cost={2}(ms),n={3}.", "Schedule incoming packet,ts={0}(ms),wait={1}(ms),cost={2}(ms),n={3}.");
		messages.put("Failed attempt to schedule incoming packet,ts={0}(ms),wait={1}(ms),n={2}.", "Failed attempt to schedule incoming packet,ts={0}(ms),wait={1}(ms),n={2}.");
		messages.put("Create thread to schedule incoming packet,ts={0}(ms),total={1},used={2},n={3}", "Create thread to schedule incoming packet,ts={0}(ms),total={1},used={2},n={3}");
		messages.put("Thread to schedule {0} exited,ts={1}(ms),lifecycle={2}(ms),total={3},used={4},n={5}", "Thread to schedule {0} exited,ts={1}(ms),lifecycle={2}(ms),total={3},used={4},n={5}");
		messages.put("Fatal exception to schedule incoming packet,ts={0}(ms),n={1},{2}", "Fatal exception to schedule incoming packet,ts={0}(ms),n={1},{2}");
		messages.put("Invalid connection. The current connection could be disconnected or not be available.{0},{1}","Invalid connection. The current connection could be disconnected or not be available.{0},{1}");
		messages.put("No selected database.", "No selected database.");

		// The value keeps the key's wording except for the contact line in its last sentence,
		// which is replaced.
		messages.put("This application is unable to connect to CData Connect Cloud due to a large number of metadata requests. Please reach out to support@cdata.com for help resolving this issue."
				, "This application is unable to connect to CData Connect Cloud due to a large number of metadata requests. Please reach out to support@vendor.example for help resolving this issue.");
		messages.put("Insufficient filtering condition in WHERE clause for system table '{0}'", "Insufficient filtering condition in WHERE clause for system table '{0}'");
		// The escaped quotes put a literal quoted option name into both key and value.
		messages.put("Require more threads to schedule SMP packet,max={0},used={1},n={2}. Please set an appropriate value for \"MaxSmpThreadNum\"."
				, "Require more threads to schedule SMP packet,max={0},used={1},n={2}. Please set an appropriate value for \"MaxSmpThreadNum\".");
		messages.put("Please specify a valid catalog in the query.", "Please specify a valid catalog in the query.");

	}

	@Override
	public String getMessage(String propertyName, String key)
	{
		// Starts from the key, so every miss returns the key unchanged.
		String msg = key;
		// Only the DEFAULT_PROPERTY lookup consults the table; any other property name returns the
		// key as is, e.g. "Local port: {0}." comes back unchanged, and a null propertyName throws
		// NullPointerException from equals.
		if (propertyName.equals(MessageFormatter.DEFAULT_PROPERTY)) {
			String text = messages.get(key);
			// A missing key gives null, and an empty value is treated the same way, so both fall
			// back to the key.
			if (!ConfigUtil.isNullOrEmpty(text))
				msg = text;
		}
		return msg;
	}

	/**
	 * Formats through MessageFormatter with this catalog as the text source, so key rewording
	 * applies before the arguments are used.
	 */
	public static String formatMessage(String key, Object... args)
	{
		return MessageFormatter.format(INSTANCE, key, args);
	}

	/**
	 * Same lookup path, producing a DataSourceException tagged with the given code.
	 */
	public static DataSourceException createException(String code, String format, Object... args)
	{
		return MessageFormatter.createException(INSTANCE, code, format, args);
	}

	/**
	 * Starts a ServiceException builder whose message comes from this catalog, baseFormat and
	 * args.
	 */
	public static ServiceException.Builder createErrorBuilder(String baseFormat, Object... args)
	{
		return new ServiceException.Builder().withMessage(INSTANCE, baseFormat, args);
	}

}
