/*
 * Stand-in for the emulation daemon, the root process that drives a virtual game pad on a device.
 * It listens on loopback, prints each command line it gets and answers 0 to a well-formed
 * "uin", "key" or "abs" command, 1 to anything else. Run alone:
 *   java -cp target/classes emulationdaemon.EmulationDaemon [port]
 */
package emulationdaemon;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.regex.Pattern;

public final class EmulationDaemon implements Runnable {
   /** The port TouchSocketClient connects to. */
   public static final int DEFAULT_PORT = 28765;
   static final Pattern COMMAND = Pattern.compile("uin\\d{4}\\d{4}[01]|key\\d{4}[01]|abs\\d{4}[+-]\\d+");

   private final ServerSocket server;
   private final PrintStream log;

   public EmulationDaemon(int port, PrintStream log) throws IOException {
      this.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
      this.log = log;
   }

   public static void main(String[] args) throws IOException {
      int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
      EmulationDaemon daemon = new EmulationDaemon(port, System.out);
      System.out.println("emulation daemon listening on " + daemon.server.getLocalSocketAddress());
      daemon.run();
   }

   /** Serves clients, one thread each, until close(). */
   @Override
   public void run() {
      while (!server.isClosed()) {
         try {
            Socket client = server.accept();
            new Thread(() -> serve(client), "daemon-client").start();
         } catch (IOException e) {
            return;
         }
      }
   }

   private void serve(Socket client) {
      try (Socket socket = client;
           BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
           PrintWriter out = new PrintWriter(socket.getOutputStream(), true)) {
         for (String line; (line = in.readLine()) != null; ) {
            log.println(line);
            out.println(COMMAND.matcher(line).matches() ? 0 : 1);
         }
      } catch (IOException e) {
         log.println("client gone: " + e.getMessage());
      }
   }

   public void close() throws IOException {
      server.close();
   }
}
