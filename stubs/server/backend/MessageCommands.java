package backend;

/** The backend stand-in's commands for the message area; each reads and changes Backend's tables. */
class MessageCommands {
	static void register() {
	}
}
