// Part of the stand-in backend (see StubServer): answers one routed request.
package com.tortemex.stubserver;

public interface Handler {
	Reply handle(Request r) throws Exception;
}
