// Stand-in for the SIP stack's outgoing-call receiver: only the number the next dialled call should
// be left to the phone for (the receiver itself is not part of this build).
package com.whatz.service;

public class OutgoingCall {

	public static String ignoreNext = "";
}
