package backend;

/** The backend stand-in's commands for the patient area; each reads and changes Backend's tables. */
class PatientCommands {
	static void register() {
	}
}
