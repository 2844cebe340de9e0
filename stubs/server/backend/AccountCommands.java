package backend;

/** The backend stand-in's commands for the account area; each reads and changes Backend's tables. */
class AccountCommands {
	static void register() {
	}
}
