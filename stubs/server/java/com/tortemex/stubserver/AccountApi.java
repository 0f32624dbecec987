// Part of the stand-in backend (see StubServer).
package com.tortemex.stubserver;

class AccountApi {
	static void register(StubServer s) {
		// will answer RegisterService.asmx and the prefix-less requests (server-api.md §2, §3)
	}
}
