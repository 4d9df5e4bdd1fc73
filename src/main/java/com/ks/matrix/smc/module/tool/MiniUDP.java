/*
 * Sends one UDP datagram per send call to a fixed address and port, and can wait for replies that
 * it passes to a HandleReceiveDataPacket. The ComM mode picks the socket: a MulticastSocket for
 * multicast, and a plain DatagramSocket for unicast and broadcast, with the broadcast flag set for
 * broadcast. A new socket is opened for each call and always closed in the finally block. The
 * is_stopReceive flag is shared across calls on one instance and is only ever set, never cleared.
 */
package com.ks.matrix.smc.module.tool;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.concurrent.atomic.AtomicReference;

public class MiniUDP
{
  private final String ip;
  private final int port;
  private final String local_ip;
  private final int local_port;
  private final ComM comM;
  private volatile boolean is_stopReceive = false;

  private static final int RECEIVE_TIME_OUT = 5000;
  private static final int RECEIVE_DATA_PACKAGE_SIZE = 1024;

  public MiniUDP(String ip, int port, String localIp, int localPort, ComM comM)
  {
    this.ip = ip;
    this.port = port;
    this.local_ip = localIp;
    this.local_port = localPort;
    this.comM = comM;
  }

  public MiniUDP(String ip, int port) {
    this(ip, port, null);
  }

  /**
   * The mode comes from isType, and local port 0 lets the system pick any free port.
   */
  public MiniUDP(String ip, int port, String localIp) {
    this(ip, port, localIp, 0, isType(ip));
  }

  public void send(byte[] data) throws Exception {
    send(data, null);
  }

  public void send(byte[] data, HandleReceiveDataPacket handler) throws Exception
  {
    send(data, RECEIVE_TIME_OUT, RECEIVE_DATA_PACKAGE_SIZE, handler);
  }

  /**
   * Unicast and broadcast wait for a single reply; if none arrives within timeout milliseconds,
   * SocketTimeoutException leaves this method after the socket is closed.
   */
  public void send(byte[] data, int timeout, int bufferSize, HandleReceiveDataPacket handler) throws Exception {
    InetAddress address = InetAddress.getByName(this.ip);
    DatagramPacket packet = new DatagramPacket(data, data.length, address, this.port);
    MulticastSocket multicastSocket = null;
    DatagramSocket socket = null;
    try {
      if (ComM.MULTICAST == this.comM) {
        multicastSocket = new MulticastSocket(this.local_port);
      } else {
        // With no local address the socket binds to the wildcard address; a null mode also takes
        // this path, without the broadcast flag.
        InetAddress localAddress = this.local_ip != null ? InetAddress.getByName(this.local_ip) : null;
        socket = new DatagramSocket(this.local_port, localAddress);
      }

      if (ComM.BROADCAST == this.comM) {
        socket.setBroadcast(true);
      }

      if (ComM.MULTICAST == this.comM) {
        multicastSocket.setInterface(InetAddress.getByName(this.local_ip));

        multicastSocket.send(packet);

        if (handler != null) {
          // Keep receiving until stopReceive() is called or the timeout fires
          multicastSocket.joinGroup(address);
          multicastSocket.setSoTimeout(timeout);
          byte[] buffer = new byte[bufferSize];
          // The same buffer backs every packet, so a handler must copy the data it keeps before
          // the next receive overwrites it.
          while (!this.is_stopReceive) {
            DatagramPacket received = new DatagramPacket(buffer, bufferSize);
            multicastSocket.receive(received);
            handler.handle(received);
          }
        }
      } else {
        socket.send(packet);

        if (handler != null) {
          socket.setSoTimeout(timeout);
          byte[] buffer = new byte[bufferSize];
          DatagramPacket received = new DatagramPacket(buffer, bufferSize);
          socket.receive(received);
          handler.handle(received);
        }
      }
    } finally {
      if (ComM.MULTICAST == this.comM) {
        if (multicastSocket != null) {
          try {
            // The group is left only when it was joined, and the nested finally closes the socket
            // even if leaving fails.
            if (handler != null) {
              multicastSocket.leaveGroup(address);
            }
          } finally {
            multicastSocket.close();
          }
        }
      }
      else if ((socket != null) && (!socket.isClosed())) {
        socket.close();
        System.out.println("socket close");
      }
    }
  }

  public synchronized void stopReceive()
  {
    this.is_stopReceive = true;
  }

  private static ComM isType(String ip)
  {
    ComM type = null;
    if ("255.255.255.255".equals(ip)) {
      return ComM.BROADCAST;
    }
    String[] parts = ip.split("\\.");
    if (parts.length != 4) {
      return type;
    }

    // Each of the four parts is parsed as a number, so a non-numeric part throws
    // NumberFormatException; the sum is taken as a signed 32-bit address, and the mode is MULTICAST
    // only when it lies strictly between the two constants (224.0.0.255 and 239.255.255.255).
    long l = (int) ((Long.parseLong(parts[0]) << 24) + (Long.parseLong(parts[1]) << 16) + (Long.parseLong(parts[2]) << 8) + Long.parseLong(parts[3]));

    if ((l > -536870657L) && (l < -268435457L)) {
      type = ComM.MULTICAST;
    } else {
      type = ComM.UNICAST;
    }
    return type;
  }

  public static void main(String[] args)
          throws Exception
  {
    // Sends a query to a multicast group and keeps the last reply's bytes; since stopReceive is
    // never called, the run ends when receive times out.
    final AtomicReference<byte[]> station = new AtomicReference<>();

    new MiniUDP("239.114.114.116", 26214, "169.254.1.51", 26214, ComM.MULTICAST)
            .send("<netinf>".getBytes(), new HandleReceiveDataPacket()
            {
              public void handle(DatagramPacket packet)
              {
                System.out.println(packet
                        .getAddress().getHostAddress());
                byte[] data = packet.getData();
                station.set(data);
              }
            });
  }

  public enum ComM
  {
    UNICAST, BROADCAST, MULTICAST;
  }

  public interface HandleReceiveDataPacket
  {
    void handle(DatagramPacket packet);
  }
}
