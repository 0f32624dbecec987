// Part of the stand-in backend (see StubServer).
package com.tortemex.stubserver;

class NewsApi {
	static void register(StubServer s) {
		// will answer NewsService.asmx and ReportService.asmx (server-api.md §4, §7)
	}
}
