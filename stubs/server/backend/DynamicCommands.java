package backend;

/** The backend stand-in's commands for the dynamic area; each reads and changes Backend's tables. */
class DynamicCommands {
	static void register() {
	}
}
