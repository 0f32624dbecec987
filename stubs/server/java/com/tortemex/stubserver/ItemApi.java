// Part of the stand-in backend (see StubServer).
package com.tortemex.stubserver;

class ItemApi {
	static void register(StubServer s) {
		// will answer ItemService.asmx (server-api.md §9)
	}
}
