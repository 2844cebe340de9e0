package backend;

/** The backend stand-in's commands for the Friend part; each reads and changes Backend's tables. */
class FriendCommands {
	static void register() {
	}
}
