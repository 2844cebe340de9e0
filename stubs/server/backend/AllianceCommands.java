package backend;

/** The backend stand-in's commands for the alliance area; each reads and changes Backend's tables. */
class AllianceCommands {
	static void register() {
	}
}
