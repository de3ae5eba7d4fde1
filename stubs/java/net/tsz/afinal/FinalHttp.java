// Stand-in for afinal's FinalHttp (net.tsz.afinal, not served by any registry).
// The app only constructs it (ChatAdapter); it has no other member.
package net.tsz.afinal;

public class FinalHttp {
}
