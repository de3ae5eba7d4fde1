// Stand-in for the Umeng update SDK's UpdateResponse (com.umeng.update, not served by any registry).
// The app only passes it from the listener back to UmengUpdateAgent.showUpdateDialog.
package com.umeng.update;

public class UpdateResponse {
}
