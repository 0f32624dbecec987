// Part of the stand-in backend (see StubServer).
package com.tortemex.stubserver;

class ProjectApi {
	static void register(StubServer s) {
		// will answer NewProject.asmx (server-api.md §5)
	}
}
