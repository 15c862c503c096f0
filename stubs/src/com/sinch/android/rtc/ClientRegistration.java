// Stand-in for the Sinch calling SDK (com.sinch.android.rtc): it does no real calling; it only lets SinchService run.
package com.sinch.android.rtc;

/** The stand-in needs no registration credentials, so this is never handed out. */
public interface ClientRegistration {
}
