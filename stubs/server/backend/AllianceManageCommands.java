package backend;

/** The backend stand-in's commands for the AllianceManage part; each reads and changes Backend's tables. */
class AllianceManageCommands {
	static void register() {
	}
}
