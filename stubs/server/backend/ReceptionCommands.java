package backend;

/** The backend stand-in's commands for the Reception part; each reads and changes Backend's tables. */
class ReceptionCommands {
	static void register() {
	}
}
