// Stand-in for the app's backend: the chat area's calls (voice upload; a chat peer's profile is
// PatientsApi's getPatientPersionInfo). Not part of the app.
package com.elrivia.yy.stubs.backend;

import static com.elrivia.yy.stubs.backend.BackendStub.need;
import static com.elrivia.yy.stubs.backend.BackendStub.ok;

/** Parameter names are those of the matching AppContext methods. */
public final class ChatApi {
	private ChatApi() {
	}

	public static void register(BackendStub b) {
		b.register("uploadVoice", p -> ok("url", b.storeImage(need(p, "voice"))));
	}
}
