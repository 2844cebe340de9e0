package backend;

/** The backend stand-in's commands for the Income part; each reads and changes Backend's tables. */
class IncomeCommands {
	static void register() {
	}
}
