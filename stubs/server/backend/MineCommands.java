package backend;

/** The backend stand-in's commands for the mine area; each reads and changes Backend's tables. */
class MineCommands {
	static void register() {
	}
}
