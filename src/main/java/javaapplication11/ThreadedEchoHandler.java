/*
 * Serves one accepted client connection on its own thread. It reads lines until the client sends
 * "Adios" or closes the stream, and has the shared server object reverse each line. It writes each
 * reversed line back, prefixed with this handler's number, and closes the socket in finally
 * whatever ends the loop.
 */
package javaapplication11;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

class ThreadedEchoHandler extends Thread {
        private Socket incoming;
        private int hilo;
        private ThreadedEchoServer server;

        public ThreadedEchoHandler(Socket i, int hilo, ThreadedEchoServer server) {
            incoming = i;
            this.hilo = hilo;
            this.server=server;
        }

        public void run() {
            String entrada, respuesta;
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(incoming.getInputStream()));
                // Autoflush is on so each println reaches the client at once; without it a reply
                // could sit in the buffer while the client waits.
                PrintWriter out = new PrintWriter(incoming.getOutputStream(), true);
                
                int contFrases=0;

                System.out.println("Aqui ThreadedEchoHandler, hilo "+hilo);
                System.out.println("Listo para la tarea ...");
                boolean done = false;
                while (!done) {
                    
                     entrada = in.readLine();
                     // el cliente cerro la conexion sin despedirse
                     if (entrada == null) {
                         break;
                     }
                     System.out.println("cliente ==> "+entrada);
                    
                    // The farewell line is still reversed and answered below, and the loop stops
                    // only after that reply; trim lets " Adios " match too.
                    if (entrada.trim().equals("Adios")) {
                        done = true;                        
                    }
                    // Calls the server's synchronized reverse, so all handlers take turns on it;
                    // for example "hola" comes back as "aloh".
                    respuesta = server.reverse(entrada);
                    System.out.println("==> cliente "+respuesta);
                    
                    
                    // mandamos al cliente la LINEA INVERTIDA
                    out.println("(Hilo "+hilo+") "+respuesta);
                    
                    
                }
                System.out.println("Cierro conexion con cliente "+hilo);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // Runs after a normal end, a null read or an exception, so the connection is
                    // released in every case.
                    incoming.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    
}
