/*
 * Checks the threaded echo server end to end. A one-time setup runs the server's main on a daemon
 * thread and polls port 8189 until a connection succeeds. Tests then open line-based clients and
 * expect each line reversed behind a per-connection thread number. Other tests call the handler
 * and reverse directly, without the running server.
 */
package javaapplication11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import org.junit.BeforeClass;
import org.junit.Test;

/** Talks to the real server, started by main on port 8189, over sockets on localhost. */
public class ThreadedEchoServerTest {

    @BeforeClass
    public static void arrancar() throws Exception {
        // The thread is a daemon so the server's blocking loop does not keep the JVM alive after
        // the tests finish.
        Thread t = new Thread(() -> {
            try {
                ThreadedEchoServer.main(new String[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        t.setDaemon(true);
        t.start();
        // wait until the server accepts; this probe takes a number too
        for (int i = 0; ; i++) {
            try (Socket s = new Socket("localhost", 8189)) {
                return;
            } catch (Exception e) {
                // Gives up after 51 failed attempts, about five seconds, rethrowing the last
                // connection error.
                if (i == 50) throw e;
                Thread.sleep(100);
            }
        }
    }

    private static class Cliente {
        final Socket socket;
        final BufferedReader in;
        final PrintWriter out;

        Cliente() throws Exception {
            socket = new Socket("localhost", 8189);
            // A 5 second read timeout makes a missing reply fail with an exception instead of
            // hanging the test.
            socket.setSoTimeout(5000);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            // Autoflush on println pushes the line out before readLine blocks waiting for the
            // answer.
            out = new PrintWriter(socket.getOutputStream(), true);
        }

        String enviar(String linea) throws Exception {
            out.println(linea);
            return in.readLine();
        }
    }

    @Test
    public void sesionInvierteLineasYAdiosCierra() throws Exception {
        Cliente c = new Cliente();
        String r = c.enviar("hola mundo");
        assertTrue(r, r.matches("\\(Hilo \\d+\\) odnum aloh"));
        // Keeps "(Hilo N) " up to and including the space after the parenthesis; the farewell
        // comes back reversed with its spaces intact.
        String prefijo = r.substring(0, r.indexOf(')') + 2);
        assertEquals(prefijo + "  soidA ", c.enviar(" Adios  "));
        // Null means the server ended the stream after the farewell.
        assertNull(c.in.readLine());
        c.socket.close();
    }

    @Test
    public void clientesNumeradosEnOrdenYServidosALaVez() throws Exception {
        Cliente a = new Cliente();
        String r = a.enviar("uno");
        // Index 6 skips "(Hilo ". The number is read from the reply because setup and other tests
        // have already used some numbers.
        int n = Integer.parseInt(r.substring(6, r.indexOf(')')));
        assertEquals("(Hilo " + n + ") onu", r);
        Cliente b = new Cliente();
        assertEquals("(Hilo " + (n + 1) + ") sod", b.enviar("dos"));
        // Client a still answers after b connected, so both sessions are open at once.
        assertEquals("(Hilo " + n + ") sert", a.enviar("tres"));
        assertEquals("(Hilo " + (n + 1) + ") soidA", b.enviar("Adios"));
        assertEquals("(Hilo " + n + ") soidA", a.enviar("Adios"));
        a.socket.close();
        b.socket.close();
    }

    @Test
    public void clienteQueReseteaLiberaElSocket() throws Exception {
        try (ServerSocket ss = new ServerSocket(0);
                Socket cliente = new Socket("localhost", ss.getLocalPort());
                Socket incoming = ss.accept()) {
            cliente.setSoLinger(true, 0);
            cliente.close(); // sends a reset, so the handler's readLine throws
            // Runs the handler on this thread, so the check below sees its finished state.
            new ThreadedEchoHandler(incoming, 1, new ThreadedEchoServer()).run();
            assertTrue(incoming.isClosed());
        }
    }

    @Test
    public void reverseInvierteYVacioDaVacio() {
        ThreadedEchoServer server = new ThreadedEchoServer();
        assertEquals("cba", server.reverse("abc"));
        assertEquals("", server.reverse(""));
    }
}
