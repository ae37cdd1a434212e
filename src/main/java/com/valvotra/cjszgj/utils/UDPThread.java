/*
 * Sends one fixed 50-byte datagram to UDP port 137 at the given address from its own thread, reads
 * no reply, and closes the socket; creation, lookup or send failures are ignored.
 */
package com.valvotra.cjszgj.utils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * 向局域网地址发送一个NetBIOS名称查询（UDP 137端口），使该设备出现在ARP表中
 */
public class UDPThread extends Thread {
	private final String ip;

	public UDPThread(String ip) {
		this.ip = ip;
	}

	@Override
	public void run() {
		// NBSTAT query for the name "*"
		byte[] query = new byte[50];
		query[1] = 0x01;
		query[5] = 0x01;
		query[12] = 0x20;
		query[13] = 'C';
		query[14] = 'K';
		for (int i = 15; i < 45; i++) {
			query[i] = 'A';
		}
		query[47] = 0x21;
		query[49] = 0x01;
		DatagramSocket socket = null;
		try {
			// Binds to any free local port.
			socket = new DatagramSocket();
			socket.send(new DatagramPacket(query, query.length, InetAddress.getByName(ip), 137));
		} catch (Exception e) {
		} finally {
			// Closed in finally so a failed send doesn't keep the socket open.
			if (socket != null) {
				socket.close();
			}
		}
	}
}
