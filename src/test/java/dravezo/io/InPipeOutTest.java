/*
 * Checks that two InPipeOut relays, one for each direction between a client socket and an upstream
 * socket, still carry the server's reply back after the client has closed only its sending side.
 */
package dravezo.io;

import static org.junit.Assert.*;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/** Two pipes relaying between two sockets, as a proxy joins a client to a server. */
public class InPipeOutTest {
  @Test(timeout = 10000)
  public void replyStillComesBackAfterTheClientHalfCloses() throws Exception {
    InetAddress loopback = InetAddress.getLoopbackAddress();
    // Port 0 takes any free port on the loopback address, with a backlog of one.
    try (ServerSocket origin = new ServerSocket(0, 1, loopback); ServerSocket relay = new ServerSocket(0, 1, loopback)) {
      Thread server = new Thread(() -> {
        try (Socket s = origin.accept()) {
          // readAllBytes returns only once the relayed end of stream reaches the server, so the
          // request completing proves the half-close passed through.
          String request = new String(s.getInputStream().readAllBytes());
          s.getOutputStream().write(("got " + request).getBytes());
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
      });
      server.start();
      Thread relaying = new Thread(() -> {
        try {
          Socket client = relay.accept();
          Socket upstream = new Socket(loopback, origin.getLocalPort());
          // The client-to-server direction runs on a new thread, while server-to-client runs on
          // this one.
          new Thread(new InPipeOut(client.getInputStream(), upstream.getOutputStream(), client, upstream)).start();
          new InPipeOut(upstream.getInputStream(), client.getOutputStream(), upstream, client).run();
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
      });
      relaying.start();
      try (Socket client = new Socket(loopback, relay.getLocalPort())) {
        client.getOutputStream().write("ping".getBytes());
        client.shutdownOutput();
        // Passes only if the reply still flows back after the client-to-server direction has
        // ended.
        assertEquals("got ping", new String(client.getInputStream().readAllBytes()));
      }
    }
  }
}
