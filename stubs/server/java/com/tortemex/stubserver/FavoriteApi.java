// Part of the stand-in backend (see StubServer).
package com.tortemex.stubserver;

class FavoriteApi {
	static void register(StubServer s) {
		// will answer favoriteService.asmx (server-api.md §6)
	}
}
