// Part of the stand-in backend (see StubServer).
package com.tortemex.stubserver;

class StatisticsApi {
	static void register(StubServer s) {
		// will answer datastatic.asmx (server-api.md §8)
	}
}
