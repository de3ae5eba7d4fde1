// Stand-in for the app's backend: the chat area's calls (a chat peer's profile for the conversation
// list, voice upload). Not part of the app.
package com.elrivia.yy.stubs.backend;

import com.elrivia.yy.stubs.backend.BackendStub.Account;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import static com.elrivia.yy.stubs.backend.BackendStub.ERR;
import static com.elrivia.yy.stubs.backend.BackendStub.fail;
import static com.elrivia.yy.stubs.backend.BackendStub.need;
import static com.elrivia.yy.stubs.backend.BackendStub.ok;

/** Parameter names are those of the matching AppContext methods. */
public final class ChatApi {
	private final BackendStub b;
	/** Patients by user id (their XMPP user name), seed key "contacts": PatientInfoEntity fields. */
	private final Map<String, JsonObject> patients = new LinkedHashMap<>();

	private ChatApi(BackendStub b) {
		this.b = b;
		try {
			JsonObject root = JsonParser.parseString(Files.readString(BackendStub.seedPath(), StandardCharsets.UTF_8)).getAsJsonObject();
			if (root.has("contacts")) {
				for (JsonElement e : root.getAsJsonArray("contacts")) {
					patients.put(e.getAsJsonObject().get("userId").getAsString(), e.getAsJsonObject());
				}
			}
		} catch (Exception e) {
			BackendStub.log("chat: no patients in the seed: " + e);
		}
	}

	public static void register(BackendStub b) {
		ChatApi a = new ChatApi(b);
		b.register("getPatientPersionInfo", a::getPatientPersionInfo);
		b.register("uploadVoice", p -> ok("url", b.storeImage(need(p, "voice"))));
	}

	/** getPatientPersionInfo (userId): a patient of the seed, or a doctor (chat between doctors). */
	private Object getPatientPersionInfo(Map<String, String> p) {
		b.user(p);
		String id = need(p, "userId");
		JsonObject patient = patients.get(id);
		if (patient != null) {
			Map<String, Object> reply = ok();
			for (Map.Entry<String, JsonElement> e : patient.entrySet()) {
				reply.put(e.getKey(), e.getValue());
			}
			return reply;
		}
		Account a = b.accounts.get(id);
		if (a != null) {
			return ok("name", a.name, "handImgUrl", a.headUrl, "tel", a.tel);
		}
		return fail(ERR, "没有这个患者");
	}
}
