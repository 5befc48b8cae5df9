/*
 * Stand-in for the maker's native NVR SDK (com.ralleto.sdk). See README.
 */
package com.ralleto.sdk;

public class NpTalkAudioFormat {
	public int m_bitsPerSample;
	public int m_channels;
	public int m_sampleRate;
	public int m_sampleRequest;
}
